package app.deploy;

import java.io.File;
import java.io.IOException;
import java.io.Writer;

import app.logging.ResourceFileManager;
import app.referencedata.ManifestItem;

/**
 * Reference data update instruction which deletes a file.
 */
public class DeleteOperation extends TextOperation {

    /**
     * Initializes a new instance of the {@link DeleteOperation} class.
     * @param file File details.
     */
    public DeleteOperation(ManifestItem file, FileRetrievalTask checker) {
        super(file, checker);

    }
    /**
     * Writes the instruction to delete a reference file.
     * @param writer Text writer.
     * @throws IOException
     */
    @Override
    public void writeContent(Writer writer) throws IOException {

        // Only the instruction line is written; the file itself is not touched here. The path is
        // the launch widget location for item.fileName.
        File targetFile = ResourceFileManager.getLaunchWidgetPath(item.fileName);
        writer.write(formatLine("delete", targetFile));
    }
}
