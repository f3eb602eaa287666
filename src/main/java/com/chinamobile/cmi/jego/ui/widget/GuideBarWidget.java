package com.chinamobile.cmi.jego.ui.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.SkinManager;
import com.chinamobile.cmi.jego.app.message.Utils;
import com.chinamobile.cmi.jego.util.SharedPrefenceUtil;

/**
 * The home screen's bottom tab bar (layout guidebar): contacts, call log, keypad, chat and more.
 * A tap reports the tab's index in HomeGroupActivity's order (0 contacts, 1 keypad, 2 call log,
 * 3 chat, 4 more). The static calls come from services and worker threads: they act on the live
 * bar on the main thread, and do nothing while there is none.
 */
public class GuideBarWidget extends LinearLayout implements View.OnClickListener {

    public interface ChildClickListener {
        void onChildClicked(int index);
    }

    /** Half period of the chat tab's blink, in ms. */
    private static final long BLINK_INTERVAL = 500;

    /** Tab frames, buttons and labels, each in the listener's index order. */
    private static final int[] TAB_FRAMES = { R.id.fr_contact, R.id.fr_dial, R.id.fr_histroy,
            R.id.fr_message, R.id.fr_setting };
    private static final int[] TAB_BUTTONS = { R.id.def_btn_contact, R.id.def_btn_dial,
            R.id.def_btn_history, R.id.def_btn_message, R.id.def_btn_setting };
    private static final int[] TAB_LABELS = { R.id.def_btn_contact_tv, R.id.def_btn_dial_tv,
            R.id.def_btn_history_tv, R.id.def_btn_message_tv, R.id.def_btn_setting_tv };

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    /** The bar of the live home screen; read and written on the main thread only. */
    private static GuideBarWidget sInstance;

    /** True while the conversation list or a chat is in front; a blink is not started then. */
    private static boolean sImActivityVisible = false;

    private ChildClickListener mListener;
    private final View mMessageButton;
    private final TextView mUnreadMsg;
    private final TextView mMissedCalls;
    private final View mSettingUnread;
    private boolean mBlinking = false;

    private final Runnable mBlink = new Runnable() {
        @Override
        public void run() {
            mMessageButton.setVisibility(mMessageButton.getVisibility() == View.VISIBLE
                    ? View.INVISIBLE : View.VISIBLE);
            postDelayed(this, BLINK_INTERVAL);
        }
    };

    public GuideBarWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.guidebar, this);
        for (int id : TAB_FRAMES) {
            findViewById(id).setOnClickListener(this);
        }
        mMessageButton = findViewById(R.id.def_btn_message);
        mUnreadMsg = (TextView) findViewById(R.id.def_tv_unread_msg);
        mMissedCalls = (TextView) findViewById(R.id.guiderbar_missed_call_number);
        mSettingUnread = findViewById(R.id.def_iv_unread_info);
        sInstance = this;
    }

    @Override
    protected void onDetachedFromWindow() {
        setBlinking(false);
        if (sInstance == this) {
            sInstance = null;
        }
        super.onDetachedFromWindow();
    }

    public void setOnChildClickListener(ChildClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TAB_FRAMES.length; i++) {
            if (TAB_FRAMES[i] == v.getId() && mListener != null) {
                mListener.onChildClicked(i);
            }
        }
    }

    /**
     * Highlights the tab whose button has the given id.
     */
    public void setCurrentView(int tabViewId) {
        int normal = getResources().getColor(R.color.guide_bar_text_color);
        int focus = getResources().getColor(R.color.guide_bar_text_color_foucs);
        for (int i = 0; i < TAB_BUTTONS.length; i++) {
            boolean current = TAB_BUTTONS[i] == tabViewId;
            findViewById(TAB_FRAMES[i]).setSelected(current);
            ((TextView) findViewById(TAB_LABELS[i])).setTextColor(current ? focus : normal);
        }
    }

    /**
     * Shows the tabs for one of Const.GUIDEBAR_TYPE_ALL, GUIDEBAR_TYPE_NO_IM_AND_MORE (no chat and
     * no more tab) or GUIDEBAR_TYPE_NONE (no tab).
     */
    public void setBarVisible(int visibleType) {
        for (int i = 0; i < TAB_FRAMES.length; i++) {
            boolean hidden = visibleType == Const.GUIDEBAR_TYPE_NONE
                    || (visibleType == Const.GUIDEBAR_TYPE_NO_IM_AND_MORE
                            && (TAB_FRAMES[i] == R.id.fr_message || TAB_FRAMES[i] == R.id.fr_setting));
            findViewById(TAB_FRAMES[i]).setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Redraws the unread message count and the "more" tab's dot.
     */
    public void refresh() {
        updateUnreadMsgConunt();
        setSettingUnreadIcon();
    }

    /**
     * Shows the count on the call log tab; 0 hides it and more than 99 shows "...".
     */
    public void setMissedCallNumber(int count) {
        showCount(mMissedCalls, count);
    }

    public void skinChangeBack() {
        SkinManager.getInstance().initTheme(this);
    }

    private void setBlinking(boolean blinking) {
        if (mBlinking != blinking) {
            mBlinking = blinking;
            removeCallbacks(mBlink);
            mMessageButton.setVisibility(View.VISIBLE);
            if (blinking) {
                postDelayed(mBlink, BLINK_INTERVAL);
            }
        }
    }

    private static void showCount(TextView badge, int count) {
        badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        badge.setText(count > 99 ? "..." : String.valueOf(count));
    }

    /**
     * Blinks the chat tab for a new message, unless the conversation list or a chat is in front.
     */
    public static void startBlink() {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sInstance != null && !sImActivityVisible) {
                    sInstance.setBlinking(true);
                }
            }
        });
    }

    public static void stopBlink() {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sInstance != null) {
                    sInstance.setBlinking(false);
                }
            }
        });
    }

    public static void setImActivityVisible(final boolean visible) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                sImActivityVisible = visible;
            }
        });
    }

    /**
     * Marks the chat tab as current without telling the listener.
     */
    public static void setIMSelected() {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sInstance != null) {
                    sInstance.setCurrentView(R.id.def_btn_message);
                }
            }
        });
    }

    /**
     * Counts the unread messages on the calling thread and shows them on the chat tab.
     */
    public static void updateUnreadMsgConunt() {
        final int count = Utils.getUnreadMsgCount();
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sInstance != null) {
                    showCount(sInstance.mUnreadMsg, count);
                }
            }
        });
    }

    /**
     * Shows the dot on the "more" tab while the marketing page is offered and its version is newer
     * than the one last opened (the rule of SettingActivity_RCS.initPriceAndPlansView).
     */
    public static void setSettingUnreadIcon() {
        ConfigurationManager config = ConfigurationManager.getInstance();
        boolean show = false;
        if (config.getSupportDisplayMarketingPage()) {
            SharedPreferences sp = RCSApplication.getInstance().getSharedPreferences(
                    "setting_config_flag", Context.MODE_PRIVATE);
            show = config.getMarketingPageVersion() > SharedPrefenceUtil.getInt(sp,
                    Const.PRICE_PLANS_VERSION, 0);
        }
        setSettingUnreadIcon(show);
    }

    public static void setSettingUnreadIcon(final boolean show) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sInstance != null) {
                    sInstance.mSettingUnread.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            }
        });
    }
}
