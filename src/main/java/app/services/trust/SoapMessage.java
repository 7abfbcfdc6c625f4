package app.services.trust;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * SOAP 1.1 envelope of one service call in the .NET style: the request is the body, written
 * without type attributes, and bodyIn receives the reply or a SoapFault.
 */
public class SoapMessage extends SoapSerializationEnvelope {

    public SoapMessage(ServiceRequest request) {
        super(SoapEnvelope.VER11);
        this.dotNet = true;
        this.implicitTypes = true;
        this.bodyOut = request;
    }

    /**
     * Reads the properties by position with SoapDeserializer, so that properties typed by a
     * Marshal read their own element, and returns on the element's end tag.
     */
    @Override
    protected void readSerializable(XmlPullParser parser, KvmSerializable obj) throws IOException, XmlPullParserException {
        int depth = parser.getDepth();
        SoapDeserializer.readProperties(parser, obj);
        // readProperties stops on the last property's end tag or on the element's own.
        while (parser.getEventType() != XmlPullParser.END_TAG || parser.getDepth() != depth) {
            parser.next();
        }
    }
}
