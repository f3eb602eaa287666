/*
 * Filters in-memory lists by a typed keyword. searchString builds two case-insensitive regexes
 * from the keyword and keeps each item if any of its category key strings matches either one.
 * searchStringSnippable delegates matching to each item's snippetMatched and drops repeats per
 * snippet id.
 */
package com.chinamobile.cmi.jego.util;

import com.chinamobile.cmi.jego.bean.contact.Phone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SearchStringHelper<T extends ICompareDataTrait> {

	private static final String TAG = "SearchStringHelper";

	private SearchStringHelper() {

	}

	public static List<Phone> searchPhone(List<Phone> list, String key) {
		List<Phone> reslist = new ArrayList<Phone>();
		return reslist;
	}

	/**
	 * Filters the list by matching the keyword against each item's search
	 * key strings for the given category.
	 * 
	 * @param list
	 *            source arraylist
	 * @param key
	 *            keyword
	 * @param iCatgory
	 *            search category passed to getSearchKeyStringList
	 * @return matching items
	 */
	public static <T extends ICompareDataTrait> List<T> searchString(
			List<T> list, String key, int iCatgory) {
		List<T> resultlist = new ArrayList<T>();

		// A null key throws here, before any list check.
		String keyword = Pattern.quote(key.toUpperCase());
		String noquotekeyword = key.toUpperCase();
		// Builds the gap pattern: each keyword character is quoted and followed by [^A-Z]*+, so
		// for "ab" the uppercased "AB" also matches "A-B" or "A 1B".
		StringBuffer mohukey = new StringBuffer();
		mohukey.append(RULE_SYMBOL);
		for (int icount = 0; icount < noquotekeyword.length(); icount++) {
			mohukey.append(Pattern.quote(String.valueOf(noquotekeyword.charAt(icount))));
			mohukey.append(MORE_NO_ENGLISH);
		}
		mohukey.append(RULE_SYMBOL);
		// The contiguous pattern, matching the whole quoted keyword in one run.
		String rule = String.format(RULE_SYMBOL + "%s" + RULE_SYMBOL, keyword);

		Pattern pattern = Pattern.compile(mohukey.toString(),
				Pattern.CASE_INSENSITIVE);
		Pattern mohupattern = Pattern.compile(rule, Pattern.CASE_INSENSITIVE);

		// A null or empty list gives an empty result.
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				List<String> sourcewordlist = list.get(i)
						.getSearchKeyStringList(iCatgory);
				// An item with no key strings ends the search and returns the whole input list,
				// dropping matches gathered so far.
				if (sourcewordlist.isEmpty() || keyword.length() == 0)
					return list;

				for (int j = 0; j < sourcewordlist.size(); j++) {
					String sourceword = sourcewordlist.get(j);

					if (sourceword != null) {
						Matcher matcher = pattern.matcher(sourceword);

						// The gap pattern is tried first, the contiguous one only if it fails;
						// break keeps each item in the result at most once.
						if (matcher.find()) {
							resultlist.add(list.get(i));
							break;
						} else {
							Matcher temmatcher = mohupattern.matcher(sourceword);
							if (temmatcher.find()) {
								resultlist.add(list.get(i));
								break;
							}
						}
					}
				}
			}
		}

		return resultlist;
	}

	/**
	 * Returns the items whose snippet matches the keyword, skipping repeats
	 * of an equal item with the same snippet id.
	 */
	public static <T extends ISnippeable> List<T> searchStringSnippable(
			List<T> searchlist, String keyword) {
		List<T> resultlist = new ArrayList<T>();
		// Maps each snippet id to the item most recently added for it.
		HashMap<Long, ISnippeable> tempMap = new HashMap<Long, ISnippeable>();
		try {
			if (searchlist != null && searchlist.size() > 0) {
				for (int i = 0; i < searchlist.size(); i++) {

					ISnippeable sInfo = searchlist.get(i);
					long id = sInfo.getSnippeInfoId();
					if (searchlist.get(i).snippetMatched(keyword)) {
						if (!tempMap.containsKey(id) ) {
							tempMap.put(id, sInfo);
							resultlist.add(searchlist.get(i));
						}else if(tempMap.containsKey(id) && !tempMap.get(id).equals(sInfo) ){
							tempMap.put(id, sInfo);
							resultlist.add(searchlist.get(i));
						}
					}
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return resultlist;
	}
	
	private final static String RULE_SYMBOL = ".?";
	private final static String MORE_NO_ENGLISH = "[^A-Z]*+";

}
