package com.chinamobile.cmi.jego.util;

import android.icu.text.ReplaceableString;
import android.icu.text.Transliterator;

/**
 * Hanzi to pinyin through the platform's ICU transliterator. Each Hanzi is read in the context of
 * the whole text, with the readings of names (a leading 单 reads SHAN, 曾 ZENG); pinyin comes in
 * upper case without tones. Any other character is kept as it is.
 */
public class HanziToPinyinICS {
    private static final Transliterator TRANSLITERATOR = Transliterator
            .getInstance("Han-Latin/Names; Latin-Ascii; Any-Upper");

    public static boolean containsHanzi(String str) {
        for (int i = 0; str != null && i < str.length(); i++) {
            if (isHanzi(str.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * pinyindata is the text with each Hanzi replaced by its pinyin, pinyinkey the text with each
     * Hanzi replaced by the first letter of its pinyin: "李雪" gives "LIXUE" and "LX".
     */
    public static HanziToPinyin.PinYin getPinYinKey(String source) {
        StringBuilder data = new StringBuilder();
        StringBuilder key = new StringBuilder();
        for (int i = 0; source != null && i < source.length(); i++) {
            char c = source.charAt(i);
            String pinyin = isHanzi(c) ? pinyinAt(source, i) : String.valueOf(c);
            data.append(pinyin);
            key.append(isHanzi(c) ? pinyin.substring(0, 1) : pinyin);
        }
        HanziToPinyin.PinYin result = new HanziToPinyin.PinYin();
        result.pinyindata = data.toString();
        result.pinyinkey = key.toString();
        return result;
    }

    /**
     * Each Hanzi becomes its pinyin and the character, space separated, so keys order by pinyin
     * and then by character: "李雪" gives "LI 李 XUE 雪", "Tom李" gives "Tom LI 李".
     */
    public static String getSortKey(String source) {
        StringBuilder key = new StringBuilder();
        boolean lastHanzi = false;
        for (int i = 0; source != null && i < source.length(); i++) {
            char c = source.charAt(i);
            boolean hanzi = isHanzi(c);
            if (key.length() > 0 && (hanzi || lastHanzi)) {
                key.append(' ');
            }
            if (hanzi) {
                key.append(pinyinAt(source, i)).append(' ');
            }
            key.append(c);
            lastHanzi = hanzi;
        }
        return key.toString();
    }

    private static boolean isHanzi(char c) {
        return Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN;
    }

    /** Pinyin of the Hanzi at index, read in the context of the whole text; never empty. */
    private static synchronized String pinyinAt(String text, int index) {
        ReplaceableString result = new ReplaceableString(text);
        Transliterator.Position position = new Transliterator.Position(0, text.length(), index,
                index + 1);
        TRANSLITERATOR.finishTransliteration(result, position);
        String pinyin = result.toString().substring(index, position.limit).trim();
        return pinyin.length() > 0 ? pinyin : text.substring(index, index + 1);
    }
}
