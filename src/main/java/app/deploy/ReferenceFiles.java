/*
 * Checks and rebuilds the working-directory copies of reference resources. isReferenceDataValid
 * compares each resource listed by ResourceFileManager with the same-named working-directory file
 * by MD5 digest. It copies the resource over when that file is missing, unreadable or different.
 * refreshWorkingDirectory instead wipes the working directory and copies every listed resource
 * back in.
 */
package app.deploy;

import android.util.Log;

import app.logging.FileLogger;
import app.logging.ResourceFileManager;
import app.referencedata.ReferenceUpdateFile;
import app.services.logging.LogSeverity;
import app.text.SafeStringBuilder;
import app.util.AppFiles;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ReferenceFiles
{
	
	/**
	 * Returns false after every resource has been checked and, where needed, copied. Returns true
	 * as soon as a copy throws, leaving later resources unchecked. The elapsed time is logged only
	 * on the false path.
	 */
	public static boolean isReferenceDataValid() {
		Long sTime = System.currentTimeMillis();
		List<ReferenceUpdateFile> resources = ResourceFileManager.listResources(); 
		
		// Working-directory files are keyed by bare file name, so a resource is matched on the
		// last segment of its fileName.
		HashMap<String,File> sdFiles = new HashMap<String,File>();
		File[] files = ResourceFileManager.getWorkDir().listFiles();
		for (File file : files) sdFiles.put(file.getName(), file);
		
		for (ReferenceUpdateFile resource : resources)
		{
			boolean found = false;
			File fileForReference = sdFiles.get((new File(resource.fileName)).getName());
			if (fileForReference != null)
			{
				try
				{
					// One buffer serves both reads, while each file gets its own MessageDigest
					// instance, so the two sums stay separate.
					byte[] buffer = new byte[8192];
					MessageDigest digest = MessageDigest.getInstance("MD5");
					FileInputStream fis = new FileInputStream(fileForReference);					
					DigestInputStream dis = new DigestInputStream(fis, digest);
					byte[] sdDigest;
					try {
						// the digest only covers what has been read through the stream
						while (dis.read(buffer) != -1) { }
						sdDigest = digest.digest();
					} finally {
						dis.close();
					}
					
					// The resource file is hashed the same way; a mismatch is logged and leaves
					// found false, which triggers a copy below.
					File resFileForReference = ResourceFileManager.getResourceFileFromEntry(resource);
					digest = MessageDigest.getInstance("MD5");
					fis = new FileInputStream(resFileForReference);					
					dis = new DigestInputStream(fis, digest);
					byte[] resDigest;
					try {
						while (dis.read(buffer) != -1) { }
						resDigest = digest.digest();
					} finally {
						dis.close();
					}
					
					if (Arrays.equals(sdDigest, resDigest)) {
						found = true;
					} else {
						FileLogger.log(null, LogSeverity.Warning, "Found file for " + resource.fileName + " but MD5 sum did not match", null);
					}
				}
				catch (Exception ex)
				{
					// Any failure while hashing, such as an unreadable resource file, is logged
					// and also leads to a copy attempt.
					FileLogger.log(null, LogSeverity.Error, SafeStringBuilder.create("Found file for ").append(resource.fileName).append(" but got exception ").append(ex.getClass()).append(" and message ").append(ex.getMessage()).toString(), null);
				}
			}
			if (!found)
			{
				try {
					File source = ResourceFileManager.getResourceFileFromEntry(resource);
					// The destination uses the full resource fileName under the working directory,
					// while the lookup above used only its last segment.
					File destination = new File(ResourceFileManager.getWorkDir(), resource.fileName);
					FileLogger.log(null, LogSeverity.Trace, String.format("Copying %1$s (%2$s) from %3$s to %4$s", resource.fileName, resource.version, source, destination), null);
					AppFiles.copy(source, destination);
				} catch (Exception ex) {
					return true;
				}
			}
		}
		Long eTime = System.currentTimeMillis();
		FileLogger.log(null, LogSeverity.Information, SafeStringBuilder.create("Checking ref data integrity took: ").append(eTime - sTime).append("msec").toString(), null);
		return false;
	}
	
	/**
	 * Copies every listed resource regardless of any item status. No copy failure is caught here,
	 * so one stops the refresh partway.
	 */
	public static void refreshWorkingDirectory() throws FileNotFoundException {
		Log.v("ReferenceData", "Refreshing working directory...");
		// The results of delete and mkdir are not checked before copying starts.
		AppFiles.delete(ResourceFileManager.getWorkDir(), true);
		ResourceFileManager.getWorkDir().mkdir(); 
		
		List<ReferenceUpdateFile> resources = ResourceFileManager.listResources(); 
		for (ReferenceUpdateFile resource : resources)
		{
			File source = ResourceFileManager.getResourceFileFromEntry(resource);
			File destination = new File(ResourceFileManager.getWorkDir(), resource.fileName);
			Log.v("ReferenceData", String.format("Copying %1$s (%2$s) from %3$s to %4$s", resource.fileName, resource.version, source, destination));
			AppFiles.copy(source, destination);
		}
		Log.v("ReferenceData", "Refresh completed.");
	}
}
