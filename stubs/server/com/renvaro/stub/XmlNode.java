// Stand-in server for the back office: part of the stub SOAP server used by tests and the start
// command in place of the real back-office services. It is not part of the app.
package com.renvaro.stub;

import java.util.ArrayList;
import java.util.List;

/**
 * Element of a reply body. Written compactly (no white space between elements), because the app
 * reads properties by position and counts every parser event.
 */
public final class XmlNode
{
    public final String namespace;
    public final String name;
    public final List<XmlNode> children = new ArrayList<>();
    public String text;
    public boolean nil;

    public XmlNode(String namespace, String name)
    {
        this.namespace = namespace;
        this.name = name;
    }

    /**
     * Adds a child element in the given namespace and returns it.
     */
    public XmlNode add(String namespace, String name)
    {
        XmlNode child = new XmlNode(namespace, name);
        children.add(child);
        return child;
    }

    /**
     * Adds a child element in this element's namespace and returns it.
     */
    public XmlNode add(String name)
    {
        return add(namespace, name);
    }

    /**
     * Adds a simple child in this element's namespace. Null becomes i:nil="true".
     */
    public XmlNode value(String name, Object value)
    {
        return value(namespace, name, value);
    }

    public XmlNode value(String namespace, String name, Object value)
    {
        XmlNode child = add(namespace, name);
        if (value == null)
        {
            child.nil = true;
        }
        else
        {
            child.text = String.valueOf(value);
        }
        return this;
    }

    public void write(StringBuilder out, String inheritedNamespace)
    {
        out.append('<').append(name);
        String ns = namespace == null ? "" : namespace;
        if (!ns.equals(inheritedNamespace))
        {
            out.append(" xmlns=\"").append(escape(ns)).append('"');
        }
        if (nil)
        {
            out.append(" i:nil=\"true\"/>");
            return;
        }
        if (children.isEmpty() && (text == null || text.isEmpty()))
        {
            out.append("/>");
            return;
        }
        out.append('>');
        if (text != null)
        {
            out.append(escape(text));
        }
        for (XmlNode child : children)
        {
            child.write(out, ns);
        }
        out.append("</").append(name).append('>');
    }

    public static String escape(String s)
    {
        StringBuilder b = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '&': b.append("&amp;"); break;
                case '"': b.append("&quot;"); break;
                case '\r': b.append("&#13;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }
}
