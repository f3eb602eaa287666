/*
 * Placeholder shown when there are no buddies. It inflates no_buddy_view to fill this layout and
 * opens SettingTellFriendActivity when the invite button is tapped. Both constructors run the same
 * setup.
 */
package com.chinamobile.cmi.jego.ui.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.ui.activity.SettingTellFriendActivity;

public class NoBuddyView extends LinearLayout implements View.OnClickListener {
    private ViewGroup view;    
    private Button btnInviteBuddy;

	public NoBuddyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialView(context);
	}

	public NoBuddyView(Context context) {
		super(context);
		initialView(context);
	}

    private void initialView(Context context) {
        // Inflated with a null parent, then added with MATCH_PARENT params so the inflated layout
        // fills this view.
        view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.no_buddy_view, null);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(view, lp);
        btnInviteBuddy = (Button)(view.findViewById(R.id.invite_buddy_btn));
        btnInviteBuddy.setOnClickListener(this);
    }
    

	/**
	 * Only the invite button has this listener, so other ids fall through the switch without
	 * effect.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.invite_buddy_btn:
		    getContext().startActivity(new Intent(getContext(),SettingTellFriendActivity.class));
			break;
	
		}

	}
	
	
}
