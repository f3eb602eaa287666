/*
 * Each cursor row becomes a Phone whose name, number, head and presence icon fill the row's views,
 * and whose id is handed to the detail screen on tap.
 */
package com.chinamobile.cmi.jego.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.bean.contact.Phone;
import com.chinamobile.cmi.jego.ui.activity.MayKnowContactDetailActivity;
import com.chinamobile.cmi.jego.util.UIUtity;

/**
 * Rows of suggested people (TPhone rows without a contact): head, display name or number, number,
 * and the presence icon for real RCS friends. A tap opens the person's detail screen.
 */
public class MayKnowPeopleListAdapter extends SkinableAdapterCursor {

    public MayKnowPeopleListAdapter(Context context, int layout, Cursor c) {
        super(context, layout, c);
    }

    /**
     * When the row is not a real RCS friend, resource 0 is passed to setBackgroundResource, which
     * clears any status icon left by a recycled view.
     */
    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        // Final so that the click listener below keeps this row's Phone, not whatever the cursor
        // points at later.
        final Phone phone = new Phone(cursor);
        String display = phone.getBuddyDisplayName();
        // A null or empty buddy name falls back to the number, so the name line then shows the
        // same text as tv_sign.
        if (TextUtils.isEmpty(display)) {
            display = phone.getNumber();
        }
        ((TextView) view.findViewById(R.id.tv_name)).setText(display);
        ((TextView) view.findViewById(R.id.tv_sign)).setText(phone.getNumber());
        ((ImageView) view.findViewById(R.id.iv_head)).setImageDrawable(
                UIUtity.getHeadeImage(phone, false));
        ((ImageView) view.findViewById(R.id.iv_status)).setBackgroundResource(
                phone.isRcsRealFriend() ? UIUtity.getRCSStatusImage(phone.getBuddyStatus(), false) : 0);
        // A new listener is set on every bind, replacing the one a recycled view carried for an
        // earlier row.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MayKnowContactDetailActivity.class);
                // Only the id goes to the detail screen, taken from the Phone built at bind time.
                intent.putExtra(Const.KEY_MAY_KNOW_PEOPLE_ID, phone.getId());
                context.startActivity(intent);
            }
        });
    }
}
