/*
 * Settings screen that loads network, server and RCS module options from the shared
 * ConfigurationManager singleton into its views, lets the user change them, and writes them back.
 * onCreate shows or hides the management-only rows, binds the views and wires listeners. It then
 * fills the pickers and check boxes (initView) and the server text fields (dispSetting). Check
 * boxes, the two pickers and the video seek bar write to the configuration as soon as they change,
 * but the server text fields are written only in saveSetting, which runs on each onPause. Module
 * flags are stored per framework type, and a custom numeric parameter is read from and written to
 * MtcCliDb as its value field gains and loses focus.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.ui.widget.ListViewDialog;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.UIUtity;
import com.zenrimex.lemon.mtc.MtcCallDb;
import com.zenrimex.lemon.mtc.MtcCliDb;

/**
 * Acts as the click listener for every check box on the screen and as the focus listener for the
 * custom parameter value field; see onClick and onFocusChange.
 */
public class FromworkSetActivity extends SkinableActivity implements View.OnClickListener, View.OnFocusChangeListener {
    // Tag
    public static final String TAG = "FromworkSetActivity";

    /**
     * Server address and port fields; their text is loaded in dispSetting or initView and read
     * back in saveSetting when the screen pauses.
     */
    private EditText dmSerIP;
    private EditText dmSerPort;
    private EditText dmSerDomain;
    private EditText dmHttpsPort;
    private EditText networkSerIP;
    private EditText networkSerPort;
    private EditText friendSerIP;
    private EditText friendSerPort;
    private EditText proxySerIP;
    private EditText proxySerPort;
    private EditText networkAddrSerIP;
    private EditText networkAddrSerPort;
    private EditText networkAddrSerURL;
    private EditText networkAddrSerURi;
    private EditText rpg_server_iP;
    private EditText rpg_server_port;
    private EditText call_redirect_server_ip;
    private EditText call_redirect_server_port;
    /**
     * Module and option check boxes; onClick toggles each one and stores its new state right away.
     */
    private CheckedTextView vocsCheckedText;
    private CheckedTextView voipCheckedText;
    private CheckedTextView videoOverIpCheckedText;
    private CheckedTextView presenceCheckedText;
    private CheckedTextView shareAloneCheckedText;
    private CheckedTextView shareBaseCallCheckedText;
    private CheckedTextView shareBaseImCheckedText;
    private CheckedTextView imCheckedText;
    private CheckedTextView smsCheckedText;
    private CheckedTextView lsCheckedText;
    private CheckedTextView nabCheckedText;
    private CheckedTextView enableHMELogCheckedText;
    private CheckedTextView ftCheckedText;
    /**
     * Picker rows: the text view shows the current choice, and tapping the image opens a
     * ListViewDialog to change it.
     */
    private TextView rcs_fromwork_choose;
    private ImageView rcs_fromwork_image;
    private TextView dm_mode_choose;
    private ImageView dm_mode_image;
    /**
     * Name, which must be digits only, and value of the custom parameter handled in onFocusChange.
     */
    private EditText mParamNameText;
    private EditText mParamValueText;
    private SeekBar mVideoCodecSet;// 视频质量调整
    private EditText areaCode;

    /**
     * 显示视频质量调整值
     */
    private TextView tv_progress;

    /**
     * Device ID read in findViews; it keeps this empty default only when no TelephonyManager is
     * available, and it is stored as the NAB IMEI string on every save.
     */
    private String IMEIString = "";

    /**
     * Shared configuration store that every read and write on this screen goes through.
     */
    private ConfigurationManager configManager = ConfigurationManager.getInstance();

    /**
     * Handles a pick in the framework type dialog. Indices 0 to 3 match the cases of
     * rcsFrameworkTypeToString, so any other index is ignored. A valid pick updates the label,
     * stores the type, then reloads the module boxes with the flags saved for that type; e.g.
     * picking 3 shows the R.string.framework_type_vobb label and type 3's module set.
     */
    DialogInterface.OnClickListener rcsFromworkClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int yourChoice) {
            LoggerUtil.d("REG", TAG, "onClick", " onClick() Access" + yourChoice);
            if (yourChoice > -1 && yourChoice < 4) {
                rcs_fromwork_choose.setText(rcsFrameworkTypeToString(yourChoice));
                // Stored here because onClick reads the type back from the configuration to decide
                // under which type a module toggle is saved.
                configManager.setUiRcsFrameworkType(yourChoice);
                initRcsModuleByFrameworkType(yourChoice);
            }

        }
    };
    /**
     * Handles a pick in the DM mode dialog; only indices 0 to 2 have labels in dmModeTypeToString,
     * so only those are shown and stored.
     */
    DialogInterface.OnClickListener dmModeClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int yourChoice) {
            LoggerUtil.d("REG", TAG, "onClick", " onClick() Access");
            if(yourChoice >= 0 && yourChoice <= 2) {
                dm_mode_choose.setText(dmModeTypeToString(yourChoice));
                configManager.setDmMode(yourChoice);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fromwork_set);
        // Extra keyed by the class name; when it is absent the value defaults to false and the
        // management-only rows are hidden.
        Boolean isManagerModel = this.getIntent().getBooleanExtra("FromworkSetActivity", false);
        if (isManagerModel) {
            // In this branch the two area code rows are left as the layout declares them; only the
            // other branch hides them explicitly.
            findViewById(R.id.login_set_scrollView).setVisibility(View.VISIBLE);
            findViewById(R.id.dm_port_ll).setVisibility(View.VISIBLE);
            findViewById(R.id.dm_domain_ll).setVisibility(View.VISIBLE);
            findViewById(R.id.dm_https_ll).setVisibility(View.VISIBLE);
            findViewById(R.id.custom_parameter_ll).setVisibility(View.VISIBLE);
            findViewById(R.id.custom_parameter_name_ll).setVisibility(View.VISIBLE);
            findViewById(R.id.custom_parameter_value_ll).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.login_set_scrollView).setVisibility(View.GONE);
            findViewById(R.id.dm_port_ll).setVisibility(View.GONE);
            findViewById(R.id.dm_domain_ll).setVisibility(View.GONE);
            findViewById(R.id.dm_https_ll).setVisibility(View.GONE);
            findViewById(R.id.custom_parameter_ll).setVisibility(View.GONE);
            findViewById(R.id.custom_parameter_name_ll).setVisibility(View.GONE);
            findViewById(R.id.custom_parameter_value_ll).setVisibility(View.GONE);
            findViewById(R.id.areaCode_parameter_ll).setVisibility(View.GONE);
            findViewById(R.id.area_code_ll).setVisibility(View.GONE);
        }
        // Order matters: findViews fills the fields that the listener setup, initView and
        // dispSetting all dereference, so it must run first.
        findViews();
        setClickListener();
        // Only the value field gets the focus listener, which is why onFocusChange can cast its
        // view to EditText.
        mParamValueText.setOnFocusChangeListener(this);
        initView();
        dispSetting();
    }

    @Override
    protected void onPause() {
        // Text fields are persisted on every pause, not on each edit, so leaving the screen by any
        // route commits them.
        saveSetting();
        configManager.setFollowLogin(false);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Maps framework type 0 to 3 to its display string; any other value yields null, which is why
     * callers check the range first.
     */
    private String rcsFrameworkTypeToString(int rcsFrameworkType) {
        LoggerUtil.d("REG", TAG, "rcsFrameworkTypeToString", "int rcsFrameworkType:" + rcsFrameworkType);
        String typeToString = null;
        switch (rcsFrameworkType) {
            case 0:
                typeToString = getString(R.string.framework_type_rcs);
                break;
            case 1:
                typeToString = getString(R.string.framework_type_rcs_e);
                break;
            case 2:
                typeToString = getString(R.string.framework_type_rcs_and_rcs_e);
                break;
            case 3:
                typeToString = getString(R.string.framework_type_vobb);
                break;
            default:
                break;
        }
        return typeToString;
    }

    /**
     * Maps DM mode 0 to 2 to its display string and returns null for any other value.
     */
    private String dmModeTypeToString(int dmModeType) {
        LoggerUtil.d("REG", TAG, "dmModeTypeToString", "int dmModeType:" + dmModeType);
        String typeToString = null;
        switch (dmModeType) {
            case 0:
                typeToString = getString(R.string.dm_close);
                break;
            case 1:
                typeToString = getString(R.string.dm_oma);
                break;
            case 2:
                typeToString = getString(R.string.dm_http);
                break;
            default:
                break;
        }
        return typeToString;
    }

    /**
     * Fills the controls owned here: the framework label and module boxes (only for a stored type
     * in 0 to 3), the DM mode label, the two network check boxes and the NAB server fields.
     */
    private void initView() {
        LoggerUtil.d("REG", TAG, "initView", "initView");
        int rcsFrameworkType = configManager.getUiRcsFrameworkType();
        if (rcsFrameworkType > -1 && rcsFrameworkType < 4) {
            rcs_fromwork_choose.setText(rcsFrameworkTypeToString(rcsFrameworkType));
            initRcsModuleByFrameworkType(rcsFrameworkType);
        }
        int dmMode = configManager.getDmMode();
        // Unlike the framework type, the DM mode is not range checked before this call, so a
        // stored value outside 0 to 2 passes null to setText.
        dm_mode_choose.setText(dmModeTypeToString(dmMode));

        ((CheckedTextView) findViewById(R.id.netmodulewifi_ct)).setChecked(configManager.getCommonPhoneNetModelWifi());
        ((CheckedTextView) findViewById(R.id.netmodule3g_ct)).setChecked(configManager.getCommonPhoneNetModel3G());

        // 设置服务器地址和端口
        String sServerAddress = configManager.getNabServerAddress();
        // Each NAB field is overwritten only when a stored value exists, so an empty setting
        // leaves the layout's text, which saveSetting then writes back.
        if (!TextUtils.isEmpty(sServerAddress)) {
            networkAddrSerIP.setText(sServerAddress);
        }
        String sServerPort = configManager.getNabServerPort();
        if (!TextUtils.isEmpty(sServerPort)) {
            networkAddrSerPort.setText(sServerPort);
        }
        String sServerUri = configManager.getNabServerUri();
        if (!TextUtils.isEmpty(sServerUri)) {
            networkAddrSerURi.setText(sServerUri);
        }
        String sServerUrl = configManager.getNabServerUrl();
        if (!TextUtils.isEmpty(sServerUrl)) {
            networkAddrSerURL.setText(sServerUrl);
        }

        // 初始化hme日志
        enableHMELogCheckedText.setChecked(configManager.getEnableHMELog());
    }

    /**
     * Registers this activity for every check box and separate dialog openers for the two picker
     * images; it needs the fields set by findViews.
     */
    private void setClickListener() {
        vocsCheckedText.setOnClickListener(this);
        voipCheckedText.setOnClickListener(this);
        videoOverIpCheckedText.setOnClickListener(this);
        presenceCheckedText.setOnClickListener(this);
        shareAloneCheckedText.setOnClickListener(this);
        shareBaseCallCheckedText.setOnClickListener(this);
        shareBaseImCheckedText.setOnClickListener(this);
        imCheckedText.setOnClickListener(this);
        smsCheckedText.setOnClickListener(this);
        lsCheckedText.setOnClickListener(this);
        nabCheckedText.setOnClickListener(this);
        enableHMELogCheckedText.setOnClickListener(this);
        ftCheckedText.setOnClickListener(this);
        rcs_fromwork_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog reports the chosen row index to rcsFromworkClickListener, which range
                // checks it before using it.
                new ListViewDialog(FromworkSetActivity.this, R.string.framework_type_title, R.array.rcs_fromwork, rcsFromworkClickListener).showDialog();
            }
        });
        dm_mode_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chosen row index goes to dmModeClickListener, which accepts only 0 to 2.
                new ListViewDialog(FromworkSetActivity.this, R.string.dm_mode_title, R.array.dm_mode, dmModeClickListener).showDialog();
            }
        });
        findViewById(R.id.netmodulewifi_ct).setOnClickListener(this);
        findViewById(R.id.netmodule3g_ct).setOnClickListener(this);
        initVideoCodecSet();
    }

    private void findViews() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            // The device ID result is stored as returned; the empty default survives only when the
            // service itself is missing.
            IMEIString = tm.getDeviceId();
        }

        dmSerIP = (EditText) findViewById(R.id.dm_ser_addr);
        dmSerPort = (EditText) findViewById(R.id.dm_port);
        dmSerDomain = (EditText) findViewById(R.id.dm_domian);
        dmHttpsPort = (EditText) findViewById(R.id.dm_https_port);
        networkSerIP = (EditText) findViewById(R.id.network_ser_ip);
        networkSerPort = (EditText) findViewById(R.id.network_ser_port);
        friendSerIP = (EditText) findViewById(R.id.frient_ser_ip);
        friendSerPort = (EditText) findViewById(R.id.frient_ser_port);
        proxySerIP = (EditText) findViewById(R.id.proxy_ser_ip);
        proxySerPort = (EditText) findViewById(R.id.proxy_ser_port);
        networkAddrSerIP = (EditText) findViewById(R.id.network_addr_ser_ip);
        networkAddrSerPort = (EditText) findViewById(R.id.network_addr_ser_port);
        networkAddrSerURL = (EditText) findViewById(R.id.network_addr_ser_url);
        networkAddrSerURi = (EditText) findViewById(R.id.network_addr_ser_uri);
        vocsCheckedText = (CheckedTextView) findViewById(R.id.vocs_ct);
        voipCheckedText = (CheckedTextView) findViewById(R.id.voip_ct);
        videoOverIpCheckedText = (CheckedTextView) findViewById(R.id.video_over_ip_ct);
        presenceCheckedText = (CheckedTextView) findViewById(R.id.presence_ct);
        shareAloneCheckedText = (CheckedTextView) findViewById(R.id.share_alone_ct);
        shareBaseCallCheckedText = (CheckedTextView) findViewById(R.id.share_base_call_ct);
        shareBaseImCheckedText = (CheckedTextView) findViewById(R.id.share_base_im_ct);
        imCheckedText = (CheckedTextView) findViewById(R.id.im_ct);
        smsCheckedText = (CheckedTextView) findViewById(R.id.sms_ct);
        lsCheckedText = (CheckedTextView) findViewById(R.id.ls_ct);
        nabCheckedText = (CheckedTextView) findViewById(R.id.nab_ct);
        enableHMELogCheckedText = (CheckedTextView) findViewById(R.id.enable_hme_log_ct);
        ftCheckedText = (CheckedTextView) findViewById(R.id.ft_ct);
        rcs_fromwork_choose = (TextView) findViewById(R.id.rcs_fromwork_choose);
        rcs_fromwork_image = (ImageView) findViewById(R.id.rcs_fromwork_image);
        dm_mode_choose = (TextView) findViewById(R.id.dm_mode_choose);
        dm_mode_image = (ImageView) findViewById(R.id.dm_mode_image);
        mParamNameText = (EditText) findViewById(R.id.paramName);
        mParamValueText = (EditText) findViewById(R.id.paramValue);
        mVideoCodecSet = (SeekBar) findViewById(R.id.video_codec_set);
        tv_progress = (TextView) findViewById(R.id.tv_progress);
        rpg_server_iP = (EditText) findViewById(R.id.rpg_server_ip);
        rpg_server_port = (EditText) findViewById(R.id.rpg_server_port);
        call_redirect_server_ip = (EditText) findViewById(R.id.call_redirect_server_ip);
        call_redirect_server_port = (EditText) findViewById(R.id.call_redirect_server_port);
        areaCode = (EditText) findViewById(R.id.area_code);
    }

    /***
     * 调整视频质量
     *
     */
    private void initVideoCodecSet() {
        // Progress range is 0 to 10, and the label mirrors the chosen step.
        mVideoCodecSet.setMax(10);

        int original = configManager.getVideoCodecParam();
        LoggerUtil.d("REG", TAG, "initVideoCodecSet", "getVideoCodecParam original:" + original);
        // Set from code, so the listener installed below ignores it because fromUser is false and
        // nothing is written back.
        mVideoCodecSet.setProgress(original);
        tv_progress.setText(String.valueOf(original));
        mVideoCodecSet.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are applied. Each step while dragging is saved to both the
                // configuration and MtcCallDb, not only on release; e.g. dragging from 3 to 5
                // writes 4 and then 5.
                if (fromUser == true) {
                    tv_progress.setText(String.valueOf(progress));
                    tv_progress.setTag(progress);
                    //保存视频质量参数
                    configManager.setVideoCodecParam(progress);
                    LoggerUtil.d("REG", TAG, "initVideoCodecSet", "onProgressChanged fromTouch:" + fromUser + "\tprogress: " + progress);
                    MtcCallDb.setVideoCodecSet(progress);
                }
            }
        });
    }

    /*根据业务模型初始化ui*/
    private void initRcsModuleByFrameworkType(int rcsFrameworkType) {
        // Each box shows the flag stored for this framework type, so switching types swaps the
        // whole set at once; values outside 0 to 3 leave the boxes unchanged.
        if (rcsFrameworkType > -1 && rcsFrameworkType < 4) {
            vocsCheckedText.setChecked(configManager.getRcsModuleByFrameworkType(rcsFrameworkType, Const.RCS_VOCS_MODULE));
            voipCheckedText.setChecked(configManager.getRcsModuleByFrameworkType(rcsFrameworkType, Const.RCS_VOIP_MODULE));
            videoOverIpCheckedText.setChecked(configManager.getRcsModuleByFrameworkType(rcsFrameworkType, Const.RCS_VIDEO_OVER_IP_MODULE));
            presenceCheckedText.setChecked(configManager.getRcsModuleByFrameworkType(rcsFrameworkType, Const.RCS_PRESENCE_MODULE));
            shareAloneCheckedText.setChecked(configManager.getRcsModuleByFrameworkType(rcsFrameworkType, Const.RCS_SHARE_ALONE_MODULE));
            shareBaseCallCheckedText.setChecked(configManager.getRcsModuleByFrameworkType(rcsFrameworkType, Const.RCS_SHARE_BASE_CALL_MODULE));
            shareBaseImCheckedText.setChecked(configManager.getRcsModuleByFrameworkType(rcsFrameworkType, Const.RCS_SHARE_BASE_IM_MODULE));
            imCheckedText.setChecked(configManager.getRcsModuleByFrameworkType(rcsFrameworkType, Const.RCS_IM_MODULE));
            smsCheckedText.setChecked(configManager.getRcsModuleByFrameworkType(rcsFrameworkType, Const.RCS_SMS_MODULE));
            ftCheckedText.setChecked(configManager.getRcsModuleByFrameworkType(rcsFrameworkType, Const.RCS_FT_MODULE));
            lsCheckedText.setChecked(configManager.getRcsModuleByFrameworkType(rcsFrameworkType, Const.RCS_LS_MODULE));
            nabCheckedText.setChecked(configManager.getRcsModuleByFrameworkType(rcsFrameworkType, Const.RCS_NAB_MODULE));
        }
    }

    /**
     * Shared handler for all registered check boxes. Global options are saved as they are, while
     * module flags are saved under the framework type held in the configuration at click time.
     */
    @Override
    public void onClick(View view) {

        // The cast holds because only CheckedTextView instances are registered with this listener;
        // the picker images use their own listeners.
        CheckedTextView checkedtextview=(CheckedTextView)view;
        // Toggled before reading, so isChecked is the new state; e.g. tapping an unchecked IM box
        // stores true for the current framework type.
        checkedtextview.toggle();

        Boolean isChecked = ((CheckedTextView) view).isChecked();
        LoggerUtil.d("REG", TAG, "onClick", "isChecked:" + isChecked);

        // Read at click time, so a toggle lands under whichever framework type was last picked or
        // loaded by initView.
        int rcsFrameworkType = configManager.getUiRcsFrameworkType();
        switch (view.getId()) {

            case R.id.vocs_ct:
                LoggerUtil.d("REG", TAG, "onClick", "onClick VOCS_MODULE");
                configManager.setRcsModuleByFrameworkType(rcsFrameworkType, Const.RCS_VOCS_MODULE, isChecked);
                break;
            case R.id.voip_ct:
                LoggerUtil.d("REG", TAG, "onClick", "onClick VOIP_MODULE");
                configManager.setRcsModuleByFrameworkType(rcsFrameworkType, Const.RCS_VOIP_MODULE, isChecked);
                break;
            case R.id.video_over_ip_ct:
                LoggerUtil.d("REG", TAG, "onClick", "onClick RCS_VIDEO_OVER_IP_MODULE");
                configManager.setRcsModuleByFrameworkType(rcsFrameworkType, Const.RCS_VIDEO_OVER_IP_MODULE, isChecked);
                break;
            // The network model and HME log flags are global settings and do not use
            // rcsFrameworkType.
            case R.id.netmodulewifi_ct:
                configManager.setCommonPhoneNetModelWifi(isChecked);
                break;
            case R.id.netmodule3g_ct:
                configManager.setCommonPhoneNetModel3G(isChecked);
                break;
            case R.id.presence_ct:
                LoggerUtil.d("REG", TAG, "onClick", "onClick PRESENCE_MODULE");
                configManager.setRcsModuleByFrameworkType(rcsFrameworkType, Const.RCS_PRESENCE_MODULE, isChecked);
                System.out.println("isChecked="+isChecked);
                break;
            case R.id.share_alone_ct:
                LoggerUtil.d("REG", TAG, "onClick", "onClick SHARE_ALONE_MODULE");
                configManager.setRcsModuleByFrameworkType(rcsFrameworkType, Const.RCS_SHARE_ALONE_MODULE, isChecked);
                break;
            case R.id.share_base_call_ct:
                LoggerUtil.d("REG", TAG, "onClick", "onClick SHARE_BASE_CALL_MODULE");
                configManager.setRcsModuleByFrameworkType(rcsFrameworkType, Const.RCS_SHARE_BASE_CALL_MODULE, isChecked);
                break;
            case R.id.share_base_im_ct:
                LoggerUtil.d("REG", TAG, "onClick", "onClick SHARE_BASE_IM_MODULE");
                configManager.setRcsModuleByFrameworkType(rcsFrameworkType, Const.RCS_SHARE_BASE_IM_MODULE, isChecked);
                break;
            case R.id.im_ct:
                LoggerUtil.d("REG", TAG, "onClick", "onClick IM_MODULE");
                configManager.setRcsModuleByFrameworkType(rcsFrameworkType, Const.RCS_IM_MODULE, isChecked);
                break;
            case R.id.sms_ct:
                LoggerUtil.d("REG", TAG, "onClick", "onClick SMS_MODULE");
                configManager.setRcsModuleByFrameworkType(rcsFrameworkType, Const.RCS_SMS_MODULE, isChecked);
                break;
            case R.id.ft_ct:
                LoggerUtil.d("REG", TAG, "onClick", "onClick LS_MODULE");
                configManager.setRcsModuleByFrameworkType(rcsFrameworkType, Const.RCS_FT_MODULE, isChecked);
                break;
            case R.id.ls_ct:
                LoggerUtil.d("REG", TAG, "onClick", "onClick LS_MODULE");
                configManager.setRcsModuleByFrameworkType(rcsFrameworkType, Const.RCS_LS_MODULE, isChecked);
                break;
            case R.id.nab_ct:
                LoggerUtil.d("REG", TAG, "onClick", "onClick NAB_MODULE");
                configManager.setRcsModuleByFrameworkType(rcsFrameworkType, Const.RCS_NAB_MODULE, isChecked);
                break;
            case R.id.enable_hme_log_ct:
                configManager.setEnableHMELog(isChecked);
                break;
            default:
                break;
        }
    }

    /**
     * Writes every text field to the configuration. The server field to setter mapping must stay
     * mirrored with dispSetting: rpg_server_iP goes to the boss address, call_redirect_server_ip
     * to the RPG address, rpg_server_port to the RPG port and call_redirect_server_port to the
     * call redirect port.
     */
    private void saveSetting() {
        configManager.setDmServerAddress(dmSerIP.getText().toString().trim());
        configManager.setDmServerPort(dmSerPort.getText().toString().trim());
        configManager.setFrameworkDomainName(dmSerDomain.getText().toString().trim());
        configManager.setDmHttpsPort(dmHttpsPort.getText().toString().trim());
        configManager.setSipServerAddress(networkSerIP.getText().toString().trim());
        configManager.setSipServerPort(networkSerPort.getText().toString().trim());
        configManager.setSipFriendServerAddress(friendSerIP.getText().toString().trim());
        configManager.setSipFriendServerPort(friendSerPort.getText().toString().trim());
        configManager.setSipProxyServerAddress(proxySerIP.getText().toString().trim());
        configManager.setSipProxyServerPort(proxySerPort.getText().toString().trim());

        configManager.setNabServerAddress(networkAddrSerIP.getText().toString().trim());
        configManager.setNabServerUrl(networkAddrSerURL.getText().toString().trim());
        configManager.setNabServerUri(networkAddrSerURi.getText().toString().trim());
        configManager.setNabServerPort(networkAddrSerPort.getText().toString().trim());
        // The device ID captured in findViews is stored alongside the NAB settings on each save,
        // including the empty default.
        configManager.setNabImeiString(IMEIString);
        configManager.setBossServerAddress(rpg_server_iP.getText().toString());
        configManager.setRpgServerPort(rpg_server_port.getText().toString());
        configManager.setRpgServerAddress(call_redirect_server_ip.getText().toString());
        configManager.setCallRedirectServerPort(call_redirect_server_port.getText().toString());
        configManager.setAreaCode(areaCode.getText().toString());
        // Runs after every setter above, so it comes after all of this save's values are stored.
        UIUtity.setRpgAddress();
    }

    /**
     * Loads the DM, SIP, RPG, call redirect and area code fields; the NAB fields are filled by
     * initView instead.
     */
    private void dispSetting() {
        dmSerIP.setText(configManager.getDmServerAddress());
        dmSerPort.setText(configManager.getDmServerPort());
        dmSerDomain.setText(configManager.getFrameworkDomainName());
        dmHttpsPort.setText(configManager.getDmHttpsPort());
        networkSerIP.setText(configManager.getSipServerAddress());
        networkSerPort.setText(configManager.getSipServerPort());
        friendSerIP.setText(configManager.getSipFriendServerAddress());
        friendSerPort.setText(configManager.getSipFriendServerPort());
        proxySerIP.setText(configManager.getSipProxyServerAddress());
        proxySerPort.setText(configManager.getSipProxyServerPort());
        rpg_server_iP.setText(configManager.getBossServerAddress());
        call_redirect_server_ip.setText(configManager.getRpgServerAddress());
        // A null port shows 443 as its default, while an empty string is shown unchanged, so only
        // a port that was never set gets the default; the shown text is saved on the next pause.
        if (configManager.getRpgServerPort() == null) {
            rpg_server_port.setText(String.valueOf("443"));
        } else {
            rpg_server_port.setText(configManager.getRpgServerPort());
        }
        // Same null-only default of 443 for the call redirect port, read through
        // getCallRedirctServerPort.
        if (configManager.getCallRedirctServerPort() == null) {
            call_redirect_server_port.setText(String.valueOf("443"));
        } else {
            call_redirect_server_port.setText(configManager.getCallRedirctServerPort());
        }
        areaCode.setText(configManager.getAreaCode());
    }

    /**
     * Loads or stores one custom parameter keyed by the number typed in the name field; nothing
     * happens when that name is empty or not all digits.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        EditText et = (EditText) v;
        String paramNameString = mParamNameText.getText().toString();
        // isDigitsOnly does not bound length, so a name such as twenty nines passes this check but
        // overflows long in parseLong, and the method returns without reading or writing.
        if (!TextUtils.isEmpty(paramNameString)
                && TextUtils.isDigitsOnly(paramNameString)) {
            Long paramName;
            try {
                paramName = Long.parseLong(paramNameString);
            } catch (NumberFormatException e) {
                return;
            }
            // Gaining focus loads the current value into the field; losing focus writes the edited
            // text back, so a value is committed when the user moves to another field.
            if (et.hasFocus()) {// 请求焦点
                String paramValue = MtcCliDb.getCustomPara(paramName);
                mParamValueText.setText(paramValue.toString());

            } else {// 失去焦点
                String paramValue = et.getText().toString();
                // The raw text is stored under the parsed number; e.g. name "12" and value "on"
                // call setCustomPara(12, "on").
                MtcCliDb.setCustomPara(paramName, paramValue);
            }
        }
    }
}
