/*
 * Thin hash helpers over HashUtils.hash. The salt goes after the text, so md5WithSalt(x) equals
 * md5Hex(x + SALT).
 */
package unnamed;

import org.garnevio.android.utils.HashUtils;

/**
 * MD5 digests as 32 lower-case hex digits. md5WithSalt is what the contacts upload sends for a
 * phone number; the server hashes its users' numbers the same way to match them.
 */
public class Md5Utils {

    private static final String SALT = "hupan_contacts";

    public static String md5Hex(String str) {
        return HashUtils.hash(str);
    }

    public static String md5WithSalt(String str) {
        return md5Hex(str + SALT);
    }
}
