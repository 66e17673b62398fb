package unnamed;

public class StringConstants {
    /**
     * Shared zero-length array for places that need an empty String[].
     */
    public static final String[] EMPTY_STRINGS = new String[0];
}
