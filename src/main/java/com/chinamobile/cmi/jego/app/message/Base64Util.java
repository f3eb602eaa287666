/*
 * Converts IM message bodies to and from a MIME-style form in which a Content-Transfer-Encoding:
 * base64 header and a blank line come before the Base64 text. Decoding first rewrites any header
 * spelling the regex accepts into the fixed BASE64_FLAG. It then either Base64-decodes what
 * follows the flag or, with no such header, keeps only the text after the first blank line.
 */
package com.chinamobile.cmi.jego.app.message;

import android.util.Base64;

import com.chinamobile.cmi.jego.util.LoggerUtil;

import java.io.UnsupportedEncodingException;

public class Base64Util {
    private static final String TAG = "Base64Util";
    private static final String BASE64_FLAG = "Content-Transfer-Encoding: base64\r\n\r\n";
    /**
     * Case-insensitive, allows any run of whitespace after the colon, and matches only when the
     * header is followed directly by CRLF CRLF.
     */
    private static final String BASE64_FLAG_REGEX = "(?i)(Content-Transfer-Encoding:\\s{0,}base64)\r\n\r\n";
    
    public static String decodeBase64(String imContent) {
        LoggerUtil.d("IM", TAG, "decodeBase64", "imContent=" + imContent);
        if (imContent != null) {        	
        	// Normalising first lets the contains and indexOf below look for one exact string.
        	imContent = imContent.replaceAll(BASE64_FLAG_REGEX, BASE64_FLAG);
        	if(imContent.contains(BASE64_FLAG)){
        		// Base64 body follows the transfer-encoding header
        		String strTmp = BASE64_FLAG;
        		int startPos = imContent.indexOf(strTmp) + strTmp.length();
        		// Everything after the first flag is decoded; for example,
        		// content-transfer-encoding: base64 then CRLF CRLF then aGk= yields hi.
        		byte[] bContent = Base64.decode(imContent.substring(startPos), Base64.DEFAULT);
        		try {
					imContent = new String(bContent, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					imContent = new String(bContent);
					e.printStackTrace();
				}
        	}
        	else{
        		// Plain body starts after the first blank line
        		String strTmp = "\r\n\r\n";
        		LoggerUtil.d("IM", TAG, "decodeBase64", "ret index=" + imContent.indexOf(strTmp));
        		// With no blank line the content is returned as it came; a null input is returned
        		// as null.
        		if(imContent.indexOf(strTmp) >= 0){
	        		int startPos = imContent.indexOf(strTmp) + strTmp.length();
	        		imContent = imContent.substring(startPos);
        		}
        	}
        }
        LoggerUtil.d("IM", TAG, "decodeBase64", "ret imContent=" + imContent);
        return imContent;
    }
    
    
    public static String getBase64Flag() {
    	return BASE64_FLAG;
    }
    
    public static String getBase64FlagRegex() {
    	return BASE64_FLAG_REGEX;
    }
    
    public static String encodeBase64(String message) {
    	LoggerUtil.d("IM", TAG, "encodeBase64", "imContent=" + message);
    	// NO_WRAP keeps the Base64 text on one line. message must not be null, and its bytes use
    	// the platform default charset, whereas decoding assumes UTF-8.
    	String imContent = BASE64_FLAG + Base64.encodeToString(message.getBytes(), Base64.NO_WRAP);
    	LoggerUtil.d("IM", TAG, "encodeBase64", "ret imContent=" + imContent);
        return imContent;
    }
    
}
