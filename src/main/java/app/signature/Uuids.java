package app.signature;

import java.util.UUID;

/**
 * UUID constants.
 */
public final class Uuids {
    /**
     * The all-zero UUID, which stands for "no id".
     */
    public static final UUID EMPTY = new UUID(0L, 0L);

    private Uuids() {
    }
}
