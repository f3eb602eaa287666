/*
 * Does nothing unless AbilityManager reports the network available. When it is available, it sends
 * a keep-alive through MtcCli on a new background thread. If ConnectManager also reports the
 * connection down with fail reason 6, it starts a login again through LoginLogic.
 */
package com.chinamobile.cmi.jego.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.ConnectManager;
import com.chinamobile.cmi.jego.app.LoginLogic;
import com.chinamobile.cmi.jego.app.capacity.AbilityManager;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.zenrimex.lemon.mtc.MtcCli;

public class KeepAliveReceiver extends BroadcastReceiver {

    private static final String TAG = "KeepAliveReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // 网络不可用不上报心跳
        if (AbilityManager.isNetwortAvailable()) {

            LoggerUtil.d("REG", TAG, "onReceive()", "MtcCli.keepAlive");
            // MtcCli.keepAlive runs off the receiver's thread, so onReceive goes on to the relogin
            // check without waiting for it or depending on its result.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    MtcCli.keepAlive();
                }
            }).start();

            // 连接失败时重新登录
            if (!ConnectManager.getInstance().isNetAvailable()
                    && ConnectManager.getInstance().getFailReason() == 6) {
                String lastAccount = LoginLogic.getInstance().isHasLoginedAccount();
                // An empty result from isHasLoginedAccount leads to a normal login with relogin
                // mode set, using the stored country code prefixed to the phone number as the
                // account; any other result uses the follow login.
                if (TextUtils.isEmpty(lastAccount)) {
                    ConfigurationManager.setReloginMode(true);
                    String userContrycode = LoginLogic.getInstance().getCountryCode();
                    String userName = LoginLogic.getInstance().getPhoneNumber();
                    String account = userContrycode + userName;
                    String password = LoginLogic.getInstance().getPassword();
                    LoginLogic.getInstance().startNormalLogin(context, account, password, userContrycode);
                } else {
                    LoginLogic.getInstance().startFollowLogin();
                }
            }
        }
    }
}
