/*
 * Writes instructions that move a downloaded file from the download directory into the resources
 * directory, keeping its versioned file name; getFileName reports that name with the version
 * stripped.
 */
package app.deploy;

import app.logging.ResourceFileManager;
import app.referencedata.ManifestItem;

import java.io.File;
import java.io.IOException;
import java.io.Writer;

public class MoveCommandWriter extends FileDownload
{
	public MoveCommandWriter(ManifestItem version, FileRetrievalTask task)
	{
		super(version, task);
	}

	@Override
	public void writeDownload(Writer writer) throws IOException
	{
		writer.write(formatLine("move", getTargetFile(), new File(ResourceFileManager.getResourcesDir(), item.fileName)));
	}

	@Override
	public void writeReplace(Writer writer) throws IOException
	{
		// A replace emits deleteforreplace for the unversioned resource file before the move line,
		// so the old copy goes first.
		writer.write(formatLine("deleteforreplace", ResourceFileManager.getResourceFile(ResourceFileManager.stripVersion(item.fileName))));
		writeDownload(writer);
	}
	
	@Override
	public File getTargetFile() {
		return new File(ReferenceUpdater.downloadDirectory(), item.fileName);
	}
	
	@Override
	public String getFileName() {
		return ResourceFileManager.stripVersion(item.fileName);
	}
}
