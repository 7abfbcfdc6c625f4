package app.referencedata;

import app.services.trust.ComplexRequest;

import h.d.a.c.g_2;

import java.util.Hashtable;

public class GetReferenceUpdatesArchiveManifestResponse extends ComplexRequest {

	public ManifestItem manifest;
	
	public GetReferenceUpdatesArchiveManifestResponse() {
		super("GetReferenceUpdatesArchiveManifestResponse");
	}

	@Override
	public void a(int index, Hashtable properties, g_2 info) {
		// The index is not checked here, so every index maps to this one element. b and a still
		// reject anything but 0.
		info.b = "GetReferenceUpdatesArchiveManifestResult";
		info.f = ManifestItem.class;
	}

	@Override
	public Object b(int index) {
		
		switch (index) {
		case 0:
			return manifest;
		}
		
		throw new IndexOutOfBoundsException();
	}

	@Override
	public int c() {
		
		return 1;
	}

	@Override
	public void a(int index, Object value) {
		
		switch (index) {
		case 0:
			// Only a ManifestItem or null is accepted; other types fail the cast.
			manifest = value != null? (ManifestItem)value : null;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

}
