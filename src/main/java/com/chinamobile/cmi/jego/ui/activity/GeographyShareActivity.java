/*
 * Shows a location shared during a call and keeps the call timer on screen. onCreate reads a
 * message id and phone number from the launching intent and loads that message. It then shows the
 * sender's name and parses a coordinate pair from the message text, either reusing a cached map
 * drawable or downloading a static map image. The timer label is refreshed by mHandler from
 * RCSApplication.mTimerCount. Every exit path (back, failure toasts) reopens the call screen when
 * a call is active, then finishes; the end-call button instead ends the foreground session.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.app.ImageManager;
import com.chinamobile.cmi.jego.app.calls.Call;
import com.chinamobile.cmi.jego.app.calls.CallManager;
import com.chinamobile.cmi.jego.app.calls.CallStateManager;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.app.message.MessageLogManager;
import com.chinamobile.cmi.jego.app.message.Utils;
import com.chinamobile.cmi.jego.bean.contact.ContactInfo;
import com.chinamobile.cmi.jego.bean.message.MessageInfo;
import com.chinamobile.cmi.jego.bean.message.MessageType;
import com.chinamobile.cmi.jego.service.CallService;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.NotificationUtil;
import com.chinamobile.cmi.jego.util.StringUtil;
import com.chinamobile.cmi.jego.util.URIHelper;
import com.chinamobile.cmi.jego.util.ValidateUtil;
import com.chinamobile.cmi.jego.util.closure.Processor;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

public class GeographyShareActivity extends SkinableActivity implements
        View.OnClickListener {

    private static final String TAG = "GeographyShareActivity";

    private TextView mTVName;

    private Button mBack;

    private Button mStopCall;

    private TextView mTVTime;

    private ImageView mIVGeo;

    /**
     * Set from the "dwShareId" extra; 0 when the extra is absent, and showGeoDetail looks the
     * message up by it.
     */
    private Long iMessageId;

    /**
     * Raw phone URI from the "PHONENUM" extra, handed to setUserInfo for the name label.
     */
    private String iMessagePhoneNum;

    /**
     * Map drawables keyed by the cleaned coordinate string (nauticaStr), so a repeated location
     * skips the download.
     */
    private HashMap<String, BitmapDrawable> bitmapDrawableMap = new HashMap<String, BitmapDrawable>();

    private ImageManager imageManager = new ImageManager();

    /**
     * Records cache keys in insertion order; the oldest key is polled out once bitmapDrawableMap
     * holds ten entries.
     */
    private Queue<String> queue = new LinkedList<String>();

    private ProgressBar mPrograssBar;

    /**
     * Only Const.SHWO_TIMER messages do work here: they redraw the elapsed call time; every other
     * code falls through to the superclass.
     */
    public final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {


            case Const.SHWO_TIMER:

                // Guards against a timer message arriving before initViews has bound the label.
                if (mTVTime != null) {
                    mTVTime.setText(formatTimes(RCSApplication.mTimerCount));
                }
                break;

            default:
                break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onStart() {
        // Registers the root layout with the skin manager before super.onStart runs.
        registerSkinManager((ViewGroup)findViewById(R.id.rl_geo_share));
        super.onStart();
    }
    /**
     * The order matters: views must be bound and iMessageId read before showGeoDetail uses them,
     * and the timer starts before the map loads.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.geo_share);
        initViews();
        getDataFromIntent();
        handleShareImage();
        showGeoDetail();
        
    }

    private void getDataFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            iMessageId = intent.getLongExtra("dwShareId", 0);
            iMessagePhoneNum = intent.getStringExtra("PHONENUM");
            LoggerUtil.d("GEN", TAG, "getDataFromIntent",
                    "iMessageId:" + iMessageId + "|iMessagePhoneNum:"
                            + iMessagePhoneNum);
        }
    }

    /**
     * Splits seconds into zero-padded hours, minutes and seconds, e.g. 3725 gives 1 h, 2 min, 5 s,
     * so "01:02:05"; hours of 100 or more are printed in full.
     */
    private static String formatTimes(int time) {
        int hour = time / 3600;
        int minute = (time % 3600) / 60;
        int second = time % 60;

        String hourString = null;
        hourString = (hour < 10 ? ("0" + hour) : ("" + hour));

        String minuteString;
        minuteString = minute < 10 ? ("0" + minute) : ("" + minute);

        String secondString;
        secondString = second < 10 ? ("0" + second) : ("" + second);
        return hourString + ":" + minuteString + ":" + secondString;
    }

    /**
     * The timer is started here, stopped in onStop and restarted in onRestart.
     */
    private void handleShareImage() {
        startTimer();
    }

    @Override
    protected void onStop() {
        // Pairs with startTimer in onRestart, so the shared timer only runs while this screen is
        // visible.
        stopTimer();
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        startTimer();
    }

    /**
     * Delegates to the static timer in CallService, whose state is shared beyond this activity.
     */
    public void stopTimer() {
        CallService.stopTimer();
    }

    private void startTimer() {
        CallService.startTimer();
    }

    private void initViews() {
        mPrograssBar = (ProgressBar) findViewById(R.id.iv_share_geo_receive_progressBar);
        // The spinner stays visible until the download callback hides it.
        mPrograssBar.setVisibility(View.VISIBLE);
        mBack = (Button) findViewById(R.id.geo_back);
        mStopCall = (Button) findViewById(R.id.geo_end_call);
        mTVTime = (TextView) findViewById(R.id.geo_transfer_time);
        mIVGeo = (ImageView) findViewById(R.id.iv_share_geo_receive);
        mTVName = (TextView) findViewById(R.id.who_name);
        mBack.setOnClickListener(this);
        mStopCall.setOnClickListener(this);

    }

    /**
     * Reopens CallActivity only while a foreground or background call is active; otherwise the
     * caller's finish just closes this screen.
     */
    public void showCallScreen() {
        if (CallStateManager.getInstance().hasActiveBgCall()
                || CallStateManager.getInstance().hasActiveFgCall()) {
            Intent intent = new Intent(this, CallActivity.class);
            intent.setAction("com.huawei.voip.jumpBackCallscreen");
            intent.putExtra("CALLNOTIFICATION", true);
            startActivity(intent);
        }

    }

    private void setUserInfo(String temp) {

        // The number is extracted from the URI and normalised before the contact lookup; the
        // extracted, un-normalised form is what gets shown when no named contact matches.
        String s = URIHelper.parseUriPhoneNumber(temp);

        String numV = ValidateUtil.getNumberStandard(s);
        ContactInfo has86info = ContactManager.getInstance().getContactByPhone(
                numV);

        if (null == has86info || StringUtil.isEmpty(has86info.getName())) {
            mTVName.setText(s);// then set the phone number as nick name
        } else {
            mTVName.setText(has86info.getName() + "");
        }
    }

    private void showGeoDetail() {
        MessageInfo messageInfo = MessageLogManager.getInstance()
                .getMessageInfoByMsgId(iMessageId);
        // With no stored message, nothing below runs, so the name and map stay empty.
        if(messageInfo == null){
           return; 
        }
        String msgContent = messageInfo.getContent();
        
        LoggerUtil.d("GEN", TAG, "showGeoDetail", "Geo msgContent:"
                + msgContent);
        
        
        // Marks the message read, forces its type to geography share, refreshes the conversation
        // displays, then persists the change.
        messageInfo.setHasRead(true);
        messageInfo.setType(MessageType.GEOGRAPHY_SHARE);
        Utils.sendFailedMsgDisplay(messageInfo.getConversationId());
        Utils.sendMsgDisplay(messageInfo);
        Utils.updateMsgInfo(messageInfo);
        LoggerUtil.d("GEN", TAG, "showGeoDetail", "msgcontent:"
                + msgContent);
        LoggerUtil.d("GEN", TAG, "showGeoDetail",
                "database msgcontent:" + messageInfo.getContent());
        setUserInfo(iMessagePhoneNum);
        // Strips the map-link prefix and all spaces, leaving "first,second", e.g. "12.5, 34.25"
        // becomes "12.5,34.25"; this string is also the cache key.
        final String nauticaStr = msgContent.replace(
                "http://maps.google.com/?q=", "").replace(" ", "");

        // Splits on either an ASCII comma or a full-width comma.
        String del = ",|，";

        String[] nauticaString = nauticaStr.split(del);

        // wether the gps or the net work provider is open
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean GPS_status = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean NETWORK_status = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // The map is attempted only when the GPS or the network location provider is enabled;
        // otherwise a toast is shown and the screen closes.
        if (GPS_status || NETWORK_status) {

            // Exactly two parts are required; "1,2,3" or a string with no comma is rejected.
            if (nauticaString.length != 2) {
                Toast.makeText(GeographyShareActivity.this,
                        R.string.share_geo_trans_failed, Toast.LENGTH_SHORT)
                        .show();
                showCallScreen();
                finish();
            } else {
                // Dots are removed so the integer pattern can check decimals, e.g. "-12.5" becomes
                // "-125", which matches patternNum.
                String longitude = nauticaString[0].replace(".", "");
                String attitude = nauticaString[1].replace(".", "");

                String patternZero = "^[0]+$";
                String patternNum = "^[-+]?[0-9]+$";

                if (longitude.matches(patternNum) && attitude.matches(patternNum)) {

                    // Both values made only of zeros, such as "0.0" and "0.00" (now "00" and
                    // "000"), mean no usable position, so the screen closes.
                    if(longitude.matches(patternZero) && attitude.matches(patternZero)){
                        Toast.makeText(GeographyShareActivity.this,
                                R.string.cannot_get_map, Toast.LENGTH_LONG)
                                .show();
                        showCallScreen();
                        finish();
                        return;
                    }else{
                        // Restores the original decimal strings, since the dot-free forms were
                        // only for validation.
                        longitude = nauticaString[0];
                        attitude = nauticaString[1];
                    }
 
                } else {
                    // pop up toast alert
                    Toast.makeText(GeographyShareActivity.this,
                            R.string.share_geo_format_failed, Toast.LENGTH_SHORT)
                            .show();
                    showCallScreen();
                    finish();
                    return;
                }
                // On a cache hit the stored drawable is shown without a download.
                if (bitmapDrawableMap.containsKey(nauticaStr)) {
                    mIVGeo.setVisibility(View.VISIBLE);
                    mIVGeo.setBackgroundDrawable(bitmapDrawableMap
                            .get(nauticaStr));
                } else {
                    // The second value is written first in both the map centre and the marker,
                    // e.g. "12.5,34.25" gives center=34.25,12.5.
                    final String imageUrl = "http://maps.google.com/maps/api/staticmap?"
                            + "center="
                            + attitude
                            + ","
                            + longitude
                            + "&zoom=14&size=480x760&maptype=roadmap&markers=color:red|label:@|"
                            + attitude + "," + longitude + "&sensor=true";

                    
                    mIVGeo.setVisibility(View.VISIBLE);
                    imageManager.downloadFromUrl(imageUrl,
                            new Processor<Bitmap, Void>() {
                                @Override
                                public Void process(Bitmap obj) {
                                    BitmapDrawable draw = new BitmapDrawable(obj);
                                    // Below ten entries, the drawable is cached and its key
                                    // queued; at ten, the oldest queued key is evicted from the
                                    // map first.
                                    if (bitmapDrawableMap.size() < 10) {
                                        bitmapDrawableMap.put(nauticaStr, draw);
                                        queue.offer(nauticaStr);
                                    } else {
                                        String removeStr = queue.poll();
                                        bitmapDrawableMap.remove(removeStr);
                                        queue.offer(nauticaStr);
                                    }
                                    mIVGeo.setBackgroundDrawable(draw);
                                    mPrograssBar.setVisibility(View.GONE);
                                    return null;
                                }
                            });
                }
            }
        } else {
            Toast.makeText(GeographyShareActivity.this,
                    R.string.open_the_gps_alert, Toast.LENGTH_SHORT).show();
            showCallScreen();
            finish();
        }
    }

    /**
     * The system back key behaves like the on-screen back button.
     */
    @Override
    public void onBackPressed() {
        showCallScreen();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.geo_back:
            showCallScreen();
            finish();
            break;
        // Ends the foreground session with 0L and logs it, then unregisters its call and clears
        // its notification only if the active foreground call has that same session id.
        case R.id.geo_end_call:

            LoggerUtil.d("GEN", TAG, "showGeoDetail",
                    "imageshare term sess is "
                            + CallStateManager.getInstance().getFgCallSessId());
            CallManager.getInstance().sessTerm(
                    CallStateManager.getInstance().getFgCallSessId(), 0L);
            CallManager.getInstance().addCallLog(
                    CallStateManager.getInstance().getFgCallSessId());
            Call fgCall = CallStateManager.getInstance().getActiveFgCall();
            if (null != fgCall
                    && CallStateManager.isSameCallbySessId(fgCall,
                            CallStateManager.getInstance().getFgCallSessId())) {
                CallStateManager.getInstance().unregisterCall(fgCall);
                NotificationUtil.cancelCallNotification(CallStateManager.getInstance().getFgCallSessId());
            }

            // 添加同步状态广播
            CallStateManager callStateManager = CallStateManager.getInstance();
            // If any call or conference is still active, a finish-request broadcast is sent before
            // this screen closes.
            if (callStateManager.hasActiveFgCall() || callStateManager.hasActiveConference()
                    || callStateManager.hasActiveBgCall()) {
                Intent intent = new Intent();
                intent.setAction("com.huawei.voip.finishRequest");
                sendBroadcast(intent);
            }
            finish();

            break;
        default:
            break;
        }

    }
}
