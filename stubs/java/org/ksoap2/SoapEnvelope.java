// Stand-in for the ksoap2-android library (not served by Maven Central): only what this project uses.
package org.ksoap2;

import java.io.IOException;

import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * A SOAP 1.1 envelope: header elements and a body object going out, the body object coming in.
 */
public class SoapEnvelope
{
    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    public Object bodyIn;
    public Object bodyOut;
    public Element[] headerOut;

    public String env = ENV;
    public String enc = ENC;
    public String xsi = XSI;
    public String xsd = XSD;

    /**
     * The version argument is ignored in this stub, so env, enc, xsi and xsd always keep the SOAP
     * 1.1 values above; ksoap2 itself chooses these namespaces from the version it is given.
     */
    public SoapEnvelope(int version)
    {
    }

    /**
     * "1" and "true" (any case) are true; everything else is false.
     */
    public static boolean stringToBoolean(String booleanAsString)
    {
        if (booleanAsString == null)
        {
            return false;
        }
        booleanAsString = booleanAsString.trim().toLowerCase();
        return booleanAsString.equals("1") || booleanAsString.equals("true");
    }

    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException
    {
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, env, "Envelope");
        parser.nextTag();
        if (parser.getEventType() == XmlPullParser.START_TAG && env.equals(parser.getNamespace())
                && parser.getName().equals("Header"))
        {
            // Incoming headers are read past and not kept.
            parser.nextTag();
            new Node().parse(parser);
            parser.require(XmlPullParser.END_TAG, env, "Header");
            parser.nextTag();
        }
        parser.require(XmlPullParser.START_TAG, env, "Body");
        parseBody(parser);
        parser.require(XmlPullParser.END_TAG, env, "Body");
        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, env, "Envelope");
    }

    /**
     * Reads a Fault into a SoapFault; any other content is read by subclasses.
     */
    public void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException
    {
        parser.nextTag();
        if (parser.getEventType() == XmlPullParser.START_TAG && env.equals(parser.getNamespace())
                && parser.getName().equals("Fault"))
        {
            SoapFault fault = new SoapFault();
            fault.parse(parser);
            bodyIn = fault;
        }
        else
        {
            Node body = new Node();
            body.parse(parser);
            bodyIn = body;
        }
    }

    public void write(XmlSerializer writer) throws IOException
    {
        writer.setPrefix("i", xsi);
        writer.setPrefix("d", xsd);
        writer.setPrefix("c", enc);
        writer.setPrefix("v", env);
        writer.startTag(env, "Envelope");
        writer.startTag(env, "Header");
        writeHeader(writer);
        writer.endTag(env, "Header");
        writer.startTag(env, "Body");
        writeBody(writer);
        writer.endTag(env, "Body");
        writer.endTag(env, "Envelope");
    }

    public void writeHeader(XmlSerializer writer) throws IOException
    {
        if (headerOut != null)
        {
            for (Element header : headerOut)
            {
                header.write(writer);
            }
        }
    }

    public void writeBody(XmlSerializer writer) throws IOException
    {
        // A bodyOut that is not a Node is skipped here and the Body stays empty, while ksoap2's
        // own SoapEnvelope casts bodyOut to Node, so any other object fails with a
        // ClassCastException.
        if (bodyOut instanceof Node)
        {
            ((Node) bodyOut).write(writer);
        }
    }
}
