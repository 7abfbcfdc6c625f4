/*
 * Runs one file's instructions as a reference-update step and sets the updater's next state from
 * the results. If processing returns, a Failure outcome selects restart-required and otherwise the
 * outcomes go to a working-directory refresh. In both cases logging, resource refresh and applying
 * the outcomes follow. Non-critical or file-access exceptions select restart-required, and other
 * instruction or I/O exceptions become a failed result.
 */
package app.deploy;

import app.dialog.BaseApplication;
import app.logging.ResourceFileManager;
import app.resources2.StringIds;
import business.referenceupdate.instruction.InstructionOutcome;
import business.referenceupdate.instruction.InstructionProcessor;
import business.referenceupdate.instruction.InstructionResult;
import com.renvaro.business.referenceupdate.updatefileprocessor.CouldNotAccessInstructionFileException;
import com.renvaro.business.referenceupdate.updatefileprocessor.InstructionException;
import com.renvaro.business.referenceupdate.updatefileprocessor.NonCriticalInstructionFailureException;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class InstructionFileProcessor extends ReferenceUpdateStep {

    public File file;

    public InstructionFileProcessor(File file) {
        this.file = file;
    }

    @Override
    public boolean accept(ReferenceUpdater deployer) {
        try {
            InstructionProcessor instructionProcessor = new InstructionProcessor();
            List<InstructionOutcome> outcomes = instructionProcessor.processInstructions(file);

            boolean isFailureDetected = false;

            // Stops at the first Failure: with three outcomes where the second fails, the third is
            // never checked.
            for (InstructionOutcome outcome : outcomes) {
                boolean isFailure = outcome.status == InstructionResult.Failure;
                isFailureDetected = isFailureDetected || isFailure;
                if (isFailureDetected)
                    break;
            }

            if (isFailureDetected)
                deployer.setState(new RestartRequiredState());
            else
                deployer.setState(new RefreshWorkingDirectoryState(outcomes));

            deployer.result.logInstructionsFound(outcomes.size());

            deployer.result.logNewWidgetFound(instructionProcessor.containsLaunchWidget(file));

            ResourceFileManager.refresh();
            deployer.manager.applyDownloadResults(outcomes);
            return true;
        } catch (NonCriticalInstructionFailureException ex) {
            deployer.setState(new RestartRequiredState());
        } catch (CouldNotAccessInstructionFileException ex) {
            deployer.setState(new RestartRequiredState());
        } catch (InstructionException ex) {
            deployer.setState(new FailedResult(ex.getMessage(), ex));
        } catch (IOException e) {
            deployer.setState(new FailedResult(e.getMessage(), e));
        }
        // Caught exceptions end here, so accept returns true after any handled outcome and callers
        // learn the result from the state.
        return true;
    }

    @Override
    public String getName() {
        return BaseApplication.appContext.getString(StringIds.business_deploying);
    }
}
