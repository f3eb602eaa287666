/*
 * Shows account package names as a grouped list, choosing each row's background by position so the
 * rows read as one block. A lone row gets the single style. Otherwise the first, last and middle
 * rows each get their own style. getCount treats a null list as empty, and getItem returns null
 * for a null or empty list or any out-of-range position.
 */
package com.chinamobile.cmi.jego.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.bean.AccountPackageInfo;

import java.util.ArrayList;
import java.util.List;

public class PackageAdapter extends SkinableAdapter {

	private List<AccountPackageInfo> mPackages = new ArrayList<AccountPackageInfo>();
	private final Context mContext;

	public PackageAdapter(Context context, List<AccountPackageInfo> packages) {
		this.mContext = context;
		// Replaces the default empty list with the caller's list, which may be null.
		this.mPackages = packages;
	}

    @Override
    public int getCount() {
        return (mPackages == null) ? 0 : mPackages.size();
    }

    @Override
    public AccountPackageInfo getItem(int position) {
        if (mPackages == null || mPackages.size() <= 0 || position < 0 || position >= mPackages.size()) {
            return null;
        }
        return mPackages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PackageItemHolder packageHolder = null;
        if (convertView == null) {
            packageHolder = new PackageItemHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.package_list_item, null);
            // The tag is set before the holder is filled. This is fine because the tag and the
            // holder are the same object.
            convertView.setTag(packageHolder);
            packageHolder.packageName = (TextView)convertView.findViewById(R.id.package_list_raw_text);
        } else {
            packageHolder = (PackageItemHolder)convertView.getTag();
        }

        // The background layout is not in the holder, so it is looked up on every bind.
        LinearLayout packageLayout = (LinearLayout)convertView.findViewById(R.id.package_list_raw);
        AccountPackageInfo packageInfo = getItem(position);
        if (mPackages != null && mPackages.size() > 0) {
            // For example, one package uses the single background, while three use the top, middle
            // and bottom styles for rows 0, 1 and 2. With two packages there is no middle row.
            if (mPackages.size() == 1) {
                packageLayout.setBackgroundResource(R.drawable.d_settings_itembg_single);
            } else {
                if (position == 0) {
                    packageLayout.setBackgroundResource(R.drawable.d_settings_itembg_single_an);
                } else if (position == mPackages.size() - 1){
                    packageLayout.setBackgroundResource(R.drawable.d_settings_itembg_down_an);
                } else {
                    packageLayout.setBackgroundResource(R.drawable.d_settings_itembg_middle_an);
                }
            }
            // An empty name clears the text view.
            if (!TextUtils.isEmpty(packageInfo.getPackageName())) {
                packageHolder.packageName.setText(packageInfo.getPackageName());
	        } else {
                packageHolder.packageName.setText("");
	        }
	    }

        return convertView;
    }

    private static class PackageItemHolder {
        public TextView packageName;
    }
}
