/*
 * Builds account package cards from a list of AccountPackageInfoBean objects and shows them
 * stacked in this LinearLayout. Each card shows the package name, a set of detail rows and a
 * footer. initView clears the layout and calls addAccountPackageInfoView once per bean. That
 * method fills the detail rows through addAccountPackageDetail, and splits the footer into text
 * and link segments through getFootString and matchString. Detail rows with an href and footer
 * link segments go to LinkableTextView with the shared viewLinkableClickListener, which opens the
 * URL through the stored context.
 */
package com.chinamobile.cmi.jego.ui.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.bean.AccountPackageInfoBean;
import com.chinamobile.cmi.jego.util.LoggerUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class MyAccountPackageView extends LinearLayout{
    /**
     * Map keys shared by the bean's detail maps, its footer link maps and the segment maps built
     * here. In a segment map, a missing ITEM_HREF marks plain text.
     */
    public static final String ITEM_NAME = "item_name";
    public static final String ITEM_CONTENT = "item_content";
    public static final String ITEM_HREF = "item_href";
    /**
     * These three fields are reassigned for each detail row in addAccountPackageDetail, so after a
     * call they refer to the last row built.
     */
    private TextView accountPackageItemName;
    private LinkableTextView accountPackageItemText;
    private LinearLayout accountPackageLayout;

    private static final String TAG = "MyAccountPackageView";
    /**
     * Kept so the click listener can start the view activity.
     */
    private Context mContext;
    private LayoutInflater mLi;
    public MyAccountPackageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(context);
    }

    private void init(Context context) {
        mLi = LayoutInflater.from(context);
    }

    /**
     * Removing all views first makes a second call replace the cards rather than append to them.
     * One LayoutParams instance is shared by every card. An empty list leaves the view empty.
     */
    public void initView(ArrayList<AccountPackageInfoBean> list){
        this.removeAllViews();
        LinearLayout.LayoutParams paramsItem = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        for(int i = 0,size = list.size();i < size;i++){
            addAccountPackageInfoView(list.get(i), paramsItem);
        }
    }
    
    public void addAccountPackageInfoView(AccountPackageInfoBean accountPackageInfo,LinearLayout.LayoutParams paramsItem){
        // Inflated with a null parent, so the card gets its MATCH_PARENT/WRAP_CONTENT params only
        // when it is added at the end of this method.
        LinearLayout linearLayout = (LinearLayout)mLi.inflate(R.layout.view_setting_account_page,null);
        TextView accountPackageName = (TextView)linearLayout.findViewById(R.id.textview_view_my_account_page_name);
        accountPackageName.setText(accountPackageInfo.getAccountPackageName());
        LinearLayout packageDetailLayout = (LinearLayout)linearLayout.findViewById(R.id.package_detail_layout);
        addAccountPackageDetail(accountPackageInfo.getItemList(), packageDetailLayout);
        LinkableTextView footTextView = (LinkableTextView)linearLayout.findViewById(R.id.view_my_package_info);
        ArrayList<HashMap<String, String>> stringList = getFootString(accountPackageInfo.getAccountPackageFooter() , accountPackageInfo.getFootHrefList());
        footTextView.setLinkableText(stringList,R.color.rcs_setting_text_color,R.color.register_remind_term_of_service_color, viewLinkableClickListener);
        this.addView(linearLayout,paramsItem);
    }
    
    /**
     * Each row shows the item name and its content. The content becomes a link when an href is
     * present and the last row gets a closing background.
     */
    private void addAccountPackageDetail(
            ArrayList<HashMap<String, String>> itemList,
            LinearLayout packageDetailLayout) {
        for(int i = 0,size = itemList.size();i < size;i++ ){
            HashMap<String, String> map = itemList.get(i);
            
            View detailItemView = mLi.inflate(R.layout.package_detail_item, null);
            accountPackageLayout = (LinearLayout)detailItemView.findViewById(R.id.account_package_detail_layout);
            accountPackageItemName = (TextView)detailItemView.findViewById(R.id.account_package_item_name);
            accountPackageItemText  = (LinkableTextView)detailItemView.findViewById(R.id.account_package_item_text);
            
            String name = map.get(ITEM_NAME);
            String content = map.get(ITEM_CONTENT);
            String href = map.get(ITEM_HREF);
            accountPackageItemName.setText(name);
            // An href of length 0 or 1 counts as no link, and the content is set as plain text.
            if(href != null && href.length() > 1){
                accountPackageItemText.setLinkableText(content, href,R.color.account_package_linktext,viewLinkableClickListener);
            }else{
                accountPackageItemText.setText(content);
            }
            // Only the final row, i == size-1, gets the bottom background and fresh params; with a
            // single item, that one row is also the last.
            if(i == (size-1)){
                accountPackageLayout.setBackgroundResource(R.drawable.d_settings_itembg_down_an);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);  
                accountPackageLayout.setLayoutParams(params);
            }
            packageDetailLayout.addView(detailItemView);
        }
    }

    /**
     * Starts from one href-less segment holding the whole footer. For each link map, every
     * href-less segment containing the link's name is replaced by matchString's pieces, and the
     * link's content is shown in place of the name. Example: footer "See Terms now" with name
     * "Terms", content "terms", href "u" becomes ["See ", {"terms", u}, " now"]. Segments that
     * already carry an href are never split again.
     */
    private ArrayList<HashMap<String,String>> getFootString(String packageFooter,ArrayList<HashMap<String,String>> footHrefList){
        LoggerUtil.d("REG", TAG, "getFootString", "packageFooter=" + packageFooter);
        ArrayList<HashMap<String,String>> stringList = new ArrayList<HashMap<String,String>>();
        HashMap<String, String> tmp = new HashMap<String,String>();
        tmp.put(ITEM_NAME, packageFooter);
        stringList.add(tmp);
        for(int i = 0;i < footHrefList.size(); i++){
            HashMap<String,String> map = footHrefList.get(i);
            String name = map.get(ITEM_NAME);
            String content = map.get(ITEM_CONTENT);
            String href = map.get(ITEM_HREF);
            int stringListSize = stringList.size();
            LoggerUtil.d("REG", TAG, "getFootString", "i:"+i+" "+name+":"+content+":"+href+":"+stringListSize);
            // Walking backward keeps the indices still to visit valid, because inserting at j only
            // shifts entries after j.
            for(int j = stringListSize-1;j >= 0 ; j--){
                if(stringList.get(j).get(ITEM_HREF)==null){
                    String srcString = stringList.get(j).get(ITEM_NAME);
                    ArrayList<HashMap<String, String>> tmpList = matchString(srcString,name,content,href);
                    if(tmpList != null){
                        stringList.remove(j);
                        stringList.addAll(j, tmpList);
                    }
                }
            }
        }
        // This loop only logs the result.
        for(int i = 0;i < stringList.size();i++){
            LoggerUtil.d("REG", TAG, "getFootString", "stringName="+stringList.get(i).get(ITEM_NAME));
            if(stringList.get(i).get(ITEM_HREF) != null){
                LoggerUtil.d("REG", TAG, "getFootString", "stringHref="+stringList.get(i).get(ITEM_HREF));
            }
        }
        
        return stringList;
    }
    /**
     * Splits srcString at every occurrence of needMatchString into alternating text and link
     * segments, ending with the trailing text. It returns null, which tells the caller to keep the
     * segment, when either string is shorter than 3 chars or there is no match. Example:
     * "abXYZcdXYZ" with "XYZ" gives matches at 2 and 7 and the segments "ab", link, "cd", link,
     * "".
     */
    private ArrayList<HashMap<String, String>> matchString(String srcString,String needMatchString,String toString,String href){
        LoggerUtil.d("REG", TAG, "matchString", srcString+":"+needMatchString+":"+toString+":"+href);
        ArrayList<HashMap<String, String>> stringList = null;
        if(srcString.length() < 3||needMatchString.length() < 3){
            return null;
        }
        ArrayList<Integer> indexList = new ArrayList<Integer>();
        int index = 0;
        // Each search resumes past the previous match, so matches never overlap: "aaaa" with "aaa"
        // matches only at 0.
        for(;index != -1;){
            index = srcString.indexOf(needMatchString, index);
            if(index != -1){
                indexList.add(index);
                index += needMatchString.length();
            }
        }
        LoggerUtil.d("REG", TAG, "matchString", "indexList.size():"+indexList.size());
        if(indexList.size() <1){
            return null;
        }
        stringList = new ArrayList<HashMap<String, String>>();
        for(int j = 0,start = 0;j<indexList.size();j++){
            int matchStringIndex = indexList.get(j);
            String sub1 = srcString.substring(start, matchStringIndex);
            HashMap<String, String> map1 = new HashMap<String,String>();
            map1.put(ITEM_NAME, sub1);
            stringList.add(map1);
            String sub2 = toString;
            HashMap<String, String> map2 = new HashMap<String,String>();
            map2.put(ITEM_NAME, sub2);
            map2.put(ITEM_HREF, href);
            stringList.add(map2);
            LoggerUtil.d("REG", TAG, "matchString", "sub1:"+sub1+" sub2:"+sub2);
            start = matchStringIndex + needMatchString.length();
            
            // After the last match, the rest of srcString is added even when it is empty.
            if(j == indexList.size()-1){
                String sub3 = srcString.substring(matchStringIndex + needMatchString.length(),srcString.length());
                HashMap<String, String> map3 = new HashMap<String,String>();
                map3.put(ITEM_NAME, sub3);
                stringList.add(map3);
                LoggerUtil.d("REG", TAG, "matchString", "sub3:"+sub3);
            }
        }
        return stringList;
	}
    /**
     * Shared by detail rows and footers. Any exception while parsing or starting the activity, for
     * example when no app handles the URL, is logged and dropped.
     */
    public LinkableTextView.ViewLinkableClickListener viewLinkableClickListener = new LinkableTextView.ViewLinkableClickListener() {
        @Override
        public void onClick(String url) {
            LoggerUtil.d("REG", TAG, "ViewLinkableClickListener", "url=" + url);
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                mContext.startActivity(intent);
            } catch (Exception e) {
                LoggerUtil.e("REG", TAG, "ViewLinkableClickListener", "error:" + e.getMessage());
            }
        }
    };
}
