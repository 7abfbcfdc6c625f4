package app.deploy;

import java.io.File;
import java.io.IOException;
import java.io.Writer;

import app.referencedata.ManifestItem;

/**
 * Reference update operation.
 */
public abstract class ReferenceOperation {

    /**
     * Each operation holds the manifest entry it acts on and the checker used to validate files.
     */
    public ManifestItem item;

    /**
     * Initializes a new instance of the {@link ReferenceOperation} class.
     * @param item Update details.
     * @param checker File checksum verification service.
     */
    public ReferenceOperation(ManifestItem item, FileRetrievalTask checker) {
        this.item = item;
        this.checker = checker;
    }

    /**
     * Gets the update details.
     * @return Update details.
     */
    public ManifestItem getItem() {
        return item;
    }

    public FileRetrievalTask checker;

    /**
     * Gets the content for this operation.
     * @param writer Content writer.
     * @throws IOException
     */
    public abstract void write(Writer writer) throws IOException;

    /**
     * Formats a file data line.
     * @param action Instruction to be actioned.
     * @param source Source file.
     * @param dest Target file.
     * @return Formatted line.
     */
    public String formatLine(String action, File source, File dest) {

        // One instruction per line: action, source path and target path separated by tabs, ending
        // in "\n".
        String line = String.format("%1$s\t%2$s\t%3$s\n", action, source.getPath(), dest.getPath()); //$NON-NLS-1$
        return line;
    }

    /**
     * Formats a file data line.
     * @param action Instruction to be actioned.
     * @param source Source file.
     * @return Formatted line.
     */
    public String formatLine(String action, File source) {
        // Two-field form for actions that name a single path, such as "delete".
        String line = String.format("%1$s\t%2$s\n", action, source.getPath()); //$NON-NLS-1$
        return line;
    }
}
