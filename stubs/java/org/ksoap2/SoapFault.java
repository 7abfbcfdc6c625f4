// Stand-in for the ksoap2-android library (not served by Maven Central): only what this project uses.
package org.ksoap2;

import java.io.IOException;

import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A SOAP 1.1 Fault read from a response body.
 */
public class SoapFault extends IOException
{
    public String faultcode;
    public String faultstring;
    public Node detail;

    /**
     * Reads from the Fault start tag to just past its end tag.
     */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException
    {
        parser.require(XmlPullParser.START_TAG, SoapEnvelope.ENV, "Fault");
        while (parser.nextTag() == XmlPullParser.START_TAG)
        {
            String name = parser.getName();
            if (name.equals("detail"))
            {
                detail = new Node();
                detail.parse(parser);
                // The detail's parse stops on the next end tag, normally the Fault's own.
                if (SoapEnvelope.ENV.equals(parser.getNamespace()) && parser.getName().equals("Fault"))
                {
                    break;
                }
                continue;
            }
            else if (name.equals("faultcode"))
            {
                faultcode = parser.nextText();
            }
            else if (name.equals("faultstring"))
            {
                faultstring = parser.nextText();
            }
            else
            {
                throw new RuntimeException("unexpected tag:" + name);
            }
            parser.require(XmlPullParser.END_TAG, null, name);
        }
        parser.require(XmlPullParser.END_TAG, SoapEnvelope.ENV, "Fault");
        parser.nextTag();
    }

    @Override
    public String getMessage()
    {
        return faultstring;
    }

    @Override
    public String toString()
    {
        return "SoapFault - faultcode: '" + faultcode + "' faultstring: '" + faultstring + "' detail: " + detail;
    }
}
