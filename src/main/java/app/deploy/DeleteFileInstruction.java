/*
 * Emits one "delete" line, built by formatLine, naming the item's database path, for the
 * instruction file that FileRetrievalTask writes.
 */
package app.deploy;

import java.io.IOException;
import java.io.Writer;

import app.logging.ResourceFileManager;
import app.referencedata.ManifestItem;

public class DeleteFileInstruction extends TextOperation {

    public DeleteFileInstruction(ManifestItem item, FileRetrievalTask session) {
        super(item, session);
    }

    @Override
    public void writeContent(Writer writer) throws IOException {
        writer.write(formatLine(
                "delete",
                ResourceFileManager.getDatabasePath(item.fileName)
        ));
    }
}
