/*
 * Builds a SpannableString with clickable, recolored ranges and shows it with LinkMovementMethod
 * so taps reach the spans. Three setLinkableText overloads join a content prefix with link text,
 * optionally followed by trailing text and a colored countdown number; they store the link and
 * countdown ranges in fields, then getClickableSpan reads those fields to attach spans and route
 * taps to a no-argument LinkableClickListener. Two other overloads build their spans directly, one
 * from a list of segments and one for a whole-text link, and pass an href string to
 * ViewLinkableClickListener. Every clickable span is a Clickable.
 */
package com.chinamobile.cmi.jego.ui.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

public class LinkableTextView extends TextView {
	
	private String contentTxt;
	
	private String linkTxt;
	
	/**
	 * Holds a color resource id, not a color value; it is resolved with getResources().getColor,
	 * as are linkTxtColor and countDownColor.
	 */
	private int contentTxtColor;
	
	private int linkTxtColor;
	
	/**
	 * Rebuilt by each setter; getClickableSpan adds spans to whichever instance was built last.
	 */
	private SpannableString spanableInfo;
	
	private String result;
	
	/**
	 * linkStart and linkEnd bound the clickable range in result: linkStart is the content length
	 * and linkEnd stops before a trailing period.
	 */
	private int linkStart;
	
	private int linkEnd;
	
	private int countDownColor;
	
	/**
	 * Only the countdown overload sets a countdown. The other overloads that call getClickableSpan
	 * reset it to 0, and getClickableSpan reads it. A value of 0 means no countdown coloring.
	 */
	private int countDownStart = 0;
	
	/**
	 * Exclusive end of the countdown digits, one or two characters past countDownStart.
	 */
	private int countDownEnd;
	
	private LinkableClickListener linkableClickListener;
	
	private ViewLinkableClickListener viewLinkableClickListener;
	
	private void init(){
		setClickable(true);
	}
	
	public LinkableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LinkableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public LinkableTextView(Context context) {
		super(context);
		init();
	}
	
	public interface LinkableClickListener{
		public void onClick();
	}
	
	public void setLinkableText(String contentTxt, String linkTxt, int contentTxtColor, int linkTxtColor,LinkableClickListener linkableClick){
		this.countDownStart = 0;
		this.contentTxt = contentTxt;
		this.linkTxt = linkTxt;
		this.contentTxtColor = contentTxtColor;
		this.linkTxtColor = linkTxtColor;
		this.linkableClickListener = linkableClick;
		
		if(this.contentTxt != null && this.linkTxt != null){
			result = this.contentTxt + this.linkTxt;
			spanableInfo = new SpannableString(result);
			linkStart = contentTxt.length();
			
			//末尾的句号不计入链接
			if(result.substring(result.length() - 1, result.length()).equals(".")){
				linkEnd = result.length() - 1;
			}else{
				linkEnd = result.length();
			}
			setText(getClickableSpan());
			setMovementMethod(LinkMovementMethod.getInstance());   
		}
	}
	
	public void setLinkableText(String contentTxt, String linkTxt, String contentTxtEnd, int contentTxtColor, int linkTxtColor,LinkableClickListener linkableClick){
		this.countDownStart = 0;
		this.contentTxt = contentTxt;
		this.linkTxt = linkTxt;
		this.contentTxtColor = contentTxtColor;
		this.linkTxtColor = linkTxtColor;
		this.linkableClickListener = linkableClick;
		
		if(this.contentTxt != null && this.linkTxt != null){
			result = this.contentTxt + this.linkTxt;
			
			linkStart = contentTxt.length();
			//末尾的句号不计入链接
			if(result.substring(result.length() - 1, result.length()).equals(".")){
				linkEnd = result.length() - 1;
			}else{
				linkEnd = result.length();
			}
			
			// A null contentTxtEnd is appended as the text "null" by string concatenation.
			result = result + contentTxtEnd;
			
			spanableInfo = new SpannableString(result);
			
			setText(getClickableSpan());
		    setMovementMethod(LinkMovementMethod.getInstance());   
		}
	}
	
	public void setLinkableText(String contentTxt, String linkTxt, String contentTxtEnd, int contentTxtColor, int linkTxtColor, int countDownColor,LinkableClickListener linkableClick){
		this.contentTxt = contentTxt;
		this.linkTxt = linkTxt;
		this.contentTxtColor = contentTxtColor;
		this.linkTxtColor = linkTxtColor;
		this.linkableClickListener = linkableClick;
		this.countDownColor = countDownColor;
		
		//获取数字的start和end
		Pattern pattern = Pattern.compile("[^0-9]");
		// Example: "Resend in 59s" leaves countDown "59" at index 10, so the countdown span covers
		// 10 to 12. The digits must form one run for indexOf to find them.
		String countDown = contentTxt == null ? "" : pattern.matcher(contentTxt).replaceAll("").trim();	
		// When contentTxt has no digits, countDown is empty and indexOf returns 0.
		countDownStart = contentTxt == null ? 0: contentTxt.indexOf(countDown);
		// Any digit count other than two, including three or more, colors just one character.
		if (countDown.length() == 2){//数字可能是两位或者一位数，要计算好countDown的end
			countDownEnd = countDownStart + 2;
		}else{
			countDownEnd = countDownStart + 1;	
		}
		
		// The countdown fields are set even when this check fails, but nothing is drawn then.
		if(this.contentTxt != null && this.linkTxt != null){
			result = this.contentTxt + this.linkTxt;
			
			linkStart = contentTxt.length();
			//末尾的句号不计入链接
			if(result.substring(result.length() - 1, result.length()).equals(".")){
				linkEnd = result.length() - 1;
			}else{
				linkEnd = result.length();
			}
			
			result = result + contentTxtEnd;
			
			spanableInfo = new SpannableString(result);
			
			setText(getClickableSpan());
		    setMovementMethod(LinkMovementMethod.getInstance());   
		}
	}
	
	//多段文字拼接，带链接的段落可点击
	public void setLinkableText(ArrayList<HashMap<String, String>> stringList,  int contentTxtColor, int linkTxtColor,ViewLinkableClickListener viewLinkableClick){
		// An empty list returns without changing the text or the listener.
		if(stringList.size() < 1){
			return;
		}
		this.viewLinkableClickListener = viewLinkableClick;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < stringList.size(); i++){
			// Segments are joined in list order; the second loop walks the same order with a
			// running offset, so each segment's range matches its place in the joined text.
			sb.append(stringList.get(i).get("item_name"));
		}
		spanableInfo = new SpannableString(sb.toString());
		spanableInfo.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(contentTxtColor)), 0, spanableInfo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		int start = 0;
		for (int i = 0; i < stringList.size(); i++){
			HashMap<String, String> map = stringList.get(i);
			String content  = map.get("item_name");
			final String herf = map.get("item_href");
			// Example: segments "Agree to " with no href and "terms" with one give a link from 9
			// to 14; segments without item_href keep the base color.
			if(herf != null){
				spanableInfo.setSpan(new Clickable(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
						// Reads the field at tap time, so a later setter call that replaces
						// viewLinkableClickListener also redirects taps on these spans.
						viewLinkableClickListener.onClick(herf);		
					}
				}), start, start + content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanableInfo.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(linkTxtColor)), start, start + content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}	
			start += content.length();
		}
		setText(spanableInfo);
	    setMovementMethod(LinkMovementMethod.getInstance()); 
	}
	
	//整段文字作为单一链接
	public void setLinkableText(String contentTxt,final String href ,int linkTxtColor,ViewLinkableClickListener viewLinkableClick){
		if(contentTxt == null){
			return;
		}
		this.viewLinkableClickListener = viewLinkableClick;
		spanableInfo = new SpannableString(contentTxt);
		spanableInfo.setSpan(new Clickable(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				viewLinkableClickListener.onClick(href);
			}
		}), 0, contentTxt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanableInfo.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(linkTxtColor)), 0, contentTxt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The underline is added here because Clickable.updateDrawState turns the usual
		// ClickableSpan underline off.
		spanableInfo.setSpan(new UnderlineSpan(), 0, contentTxt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		setText(spanableInfo);
	    setMovementMethod(LinkMovementMethod.getInstance()); 
	}
	
	private SpannableString getClickableSpan(){ 
		View.OnClickListener l = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The null check lets a setter be called with no listener; a tap then does
				// nothing.
				if(linkableClickListener != null) linkableClickListener.onClick();
			}
		};
		
		//设置文本点击事件
		spanableInfo.setSpan(new Clickable(l), linkStart, linkEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
		
		// The content color covers the full string, trailing text included; the link range then
		// gets its own color span.
		spanableInfo.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(contentTxtColor)), 0, spanableInfo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		spanableInfo.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(linkTxtColor)), linkStart, linkEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		// The test is against zero, so a countdown found at index 0 is never colored.
		if(countDownStart != 0 ){
			spanableInfo.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(countDownColor)), countDownStart, countDownEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		return spanableInfo; 
	}
	 
	/**
	 * Wraps a View.OnClickListener as a span; LinkMovementMethod calls the span's onClick on a
	 * tap, and it forwards the view to the wrapped listener.
	 */
	class Clickable extends ClickableSpan implements View.OnClickListener{
        private final View.OnClickListener mListener;    
  
        public Clickable(View.OnClickListener l) {    
            mListener = l; 
        }
  
        @Override
        public void onClick(View v) {    
            mListener.onClick(v);    
        }  
        
        @Override  
        public void updateDrawState(TextPaint ds) {    
            // Draws the span in the paint's link color with the underline off.
            ds.setColor(ds.linkColor);    
            ds.setUnderlineText(false);    
        }   
    } 
	
	
	/**
	 * Receives the href attached to the tapped segment or whole-text link.
	 */
	public interface ViewLinkableClickListener{
		public void onClick(String string);
	}
}
