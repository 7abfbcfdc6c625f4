/*
 * Collects the device's versioned resource, database and launch-widget files, asks the server
 * which of them need changes, and records the answer. accept prepares the download directory and
 * calls identifyFiles. identifyFiles sends the version list and, on success, filters the reply and
 * passes it to writeManifest. writeManifest saves Manifest.xml, sets each item's status in the
 * session's file manager and moves the updater to FileRetrievalTask, or to DeployedState when
 * nothing needs to change. Outcomes are reported by setting the updater's next state rather than
 * by return values.
 */
package app.deploy;

import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

import app.dialog.BaseApplication;
import app.resources2.StringIds;
import app.task.requests.CommsScheduler;
import app.task.requests.RequestReferenceUpdatesByVersions;
import app.logging.FileLogger;
import app.logging.ResourceFileManager;
import app.services.logging.LogSeverity;
import app.referencedata.ArchiveType;
import app.referencedata.ManifestItem;
import app.referencedata.ReferenceUpdateFile;
import app.util.AppFiles;

public final class ReferenceIdentificationTask extends ReferenceUpdateStep {
    /**
     * Filled on first use by getName when it is null or empty.
     */
    public String description;
    /**
     * Static and created lazily, so every instance shares one path.
     */
    public static File manifestFile;

    public static File getManifestFile() {
        if (manifestFile == null) {
            manifestFile = new File(ReferenceUpdater.downloadDirectory(), "Manifest.xml");
        }
        return manifestFile;
    }

    @Override
    public String getName() {
        if (AppFiles.isNullOrEmpty(description)) {
            description = BaseApplication.appContext.getString(StringIds.business_identifying_updates);
        }
        return description;
    }

    /**
     * Builds the combined version list, sends it, and turns the request's result into the
     * updater's next state.
     */
    public final void identifyFiles(ReferenceUpdater context) {
        // Build a list of the versioned resource files

        List<ReferenceUpdateFile> resources = ResourceFileManager.listResources();

        // Build a list of the versioned database files
        File databaseDirectory = ResourceFileManager.getDatabasesDir();
        List<ReferenceUpdateFile> databases = new ArrayList<>();
        // Keeps only files that isVersionedFile accepts, each converted to an entry typed
        // Database.
        for (File file : (ArrayList<File>) AppFiles.listFiles(databaseDirectory)) {
            if (ResourceFileManager.isVersionedFile(file)) {
                databases.add(ResourceFileManager.toResourceEntry(file, ArchiveType.Database));

            }
        }

        // Pick up the LaunchWidget files as well
        File launchWidgetsDirectory = ResourceFileManager.getLaunchWidgetDir();
        List<ReferenceUpdateFile> launchWidgets = new ArrayList<>();
        // Same filter as for databases, with entries typed LaunchWidget.
        for (File file : (ArrayList<File>) AppFiles.listFiles(launchWidgetsDirectory)) {
            if (ResourceFileManager.isVersionedFile(file)) {
                launchWidgets.add(ResourceFileManager.toResourceEntry(file, ArchiveType.LaunchWidget));

            }
        }

        // The listing is logged only when the current threshold value is greater than Trace's
        // value.
        if (FileLogger.threshold.value > LogSeverity.Trace.value) {

            Log.v(
                "Fieldline.ReferenceUpdate.ReferenceFileManager",
                    BaseApplication.appContext.getString(StringIds.business_current_resource_files));

            for (ReferenceUpdateFile resource : resources) {
                Log.v(
                    "Fieldline.ReferenceUpdate.ReferenceFileManager",
                        BaseApplication.appContext.getString(StringIds.business_versioned_file_name, resource.fileName, resource.version));
            }

            Log.v(
                "Fieldline.ReferenceUpdate.ReferenceFileManager",
                    BaseApplication.appContext.getString(StringIds.business_current_database_files));

            for (ReferenceUpdateFile database : databases) {
                Log.v(
                    "Fieldline.ReferenceUpdate.ReferenceFileManager",
                        BaseApplication.appContext.getString(StringIds.business_versioned_file_name, database.fileName, database.version));
            }

            // Log LaunchWidget files as well if enabled
            Log.v(
                "Fieldline.ReferenceUpdate.ReferenceFileManager",
                    BaseApplication.appContext.getString(StringIds.business_current_launch_widget_files));

            for (ReferenceUpdateFile launchWidget : launchWidgets) {
                Log.v(
                    "Fieldline.ReferenceUpdate.ReferenceFileManager",
                        BaseApplication.appContext.getString(StringIds.business_versioned_file_name, launchWidget.fileName, launchWidget.version));
            }
        }

        // Resources first, then databases, then launch widgets, in a list sized up front.
        List<ReferenceUpdateFile> versionedFiles = new ArrayList<>(resources.size() + databases.size() + launchWidgets.size());
        versionedFiles.addAll(resources);
        versionedFiles.addAll(databases);
        versionedFiles.addAll(launchWidgets); // Include LaunchWidget files in update request

        // Ask the server which files need updating
        RequestReferenceUpdatesByVersions request = new RequestReferenceUpdatesByVersions("Android", versionedFiles);
        try {
            CommsScheduler.Instance.send(request);
            // A cancelled request leads to CancelledState. Success leads to filtering and
            // writeManifest. A retryable failure leads to the shared CommsErrorState, and any
            // other failure to FailedResult carrying the request's error.
            if (request.cancelled) {
                context.setState(new CancelledState());
            } else if (request.isSuccessful()) {

                // Remove excluded files (.sdf databases, .dll and .formula files) from the update manifest
                List<AbstractDownloadState> exclusions = context.manager.states;
                // Copied so that removing items leaves the request's own list untouched.
                List<ManifestItem> updates = new ArrayList<>(request.updates);
                for (Iterator<ManifestItem> iterator = updates.iterator(); iterator.hasNext(); ) {
                    ManifestItem manifestItem = iterator.next();
                    String extension = AppFiles.getExtension(manifestItem.fileName);
                    // Filtering applies only when the manager's states list is non-empty. In that
                    // case, Database items ending in .sdf are dropped, as is any item ending in
                    // .dll or .formula, comparing extensions without regard to case.
                    boolean removeItem = exclusions.size() > 0 && ((manifestItem.getFileType() == ArchiveType.Database && extension.equalsIgnoreCase(".sdf")) || extension.equalsIgnoreCase(".dll") || extension.equalsIgnoreCase(".formula"));
                    if (removeItem) {
                        iterator.remove();
                    }
                }

                // Next, write a new manifest file
                writeManifest(context, updates);

            } else if (request.retryable) {
                CommsErrorState state = context.errorState;
                if (state == null) {
                    // Reuses one CommsErrorState per updater and points its nextState at this
                    // step, so a retry runs identification again.
                    context.errorState = new CommsErrorState(this);
                } else {
                    state.nextState = this;
                }
                context.setState(context.errorState);
            } else {
                context.setState(new FailedResult(StringIds.business_error_identifying_reference_update_files, request.error));
            }
        } finally {
            // The request is closed on every path, including exceptions and cancellation.
            request.close();
        }
    }

    /**
     * Deletes any manifest left from an earlier run, or creates the download directory when it is
     * absent. Valid existing reference data triggers a refresh of the working directory before
     * identification. Any throwable becomes FailedResult, and the method always returns true.
     */
    @Override
    public boolean accept(ReferenceUpdater context) {

        try {

            // Remove a stale manifest, or create the download directory
            if (ReferenceUpdater.downloadDirectory().exists()) {
                if (getManifestFile().exists())
                    getManifestFile().delete();
            } else {
                ReferenceUpdater.downloadDirectory().mkdir();
            }

            if (ReferenceFiles.isReferenceDataValid())
                ReferenceFiles.refreshWorkingDirectory();

            // Update the file list from the server
            identifyFiles(context);
        } catch (Throwable e) {
            context.setState(new FailedResult(StringIds.business_error_identifying_reference_update_files, e));
        }

        return true;
    }

    public final void writeManifest(ReferenceUpdater context, List<ManifestItem> files) {
        try {
            // A null or empty update list means nothing changes: no manifest is written and the
            // updater goes straight to DeployedState.
            if (files == null || files.size() <= 0) {
                context.setState(new DeployedState());
                return;
            }

            // Write the results to the manifest
            ByteArrayOutputStream ms = new ByteArrayOutputStream();
            FileOutputStream file = null;
            try {
                // The XML is built in memory and written to Manifest.xml only after it serialises
                // fully, so an error during serialisation creates no file.
                XmlSerializer serializer = Xml.newSerializer();
                serializer.setOutput(ms, "UTF-8");

                serializer.startDocument("UTF-8", false);
                serializer.startTag(null, "Manifest");

                for (ManifestItem file2 : files) {
                    writeManifestItem(serializer, file2);
                }

                serializer.endTag(null, "Manifest");
                serializer.flush();

                file = new FileOutputStream(getManifestFile());
                file.write(ms.toByteArray());
            } finally {
                ms.close();
                if (file != null) {
                    file.close();
                }
            }

            ReferenceFileManager manager = context.manager;
            // Items must be loaded before their statuses are changed below.
            if (!manager.initialized)
                manager.loadItems();

            for (ManifestItem manifestItem : files) {
                // Delete marks the existing item NotRequired. Add resolves paths and appends a new
                // Missing item at the end of the list. Update marks matching items AwaitingUpdate.
                switch (manifestItem.action) {
                    case Delete:
                        manager.updateItemStatus(manifestItem, FileStatus.NotRequired);
                        break;
                    case Add:
                        ReferenceFileManager.resolvePaths(manifestItem);
                        ReferenceItem newItem = new ReferenceItem(manifestItem.name, manifestItem.version, manifestItem.getFileType(), null);
                        newItem.setStatus(FileStatus.Missing);
                        manager.items.add(manager.items.size(), newItem);
                        break;
                    case Update:
                        // Without a version, every item whose name matches the unversioned file
                        // name (ignoring case) is marked, except NotRequired ones. With a version,
                        // only the exact name-and-version match is marked, unless it is
                        // NotRequired or NotRequiredInUse.
                        if (AppFiles.isNullOrEmpty(manifestItem.version)) {
                            String baseName = ResourceFileManager.stripVersion(manifestItem.fileName);
                            for (ReferenceItem refItem : manager.items) {
                                if (refItem.name.equalsIgnoreCase(baseName)) {
                                    if (refItem.status == FileStatus.NotRequired) {
                                        continue;
                                    }
                                    refItem.setStatus(FileStatus.AwaitingUpdate);
                                }
                            }
                        } else {
                            ReferenceItem refItem = manager.findItem(manifestItem.name, manifestItem.version);
                            if (refItem != null) {
                                if (refItem.status == FileStatus.NotRequired || refItem.status == FileStatus.NotRequiredInUse) {
                                    continue;
                                }
                                refItem.setStatus(FileStatus.AwaitingUpdate);
                            }
                        }
                        break;
                }
            }

            // Any item the manifest left with a null or Unknown status is treated as UpToDate.
            for (ReferenceItem item : manager.items) {
                if (item.status == null || item.status == FileStatus.Unknown) {
                    item.setStatus(FileStatus.UpToDate);
                }
            }

            // Move to the file retrieval step
            context.setState(new FileRetrievalTask(files));
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Writes one empty ManifestItem element per item. Numbers and booleans are written in their
     * toString forms and enums by name, then the item is logged at Trace.
     */
    public final void writeManifestItem(XmlSerializer serializer, ManifestItem file2) throws IOException {
        serializer.startTag(null, "ManifestItem");

        serializer.attribute(null, "fileName", file2.fileName);
        serializer.attribute(null, "fileSize", Integer.toString(file2.getFileSize()));
        serializer.attribute(null, "transportSize", Integer.toString(file2.transportSize));
        serializer.attribute(null, "fileType", file2.getFileType().name());
        serializer.attribute(null, "action", file2.action.name());
        serializer.attribute(null, "compressed", Boolean.toString(file2.isCompressed));
        serializer.attribute(null, "checksum", file2.checksum);

        serializer.endTag(null, "ManifestItem");
        FileLogger.log("ReferenceUpdate.IdentificationState",
            LogSeverity.Trace,
            String.format(
                BaseApplication.appContext.getString(StringIds.business_manifest_item), file2.action, file2.getFileType(), file2.fileName),
            null);
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased cast lets the original checked exception propagate unchanged out of
        // writeManifest to accept, whose catch turns it into FailedResult.
        throw (T) thrown;
    }

}
