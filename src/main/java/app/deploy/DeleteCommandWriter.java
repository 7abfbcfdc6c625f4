/*
 * Emits a single "delete" instruction line for a manifest item, naming the item's file as a
 * resource path resolved by ResourceFileManager.
 */
package app.deploy;

import app.logging.ResourceFileManager;
import app.referencedata.ManifestItem;

import java.io.IOException;
import java.io.Writer;

public class DeleteCommandWriter extends TextOperation
{
	public DeleteCommandWriter(ManifestItem version, FileRetrievalTask task)
	{
		super(version, task);
	}

	@Override
	public void writeContent(Writer writer) throws IOException
	{
		writer.write(formatLine("delete", ResourceFileManager.getResourcePath(item.fileName)));
	}
}
