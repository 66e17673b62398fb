/*
 * Builds a pinyin-based key for sorting names, using one shared pinyin4j format: lower case, no
 * tones, and ü written as v. The name is trimmed and mapped one character at a time. Each Chinese
 * character expands to a syllable, while other characters stay single.
 */
package unnamed;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * Sortable short form of a name: each Chinese character as its lower-case pinyin, other letters
 * lower-cased, e.g. "李四" gives "lisi" and "Tom" gives "tom".
 */
public class NameUtil {

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static String getShortName(String userName) {
        if (userName == null) {
            // A null name gives the empty string.
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : userName.trim().toCharArray()) {
            sb.append(getPinyin(c));
        }
        return sb.toString();
    }

    /**
     * The first reading of a Chinese character, else the character lower-cased.
     */
    static String getPinyin(char c) {
        try {
            String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            if (pinyins != null && pinyins.length > 0) {
                // Characters with several readings use only the first, so some names sort under a
                // reading they are not read with.
                return pinyins[0];
            }
        } catch (Exception e) {
            LogUtils.logError("NameUtil", e.getMessage());
        }
        return String.valueOf(Character.toLowerCase(c));
    }
}
