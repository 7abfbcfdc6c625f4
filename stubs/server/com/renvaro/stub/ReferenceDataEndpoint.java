// Stand-in server for the back office: part of the stub SOAP server used by tests and the start
// command in place of the real back-office services. It is not part of the app.
package com.renvaro.stub;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * IReferenceDataService: the update manifest against the files the device holds, single files
 * whole or in blocks, and archives (zip) of several files with their manifest, whole or in blocks.
 */
public class ReferenceDataEndpoint extends Endpoint
{
    public ReferenceDataEndpoint(StubServer server)
    {
        super(server, "Reference Data", TEMPURI, "IReferenceDataService");
    }

    @Override
    public XmlNode handle(SoapCall call) throws ServiceFault
    {
        ReferenceData data = office.referenceData;
        XmlNode response = response(call);
        String op = call.operationName();
        switch (op)
        {
            case "GetReferenceUpdates":
            {
                call.required("platform");
                List<ReferenceData.DeviceFile> onDevice = new ArrayList<>();
                for (Element f : SoapCall.children(call.param("filesOnDevice")))
                {
                    onDevice.add(new ReferenceData.DeviceFile(SoapCall.text(f, "FileName"), SoapCall.text(f, "FileType"), SoapCall.text(f, "Version")));
                }
                XmlNode result = response.add("GetReferenceUpdatesResult");
                for (ReferenceData.Manifest m : data.updates(onDevice))
                {
                    manifest(result.add(REFERENCE_DATA, "ManifestItem"), m);
                }
                return response;
            }
            case "GetReferenceUpdatesArchiveManifest":
            {
                byte[] zip = data.archive(requestedFiles(call));
                ReferenceData.Manifest m = new ReferenceData.Manifest();
                m.action = "Add";
                m.checksum = ReferenceData.md5(zip);
                m.fileName = "archive-" + m.checksum + ".zip";
                m.name = m.fileName;
                m.version = "";
                m.fileType = "Archive";
                m.fileSize = zip.length;
                m.transportSize = zip.length;
                manifest(response.add("GetReferenceUpdatesArchiveManifestResult"), m);
                return response;
            }
            case "GetReferenceUpdatesArchiveManifestData":
            {
                byte[] zip = data.archiveByChecksum(call.required("archiveDataHash"));
                return response.value(op + "Result", base64(ReferenceData.block(zip, call.integer("fileOffset", 0), call.integer("numberOfBytes", 0))));
            }
            case "GetReferenceUpdatesArchiveData":
            {
                byte[] zip = data.archive(requestedFiles(call));
                return response.value(op + "Result", base64(ReferenceData.block(zip, call.integer("fileOffset", 0), call.integer("numberOfBytes", 0))));
            }
            case "GetReferenceUpdatesArchive":
                return response.value(op + "Result", base64(data.archive(requestedFiles(call))));
            case "GetItem":
                return response.value(op + "Result", base64(data.find(call.required("resourceFileName")).data));
            case "GetItemData":
            {
                byte[] bytes = data.find(call.required("itemName")).data;
                return response.value(op + "Result", base64(ReferenceData.block(bytes, call.integer("fileOffset", 0), call.integer("numberOfBytes", 0))));
            }
            default:
                return null;
        }
    }

    private static List<String> requestedFiles(SoapCall call)
    {
        List<String> names = new ArrayList<>();
        for (Element item : SoapCall.children(call.param("requestedFiles")))
        {
            names.add(SoapCall.text(item, "FileName"));
        }
        return names;
    }

    /**
     * ManifestItem members in the order the app reads them.
     */
    private static void manifest(XmlNode node, ReferenceData.Manifest m)
    {
        node.value(REFERENCE_DATA, "Action", m.action).value(REFERENCE_DATA, "Checksum", m.checksum).value(REFERENCE_DATA, "FileName", m.fileName)
                .value(REFERENCE_DATA, "FileSize", m.fileSize).value(REFERENCE_DATA, "FileType", m.fileType).value(REFERENCE_DATA, "IsCompressed", false)
                .value(REFERENCE_DATA, "TransportSize", m.transportSize).value(REFERENCE_DATA, "Name", m.name).value(REFERENCE_DATA, "Version", m.version);
    }
}
