/*
 * Keeps a process-wide list of named task resources, downloads missing ones into a cache folder
 * and trims that folder. For an entry not yet downloaded, requestResource first asks for the total
 * size. It then appends 131072-byte blocks to a partial file that later calls can resume, and
 * finally stores the bytes Base64-encoded in the cache file. Every status change is announced
 * through notifyStatus. When requestResource finishes without an early return it calls
 * purgeUnused, which deletes unreferenced downloaded files by an age setting or a 50 MiB limit.
 * Both methods synchronize on the single enum instance, so a download, retry sleeps included,
 * blocks other requests and purges.
 */
package app.task;

import android.content.Context;
import android.util.Base64;

import app.resources2.StringIds;
import app.discovery.SettingsStore;
import app.dialog.BaseApplication;
import app.logging.FileLogger;
import app.services.logging.LogSeverity;
import app.signature.ChangeEvent;
import app.task.requests.CommsScheduler;
import app.task.requests.DownloadTaskBytes;
import app.task.requests.DownloadTaskResource;
import app.util.AppFiles;

import com.renvaro.services.FaultException;
import com.renvaro.services.ServiceFaultException;

import org.joda.time.DateTime;
import org.joda.time.DurationField;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public enum TaskResourceStore {
    Instance;

    /**
     * One entry per name as long as additions go through requestResource; entries are never
     * removed, only set back to NotDownloaded.
     */
    public List<TaskResource> resources = new ArrayList<>();
    public ResourceCallbackDispatcher resourceCallbacks = new ResourceCallbackDispatcher();
    /**
     * Both folders are created lazily on first use and then kept in these static fields for the
     * life of the process.
     */
    public static File cacheDirectory;
    public static File partialDirectory;

    TaskResourceStore() {
    }

    public static File getCacheDirectory() {
        if(cacheDirectory == null) {
            cacheDirectory = new File(BaseApplication.getDataDirectory(), "TaskResources");
            if(!cacheDirectory.exists()) {
                cacheDirectory.mkdir();
            }
        }

        return cacheDirectory;
    }

    public void requestResource(String resourceName, String remoteName) {
        synchronized(this) {

            // Linear search by exact name; if nothing matches, a new NotDownloaded entry is
            // appended and used.
            Iterator<TaskResource> iterator = this.resources.iterator();

            TaskResource resource;
            while(true) {
                if(!iterator.hasNext()) {
                    resource = new TaskResource(resourceName);
                    this.resources.add(resource);
                    break;
                }

                resource = iterator.next();
                if(resource.name.equals(resourceName)) {
                    break;
                }
            }

            // Downloading or Downloaded means no fetch; only the cache file's last-modified time
            // is bumped, which purgeUnused later reads as the last-use time and sorts on.
            if(!resource.status.equals(DownloadStatus.NotDownloaded)) {
                File resourceFile = new File (getCacheDirectory(),resourceName);
                resourceFile.setLastModified((new Date()).getTime());
            }
            else {
                FileLogger.log(null, LogSeverity.Information,"Requesting task resource: " + resourceName,null);
                // Announced before any network call; each path below that leaves the size loop
                // sets the status to either Downloaded or NotDownloaded.
                resource.status = DownloadStatus.Downloading;
                this.notifyStatus(resource);

                // A null remoteName falls back to resourceName.
                if(remoteName == null) {
                    remoteName = resourceName;
                }

                boolean retry = true;
                DownloadTaskResource downloadresource = null;
                DownloadTaskBytes downloadtaskbytes = null;
                FileOutputStream outputStream = null;

                try {
                    downloadresource = new DownloadTaskResource(resourceName, remoteName);

                    // This loop repeats only the size request. It ends on cancel, on success or on
                    // a fault error. Any other error waits 10 seconds and resends, with no attempt
                    // limit.
                    while(retry) {
                        CommsScheduler.Instance.send(downloadresource);
                        if(downloadresource.cancelled) {
                            FileLogger.log(null, LogSeverity.Information,"Task resource download cancelled: " + resourceName,null);
                            resource.status = DownloadStatus.NotDownloaded;
                            this.notifyStatus(resource);
                            retry = false;
                        } else if(downloadresource.isSuccessful()) {
                            // The partial folder is made only once a size request succeeds.
                            if(partialDirectory == null) {
                                File dataDirectory = BaseApplication.getDataDirectory();
                                partialDirectory =new File(dataDirectory, "TaskResourcesPartialDownloads");

                                if(!partialDirectory.exists()) {
                                    partialDirectory.mkdir();
                                }
                            }

                            File partialDir = partialDirectory;
                            File partialFile = resolveResourceFile(partialDir, resourceName);
                            // Only whole blocks of an earlier partial download can be resumed.
                            if(partialFile.exists() && partialFile.length() % 131072L != 0L) {
                                // E.g. a leftover of 200000 bytes (one whole block plus 68928) is
                                // deleted outright, so the download restarts at block 0 rather
                                // than at block 1.
                                partialFile.delete();
                            }

                            if(!partialFile.exists()) {
                                partialFile.createNewFile();
                            }

                            // Append mode, so new blocks follow whatever whole blocks survive from
                            // an earlier attempt.
                            outputStream = new FileOutputStream(partialFile, true);
                            int size = downloadresource.result;
                            // result is the total byte count. For 300000 bytes, 300000 / 131072 =
                            // 2, so blockCount is 3, with offsets 0, 131072 and 262144 and a last
                            // block 37856 bytes long. An exact multiple such as 262144 also gives
                            // 3 blocks, the last asking for 0 bytes.
                            int blockCount = size / 131072 + 1;
                            // E.g. a kept partial file of 262144 bytes resumes at block 2,
                            // skipping two requests.
                            int startBlock = (int)partialFile.length() / 131072;

                            // On resume, listeners get one status event before the next block is
                            // fetched.
                            if(startBlock > 0) {
                                long progress = partialFile.length() * 100L / size;
                                this.notifyStatus(resource);
                            }

                            for(int block = startBlock; block < blockCount; ++block) {
                                // Only one block request is open at a time: the previous one is
                                // closed before the next is built, and the last one is closed in
                                // finally.
                                if(downloadtaskbytes != null) {
                                    downloadtaskbytes.close();
                                }
                                downloadtaskbytes = new DownloadTaskBytes(resourceName,block * 131072, block == blockCount - 1 ? size - block * 131072 : 131072);
                                FileLogger.log(null,LogSeverity.Information,"Downloading task resource: " + resourceName + ", block " + (block + 1) + " of " + blockCount,null);
                                CommsScheduler.Instance.send(downloadtaskbytes);
                                if(downloadtaskbytes.cancelled) {
                                    FileLogger.log(null, LogSeverity.Information,"Task resource download cancelled: " + resourceName,null);
                                    resource.status = DownloadStatus.NotDownloaded;
                                    this.notifyStatus(resource);
                                    partialFile.delete();
                                    // Returning here still runs finally, closing the requests and
                                    // stream, but skips the purgeUnused call after the
                                    // synchronized block; the fault return below behaves the same.
                                    return;
                                } else if (downloadtaskbytes.isSuccessful()) {
                                    // Bytes go straight to the partial file, and each successful
                                    // block is followed by a status event.
                                    outputStream.write(downloadtaskbytes.data);
                                    long progress = size == 0 ? 100L : partialFile.length() * 100L / size;
                                    this.notifyStatus(resource);
                                } else if (downloadtaskbytes.error instanceof FaultException||downloadtaskbytes.error instanceof ServiceFaultException) {
                                    FileLogger.log(null,LogSeverity.Error,downloadtaskbytes.error,"Error downloading task resource: " + resourceName,null);
                                    resource.status = DownloadStatus.NotDownloaded;
                                    this.notifyStatus(resource);
                                    partialFile.delete();
                                    Context context = BaseApplication.appContext;
                                    String msg = context.getString(StringIds.business_failed_to_download_task_resource, resource.name);
                                    // The formatted failure text, not the bare name, becomes the
                                    // notification's message.
                                    AppFiles.showNotification(65285, new ResourceFailedNotification(context, msg));
                                    return;
                                } else {
                                    FileLogger.log(null, LogSeverity.Warning,downloadtaskbytes.error,"Error downloading task resource: " + resourceName + ", retrying in 10 seconds...",null);
                                    // Any other error sleeps 10 seconds with this object's monitor
                                    // still held, then tries the same block again; a block has no
                                    // attempt limit.
                                    Thread.sleep(10000L);
                                    // Retry the same block.
                                    --block;
                                }
                            }

                            File cf = getCacheDirectory();
                            File resourceFile = resolveResourceFile(cf, resourceName);
                            // The cache file holds Base64 text of the downloaded bytes, not the
                            // raw bytes. Base64.DEFAULT wraps lines.
                            AppFiles.writeText(Base64.encodeToString(AppFiles.readBytes(partialFile), Base64.DEFAULT), resourceFile);
                            // The partial file is removed only after the encoded copy is written,
                            // so an exception while encoding or writing leaves the downloaded
                            // bytes on disk.
                            partialFile.delete();

                            resource.status = DownloadStatus.Downloaded;
                            this.notifyStatus(resource);
                            retry = false;
                            FileLogger.log(null, LogSeverity.Information,"Downloaded task resource: " + resourceName,null);
                        } else if(!(downloadresource.error instanceof FaultException) && !(downloadresource.error instanceof ServiceFaultException)) {
                            FileLogger.log(null, LogSeverity.Warning,downloadresource.error,"Error downloading task resource: " + resourceName + ", retrying in 10 seconds...",null);
                            Thread.sleep(10000L);
                        } else {
                            // Faults are not retried: the entry returns to NotDownloaded and a
                            // ResourceFailedNotification is shown.
                            FileLogger.log(null, LogSeverity.Error,downloadresource.error,"Error downloading task resource: " + resourceName,null);
                            resource.status = DownloadStatus.NotDownloaded;
                            this.notifyStatus(resource);
                            Context context = BaseApplication.appContext;
                            String msg = context.getString(StringIds.business_failed_to_download_task_resource, resource.name);
                            AppFiles.showNotification(65285, new ResourceFailedNotification(context, msg));
                            retry = false;
                        }
                    }
                } catch (Throwable e) {
                    // Catches everything else, including an IOException from file handling or
                    // resolveResourceFile and an InterruptedException from the sleeps. Unlike the
                    // cancel and fault paths, this one keeps the partial file, so a later request
                    // can resume from its whole blocks.
                    FileLogger.log(null, LogSeverity.Error,e,"Error downloading task resource: " + resourceName,null);
                    resource.status = DownloadStatus.NotDownloaded;
                    this.notifyStatus(resource);
                    Context context = BaseApplication.appContext;
                    String msg = context.getString(StringIds.business_failed_to_download_task_resource, resource.name);
                    AppFiles.showNotification(65285, new ResourceFailedNotification(context, msg));
                } finally {
                    if(downloadresource != null) {
                        downloadresource.close();
                    }

                    if(downloadtaskbytes != null) {
                        downloadtaskbytes.close();
                    }

                    if(outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e2) {
                        }
                    }
                }
            }
        }
        // Runs after the monitor is released; purgeUnused takes it again.
        this.purgeUnused();
    }

    public void purgeUnused() {
        synchronized(this) {
            try {
            int maxCacheMB = 50;
            File[] cachefiles = getCacheDirectory().listFiles();
            // Sums every file in the cache folder, including files with no entry in resources; if
            // listFiles returns null, the loop throws and the catch below logs it.
            int totalbytes = 0;

            for(int keep = 0; keep < cachefiles.length; ++keep) {
                File daystokeep = cachefiles[keep];
                totalbytes = (int)((long)totalbytes + daystokeep.length());
            }

            // The default of -1 disables age-based removal; 0 puts the cutoff at the current time,
            // so every candidate counts as expired.
            int daysToKeep = SettingsStore.getInstance().getInt("Delete Unused Task Resources After Days", -1);
            int index;
            Iterator<Task> task;
            ArrayList<TaskResource> tasks;
            // Purge when the cache is over its size limit or an expiry period is configured.
            if(totalbytes > maxCacheMB * 1048576 || daysToKeep != -1) {
                // Names used by any task's current working task are never purged.
                HashSet<String> taskresources = new HashSet<>();
                TaskManager taskmgr = new TaskManager();
                List<Task> taskList = taskmgr.getTasks();
                task = taskList.iterator();

                while(task.hasNext()) {
                    Task task1 = task.next();
                    Iterator<String> resourceNames = task1.getCurrentWorkingTask().data.resourceNames.iterator();

                    while(resourceNames.hasNext()) {
                        taskresources.add(resourceNames.next());
                    }
                }
                tasks = new ArrayList<>();

                TaskResource candidate;
                for(index = 0; index < this.resources.size(); ++index) {
                    candidate = this.resources.get(index);
                    // Only Downloaded entries outside that set are candidates. Files still
                    // downloading, or with no entry, count toward the total but are never deleted
                    // here.
                    if(candidate.status.equals(DownloadStatus.Downloaded) && !taskresources.contains(candidate.name)) {
                        File resourceFile = resolveResourceFile(getCacheDirectory(), candidate.name);
                        // Refreshed from the file's last-modified time, which requestResource
                        // bumps for each request of an entry that is not NotDownloaded.
                        candidate.lastUsed = new Date(resourceFile.lastModified());
                        tasks.add(candidate);
                    }
                }
                // Oldest first.
                Collections.sort(tasks, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        TaskResource task1 = (TaskResource) o1;
                        TaskResource task2 = (TaskResource) o2;
                    // Compares whole seconds; entries in the same second keep their list order,
                    // since Collections.sort is stable.
                    return  ((int) (task1.lastUsed.getTime() / 1000 - task2.lastUsed.getTime() / 1000));}
                });

                DateTime dt = new DateTime();
                // The cutoff is now minus daysToKeep days, e.g. 30 moves it back 30 days. With -1
                // the cutoff is not applied, so only size-based removal runs.
                if(daysToKeep != 0) {
                    DurationField days = dt.getChronology().days();
                    long now = dt.getMillis();
                    long cutoffMillis;
                    // Widens to long before negating, because negating Integer.MIN_VALUE as an int
                    // overflows back to itself.
                    if (daysToKeep == Integer.MIN_VALUE) {
                        long value = daysToKeep;
                        if (value == Long.MIN_VALUE) {
                            throw new ArithmeticException("Long.MIN_VALUE cannot be negated");
                        }
                        cutoffMillis = days.add(now, -value);
                    } else {
                        cutoffMillis = days.add(now, -daysToKeep);
                    }
                    dt = dt.withMillis(cutoffMillis);
                }

                // Oldest first: a candidate goes if it is older than the cutoff, or while the
                // running total is still above 52428800 bytes. E.g. with 60 MiB cached and oldest
                // candidates of 6 MiB and 5 MiB, both are removed, leaving 49 MiB; later
                // candidates stay unless expired.
                for(index = 0; index < tasks.size(); ++index) {
                    TaskResource expired = tasks.get(index);
                    if((daysToKeep != -1 && expired.lastUsed.getTime() < dt.getMillis()) || totalbytes > maxCacheMB * 1048576) {
                        FileLogger.log(null,LogSeverity.Information,"Purging task resource : " + expired.name,null);
                        // The entry stays in resources as NotDownloaded, so a later
                        // requestResource downloads it again.
                        expired.status = DownloadStatus.NotDownloaded;
                        this.notifyStatus(expired);
                        File temp = getCacheDirectory();
                        File expiredFile = resolveResourceFile(temp, expired.name);
                        // Subtracted before the delete, using the file's length at that moment.
                        totalbytes = (int)((long)totalbytes - expiredFile.length());
                        expiredFile.delete();
                    }
                }
            }
            } catch(Throwable e) {
                // Any error ends this purge after logging; files already deleted stay deleted.
                FileLogger.log(null, LogSeverity.Error,e,"Error purging task resources",null);
                return ;
            }
        }
    }

    /**
     * Builds base/name and throws IOException unless the canonical path lies strictly inside base;
     * e.g. a name of ../x resolves to base's parent and is rejected, as is a name resolving to
     * base itself.
     */
    private static File resolveResourceFile(File base, String name) throws IOException {
        File file = new File(base, name);
        String basePath = base.getCanonicalPath();
        if (!file.getCanonicalPath().startsWith(basePath + File.separator)) {
            throw new IOException("Invalid task resource name: " + name);
        }
        return file;
    }

    /**
     * Builds an event only when listeners exist, with this store as source and the entry as its
     * value.
     */
    public final void notifyStatus(TaskResource resource) {
        if(this.resourceCallbacks.hasListeners()) {
            ChangeEvent event = new ChangeEvent(this, resource);
            this.resourceCallbacks.dispatch(event);
        }

    }
}
