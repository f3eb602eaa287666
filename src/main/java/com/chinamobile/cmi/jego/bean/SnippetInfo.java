/*
 * Holds a piece of text plus parallel lists of start and end offsets that mark highlighted ranges,
 * then renders the text into a TextView with each range drawn in one color resource. Ranges must
 * be added through addSnippets, since it keeps snippetCount equal to the list length, and
 * snippetDataToView loops only up to that count.
 */
package com.chinamobile.cmi.jego.bean;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.util.LoggerUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SnippetInfo implements Serializable{
	private static final String TAG = "SnippetInfo";
	private static final long serialVersionUID = -6914726087553972904L;
	private String snippetContent;//片段内容（包含了关键字的消息内容的拼接）
	/**
	 * Parallel to snippetsEnd: index i in both lists forms one range, with the start inclusive and
	 * the end exclusive.
	 */
	private List<Integer> snippetsStart;
	private List<Integer> snippetsEnd;	
	private int snippetCount; //片段数量
	
	
	public int getSnippetCount() {
		return snippetCount;
	}

	public SnippetInfo(String content) {
		snippetContent = content;
		snippetsStart = new ArrayList<Integer>();
		snippetsEnd = new ArrayList<Integer>();
	}
	
	public String getSnippets() {
		return snippetContent;
	}
	
	//向当前的条目添加片段
	public void addSnippets(int start, int end) {
		snippetsStart.add(start);
		snippetsEnd.add(end);
		snippetCount = snippetsStart.size();
	}
	
	public List<Integer> getSnippetsStart() {
		return snippetsStart;
	}
	public List<Integer> getSnippetsEnd() {
		return snippetsEnd;
	}
	/**
	 * 将片段信息展现在界面中
	 * @param view 显示内容的view对象
	 * @param mContext
	 */
	public void snippetDataToView(TextView view, Context mContext) {
		if (view == null) {
			return;
		}
		LoggerUtil.d("GRP", TAG, "snippetDataToView()", "[snippetContent:"+snippetContent+"," 
											+ "snippetStart:" + snippetsStart + "," + "snippetEnd:" + snippetsEnd + "]");
		try {
			// The SPANNABLE buffer type makes getText return a Spannable, which the cast below
			// needs; for example, content "hello world" with range (6, 11) colors "world".
			// Out-of-range offsets make setSpan throw, and the catch prints that and carries on.
			view.setText(snippetContent, TextView.BufferType.SPANNABLE);
			Spannable msp = (Spannable) view.getText();
			//根据snippet段落信息在range范围内（如果有多处均需设定）设定不同颜色(不同范围）
			for (int i = 0; i < snippetCount; i++) {
				msp.setSpan(new ForegroundColorSpan(mContext
						.getResources().getColor(
								R.color.call_search_number)),
								snippetsStart.get(i), snippetsEnd.get(i),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// 设置上面的设定效果
			view.setText(msp);
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
}
