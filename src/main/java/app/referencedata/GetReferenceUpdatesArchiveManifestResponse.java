/*
 * Receives a manifest as a single ManifestItem property named
 * GetReferenceUpdatesArchiveManifestResult.
 */
package app.referencedata;

import app.services.trust.ComplexRequest;

import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;

public class GetReferenceUpdatesArchiveManifestResponse extends ComplexRequest {

	/**
	 * The received manifest object, or null when none was set.
	 */
	public ManifestItem manifest;
	
	public GetReferenceUpdatesArchiveManifestResponse() {
		super("GetReferenceUpdatesArchiveManifestResponse");
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		// Fills the same name and type whatever the index, unlike getProperty and setProperty,
		// which accept only 0.
		info.name = "GetReferenceUpdatesArchiveManifestResult";
		info.type = ManifestItem.class;
	}

	@Override
	public Object getProperty(int index) {
		
		switch (index) {
		case 0:
			return manifest;
		}
		
		throw new IndexOutOfBoundsException();
	}

	@Override
	public int getPropertyCount() {
		
		return 1;
	}

	@Override
	public void setProperty(int index, Object value) {
		
		switch (index) {
		case 0:
			// The cast requires a ManifestItem; null leaves manifest null.
			manifest = value != null? (ManifestItem)value : null;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

}
