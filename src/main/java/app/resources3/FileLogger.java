/*
 * Writes log entries both to logcat and to a tab-separated logfile.txt in an Active folder under
 * the app's data directory. Attachments are copied beside that file and indexed in
 * attachments.txt. The public entry points filter by minLevel, then wait at most five seconds for
 * a single-permit semaphore; if it is not obtained, the entry is dropped. Each entry gets a random
 * UUID that ties it to its attachment copies. Once logfile.txt passes maxLogSize bytes after a
 * write, the writers are closed and the Active folder is renamed to Archived, replacing any
 * earlier archive, so at most one archive is kept. Directory paths are resolved lazily and cached
 * in static fields.
 */
package app.resources3;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import app.services.logging.LogSeverity;

import app.util.AppFiles;

import com.renvaro.selfservice.Application;

import org.joda.time.DateTime;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public final class FileLogger
{
	/**
	 * Cached directory handles, filled lazily by the getters below. Once set they are not
	 * recomputed, so later changes to folderName do not move them.
	 */
	public static File archivedDir;
	public static File activeDir;
	public static File logsDir;
	/**
	 * Opened lazily on first use. archiveLog resets them to null, so the next write reopens them
	 * in the recreated Active folder.
	 */
	public static BufferedWriter logWriter;
	public static BufferedWriter attachmentsWriter;
	/**
	 * A single permit serialises entry writes, attachment copies and archiving across threads.
	 */
	public static Semaphore logLock = new Semaphore(1);

	/**
	 * Entries whose severity value is below this are ignored entirely, including their logcat
	 * output.
	 */
	public static LogSeverity minLevel = LogSeverity.Trace;

	/**
	 * Names the per-app subfolder under Logs. When it contains a backslash, resolveDir uses
	 * AppFiles.substringAfter on it instead of the whole name.
	 */
	public static String folderName = "None";

	/**
	 * Size threshold in bytes for logfile.txt, compared strictly: a file of exactly 200000 bytes
	 * is kept, and one byte more triggers archiving.
	 */
	public static int maxLogSize = 200000;

	public static void logMessage(String what, LogSeverity severity, String message)
	{
		logMessage(what, severity, message, null);
	}

	public static void logMessage(LogSeverity severity, String message)
	{
		logMessage(null, severity, message, null);
	}

	public static void logError(Throwable th)
	{
		logException(LogSeverity.Error, th, null, null);
	}

	public static void logErrorWithMessage(Throwable th, String message)
	{
		logException(LogSeverity.Error, th, message, null);
	}

	public static void logThrowable(LogSeverity severity, Throwable th)
	{
		logException(severity, th, null, null);
	}

	public static void logThrowableWithMessage(LogSeverity severity, Throwable th, String message)
	{
		logException(severity, th, message, null);
	}

	public static void logMessage(String what, LogSeverity severity, String message, String[] attachments)
	{
		// The level filter runs before the lock is sought, so suppressed messages never wait.
		if (severity.value >= minLevel.value)
		{
			try
			{
				// On a five-second timeout the message is silently discarded.
				if (logLock.tryAcquire(5000, TimeUnit.MILLISECONDS))
				{
					try
					{
						String guid = writeEntry(what, severity, message, null);

						if (attachments != null && attachments.length > 0)
						{
							saveAttachments(guid, attachments);
						}

						// Checked after the write, so the entry that crosses the threshold lands
						// in the old file before it is archived.
						if (shouldArchive())
						{
							archiveLog();
						}
					}
					finally
					{
						// Released in finally, so an exception while writing or archiving cannot
						// leave the permit held and block every later call.
						logLock.release();
					}
				}
			}
			catch (InterruptedException ex)
			{
				// Restores the interrupt flag; the message is lost.
				Thread.currentThread().interrupt();
			}
		}
	}

	public static void logException(LogSeverity severity, Throwable th, String message, String[] attachments)
	{
		AppFiles.checkNotNull(th, "exceptionName");

		if (severity.value >= minLevel.value)
		{
			try
			{
				if (logLock.tryAcquire(5000, TimeUnit.MILLISECONDS))
				{
					try
					{
						// Flattens the throwable onto one line by turning newlines, carriage
						// returns and tabs into four spaces. Each stack frame is then appended,
						// followed by only the immediate cause and its frames.
						String msg = th.toString().replace("\n", "    ").replace("\r", "    ").replace("\t", "    ");

						for (StackTraceElement element : th.getStackTrace())
						{
							msg += "    at " + element.toString();
						}

						if (th.getCause() != null)
						{
							msg += "    Caused by: " + th.getCause().toString();

							for (StackTraceElement element : th.getCause().getStackTrace())
							{
								msg += "    at " + element.toString();
							}
						}

						// When message is empty, the flattened trace becomes the file entry.
						// Otherwise the caller's message is written, and the trace reaches logcat
						// only through the passed throwable.
						String guid = AppFiles.isNullOrEmpty(message) ? writeEntry(null, severity, String.format("Exception of type %s occurred: %s", th.getClass().getName(), msg), th) : writeEntry(null, severity, message, th);

						if (attachments != null && attachments.length != 0)
						{
							saveAttachments(guid, attachments);
						}

						if (shouldArchive())
						{
							archiveLog();
						}
					}
					finally
					{
						logLock.release();
					}
				}
			}
			catch (InterruptedException ex)
			{
				// Unlike logMessage, an interrupted wait here is also reported to logcat.
				logToLogcat(null, LogSeverity.Warning, "An error occurred while writing to the log.", ex);
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * The shown callers hold logLock around this call, which serialises use of the shared writer.
	 * It returns a fresh UUID even if the file write fails, so attachments can still be named by
	 * it.
	 */
	public static String writeEntry(String what, LogSeverity severity, String message, Throwable th)
	{
		String guid = UUID.randomUUID().toString();

		logToLogcat(what, severity, message, th);

		if (logWriter == null)
		{
			logWriter = openWriter("logfile.txt");
		}

		BufferedWriter writer = logWriter;

		String severityName = severity.toString();
		String dateTime = new DateTime().toString("yyyy/MM/dd HH:mm:ss.SSS");
		// Each line holds the GUID, timestamp, severity name and message, separated by tabs.
		String entry = String.format("%s\t%s\t%s\t%s", guid, dateTime, severityName, message);

		if (writer != null)
		{
			try
			{
				{
					writer.write(entry);
					writer.newLine();
					// Flushed per entry, so the size that shouldArchive reads from disk is
					// current.
					writer.flush();
				}
			}
			catch (Throwable ignored)
			{
			}
		}

		return guid;
	}

	public static void logToLogcat(String what, LogSeverity severity, String message, Throwable th)
	{
		String tag = "TenantPortal";
		// A value in what extends the tag: "Sync" gives TenantPortal.Sync, while null or empty
		// keeps TenantPortal.
		String suffix = (what != null && what.length() != 0) ? tag + "." + what : tag;

		// Logcat level is chosen by the severity's position in its enum
		switch (severity.ordinal())
		{
			case 1:
			case 2:
				Log.i(suffix, message, th);
				break;
			case 3:
				Log.w(suffix, message, th);
				break;
			case 4:
			case 5:
				Log.e(suffix, message, th);
				break;
			// Ordinal 0 and any ordinal above 5 log at debug.
			default:
				Log.d(suffix, message, th);
		}
	}

	/**
	 * Opens filename in append mode inside the Active folder, creating the folder first if needed.
	 * Any failure yields null; the writer fields then stay null, so the next call retries the
	 * open.
	 */
	public static BufferedWriter openWriter(String filename)
	{
		BufferedWriter writer = null;

		try
		{
			File activeDirInstance = getActiveDir();

			if (!activeDirInstance.exists() && !getActiveDir().exists())
			{
				AppFiles.createDirectory(getActiveDir());
			}

			if (activeDirInstance.exists())
			{
				File activeLogfile = new File(activeDirInstance, filename);

				writer = new BufferedWriter(new FileWriter(activeLogfile, true));
			}
		}
		catch (Throwable th)
		{
			writer = null;
		}

		return writer;
	}

	public static void saveAttachments(String guid, String[] attachments)
	{
		// Copies are named GUID.index with the index zero-padded to three digits, so the third
		// attachment of entry abc becomes abc.002. A missing source file is skipped but still uses
		// up its index.
		for (int i = 0; i < attachments.length; ++i)
		{
			File attachment = new File(attachments[i]);

			if (attachment.exists())
			{
				BufferedWriter writer;

				try
				{
					String attachedFileName = String.format("%1$s.%2$03d", guid, i);
					File targetFile = new File(getActiveDir(), attachedFileName);

					// If the copy throws IOException, the index line for that file is skipped, so
					// attachments.txt lists only copies that were made.
					AppFiles.copyFile(attachment, targetFile);

					String sourceName = attachment.getName();

					if (attachmentsWriter == null)
					{
						attachmentsWriter = openWriter("attachments.txt");
					}

					writer = attachmentsWriter;

					// An index line holds the GUID, the original file name and the copy name,
					// tab-separated.
					String entry = String.format("%s\t%s\t%s", guid, sourceName, attachedFileName);

					if (writer != null)
					{
						try
						{
							writer.write(entry);
							writer.newLine();
						}
						catch (Throwable ignored)
						{
						}
					}
				}
				catch (IOException ignored)
				{
				}
			}
		}
	}

	/**
	 * Returns false when the Active folder or logfile.txt is missing. The size comes from disk, so
	 * this relies on writeEntry having flushed.
	 */
	public static boolean shouldArchive()
	{
		boolean retVal = false;

		File localDir = getActiveDir();

		if (localDir != null)
		{
			if (localDir.exists())
			{
				File logFile = new File(localDir, "logfile.txt");

				if (logFile.exists() && logFile.length() > maxLogSize)
				{
					retVal = true;
				}
			}
		}

		return retVal;
	}

	/**
	 * Runs under logLock in the shown callers, and the order of steps matters. The old archive is
	 * deleted first to free the rename target, and a closing entry goes into the current file. The
	 * writers are then closed and nulled before the folder is moved.
	 */
	public static void archiveLog()
	{
		if (getArchivedDir().exists())
		{
			AppFiles.delete(getArchivedDir(), true);
		}

		writeEntry(null, LogSeverity.Information, "Archiving log file", null);

		BufferedWriter writer = logWriter;

		if (writer != null)
		{
			try
			{
				writer.flush();
				writer.close();
				writer = null;
				logWriter = null;
			}
			catch (Throwable th)
			{
			}
		}

		writer = attachmentsWriter;

		if (writer != null)
		{
			try
			{
				writer.close();
				writer.close();
				writer = null;
				attachmentsWriter = null;
			}
			catch (Throwable th)
			{
			}
		}

		// The Active folder is recreated afterwards, so the next openWriter starts a new
		// logfile.txt there.
		getActiveDir().renameTo(getArchivedDir());

		if (!getActiveDir().exists())
		{
			AppFiles.createDirectory(getActiveDir());
		}
	}

	/**
	 * Resolves the app data directory once and stores it in Application.appDataDirectory. It
	 * prefers the package's dataDir and falls back to the parent of the files directory. Logs
	 * beneath it is then cached.
	 */
	public static File getLogsDir()
	{
		if (logsDir == null)
		{
			if (Application.appDataDirectory == null)
			{
				Context context = Application.appContext2;

				if (context != null)
				{
					File appDir;

					try
					{
						PackageManager manager = context.getPackageManager();
						PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
						String dir = info.applicationInfo.dataDir;

						appDir = new File(dir);
					}
					catch (PackageManager.NameNotFoundException e)
					{
						appDir = context.getFilesDir().getParentFile();
					}

					Application.appDataDirectory = appDir;
				}
			}

			logsDir = new File(Application.appDataDirectory, "Logs");
		}

		return logsDir;
	}

	public static File getActiveDir()
	{
		if (activeDir == null)
		{
			activeDir = resolveDir(getLogsDir(), "Active");
		}

		return activeDir;
	}

	public static File getArchivedDir()
	{
		if (archivedDir == null)
		{
			archivedDir = resolveDir(getLogsDir(), "Archived");
		}

		return archivedDir;
	}

	/**
	 * Builds Logs/subfolder/mode, creating the subfolder but not the mode folder. With folderName
	 * "None", the Active folder is Logs/None/Active.
	 */
	public static File resolveDir(File rootDir, String mode)
	{
		String subdir = folderName.contains("\\") ? AppFiles.substringAfter(folderName, '\\') : folderName;
		File subDirInstance = new File(getLogsDir(), subdir);

		if (!subDirInstance.exists())
		{
			AppFiles.createDirectory(subDirInstance);
		}

		return new File(subDirInstance, mode);
	}
}
