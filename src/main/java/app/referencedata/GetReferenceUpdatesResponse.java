/*
 * Response holding the list of manifest items returned for a reference-update query. registerTypes
 * maps the response element to this class and the result element to ManifestItemArray using
 * resultQName. Its one property, whatever the index, is the items list.
 */
package app.referencedata;

import app.services.trust.ComplexRequest;
import app.services.trust.SoapMessage;

import org.ksoap2.serialization.PropertyInfo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class GetReferenceUpdatesResponse extends ComplexRequest {

	/**
	 * Defines type mapping for the response
	 * @param soapTransport
	 */
	public static void registerTypes (final SoapMessage soapTransport) {
		
		final String namespace = "http://tempuri.org/";
		
		soapTransport.addMapping(namespace, "GetReferenceUpdatesResponse", GetReferenceUpdatesResponse.class, null);
		
		soapTransport.addMapping(namespace, "GetReferenceUpdatesResult", ManifestItemArray.class, resultQName);
	}
	
	/**
	 * Static, so it is set when the class loads, before registerTypes can use it.
	 */
	public static final ManifestItemMapping resultQName = new ManifestItemMapping("http://tempuri.org/", "GetReferenceUpdatesResult");
	
	public List<ManifestItem> items;

	public GetReferenceUpdatesResponse() {
		super("GetReferenceUpdatesResponse");
	}
	
	@Override
	public Object getProperty(int index) { 
		// Creates an empty list on first read, so this never returns null, even after
		// setProperty(null).
		if (items == null) items = new ArrayList<ManifestItem>(); 
		return items;
	}

	@Override
	public int getPropertyCount() { return 1; } 

	@Override
	public void setProperty(int index, Object value) {
		if (value == null) {
			items = null;
		} else {
			// Only the List type is checked; the elements are assumed to be ManifestItem.
			if (!(value instanceof List)) {
				throw new IllegalArgumentException("value must implement List");
			}
			items = (List<ManifestItem>) value;
		}
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		
		info.name = "GetReferenceUpdatesResult";
		info.type = ManifestItemArray.class;
	}	
}
