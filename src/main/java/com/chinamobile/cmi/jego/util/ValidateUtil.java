/*
 * Validates phone numbers against regexes and rewrites dialed numbers into a "+"-prefixed
 * international form. getNumberStandard picks the path. Numbers already starting with "+" go
 * straight to getNumberNoTrunkPrefix. All-digit numbers either have a known international dialing
 * prefix for the home code swapped for "+", or get that code put in front. Other strings are kept
 * as typed. The dialing prefixes come from the shared countryCodeList, which initCountryCodes
 * fills from a decrypted asset; until it runs, only "00" is recognised. Every non-blank result
 * passes through the trunk-digit cleanup of getNumberNoTrunkPrefix.
 */
package com.chinamobile.cmi.jego.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidateUtil {
    /**
     * Fallback international prefix, used only when no prefixes for the home code are loaded; it
     * is replaced by "+".
     */
    private static final String DEFAULTNATIONCODE = "00";
    
    private static final String TAG = "ValidateUtil";
    public static final String REGEX_NUMBER = "^\\d+$";
    /**
     * Matches any text that ends in one or two CRLF pairs.
     */
    public static final String REGEX_HTTP_HEADER = "^.*(\\r\\n){1,2}";
    
    /**
     * Compiled once and shared; matches strings made only of digits, at least one.
     */
    private static Pattern digitPattern = Pattern.compile(REGEX_NUMBER);
    /**
     * Raw lines loaded by initCountryCodes; it is null until then, which makes every prefix lookup
     * return an empty list.
     */
    private static List<String> countryCodeList; 
    
    /** 
     * validatePhoneNum
     * @param phoneNum String
     * @return boolean
     */
    public final static boolean validatePhoneNum(String phoneNum) {
        Logger.v("ValidateUtil validatePhoneNum(String phoneNum) Access");
        // Whole-string match: at least one character, and every character is a digit, '*', '#' or
        // '+'. So "" gives false and "+86#1" gives true.
        Pattern p = Pattern.compile("^[*#+\\d]+$");
        Matcher m = p.matcher(phoneNum);
        return m.matches();
    }
    
    /*
     * the method is used to validate the string with
     * the regex-expression
     */
    public static boolean validateType(String value, String regex) {
        Logger.v("ValidateUtil validateType(String value, String regex) Access");
        // The regex is compiled on every call, and the whole value must match, not just a part of
        // it.
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(value);
        return m.matches();
    }

    
    /** 
     * getNumberStandard
     * @param userNumber String
     * @return String
     */
    public static String getNumberStandard(String userNumber) {
        // Stays "" for null or blank input, and that "" is what the method then returns.
        String standardNumber = "";
        
        if ((userNumber != null) && !"".equals(userNumber.trim())) {
            // Already international, so only the trunk-digit cleanup is applied.
            if (userNumber.startsWith("+")) {
                standardNumber =  getNumberNoTrunkPrefix(userNumber);

            } else {
                /** 
                 * number start with country code  ,need turn +
                 */
                if (digitPattern.matcher(userNumber).matches()) {
                    // All-digit number: look up the dialing prefixes recorded for the home code
                    // NumberNormalizerAndMatching.nationaal.
                    ArrayList<String> countrySources = getCountryCodeSourceByCode(NumberNormalizerAndMatching.nationaal);
                    if (countrySources.size() > 0) {
                        Iterator<String> iterator = countrySources.iterator();
                        while (iterator.hasNext()) {
                            String countrySource = iterator.next();
                            // The first matching prefix in file order wins. It is swapped for "+",
                            // so with prefix "00" the number "0044123" becomes "+44123", and the
                            // result then goes through the trunk cleanup.
                            if (userNumber.startsWith(countrySource)) {
                                LoggerUtil.d("CALL", TAG, "getNumberStandard()", 
                                        "[match country code succed number= " + userNumber + " ]");
                                return getNumberNoTrunkPrefix(userNumber.replaceFirst(countrySource, "+"));
                            }
                        }
                        LoggerUtil.d("CALL", TAG, "getNumberStandard()", "[match failed ]");
                        // No prefix matched, so the number is treated as national and nationaal is
                        // put in front of it unchanged.
                        return getNumberNoTrunkPrefix(NumberNormalizerAndMatching.nationaal + userNumber);
                    } else {
                        // Reached when no prefixes are known, including when initCountryCodes
                        // never ran; "00" is then the only prefix recognised.
                        if (userNumber.startsWith(DEFAULTNATIONCODE)) {
                            standardNumber =  userNumber.replaceFirst(DEFAULTNATIONCODE, "+");
                        } else {
                            standardNumber =  NumberNormalizerAndMatching.nationaal + userNumber;   
                        }
                    }
                } else {
                    // Strings with non-digits, such as '*', '#' or spaces, are kept as typed. The
                    // cleanup below leaves them alone unless they start with "+".
                    standardNumber = userNumber;   
                }
                
                standardNumber =  getNumberNoTrunkPrefix(standardNumber);
            }
        }
        return standardNumber;
    }
    
    /** 
     * getNumberNoTrunkPrefix
     * @param standardNumber String
     * @return String
     */
    public static String getNumberNoTrunkPrefix(String standardNumber) {
        String numberNoTrunkPrefix = "";

        LoggerUtil.d("CALL", TAG, "getNumberNoTrunkPrefix", "standardNumber= " + standardNumber);
        
        // Null or blank input gives "".
        if ((standardNumber == null) || "".equals(standardNumber.trim())) {
            return   numberNoTrunkPrefix;
        }
        
        // Only the first match after the code is removed: "+11555" becomes "+1555" and "+860138"
        // becomes "+86138". Numbers with other codes pass through unchanged.
        if (standardNumber.startsWith("+1")) {
            /**
             *USA +11 => +1
             **/

            numberNoTrunkPrefix = standardNumber.replaceFirst("\\+11", "\\+1");

        } else if (standardNumber.startsWith("+86")) {

            /**
             *China +8600 => +860
             **/
            numberNoTrunkPrefix = standardNumber.replaceFirst("\\+860", "\\+86");

        } else if (standardNumber.startsWith("+82")) {
            /**
             *South Korea +8200 => +820
             **/
            numberNoTrunkPrefix = standardNumber.replaceFirst("\\+820", "\\+82");

        } else if (standardNumber.startsWith("+81")) {

            /**
             *Japan +8100 => +810
             **/
            numberNoTrunkPrefix = standardNumber.replaceFirst("\\+810", "\\+81");

        } else {
            numberNoTrunkPrefix = standardNumber;
        }
        return numberNoTrunkPrefix;
    }

    public static boolean isInviladNumber(String number, String regex) {
        // Returns true when the whole number matches regex; the regex is compiled on each call.
        Pattern p = Pattern.compile(regex);
        Matcher matcher = p.matcher(number);
        return matcher.matches();
    }
    
    /** 
     * getNumberStandard
     * @param userNumber String
     * @return String
     */
    public static String getNumberStandrad(String userNumber){
        // Plain alias of getNumberStandard with identical results.
        return getNumberStandard(userNumber);
    }
    
    /** 
     * initCountryCodes()   
     */
    public static void initCountryCodes(Context context) {
        // Reuses the same list object and clears it, so a reload replaces the lines rather than
        // appending to them.
        if (countryCodeList == null) {
            countryCodeList = new ArrayList<String>();  
        }
        countryCodeList.clear();
        BufferedReader br = null;
        InputStream is = null;
        try {
            is = context.getAssets().open("countrycodesource.txt");
            // The asset is read into one buffer sized by available(), then decrypted by EntryUtil
            // before being split into lines.
            byte[] bytes = new byte[is.available()];
            is.read(bytes);
            String fileContent = new String(bytes);
            fileContent = EntryUtil.decrypt(fileContent);
            br = new BufferedReader(new StringReader(fileContent));
            String line = br.readLine();
            while (line != null) {
                // Each line is stored as-is, including empty ones.
                countryCodeList.add(line);
                line = br.readLine();
            }
        } catch (NullPointerException e) {
            // Failures are only printed. The list keeps whatever lines were added before the
            // failure, possibly none.
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // The reader is closed before the stream; the null checks cover a failure that
                // happened before either was created.
                if (br != null) {
                    br.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            
        }
    }
    /**
     * 
     * getCountryCodeSourceByCode()
     * @param countryCode String
     * @return ArrayList<String>
     */
    private static ArrayList<String> getCountryCodeSourceByCode(String countryCode) {
        // Each line is read as "<prefix>:<code>".
        ArrayList<String> countrySources = new ArrayList<String> (1);
        if (countryCodeList != null) {
            String temp = ":" + countryCode; 
            for (String line : countryCodeList) {
                int index = line.indexOf(temp);
                // index > 0 needs a non-empty prefix, and the length test needs the code to end
                // the line. For code "44", the line "00:44" yields "00", while "00:440" and ":44"
                // are skipped.
                if (index > 0 && line.length() == index + temp.length()) {
                    countrySources.add(line.substring(0, index));
                }
            }
        }
        LoggerUtil.d("CALL", TAG, "getCountryCodeSourceByCode()", "[countrySources size:" + countrySources.size() + "]");
        return countrySources;
    }
}
