/*
 * Header shown above the contact list: it inflates contact_list_head_view and adds it at its
 * wrap-content size. Both constructors share initialView.
 */
package com.chinamobile.cmi.jego.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.chinamobile.cmi.jego.R;

public class SearchLayoutView extends LinearLayout {
    private ViewGroup view;    

	public SearchLayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialView(context);
	}

	public SearchLayoutView(Context context) {
		super(context);
		initialView(context);
	}

    private void initialView(Context context) {
        // Inflated with a null parent; the WRAP_CONTENT params given to addView size it.
        view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.contact_list_head_view, null);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(view, lp);
    }

}
