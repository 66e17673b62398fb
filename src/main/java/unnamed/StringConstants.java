package unnamed;

public class StringConstants {
    /**
     * Shared zero-length array for places that need an empty String[].
     */
    public static final String[] EMPTY_STRINGS = new String[0];

    /**
     * Per-user flags of new functions; the settings row shows a "new" badge until each is true.
     */
    public static final String[] NEW_FUNCTION_KEYS = { "new_function_lockscreen" };
}
