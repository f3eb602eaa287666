/*
 * Contract for items searched by mode-specific keys, sorted by one key, and flagged as separators.
 */
package com.chinamobile.cmi.jego.util;

import java.util.List;

public interface ICompareDataTrait {

	// 返回搜索key字符串
	public List<String> getSearchKeyStringList(int mode);

	// 返回排序key字符串
	public String getSortKeyString();

	/**
	 * 返回此项是否为分隔栏
	 */
	public boolean getIsSeparator();

	public void setSeparator(boolean isSeparator);

}
