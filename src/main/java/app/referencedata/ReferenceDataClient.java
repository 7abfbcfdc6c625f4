/*
 * SOAP client for the reference-data service, with one method per service operation. Each method
 * fills a request object, builds a message with buildRequest, and registers the response class so
 * the reply body can be deserialized. It then calls invoke with that operation's SOAP action and
 * casts the received body to the response type. A missing body yields null, and a body that is not
 * a ComplexRequest is wrapped in InvalidResultException. Several operations take an offset and a
 * byte count so that a caller can fetch large data in pieces.
 */
package app.referencedata;

import com.renvaro.services.InvalidResultException;

import app.services.trust.ComplexRequest;
import app.services.trust.ServiceClient;
import app.services.trust.SoapMessage;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ReferenceDataClient extends ServiceClient {
    /**
     * Connection and certificate-checking settings are handed unchanged to ServiceClient, which
     * performs the calls.
     */
    public ReferenceDataClient(URL url, boolean allowEntireCertificateChain, String publicKey, String publicKeyVersion) {
        super(url, allowEntireCertificateChain, publicKey, publicKeyVersion);
    }

    /**
     * WSDL operation: http://tempuri.org/IReferenceDataService/GetReferenceUpdates
     */
    @SuppressWarnings({"ConstantConditions"})
    public List<ManifestItem> getReferenceUpdates(java.lang.String platform, java.util.List<app.referencedata.ReferenceUpdateFile> filesOnDevice) throws InvalidResultException {
        GetReferenceUpdatesRequest request = new GetReferenceUpdatesRequest();
        request.platform = platform;
        // Wraps the caller's list in the array type so it serializes as
        // ArrayOfReferenceUpdateFile.
        request.filesOnDevice = new ReferenceUpdateFileArray(filesOnDevice);

        SoapMessage message = buildRequest(request, true);
        // Registers the response types through the response class's own helper rather than a
        // single addMapping call, since the reply contains a nested list of manifest items.
        GetReferenceUpdatesResponse.registerTypes(message);

        ComplexRequest complexResult = null;
        try {
            invoke(message, "http://tempuri.org/IReferenceDataService/GetReferenceUpdates");
            // Only this cast is inside the try, so only a body that is not a ComplexRequest
            // becomes InvalidResultException; the cast to the concrete response type below sits
            // outside it.
            complexResult = message.bodyIn != null ? (ComplexRequest) message.bodyIn : null;
        } catch (ClassCastException e) {
            throw new InvalidResultException(e);
        }
        GetReferenceUpdatesResponse response = (GetReferenceUpdatesResponse)complexResult;
        // A reply with no items is turned into an empty list, so a received response never returns
        // null, while a missing body still returns null.
        if (response != null && response.items == null) {
            response.items = new ArrayList<ManifestItem>();
        }
        return (response != null) ? response.items : null;
    }

    /**
     * WSDL operation: http://tempuri.org/IReferenceDataService/GetReferenceUpdatesArchiveManifestData
     */
    @SuppressWarnings({"ConstantConditions"})
    public byte[] getReferenceUpdatesArchiveManifestData(java.lang.String archiveDataHash, int fileOffset, int numberOfBytes) throws InvalidResultException {
        GetReferenceUpdatesArchiveManifestDataRequest request = new GetReferenceUpdatesArchiveManifestDataRequest();
        request.archiveDataHash = archiveDataHash;
        // Offset and byte count are passed through unchanged with no range check here.
        request.numberOfBytes = numberOfBytes;
        request.fileOffset = fileOffset;

        SoapMessage message = buildRequest(request, true);
        message.addMapping("http://tempuri.org/", "GetReferenceUpdatesArchiveManifestDataResponse", GetReferenceUpdatesArchiveManifestDataResponse.class, null);

        ComplexRequest complexResult = null;
        try {
            invoke(message, "http://tempuri.org/IReferenceDataService/GetReferenceUpdatesArchiveManifestData");
            complexResult = message.bodyIn != null ? (ComplexRequest) message.bodyIn : null;
        } catch (ClassCastException e) {
            throw new InvalidResultException(e);
        }
        GetReferenceUpdatesArchiveManifestDataResponse response = (GetReferenceUpdatesArchiveManifestDataResponse)complexResult;
        return (response != null) ? response.data : null;
    }

    /**
     * WSDL operation: http://tempuri.org/IReferenceDataService/GetReferenceUpdatesArchiveManifest
     */
    @SuppressWarnings({"ConstantConditions"})
    public ManifestItem getReferenceUpdatesArchiveManifest(java.util.List<app.referencedata.ManifestItem> requestedFiles) throws InvalidResultException {
        GetReferenceUpdatesArchiveManifestRequest request = new GetReferenceUpdatesArchiveManifestRequest();
        ManifestItemArray manifestItemArray = new ManifestItemArray();
        // requestedFiles must not be null, because addAll throws NullPointerException for a null
        // collection.
        manifestItemArray.items.addAll(requestedFiles);
        request.requestedFiles = manifestItemArray;

        SoapMessage message = buildRequest(request, true);
        message.addMapping("http://tempuri.org/", "GetReferenceUpdatesArchiveManifestResponse", GetReferenceUpdatesArchiveManifestResponse.class, null);
        // Maps the result element straight to ManifestItem so that the response's manifest field
        // deserializes as a single item rather than a generic object.
        message.addMapping("http://tempuri.org/", "GetReferenceUpdatesArchiveManifestResult", ManifestItem.class, null);

        ComplexRequest complexResult = null;
        try {
            invoke(message, "http://tempuri.org/IReferenceDataService/GetReferenceUpdatesArchiveManifest");
            complexResult = message.bodyIn != null ? (ComplexRequest) message.bodyIn : null;
        } catch (ClassCastException e) {
            throw new InvalidResultException(e);
        }
        GetReferenceUpdatesArchiveManifestResponse response = (GetReferenceUpdatesArchiveManifestResponse)complexResult;
        return (response != null) ? response.manifest : null;
    }

    /**
     * WSDL operation: http://tempuri.org/IReferenceDataService/GetReferenceUpdatesArchive
     */
    @SuppressWarnings({"ConstantConditions"})
    public byte[] getReferenceUpdatesArchive(java.util.List<app.referencedata.ManifestItem> requestedFiles) throws InvalidResultException {
        GetReferenceUpdatesArchiveRequest request = new GetReferenceUpdatesArchiveRequest();
        ManifestItemArray manifestItemArray = new ManifestItemArray();
        // The same list-wrapping step as the manifest call, so requestedFiles must be non-null
        // here as well.
        manifestItemArray.items.addAll(requestedFiles);
        request.requestedFiles = manifestItemArray;

        SoapMessage message = buildRequest(request, true);
        message.addMapping("http://tempuri.org/", "GetReferenceUpdatesArchiveResponse", GetReferenceUpdatesArchiveResponse.class, null);

        ComplexRequest complexResult = null;
        try {
            invoke(message, "http://tempuri.org/IReferenceDataService/GetReferenceUpdatesArchive");
            complexResult = message.bodyIn != null ? (ComplexRequest) message.bodyIn : null;
        } catch (ClassCastException e) {
            throw new InvalidResultException(e);
        }
        GetReferenceUpdatesArchiveResponse response = (GetReferenceUpdatesArchiveResponse)complexResult;
        return (response != null) ? response.data : null;
    }

    /**
     * WSDL operation: http://tempuri.org/IReferenceDataService/GetReferenceUpdatesArchiveData
     */
    @SuppressWarnings({"ConstantConditions"})
    public byte[] getReferenceUpdatesArchiveData(java.util.List<app.referencedata.ManifestItem> requestedFiles, int fileOffset, int numberOfBytes) throws InvalidResultException {
        GetReferenceUpdatesArchiveDataRequest request = new GetReferenceUpdatesArchiveDataRequest();
        ManifestItemArray manifestItemArray = new ManifestItemArray();
        // Unlike getReferenceUpdatesArchive, this call also sends an offset and a byte count so
        // that one range of the archive can be fetched.
        manifestItemArray.items.addAll(requestedFiles);
        request.requestedFiles = manifestItemArray;
        request.numberOfBytes = numberOfBytes;
        request.fileOffset = fileOffset;

        SoapMessage message = buildRequest(request, true);
        message.addMapping("http://tempuri.org/", "GetReferenceUpdatesArchiveDataResponse", GetReferenceUpdatesArchiveDataResponse.class, null);

        ComplexRequest complexResult = null;
        try {
            invoke(message, "http://tempuri.org/IReferenceDataService/GetReferenceUpdatesArchiveData");
            complexResult = message.bodyIn != null ? (ComplexRequest) message.bodyIn : null;
        } catch (ClassCastException e) {
            throw new InvalidResultException(e);
        }
        GetReferenceUpdatesArchiveDataResponse response = (GetReferenceUpdatesArchiveDataResponse)complexResult;
        return (response != null) ? response.data : null;
    }

    /**
     * WSDL operation: http://tempuri.org/IReferenceDataService/GetItem
     */
    @SuppressWarnings({"ConstantConditions"})
    public byte[] getItem(java.lang.String resourceFileName) throws InvalidResultException {
        GetItemRequest request = new GetItemRequest();
        request.resourceFileName = resourceFileName;

        SoapMessage message = buildRequest(request, true);
        message.addMapping("http://tempuri.org/", "GetItemResponse", GetItemResponse.class, null);

        ComplexRequest complexResult = null;
        try {
            invoke(message, "http://tempuri.org/IReferenceDataService/GetItem");
            complexResult = message.bodyIn != null ? (ComplexRequest) message.bodyIn : null;
        } catch (ClassCastException e) {
            throw new InvalidResultException(e);
        }
        // Casts inline instead of through a typed local, with the same outcome: null when no body
        // arrived.
        return (complexResult != null) ? ((GetItemResponse) complexResult).data : null;

    }

    /**
     * WSDL operation: http://tempuri.org/IReferenceDataService/GetItemData
     */
    @SuppressWarnings({"ConstantConditions"})
    public byte[] getItemData(java.lang.String itemName, int fileOffset, int numberOfBytes) throws InvalidResultException {
        GetItemDataRequest request = new GetItemDataRequest();
        request.itemName = itemName;
        // The offset and the byte count select a range of the named item; both are sent as given.
        request.fileOffset = fileOffset;
        request.numberOfBytes = numberOfBytes;

        SoapMessage message = buildRequest(request, true);
        message.addMapping("http://tempuri.org/", "GetItemDataResponse", GetItemDataResponse.class, null);

        ComplexRequest complexResult = null;
        try {
            invoke(message, "http://tempuri.org/IReferenceDataService/GetItemData");
            complexResult = message.bodyIn != null ? (ComplexRequest) message.bodyIn : null;
        } catch (ClassCastException e) {
            throw new InvalidResultException(e);
        }
        GetItemDataResponse response = (GetItemDataResponse)complexResult;
        return (response != null) ? response.data : null;
    }
}
