package app.services.trust;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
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
     * A property typed by a Marshal (an array description) is read by that marshal, as
     * SoapDeserializer does; everything else is read by its mapping.
     */
    @Override
    public Object read(XmlPullParser parser, Object owner, int index, String namespace, String name, PropertyInfo expected) throws IOException, XmlPullParserException {
        if (expected.type instanceof Marshal && parser.getAttributeValue(xsi, "nil") == null) {
            return ((Marshal) expected.type).readInstance(parser, namespace, name, expected);
        }
        return super.read(parser, owner, index, namespace, name, expected);
    }
}
