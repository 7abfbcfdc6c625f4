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

/**
 * Static logger that writes tab-separated lines to logfile.txt under Logs, then the category
 * folder, then Active. Attachments are copied beside it, and old logs are moved to Archived.
 */
public final class FileLogger
{
	private final static int c_semaphoreTimeOut = 5000;
	public static String category;
	public static File logDirectory;
	public static File activeDirectory;
	public static File archiveDirectory;
	/**
	 * Single permit, so logging and archiving that take it run one at a time. A caller that waits
	 * longer than c_semaphoreTimeOut milliseconds gives up and writes nothing.
	 */
	public static Semaphore lock;
	public static BufferedWriter logWriter;
	public static BufferedWriter attachmentWriter;
	public static LogSeverity threshold;
	public static boolean strict;
	public static int maxLogSize;
	
	
	static {
		lock = new Semaphore(1);
		threshold = LogSeverity.Trace;
		category = "None";
		strict = false;
		// Size in bytes as reported by File.length. A file of 100001 bytes is archived, and one of
		// 100000 is not.
		maxLogSize = 100000;
	}
	
	
    public static File getSubdirectory(File x$directory, String x$toCreate) {
        String r$folder;
        // A category containing a backslash gives the text after its first backslash as the folder
        // name. Other categories are used as they are.
        if (category.contains("\\"))
            r$folder = AppFiles.substringAfter(category, '\\');
        else
            r$folder = category;
        
        File subfolder = new File(x$directory, r$folder);
        
        if (!subfolder.exists())
            AppFiles.createDirectory(subfolder);
        
        return new File(subfolder, x$toCreate);
    }
    
    
    public static void setCategory(String value) {
    	String r$value;
    	
        // Open writers and cached folders belong to the old category, so they are closed and
        // cleared, and the next write reopens under the new folder. Setting the same name again
        // keeps them, and null is stored as "None".
        if (!category.equals(value))
        {
        	closeWriters();
        	
            archiveDirectory = null;
            activeDirectory = null;
            
            if (value == null)
    			r$value = "None";
    		else
    			r$value = value;
            
            category = r$value;
        }
    }
    
	
	public static File getActiveDirectory() {
		String r$subfolder = "Active";
		
		// Cached until setCategory clears it. logDirectory is resolved from
		// BaseApplication.getDataDirectory() only on first use.
		if (activeDirectory == null)
		{
			if (logDirectory == null)
				logDirectory = new File(BaseApplication.getDataDirectory(), "Logs");
			
			activeDirectory = getSubdirectory(logDirectory, r$subfolder);
		}
		
		return activeDirectory;
	}
	
	
	public static File getArchiveDirectory() {
		String r$archiveSubfolder = "Archived";
		
		if (archiveDirectory == null)
		{
			if (logDirectory == null)
				logDirectory = new File(BaseApplication.getDataDirectory(), "Logs");
			
			archiveDirectory = getSubdirectory(logDirectory, r$archiveSubfolder);
		}
	
		return archiveDirectory;
	}
	
	
	public static boolean needsArchive() {
		File r$logDirectory = getActiveDirectory();
		boolean r$needsArchive = false;
		
		// A missing folder or missing logfile.txt never triggers archiving.
		if ((r$logDirectory != null) && r$logDirectory.exists())
		{
			File r$logFile = new File(r$logDirectory, "logfile.txt");
			
			if (r$logFile.exists())
			{
				if (r$logFile.length() > maxLogSize)
					r$needsArchive = true;
			}
		}

		return r$needsArchive;
	}
	
	
	/**
	 * Each writer is set to null only after its close succeeds. Errors are swallowed, so closing
	 * never throws to the caller.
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
	
	
	public static String describeException(Throwable x$exception) {
		String r$stackTraceText = "";
		StackTraceElement[] m$stackTrace = null;
		
		if (x$exception != null)
		{
			// Newlines and tabs become four spaces so an exception stays on one tab-separated line
			// in logfile.txt.
			r$stackTraceText = x$exception.toString().replace("\n", "    ").replace("\r", "    ").replace("\t", "    ") + formatStackTrace(x$exception.getStackTrace());
			
			// Only the direct cause is appended. Deeper causes in the chain are left out.
			if (x$exception.getCause() != null)
			{
				r$stackTraceText = r$stackTraceText + "    Caused by: " + x$exception.getCause().toString();
				m$stackTrace = x$exception.getCause().getStackTrace();
				
				for (StackTraceElement x$element : m$stackTrace)
					r$stackTraceText = r$stackTraceText + "    at " + x$element.toString();
			}
		}
		
		return r$stackTraceText;
	}
	
	
	public static String formatStackTrace(StackTraceElement[] stackTrace) {
		String r$stackTraceText = "";
		
		for (StackTraceElement m$element : stackTrace)
			r$stackTraceText = r$stackTraceText + "    at " + m$element.toString();
		
		return r$stackTraceText;
	}
	
	
	public static String formatMessage(String x$message, Throwable x$exception, String x$stackTraceText) {
		String r$result;
		
		// When the message is null or empty, the text is built from the exception alone. If there is
		// no exception either, the current thread's stack is recorded.
		if (AppFiles.isNullOrEmpty(x$message))
		{
			if (x$exception == null)
				r$result = String.format("An unknown exception has occurred, the stack trace is: %1$s", formatStackTrace(Thread.currentThread().getStackTrace()));
			else
				r$result = String.format("Exception of type %s occurred: %s", x$exception.getClass().getName(), x$stackTraceText);
		}
		else
			r$result = String.format("%1$s --> %2$s", x$message, x$stackTraceText);
		
		return r$result;
	}
	
    
    public static void log(String x$source, LogSeverity x$severity, Throwable x$exception, String x$message) {
    	log(x$source, x$severity, x$exception, x$message, null);
    }
    
    
    public static void log(String x$source, LogSeverity x$severity, String x$message) {
    	log(x$source, x$severity, x$message, null);
    }
    
	
    public static void log(LogSeverity x$severity, Throwable x$exception, String x$message) {
    	log(null, x$severity, x$exception, x$message, null);
    }
    
    
    public static void log(LogSeverity x$severity, String x$message) {
        log(null, x$severity, x$message, null);
    }
    

    /**
     * Entries below threshold are dropped before the lock is tried. A lock timeout or an interrupt
     * also drops the entry, and it does not reach logcat either.
     */
    public static void log(String x$source, LogSeverity x$severity, String x$message, String[] x$attachments) {
    	try
    	{
    		String x$entryId;
    		
	        if (x$severity.value >= threshold.value && lock.tryAcquire(c_semaphoreTimeOut, TimeUnit.MILLISECONDS)) {
	            try
	            {
	            	x$entryId = writeEntry(x$source, x$severity, x$message, null);
					
	            	if (x$attachments != null && x$attachments.length > 0)
	                    copyAttachments(x$entryId, x$attachments);
	
	                // Archiving is checked while the lock is still held, so no other logging call
	                // appends during the rename.
	                if (needsArchive())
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


    public static void log(String x$source, LogSeverity x$severity, Throwable x$exception, String x$message, String[] x$attachments) {
    	try
    	{
    		String r$stackTraceText;
    		
	        if (x$severity.value >= threshold.value && lock.tryAcquire(c_semaphoreTimeOut, TimeUnit.MILLISECONDS)) {
	            try {
                    String r$entryId;
                    String r$message;
                    
	                r$stackTraceText = describeException(x$exception);
	                r$message = formatMessage(x$message, x$exception, r$stackTraceText);
	                r$entryId = writeEntry(x$source, x$severity, r$message, x$exception);
	                
	                if(!(x$attachments == null || x$attachments.length == 0))
	                	copyAttachments(r$entryId, x$attachments);
	                if (needsArchive()) 
	                	archiveLog();
	            } finally { 
	            	lock.release(); 
	            }
	        }
    	} catch (InterruptedException ex) {
    		// The file lock was never obtained here, so the interrupt is reported to logcat only.
    		writeToLogcat(x$source, LogSeverity.Warning,"An error occurred while writing to the log.", ex);
    		Thread.currentThread().interrupt();
    	}
    }
    
    
    public static void writeToLogcat(String source, LogSeverity severity, String message, Throwable exception) {    	
    	// A null or empty source gives the tag "FieldApp". Otherwise the tag is "FieldApp."
    	// followed by the source.
    	String r$source = "FieldApp";
    	
    	if (source != null)
    	{
    		if (source.length() != 0)
    			r$source = "FieldApp." + source;
    	}
    	
    	// Map the severity's position to a logcat level
        switch(severity.ordinal()) {
        // These cases use ordinals, so reordering LogSeverity shifts the logcat levels. Ordinal 0
        // and anything above 5 log at debug.
        case 1:
        case 2:
    		Log.i(r$source, message, exception);
            break;
        case 3:
    		Log.w(r$source, message, exception);
            break;
        case 4:
        case 5:
    		Log.e(r$source, message, exception);
            break;
        default:
    		Log.d(r$source, message, exception);
            break;
        }
    	
    }

	
	// Copies each attachment next to the log and records it in attachments.txt
	public static void copyAttachments(String x$entryId, String[] x$attachments) {	
		String r$toWrite;
		
        for (int i = 0; i < x$attachments.length; i++)
        {
        	File r$file = new File(x$attachments[i]);
        	
        	if (r$file.exists())
        	{
        		try
        		{
	        		// The stored name is the entry id plus a three-digit array index, for example
	        		// index 2 gives "<id>.002". Missing files are skipped, which leaves gaps in
	        		// the numbering.
	        		String r$attachmentNumber = String.format(Locale.getDefault(), "%1$s.%2$03d", x$entryId, i);
	                AppFiles.copyFile(r$file, new File(getActiveDirectory(), r$attachmentNumber));
	                String r$fileName = r$file.getName();
	        		
	        		// attachments.txt is opened on first use and stays open until closeWriters.
	        		if (attachmentWriter == null)
	        			attachmentWriter = openLogWriter("attachments.txt");
	                
	                // Same three-field layout that readIndex expects: entry id, original file
	                // name, stored name.
	                r$toWrite = String.format("%s\t%s\t%s", x$entryId, r$fileName, r$attachmentNumber);
	                
	                if (attachmentWriter != null)
	                {
	                	try
	                	{
	                		attachmentWriter.write(r$toWrite);
	                		attachmentWriter.newLine();
	                	}
	                	catch (Throwable m$except) { }
	                }
        		}
        		catch (IOException m$except) { }
        	}
        }
	}
	
	
	public static BufferedWriter openLogWriter(String x$fileName) {
		BufferedWriter result = null;
		
		try
		{
			File x$folder = getActiveDirectory();
				
			if (!x$folder.exists() && !getActiveDirectory().exists())
				AppFiles.createDirectory(getActiveDirectory());
			
			// If the folder still does not exist, null is returned and callers skip the file
			// write.
			if (x$folder.exists())
			{
				File r$file = new File(x$folder, x$fileName);
				// Opened in append mode, so reopening after closeWriters keeps earlier entries.
				result = new BufferedWriter(new FileWriter(r$file, true));
			}
		}
		catch (Throwable m$ex) { }
	
		return result;
	}
	
	
	public static String writeEntry(String x$source, LogSeverity x$severity, String x$message, Throwable x$exception) {
		// A fresh id per entry links rows in attachments.txt to this log line.
		String r$entryId = UUID.randomUUID().toString();
		String r$toWrite;
		
		// Logcat receives the entry even when logfile.txt cannot be opened.
		writeToLogcat(x$source, x$severity, x$message, x$exception);
        
        if (logWriter == null)
            logWriter = openLogWriter("logfile.txt");

        r$toWrite = String.format("%s\t%s\t%s\t%s", r$entryId,
        		new DateTime().toString("yyyy/MM/dd HH:mm:ss.SSS"),
        		x$severity.toString(), x$message);
        
        if (logWriter != null)
        {
        	try
        	{
        		logWriter.write(r$toWrite);
        		logWriter.newLine();
        		logWriter.flush();
        	}
        	catch (Throwable m$except) { }
        }
        
        return r$entryId;
	}
    
    
    public static void archiveLog() {
        // The notice is written before the file is moved, so it is the last line of the archived
        // log.
        writeEntry("EventLog", LogSeverity.Information, "Archiving log file", (Throwable)null);
        
        if (getArchiveDirectory().exists()) {
        	File[] r$archiveFiles = getArchiveDirectory().listFiles();
        	
            // Sorting newest first puts the oldest archives at the end of the list, where the loop
            // below deletes from.
            Arrays.sort(r$archiveFiles, new ModifiedTimeComparator());
            List<File> r$list = Arrays.asList(r$archiveFiles);
            int i = r$list.size();
            
            // Keep only the 100 newest archives
            while (i > 100) {
            	r$list.get(--i).delete();
            }
        }
        else
        	getArchiveDirectory().mkdir();

        // Writers are closed before the rename so the next write opens a new logfile.txt instead
        // of appending to the moved file.
        closeWriters();
        
        File x$file = new File(getActiveDirectory(), "logfile.txt");
        
        if (x$file.exists()) {
        	// Pruning ran before this file was added, so Archived can hold 101 files afterwards.
        	// Names have minute resolution, so two archives in the same minute get the same name.
        	x$file.renameTo(new File(getArchiveDirectory(), "logfile" + new DateTime().toString("yyyyMMddHHmm") + ".txt"));
    	}
    }
    
    
    /**
     * A missing file gives an empty list. Lines without exactly three tab-separated fields are
     * skipped, and because split drops trailing empty fields, a line with an empty stored name is
     * skipped too.
     */
    public static List<LogIndexEntry> readIndex(File x$index) throws IOException {
    	List<LogIndexEntry> m$indexEntries = new ArrayList<LogIndexEntry>();
    	BufferedReader r$reader = null;
    	
    	if (x$index.isFile() && x$index.exists())
		{
    		try
    		{
    			r$reader = new BufferedReader(new FileReader(x$index));
     			String r$line = r$reader.readLine();
    			
    			while (r$line != null)
    			{
    				String[] m$data = r$line.split("\t");
    				
    				if (m$data != null)
    				{
    					if (m$data.length == 3)
    					{
    						LogIndexEntry r$entry = new LogIndexEntry();
    						
    						r$entry.key = m$data[0];
    						r$entry.originalName = m$data[1];
    						r$entry.storedName = m$data[2];
    						
    						m$indexEntries.add(r$entry);
    					}
    				}
    				
    				r$line = r$reader.readLine();
    			}
    		}
    		finally
    		{
    			if (r$reader != null)
    				r$reader.close();
    		}
		}
    	
    	return m$indexEntries;
    }
    
    
    public static void logError(Throwable x$exception) {
    	logError(x$exception, null);
    }
    
    
    public static void logError(String source, Throwable exception) {
    	logError(source, exception, null);
	}
    
    
    public static void logError(Throwable x$exception, String x$message) {
    	log(LogSeverity.Error, x$exception, x$message);
    }
    
    
    public static void logError(String source, Throwable exception, String extraInformation) {
    	log(source, LogSeverity.Error, exception, extraInformation);
	}

    
	public static void logError(Throwable x$exception, String x$message, String attachment) {
    	String[] r$files = new String[1];
    	r$files[0] = attachment;
    	
        log(null, LogSeverity.Error, x$exception, x$message, r$files);
	}
	
	
	/**
	 * Archives under the same lock as logging, and gives up silently after the timeout or an
	 * interrupt.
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
