// Stand-in for the ksoap2-android library (not served by Maven Central): only what this project uses.
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Default marshal for xsd:string, xsd:int, xsd:long and xsd:boolean, written as their text.
 */
class DM implements Marshal
{
    @Override
    public Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected)
            throws IOException, XmlPullParserException
    {
        String text = parser.nextText();
        switch (name.charAt(0))
        {
            case 's':
                return text;
            case 'i':
                return Integer.valueOf(Integer.parseInt(text.trim()));
            case 'l':
                return Long.valueOf(Long.parseLong(text.trim()));
            case 'b':
                return Boolean.valueOf(SoapEnvelope.stringToBoolean(text));
            default:
                throw new RuntimeException();
        }
    }

    @Override
    public void writeInstance(XmlSerializer writer, Object instance) throws IOException
    {
        writer.text(instance.toString());
    }

    @Override
    public void register(SoapSerializationEnvelope envelope)
    {
        envelope.addMapping(envelope.xsd, "int", PropertyInfo.INTEGER_CLASS, this);
        envelope.addMapping(envelope.xsd, "long", PropertyInfo.LONG_CLASS, this);
        envelope.addMapping(envelope.xsd, "string", PropertyInfo.STRING_CLASS, this);
        envelope.addMapping(envelope.xsd, "boolean", PropertyInfo.BOOLEAN_CLASS, this);
    }
}
