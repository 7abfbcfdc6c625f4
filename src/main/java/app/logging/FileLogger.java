/*
 * Appends one tab-separated line per entry to logfile.txt in Logs/<category>/Active under the
 * application data directory, echoes each entry to Android logcat, and moves the file to
 * Logs/<category>/Archived once it grows past maxLogSize bytes. All state is static and shared:
 * the category picks the folder, and the cached folders and two lazily opened writers follow it,
 * so setCategory closes the writers and clears the caches. The log overloads filter by threshold,
 * take the one-permit semaphore, write the entry, copy any attachments under the entry's id, then
 * check for archiving before releasing the permit. readIndex parses attachments.txt back into
 * LogIndexEntry objects.
 */
package app.logging;

import android.util.Log;

import app.dialog.BaseApplication;
import app.services.logging.LogSeverity;

import app.util.AppFiles;

import org.joda.time.DateTime;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public final class FileLogger
{
	/**
	 * Milliseconds each tryAcquire here waits for the permit; when the wait runs out, the entry or
	 * archive request is dropped without any record.
	 */
	private final static int c_semaphoreTimeOut = 5000;
	public static String category;
	/**
	 * Set on the first folder lookup to Logs under the data directory when still null; setCategory
	 * does not clear it, so only the category subfolder changes.
	 */
	public static File logDirectory;
	/**
	 * Cached folders that setCategory sets to null, so the next lookup rebuilds them under the new
	 * category.
	 */
	public static File activeDirectory;
	public static File archiveDirectory;
	/**
	 * One permit serialises the log methods and archiveLogSafely. A Semaphore is not reentrant, so
	 * code that already holds the permit must call writeEntry or archiveLog directly; calling log
	 * from there would wait out the timeout and drop the entry.
	 */
	public static Semaphore lock;
	/**
	 * Opened lazily in append mode by openLogWriter and set to null by closeWriters; a null field
	 * makes the next write reopen the file.
	 */
	public static BufferedWriter logWriter;
	public static BufferedWriter attachmentWriter;
	/**
	 * Entries whose severity value is below this one's value are skipped before the lock is taken;
	 * the default is Trace.
	 */
	public static LogSeverity threshold;
	public static boolean strict;
	/**
	 * Limit in bytes: with 100000, a 100000-byte logfile.txt stays put and a 100001-byte one is
	 * archived by needsArchive's strict comparison.
	 */
	public static int maxLogSize;
	
	
	static {
		lock = new Semaphore(1);
		threshold = LogSeverity.Trace;
		category = "None";
		strict = false;
		maxLogSize = 100000;
	}
	
	
    /**
     * Creates the category folder if needed but returns the inner name unchecked, so Active and
     * Archived themselves are created later by openLogWriter or archiveLog.
     */
    public static File getSubdirectory(File directory, String name) {
        String folder;
        // A category containing a backslash gives the text after its first backslash as the folder
        // name. Other categories are used as they are.
        if (category.contains("\\"))
            folder = AppFiles.substringAfter(category, '\\');
        else
            folder = category;
        
        File subfolder = new File(directory, folder);
        
        if (!subfolder.exists())
            AppFiles.createDirectory(subfolder);
        
        return new File(subfolder, name);
    }
    
    
    /**
     * Does nothing when the value equals the current category. Otherwise it closes both writers
     * and clears the cached folders first, so no later write lands in the old category's files.
     * Null becomes "None"; since category is never null, setCategory(null) still closes the
     * writers even when the category is already "None".
     */
    public static void setCategory(String value) {
    	String newCategory;
    	
        if (!category.equals(value))
        {
        	closeWriters();
        	
            archiveDirectory = null;
            activeDirectory = null;
            
            if (value == null)
    			newCategory = "None";
    		else
    			newCategory = value;
            
            category = newCategory;
        }
    }
    
	
	public static File getActiveDirectory() {
		if (activeDirectory == null)
		{
			if (logDirectory == null)
				logDirectory = new File(BaseApplication.getDataDirectory(), "Logs");
			
			activeDirectory = getSubdirectory(logDirectory, "Active");
		}
		
		return activeDirectory;
	}
	
	
	public static File getArchiveDirectory() {
		if (archiveDirectory == null)
		{
			if (logDirectory == null)
				logDirectory = new File(BaseApplication.getDataDirectory(), "Logs");
			
			archiveDirectory = getSubdirectory(logDirectory, "Archived");
		}
	
		return archiveDirectory;
	}
	
	
	/**
	 * True only when logfile.txt exists in the active folder and is larger than maxLogSize; an
	 * absent folder or file gives false.
	 */
	public static boolean needsArchive() {
		File directory = getActiveDirectory();
		boolean result = false;
		
		if ((directory != null) && directory.exists())
		{
			File logFile = new File(directory, "logfile.txt");
			
			if (logFile.exists())
			{
				if (logFile.length() > maxLogSize)
					result = true;
			}
		}

		return result;
	}
	
	
	/**
	 * Flushes and closes each open writer and nulls its field so writeEntry and copyAttachments
	 * reopen files on next use; exceptions while closing are ignored.
	 */
	public static void closeWriters() {
		if (logWriter != null)
		{
			try
			{
				logWriter.flush();
				logWriter.close();
				logWriter = null;
			}
			catch (Throwable ex) { }
		}
		
		if (attachmentWriter != null)
		{
			try
			{
				attachmentWriter.close();
				attachmentWriter.close();
				attachmentWriter = null;
			}
			catch (Throwable ex) { }
		}
	}
	
	
	/**
	 * Builds a one-line text: the exception's toString with line breaks and tabs turned into four
	 * spaces, its frames, then one level of cause with its frames. An exception printing as "E:
	 * a\nb" with one frame gives "E: a    b    at X.y(X.java:1)". A null exception gives "".
	 */
	public static String describeException(Throwable exception) {
		String stackTraceText = "";
		
		if (exception != null)
		{
			stackTraceText = exception.toString().replace("\n", "    ").replace("\r", "    ").replace("\t", "    ") + formatStackTrace(exception.getStackTrace());
			
			if (exception.getCause() != null)
			{
				stackTraceText = stackTraceText + "    Caused by: " + exception.getCause().toString();
				for (StackTraceElement element : exception.getCause().getStackTrace())
					stackTraceText = stackTraceText + "    at " + element.toString();
			}
		}
		
		return stackTraceText;
	}
	
	
	/**
	 * Concatenates each frame as "    at <frame>"; an empty array gives "".
	 */
	public static String formatStackTrace(StackTraceElement[] stackTrace) {
		String stackTraceText = "";
		
		for (StackTraceElement element : stackTrace)
			stackTraceText = stackTraceText + "    at " + element.toString();
		
		return stackTraceText;
	}
	
	
	/**
	 * With a message the text is "<message> --> <stackTraceText>"; message "Save failed" with no
	 * exception gives "Save failed --> " because describeException returned "".
	 */
	public static String formatMessage(String message, Throwable exception, String stackTraceText) {
		String result;
		
		// When the message is null or empty, the text is built from the exception alone. If there is
		// no exception either, the current thread's stack is recorded.
		if (AppFiles.isNullOrEmpty(message))
		{
			if (exception == null)
				result = String.format("An unknown exception has occurred, the stack trace is: %1$s", formatStackTrace(Thread.currentThread().getStackTrace()));
			else
				result = String.format("Exception of type %s occurred: %s", exception.getClass().getName(), stackTraceText);
		}
		else
			result = String.format("%1$s --> %2$s", message, stackTraceText);
		
		return result;
	}
	
    
    public static void log(String source, LogSeverity severity, Throwable exception, String message) {
    	log(source, severity, exception, message, null);
    }
    
    
    public static void log(String source, LogSeverity severity, String message) {
    	log(source, severity, message, null);
    }
    
	
    public static void log(LogSeverity severity, Throwable exception, String message) {
    	log(null, severity, exception, message, null);
    }
    
    
    public static void log(LogSeverity severity, String message) {
        log(null, severity, message, null);
    }
    

    /**
     * Writes the message as given with no exception text. Entries below threshold, or whose permit
     * is not obtained within the timeout, are dropped. Attachment copying and the archive check
     * run in the same locked section, so no other entry is written between an entry and its
     * attachments or during the file move.
     */
    public static void log(String source, LogSeverity severity, String message, String[] attachments) {
    	try
    	{
    		String entryId;
    		
	        // The threshold is tested first, so filtered entries never wait on the lock.
	        if (severity.value >= threshold.value && lock.tryAcquire(c_semaphoreTimeOut, TimeUnit.MILLISECONDS)) {
	            try
	            {
	            	entryId = writeEntry(source, severity, message, null);
					
	            	if (attachments != null && attachments.length > 0)
	                    copyAttachments(entryId, attachments);
	
	                // Checked after every entry, so the file moves as soon as one write pushes it
	                // past maxLogSize.
	                if (needsArchive())
	                    archiveLog();
	            }
	            finally
	            {
	                // Released in finally so an unchecked exception while writing cannot keep the
	                // only permit and stall every later call for the timeout.
	                lock.release();
	            }
	        }
    	}
    	catch (InterruptedException ex) {
    		// Restores the interrupt flag that tryAcquire cleared when it threw, so the caller can
    		// still see the interruption.
    		Thread.currentThread().interrupt();
    	}
    }


    /**
     * Same flow as the message-only form, but the exception and its cause are flattened into the
     * message text and the exception is also passed to logcat.
     */
    public static void log(String source, LogSeverity severity, Throwable exception, String message, String[] attachments) {
    	try
    	{
    		String stackTraceText;
    		
	        if (severity.value >= threshold.value && lock.tryAcquire(c_semaphoreTimeOut, TimeUnit.MILLISECONDS)) {
	            try {
                    String entryId;
                    String formatted;
                    
	                stackTraceText = describeException(exception);
	                formatted = formatMessage(message, exception, stackTraceText);
	                entryId = writeEntry(source, severity, formatted, exception);
	                
	                if(!(attachments == null || attachments.length == 0))
	                	copyAttachments(entryId, attachments);
	                if (needsArchive()) 
	                	archiveLog();
	            } finally { 
	            	lock.release(); 
	            }
	        }
    	} catch (InterruptedException ex) {
    		// The file cannot be used without the permit, so this failure goes to logcat only.
    		writeToLogcat(source, LogSeverity.Warning,"An error occurred while writing to the log.", ex);
    		Thread.currentThread().interrupt();
    	}
    }
    
    
    /**
     * The tag is the base tag, extended with "." and the source when the source is non-null and
     * non-empty.
     */
    public static void writeToLogcat(String source, LogSeverity severity, String message, Throwable exception) {    	
    	String tag = "FieldApp";
    	
    	if (source != null)
    	{
    		if (source.length() != 0)
    			tag = "FieldApp." + source;
    	}
    	
    	// Map the severity's position to a logcat level
        switch(severity.ordinal()) {
        // Ordinals 1 and 2 log at info, 3 at warning, 4 and 5 at error; ordinal 0 and any above 5
        // log at debug. This ignores severity.value, which only the threshold test uses.
        case 1:
        case 2:
    		Log.i(tag, message, exception);
            break;
        case 3:
    		Log.w(tag, message, exception);
            break;
        case 4:
        case 5:
    		Log.e(tag, message, exception);
            break;
        default:
    		Log.d(tag, message, exception);
            break;
        }
    	
    }

	
	// Copies each attachment next to the log and records it in attachments.txt
	public static void copyAttachments(String entryId, String[] attachments) {	
		// Stored names are the entry id, a dot and the array index in three digits, so the second
		// attachment of entry "abc" becomes "abc.001"; a skipped path leaves a gap in the numbers.
		// Each copy adds "id<TAB>original name<TAB>stored name" to attachments.txt, the form
		// readIndex expects.
		String line;
		
        for (int i = 0; i < attachments.length; i++)
        {
        	File file = new File(attachments[i]);
        	
        	// A path that does not exist is skipped with no record.
        	if (file.exists())
        	{
        		try
        		{
	        		String storedName = String.format(Locale.getDefault(), "%1$s.%2$03d", entryId, i);
	                // The copy runs before the index line is built, so an IOException from it
	                // writes no line and the loop moves to the next attachment.
	                AppFiles.copyFile(file, new File(getActiveDirectory(), storedName));
	                String fileName = file.getName();
	        		
	        		if (attachmentWriter == null)
	        			attachmentWriter = openLogWriter("attachments.txt");
	                
	                line = String.format("%s\t%s\t%s", entryId, fileName, storedName);
	                
	                if (attachmentWriter != null)
	                {
	                	try
	                	{
	                		// This writer is not flushed here; its lines reach attachments.txt
	                		// when the buffer fills or closeWriters closes it.
	                		attachmentWriter.write(line);
	                		attachmentWriter.newLine();
	                	}
	                	catch (Throwable ex) { }
	                }
        		}
        		catch (IOException ex) { }
        	}
        }
	}
	
	
	/**
	 * Opens fileName in the active folder for appending, creating the folder first if needed; any
	 * failure yields null, which callers treat as a reason to skip writing.
	 */
	public static BufferedWriter openLogWriter(String fileName) {
		BufferedWriter result = null;
		
		try
		{
			File folder = getActiveDirectory();
				
			if (!folder.exists() && !getActiveDirectory().exists())
				AppFiles.createDirectory(getActiveDirectory());
			
			if (folder.exists())
			{
				File file = new File(folder, fileName);
				result = new BufferedWriter(new FileWriter(file, true));
			}
		}
		catch (Throwable ex) { }
	
		return result;
	}
	
	
	/**
	 * Each entry gets a new random UUID as its id. The entry goes to logcat before the file is
	 * opened, so it still appears there if the file cannot be written. The line holds id,
	 * timestamp (yyyy/MM/dd HH:mm:ss.SSS), severity name and message, separated by tabs.
	 */
	public static String writeEntry(String source, LogSeverity severity, String message, Throwable exception) {
		String entryId = UUID.randomUUID().toString();
		String line;
		
		writeToLogcat(source, severity, message, exception);
        
        if (logWriter == null)
            logWriter = openLogWriter("logfile.txt");

        line = String.format("%s\t%s\t%s\t%s", entryId,
        		new DateTime().toString("yyyy/MM/dd HH:mm:ss.SSS"),
        		severity.toString(), message);
        
        if (logWriter != null)
        {
        	try
        	{
        		logWriter.write(line);
        		logWriter.newLine();
        		// Flushing after every line puts the entry on disk before the call returns, so it
        		// survives even if closeWriters never runs.
        		logWriter.flush();
        	}
        	catch (Throwable ex) { }
        }
        
        // The id is returned even when the write failed, so attachments are still named after it.
        return entryId;
	}
    
    
    /**
     * Takes no lock itself; log and archiveLogSafely call it with the permit held. The note entry
     * goes into the current file first, so it becomes the last line of the archived file.
     */
    public static void archiveLog() {
        writeEntry("EventLog", LogSeverity.Information, "Archiving log file", null);
        
        if (getArchiveDirectory().exists()) {
        	File[] archiveFiles = getArchiveDirectory().listFiles();
        	
            // Sorted newest first, so trimming from the end deletes the oldest: with 103 archives
            // the loop deletes indexes 102, 101 and 100 and keeps 100. The current log is moved in
            // afterwards, so 101 can exist when this returns.
            Arrays.sort(archiveFiles, new ModifiedTimeComparator());
            List<File> archives = Arrays.asList(archiveFiles);
            int i = archives.size();
            
            // Keep only the 100 newest archives
            while (i > 100) {
            	archives.get(--i).delete();
            }
        }
        else
        	getArchiveDirectory().mkdir();

        // Closing before the rename makes the next writeEntry open a fresh logfile.txt instead of
        // appending through a handle that still points at the moved file; attachments.txt is
        // closed too but stays in the active folder.
        closeWriters();
        
        File logFile = new File(getActiveDirectory(), "logfile.txt");
        
        if (logFile.exists()) {
        	logFile.renameTo(new File(getArchiveDirectory(), "logfile" + new DateTime().toString("yyyyMMddHHmm") + ".txt"));
    	}
    }
    
    
    /**
     * A path that is not an existing file gives an empty list. Only lines that split into exactly
     * three tab-separated fields are kept: "id\tname\t" splits into two because String.split drops
     * trailing empty strings, so it is skipped. Read errors propagate after the reader is closed.
     */
    public static List<LogIndexEntry> readIndex(File indexFile) throws IOException {
    	List<LogIndexEntry> entries = new ArrayList<LogIndexEntry>();
    	BufferedReader reader = null;
    	
    	if (indexFile.isFile() && indexFile.exists())
		{
    		try
    		{
    			reader = new BufferedReader(new FileReader(indexFile));
     			String line = reader.readLine();
    			
    			while (line != null)
    			{
    				String[] fields = line.split("\t");
    				
    				if (fields != null)
    				{
    					if (fields.length == 3)
    					{
    						LogIndexEntry entry = new LogIndexEntry();
    						
    						entry.key = fields[0];
    						entry.originalName = fields[1];
    						entry.storedName = fields[2];
    						
    						entries.add(entry);
    					}
    				}
    				
    				line = reader.readLine();
    			}
    		}
    		finally
    		{
    			if (reader != null)
    				reader.close();
    		}
		}
    	
    	return entries;
    }
    
    
    /**
     * Every logError overload logs at Error severity through the exception-aware log path.
     */
    public static void logError(Throwable exception) {
    	logError(exception, null);
    }
    
    
    public static void logError(String source, Throwable exception) {
    	logError(source, exception, null);
	}
    
    
    public static void logError(Throwable exception, String message) {
    	log(LogSeverity.Error, exception, message);
    }
    
    
    public static void logError(String source, Throwable exception, String extraInformation) {
    	log(source, LogSeverity.Error, exception, extraInformation);
	}

    
	/**
	 * Wraps the single attachment path in a one-element array for log.
	 */
	public static void logError(Throwable exception, String message, String attachment) {
    	String[] files = new String[1];
    	files[0] = attachment;
    	
        log(null, LogSeverity.Error, exception, message, files);
	}
	
	
	/**
	 * Archives the current log whatever its size, under the same permit as the log methods; if the
	 * permit is not obtained within the timeout nothing is archived.
	 */
	public static void archiveLogSafely() {
        try
        {
	        if (lock.tryAcquire(c_semaphoreTimeOut, TimeUnit.MILLISECONDS))
	        {
	            try
	            {
	            	archiveLog();
	            }
	            finally
	            {
	                lock.release();
	            }
	        }
        }
        catch (InterruptedException ex) {
        	Thread.currentThread().interrupt();
        }
	}
}
