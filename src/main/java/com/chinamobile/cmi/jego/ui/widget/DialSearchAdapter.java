/*
 * Binds cursor rows from a dial-pad search to list items showing a name and a phone number,
 * colouring the parts that match the current keyword. newView builds each row from the given
 * layout, caches its two TextViews in a SearchItemHolder tag and applies theme colours. bindView
 * then reads the row's columns and sets the texts through bindSnippetToView. The keyword given to
 * setKeywork stays in mKeyWord for every later bind, and an empty keyword means plain text.
 */
package com.chinamobile.cmi.jego.ui.widget;

import android.content.Context;
import android.database.Cursor;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.SkinManager;
import com.chinamobile.cmi.jego.util.StringUtil;

import java.util.List;

public class DialSearchAdapter extends ResourceCursorAdapter {
    
    private String mKeyWord;
    private Context mContext;

    public DialSearchAdapter(Context context, int layout, Cursor c) {
        // Passing false turns off automatic requery when the cursor's data changes.
        super(context, layout, c, false);
        mContext = context;
    }
    
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        SearchItemHolder holder = new SearchItemHolder();
        holder.searchName = (TextView) view.findViewById(R.id.search_name);
        holder.searchNum = (TextView) view.findViewById(R.id.search_num);
        // Only the default and blue themes set the background and colours; any other theme keeps
        // what the layout defines.
        if(SkinManager.getInstance().isDefaultTheme()){
        	view.setBackgroundResource(R.drawable.d_list_item_selector);
        	holder.searchName.setTextColor(mContext.getResources().getColor(R.color.dial_search_row_name));
        	holder.searchNum.setTextColor(mContext.getResources().getColor(R.color.dial_search_row_number));
        }else if(SkinManager.getInstance().isBlueTheme()){
        	view.setBackgroundResource(R.drawable.list_item_selector);
        	holder.searchName.setTextColor(mContext.getResources().getColor(R.color.white));
        	holder.searchNum.setTextColor(mContext.getResources().getColor(R.color.white));
        }
        // The holder is stored as the tag so bindView reaches the TextViews without findViewById.
        view.setTag(holder);
        return view;
    }
    
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        long start = System.currentTimeMillis();
        SearchItemHolder holder = (SearchItemHolder) view.getTag();
        bindSnippetToView(holder, cursor);
    }
    
    /**
     * Takes effect on the next bind; rows already drawn keep their old highlight until rebound.
     */
    public void setKeywork(String keyWord) {
        this.mKeyWord = keyWord;
    }
    
    private void bindSnippetToView(SearchItemHolder holder, Cursor cursor) {
        String phoneNumber = cursor.getString(cursor
                .getColumnIndex("NUMBER"));
        String name = cursor.getString(cursor.getColumnIndex("NAME"))
                .trim();
        // With no keyword, both texts are shown plain.
        if (TextUtils.isEmpty(mKeyWord)) {
            holder.searchNum.setText(phoneNumber);
            holder.searchName.setText(name);
            return;
        }
        // In the number, the first occurrence of the keyword anywhere is highlighted.
        int numberIndex = phoneNumber.indexOf(mKeyWord);

        if (numberIndex != -1) {
            setSpanable(holder.searchNum, phoneNumber, numberIndex);
        } else {
            holder.searchNum.setText(phoneNumber);
        }
        String fullCharIndexName = cursor.getString(cursor
                .getColumnIndex("FULL_CHAR_INDEX_NAME"));
        String simpleCharIndexName = cursor.getString(cursor
                .getColumnIndex("SIMPLE_CHAR_INDEX_NAME"));
        // The name is highlighted only when the keyword is a prefix of the full or the simple
        // index name column.
        if (fullCharIndexName.startsWith(mKeyWord)
                || simpleCharIndexName.startsWith(mKeyWord)) {
            String fullCharIndexSearchName = cursor
                    .getString(cursor
                            .getColumnIndex("FULL_CHAR_INDEX_SEARCH_NAME"));
            List<String> FullCharIndexSearchList = null;
            if (!TextUtils.isEmpty(fullCharIndexSearchName)) {
                // The search name is split on spaces, and piece i is later matched against name
                // character i.
                FullCharIndexSearchList = StringUtil
                        .filterEmptyStrs(fullCharIndexSearchName.split(" "));
            }
            holder.searchName.setText(name, TextView.BufferType.SPANNABLE);
            Spannable spannable = (Spannable) holder.searchName.getText();
            String keywordTmp = mKeyWord;
            if (FullCharIndexSearchList != null) {
                // For each piece, name character i is coloured when the remaining keyword starts
                // with the piece's first letter. The keyword then loses the whole piece if it is a
                // prefix, else one letter, else nothing. Example: "zhang san" with keyword
                // "zhangs" colours character 0 and leaves "s", then colours character 1 and leaves
                // "". An empty piece ends the loop.
                for (int i = 0; i < FullCharIndexSearchList.size(); i++) {
                    String tmpFullStr = FullCharIndexSearchList.get(i);
                    if (tmpFullStr != null && tmpFullStr.length() > 0) {
                        String firstChar = String.valueOf(tmpFullStr.charAt(0));
                        if (keywordTmp.startsWith(firstChar)) {
                            spannable.setSpan(
                                    new ForegroundColorSpan(mContext
                                            .getResources()
                                            .getColor(R.color.call_search_number)), i, i + 1,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        if (keywordTmp.length() > 0) {
                            if (keywordTmp.startsWith(tmpFullStr)) {
                                keywordTmp = keywordTmp.substring(
                                        tmpFullStr.length(),
                                        keywordTmp.length());
                            } else if (keywordTmp.startsWith(firstChar)) {
                                keywordTmp = keywordTmp.substring(1,
                                        keywordTmp.length());
                            }
                        }
                    } else {
                        break;
                    }
                }
            }
            holder.searchName.setText(spannable);
        } else {
            holder.searchName.setText(name);
        }

    }
    
    /**
     * Colours content from spanStartPosition over the keyword's length; an exception from setSpan
     * is printed and the plain text stays set.
     */
    private void setSpanable(TextView view, String content,
            int spanStartPosition) {
        try {
            view.setText(content, TextView.BufferType.SPANNABLE);
            Spannable spannable = (Spannable) view.getText();
            spannable.setSpan(
                    new ForegroundColorSpan(mContext.getResources()
                            .getColor(R.color.call_search_number)), spanStartPosition,
                            spanStartPosition + mKeyWord.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.setText(spannable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Per-row view cache kept in the row's tag.
     */
    private static class SearchItemHolder {
        TextView searchName;
        TextView searchNum;
    }
}
