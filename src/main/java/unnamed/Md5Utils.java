package unnamed;

import java.security.MessageDigest;

/**
 * MD5 digests as 32 lower-case hex digits. md5WithSalt is what the contacts upload sends for a
 * phone number; the server hashes its users' numbers the same way to match them.
 */
public class Md5Utils {

    private static final String SALT = "hupan_contacts";

    public static String md5Hex(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String md5WithSalt(String str) {
        return md5Hex(str + SALT);
    }
}
