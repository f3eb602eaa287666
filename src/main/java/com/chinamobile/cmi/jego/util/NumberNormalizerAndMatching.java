/*
 * Rewrites phone numbers into "+" country-code form and resolves a number to a contact name from
 * the T_PHONE and T_CONTACT tables. numberMatchingStep first tries an exact number lookup; failing
 * that, it strips a "+", "00", country-code or trunk "0" prefix and falls back to a suffix LIKE
 * search. The suffix search keeps only rows whose full number is an optional prefix followed by
 * the target. All regex tests go through checkAnyLetterIsYouNeed, which needs a whole-string
 * match. nationaal and areaCode are mutable public statics, empty by default, inserted into
 * regexes unquoted and read afresh on every call.
 */
package com.chinamobile.cmi.jego.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.dao.DatabaseManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumberNormalizerAndMatching {
	public static String areaCode = "";
	public static String nationaal = "";
	public static String plus = "+";
	/**
	 * A union class of digits and "+"; with whole-string matching it accepts only such characters,
	 * and it also accepts the empty string.
	 */
	public static String regexAllFigure = "[\\d[\\+]]*$";
	public static String regexFirstLetterIsPlus = "\\+.*$";
	public static String regexFirstTwoLetterISZero = "[0]{2}.*$";
	public static String regexFirstLetterIsZero = "[0].*$";
	
	/**
	 * Built on each call, so it follows later changes to nationaal and areaCode.
	 */
	public static String regexNumberFromDB() {
		// Example: with nationaal "44" and areaCode "20" this yields
		// ((\+|00){0,1}44){0,1}((0){0,1}20){0,1}, so "+4420", "020" and "" are all accepted
		// prefixes.
		return "((\\+|00){0,1}" + nationaal + ")"
			+ "{0,1}((0){0,1}" + areaCode + "){0,1}";
	}
	public static String numberNormalizerStep(String number) {
		
		// A null or blank number is returned unchanged.
		if( number == null || number.trim().length() <= 0 ) return number;
		
		// Any other character, such as a space or dash, means no rewriting; with nationaal "44"
		// and areaCode "20", "0012" becomes "+12", "12" becomes "+442012" and "012" becomes
		// "+4412".
		if (!checkAnyLetterIsYouNeed(regexAllFigure, number)) {
			return number;
		} else if (checkAnyLetterIsYouNeed(regexFirstLetterIsPlus, number)) {
			// +XXXXXXXX
			return number;
		} else if (checkAnyLetterIsYouNeed(regexFirstTwoLetterISZero, number)) {
			// 00XXXXXXXXXX
			number = replaceFirstTwoLetter2Plus(number);
		} else if (!checkAnyLetterIsYouNeed(regexFirstLetterIsZero, number)) {
			//XXXXXXXXX
			number = addPlusNationaalAreaCode(number);
		} else {
			//0XXXXXXXXX
			number = delFirstWord("0", number);
			number = addPlusNationaal(number);
		}
		return number;
	}

	public static String numberMatchingStep(String targetNum) {
		
		// A null or blank target gives "" without any database access.
		if( targetNum == null || targetNum.trim().length() <= 0 ) return "";
		
		String matchingTargetNum = targetNum;
		String name = "";
		// Both branches run the same exact lookup, and a name found there wins over all prefix
		// handling.
		if (!checkAnyLetterIsYouNeed(regexAllFigure, targetNum)) {
			name = getContectByNumFromDB(matchingTargetNum);
			if(!"".equals(name)){
				return name;
			}
		} else {
			name = getContectByNumFromDB(matchingTargetNum);
			if(!"".equals(name)){
				return name;
			}
		}

		boolean firstLetterIsPlus = checkAnyLetterIsYouNeed(
				regexFirstLetterIsPlus, matchingTargetNum);
		// Despite its name, this flag tests for two leading zeros; a single leading zero is
		// handled in the else branch.
		boolean fisrtLetterIsZero = checkAnyLetterIsYouNeed(
				regexFirstTwoLetterISZero, matchingTargetNum);
		
		//+XXXXXXXX or 00XXXXXXXX
		if (firstLetterIsPlus || fisrtLetterIsZero) {	
			if(firstLetterIsPlus)
				matchingTargetNum = delFirstWord("\\+",matchingTargetNum);
			if(fisrtLetterIsZero)
				matchingTargetNum = delFirstWord("00",matchingTargetNum);
			// After the international prefix is stripped, a leading country code is removed and
			// area-code handling follows; if nationaal is empty this always matches and nothing is
			// removed.
			if (checkAnyLetterIsYouNeed(nationaal + ".*$", matchingTargetNum)) {									
				name = matchingAreaAndNationaal(delFirstWord(nationaal, matchingTargetNum));
			} else {
				name = getContectByNumFromLikeDB(matchingTargetNum);
			}
		} else {
			//0XXXXXXXXX
			if(checkAnyLetterIsYouNeed(regexFirstLetterIsZero,matchingTargetNum)){
				// The single leading "0" is dropped and the rest goes through area-code matching.
				name = matchingAreaAndNationaal(delFirstWord("0", matchingTargetNum));
			//XXXXXXX
			}else{
				name = getContectByNumFromLikeDB(matchingTargetNum);
			}
		}		
		return name;
	}

	public static String matchingAreaAndNationaal(String matchingTargetNum){
		// If this guard fails, only the plain suffix lookup is done.
		if(areaCode != null && !"".endsWith(areaCode)){
			// Example: with areaCode "20", "201234" is searched as the suffix "1234".
			if (checkAnyLetterIsYouNeed(areaCode + ".*$", matchingTargetNum)) {
				// number starts with the area code
				matchingTargetNum = getContectByNumFromLikeDB(delFirstWord(areaCode,matchingTargetNum));
			} else {
				matchingTargetNum = getContectByNumFromLikeDB(matchingTargetNum);
			}
		}else{
			matchingTargetNum = getContectByNumFromLikeDB(matchingTargetNum);
		}
		return matchingTargetNum;
	}
	//用号码搜索数据库中是否有此联系人
	public static String getContectByNumFromDB(String targNum){
		Logger.i("----NumberNormalizerAndMatching----");
		Logger.i("--getContectByNumFromDB()--");
		// An exact match on the stored number joined to its contact; if several rows match, the
		// first row's name is returned.
		String sql = "SELECT C.NAME FROM T_PHONE P,T_CONTACT C WHERE P.NUMBER = ? AND C.ID = P.FK_CONTACT  ;";
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursorPHONE = db.rawQuery(sql, new String[] { targNum });
		if(cursorPHONE.getCount() <= 0){
			cursorPHONE.close();
			return "";
		}else{
			cursorPHONE.moveToFirst();
			String name = cursorPHONE.getString(cursorPHONE.getColumnIndex("NAME"));
			cursorPHONE.close();
					return name;
		}	
	}
	
    public static String getContectByNumFromLikeDB(String targeNum) {
    	Logger.i("----NumberNormalizerAndMatching----");
    	Logger.i("----getContectByNumFromDB()--");
    	// A blank target returns "" before querying, since "%" alone would match every row.
    	if(targeNum == null || targeNum.trim().length() == 0)return "";
    	
    	String sql = "SELECT * FROM T_PHONE WHERE NUMBER LIKE ?";
    	SQLiteDatabase db = getWritableDatabase();
		// The leading "%" makes LIKE an ends-with search, which the regex check below then
		// narrows.
		Cursor cursor= db.rawQuery(sql, new String[] { "%" + targeNum });
		if(cursor.getCount() <= 0 ){
			cursor.close();
			return "";
		}else{
			int indexNUMBER = cursor.getColumnIndex("NUMBER");
			int indexID = cursor.getColumnIndex("FK_CONTACT");
			String  FK_CONTACT_ID = null;
			List<String> idList = new ArrayList<String>();
			List<String> numList = new ArrayList<String>();
			int time = 0;
			int index = cursor.getCount();
			cursor.moveToFirst();
			for(int i = 0; i < index; i++){
				String id = String.valueOf(cursor.getInt(indexID));
				String number = cursor.getString(indexNUMBER);
				// A row counts only if its whole number is an optional national or area prefix
				// followed by targeNum. targeNum enters the regex quoted.
				if(checkAnyLetterIsYouNeed(regexNumberFromDB() + Pattern.quote(targeNum), number)){
					idList.add(id);
					numList.add(number);
					time++;
				}
				cursor.moveToNext();
			}
			cursor.close();
			//如果只搜索到一个，就直接显示名字
			if( time == 1){
				// The id comes from getInt, so only digits are concatenated into the SQL.
				String contactSQL = "SELECT NAME  FROM T_CONTACT WHERE ID = "+ idList.get(0);
				Cursor cursorContact = db.rawQuery(contactSQL, null);
				if(cursorContact.getCount() <= 0){
					cursorContact.close();
					return "";
				}else{
					cursorContact.moveToFirst();
					int indexNAME = cursorContact.getColumnIndex("NAME");
					cursorContact.moveToFirst();
					String contactName = cursorContact.getString(indexNAME);
					cursorContact.close();
					return contactName;
				}
			}else if(time > 1) {
				// An exact equal stops the loop. Otherwise the last number with the +nationaal prefix
				// wins, else the first candidate. Example: unprefixed ids [3,7,9] give 3, or 7 if the
				// second number equals targeNum.
				int fornum = 0;
				for(String s : numList){				
					if(targeNum.equals(s)){
						FK_CONTACT_ID = idList.get(fornum);
							break;
					}else if (checkAnyLetterIsYouNeed("\\+"+nationaal+".*"+ Pattern.quote(targeNum), s)) {
							FK_CONTACT_ID = idList.get(fornum);
					}
						else if(FK_CONTACT_ID == null){
						FK_CONTACT_ID = idList.get(fornum);
						}
					fornum++;
						}
				// With more than one candidate the loop always assigns an id, because the first
				// candidate is taken while FK_CONTACT_ID is still null.
				String contactSQL = "SELECT NAME FROM T_CONTACT WHERE ID = "+ FK_CONTACT_ID;
				Cursor cursorContact = db.rawQuery(contactSQL, null);
				if(cursorContact.getCount() <= 0){
					cursorContact.close();
					return "";
				}else{
					int indexNAME = cursorContact.getColumnIndex("NAME");
					cursorContact.moveToFirst();
					//不会去触发indexoutofboundsExceptionexception
					String contactName = cursorContact.getString(indexNAME);
					cursorContact.close();
					return contactName;
				}
			}
			// Rows matched the LIKE but none passed the prefix regex, so no name is returned.
			return "";
		}
	}
	/**
	 * Fetches the writable database on each call through the context held by ConfigurationManager.
	 */
	public static SQLiteDatabase getWritableDatabase() {
		return DatabaseManager.getInstance(ConfigurationManager.getInstance().getContext())
				.getSQLBDHelper().getWritableDatabase();
	}
	/**
	 * check whether the whole @param targetStr matches the regex @param needString
	 * @param needString regex
	 * @param targetStr target number
	 * @return true if the whole target matches
	 */
	public static boolean checkAnyLetterIsYouNeed(String needString,
			String targetStr) {
		// The pattern is compiled on every call, and matches() requires the whole string to match,
		// not just a prefix.
		Pattern pattern = Pattern.compile(needString);
		Matcher matcher = pattern.matcher(targetStr);
		return matcher.matches();
	}

	/**
	 * remove the first match of a regex
	 * @param delWord regex to remove
	 * @param targeStr target string
	 * @return the string without the first match
	 */
	public static String delFirstWord(String delWord, String targeStr) {
		// delWord is a regex, so a literal plus must be passed as "\\+"; only the first match is
		// removed, wherever it occurs.
		Pattern pattern = Pattern.compile(delWord);
		targeStr = pattern.matcher(targeStr).replaceFirst("");
		return targeStr;
	}

	public static String addPlusNationaal(String number) {
		return plus + nationaal + number;
	}

	public static String addPlusNationaalAreaCode(String number) {
		return plus + nationaal + areaCode + number;
	}

	public static String replaceFirstTwoLetter2Plus(String number) {
		// Only the first "00" becomes "+"; numberNormalizerStep calls this only after checking
		// that the number starts with "00".
		Pattern pattern = Pattern.compile("00");
		number = pattern.matcher(number).replaceFirst("+");
		return number;
	}
}
