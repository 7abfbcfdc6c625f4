/*
 * Runs a "delete" instruction: if the source exists, its canonical path is logged and it is
 * deleted. A failed delete raises NonCriticalInstructionFailureException, so executeInstructions
 * records NonCriticalFailure and writes the line back for retry. A missing file counts as success.
 */
package business.referenceupdate.instruction;

import app.logging.FileLogger;
import app.services.logging.LogSeverity;

import com.renvaro.business.referenceupdate.updatefileprocessor.NonCriticalInstructionFailureException;

import java.io.File;
import java.io.IOException;

public class DeleteInstruction extends Instruction {
    public DeleteInstruction(String instruction, String path) {
        super(instruction, path);
    }

    @Override
    public String getType() {
        return "delete";
    }

    @Override
    public void execute() throws NonCriticalInstructionFailureException {
        final File sourceFile = source;
        final boolean sourceFileExists = source.exists();

        if (sourceFileExists) {
            try {
                // getCanonicalPath can throw IOException. The fallback message keeps logging from
                // stopping the delete that follows.
                FileLogger.log(null, LogSeverity.Information, "Deleting file "+ sourceFile.getCanonicalPath(), null);
            } catch (IOException e) {
                FileLogger.log(null, LogSeverity.Information, "Deleting file, couldn't determine path", null);
            }
            if (!sourceFile.delete()) {
                throw new NonCriticalInstructionFailureException();
            }
        }
    }
}
