package app.signature;

import org.json.JSONObject;

import java.util.UUID;

/**
 * Helpers for reading typed values from a JSONObject.
 */
public final class JsonUtils {
    private JsonUtils() {
    }

    /**
     * An absent, null or empty value gives Uuids.EMPTY; text that is not a UUID throws
     * IllegalArgumentException.
     */
    public static UUID readUuid(JSONObject json, String key) {
        Object value = json.opt(key);
        if (value == null || JSONObject.NULL.equals(value) || value.toString().isEmpty()) {
            return Uuids.EMPTY;
        }
        return UUID.fromString(value.toString());
    }
}
