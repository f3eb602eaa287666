/*
 * Builds and takes apart the phone-number URIs used for calling: tel: and sip: forms, plus a
 * formatted URI produced by MtcUri with the SIP registration realm read from MtcCliDb. The parse
 * methods cut the number out of a tel: URI between ':' and the first ';', and out of a sip: URI by
 * dropping "sip:" and anything from '@'. generAvaUri chains the two directions, parsing a URI and
 * then formatting the number again. Every method is static and keeps no state.
 */
package com.chinamobile.cmi.jego.util;

import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.zenrimex.lemon.mtc.MtcCliDb;
import com.zenrimex.lemon.mtc.MtcUri;

public class URIHelper {

    /**
     * the class tag.
     */
    private static final String TAG = "URIHelper";

    /**
     * Adds "tel:" in front without checking the number; null gives "tel:null".
     */
    public static String generateURI(String phoneNumber) {
        LoggerUtil.d("GEN", "URIHelper", "generateURI", "phoneNumber=" + phoneNumber);
        return "tel:"+phoneNumber;
    }

    public static String parsePhoneNumber(String uri) {
        LoggerUtil.d("GEN", "URIHelper", "parsePhoneNumber", "uri=" + uri);
        // Removes every "tel:" occurrence, not only a leading one; a null URI throws.
        return uri.replace("tel:","");
    }

    /**
     * Formats the number as a URI in the SIP registration realm; when MtcUri gives null the input
     * number is returned unchanged.
     */
    public static String genertateAUri(String phoneNumber) {
        String ret = MtcUri.format(phoneNumber, MtcCliDb.getSipRegRealm(), false);
        if (ret == null && phoneNumber != null) {
            LoggerUtil.d("GEN", "URIHelper", "genertateAUri", "ret == null phoneNumber=" + phoneNumber);
        } else {
            phoneNumber = ret;
        }
        return phoneNumber;
    }

    /**
     * A null URI gives "". Any URI that starts with "tel" keeps the text between the first ':' and
     * the first ';', so "tel:12345;x=y" gives "12345". Every other URI has "sip:" removed and is
     * cut before the first '@', so "sip:12345@host" gives "12345".
     */
    public static String parseUriPhoneNumber(String uri) {
        String ret;
        if (uri == null) {
            LoggerUtil.d("GEN", "URIHelper", "parseUriPhoneNumber", "uri == null ");
            return "";
        } else {
            if (uri.startsWith("tel")) {
                if (!uri.contains(";")) {
                    ret = uri.substring(uri.indexOf(":") + 1, uri.length());
                } else {
                    ret = uri.substring(uri.indexOf(":") + 1, uri.indexOf(";"));
                }
            } else {
                ret = uri.replace("sip:", "");
                if (ret.indexOf("@") >= 0) {
                    ret = ret.substring(0, ret.indexOf("@"));
                }
            }
            return ret;
        }
    }

    public static String parseTelUriPhoneNumber(String uri){
        String ret;
        if (uri == null) {
            LoggerUtil.d("GEN", "URIHelper", "parseUriPhoneNumber", "uri == null ");
            return "";
        } else {
            if (uri.startsWith("tel")) {
                if (!uri.contains(";")) {
                    ret = uri.substring(uri.indexOf(":") + 1, uri.length());
                } else {
                    int ctx = uri.indexOf("phone-context=");
                    // 14 is the length of "phone-context=", so everything after it up to the end
                    // of the URI becomes the prefix. For example "tel:5678;phone-context=+1234"
                    // gives "+1234" + "5678" = "+12345678"; without the parameter the prefix is
                    // "".
                    String prefix = ctx < 0 ? "" : uri.substring(ctx + 14, uri.length());
                    String tel = uri.substring(uri.indexOf(":") + 1, uri.indexOf(";"));
                    ret = prefix + tel;
                }
            } else {
                ret = uri.replace("sip:", "");
                if (ret.indexOf("@") >= 0) {
                    ret = ret.substring(0, ret.indexOf("@"));
                }
            }
            return ret;
        }
    }


    /**
     * Null gives "", and a URI that PhoneUtils marks as anonymous gives a fixed placeholder
     * address. tel: URIs are cut as in parseUriPhoneNumber. Any other URI returns its text with
     * "sip:" removed and cut before the first '@', so any ';' parameters before the '@' remain.
     */
    public static String parseNumberFromUri(String uri) {
        LoggerUtil.d("GEN", "URIHelper", "parseNumberFromUri", "uri=" + uri);
        String ret = "";
        if(uri == null) {
            return ret;
        }else if (PhoneUtils.isAnonymous(uri)) {
            return "Anonymous@Anonymous.invalid";
        }else{
            if(uri.startsWith("tel")){
                if (!uri.contains(";")) {
                    ret = uri.substring(uri.indexOf(":")+1,uri.length());
                } else {
                    ret = uri.substring(uri.indexOf(":") + 1, uri.indexOf(";"));
                }
            }else{
                if (!uri.contains(";")) {
                    ret = uri.substring(uri.indexOf(":")+1,uri.length());
                } else {
                    ret = uri.substring(uri.indexOf(":") + 1, uri.indexOf(";"));
                }
                ret = uri.replace("sip:","");
                LoggerUtil.d("GEN", "URIHelper", "parseNumberFromUri",
                        " ret:" + ret + " index:" + ret.indexOf("@") +" lengh:"+ret.length());
                if(ret.indexOf("@")>=0)
                    ret = ret.substring(0,ret.indexOf("@"));
            }
            LoggerUtil.d("GEN", "URIHelper", "parseNumberFromUri", "ret " + ret);
            return ret;
        }
    }

    /**
     * Returns its argument unchanged after logging it.
     */
    public static String parseNumber(String phoneNumber) {
        LoggerUtil.d("GEN", "URIHelper", "parseNumber", "phoneNumber=" + phoneNumber);
        return phoneNumber;
    }

    public static String getDomainName() {
        String ret = ConfigurationManager.getInstance().getServerDomainName();
        LoggerUtil.d("GEN", "URIHelper", "getDomainName", "ret " + ret);
        return ret;
    }
    /**
     * Takes the number out of a tel: or sip: URI, then formats it in the registration realm
     * through genertateAUri; a null URI turns into "" before formatting.
     */
    public static String generAvaUri(String uri) {
        String phone = URIHelper.parseUriPhoneNumber(uri);
        return URIHelper.genertateAUri(phone);
    }
}
