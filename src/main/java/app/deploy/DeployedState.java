/*
 * Acts as the terminal state of a reference update once deployment has run. accept deletes the
 * download directory if there were no instructions or the deploy succeeded, and it refreshes the
 * working directory if the reference data is valid. It then hands control to the base state.
 * Progress text is kept in description, which getName returns and setDescription publishes to
 * listeners as "Description" property changes. A failed deletion or refresh gives the updater a
 * FailedResult, and applyResult marks an unset result as succeeded.
 */
package app.deploy;

import app.dialog.BaseApplication;
import app.logging.FileLogger;
import app.resources2.StringIds;
import app.services.logging.LogSeverity;
import app.signature.PropertyChangeNotifier;
import app.signature.PropertyChangedDispatcher;
import app.signature.PropertyListener;
import app.util.AppFiles;
import business.referenceupdate.instruction.InstructionOutcome;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;

public class DeployedState extends TerminalState implements PropertyChangeNotifier {
    /**
     * Holds the registered PropertyListeners; addListener and removeListener change its listeners
     * collection directly.
     */
    public PropertyChangedDispatcher listeners = new PropertyChangedDispatcher();

    /**
     * Starts as the "removing old files" text and is replaced as accept moves through its steps.
     */
    public String description = BaseApplication.appContext.getString(StringIds.business_removing_old_files);

    /**
     * Null means nothing was deployed, so the download directory is always removed and the final
     * text is "all files up to date". Otherwise deletion depends on deploySucceeded and the final
     * text is "deployed".
     */
    public Collection<InstructionOutcome> instructions;

    public DeployedState() {
    }

    public DeployedState(Collection<InstructionOutcome> instructions) {
        this.instructions = instructions;
    }

    @Override
    public void removeListener(PropertyListener propertyListener) {
        listeners.listeners.remove(propertyListener);
    }

    @Override
    public void addListener(PropertyListener propertyListener) {
        listeners.listeners.add(propertyListener);
    }

    /**
     * The check compares references, so equal text held in a different String object still counts
     * as a change. An event is only built when a listener is registered.
     */
    public final void setDescription(int descriptionId) {
        final String newDescription = BaseApplication.appContext.getString(descriptionId);
        final String oldDescription = description;
        if (newDescription != oldDescription) {
            description = newDescription;
            if (listeners.hasListeners()) {
                final PropertyChangeEvent event = new PropertyChangeEvent(this, "Description", oldDescription, newDescription);
                listeners.dispatch(event);
            }
        }
    }

    /**
     * Any Throwable is logged and turned into a FailedResult on the updater, including the
     * FileNotFoundException raised when AppFiles.delete returns false. Nothing propagates to the
     * caller, so accept carries on after a failed deletion.
     */
    public final void deleteDownloadDirectory(ReferenceUpdater referenceUpdater) {
        try {
            final File downLoadDir = ReferenceUpdater.downloadDirectory();
            if(downLoadDir.exists()) {
                FileLogger.log("ReferenceUpdate.DeployedState", LogSeverity.Trace, BaseApplication.appContext.getString(StringIds.business_deleting_download_directory), null);
                if(!AppFiles.delete(downLoadDir, true)) {
                    throw new FileNotFoundException();
                }
            }
        } catch (Throwable t) {
            FileLogger.log("ReferenceUpdate.DeployedState", LogSeverity.Error, BaseApplication.appContext.getString(StringIds.business_delete_download_directory_failed), null);
            referenceUpdater.setState(new FailedResult(StringIds.business_delete_download_directory_failed, t));
        }
    }

    @Override
    public String getName() {
        return description;
    }

    @Override
    public boolean accept(ReferenceUpdater referenceUpdater) {

        if(instructions == null) {
            deleteDownloadDirectory(referenceUpdater);
        } else if(ReferenceUpdater.deploySucceeded()) {
            deleteDownloadDirectory(referenceUpdater);
        }

        setDescription(StringIds.business_verifying_integrity);

        // If the reference data is not valid, the refresh is skipped and the state still reports
        // success text.
        if(ReferenceFiles.isReferenceDataValid()) {
            try {
                ReferenceFiles.refreshWorkingDirectory();
            } catch (IOException e) {
                e.printStackTrace();
                referenceUpdater.setState(new FailedResult(StringIds.business_verifying_integrity, e));
                return true;
            }
        }

        if(instructions == null) {
            setDescription(StringIds.business_all_files_up_to_date);
        } else {
            setDescription(StringIds.business_deployed);
        }

        super.accept(referenceUpdater);

        return false;
    }

    @Override
    public void applyResult(UpdateResult result) {
        // Keeps any status already chosen and only fills in NotSet. The message is always replaced
        // with the success text.
        if (result.status == UpdateStatus.NotSet) {
            result.status = UpdateStatus.Succeeded;
        }
        result.message = BaseApplication.appContext.getString(StringIds.business_update_succeeded);
    }
}
