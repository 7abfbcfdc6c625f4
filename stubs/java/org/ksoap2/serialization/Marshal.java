// Stand-in for the ksoap2-android library (not served by Maven Central): only what this project uses.
package org.ksoap2.serialization;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Custom reading and writing of one mapped type.
 */
public interface Marshal
{
    /**
     * Called on the element's start tag; returns with the parser on its end tag.
     */
    Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected)
            throws IOException, XmlPullParserException;

    void writeInstance(XmlSerializer writer, Object instance) throws IOException;

    /**
     * Adds this marshal's mappings to the envelope.
     */
    void register(SoapSerializationEnvelope envelope);
}
