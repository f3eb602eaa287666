/*
 * A set of static helpers for strings and phone input: trimming, counting bytes, testing for
 * digits, letters or special characters, filtering a number down to dialable characters, and
 * mapping letters to keypad digits. The methods are independent of one another except for
 * convertWithFormat, which runs key2Digital over each character after upper-casing. No state is
 * kept.
 */
package com.chinamobile.cmi.jego.util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

    /**
     * Only characters below space, other than '\n' and '\r', are stripped from the end; for
     * example "ab \t" becomes "ab " because the space itself is kept. Null is returned unchanged.
     */
    public static String rTrim(String s) {
        Logger.v("StringUtil rTrim(String s) Access");
        if (s != null) {
            int len = s.length();
            int st = 0;
            int off = 0;
            char[] val = s.toCharArray();
            // strip trailing control characters, keeping line breaks
            while ((st < len)
                    && ((val[off + len - 1] < ' ') && (val[off + len - 1] != '\n') && (val[off + len - 1] != '\r'))) {
                len--;
            }
            if (st > 0 || len < s.length()) {
                s = s.substring(st, len);
            }
        }
        return s;
    }

    /**
     * Measures the string with the charset named "UNICODE", falls back to the platform default
     * charset if that name is unsupported, and gives 0 for null through the caught
     * NullPointerException.
     */
    public static int getStringByte(String string) {
        Logger.v("StringUtil getStringByte(String string) Access");
        int msgByte = 0;
        try {
            msgByte = string.getBytes("UNICODE").length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            msgByte = string.getBytes().length;
        } catch (NullPointerException ne) {
            ne.printStackTrace();
            msgByte = 0;
        }

        return msgByte;

    }

    /**
     * Returns false as soon as an '@' is found and true otherwise; a null string throws.
     */
    public static boolean trimInput(String string) {
        int length = string.length();
        for (int i = 0; i < length; i++) {
            if (string.charAt(i) == '@') {
                return false;
            }
        }
        return true;
    }

    /**
     * Strings made only of whitespace count as empty as well.
     */
    public static boolean isEmpty(String string) {
        return string == null || string.trim().length() == 0 ? true : false;
    }

    /**
     * A leading '+' allows replace to strip every '+' in the string, so "+86" and "+8+6" both
     * pass; strings without a leading '+' must be all digits.
     */
    public static boolean isNormalNumber(String str) {
        if (str == null || "".equals(str)) {
            return false;
        }

        if (str.startsWith("+")) {
            str = str.replace("+", "");
        }

        return isNumeric(str);
    }

    /**
     * The pattern must match the whole string, so only non-empty runs of ASCII digits pass, since
     * the empty string was rejected first.
     */
    public static boolean isNumeric(String str) {
        if (str == null || "".equals(str))
            return false;
        Pattern pattern = Pattern.compile("(?i)[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }

    public static boolean contiansA_Z(String str) {
        if (str == null || "".equals(str))
            return false;
        // find looks for any single ASCII letter anywhere, and (?i) makes uppercase count too.
        Pattern pattern = Pattern.compile("(?i)[a-z]");
        Matcher matcher = pattern.matcher(str);
        return matcher.find();
    }

    public static boolean hasSpecialCharc(String uri) {
        if (uri == null || "".equals(uri))
            return false;
        // The trailing \.* can match zero dots, so any single '#', '*', '+', '_' or '-' anywhere
        // is enough for a match.
        Pattern pattern = Pattern.compile("[#*+_-]\\.*");
        Matcher matcher = pattern.matcher(uri);
        return matcher.find();
    }

    /**
     * Keeps only '+' and digits, so "+86 (10) 123" becomes "+8610123"; null or empty input gives
     * "".
     */
    public static String getFilterString(String string) {
        String modedString = "";
        if (null != string && string.length() > 0) {
            modedString = string.replaceAll("[^+0-9]", "");
        }

        return modedString;
    }

    /**
     * Maps uppercase A to Z (65 to 90) onto the telephone keypad digits and leaves every other
     * character as it is. For example 'D' is 68, fails "< 68" and passes "< 71", giving '3', and
     * 'S' (83) gives '7'. Lowercase letters are not mapped, which is why convertWithFormat
     * upper-cases first.
     */
    public static char key2Digital(char key) {
        char digital = key;
        int value = key;
        if (value >= 65 && value <= 90) {
            if (value < 68) {
                digital = '2';
            } else if (value < 71) {
                digital = '3';
            } else if (value < 74) {
                digital = '4';
            } else if (value < 77) {
                digital = '5';
            } else if (value < 80) {
                digital = '6';
            } else if (value < 84) {
                digital = '7';
            } else if (value < 87) {
                digital = '8';
            } else {
                digital = '9';
            }
        }
        return digital;
    }

    private static String convertKey2Digital(String str) {
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            chars[i] = key2Digital(chars[i]);
        }
        return new String(chars);
    }

    public static String convertWithFormat(String str) {
        return null == str ? "" : convertKey2Digital(str.toUpperCase());
    }

    /**
     * Returns null, not an empty list, for a null or empty array; null and "" entries are dropped
     * but whitespace-only strings are kept.
     */
    public static List<String> filterEmptyStrs(String[] strs) {
        List<String> list = null;
        if (null != strs && strs.length != 0) {
            list = new ArrayList<String>();
            for (String str : strs) {
                if (null != str && !str.equals("")) {
                    list.add(str);
                }
            }
        }
        return list;
    }

    /**
     * Only ASCII letters count, unlike Character.isLetter.
     */
    public static boolean isLetter(char c) {
        if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) {
            return true;
        }
        return false;
    }
}
