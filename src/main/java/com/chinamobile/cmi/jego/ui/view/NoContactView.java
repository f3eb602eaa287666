/*
 * Placeholder that inflates no_contact_view and adds it filling this LinearLayout; both
 * constructors share initialView.
 */
package com.chinamobile.cmi.jego.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.chinamobile.cmi.jego.R;

public class NoContactView extends LinearLayout {
    private ViewGroup view;    

	public NoContactView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialView(context);
	}

	public NoContactView(Context context) {
		super(context);
		initialView(context);
	}

    private void initialView(Context context) {
        // Inflated with a null parent, so its size comes from the params given to addView.
        view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.no_contact_view, null);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(view, lp);
    }


}
