/*
 * A Builder records title, icon, message, custom view, the cancelable flag and up to three
 * buttons, keeping per-button data in arrays indexed by -1 - which. create() makes the dialog,
 * whose constructor sets the window up and loads the layout; it then hides every part that was not
 * set and wires each button's click. getButton maps a DialogInterface button constant to its view
 * through the same index, so the arrays and BUTTON_IDS must keep the same order.
 */
package com.chinamobile.cmi.jego.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.cmi.jego.R;

/**
 * Alert dialog in the app's own look (layout alert_dialog). The buttons sit left to right as
 * positive (button1), neutral (button3) and negative (button2), which is why callers put "cancel"
 * on the positive slot and "OK" on the negative one.
 */
public class RCSAlertDialog extends Dialog {

    /**
     * Button ids indexed by -1 - which, for BUTTON_POSITIVE (-1), BUTTON_NEGATIVE (-2) and
     * BUTTON_NEUTRAL (-3).
     */
    private static final int[] BUTTON_IDS = { R.id.button1, R.id.button2, R.id.button3 };

    public RCSAlertDialog(Context context) {
        // requestWindowFeature must run before setContentView; Android throws if a window feature
        // is requested after content is added.
        super(context, R.style.CustomDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alert_dialog);
    }

    /**
     * The button for DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL.
     */
    public Button getButton(int which) {
        // BUTTON_NEGATIVE (-2) gives index 1, so R.id.button2; a which outside -3..-1 falls
        // outside the array and throws.
        return (Button) findViewById(BUTTON_IDS[-1 - which]);
    }

    /**
     * Collects the dialog's parts; only what is set is shown. A button click calls its listener,
     * if any, and then dismisses the dialog.
     */
    public static class Builder {

        private final Context mContext;
        private CharSequence mTitle;
        /**
         * 0 means no icon, and create() then hides the icon view.
         */
        private int mIconId;
        private CharSequence mMessage;
        private View mView;
        /**
         * True by default, so back cancels the dialog unless setCancelable(false) is called.
         */
        private boolean mCancelable = true;
        /**
         * A null entry means that button is hidden, even when a listener was given for it.
         */
        private final CharSequence[] mButtonTexts = new CharSequence[BUTTON_IDS.length];
        private final DialogInterface.OnClickListener[] mListeners =
                new DialogInterface.OnClickListener[BUTTON_IDS.length];
        /**
         * 0 keeps the layout's own button background; there is no setter for the neutral slot.
         */
        private final int[] mButtonBgs = new int[BUTTON_IDS.length];

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setTitle(int titleId) {
            // The text is looked up at once through the builder's context.
            return setTitle(mContext.getText(titleId));
        }

        public Builder setIcon(int iconId) {
            mIconId = iconId;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(mContext.getText(messageId));
        }

        /**
         * Puts the view into the custom panel, below the message.
         */
        public Builder setView(View view) {
            mView = view;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return setButton(DialogInterface.BUTTON_POSITIVE, text, listener);
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(mContext.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return setButton(DialogInterface.BUTTON_NEGATIVE, text, listener);
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(mContext.getText(textId), listener);
        }

        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return setButton(DialogInterface.BUTTON_NEUTRAL, text, listener);
        }

        public Builder setPositiveButtonBg(int drawableId) {
            // BUTTON_POSITIVE (-1) gives index 0, the slot of button1.
            mButtonBgs[-1 - DialogInterface.BUTTON_POSITIVE] = drawableId;
            return this;
        }

        public Builder setNegativeButtonBg(int drawableId) {
            mButtonBgs[-1 - DialogInterface.BUTTON_NEGATIVE] = drawableId;
            return this;
        }

        private Builder setButton(int which, CharSequence text,
                DialogInterface.OnClickListener listener) {
            // Calling again for the same button replaces both its text and its listener.
            mButtonTexts[-1 - which] = text;
            mListeners[-1 - which] = listener;
            return this;
        }

        /**
         * Builds the dialog without showing it.
         */
        public RCSAlertDialog create() {
            // Every call makes a new dialog, built from what the builder holds at that moment.
            final RCSAlertDialog dialog = new RCSAlertDialog(mContext);
            ImageView icon = (ImageView) dialog.findViewById(R.id.icon);
            // Each optional part is either filled or set GONE, so unset parts take no space in the
            // layout.
            if (mIconId != 0) {
                icon.setImageResource(mIconId);
            } else {
                icon.setVisibility(View.GONE);
            }
            TextView title = (TextView) dialog.findViewById(R.id.alertTitle);
            if (mTitle != null) {
                title.setText(mTitle);
            } else {
                title.setVisibility(View.GONE);
            }
            TextView message = (TextView) dialog.findViewById(R.id.message);
            if (mMessage != null) {
                message.setText(mMessage);
            } else {
                message.setVisibility(View.GONE);
            }
            // The view is added only when set; otherwise the custom panel stays empty.
            if (mView != null) {
                ((FrameLayout) dialog.findViewById(R.id.custom)).addView(mView);
            }
            // i runs 0, 1, 2, giving which -1, -2, -3: positive on button1, negative on button2,
            // neutral on button3.
            for (int i = 0; i < BUTTON_IDS.length; i++) {
                final int which = -1 - i;
                // Copied into finals so each click listener keeps this iteration's which and
                // listener.
                final DialogInterface.OnClickListener listener = mListeners[i];
                Button button = dialog.getButton(which);
                if (mButtonTexts[i] == null) {
                    button.setVisibility(View.GONE);
                    continue;
                }
                button.setText(mButtonTexts[i]);
                // Applied only when a background was set for this slot.
                if (mButtonBgs[i] != 0) {
                    button.setBackgroundResource(mButtonBgs[i]);
                }
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // The listener receives the dialog and its own which, so one listener
                            // can tell the buttons apart.
                            listener.onClick(dialog, which);
                        }
                        // Dismiss runs after the listener, so a listener cannot keep the dialog
                        // open.
                        dialog.dismiss();
                    }
                });
            }
            // Applied last, after all views are set up.
            dialog.setCancelable(mCancelable);
            return dialog;
        }

        /**
         * Builds the dialog, shows it and returns it.
         */
        public RCSAlertDialog show() {
            // Same as create() followed by show().
            RCSAlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
