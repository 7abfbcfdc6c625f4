/*
 * Observable record of one reference file: its name, version, archive type, modification time and
 * FileStatus. Changes are announced by property name through a PropertyChangedDispatcher.
 * setStatus and notifyChanged fire them, and ReferenceFileManager calls notifyChanged after
 * writing fields directly.
 */
package app.deploy;

import app.referencedata.ArchiveType;
import app.signature.PropertyChangeNotifier;
import app.signature.PropertyChangedDispatcher;
import app.signature.PropertyListener;
import org.joda.time.DateTime;

import java.beans.PropertyChangeEvent;

public class ReferenceItem implements PropertyChangeNotifier
{
	public String name;
	public String version;
	public ArchiveType type;
	public DateTime modifiedAt;
	public FileStatus status;
	
	public PropertyChangedDispatcher listeners = new PropertyChangedDispatcher();
	
	public ReferenceItem(String name, String version, ArchiveType type, DateTime modifiedAt)
	{
		this.name = name;
		this.version = version;
		this.type = type;
		this.modifiedAt = modifiedAt;
	}

	public void setStatus(FileStatus status)
	{
		if (status != this.status)
		{
			this.status = status;
			notifyChanged("Status");
		}
	}
	
	@Override
	public void addListener(final PropertyListener listener)
	{
		listeners.listeners.add(listener);
	}

	@Override
	public void removeListener(final PropertyListener listener)
	{
		listeners.listeners.remove(listener);
	}

	@Override
	public String toString()
	{
		// Needs status to be set; a newly constructed item has none until setStatus or a direct
		// write.
		return String.format("%1$s - %2$s - %3$s", name, version, status.name());
	}
	
	public final void notifyChanged(String property)
	{
		if (listeners.hasListeners())
		{
			listeners.dispatch(new PropertyChangeEvent(this, property, null, null));
		}
	}
}
