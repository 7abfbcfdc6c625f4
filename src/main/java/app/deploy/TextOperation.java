package app.deploy;

import java.io.IOException;
import java.io.Writer;

import app.referencedata.ManifestItem;

/**
 * Update operation which writes text file data.
 */
public abstract class TextOperation extends ReferenceOperation {

    public TextOperation(ManifestItem item, FileRetrievalTask checker) {
        super(item, checker);
    }

    /* (non-Javadoc)
     * @see ReferenceOperation#write(java.io.Writer)
     */
    @Override
    public void write(Writer writer) throws IOException {

        // Text operations download nothing, so writing the instruction line is all they do.
        writeContent(writer);
    }

    /**
     * Writes the instruction to update a reference file.
     * @param writer Text writer.
     * @throws IOException
     */
    public abstract void writeContent(Writer writer) throws IOException;
}
