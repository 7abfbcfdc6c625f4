/*
 * Locates versioned data files named base.VERSION.ext, where VERSION is the eight characters
 * between the last two dots. These sit in the Resources, Databases and LaunchWidget folders under
 * the app data directory, with plain unversioned files in Work. Resource lookups go through a
 * shared index that maps lower-cased unversioned names to on-disk names. getIndex builds it once
 * and refresh rebuilds it, both under lock, so later changes to Resources are unseen until
 * refresh. Database and launch widget lookups instead list their folder on each call and require
 * exactly one valid version. Missing files are logged and raised as FileNotFoundException, some
 * through @SneakyThrows.
 */
package app.logging;

import app.util.AppFiles;

import app.referencedata.ArchiveType;
import app.referencedata.ReferenceUpdateFile;
import app.dialog.BaseApplication;
import app.services.logging.LogSeverity;
import app.signature.PatternFileFilter;

import com.renvaro.exceptions.CouldNotCreateDirectoryStructureException;

import lombok.SneakyThrows;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import org.joda.time.DateTime;

public final class ResourceFileManager {
    /**
     * Extensions tried, in this order, when a requested resource name has none. An earlier entry
     * wins when several are indexed.
     */
    public final static String types[] = { "png", "gif", "jpg", "bmp" };
    /**
     * Guards building and replacing fileIndex in getIndex and refresh.
     */
    public static Object lock = new Object();

    @SneakyThrows
    public static File getDatabaseFile(final String name) {
        if (!hasVersionedFile(name, getDatabasesDir())) {
           FileLogger.log("ResourceFileManager", LogSeverity.Error, "ResourceFileManager: Unable to find requested database " + name, null);
            throw new FileNotFoundException(BaseApplication.appContext.getString(ResourceIds.utilities_database_file_could_not_be_found,name));
        }

        return findVersionedFile(name, getDatabasesDir());
    }

    /**
     * Joins the name onto Databases as given, with no version handling and no existence check.
     */
    public static File getDatabasePath(final String name) {
        return new File(getDatabasesDir(), name);
    }

    /**
     * Lists only versioned files: Resources first, then Databases, then LaunchWidget. Each entry's
     * type records its folder.
     */
    public static List<LogReport> listAllFiles() {
        final ArrayList<LogReport> logreports = new ArrayList<LogReport>();
        addEntries(logreports, getResourcesDir(), ArchiveType.Resource);
        addEntries(logreports, getDatabasesDir(), ArchiveType.Database);
        addEntries(logreports, getLaunchWidgetDir(), ArchiveType.LaunchWidget);
        return logreports;
    }

    /**
     * mkdir creates only the last path element, so a missing parent makes it fail and raises
     * CouldNotCreateDirectoryStructureException undeclared. An existing path is accepted even if
     * it is a regular file.
     */
    @SneakyThrows
    public static void ensureDirectory(File dir) {
        if (!dir.exists()) {
            if (!dir.mkdir()) {
                FileLogger.log("ResourceFileManager", LogSeverity.Error, "ResourceFileManager: Unable to create directory " + dir.getPath(), null);
                throw new CouldNotCreateDirectoryStructureException(BaseApplication.appContext.getString(ResourceIds.utilities_couldNotCreateDirectory,dir.getPath()));
            }
        }
    }

    /**
     * The folder is built on the first call and cached, so a later change in the data directory is
     * not picked up.
     */
    public static final File getDatabasesDir() {
        if (databasesDir == null) {
            databasesDir = new File(BaseApplication.getDataDirectory(), "Databases");
        }
        return databasesDir;
    }

    /**
     * Same lazy caching as getDatabasesDir.
     */
    public static final File getLaunchWidgetDir() {
        if (launchWidgetDir == null) {
            launchWidgetDir = new File(BaseApplication.getDataDirectory(), "LaunchWidget");
        }
        return launchWidgetDir;
    }

    /**
     * Same two-step lookup as getDatabaseFile, applied to the LaunchWidget folder.
     */
    @SneakyThrows
    public static File getLaunchWidgetFile(final String name) {
        if (!hasVersionedFile(name, getLaunchWidgetDir())) {
            FileLogger.log("ResourceFileManager", LogSeverity.Error, "ResourceFileManager: Unable to find requested launch widget " + name, null);
            throw new FileNotFoundException(BaseApplication.appContext.getString(ResourceIds.utilities_launch_widget_file_could_not_be_found,name));
        }
        return findVersionedFile(name, getLaunchWidgetDir());
    }

    public static File getLaunchWidgetPath(final String name) {
        return new File(getLaunchWidgetDir(), name);
    }

    /**
     * Unlike listAllFiles, returns ReferenceUpdateFile entries that keep the parent folder, which
     * getResourceFileFromEntry later resolves against.
     */
    public static List<ReferenceUpdateFile> listResources() {
        final Collection<File> resourceFiles = AppFiles.listFiles(getResourcesDir());
        final ArrayList<ReferenceUpdateFile> resources = new ArrayList<ReferenceUpdateFile>(resourceFiles.size());
        for (final File f : resourceFiles) {
            if (isVersionedFile(f)) {
                resources.add(toResourceEntry(f, ArchiveType.Resource));
            }
        }
        return resources;
    }

    /**
     * Consults the index, not the disk. For logo, png, gif, jpg and bmp are tried in turn, and the
     * first indexed candidate wins, so a gif is used only when no png is indexed. The result is
     * the actual versioned file in Resources.
     */
    public static File findResourceFile(final String name) throws FileNotFoundException {
        // At first check if one of the supported file types exists
        File found = null;
        if (!AppFiles.hasExtension(name)) {
            for (int i = 0; i < types.length; i++) {
                final String fileName = AppFiles.changeExtension(name, types[i]);
                if (isIndexed(fileName)) {
                    found = new File(getResourcesDir(), getIndex().get(fileName.toLowerCase(Locale.getDefault())));
                    break;
                }
            }
        } else if (isIndexed(name)) {
            found = new File(getResourcesDir(), getIndex().get(name.toLowerCase(Locale.getDefault())));
        }

        // found stays null both when no candidate extension is indexed and when an explicit
        // extension is not indexed.
        if (found == null) {
            FileLogger.log("ResourceFileManager", LogSeverity.Error, "ResourceFileManager: Unable to find requested file " + name, null);
            throw new FileNotFoundException(BaseApplication.appContext.getString(ResourceIds.utilities_resource_file_could_not_be_found,name));
        }
        return found;
    }

    public static File getResourcePath(final String name) {
        return new File(getResourcesDir(), name);
    }

    /**
     * Takes the segment between the last two dots: logo.12345678.png gives 12345678. The segment's
     * length is not checked here.
     */
    public static String getVersion(final String name) {
        final String baseName = name.indexOf('.') >= 0 ? AppFiles.substringBeforeLast(name, '.') : name;
        return AppFiles.substringAfterLast(baseName, '.');
    }

    /**
     * Work files are unversioned and unindexed, so the name is used as given and checked on disk
     * each call.
     */
    public static File getWorkingFile(final String name) throws FileNotFoundException {
        final File file = new File(getWorkDir(), name);
        if (!file.exists()) {
            FileLogger.log(null, LogSeverity.Error, "Asked for working resource file " + name + " from dir " + getWorkDir() + " but it does not exist", null);
            throw new FileNotFoundException(BaseApplication.appContext.getString(ResourceIds.utilities_working_file_does_not_exist,name));
        }
        return file;
    }

    /**
     * Same lookup and extension order as findResourceFile, but returns a boolean without logging
     * or throwing.
     */
    public static boolean hasResourceWithExtension(final String name) {
        if(AppFiles.hasExtension(name)) {
            return isIndexed(name);
        }
        boolean found = false;
        for (int i = 0; i < types.length; i++) {
            found = isIndexed(AppFiles.changeExtension(name, types[i]));
            if (found) {
                break;
            }
        }
        return found;
    }

    /**
     * Looks up the on-disk name in the Resources index but resolves it against the entry's own
     * folder, resource.file. The entry's fileName must therefore be the unversioned name.
     */
    public static File getResourceFileFromEntry(final ReferenceUpdateFile resource) throws FileNotFoundException {
        final String name = resource.fileName;
        if (!isIndexed(name)) {
            FileLogger.log("ResourceFileManager", LogSeverity.Error, "ResourceFileManager: Unable to find requested file " + name, null);
            throw new FileNotFoundException(BaseApplication.appContext.getString(ResourceIds.utilities_resource_file_could_not_be_found,name));
        }
        return new File(resource.file, getIndex().get(name.toLowerCase(Locale.getDefault())));
    }

    /**
     * Requires the exact name with its extension. Unlike findResourceFile, no other extensions are
     * tried.
     */
    @SneakyThrows
    public static File getResourceFile(final String name) {
        if (!isIndexed(name)) {
            FileLogger.log("ResourceFileManager", LogSeverity.Error, "ResourceFileManager: Unable to find requested file " + name, null);
            throw new FileNotFoundException(BaseApplication.appContext.getString(ResourceIds.utilities_resource_file_could_not_be_found,name));
        }
        return new File(getResourcesDir(), getIndex().get(name.toLowerCase(Locale.getDefault())));
    }

    /**
     * Call after files in Resources change, since getIndex builds the index only once.
     */
    public static void refresh() {
        synchronized (lock) {
            rebuildIndex();
        }
    }

    /**
     * Reverses the versioned naming: logo.12345678.png becomes logo joined with its extension.
     * Names failing isVersionedFileName throw IllegalArgumentException.
     */
    public static String stripVersion(final String name) {
        if(!isVersionedFileName(name)) {
            throw new IllegalArgumentException(String.format("%1$s is not a valid versioned file name", name));
        }
        final String extension = AppFiles.getExtension(name);
        final String baseName = AppFiles.substringBeforeLast(name.indexOf('.') >= 0 ? AppFiles.substringBeforeLast(name, '.') : name, '.');
        return AppFiles.concat(new CharSequence[] { baseName, extension });
    }

    /**
     * Appends to the caller's list and skips files in dir that are not versioned.
     */
    public static void addEntries(final List<LogReport> files, final File dir, final ArchiveType type) {
        for (final File f : AppFiles.listFiles(dir)) {
            if (isVersionedFile(f)) {
                files.add(toFileEntry(f, type));
            }
        }
    }

    /**
     * Only checks whether anything matches. File.listFiles returns null for a missing or
     * unreadable folder, which counts as no match.
     */
    public static boolean hasVersionedFile(final String name, final File dir) {
        final String baseName = name.indexOf('.') >= 0 ? AppFiles.substringBeforeLast(name, '.') : name;
        final String extension = AppFiles.getExtension(name);
        final String pattern = String.format("%1$s.????????%2$s", baseName, extension);
        final File[] files = dir.listFiles(new PatternFileFilter(pattern));
        return files != null && files.length > 0;
    }

    /**
     * Lists and filters again with isVersionedFile. Zero matches and several versions both throw,
     * so a caller never receives an arbitrary pick.
     */
    public static File findVersionedFile(final String name, final File dir) throws FileNotFoundException {
        final String baseName = name.indexOf('.') >= 0 ? AppFiles.substringBeforeLast(name, '.') : name;
        final String extension = AppFiles.getExtension(name);
        final String pattern = String.format("%1$s.????????%2$s", baseName, extension);
        final File[] files = dir.listFiles(new PatternFileFilter(pattern));

        File match = null;
        int count = 0;
        // A null listing becomes an empty array, so count stays 0 and the method throws.
        for (final File f : files != null ? files : new File[0]) {
            if (isVersionedFile(f)) {
                match = f;
                count++;
            }
        }
        if (count != 1) {
            throw new FileNotFoundException(BaseApplication.appContext.getString(ResourceIds.utilities_multiple_versions_of_file_exist,name));
        }
        return match;
    }

    public static final File getResourcesDir() {
        if (resourcesDir == null) {
            resourcesDir = new File(BaseApplication.getDataDirectory(), "Resources");
        }
        return resourcesDir;
    }

    public static final File getWorkDir() {
        if (workDir == null) {
            workDir = new File(BaseApplication.getDataDirectory(), "Work");
        }

        return workDir;
    }

    public static boolean isVersionedFile(final File f) {
        return isVersionedFileName(f.getName());
    }

    /**
     * Needs at least three dot-separated parts and an eight-character segment between the last two
     * dots. logo.12345678.png passes, logo.png fails on part count, and logo.v1.png fails on
     * length.
     */
    public static boolean isVersionedFileName(final String name) {
        final boolean isVersionCandidate = name.split("\\.").length >= 3;
        if (isVersionCandidate) {
            final String baseName = name.indexOf('.') >= 0 ? AppFiles.substringBeforeLast(name, '.') : name;
            final String version = AppFiles.substringAfterLast(baseName, '.');
            return version.length() == 8;
        }
        return false;
    }

    /**
     * Splits logo.12345678.png into a fileName built from logo and its extension, and version
     * 12345678. file is set to the parent folder, which getResourceFileFromEntry uses as the
     * lookup folder.
     */
    public static ReferenceUpdateFile toResourceEntry(final File f, final ArchiveType ft) {
        final String extension = AppFiles.getExtension(f.getName());
        String fileName = f.getName();
        fileName = fileName.indexOf('.') >= 0 ? AppFiles.substringBeforeLast(fileName, '.') : fileName;
        final String version = AppFiles.substringAfterLast(fileName, '.');
        fileName = AppFiles.substringBeforeLast(fileName, '.');
        fileName = AppFiles.concat(new CharSequence[] { fileName, extension });
        final ReferenceUpdateFile entry = new ReferenceUpdateFile();
        entry.fileName = fileName;
        entry.version = version;
        entry.fileType = ft;
        entry.file = f.getParentFile();

        return entry;
    }

    /**
     * Packs file data into LogReport fields: category holds the unversioned name, message the
     * version and deviceInfo the archive type. createdAt holds the last-modified time, which is
     * the epoch when the file no longer exists, since lastModified then returns 0.
     */
    public static LogReport toFileEntry(final File f, final ArchiveType ft) {
        final String extension = AppFiles.getExtension(f.getName());
        final String fileVersion = AppFiles.stripExtension(f.getName());
        String version = AppFiles.substringAfterLast(fileVersion, '.');
        String fileName = AppFiles.substringBeforeLast(fileVersion, '.');
        fileName = AppFiles.concat(new CharSequence[] { fileName, extension });

        final DateTime date = new DateTime(f.lastModified());
        final LogReport entry = new LogReport();
        entry.category = fileName;
        entry.message = version;
        entry.deviceInfo = ft;
        entry.createdAt = date;
        return entry;
    }

    /**
     * workDir, launchWidgetDir, resourcesDir and databasesDir are filled by their getters on first
     * use and then reused.
     */
    public static File workDir;
    public static File scratchDir;
    public static File launchWidgetDir;
    public static File resourcesDir;
    public static File databasesDir;
    public static File extraDir;
    /**
     * Maps each lower-cased unversioned resource name to its on-disk versioned file name. It is
     * null until the first getIndex or refresh.
     */
    public static TreeMap<String, String> fileIndex;

    /**
     * Any type other than Resource or Database is treated as LaunchWidget. A missing file
     * propagates the undeclared FileNotFoundException from the getters.
     */
    public static LogReport findEntry(String name, ArchiveType type) {
        File f = null;
        if (type == ArchiveType.Resource) {
            f = getResourceFile(name);
        }
        else if (type == ArchiveType.Database) {
            f = getDatabaseFile(name);
        }
        else {
            f = getLaunchWidgetFile(name);
        }
        return ResourceFileManager.toFileEntry(f, type);
    }

    /**
     * Takes no lock itself; refresh and getIndex call it under lock. The map is replaced before
     * listing, so an unlistable Resources folder leaves an empty index rather than the old
     * entries.
     */
    public static void rebuildIndex() {
        fileIndex = new TreeMap<String, String>();

        final File[] files = getResourcesDir().listFiles();
        if (files == null) {
            return;
        }

        for (final File f : files) {
            if (isVersionedFile(f)) {
                final String fileName = AppFiles.stripExtension(f.getName());
                final String extension = AppFiles.getExtension(f.getName());

                final String name = AppFiles.substringBeforeLast(fileName, '.');
                // When several versions of one name exist, the later put wins, so the file kept
                // depends on the listFiles order, which File does not specify.
                fileIndex.put(AppFiles.concat(new CharSequence[] { name, extension }).toLowerCase(Locale.getDefault()), f.getName());
            }
        }
    }

    /**
     * Matching ignores case because keys and query are both lower-cased with the default locale.
     * The first call also builds the index.
     */
    public static boolean isIndexed(final String name) {
        return (getIndex().containsKey(name.toLowerCase(Locale.getDefault())));
    }

    /**
     * Builds the index on first use only; afterwards refresh is the only caller that rebuilds it
     * under lock.
     */
    public static TreeMap<String, String> getIndex() {
        synchronized (lock) {
            if (fileIndex == null) {
                rebuildIndex();
            }

            return fileIndex;
        }
    }
}
