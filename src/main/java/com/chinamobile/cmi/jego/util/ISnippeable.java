package com.chinamobile.cmi.jego.util;

import com.chinamobile.cmi.jego.bean.SnippetInfo;

public interface ISnippeable {

	public SnippetInfo getSnippetInfo();

	public boolean snippetMatched(String searchString);

	/**
	 * 设置匹配列表信息 ，并将可见字段加入列表（必须滤重）
	 */
	public void setSnippetInfo(SnippetInfo info);

	/**
	 * 判断是否是匹配项, 同时计算其各项匹配SnippetInfo 一定要调用此方法 . ...流程类似：
	 * 
	 * resetSnippetInfo();
	 * 
	 * tagVisibleFields.clear();
	 * 
	 * 各项检测（电话号码 或 汉字 或 字母，并将可见字段加入列表）。
	 * 
	 */
	public boolean snippeale();

	public void resetSnippetInfo();

	public long getSnippeInfoId();

}
