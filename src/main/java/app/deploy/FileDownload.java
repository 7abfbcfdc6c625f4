package app.deploy;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Writer;
import java.security.NoSuchAlgorithmException;
import java.util.zip.GZIPInputStream;

import com.renvaro.business.referenceupdate.ArchivesNotSupportedException;
import com.renvaro.business.referenceupdate.DownloadCancelledException;
import com.renvaro.business.referenceupdate.DownloadFailedException;
import com.renvaro.business.referenceupdate.UnknownReferenceDataItemException;
import com.renvaro.exceptions.InvalidDataException;
import com.renvaro.services.ServiceFaultException;

import app.dialog.BaseApplication;
import app.logging.FileLogger;
import app.referencedata.ArchiveEntry;
import app.referencedata.ArchiveType;
import app.referencedata.ManifestItem;
import app.resources2.StringIds;
import app.services.logging.LogSeverity;
import app.signature.ChangeEvent;
import app.signature.Md5Hasher;
import app.task.requests.CommsScheduler;
import app.task.requests.DownloadReferenceDataBlockRequest;
import app.task.requests.DownloadReferenceDataItemRequest;
import app.util.AppFiles;

/**
 * Reference data update instruction. The file is downloaded from the server and then moved into position.
 */
public abstract class FileDownload extends ReferenceOperation implements Closeable, ProgressListener  {
    private static final String TAG = "Acme.ReferenceUpdate.FileDownload";
    private static final String LOG_TAG = "ReferenceUpdate.FileDownload";

    // files with a larger transport size are downloaded in blocks
    private static final int MAX_BLOCK_SIZE = 131072;

    /**
     * Set when the server no longer knows the file; write() then emits no instruction.
     */
    public boolean itemRemoved;
    public int bytesDownloaded;

    public boolean closed = false;
    public CallbackAdapter progressListeners = new CallbackAdapter();

    @Override
    public void onProgress(ChangeEvent<Integer> value) {
        // Progress reported by other sources is added to this download's total and passed on.
        int progress = value.value;
        addBytes(progress);
    }

    @Override
    public void close() {
        // Only sets the flag; repeated calls have no further effect.
        if (!closed) {

            closed = true;
        }
    }

    /**
     * Initializes a new instance of the {@link FileDownload} class.
     * @param item File to be downloaded.
     * @param checker File checksum validation service.
     */
    public FileDownload(ManifestItem item, FileRetrievalTask checker) {
        super(item, checker);

    }

    /**
     * Downloads the complete file in a single request.
     * @throws IOException
     * @throws NoSuchAlgorithmException
     */
    public final void downloadWhole() throws DownloadCancelledException, DownloadFailedException,
            UnknownReferenceDataItemException, InvalidDataException, IOException, NoSuchAlgorithmException {

        ManifestItem item = getItem();
        Log.i(TAG, String.format("Reference Update :: Downloading complete file '%s'", item.fileName));

        // The server name comes from getFileName(), which subclasses may derive differently from
        // item.fileName.
        DownloadReferenceDataItemRequest request = new DownloadReferenceDataItemRequest(getFileName());
        try {
            CommsScheduler.Instance.send(request);

            // Cancellation is checked before success, so a cancelled request never reaches the
            // failure path.
            if (request.cancelled)
                throw new DownloadCancelledException();

            if (!request.isSuccessful()) {

                Throwable ex = request.error;

                if (ex != null && ex instanceof ServiceFaultException) {

                    ServiceFaultException fault = (ServiceFaultException) ex;
                    // Only these two fault codes become UnknownReferenceDataItemException; every
                    // other failure becomes DownloadFailedException.
                    if (fault.fault.code == 56004 || fault.fault.code == 56000) {

                        // file does not exist on the server
                        throw new UnknownReferenceDataItemException();
                    }
                }

                String message = String.format(
                    BaseApplication.appContext.getString(StringIds.business_download_failed_exception_message),
                    getItem().fileName);

                FileLogger.log(LOG_TAG, LogSeverity.Error, ex, message, null);

                // The request's retryable flag is passed on so the caller can decide whether to
                // retry.
                throw new DownloadFailedException(message, ex, request.retryable);
            }

            Log.i(TAG, String.format("Reference Update :: Successfully downloaded file '%s'", item.fileName));
            saveData(request.data);
            // Progress is counted in transport bytes, and only after saveData has verified and
            // written the file.
            addBytes(item.transportSize);
        } finally {
            request.close();
        }
    }

    /**
     * Downloads the file in blocks into a partial file, then moves or decompresses it into position.
     * @throws IOException
     * @throws NoSuchAlgorithmException
     */
    public final void downloadInBlocks() throws DownloadCancelledException, DownloadFailedException,
            InvalidDataException, IOException, NoSuchAlgorithmException {

        ManifestItem item = getItem();
        Log.i(TAG, String.format("Reference Update :: Downloading file '%1$s' in blocks", item.fileName));

        File file = getTargetFile();
        // The partial file "_name" sits next to the target and survives failed runs, so a later
        // run can resume it.
        File partFile = new File(file.getParentFile(), "_" + file.getName());

        // split the transport size into blocks of at most MAX_BLOCK_SIZE bytes
        int transportSize = item.transportSize;
        // Example: 300000 bytes gives 2 whole blocks with remainder 37856, so 3 blocks of 100000,
        // and the last is 300000 - 2*100000 = 100000. An exact multiple such as 262144 gives 2
        // blocks of 131072. The last block is never shorter than the others.
        int blockLength = MAX_BLOCK_SIZE;
        int numBlocks = transportSize / MAX_BLOCK_SIZE;
        int finalLength;
        if (transportSize % MAX_BLOCK_SIZE > 0) {
            numBlocks++;
            blockLength = transportSize / numBlocks;
            finalLength = transportSize - (numBlocks - 1) * blockLength;
        } else {
            finalLength = MAX_BLOCK_SIZE;
        }

        try {
            if (!partFile.exists())
                partFile.createNewFile();

            // A partial file already holding the full transport size is not requested again.
            if (partFile.length() < item.transportSize)
                downloadBlocks(partFile, numBlocks, blockLength, finalLength);

            // Compressed data is expanded into the target and the partial file removed; otherwise
            // the partial file is renamed into place.
            if (item.isCompressed) {
                try {
                    AppFiles.decompress(partFile, getTargetFile());
                } finally {
                    partFile.delete();
                }
            } else {
                partFile.renameTo(getTargetFile());
            }

            // Runs on the final file; a length or checksum mismatch deletes it and throws
            // InvalidDataException.
            verifyDownload();
        } catch (UnknownReferenceDataItemException ex) {

            // item is no longer known to the server
            itemRemoved = true;
            Log.i(TAG, String.format("Reference Update :: file '%s' no longer exists", item.fileName));
        }
    }

    /**
     * Method to be overriden in derived classes with the method used to download the file.
     * @throws IOException
     * @throws NoSuchAlgorithmException
     */
    public void fetch() throws ArchivesNotSupportedException, DownloadCancelledException, DownloadFailedException,
            InvalidDataException, IOException, NoSuchAlgorithmException {

        ManifestItem item = getItem();

        Log.v(TAG, String.format(
                "Reference Update :: *** Getting %1$s item %2$s, file size = %3$d, transport size = %4$d ***",
                item.getFileType(), item.fileName, item.getFileSize(), item.transportSize));

        // An existing valid file skips the download, but onComplete still runs.
        if (isAlreadyDownloaded()) {
            Log.v(TAG, "Reference Update :: Item already exists");
        }
        else {
            ManifestItem fetchItem = getItem();
            try {
                // Files larger than MAX_BLOCK_SIZE are fetched in blocks; a file of exactly that
                // size is fetched whole.
                if (fetchItem.transportSize > MAX_BLOCK_SIZE) {
                    downloadInBlocks();
                } else {
                    downloadWhole();
                }
            } catch (UnknownReferenceDataItemException ex) {

                // item is no longer known to the server
                itemRemoved = true;
                Log.i(TAG, String.format(
                        "Reference Update :: file '%1$s' no longer exists", fetchItem.fileName));
            }
        }

        // Also reached when itemRemoved was set; any other exception skips it.
        onComplete();
    }

    /**
     * Method to be overriden in derived classes to perform actions after the file has been successfully downloaded.
     * @throws IOException
     */
    public void onComplete() throws IOException {
    }

    /**
     * Gets a value indicating whether a valid copy of the reference file has already been downloaded.
     * @throws NoSuchAlgorithmException
     * @throws IOException
     *
     * @return True if the file does not need to be downloaded from the server.
     */
    public boolean isAlreadyDownloaded() throws IOException, NoSuchAlgorithmException {

        boolean validFile = false;

        File file = getTargetFile();
        ManifestItem item = getItem();
        FileRetrievalTask checker = this.checker;

        if (file.exists()) {

            long fileSize = file.length();
            long referenceSize = item.getFileSize();

            // Size is compared first so files of the wrong length are not checksummed.
            if (fileSize == referenceSize) {

                // file is the same size
                // now checksum it

                FileInputStream stream = null;
                try {
                    stream = new FileInputStream(file);


                    if (checker.verifyChecksum(stream, item.checksum)) {

                        // file is valid
                        addBytes(item.transportSize);
                        // Counts the full transport size, so progress totals match a fresh
                        // download.
                        validFile = true;
                    }

                }
                finally {
                    if (stream != null)
                        stream.close();
                }
            }

            // A file of the wrong size or checksum is deleted and bytesDownloaded reset to zero.
            if (!validFile) {

                // file does not match the manifest
                // delete it
                bytesDownloaded = 0;
                FileLogger.log(null, LogSeverity.Information, "Download invalid so deleting " + file.getName(), null);
                file.delete();
            }
        }

        return validFile;
    }

    /**
     * Gets the name used to request the file from the server.
     */
    public abstract String getFileName();

    /**
     * Gets the file the download is written to.
     */
    public abstract File getTargetFile();

    /**
     * Verifies the contents of the downloaded file.
     * @throws NoSuchAlgorithmException
     * @throws IOException
     */
    public final void verifyDownload() throws InvalidDataException, IOException, NoSuchAlgorithmException {
        FileInputStream stream = null;
        try {
            // The stream is closed before each delete so the file is not held open; finally closes
            // it again.
            stream = new FileInputStream(getTargetFile());

            File file = getTargetFile();
            ManifestItem item = getItem();

            if (file.length() != item.getFileSize()) {

                // length not correct
                stream.close();
                file.delete();
                throw new InvalidDataException(String.format(
                        BaseApplication.appContext.getString(StringIds.business_downloaded_file_length_mismatch),
                        item.fileName));
            }

            FileRetrievalTask checker = this.checker;

            // Nothing has been read from the stream yet, so the checksum covers the whole file.
            if (!checker.verifyChecksum(stream, item.checksum)) {

                // checksum does not match
                stream.close();
                file.delete();
                throw new InvalidDataException();
            }
        } finally {

            if (stream != null)
            stream.close();
        }
    }

    /**
     * Creates a download operation for a manifest item.
     * @param item File to be downloaded.
     * @param checker File validation service. @return The download instruction for the file.
     */
    public static FileDownload create(ManifestItem item, FileRetrievalTask checker) {

        // Binary is rejected. Archive items must be ArchiveEntry instances, or the cast throws
        // ClassCastException.
        if (item.getFileType() == ArchiveType.Binary) {
            throw new IllegalArgumentException("Cannot create FileDownload: Binary FileType is not supported");
        } else if (item.getFileType() == ArchiveType.Resource) {
            return new MoveCommandWriter(item, checker);
        } else if (item.getFileType() == ArchiveType.Database) {
            return new MoveFileInstruction(item, checker);
        } else if (item.getFileType() == ArchiveType.LaunchWidget) {
            return new MoveFileDownload(item, checker);
        } else if (item.getFileType() == ArchiveType.Archive) {
            return new ArchiveDownloadTask((ArchiveEntry) item, checker);
        } else {
            throw new IllegalArgumentException(String.format(
                    "Cannot create FileDownload: unknown FileType '%s'", item.getFileType()));
        }
    }

    /**
     * Downloads a file in blocks.
     * @param target Partial file the blocks are appended to.
     * @param numBlocks Number of blocks.
     * @param blockLength Length of each block but the last.
     * @param finalLength Length of the last block.
     * @throws DownloadCancelledException
     * @throws DownloadFailedException
     * @throws UnknownReferenceDataItemException
     * @throws IOException
     */
    public final void downloadBlocks(
            File target,
            int numBlocks, int blockLength, int finalLength)
            throws DownloadCancelledException, DownloadFailedException,
            UnknownReferenceDataItemException, IOException {

        // Resumes after the whole blocks already stored. For example, 200000 bytes at a block
        // length of 100000 gives nextBlock 2.
        int nextBlock = (int) (target.length() / blockLength);

        // Leftover bytes mean the partial file was built with another block length, so it is
        // emptied and the download restarts.
        if (target.length() > 0 && target.length() % blockLength > 0) {

            // downloading at a different block length than what partial file has been downloaded at - start over
            Log.i(TAG, String.format("Reference Update :: Downloaded data (%d bytes) is not a multiple of the block length (%d) so discarding data",
                    target.length(), blockLength));
            target.delete();
            target.createNewFile();
            nextBlock = 0;
        }

        FileOutputStream outputStream = null;
        DownloadReferenceDataBlockRequest block = null;

        try {
            // Opened in append mode so new blocks extend the bytes already kept.
            outputStream = new FileOutputStream(target, true);
            block = new DownloadReferenceDataBlockRequest(getFileName());
            while (true) {

                // Only the block with index numBlocks - 1 uses finalLength and ends the loop.
                boolean lastBlock = (nextBlock == numBlocks - 1);
                int offset = nextBlock * blockLength;
                block.offset = offset;
                block.length = (lastBlock ? finalLength : blockLength);

                // The ++nextBlock inside these log arguments is what advances the loop; moving or
                // removing this call would fetch the same block forever.
                Log.v(TAG, String.format("Reference Update :: downloading block %1$d of %2$d (%3$d bytes) at offset %4$d",
                        ++nextBlock, numBlocks, block.length, block.offset));
                byte[] data = downloadBlock(block);

                outputStream.write(data);
                if (lastBlock)
                    break;
            }
        } finally {

            if (block != null)
                block.close();
            if (outputStream != null)
                outputStream.close();
        }
    }

    /**
     * Fetches a block of data.
     * @param block  Request for downloading a block. @return Downloaded data.
     * @throws DownloadCancelledException
     * @throws DownloadFailedException
     * @throws UnknownReferenceDataItemException
     */
    public final byte[] downloadBlock(DownloadReferenceDataBlockRequest block)
            throws DownloadCancelledException, DownloadFailedException,
            UnknownReferenceDataItemException {

        CommsScheduler.Instance.send(block);

        if (block.cancelled)
            throw new DownloadCancelledException();

        if (block.isSuccessful()) {

            // Progress counts the requested block length, not the size of the returned data.
            addBytes(block.length);
            return block.data;
        } else {

            Throwable ex = block.error;

            if (ex != null && ex instanceof ServiceFaultException) {

                ServiceFaultException fault = (ServiceFaultException) ex;
                if (fault.fault.code == 56004 || fault.fault.code == 56000) {

                    // file does not exist on the server
                    throw new UnknownReferenceDataItemException();
                }
            }

            String message = String.format(
                BaseApplication.appContext.getString(StringIds.business_download_failed_exception_message),
                getItem().fileName);

            FileLogger.log(
                LOG_TAG, LogSeverity.Error, ex,
                message, null);

            throw new DownloadFailedException(message, ex,
                    block.retryable);
        }
    }

    /**
     * Notifies listeners that additional bytes have been downloaded.
     * @param numBytes Number of additional bytes which have been downloaded.
     */
    public void addBytes(int numBytes) {
        // The event carries only this increment; the running total stays in bytesDownloaded.
        bytesDownloaded += numBytes;

        if (progressListeners.hasListeners()) {

            ChangeEvent<Integer> event = new ChangeEvent<Integer>(this, numBytes);
            progressListeners.dispatch(event);
        }
    }

    /**
     * Writes the manifest entry to the instruction file.
     * @param writer Instruction file writer.
     * @throws IOException
     */
    @Override
    public void write(Writer writer) throws IOException {
        // Removed items write nothing, and so do actions other than Download and Replace.
        if (!itemRemoved) {
            switch (getItem().action) {
                case Add:

                    writeDownload(writer);
                    break;
                case Update:

                    writeReplace(writer);
                    break;
            }
        }
    }

    /**
     * Writes the instruction to download a reference file.
     * @param writer Text writer.
     * @throws IOException
     */
    public abstract void writeDownload(Writer writer) throws IOException;

    /**
     * Writes the instruction to replace a reference file.
     * @param writer Text writer.
     * @throws IOException
     */
    public abstract void writeReplace(Writer writer) throws IOException;


    /**
     * Decompresses and verifies the contents of the downloaded file.
     * @param compressedData Downloaded file contents.
     * @throws NoSuchAlgorithmException
     * @throws IOException
     */
    public void saveData(byte[] compressedData)  throws InvalidDataException, IOException, NoSuchAlgorithmException {

      byte[] data;
      ManifestItem item = getItem();
      File file = getTargetFile();

      if (item.isCompressed) {

          Log.i(TAG, String.format("Reference Update :: Decompressing file '%s'", file.getPath()));

          // decompress the data
          AppFiles.checkNotNull(compressedData, "compressedData");
          // Data under 4 bytes is rejected before the GZIP stream is built.
          if (compressedData.length < 4)
              throw new IllegalArgumentException("Invalid compressed data.");

          ByteArrayInputStream input = null;
          GZIPInputStream gzip = null;
          ByteArrayOutputStream output = null;
          try {
              input = new ByteArrayInputStream(compressedData);
              gzip = new GZIPInputStream(input);
              output = new ByteArrayOutputStream();
              AppFiles.copy(gzip, output);
              data = output.toByteArray();
          } finally {
              if (output != null)
                  output.close();
              if (gzip != null)
                  gzip.close();
              if (input != null)
                  input.close();
          }
      } else {

          data = compressedData;
      }

      Log.i(TAG, "Reference Update :: Verifying downloaded file checksum");
      FileRetrievalTask checker = this.checker;
      String checksum = item.checksum;
      // The hasher is created once and stored on the checker, so later downloads reuse it.
      Md5Hasher hasher = checker.digest;
      if (hasher == null)
          hasher = new Md5Hasher();
      checker.digest = hasher;

      FileOutputStream stream = null;
      try {
          // The checksum covers the decompressed data and is checked before anything is written,
          // so a mismatch never reaches the target file.
          if (AppFiles.compare(hasher.computeHash(data), checksum, true) != 0) {

              // checksum does not match
              throw new InvalidDataException(String.format(
                      BaseApplication.appContext.getString(StringIds.business_downloaded_invalid_file_content),
                      item.fileName));
          }

          // we have data which is upto date
          // save to file
          if (!file.exists())
              file.createNewFile();
          // FileOutputStream truncates any existing content before the new data is written.
          stream = new FileOutputStream(file);
          stream.write(data);
      } finally {

          if (stream != null)
              stream.close();
      }
    }

}
