/*
 * Converts between text emoticons, image tags and drawable spans. Index i of mFaceSymbol,
 * mFaceHtmlTag and GridViewFaceAdpater.mImageIds all name the same face. convTagToSymbol replaces
 * each tag with the symbol at the same index. emotionShortCut lays an ImageSpan over every matched
 * symbol in place. emotionShortCut2 builds new text in which each symbol shrinks to the two
 * characters " p", and the image span sits on those.
 */
package com.chinamobile.cmi.jego.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.chinamobile.cmi.jego.ui.widget.GridViewFaceAdpater;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewFaceUtil
{

	private static final String PREFIX_PATTERN1 = " (((?<!(O)|(\\*-)|(/)|(@\\))|(>))|(?<=(  ((?<![\\)-])|(?<![:-]))(\\|-O)  ))|(?<=(  :-O  ))) ";
	
	private static final String PATTERN1 = " ((?<![\\)-])|(?<![:-]))(\\|-O) ";
	private static final String PATTERN2 = " :-O ";
	private static final String PATTERN3 = " :-\\| ";
	private static final String PATTERN4 = " \\)-\\| ";
	
	/**
	 * Every symbol carries a leading and a trailing space. The regex alternation tries the
	 * alternatives in the order listed, so " :-)) " comes before " :-) " and is matched whole.
	 * Adjacent symbols need their own spaces: in " :-) :-( " the first match consumes the shared
	 * space, so only the first symbol is found.
	 */
	private static final String mSymbolPattern = " O:-\\) | :-@ | :-D | :\"-\\) | \\)-\\| | ~o\\) | :-/ | B\\) | :,-\\( | >:-\\) | :-\\| | @\\):- | \\(L\\) | \\*-:-\\) | :-\\* | :-\\)\\) | :-B | 8-\\) | :-\\( | /:-\\) | :-SS | :-& | \\|-O | :-\\) | :-O | :-\\? | :-P | ;-\\) | :-S ";
		
    /**
     * Holds 29 entries, each paired by index with mFaceSymbol.
     */
    private static final String mFaceHtmlTag[] = {
            "<img src='2130837915'>",
            "<img src='2130837916'>",
            "<img src='2130837917'>",
            "<img src='2130837918'>",
            "<img src='2130837919'>",
            "<img src='2130837920'>",
            "<img src='2130837921'>",
            "<img src='2130837922'>",
            "<img src='2130837923'>",
            "<img src='2130837924'>",
            "<img src='2130837925'>",
            "<img src='2130837926'>",
            "<img src='2130837927'>",
            "<img src='2130837928'>",
            "<img src='2130837929'>",
            "<img src='2130837930'>",
            "<img src='2130837931'>",
            "<img src='2130837932'>",
            "<img src='2130837933'>",
            "<img src='2130837934'>",
            "<img src='2130837935'>",
            "<img src='2130837936'>",
            "<img src='2130837937'>",
            "<img src='2130837938'>",
            "<img src='2130837939'>",
            "<img src='2130837940'>",
            "<img src='2130837941'>",
            "<img src='2130837942'>",
            "<img src='2130837943'>",
    };
    public static final String [] mFaceSymbol = {
    	" O:-) ", " :-@ " , " :-D ", " :\"-) ", " )-| ", 
		" ~o) ", " :-/ ", " B) ", " :,-( ", " >:-) ",
		" :-| ", " @):- ", " (L) ", " *-:-) ", " :-* ",
		" :-)) ", " :-B ", " 8-) ", " :-( " ,  " /:-) ",
		" :-SS ", " :-& ", " |-O ", " :-) ", " :-O ",
		" :-? ", " :-P ", " ;-) ", " :-S "
    };
    
    // 表情符号的正则写法, 用前后断言避免与相邻的符号混淆
    public static final String [] mFirstFaceSymbol = {
    	" (((?<!(\\|-)) | (?<=(  :-\\|  -)) | (?<=(  \\)-\\|  -)))) | O:-\\) ", " ((?<!(@\\)))(:-@)) ", " :-D ", " :\"-\\) ", " \\)-\\| ", 
		" ~o\\) ", " ((?<!(@\\)))(:-/)) ", " ((?<!(:-))(B\\))) ", " :,-\\( ", " >:-\\) ",
		" :-\\| ", " @\\):- ", " \\(L\\) ", " \\*-:-\\) ", " :-\\* ",  
		" (((?<!(O)|(\\*-)|(/)|(@\\))|(>))|(?<=(  ((?<![\\)-])|(?<![:-]))(\\|-O)  ))|(?<=(  :-O  )))  (:-\\)\\))) | :-\\)\\) ", " :-B ", " 8-\\) ", " (((?<!(@\\)))|(?<=(@\\):-)))(:-\\()) ",
		" /:-\\) ", " :-SS ", " :-& ", " ((?<![\\)-])|(?<![:-]))(\\|-O) ", " (((?<!(O)|(\\*-)|(/)|(@\\))|(>))|(?<=(  ((?<![\\)-])|(?<![:-]))(\\|-O)  ))|(?<=(  :-O  )))  (:-\\))(?!\\))) | :-\\) ", " :-O ",
		" :-\\? ", " :-P ", " ;-\\) ", " ((:-S)(?!S)) "
    };
    
    
    
    /**
     * Compiled once and shared by both conversion methods.
     */
    private static final Pattern mPattern = Pattern.compile(mSymbolPattern);

    //把表情图片标签转换成对应的表情符号
    public static final String convTagToSymbol(String originalString) {
    	
    	Logger.v("NewFaceUtil convTagToSymbol(String originalString) Access");
    	
    	String processedString = originalString;
    	
    	for(int i = 0; i < mFaceHtmlTag.length; i++) {
    	
    		// No tag or symbol contains regex or replacement metacharacters, so each is replaced
    		// literally, surrounding spaces included. The third tag, for instance, becomes " :-D
    		// ".
    		processedString = processedString.replaceAll(mFaceHtmlTag[i], mFaceSymbol[i]);
        }

 		return   processedString;
   	}

    //把表情符号转换成对应的图片来显示
    public static Spannable emotionShortCut(Context context,Spannable text) {
        // Clears spans from any earlier run so that images do not stack on the same range.
        ImageSpan deleteSpan[] = text.getSpans(0,text.length(), ImageSpan.class);
        for (ImageSpan span : deleteSpan) {
        	text.removeSpan(span);
        }
        Matcher m = mPattern.matcher(text.toString());
        while(m.find()) {
        	// The match includes its spaces and the symbols are all distinct, so at most one index
        	// matches.
        	for(int i = 0; i < mFaceSymbol.length; i++) {
        		if(mFaceSymbol[i].equals(m.group())) {
        			 Drawable d = context.getResources().getDrawable(GridViewFaceAdpater.mImageIds[i]);
        			 d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        			 ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
        			 // The span covers the whole match, spaces included, so the image hides the
        			 // whole symbol.
        			 text.setSpan(span, m.start(), m.end(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        		}
        	}
        }
        return text;
    }

    //把表情符号转换成对应的图片来显示
    public static Spannable emotionShortCut2(Context context,Spannable text) {
    	
        Matcher m = mPattern.matcher(text.toString());
        SpannableStringBuilder newMsgContent = new SpannableStringBuilder();
        // Counts how far output offsets trail input offsets: each symbol of length L becomes 2
        // characters, a loss of L - 2.
        int deleteChars = 0;
        int lastEndIndex = 0;
        
        while(m.find()) {
        	for(int i = 0; i < mFaceSymbol.length; i++) {
        		if(mFaceSymbol[i].equals(m.group())) {
        			// Copies the text between the previous symbol and this one, then the
        			// two-character placeholder.
        			if(m.start() > 0) {
        				newMsgContent.append(text.subSequence(lastEndIndex, m.start()) + " p");
        			}
        			else {
        				newMsgContent.append(" p");
        			}
        			    			 
        			 Drawable d = context.getResources().getDrawable(GridViewFaceAdpater.mImageIds[i]);
            		 d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            		 ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
            		 // Worked example for "hi :-) ok": the match " :-) " spans 2 to 7, the output
            		 // becomes "hi p", and the span covers 2 to 4. deleteChars becomes 3 and
            		 // lastEndIndex 7, so the final text is "hi pok".
            		 newMsgContent.setSpan(span, m.start() - deleteChars, m.start() - deleteChars + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            		 
            		 deleteChars += mFaceSymbol[i].length() - 2;
            		 lastEndIndex = m.end();
       			}
        	}
        }
        // Appends the tail after the last symbol; with no match, lastEndIndex is still 0 and the
        // whole text is copied.
        newMsgContent.append(text.subSequence(lastEndIndex, text.length()));
        return newMsgContent;
    }

    /**
     * Returns 0 when nothing matches. The symbol must include its spaces, so " :-) " matches but
     * ":-)" does not.
     */
    public static int getImageDrawable (String symbol) {
        int result = 0;
        
        for(int i = 0; i < mFaceSymbol.length; i++) {
    		if(symbol.equals(mFaceSymbol[i])) {
    			result = GridViewFaceAdpater.mImageIds[i];
    			break;
        	}
        }
        
        return result;
    }

    public static void setFaceText(Context context,TextView tv,String content){
            // Only sets a spannable buffer so spans can be added later; no symbols are converted
            // here.
            tv.setText(content, TextView.BufferType.SPANNABLE);
    }
}
