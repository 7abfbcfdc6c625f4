/*
 * Downloads a group of manifest items as one zip archive, checks it, and turns its contents into
 * instruction lines. fetch runs requestManifest first, which stores the server manifest and copies
 * its sizes and checksum onto the item; downloadArchive and processArchive read that manifest, so
 * they depend on this order. downloadArchive fetches the bytes in one request or in ranged blocks
 * appended to a resumable archive.part file, then calls processArchive. That method verifies the
 * MD5, unpacks into ReferenceUpdater's shared temp directory, checks each expected file, copies
 * the files to the download directory and fills instructions, which write emits and clears.
 */
package app.deploy;

import android.util.Log;

import app.dialog.BaseApplication;
import app.logging.FileLogger;
import app.logging.ResourceFileManager;
import app.referencedata.ArchiveEntry;
import app.referencedata.ArchiveType;
import app.referencedata.ManifestItem;
import app.referencedata.UpdateAction;
import app.resources2.StringIds;
import app.services.logging.LogSeverity;
import app.task.requests.CommsRequest;
import app.task.requests.CommsScheduler;
import app.task.requests.RequestReferenceUpdateSingle;
import app.task.requests.RequestReferenceUpdatesByIds;
import app.task.requests.RequestReferenceUpdatesByRange;
import app.util.AppFiles;

import com.renvaro.business.referenceupdate.ArchivesNotSupportedException;
import com.renvaro.business.referenceupdate.DownloadCancelledException;
import com.renvaro.business.referenceupdate.DownloadFailedException;
import com.renvaro.business.referenceupdate.UnknownReferenceDataItemException;
import com.renvaro.exceptions.InvalidDataException;
import com.renvaro.services.ServiceFaultException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Writer;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ArchiveDownloadTask extends FileDownload
{   
    /**
     * Archives up to this many bytes (128 KiB) are fetched in one request; larger ones are split
     * into blocks no bigger than this.
     */
    private static final int PARTIAL_ARCHIVE_BLOCK_SIZE = 131072;

    /**
     * Filled by processArchive with one or two lines per item, and emptied by write after emitting
     * them.
     */
    public List<String> instructions = new ArrayList<String>();

    /**
     * Null until requestManifest succeeds; downloadArchive reads transportSize and checksum from
     * it, so calling that first would throw a NullPointerException.
     */
    public ManifestItem manifest = null;
   
    public ArchiveDownloadTask(ArchiveEntry item, FileRetrievalTask owner)
    {
        super(item, owner);
    }
    
    @Override
    public ManifestItem getItem() 
    {
        return (ArchiveEntry)this.item;
    }

    @Override
    public void writeReplace(Writer writer) 
    {
        // Archive tasks produce output only through write, so this entry point throws.
        throw new UnsupportedOperationException("Method not implemented");
    }
    
    @Override
    public void fetch() throws ArchivesNotSupportedException, DownloadCancelledException, DownloadFailedException, InvalidDataException, IOException, NoSuchAlgorithmException
    {
        Log.v("Acme.ReferenceUpdate.FileDownload", String.format("Reference Update :: *** Getting archive item"));

        // The manifest must come first because downloadArchive sizes and verifies the download
        // from it. An unknown-item fault from either step ends fetch quietly with no instructions
        // added.
        try
        {
            this.requestManifest();
            this.downloadArchive();
        }
        catch (UnknownReferenceDataItemException ex) { }
    }

    
    @Override
    public File getTargetFile()
    {
        // An archive expands into several files, so there is no single target file or name; this
        // and getFileName always throw.
        throw new UnsupportedOperationException("Not supported on this class");
    }

    @Override
    public String getFileName() 
    {
        throw new UnsupportedOperationException("Not supported on this class");
    }
    
    /**
     * Gets the whole archive and passes its bytes to processArchive. Small archives take one
     * by-ids request; larger ones are fetched in blocks into archive.part, which is deleted after
     * success, on invalid data or on an unknown-item fault, and kept when any other exception
     * propagates so a later run can resume.
     */
    public final void downloadArchive() throws ArchivesNotSupportedException, DownloadCancelledException, DownloadFailedException, UnknownReferenceDataItemException, InvalidDataException, IOException, NoSuchAlgorithmException
    {
        // Example: a 100000-byte archive takes this single-request branch; 131073 bytes or more go
        // to the block branch.
        if (this.manifest.transportSize <= ArchiveDownloadTask.PARTIAL_ARCHIVE_BLOCK_SIZE)
        {
            Throwable cause;

            RequestReferenceUpdatesByIds fileRequest = null;

            try
            {
                fileRequest = new RequestReferenceUpdatesByIds(((ArchiveEntry)this.item).items);
                
                // The request's result fields are read straight after send returns, with no
                // waiting here.
                CommsScheduler.Instance.send((CommsRequest)fileRequest);
                cause = fileRequest.error;

                // Cancellation is checked before success, so a cancelled request always surfaces
                // as DownloadCancelledException.
                if (fileRequest.cancelled) { throw new DownloadCancelledException(); }
                else if (fileRequest.isSuccessful()) 
                { 
                    this.processArchive(fileRequest.updateData);
                }
                else
                {
                    boolean isRetryable = fileRequest.retryable;

                    if (cause != null && cause instanceof ServiceFaultException)
                    {
                        //Unknown ref data item will be thrown here.
                        ServiceFaultException ex = (ServiceFaultException) cause;
                        // Fault codes 56004 and 56000 become UnknownReferenceDataItemException and
                        // 50012 becomes ArchivesNotSupportedException; any other fault or error
                        // falls through to the generic failure below.
                        if (ex.fault.code == 56004 || ex.fault.code == 56000) throw new UnknownReferenceDataItemException();
                        if (ex.fault.code == 50012) throw new ArchivesNotSupportedException("Ref data as an archive not supported by the server");
                    }
    
                    String message = String.format(BaseApplication.appContext.getString(StringIds.business_download_failed_exception_message), ((ArchiveEntry)this.item).fileName);
                    FileLogger.log("ReferenceUpdate.FileDownload", LogSeverity.Error, cause, message, null);
                    // The exception carries the request's retryable flag along with the logged
                    // message and cause.
                    throw new DownloadFailedException(message, cause, isRetryable);
                }
            }
            finally
            {
                // Runs on every exit, including the exceptions thrown above, so the request is
                // closed once created.
                if (fileRequest != null)
                {
                    fileRequest.close();
                }
            }
        }
        else
        {
            Log.i("Acme.ReferenceUpdate.FileDownload", String.format("Reference Update :: Downloading archive in blocks"));

            // Splits the size into equal blocks when it doesn't divide evenly. Example: 300000
            // bytes gives 2 full blocks plus a remainder of 37856, so blocks becomes 3, blockSize
            // 100000 and lastBlockSize 300000 - 200000 = 100000; 300001 bytes gives 100000 and
            // 100001. An exact multiple such as 262144 keeps 2 blocks of 131072.
            int blocks = (int) (this.manifest.transportSize / ArchiveDownloadTask.PARTIAL_ARCHIVE_BLOCK_SIZE);
            int blockSize = ArchiveDownloadTask.PARTIAL_ARCHIVE_BLOCK_SIZE;
            int lastBlockSize = blockSize;

            if (this.manifest.transportSize % ArchiveDownloadTask.PARTIAL_ARCHIVE_BLOCK_SIZE > 0)
            {
                blocks += 1;
                blockSize = this.manifest.transportSize / blocks;
                lastBlockSize = this.manifest.transportSize - (blockSize * (blocks-1));
            }            
            
            // Lazily sets ReferenceUpdater's shared static cache directory; processArchive does
            // the same, so whichever runs first sets it.
            if (ReferenceUpdater.cacheDirectory == null) { ReferenceUpdater.cacheDirectory = new File(BaseApplication.getDataDirectory(), "ArchiveDownload"); }
            // The name is fixed, so a part file left by an earlier run is picked up here.
            File partFile = new File(ReferenceUpdater.cacheDirectory, "archive.part");
            
            try
            {
                if (!partFile.exists())
                {
                    if (!partFile.getParentFile().exists()) { partFile.getParentFile().mkdirs(); }
                    partFile.createNewFile();
                }
                
                // Only downloads when the part file is short; a file already at full size goes
                // straight to processing without any network call.
                if (partFile.length() < this.manifest.transportSize) { this.writeBlocks(partFile, blocks, blockSize, lastBlockSize); }
                // The whole archive is read into memory for the checksum and the zip write.
                this.processArchive(AppFiles.readBytes(partFile));
                
                // Deleted after processing succeeds, or when the data proves invalid. Any other
                // exception leaves it in place for resuming.
                if (partFile.exists())
                {
                    partFile.delete();
                }
            }
            catch (InvalidDataException ex)
            {
                // Invalid data cannot be resumed, so it is discarded and downloaded again next time.
                if (partFile.exists())
                {
                    partFile.delete();
                }
                throw ex;
            }
            catch (UnknownReferenceDataItemException ex)
            {
                // Unknown-item faults from writeBlocks discard the partial data and are swallowed,
                // so downloadArchive returns normally without processing.
                if (partFile.exists())
                {
                    partFile.delete();
                }
            }
        }
    }

    /**
     * Appends blocks to target until the last one is written, resuming from the block after the
     * data already present.
     */
    private void writeBlocks(File target, int totalBlocks, int blockSize, int lastBlockSize) throws DownloadCancelledException, DownloadFailedException, UnknownReferenceDataItemException, IOException
    {
        int received = (int) target.length();
        int blockIndex = 0;

        // Resume rule: kept data must be whole blocks. Example with blockSize 100000: 200000 bytes
        // resumes at block index 2 (offset 200000), while 150000 bytes is truncated to an empty
        // file and restarted from block 0.
        if (received > 0 && received % blockSize > 0)
        {
            Log.i("Acme.ReferenceUpdate.FileDownload", String.format("Reference Update :: Downloaded archive data (%d bytes) is not a multiple of the block length (%d) so discarding data", received, blockSize));
            target.delete();
            target.createNewFile();
        }
        else
        {
            blockIndex = (int) target.length() / blockSize;
        }
        
        FileOutputStream stream = null;
        
        try
        {
            // Opened in append mode so new blocks land after the kept ones.
            stream = new FileOutputStream(target, true);            
            RequestReferenceUpdatesByRange request = null;
            
            try
            {
                // One range request, keyed by the manifest checksum and the item list, is reused
                // for every block with only startIndex and count changed.
                request = new RequestReferenceUpdatesByRange(this.manifest.checksum, ((ArchiveEntry)this.item).items);

                while (true)
                {                
                    // Computed from the index before the increment inside the log call below.
                    boolean lastBlock = blockIndex == totalBlocks - 1;
                    int startIndex = blockIndex * blockSize;
    
                    request.startIndex = startIndex;
                    request.count = lastBlock ? lastBlockSize : blockSize;

                    // The ++blockIndex inside this log call is what advances the loop; removing
                    // the call would fetch the same block forever. It also makes the logged number
                    // 1-based.
                    Log.v("Acme.ReferenceUpdate.FileDownload", String.format("Reference Update :: downloading archive block %1$d of %2$d (%3$d bytes) at offset %4$d", ++blockIndex, totalBlocks, request.count, request.startIndex));
                    
                    // fetchBlock throws on any failure, leaving earlier blocks in the file for a
                    // later resume.
                    byte[] data = this.fetchBlock(request);
                    stream.write(data);
       
                    // The only exit from the loop other than an exception.
                    if (lastBlock) { break; }
                }   
            }
            finally
            {
                if (request != null)
                {
                    request.close();
                }
            }
        }
        finally
        {
            if (stream != null)
            {
                stream.close();
            }
        }
    }

    /**
     * Sends one range request and returns its bytes, passing the requested count to addBytes.
     * Unlike the other requests it maps only the unknown-item faults, so fault 50012 here becomes
     * a DownloadFailedException; it does not close the request, which writeBlocks owns.
     */
    public final byte[] fetchBlock(RequestReferenceUpdatesByRange fileRequest) throws DownloadCancelledException, DownloadFailedException, UnknownReferenceDataItemException
    {
        CommsScheduler.Instance.send((CommsRequest)fileRequest);
        Throwable cause = fileRequest.error;

        if (fileRequest.cancelled) { throw new DownloadCancelledException(); }
        else if (fileRequest.isSuccessful()) 
        { 
            this.addBytes(fileRequest.count);
            return fileRequest.updateData;
        }
        else
        {
            if (cause != null && cause instanceof ServiceFaultException)
            {
                //Unknown ref data item will be thrown here.
                ServiceFaultException ex = (ServiceFaultException) cause;
                if (ex.fault.code == 56004 || ex.fault.code == 56000) throw new UnknownReferenceDataItemException();
            }

            String message = String.format(BaseApplication.appContext.getString(StringIds.business_download_failed_exception_message), ((ArchiveEntry)this.item).fileName);
            FileLogger.log("ReferenceUpdate.FileDownload", LogSeverity.Error, cause, message, null);
            throw new DownloadFailedException(message, cause, fileRequest.retryable);
        }    
    }
    
    /**
     * Asks the server for one manifest covering all the archive's items and stores it in manifest,
     * copying transportSize, file size and checksum onto the item. Cancellation and fault mapping
     * match the single-request download path.
     */
    public ManifestItem requestManifest() throws ArchivesNotSupportedException, DownloadCancelledException, DownloadFailedException, UnknownReferenceDataItemException
    {
        //Request the manifest of all the archive items.
        
        RequestReferenceUpdateSingle fileRequest = null;
        Throwable cause;

        try
        {
            FileLogger.log("ReferenceUpdate.FileDownload", LogSeverity.Information, "Requesting archive of " + ((ArchiveEntry)this.item).items.size() + " items", null);

            fileRequest = new RequestReferenceUpdateSingle(((ArchiveEntry)this.item).items);        
        
            CommsScheduler.Instance.send((CommsRequest)fileRequest);
            cause = fileRequest.error;

            if (fileRequest.cancelled) { throw new DownloadCancelledException(); }
            else if (!fileRequest.isSuccessful()) 
            {
                boolean isRetryable = fileRequest.retryable;

                if (cause != null && cause instanceof ServiceFaultException)
                {
                    //Unknown ref data item will be thrown here.
                    ServiceFaultException ex = (ServiceFaultException) cause;
                    if (ex.fault.code == 56004 || ex.fault.code == 56000) throw new UnknownReferenceDataItemException();
                    if (ex.fault.code == 50012) throw new ArchivesNotSupportedException("Ref data as an archive not supported by the server");
                }

                String message = String.format(BaseApplication.appContext.getString(StringIds.business_download_failed_exception_message), ((ArchiveEntry)this.item).fileName);
                FileLogger.log("ReferenceUpdate.FileDownload", LogSeverity.Error, cause, message, null);
                throw new DownloadFailedException(message, cause, isRetryable);
            }
            
            //Record the updated state of the item.
            FileLogger.log("ReferenceUpdate.FileDownload", LogSeverity.Information, "Archive manifest successfully retrieved", null);

            // This assignment is the precondition for downloadArchive and processArchive.
            this.manifest = fileRequest.updateItem;
            ((ArchiveEntry)this.item).transportSize = this.manifest.transportSize;
            ((ArchiveEntry)this.item).fileSize = this.manifest.getFileSize();
            ((ArchiveEntry)this.item).checksum = this.manifest.checksum;
        }
        finally
        {
            if (fileRequest != null)
            {
                fileRequest.close();
            }
        }

        return this.manifest;
    }

    /**
     * Verifies the archive bytes against the manifest checksum, saves them as archive.zip, unpacks
     * into the temp directory, checks every expected item, moves the files to the download
     * directory and rebuilds instructions. Every InvalidDataException is thrown before
     * instructions is cleared.
     */
    public void processArchive(byte[] updateData) throws InvalidDataException, IOException, NoSuchAlgorithmException
    {
        ArchiveEntry deployItem = (ArchiveEntry)this.item;

        if (ReferenceUpdater.cacheDirectory == null) { ReferenceUpdater.cacheDirectory = new File(BaseApplication.getDataDirectory(), "ArchiveDownload"); }
        File cacheDir = ReferenceUpdater.cacheDirectory;
        File archive = new File(cacheDir, "archive.zip");
        
        Log.i("Acme.ReferenceUpdate.FileDownload", "Reference Update :: Verifying downloaded archive checksum");

        // Stays false if MD5 is unavailable, which is then reported as invalid data rather than as
        // NoSuchAlgorithmException.
        boolean isValid = false;
        
        try
        {
            MessageDigest md5 = MessageDigest.getInstance("MD5");            
            byte[] md5Hash = md5.digest(updateData);
            // Signum 1 makes the digest a non-negative number, and comparing numbers ignores
            // leading zeros and letter case in the hex checksum: a checksum of 0A matches a digest
            // whose value is 10. A checksum that isn't hex throws NumberFormatException.
            BigInteger bi = new BigInteger(1, md5Hash);
            System.out.println(bi);
            isValid = bi.equals(new BigInteger(this.manifest.checksum, 16)); 
        }
        catch (NoSuchAlgorithmException ex) { }

        if (!isValid)
        {
            String errorMessage = String.format(BaseApplication.appContext.getString(StringIds.business_downloaded_invalid_file_content), deployItem.fileName);
            throw new InvalidDataException(errorMessage);
        }
        
        //Store downloaded archive temporarily on local storage.
        if (!archive.exists())
        {
            if (!archive.getParentFile().exists())
            {
                archive.getParentFile().mkdirs();
            }
            
            archive.createNewFile();
        }
        
        FileOutputStream stream = null;
        try
        {
            // Not in append mode, so any earlier archive.zip content is replaced.
            stream = new FileOutputStream(archive);
            stream.write(updateData);
        }
        finally
        {
            if (stream != null)
            {
                stream.close();
            }            
        }
        
        FileLogger.log("ReferenceUpdate.FileDownload", LogSeverity.Information, "Local archive written successfully", null);

        //Extract archive's files.
        if (ReferenceUpdater.tempDirectory == null) { ReferenceUpdater.tempDirectory = new File(BaseApplication.getDataDirectory(), "ArchiveUnpack"); }
        File  unpackDir = ReferenceUpdater.tempDirectory;
        
        // Existing files are removed first because the copy step below moves everything in this
        // directory, not only the manifest's files.
        if (!unpackDir.exists()) { unpackDir.mkdirs(); } 
        else
        {
            for (File f : unpackDir.listFiles())
            {
                f.delete();
            }
        }

        boolean extracted = true;

        //UNZIP
        FileInputStream is = null;
        ZipInputStream zis = null;
        FileOutputStream fout = null;
        try 
        {
            String filename;
            is = new FileInputStream(archive);
            zis = new ZipInputStream(new BufferedInputStream(is));        
            ZipEntry ze;
            byte[] buffer = new byte[1024];
            int count;

            // Each entry is written to a file of the same name under the unpack directory.
            while ((ze = zis.getNextEntry()) != null) 
            {
                filename = ze.getName();
 
                // Need to create directories if not exists, or
                // it will generate an Exception...
                if (!unpackDir.exists()) { unpackDir.mkdirs(); }
                File fmd = new File(unpackDir, filename);
                // Rejects names such as ../x that would resolve outside the unpack directory; the
                // IOException is caught below and ends in InvalidDataException.
                if (!isWithinDirectory(unpackDir, fmd))
                {
                    throw new IOException("Archive entry outside of unpack directory: " + filename);
                }
                // No parent directories are created for entry paths, so an entry inside a
                // subfolder cannot be opened and also fails the extraction.
                fout = new FileOutputStream(fmd);
     
                while ((count = zis.read(buffer)) != -1) 
                 {
                    fout.write(buffer, 0, count);             
                 }
     
                 fout.close();               
                 zis.closeEntry();
            }
     
            zis.close();
        } 
        catch(IOException e)
        {
            // Any I/O error during extraction, including a corrupt zip, becomes
            // InvalidDataException after cleanup, which makes downloadArchive discard the part
            // file.
            e.printStackTrace();          
            extracted = false;
        }
        finally
        {
            if (fout != null) { try { fout.close(); } catch (IOException ignored) { } }
            // Closing the zip stream also closes the file stream under it, so the file stream is
            // closed directly only when the zip stream was never created.
            if (zis != null) { try { zis.close(); } catch (IOException ignored) { } }
            else if (is != null) { try { is.close(); } catch (IOException ignored) { } }
        }
        //END OF UNZIP
        if (!extracted)
        {
            throw new InvalidDataException("Couldn't extract ZIP file");
        }
        
        for (File f : unpackDir.listFiles())
        {
            FileLogger.log("ReferenceUpdate.FileDownload", LogSeverity.Information, "Extracted file from archive: " + f.getName(), null);
        }

        FileLogger.log("ReferenceUpdate.FileDownload", LogSeverity.Information, "Local archive extracted successfully", null);

        //Verify extracted file contents.
        ArchiveEntry entry = (ArchiveEntry)this.item;
        // Each manifest item must exist with the manifest's size and checksum. Files in the
        // archive that the manifest doesn't list aren't checked but are still copied below.
        for (ManifestItem child : entry.items) 
        {
            if (ReferenceUpdater.tempDirectory == null) { ReferenceUpdater.tempDirectory = new File(BaseApplication.getDataDirectory(), "ArchiveUnpack"); }
            File target = new File(ReferenceUpdater.tempDirectory, child.fileName);
            
            if (!target.exists())
            {
                FileLogger.log("ReferenceUpdate.FileDownload", LogSeverity.Error, "Failed to find expected file in archive: " + child.fileName, null);
                throw new InvalidDataException("Archive is missing file " + child.fileName);
            }
            
            if (target.length() != child.getFileSize())
            {
                throw new InvalidDataException("Archive contains file " + target.getName() + " but is unexpected size");
            }

            FileInputStream input = null;
            try
            {
                input = new FileInputStream(target);
                if (!ChecksumVerifier.verify(input, child.checksum)) { throw new InvalidDataException(); }
            }
            finally
            {
                input.close();
            }
        }
        FileLogger.log("ReferenceUpdate.FileDownload", LogSeverity.Information, "Archive's extracted files verified successfully", null);

        
        //Copy each file to the download dir.
        File downloadDir = ReferenceUpdater.downloadDirectory();
        // Each copied file is deleted from the unpack directory, leaving it empty for the next
        // run.
        for (File f : unpackDir.listFiles())
        {
            String filename = f.getName();
            File target2 = new File(downloadDir, filename);
            AppFiles.copyFile(f, target2);
            
            f.delete();
        }
        FileLogger.log("ReferenceUpdate.FileDownload", LogSeverity.Information, "Archive's extracted files copied to download dir successfully", null);

        //Ready to build instructions for each archive item.
        this.instructions.clear();
        downloadDir = ReferenceUpdater.downloadDirectory();
        File resourcesDir = ResourceFileManager.getResourcesDir();
        File databasesDir = ResourceFileManager.getDatabasesDir();
        File launchWidgetDir = ResourceFileManager.getLaunchWidgetDir();
        File downloadedFile;
        File targetFile;
        File previousVersion = null;
        
        for (ManifestItem child : entry.items) 
        {
            downloadedFile = new File(downloadDir, child.fileName);
            // Reset per item so an Add never inherits the previous item's old version.
            previousVersion = null;

            // For updates, the installed copy is looked up by type under the file name with its
            // version stripped.
            if (child.action == UpdateAction.Update)
            {
                if (child.getFileType() == ArchiveType.Resource) { previousVersion = ResourceFileManager.getResourceFile(ResourceFileManager.stripVersion(child.fileName)); }
                else if  (child.getFileType() == ArchiveType.Database) { previousVersion = ResourceFileManager.getDatabaseFile(ResourceFileManager.stripVersion(child.fileName)); }
                else if  (child.getFileType() == ArchiveType.LaunchWidget) { previousVersion = ResourceFileManager.getLaunchWidgetFile(ResourceFileManager.stripVersion(child.fileName)); }
            }

            
            // The new file goes to the directory for its type; any other type throws
            // IllegalStateException, which no method here catches, so archive.part and archive.zip
            // stay on disk.
            if (child.getFileType() == ArchiveType.Resource) { targetFile = new File(resourcesDir, child.fileName); }
            else if  (child.getFileType() == ArchiveType.Database) { targetFile = new File(databasesDir, child.fileName); }
            else if  (child.getFileType() == ArchiveType.LaunchWidget) { targetFile = new File(launchWidgetDir, child.fileName); }
            else
            {
                throw new IllegalStateException("Unexpected file type in archive: " + child.getFileType() + " with name " + child.fileName);
            }
            
            // Update falls through into Add: an update gives a deleteforreplace line for the old
            // version followed by a move line, an add gives only the move, and other actions give
            // nothing.
            switch (child.action)
            {
                case Update:
                    this.instructions.add(this.formatLine("deleteforreplace", previousVersion));
                case Add:
                    this.instructions.add(this.formatLine("move", downloadedFile, targetFile));
                    break;
            }
        }
        FileLogger.log("ReferenceUpdate.FileDownload", LogSeverity.Information, "Archive-derived instructions written OK", null);

        // Removed only after every step above succeeds; earlier exceptions leave archive.zip in
        // the cache directory.
        archive.delete();
        FileLogger.log("ReferenceUpdate.FileDownload", LogSeverity.Information, "Local archive deleted", null);
    }

    private static boolean isWithinDirectory(File directory, File file) throws IOException
    {
        // Canonical paths resolve .. and symbolic links before comparing. The separator is
        // appended so a base of /data/ArchiveUnpack does not accept /data/ArchiveUnpack2/x.
        String basePath = directory.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return file.getCanonicalPath().startsWith(prefix);
    }

    @Override
    public void write(Writer writer) throws IOException 
    {
        // Each instruction is followed by \n\r, and the list is then cleared, so a second call
        // writes nothing until processArchive runs again.
        for (String instruction : this.instructions)
        {
            writer.write(instruction);
            writer.write("\n\r");            
        }

        this.instructions.clear();
    }
        
    @Override
    public void writeDownload(Writer writer) 
    {
        throw new UnsupportedOperationException("Method not implemented");
    }

    @Override
    public boolean isAlreadyDownloaded() 
    {
        // Reports false in every case, whatever files already exist.
        return false;
    }    
}
