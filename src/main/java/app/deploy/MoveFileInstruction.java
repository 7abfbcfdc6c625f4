/*
 * Handles a downloaded database file. The file lands in the download directory under the item's
 * name, a sibling ".checksum" file marks a finished copy, and the instruction lines move the file
 * into the databases directory. Both paths are resolved through resolveInside, so a manifest name
 * that escapes its base directory fails at construction.
 */
package app.deploy;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.security.NoSuchAlgorithmException;

import app.logging.ResourceFileManager;
import app.referencedata.ManifestItem;
import app.util.AppFiles;

public class MoveFileInstruction extends FileDownload {
    public File targetFile;
    public File checksumFile;

    public MoveFileInstruction(ManifestItem item, FileRetrievalTask session) {
        super(item, session);
        targetFile = resolveInside(
            ReferenceUpdater.downloadDirectory(),
            item.fileName
        );
        checksumFile = resolveInside(
            ReferenceUpdater.downloadDirectory(),
            AppFiles.concat(new CharSequence[] {item.fileName, ".checksum"})
        );
    }

    @Override
    public void writeDownload(Writer writer) throws IOException {
        writer.write(formatLine(
            "move",
            targetFile,
            resolveInside(ResourceFileManager.getDatabasesDir(), item.fileName)
        ));
    }

    /**
     * Compares canonical paths with a trailing separator appended to the base, so a sibling such
     * as "downloads2" is not taken as lying inside "downloads". A path that cannot be resolved
     * also becomes IllegalArgumentException.
     */
    private static File resolveInside(File base, String name) {
        File child = new File(base, name);
        try {
            String basePath = base.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            if (!child.getCanonicalPath().startsWith(basePath)) {
                throw new IllegalArgumentException("File name resolves outside its directory: " + name);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot resolve file name: " + name, e);
        }
        return child;
    }

    @Override
    public void writeReplace(Writer writer) throws IOException {
        writer.write(formatLine(
            "deleteforreplace",
            ResourceFileManager.getDatabaseFile(ResourceFileManager.stripVersion(item.fileName))
        ));
        writeDownload(writer);
    }

    @Override
    public File getTargetFile() {
        return targetFile;
    }

    @Override
    public String getFileName() {
        return ResourceFileManager.stripVersion(item.fileName);
    }

    @Override
    public boolean isAlreadyDownloaded() throws IOException, NoSuchAlgorithmException {
        if (checksumFile.exists()) {
            String checksum = AppFiles.readText(checksumFile);
            if (checksum.equals(item.checksum)) {
                addBytes(item.transportSize);
                return true;
            } else {
                checksumFile.delete();
                targetFile.delete();
            }
        } else {
            return super.isAlreadyDownloaded();
        }
        return false;
    }

    @Override
    public void onComplete() throws IOException {
        if (!checksumFile.exists()) {
            AppFiles.writeText(checksumFile, item.checksum);
        }
    }
}
