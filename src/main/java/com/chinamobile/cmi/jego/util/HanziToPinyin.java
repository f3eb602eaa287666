/*
 * Produces pinyin strings for Chinese text and names, choosing one of two implementations by the
 * platform's major version. A configured surname table can override the reading of a name's first
 * one or two characters. The name index methods ask getLastNamePinyin for an override, append it
 * (both parts when it holds a comma), append the converted rest of the name from getPinYinKey, and
 * pass the result through StringUtil.convertWithFormat. The major version is parsed once and
 * cached in version.
 */
package com.chinamobile.cmi.jego.util;

import android.os.Build;

import com.chinamobile.cmi.jego.app.ConfigurationManager;

/**
 * Given some Chinese text in Unicode, attempt to map that to ASCII text
 * containing pinyin rendering of the Chinese text.
 */
public class HanziToPinyin {
    /**
     * Eagerly created shared instance returned by getInstance; every other member is static.
     */
    private static HanziToPinyin mHanToPinyin = new HanziToPinyin();

    /**
     * Cached major platform version; 0 means it has not been parsed yet.
     */
    public static int version = 0;

    public static HanziToPinyin getInstance() {
        return mHanToPinyin;
    }

    /**
     * Parses the digits before the first dot of the release string: "4.0.3" gives 4 and "2.3.6"
     * gives 2. A release without a dot is parsed whole, and a leading part that is not an integer
     * makes parseInt throw.
     */
    public static int getAndroidVersion() {
        if (version == 0) {
            String release = Build.VERSION.RELEASE;
            int dotIndex = release.indexOf('.');
            version = Integer.parseInt(dotIndex < 0 ? release : release.substring(0, dotIndex));
        }
        return version;
    }

    public static boolean containsHanzi(String str) {
        // Major version 4 and above uses the ICS implementation and older versions the Froyo one;
        // getPinYinKey and getSortKey split the same way.
        if (HanziToPinyin.getAndroidVersion() >= 4) {
            return HanziToPinyinICS.containsHanzi(str);
        } else {
            return HanziToPinyinFroyo.containsHanzi(str);
        }
    }

    public static PinYin getPinYinKey(String source) {
        if (HanziToPinyin.getAndroidVersion() >= 4) {
            return HanziToPinyinICS.getPinYinKey(source);
        } else {
            return HanziToPinyinFroyo.getPinYinKey(source);
        }
    }

    public static String getSortKey(String source) {
        if (HanziToPinyin.getAndroidVersion() >= 4) {
            return HanziToPinyinICS.getSortKey(source);
        } else {
            return HanziToPinyinFroyo.getSortKey(source);
        }
    }

    /**
     * Result pair from getPinYinKey: pinyindata feeds getFullNameIndex and pinyinkey feeds
     * getSimpleNameIndex.
     */
    public static class PinYin {
        public String pinyindata;

        public String pinyinkey;
    }
    
    /**
     * @param mayLastName 是否查找姓的指定拼音
     */
    public static String getFullNameIndex(String fullname, boolean mayLastName) {
        StringBuffer result = new StringBuffer();
        try {
            // A null or empty name goes straight to the formatting step with an empty buffer.
            if(fullname != null && !"".equals(fullname)){
                String lastNamePinyin = null;
                if(mayLastName){
                    lastNamePinyin = getLastNamePinyin(fullname);
                }
                if(lastNamePinyin != null){//姓有指定的拼音
                    // A comma marks a two-character surname: both readings are appended and the
                    // given name starts after two characters. With an override "ab,cd" on a
                    // three-character name, the result is "abcd" plus the pinyindata of the last
                    // character.
                    if(lastNamePinyin.contains(",")){//复姓
                        String[] lastNames = lastNamePinyin.split(",");//姓
                        result.append(lastNames[0]);
                        result.append(lastNames[1]);
                        if(fullname.length() > 2){
                            //名字：姓后面的字
                            PinYin namePinyin = HanziToPinyin.getPinYinKey(fullname.substring(2));
                            result.append(namePinyin.pinyindata);
                        }
                    }else{
                        result.append(lastNamePinyin);
                        if(fullname.length() > 1){
                            //名字：姓后面的字
                            PinYin namePinyin = HanziToPinyin.getPinYinKey(fullname.substring(1));
                            result.append(namePinyin.pinyindata);
                        }
                    }
                }else{//姓没有指定的拼音
                    PinYin pinyin = HanziToPinyin.getPinYinKey(fullname);
                    result.append(pinyin.pinyindata);
                }
            }
        } catch (Exception e) {
            // Any failure is logged, and whatever was appended so far is still formatted and
            // returned.
            e.printStackTrace();
        }
        return StringUtil.convertWithFormat(result.toString());
    }
    public static String getFullNameIndex(String fullname) {
        return getFullNameIndex(fullname,true);
    }
    
    /**
     * Same flow as getFullNameIndex with the surname lookup always on. It keeps only the first
     * letter of each surname reading and appends pinyinkey for the rest, so an override "ab,cd"
     * gives "ac" plus the key of the remaining characters. An override with nothing after the
     * comma makes lastNames[1] throw, and the catch returns what was appended so far.
     */
    public static String getSimpleNameIndex(String fullname) {
        StringBuffer result = new StringBuffer();
        try {
            if(fullname != null && !"".equals(fullname)){
                String lastNamePinyin = getLastNamePinyin(fullname);
                if(lastNamePinyin != null){//姓有指定的拼音
                    if(lastNamePinyin.contains(",")){//复姓
                        String[] lastNames = lastNamePinyin.split(",");//姓
                        result.append(lastNames[0].charAt(0));
                        result.append(lastNames[1].charAt(0));
                        if(fullname.length() > 2){
                            //名字：姓后面的字
                            PinYin namePinyin = HanziToPinyin.getPinYinKey(fullname.substring(2));
                            result.append(namePinyin.pinyinkey);
                        }
                    }else{
                        result.append(lastNamePinyin.charAt(0));
                        if(fullname.length() > 1){
                            //名字：姓后面的字
                            PinYin namePinyin = HanziToPinyin.getPinYinKey(fullname.substring(1));
                            result.append(namePinyin.pinyinkey);
                        }
                    }
                }else{//姓没有指定的拼音
                    PinYin pinyin = HanziToPinyin.getPinYinKey(fullname);
                    result.append(pinyin.pinyinkey);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return StringUtil.convertWithFormat(result.toString());
    }
    
    /**
     * Asks ConfigurationManager for an override of the first two characters, then of the first
     * character alone; a one-character name tries only itself. Returns null when there is no
     * override or when the input is null or empty.
     */
    public static String getLastNamePinyin(String fullname){
        String lastNamePinyin = null;
        if (fullname != null && !"".equals(fullname)) {
            if(fullname.length() >= 2){
                lastNamePinyin = ConfigurationManager.getInstance().getLastNamePinyin(fullname.substring(0, 2));
                if(lastNamePinyin == null){
                    lastNamePinyin = ConfigurationManager.getInstance().getLastNamePinyin(fullname.substring(0, 1));
                }
            }else{
                lastNamePinyin = ConfigurationManager.getInstance().getLastNamePinyin(fullname.substring(0, 1));
            }
        }
        return lastNamePinyin;
    }

}
