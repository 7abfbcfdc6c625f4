// Stand-in server for the back office: part of the stub SOAP server used by tests and the start
// command in place of the real back-office services. It is not part of the app.
package com.renvaro.stub;

import java.util.HashMap;
import java.util.Map;

/**
 * The little JSON the stub needs: reading the top-level fields of a request object and quoting
 * strings for answers.
 */
final class Json
{
    private final String s;
    private int pos;

    private Json(String s)
    {
        this.s = s;
    }

    static boolean isJson(String text)
    {
        if (text == null)
        {
            return false;
        }
        try
        {
            Json p = new Json(text.trim());
            p.skipValue();
            p.skipSpace();
            return p.pos == p.s.length();
        }
        catch (RuntimeException e)
        {
            return false;
        }
    }

    /**
     * Top-level members of a JSON object with simple values (strings unquoted; numbers, true,
     * false and null as written). Anything that is not an object gives an empty map.
     */
    static Map<String, String> topLevelValues(String text)
    {
        Map<String, String> values = new HashMap<>();
        if (text == null || !text.trim().startsWith("{"))
        {
            return values;
        }
        try
        {
            Json p = new Json(text.trim());
            p.expect('{');
            p.skipSpace();
            if (p.peek() == '}')
            {
                return values;
            }
            while (true)
            {
                p.skipSpace();
                String name = p.readString();
                p.skipSpace();
                p.expect(':');
                p.skipSpace();
                char c = p.peek();
                if (c == '"')
                {
                    values.put(name, p.readString());
                }
                else if (c == '{' || c == '[')
                {
                    p.skipValue();
                }
                else
                {
                    int start = p.pos;
                    p.skipValue();
                    values.put(name, p.s.substring(start, p.pos).trim());
                }
                p.skipSpace();
                if (p.peek() == ',')
                {
                    p.pos++;
                    continue;
                }
                p.expect('}');
                return values;
            }
        }
        catch (RuntimeException e)
        {
            return values;
        }
    }

    static String quote(String value)
    {
        return "\"" + escapeInString(value) + "\"";
    }

    static String escapeInString(String value)
    {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch (c)
            {
                case '"': b.append("\\\""); break;
                case '\\': b.append("\\\\"); break;
                case '\n': b.append("\\n"); break;
                case '\r': b.append("\\r"); break;
                case '\t': b.append("\\t"); break;
                default:
                    if (c < 0x20)
                    {
                        b.append(String.format("\\u%04x", (int) c));
                    }
                    else
                    {
                        b.append(c);
                    }
            }
        }
        return b.toString();
    }

    private char peek()
    {
        if (pos >= s.length())
        {
            throw new IllegalArgumentException("unexpected end");
        }
        return s.charAt(pos);
    }

    private void expect(char c)
    {
        if (peek() != c)
        {
            throw new IllegalArgumentException("expected " + c);
        }
        pos++;
    }

    private void skipSpace()
    {
        while (pos < s.length() && Character.isWhitespace(s.charAt(pos)))
        {
            pos++;
        }
    }

    private String readString()
    {
        expect('"');
        StringBuilder b = new StringBuilder();
        while (true)
        {
            char c = s.charAt(pos++);
            if (c == '"')
            {
                return b.toString();
            }
            if (c == '\\')
            {
                char e = s.charAt(pos++);
                switch (e)
                {
                    case 'n': b.append('\n'); break;
                    case 'r': b.append('\r'); break;
                    case 't': b.append('\t'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u': b.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16)); pos += 4; break;
                    default: b.append(e);
                }
            }
            else
            {
                b.append(c);
            }
        }
    }

    private void skipValue()
    {
        skipSpace();
        char c = peek();
        if (c == '"')
        {
            readString();
        }
        else if (c == '{' || c == '[')
        {
            char close = c == '{' ? '}' : ']';
            pos++;
            skipSpace();
            if (peek() == close)
            {
                pos++;
                return;
            }
            while (true)
            {
                skipSpace();
                if (c == '{')
                {
                    readString();
                    skipSpace();
                    expect(':');
                }
                skipValue();
                skipSpace();
                if (peek() == ',')
                {
                    pos++;
                    continue;
                }
                expect(close);
                return;
            }
        }
        else
        {
            int start = pos;
            while (pos < s.length() && "-+.0123456789eEtruefalsn".indexOf(s.charAt(pos)) >= 0)
            {
                pos++;
            }
            String word = s.substring(start, pos);
            if (word.isEmpty() || !(word.equals("true") || word.equals("false") || word.equals("null") || word.matches("-?\\d+(\\.\\d+)?([eE][-+]?\\d+)?")))
            {
                throw new IllegalArgumentException("bad value");
            }
        }
    }
}
