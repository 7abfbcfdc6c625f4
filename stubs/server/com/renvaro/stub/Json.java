// Stand-in server for the back office: part of the stub SOAP server used by tests and the start
// command in place of the real back-office services. It is not part of the app.
package com.renvaro.stub;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The little JSON the stub needs, through jackson-databind: reading the top-level fields of a
 * request object, and quoting strings and writing lists for answers.
 */
final class Json
{
    private static final ObjectMapper MAPPER = new ObjectMapper().enable(DeserializationFeature.FAIL_ON_TRAILING_TOKENS);

    private Json()
    {
    }

    static boolean isJson(String text)
    {
        return read(text) != null;
    }

    /**
     * Top-level members of a JSON object with simple values (strings unquoted; numbers, true,
     * false and null as written). Anything that is not an object gives an empty map.
     */
    static Map<String, String> topLevelValues(String text)
    {
        Map<String, String> values = new HashMap<>();
        JsonNode node = read(text);
        if (node != null && node.isObject())
        {
            for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext(); )
            {
                Map.Entry<String, JsonNode> field = it.next();
                if (!field.getValue().isContainerNode())
                {
                    values.put(field.getKey(), field.getValue().isTextual() ? field.getValue().asText() : field.getValue().toString());
                }
            }
        }
        return values;
    }

    static String quote(String value)
    {
        return write(value);
    }

    /** The value as JSON text (lists as arrays, maps as objects). */
    static String write(Object value)
    {
        try
        {
            return MAPPER.writeValueAsString(value);
        }
        catch (JsonProcessingException e)
        {
            throw new IllegalStateException(e);
        }
    }

    static String escapeInString(String value)
    {
        String quoted = quote(value);
        return quoted.substring(1, quoted.length() - 1);
    }

    /** The parsed value, or null when the text is not one JSON value. */
    private static JsonNode read(String text)
    {
        try
        {
            return text == null || text.trim().isEmpty() ? null : MAPPER.readTree(text);
        }
        catch (IOException e)
        {
            return null;
        }
    }
}
