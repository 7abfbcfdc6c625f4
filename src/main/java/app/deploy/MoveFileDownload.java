package app.deploy;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.security.NoSuchAlgorithmException;

import app.logging.ResourceFileManager;
import app.referencedata.ManifestItem;
import app.util.AppFiles;

/**
 * Reference data update instruction which moves a file from the same download directory to its destination.
 */
public class MoveFileDownload extends FileDownload {



    // file being downloaded
    public File targetFile;

    // file which stores the expected checksum for the downloaded file
    public File checksumFile;

    /**
     * Initializes a new instance of the {@link MoveFileDownload} class.
     * @param item File details.
     * @param checker File validation service.
     */
    public MoveFileDownload( ManifestItem item, FileRetrievalTask checker) {
        super(item, checker);
        // Target and checksum file both live in the download directory; resolveChild rejects names
        // that would leave it.
        targetFile = resolveChild(ReferenceUpdater.downloadDirectory(), item.fileName);
        // The checksum file name is the file name plus ".checksum", for example "a.zip" becomes
        // "a.zip.checksum".
        checksumFile = resolveChild(ReferenceUpdater.downloadDirectory(), AppFiles.concat(new CharSequence[]{item.fileName, ".checksum"}));
    }

    /**
     * Builds a file path for a name and ensures it stays inside the given directory.
     * @param dir Parent directory.
     * @param name File name relative to the directory.
     * @return File inside the directory.
     */
    private static File resolveChild(File dir, String name) {
        File file = new File(dir, name);
        // A null or empty directory is checked against the current directory.
        File base = (dir == null || dir.getPath().length() == 0) ? new File(".") : dir;
        try {
            String basePath = base.getCanonicalPath();
            // Canonical paths resolve ".." and links, so a name like "../x" fails the prefix test.
            String filePath = new File(base, name).getCanonicalPath();
            // The trailing separator stops "/d/dl" from accepting "/d/dl2/x".
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            if (!filePath.startsWith(prefix)) {
                throw new IllegalArgumentException(String.format(
                        "File name '%s' resolves outside of directory '%s'", name, basePath));
            }
        } catch (IOException e) {
            throw new IllegalArgumentException(String.format("Invalid file name '%s'", name), e);
        }
        return file;
    }

    /**
     * Writes the instruction to download a reference file.
     * @param writer Text writer.
     * @throws IOException
     */
    @Override
    public void writeDownload(Writer writer) throws IOException {

        writer.write(formatLine("move", targetFile,
                resolveChild(ResourceFileManager.getLaunchWidgetDir(), item.fileName)));
    }

    @Override
    public void writeReplace(Writer writer) throws IOException {

        // A replace first deletes the current widget, named without its version, then writes the
        // move.
        writer.write(formatLine("deleteforreplace", ResourceFileManager.getLaunchWidgetFile(ResourceFileManager.stripVersion(item.fileName))));

        writeDownload(writer);
    }

    @Override
    public File getTargetFile() {

        return targetFile;
    }

    @Override
    public String getFileName() {
        // The server is asked for the name without its version.
        return ResourceFileManager.stripVersion(item.fileName);
    }

    @Override
    public boolean isAlreadyDownloaded() throws IOException, NoSuchAlgorithmException {
        // A stored checksum equal to the manifest's counts as downloaded without hashing the
        // target, even if the target is missing.
        if (checksumFile.exists()) {

            if (AppFiles.readText(checksumFile).equals(item.checksum)) {
                // file is valid
                addBytes(item.transportSize);
                return true;
            } else {
                // stored checksum does not match the manifest
                // delete it
                checksumFile.delete();
                // On a mismatch both files are deleted and false is returned, so the item is
                // downloaded again.
                targetFile.delete();
            }
        } else {
            return super.isAlreadyDownloaded();
        }

        return false;
    }

    @Override
    public void onComplete() throws IOException {
        // Runs after every fetch, including already-downloaded and removed items; an existing
        // checksum file is never overwritten.
        if (!checksumFile.exists()) {
            AppFiles.writeText(checksumFile, item.checksum);
        }
    }
}
