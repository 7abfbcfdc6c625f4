/*
 * Keeps an observable list of ReferenceItem entries built from the files ResourceFileManager
 * reports, and moves their status on as a reference update proceeds. loadItems fills the list, and
 * findItem and the two matchers look items up by name and optional version. updateItemStatus sets
 * statuses from manifest items, while applyDownloadResults sets them from the outcomes of executed
 * instructions. replaceWorkingDirectory rebuilds the working directory from up-to-date resource
 * items, loading the list first if needed. A change to the LastDiscoveryService setting sets the
 * shared discoveryComplete flag.
 */
package app.deploy;

import android.util.Log;

import app.discovery.SettingChangeListener;
import app.discovery.SettingChangedEvent;
import app.discovery.SettingsStore;
import app.logging.FileLogger;
import app.logging.LogReport;
import app.logging.ResourceFileManager;
import app.referencedata.ArchiveType;
import app.referencedata.ManifestItem;
import app.services.logging.LogSeverity;
import app.signature.Matcher;
import app.signature.ObservableList;
import app.text.SafeStringBuilder;
import app.util.AppFiles;
import business.referenceupdate.instruction.InstructionOutcome;
import business.referenceupdate.instruction.InstructionResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReferenceFileManager implements SettingChangeListener
{	
	/**
	 * Set by loadItems once the list has been built.
	 */
	public boolean initialized;
	public ObservableList<ReferenceItem> items;
	/**
	 * Starts with the single StartState entry that the constructor adds.
	 */
	public List<AbstractDownloadState> states = new ArrayList<AbstractDownloadState>();
	/**
	 * Static, so one flag is shared by every manager; onSettingChanged sets it to true.
	 */
	public static boolean discoveryComplete = true;
	
	private class StartState extends AbstractDownloadState {
		
	}

	public ReferenceFileManager()
	{
		states.add(new StartState());
		// Registers this manager with the settings store's listener list; nothing in this class
		// removes it again.
		SettingsStore.getInstance().listeners.listeners.add(this);
	}

	public void onSettingChanged(SettingChangedEvent event)
	{
		if (event.key.equals("LastDiscoveryService"))
		{
			discoveryComplete = true;
		}
	}
	
	/**
	 * Deletes the working directory recursively and recreates it. It then copies in each item
	 * whose status is UpToDate and whose type is Resource, taking the item's resource file; every
	 * other item is only logged. The directory listing is logged before and after the copy, so the
	 * log shows what changed.
	 */
	public void replaceWorkingDirectory()
	{
		Log.v("1stTouch.ReferenceUpdate.ReferenceFileManager", "Replacing working directory...");
		FileLogger.log(null, LogSeverity.Information, "Replacing working directory via delete & mkdir", null);
		if (ResourceFileManager.getWorkDir().exists()) {
			FileLogger.log(null, LogSeverity.Information, "Working directory exists, content as follows: ", null);
			File[] files = ResourceFileManager.getWorkDir().listFiles();
			if (files != null) {
				for (File file : files) FileLogger.log(null, LogSeverity.Information, SafeStringBuilder.create("Working dir old file: ").append(file.getName()).toString(), null);
			} else {
				FileLogger.log(null, LogSeverity.Information, "Working directory content was null", null);	
			}
		} else {
			FileLogger.log(null, LogSeverity.Information, "Working directory does not exist!", null);
		}		
		// The results of delete and mkdir are only logged; the copying below runs even if either
		// failed.
		boolean deleted = AppFiles.delete(ResourceFileManager.getWorkDir(), true);
		boolean mkdir = ResourceFileManager.getWorkDir().mkdir();
		FileLogger.log(null, LogSeverity.Information, "Attempt to remake directory resulted in deletion: " + deleted + " and remake " + mkdir, null);
		// Builds the item list on demand, so this can run before loadItems has been called.
		if (items == null) loadItems();
		for (ReferenceItem referenceItem : items)
		{
			Log.v("1stTouch.ReferenceUpdate.ReferenceFileManager", String.format("Processing file %1$s (type=%2$s, status=%3$s)", referenceItem.name, referenceItem.type == null ? "" : referenceItem.type.name(), referenceItem.status == null ? "" : referenceItem.status.name()));
			// For example, an UpToDate item of type Binary is skipped, and so is a Resource item
			// still marked Downloaded.
			if (referenceItem.status == FileStatus.UpToDate && referenceItem.type == ArchiveType.Resource)
			{
				File source = ResourceFileManager.getResourceFile(referenceItem.name);
				File destination = new File(ResourceFileManager.getWorkDir(), referenceItem.name);
				FileLogger.log(null, LogSeverity.Trace, "Copying file " + source + " to " + destination, null);
				AppFiles.copy(source, destination);
				Log.v("1stTouch.ReferenceUpdate.ReferenceFileManager", "File copied");
			} else {
				FileLogger.log(null, LogSeverity.Trace, SafeStringBuilder.create("Ignoring file ").append(referenceItem.name).append(" because status is ").append(referenceItem.status).append(" or type is ").append(referenceItem.type).toString(), null);
				Log.v("1stTouch.ReferenceUpdate.ReferenceFileManager", "Ignoring file");
			}
		}
		if (ResourceFileManager.getWorkDir().exists()) {
			FileLogger.log(null, LogSeverity.Information, "Post-update working directory exists, content as follows: ", null);
			File[] files = ResourceFileManager.getWorkDir().listFiles();
			if (files != null) {
				for (File file : files) FileLogger.log(null, LogSeverity.Information, SafeStringBuilder.create("Working dir new file: ").append(file.getName()).toString(), null);
			} else {
				FileLogger.log(null, LogSeverity.Information, "Post-update working directory content was null", null);	
			}
		} else {
			FileLogger.log(null, LogSeverity.Information, "Post-update working directory does not exist!", null);
		}
	}
	
	/**
	 * Matches each instruction outcome to an item and moves its status on. Lookup tries the exact
	 * file name first. For a versioned file name it then tries the stripped name plus version, and
	 * last the stripped name through ItemPathMatcher. Only two pairings change anything: a
	 * Downloaded item with a deleteforreplace or move outcome, and a NotRequired item with a
	 * delete outcome.
	 */
	public void applyDownloadResults(List<InstructionOutcome> outcomes)
	{
		for (InstructionOutcome outcome : outcomes)
		{
			final String fileName = outcome.fileName;
			ReferenceItem item = AppFiles.find(items, new ItemNameMatcher(this, fileName));
			if (item == null && ResourceFileManager.isVersionedFileName(fileName))
			{
				String version = ResourceFileManager.getVersion(fileName);
				String name = ResourceFileManager.stripVersion(fileName);
				item = findItem(name, version);								
				if (item == null) {
					item = AppFiles.find(items, new ItemPathMatcher(this, name));
				}
			}
			if (item != null)
			{
				// A replace writes both deleteforreplace and move lines, so one item can get two
				// outcomes. The first outcome leaves the item UpToDate or UpdateFailed, and the
				// second then fails this Downloaded check and is ignored.
				if (item.status == FileStatus.Downloaded
					&& ("deleteforreplace".equals(outcome.description) || "move".equals(outcome.description)))
				{			
					if (outcome.status == InstructionResult.Succeeded)
					{
						item.setStatus(FileStatus.UpToDate);
						
						// Binary items get no entry lookup, so their timestamp and version stay as
						// they were.
						final LogReport entry = (item.type != ArchiveType.Binary) 
								? ResourceFileManager.findEntry(item.name, item.type) 
								: null;
						
						if (entry != null)
						{
							// The entry's creation time and message replace the item's modifiedAt
							// and version, each followed by its own property notification.
							if (entry.createdAt != item.modifiedAt)
							{
								item.modifiedAt = entry.createdAt;
								item.notifyChanged("LastModifiedAt");
							}
							
							if (entry.message != item.version)
							{
								item.version = entry.message;
								item.notifyChanged("Version");
							}
						}
					} else {
						item.setStatus(FileStatus.UpdateFailed);
					}
				} else if (item.status == FileStatus.NotRequired
						&& "delete".equals(outcome.description))
				{
					if (outcome.status == InstructionResult.Succeeded) {
						// A successful delete drops the item from the observable list; a failed
						// one marks it NotRequiredInUse.
						items.remove(item);
					} else {
						item.setStatus(FileStatus.NotRequiredInUse);
					}
				}
			}
		}
	}

	/**
	 * Fills in name and version from fileName only when name is empty. Binary and Archive files
	 * take the whole file name with an empty version. Other types are split by ResourceFileManager
	 * into the unversioned name and the version part.
	 */
	static public void resolvePaths(ManifestItem item)
	{
		if (AppFiles.isNullOrEmpty(item.name))
		{
			if (item.getFileType() == ArchiveType.Binary || item.getFileType() == ArchiveType.Archive)
			{
				item.name = item.fileName;
				item.version = "";
			} else {
				item.name = ResourceFileManager.stripVersion(item.fileName);
				item.version = ResourceFileManager.getVersion(item.fileName);
			}
		}
	}
	
	/**
	 * Rebuilds the list from ResourceFileManager.listAllFiles. Each LogReport's category, message,
	 * deviceInfo and createdAt become the item's name, version, type and modification time. A new
	 * list object replaces any earlier one, so listeners attached to the old list do not see the
	 * new items.
	 */
	public final void loadItems()
	{
		final List<LogReport> itemArray = ResourceFileManager.listAllFiles();
		items = new ObservableList<ReferenceItem>();
		for (LogReport fileEntry : itemArray)
		{
			// Inserting at index size appends, keeping the order of the file listing.
			items.add(items.size(), new ReferenceItem(fileEntry.category, fileEntry.message, 
				fileEntry.deviceInfo, 
				fileEntry.createdAt));
		}
		Collections.unmodifiableCollection(items);
				
		initialized = true;
	}
	
			
	/**
	 * With a null or empty version, the first item whose name matches (ignoring case) is returned.
	 * Otherwise name and version must both match, ignoring case. Callers treat a null result as no
	 * match.
	 */
	public final ReferenceItem findItem(final String name, String version)
	{
		if (AppFiles.isNullOrEmpty(version))
		{
			return AppFiles.find(items, new Matcher()
			{
				@Override
				public Object matches(Object item)
				{
					ReferenceItem referenceItem = (ReferenceItem)item;
					if (referenceItem.name.equalsIgnoreCase(name))
					{
						return true;
					}
					return false;
				}
			});
		}
		return AppFiles.find(items, new Matcher()
		{
			@Override
			public Object matches(Object item)
			{
				ReferenceItem referenceItem = (ReferenceItem)item;
				if (referenceItem.name.equalsIgnoreCase(name)
					&& referenceItem.version.equalsIgnoreCase(version))
				{
					return true;
				}
				return false;
			}
		});
	}
	
	/**
	 * Resolves the manifest item's name and version, then sets the status on the exact
	 * name-and-version match. Without such a match it falls back to the first item of that name
	 * whatever its version, and does nothing if there is none. Status is announced only when the
	 * value changes.
	 */
	public final void updateItemStatus(ManifestItem item, FileStatus status)
	{
		resolvePaths(item);
		final ReferenceItem referenceItem = findItem(item.name, item.version);
		if (referenceItem == null)
		{
			ReferenceItem shadow = findItem(item.name, "");
			if (shadow != null && status != shadow.status)
			{
				shadow.status = status;
				shadow.notifyChanged("Status");
			}
		} else {
			if (status != referenceItem.status)
			{
				referenceItem.status = status;
				referenceItem.notifyChanged("Status");
			}
		}
	}
}
