// Stand-in for the ksoap2-android library (not served by Maven Central): only what this project uses.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Sends an envelope to a URL and reads the answer back into it.
 */
public abstract class Transport
{
    protected String url;
    protected int timeout;

    /**
     * The bytes of the last request and response as text ("" until there is one).
     */
    public String requestDump = "";
    public String responseDump = "";

    public Transport(String url, int timeout)
    {
        this.url = url;
        this.timeout = timeout;
    }

    /**
     * Posts the envelope with the given SOAPAction; on return envelope.bodyIn holds the result or
     * a SoapFault.
     */
    public abstract void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException;

    protected byte[] createRequestData(SoapEnvelope envelope) throws IOException
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        XmlSerializer xw = new KXmlSerializer();
        xw.setOutput(bos, "UTF-8");
        envelope.write(xw);
        xw.flush();
        bos.write('\r');
        bos.write('\n');
        return bos.toByteArray();
    }

    protected void parseResponse(SoapEnvelope envelope, byte[] response) throws IOException, XmlPullParserException
    {
        XmlPullParser xp = new KXmlParser();
        xp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        xp.setInput(new ByteArrayInputStream(response), null);
        envelope.parse(xp);
    }
}
