/*
 * Feeds a ListView of country entries, each a string holding a name followed by '+' and a dialing
 * code, grouped under header rows. Construction first loads a character-to-number table from an
 * asset file into the static countryCodeMap. It then wraps each input string in a ListBuddy whose
 * group key is an uppercase letter or '#', or, in traditional Chinese mode, a number read from
 * that table. makeSepratedBuddies interleaves header rows with the entries in their given order,
 * and getView draws both kinds from one layout. positionTo and getPosition let a caller jump from
 * an index key to the nearest header at or below it.
 */
package com.chinamobile.cmi.jego.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.util.HanziToPinyin;
import com.chinamobile.cmi.jego.util.UIUtity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CountryAdapter extends BaseAdapter {

	/**
	 * Static, so every adapter instance shares and refills the same map; in traditional Chinese
	 * mode makeNameValue reads it to turn a name's first character into its group number.
	 */
	private static final Map<String, String> countryCodeMap = new HashMap<String, String>();

	/**
	 * Returns the live map itself, so entries put through it land in countryCodeMap.
	 */
	public Map<String, String> getCountryCodeMapping() {
		return countryCodeMap;
	}

	/**
	 * One row of the list: either a country entry with content and id, or a header row where
	 * isSeparator is set and only nameValue is filled.
	 */
	public static class ListBuddy implements Comparable<ListBuddy> {
		public String content;
		public char nameValue;
		public boolean isSeparator = false;
		/**
		 * Index of the entry in the constructor's countries array; getIndex returns it for a list
		 * position.
		 */
		public int id;

		public ListBuddy(String name, int id) {
			this.nameValue = makeNameValue(name);
			this.content = name;
			this.id = id;
		}

		public ListBuddy(char n) {
			isSeparator = true;
			nameValue = n;
		}

		/**
		 * In traditional mode the key is the first character's mapped number from countryCodeMap,
		 * cast to a char. Otherwise A to Z is kept, other printable ASCII (33 to 126) and empty
		 * names become '#', and anything else goes through HanziToPinyin, keeping the pinyin key's
		 * first letter only if it is A to Z. Example: "france+33" gives 'F' and "1abc" gives '#'.
		 */
		private char makeNameValue(String nameSrc) {
			nameSrc = nameSrc.trim();
			char c;
			if (!TextUtils.isEmpty(nameSrc)) {
				if (UIUtity.isTraditionalChinese()) {
					c = nameSrc.charAt(0);
					c = (char) Integer.parseInt(countryCodeMap.get(String
							.valueOf(c)));
				} else {
					c = Character.toUpperCase(nameSrc.charAt(0));

					// Already an uppercase letter, so the key stays as is.
					if (c >= 'A' && c <= 'Z') {

					} else if (c >= 33 && c <= 126) {
						/* 基本拉丁文 */
						c = '#';
					} else {
						HanziToPinyin.PinYin pinYinKey = HanziToPinyin
								.getPinYinKey(String.valueOf(c));
						if (pinYinKey.pinyinkey == null) {
							c = '#';
						} else {
							c = pinYinKey.pinyinkey.charAt(0);
							if (c < 'A' || c > 'Z') {
								c = '#';
							}
						}
					}
				}
			} else {
				c = '#';
			}

			return c;
		}

		/**
		 * Orders by nameValue but puts '#' after every other key: if this key is '#' and the other
		 * is not, the result is 1; if only the other is '#', it is -1; equal keys give 0.
		 */
		public int compareTo(ListBuddy another) {
			int x = this.nameValue - another.nameValue;
			if (x == 0) {
				return 0;
			} else {
				if (nameValue == '#' || (another.nameValue != '#' && x > 0)) {
					return 1;
				} else {
					return -1;
				}
			}
		}
	}

	/**
	 * Rows in display order, headers included; getCount, getItem and getPosition all index into
	 * this list.
	 */
	private List<ListBuddy> mBuddies = new ArrayList<ListBuddy>();

	private Context mContext;
	/* 分割名称和区号的分隔符 */
	private final String PARAM_SEPARATOR_STRING = ":";
	/* 分隔符后无内容时使用的空值 */
	private final String NULL_STRING = "";
	/* テキストファイルの名称を保存するために、定数を使います */
	private final String EXCHANGE_LOCAL_PATH = "change_traditional_to_number.txt";
	private String[] countries;

	public CountryAdapter(Context context, String[] countries) {
		mContext = context;
		// The table must be loaded before the buddies are built, because makeNameValue reads
		// countryCodeMap in traditional Chinese mode.
		initExchangeFromAsset(EXCHANGE_LOCAL_PATH);
		mBuddies = makeSepratedBuddies(countries);
		this.countries = countries;
	}

	/**
	 * 读取assets中的文本文件，按行拆分为“名称:值”，存入countryCodeMap
	 */
	private void initExchangeFromAsset(final String path) {
		InputStream is = null;
		try {
			is = mContext.getAssets().open(path);
			// The buffer is sized by available() and filled by one read call, and the bytes are
			// decoded with the platform default charset.
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			final String exchange = new String(buffer);
			/**
			 * テキストの内容を行ごとに切り分けて、後にまた名前と値に分けて保存します
			 */
			String[] values = exchange.split("\r\n");

			// Lines are split only on CRLF. Each line of two or more characters is split at its
			// first ':' into key and value, so "X:12" maps "X" to "12"; shorter lines store the
			// text before ':' with NULL_STRING as the value.
			for (int i = 0; i < values.length; i++) {
				if (values != null) {
					if (values[i].length() > 1) {

						getCountryCodeMapping().put(
								values[i].substring(0, values[i]
										.indexOf(PARAM_SEPARATOR_STRING)),
								values[i].substring(values[i]
										.indexOf(PARAM_SEPARATOR_STRING)
										+ PARAM_SEPARATOR_STRING.length()));
					} else {
						getCountryCodeMapping().put(
								values[i].substring(0, values[i]
										.indexOf(PARAM_SEPARATOR_STRING)),
								NULL_STRING);
					}
				}
			}
		} catch (IOException e) {
		} finally {
			// An IOException is swallowed, leaving countryCodeMap with whatever it already held;
			// the stream is closed either way.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}

	}

	/**
	 * Wraps each name with its array index, then walks the names in their given order. A header
	 * row is inserted each time the key rises above the highest key seen so far, plus one '#'
	 * header before the first '#' entry. Because a header is added only on a rise, the input must
	 * already be in group order for each group to get its own header; keys A, A, B, # give rows
	 * [A], A, A, [B], B, [#], #.
	 */
	private List<ListBuddy> makeSepratedBuddies(String[] conNames) {
		List<ListBuddy> listBuddies = new ArrayList<ListBuddy>();

		for (int i = 0; i < conNames.length; i++) {
			listBuddies.add(new ListBuddy(conNames[i], i));
		}

		ListBuddy[] temp = new ListBuddy[listBuddies.size()];
		temp = listBuddies.toArray(temp);

		List<ListBuddy> listBuddies1 = new ArrayList<ListBuddy>();
		// '@' sits just below 'A', so the first letter key always opens a header, while '#' never
		// counts as a rise here.
		char separator = '@';
		// Starting value for numeric keys in traditional mode; any key above 2 opens the first
		// header.
		char twSeparator = 2;
		boolean findBottom = false;
		if (!UIUtity.isTraditionalChinese()) {
			// Index 34 is read directly, so this path needs at least 35 names; endsWith matches
			// when the content equals CHINESE_BILU or is a tail of it.
			if (CHINESE_BILU.endsWith(temp[34].content)){
				/* 第34项为秘鲁时，归入B分组 */
				temp[34].nameValue = 'B';
			}
			for (int i = 0; i < temp.length; i++) {
				if (temp[i].nameValue > separator) {
					separator = temp[i].nameValue;
					listBuddies1.add(new ListBuddy(temp[i].nameValue));
				} else if (!findBottom && temp[i].nameValue == '#') {
					listBuddies1.add(new ListBuddy('#'));
					findBottom = true;
				}
	
				listBuddies1.add(temp[i]);   
			}
			} else {
			/* 繁体中文时按映射得到的编号值分组 */
	            for (int i = 0; i < temp.length; i++) {
	                // Same rise-based grouping, applied to the numeric keys; if '#' (35) is above
	                // every earlier key, it opens a header through this branch instead of the '#'
	                // branch.
	                if (temp[i].nameValue > twSeparator) {
	                	twSeparator = temp[i].nameValue;
	                    listBuddies1.add(new ListBuddy(temp[i].nameValue));
	                } else if (!findBottom && temp[i].nameValue == '#') {
	                    listBuddies1.add(new ListBuddy('#'));
	                    findBottom = true;
	                }
	
	                listBuddies1.add(temp[i]);
	            }
	        }
	
	        return listBuddies1;
	    }
	
	    /**
	     * Group key of the row at position; for a header row this is the header's own key.
	     */
	    public char getSeprater(int position) {
	        ListBuddy name = getItem(position);
	        return name.nameValue;
	    }
	
	    public int getCount() {
	        return mBuddies.size();
	    }
	
	    /**
	     * An out-of-range position is caught here and yields null instead of throwing.
	     */
	    public ListBuddy getItem(int position) {
	    	ListBuddy res = null;
	        try {
	        	res = mBuddies.get(position);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return res;
	    }
	
	    public String getCountry(int position) {
	        ListBuddy getItem = getItem(position);
	        return getItem.content;
	    }
	
	    public long getItemId(int position) {
	    	return position;
	    }
	
	    /**
	     * Returns the header for spec or, failing that, the nearest lower one, and -1 if none is
	     * found. In the letter mode the walk starts at spec's first character and steps down while
	     * at or above 'A' or equal to '#', so "D" with no D header but a C header returns C's
	     * position. In traditional mode spec is a decimal number or "#", and the walk steps down
	     * while the value is at least 3.
	     */
	    public int positionTo(String spec) {
	        if (!UIUtity.isTraditionalChinese()) {
	            char temp = spec.charAt(0);
	            while (temp >= 'A' || temp == '#') {
	                int position = getPosition(temp);
	                if (position > -1) {
	                    return position;
	                }
	                temp--;
	            }
	        } else {
	            char temp = '#';
	            if (!spec.equals("#")) {
	                int i = Integer.parseInt(spec);
	                temp = (char) i;
	            }
	            while (temp >= 3 || temp == '#') {
	                int position = getPosition(temp);
	                if (position > -1) {
	                    return position;
	                }
	                temp--;
	            }
	        }
	        return -1;
	    }
	
	private static final String CHINESE_BILU="秘鲁+51";
	private static final char CHARACTER_BOTTOM='#';

	/**
	 * Linear scan for the first header row whose key equals spec.
	 */
	private int getPosition(char spec) {
		int position = -1;
	
		for (int i = 0; i < mBuddies.size(); i++) {
	
			if ((mBuddies.get(i)).isSeparator
					&& (mBuddies.get(i)).nameValue == spec) {
				position = i;
				break;
			}
		}
	
		return position;
	}

	/**
	 * @param position :列表中的位置
	 * @return ：该项在国家数组中的下标
	 */
	public int getIndex(int position) {

		ListBuddy getItem = getItem(position);

		return getItem.id;
	}

	/**
	 * Both row kinds share one layout and a recycled view may come from either kind, so each
	 * branch sets the visibility of both the separator and country_row.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		ListBuddy lb = getItem(position);
		if (lb.isSeparator) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.country_list_raw_buddy, null);
			}
			TextView separator = (TextView) convertView.findViewById(R.id.separator);
			separator.setVisibility(View.VISIBLE);
			if (UIUtity.isTraditionalChinese()) {
			    // Traditional keys are numbers stored as chars, so a key of 12 shows "12".
			    String str = String.valueOf((int) lb.nameValue);
			    separator.setText(str);
			} else {
			    separator.setText(String.valueOf(lb.nameValue));
			}
		    convertView.findViewById(R.id.country_row).setVisibility(View.GONE);
		} else {
		    if (convertView == null) {
		        convertView = LayoutInflater.from(mContext).inflate(R.layout.country_list_raw_buddy, null);
		    }
		    convertView.findViewById(R.id.separator).setVisibility(View.GONE);
		    convertView.findViewById(R.id.country_row).setVisibility(View.VISIBLE);
		    // Content is split at the first '+': "秘鲁+51" shows "秘鲁" as the name and "+51" as the
		    // code, plus sign kept.
		    int splitIndex = lb.content.indexOf("+");
		    TextView countryName = (TextView) convertView.findViewById(R.id.country_name);
		    countryName.setText(lb.content.subSequence(0, splitIndex));
		    TextView countryCode = (TextView) convertView.findViewById(R.id.country_code);
		    countryCode.setText(lb.content.substring(splitIndex));
		}
	
	    return convertView;
	}

}
