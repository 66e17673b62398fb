/*
 * Static checks with regular expressions compiled on each call, plus helpers for trimming and for
 * the contact index letter.
 */
package unnamed;

import java.util.regex.Pattern;

/**
 * Text checks of the input forms and the contacts index.
 */
public class StringUtils {

    public static boolean isEmail(String strEmail) {
        // Alphanumeric runs may be separated by '-', '.' or '|' and must end alphanumeric. Domain
        // labels allow single hyphens, and the last label needs 2 or more letters.
        String strPattern = "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
        return Pattern.compile(strPattern).matcher(strEmail).matches();
    }

    public static boolean isMobileNumber(String strMobileNumber) {
        // Exactly 11 digits, the first being 1.
        return Pattern.compile("^(1)\\d{10}$").matcher(strMobileNumber).matches();
    }

    /**
     * Drops leading and trailing blanks, full-width ones included: " 张 三　" gives "张 三".
     */
    public static String trimSpaces(String str) {
        // Java's \s covers only ASCII blanks, which is why the full-width space U+3000 is listed
        // separately.
        return str.replaceAll("^[\\s\u3000]+|[\\s\u3000]+$", "");
    }

    /**
     * A character of the CJK unified ideographs block.
     */
    public static boolean isChinese(char c) {
        // Characters in the extension blocks or in CJK punctuation count as not Chinese.
        return Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS;
    }

    /**
     * Index letter of a contact's sort key: "A" to "Z" (a Chinese character by its pinyin), "#"
     * for anything else.
     */
    public static String getFirstLetter(String sortKey) {
        // Null, empty or blank keys go straight to "#".
        if (sortKey == null || sortKey.trim().length() == 0) {
            return "#";
        }
        char first = NameUtil.getPinyin(sortKey.trim().charAt(0)).charAt(0);
        // Only a lowercase result is mapped, e.g. 'z' becomes 'Z' by offset; any other first
        // character, an uppercase one included, gives "#".
        if (first >= 'a' && first <= 'z') {
            return String.valueOf((char) (first - 'a' + 'A'));
        }
        return "#";
    }
}
