// Stand-in server for the back office: part of the stub SOAP server used by tests and the start
// command in place of the real back-office services. It is not part of the app.
package com.renvaro.stub;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One parsed SOAP 1.1 request: the operation element of the body, the SOAPAction header and the
 * WS-Security UsernameToken, if any. Parameters are found by local name, since the app leaves the
 * namespace of most parameters unset.
 */
public final class SoapCall
{
    public static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public final String environment;
    public final String soapAction;
    public final Element operation;
    /** True when the header carries a wsse:Security element. */
    public final boolean hasSecurityHeader;
    public final String tokenUserName;
    public final String tokenPassword;
    /** The host name the client used, for addresses handed back by Discovery. */
    public final String host;
    /** Set by the back office once the token has been checked. */
    public String user;

    public SoapCall(String environment, String soapAction, String host, byte[] body) throws ServiceFault
    {
        this.environment = environment;
        this.soapAction = soapAction == null ? "" : soapAction.trim().replace("\"", "");
        this.host = host;
        Document doc;
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            doc = builder.parse(new ByteArrayInputStream(body));
        }
        catch (Exception e)
        {
            throw ServiceFault.withoutDetail("s:Client", "The request is not well-formed XML: " + e.getMessage());
        }
        Element envelope = doc.getDocumentElement();
        if (!"Envelope".equals(envelope.getLocalName()) || !SOAP_ENV.equals(envelope.getNamespaceURI()))
        {
            throw ServiceFault.withoutDetail("s:VersionMismatch", "Expected a SOAP 1.1 envelope");
        }
        Element header = child(envelope, "Header");
        Element body2 = child(envelope, "Body");
        if (body2 == null || firstElement(body2) == null)
        {
            throw ServiceFault.withoutDetail("s:Client", "The request has no body element");
        }
        this.operation = firstElement(body2);

        Element security = header == null ? null : child(header, "Security");
        this.hasSecurityHeader = security != null;
        Element token = security == null ? null : child(security, "UsernameToken");
        this.tokenUserName = token == null ? null : text(child(token, "Username"));
        this.tokenPassword = token == null ? null : text(child(token, "Password"));
    }

    public String operationName()
    {
        return operation.getLocalName();
    }

    /**
     * The parameter element with the given local name, or null.
     */
    public Element param(String name)
    {
        return child(operation, name);
    }

    /**
     * Text of the named parameter; null when it is missing or nil.
     */
    public String text(String name)
    {
        return text(param(name));
    }

    public int integer(String name, int fallback) throws ServiceFault
    {
        String s = text(name);
        if (s == null || s.isEmpty())
        {
            return fallback;
        }
        try
        {
            return Integer.parseInt(s.trim());
        }
        catch (NumberFormatException e)
        {
            throw new ServiceFault(ServiceFault.INVALID_REQUEST, "'" + s + "' is not a valid value for " + name);
        }
    }

    public String required(String name) throws ServiceFault
    {
        String s = text(name);
        if (s == null || s.isEmpty())
        {
            throw new ServiceFault(ServiceFault.INVALID_REQUEST, "The parameter " + name + " is required");
        }
        return s;
    }

    // --- DOM helpers shared by the endpoints ---

    public static Element child(Element parent, String localName)
    {
        if (parent == null)
        {
            return null;
        }
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n instanceof Element && localName.equals(n.getLocalName()))
            {
                return (Element) n;
            }
        }
        return null;
    }

    public static List<Element> children(Element parent)
    {
        List<Element> list = new ArrayList<>();
        if (parent != null)
        {
            for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            {
                if (n instanceof Element)
                {
                    list.add((Element) n);
                }
            }
        }
        return list;
    }

    public static Element firstElement(Element parent)
    {
        List<Element> list = children(parent);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Text content; null for a missing element or one marked xsi:nil.
     */
    public static String text(Element e)
    {
        if (e == null || isNil(e))
        {
            return null;
        }
        return e.getTextContent();
    }

    public static String text(Element parent, String childName)
    {
        return text(child(parent, childName));
    }

    public static boolean isNil(Element e)
    {
        String nil = e.getAttributeNS(XSI, "nil");
        if (nil == null || nil.isEmpty())
        {
            nil = e.getAttributeNS(XSI, "null");
        }
        return "true".equalsIgnoreCase(nil) || "1".equals(nil);
    }

    public static boolean bool(Element parent, String childName)
    {
        String s = text(parent, childName);
        return s != null && ("true".equalsIgnoreCase(s.trim()) || "1".equals(s.trim()));
    }

    public static byte[] base64(String s) throws ServiceFault
    {
        if (s == null)
        {
            return null;
        }
        try
        {
            return Base64.getMimeDecoder().decode(s);
        }
        catch (IllegalArgumentException e)
        {
            throw new ServiceFault(ServiceFault.INVALID_REQUEST, "Invalid base64 data");
        }
    }

    public static UUID uuid(String s, String what) throws ServiceFault
    {
        try
        {
            return UUID.fromString(s.trim());
        }
        catch (RuntimeException e)
        {
            throw new ServiceFault(ServiceFault.INVALID_REQUEST, "'" + s + "' is not a valid " + what);
        }
    }

    /**
     * GUIDs listed as child elements (e.g. arrays:guid) of the named parameter.
     */
    public List<UUID> guids(String name) throws ServiceFault
    {
        List<UUID> ids = new ArrayList<>();
        for (Element e : children(param(name)))
        {
            String s = text(e);
            if (s != null && !s.trim().isEmpty())
            {
                ids.add(uuid(s, "identifier"));
            }
        }
        return ids;
    }
}
