/*
 * Converts emoticon text such as ":-)" into inline images, either as img tag strings (and back
 * again) or as ImageSpans on a Spannable shown in a TextView. The tables mFaceSymbol, mFaceHtmlTag
 * and mFirstFaceSymbol each hold 29 entries, and index i in every one of them describes the same
 * face; getImageDrawable carries that index over to GridViewFaceAdpater.mImageIds. The string
 * converters run one replaceAll per face in a fixed order. emotionShortCut compiles the
 * mFirstFaceSymbol regexes once, on first use, then marks the matches in the text with image
 * spans.
 */
package com.chinamobile.cmi.jego.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.chinamobile.cmi.jego.ui.widget.GridViewFaceAdpater;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FaceUtil {

    /**
     * Compiled forms of mFirstFaceSymbol at the same indices; stays null until the first
     * emotionShortCut call builds it under LOCK.
     */
    private static Pattern[] patterns;
    private static final String PATTERN1 = "((?<![\\)-])|(?<![:-]))(\\|-O)";
    private static final String PATTERN2 = ":-O";
    private static final String PREFIX_PATTERN1 = "(((?<!(O)|(\\*-)|(/)|(@\\))|(>))|(?<=(((?<![\\)-])|(?<![:-]))(\\|-O)))|(?<=(:-O)))";
    private static final String PATTERN3 = ":-\\|";
    private static final String PATTERN4 = "\\)-\\|";
    
    /**
     * Tag string for each face; convTagToSymbol turns entry i back into mFaceSymbol[i].
     */
    private static final String[] mFaceHtmlTag = new String[] {
        "<img src='2130837915'>", "<img src='2130837916'>",
        "<img src='2130837917'>", "<img src='2130837918'>", "<img src='2130837919'>",
        "<img src='2130837920'>", "<img src='2130837921'>", "<img src='2130837922'>", "<img src='2130837923'>",
        "<img src='2130837924'>", "<img src='2130837925'>", "<img src='2130837926'>",
        "<img src='2130837927'>", "<img src='2130837928'>", "<img src='2130837929'>",
        "<img src='2130837930'>", "<img src='2130837931'>", "<img src='2130837932'>", "<img src='2130837933'>",
        "<img src='2130837934'>", "<img src='2130837935'>", "<img src='2130837936'>",
        "<img src='2130837937'>", "<img src='2130837938'>", "<img src='2130837939'>",
        "<img src='2130837940'>", "<img src='2130837941'>", "<img src='2130837942'>", "<img src='2130837943'>"
    };
    
    /**
     * Canonical symbol for each face. It serves as the lookup key in getImageDrawable and as the
     * expected match length in emotionShortCut.
     */
    public static final String[] mFaceSymbol = new String[] {
        "O:-)", ":-@", ":-D", ":\"-)", ")-|", "~o)", ":-/", "B)", ":,-(", ">:-)",
        ":-|", "@):-", "(L)", "*-:-)", ":-*", ":-))", ":-B", "8-)", ":-(", "/:-)", ":-SS", ":-&",
        "|-O", ":-)", ":-O", ":-?", ":-P", ";-)", ":-S"
    };

    /**
     * Regex for each face, aligned by index with mFaceSymbol. Lookarounds stop a short face from
     * matching inside a longer one. The ":-)" entry rejects a preceding "O", "*-", "/", "@)" or
     * ">" (except right after "|-O" or ":-O", where that O belongs to another face) and a
     * following ")". This leaves "O:-)" and ":-))" to their own entries. The ":-S" entry refuses a
     * following "S", so ":-SS" is not split.
     */
    public static final String[] mFirstFaceSymbol = new String[] {
        "(((?<!(\\|-))|(?<=(:-\\|-))|(?<=(\\)-\\|-)))(O:-\\)))", "((?<!(@\\)))(:-@))", ":-D",
        ":\"-\\)", "\\)-\\|", "~o\\)", "((?<!(@\\)))(:-/))",
        "((?<!(:-))(B\\)))", ":,-\\(", ">:-\\)", ":-\\|",
        "@\\):-", "\\(L\\)", "\\*-:-\\)",
        ":-\\*", "(((?<!(O)|(\\*-)|(/)|(@\\))|(>))|(?<=(((?<![\\)-])|(?<![:-]))(\\|-O)))|(?<=(:-O)))(:-\\)\\)))", ":-B", "8-\\)",
        "(((?<!(@\\)))|(?<=(@\\):-)))(:-\\())", "/:-\\)",
        ":-SS", ":-&", "((?<![\\)-])|(?<![:-]))(\\|-O)",
        "(((?<!(O)|(\\*-)|(/)|(@\\))|(>))|(?<=(((?<![\\)-])|(?<![:-]))(\\|-O)))|(?<=(:-O)))(:-\\))(?!\\)))", ":-O", ":-\\?",
         ":-P", ";-\\)", "((:-S)(?!S))"
    };

    /**
     * Guards the one-time compilation of patterns.
     */
    private static final Object LOCK = new Object();
    
   /**
    * Reverses the tag form by replacing each mFaceHtmlTag[i] with mFaceSymbol[i]. The tags contain
    * no regex metacharacters, so replaceAll matches them literally. Text without tags comes back
    * unchanged, and a null argument throws at the first replaceAll.
    */
   public static final String convTagToSymbol(String symbol) {
       Logger.v("FaceUtil convTagToSymbol(String originalString) Access");
       String emotionTag = symbol;
       for (int i = 0; i < mFaceHtmlTag.length; i++) {
           emotionTag = emotionTag.replaceAll(mFaceHtmlTag[i], mFaceSymbol[i]);
       }
       return emotionTag;

   }
   
   /**
    * Turns only the canonical symbols into tags, with one replaceAll per face. Order matters
    * wherever one symbol contains another. ":-))" is replaced before ":-)", so "a:-))" becomes one
    * tag rather than the ":-)" tag plus a stray ")". Likewise ":-SS" is replaced before ":-S".
    */
   public static final String convFirstSymbolToTag(String symbol) {
       Logger.v("FaceUtil convFirstSymbolToTag(String originalString) Access");
       String emotionTag = symbol;
       
       emotionTag = emotionTag.replaceAll(":-\\)\\)", "<img src='2130837930'>");
       emotionTag = emotionTag.replaceAll(";-\\)", "<img src='2130837942'>");
       emotionTag = emotionTag.replaceAll(":-D", "<img src='2130837917'>");
       emotionTag = emotionTag.replaceAll(":-/", "<img src='2130837921'>");
       emotionTag = emotionTag.replaceAll(":-P", "<img src='2130837941'>");
       emotionTag = emotionTag.replaceAll(":-O", "<img src='2130837939'>");
       emotionTag = emotionTag.replaceAll(":-@", "<img src='2130837916'>");
       emotionTag = emotionTag.replaceAll("B\\)", "<img src='2130837922'>");
       emotionTag = emotionTag.replaceAll(":-SS", "<img src='2130837935'>");
       emotionTag = emotionTag.replaceAll(":-S", "<img src='2130837943'>");
       emotionTag = emotionTag.replaceAll(">:-\\)", "<img src='2130837924'>");
       emotionTag = emotionTag.replaceAll(":,-\\(", "<img src='2130837923'>");
       emotionTag = emotionTag.replaceAll(":-\\|", "<img src='2130837925'>");
       emotionTag = emotionTag.replaceAll(":-B", "<img src='2130837931'>");
       emotionTag = emotionTag.replaceAll("\\|-O", "<img src='2130837937'>");
       emotionTag = emotionTag.replaceAll("O:-\\)", "<img src='2130837915'>");
       emotionTag = emotionTag.replaceAll("8-\\)", "<img src='2130837932'>");
       emotionTag = emotionTag.replaceAll(":-&", "<img src='2130837936'>");
       emotionTag = emotionTag.replaceAll(":-\\?", "<img src='2130837940'>");
       emotionTag = emotionTag.replaceAll("/:-\\)", "<img src='2130837934'>");
       emotionTag = emotionTag.replaceAll("@\\):-", "<img src='2130837926'>");
       emotionTag = emotionTag.replaceAll(":-\\(", "<img src='2130837933'>");
       
       emotionTag = emotionTag.replaceAll("~o\\)", "<img src='2130837920'>");
       emotionTag = emotionTag.replaceAll("\\)-\\|", "<img src='2130837919'>");
       emotionTag = emotionTag.replaceAll("\\*-:-\\)", "<img src='2130837928'>");
       emotionTag = emotionTag.replaceAll("\\(L\\)", "<img src='2130837927'>");
       emotionTag = emotionTag.replaceAll(":-\\)", "<img src='2130837938'>");
       emotionTag = emotionTag.replaceAll(":-\\*", "<img src='2130837929'>");
       
       emotionTag = emotionTag.replaceAll(":\"-\\)", "<img src='2130837918'>");
       return emotionTag;

   }
    
   /**
    * Like convFirstSymbolToTag, but each face also accepts looser spellings: no nose (":)", ":D"),
    * lowercase letters, and "o" or "O" as the nose. Longer forms come before the shorter ones they
    * contain: ">:-)" first, ":-SS" before ":-S", ":-))" before ":-)".
    */
   public static final String convSymbolToTag(String symbol) {
       Logger.v("FaceUtil convSymbolToTag(String originalString) Access");
       String emotionTag = symbol;
       emotionTag = emotionTag.replaceAll(">:-\\)|>:\\)|>:o\\)|>:O\\)",
               "<img src='2130837924'>");
       emotionTag = emotionTag.replaceAll("@\\):-", "<img src='2130837926'>");
       emotionTag = emotionTag.replaceAll(";-\\)|;\\)|;o\\)|;O\\)",
               "<img src='2130837942'>");
       emotionTag = emotionTag.replaceAll(":-D|:D|:oD|:-d|:d|:od|:Od|:OD",
               "<img src='2130837917'>");
       emotionTag = emotionTag.replaceAll(":-/|:-\\\\",
               "<img src='2130837921'>");
       emotionTag = emotionTag.replaceAll(
               ":-P|:P|:oP|:-p|:p|:op|:OP|:Op", "<img src='2130837941'>");
       // The bare ":o"/":O" alternative skips a preceding "/" and a following "|", "S", "&" or
       // "))". This leaves "/:o)", ":o|", ":oS", ":O&" and ":o))" intact for the later
       // replacements that handle them.
       emotionTag = emotionTag.replaceAll(":-O|:-o|(?<!/):[oO](?![|S&]|\\)\\))",
               "<img src='2130837939'>");
       emotionTag = emotionTag.replaceAll(
               ":-@|:@|X-\\(|X\\(|x-\\(|x\\(|xo\\(|XO\\(", "<img src='2130837916'>");
       emotionTag = emotionTag.replaceAll(
               "B\\)|B-\\)|\\(H\\)|\\(h\\)|Bo\\)|BO\\)", "<img src='2130837922'>");
       emotionTag = emotionTag.replaceAll(":-SS|:SS|:ss|:-ss",
               "<img src='2130837935'>");
       emotionTag = emotionTag.replaceAll(":-S|:S|:-s|:s|:oS",
               "<img src='2130837943'>");
       emotionTag = emotionTag
               .replaceAll(
                       ":,-\\(|:,\\(|:’-\\( |:’\\(|:,o\\(|:’o\\(|:,O\\(|:’O\\(",
                       "<img src='2130837923'>");
       emotionTag = emotionTag.replaceAll(":-\\||:\\||:o\\||:O\\|",
               "<img src='2130837925'>");
       emotionTag = emotionTag.replaceAll(":-B|:B", "<img src='2130837931'>");
       emotionTag = emotionTag.replaceAll(
               "\\|-O|\\|O|\\|-o|\\|o", "<img src='2130837937'>");
       emotionTag = emotionTag.replaceAll(
               "O:-\\)|O:\\)|o:-\\)|o:\\)", "<img src='2130837915'>");
       emotionTag = emotionTag.replaceAll("8-\\)|8\\)|8o\\)|8O\\)",
               "<img src='2130837932'>");
       emotionTag = emotionTag.replaceAll(":-&|:&|;o&|:O&",
               "<img src='2130837936'>");
       emotionTag = emotionTag.replaceAll(":-\\?|:\\?",
               "<img src='2130837940'>");
       emotionTag = emotionTag.replaceAll("/:-\\)|/:\\)|/:o\\)|/:O\\)",
               "<img src='2130837934'>");
       emotionTag = emotionTag.replaceAll(":-\\(|:\\(", "<img src='2130837933'>");
       
       emotionTag = emotionTag.replaceAll("~o\\)", "<img src='2130837920'>");
       emotionTag = emotionTag.replaceAll("\\)-\\|", "<img src='2130837919'>");
       emotionTag = emotionTag.replaceAll("\\*-:-\\)|\\*-:\\)", "<img src='2130837928'>");
       // The "<3" alternative only matches when a space follows, and the space is consumed along
       // with it.
       emotionTag = emotionTag.replaceAll("\\(L\\)|<3 ", "<img src='2130837927'>");
       emotionTag = emotionTag.replaceAll(":-\\)\\)|:\\)\\)|:o\\)\\)|:O\\)\\)", "<img src='2130837930'>");
       emotionTag = emotionTag.replaceAll(":-\\)|:\\)", "<img src='2130837938'>");
       emotionTag = emotionTag.replaceAll(":-\\*|:\\*", "<img src='2130837929'>");

       emotionTag = emotionTag.replaceAll(":\"-\\)|:\"\\)|:\">|:-\\$|:\\$", "<img src='2130837918'>");
       return emotionTag;

   }
   
   /**
    * Replaces the emoticon symbols in the text with image spans.
    */
   public static Spannable emotionShortCut(Context context, Spannable spannable) {

       // Compile the regex table once; every later call reuses patterns.
       synchronized (LOCK) {
           if (patterns == null) {
               patterns = new Pattern[mFirstFaceSymbol.length];
               for (int i = 0; i < mFirstFaceSymbol.length; i++) {
                   patterns[i] = Pattern.compile(mFirstFaceSymbol[i]);
               }
           }
       }
       // Clear existing image spans first so that repeated calls on the same text do not stack
       // spans. This removes every ImageSpan in the text, including ones not created here.
       final ImageSpan[] spans = spannable.getSpans(0,
               spannable.length(), ImageSpan.class);
       for (ImageSpan span : spans) {
           spannable.removeSpan(span);
       }
       for (int i = 0; i < patterns.length; i++) {
           // Each face is matched against a String snapshot of the text. setSpan does not alter
           // characters, so the match offsets stay valid for the spannable.
           Matcher m = patterns[i].matcher(spannable.toString());

           while (m.find()) {
               // A new Drawable and ImageSpan is created per match, because one span object can
               // occupy only one range. The bounds use the intrinsic size so the image draws at
               // its natural size.
               Drawable d = context.getResources().getDrawable(
                       getImageDrawable(mFaceSymbol[i]));
               d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
               ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
              
               // The span covers the match minus any extra characters. An equal length takes the
               // whole match, one extra character drops the last one, and two extra drop the first
               // two. For example, ":-D" in "a:-D" matches at 1..4, so the span covers 1..4.
               if (m.group().length() == mFaceSymbol[i].length()) {
                   spannable.setSpan(span, m.start(), m.end(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
               }
               
               if (m.group().length() - mFaceSymbol[i].length() == 1) {
                   spannable.setSpan(span, m.start(), m.end() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
               }
               if (m.group().length() - mFaceSymbol[i].length() == 2) {
               spannable.setSpan(span, m.start() + 2, m.end(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
               }
               
           }
       }
       return spannable;
   }

   /**
    * Setting the text with BufferType.SPANNABLE makes getText return a Spannable, which the cast
    * needs. The spanned result is then set back on the view.
    */
   public static void setFaceText(Context context, TextView textView, String message) {
       textView.setText(message, TextView.BufferType.SPANNABLE);
       Spannable spannable = (Spannable) textView.getText();
       textView.setText(emotionShortCut(context, spannable));
   }

   /**
    * Finds key's index in mFaceSymbol and returns the GridViewFaceAdpater.mImageIds entry at that
    * index; for example ":-D" is index 2, giving mImageIds[2]. Unknown keys, including case
    * variants like ":-d", return 0, and a null key throws.
    */
   public static int getImageDrawable(String key) {
       for (int i = 0; i < mFaceSymbol.length; i++) {
           if (key.equals(mFaceSymbol[i])) {
               return GridViewFaceAdpater.mImageIds[i];
           }
       }
       return 0;
   }
   
}
