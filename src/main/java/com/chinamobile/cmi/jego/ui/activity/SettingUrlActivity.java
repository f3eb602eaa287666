package com.chinamobile.cmi.jego.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.util.UIUtity;

/**
 * Shows the web page of the "URL_DATA_STRING" extra under the title whose string id is in
 * "FROM_ACTIVITY" (terms, FAQ, support, price plans, redeem). A white cover hides the page while
 * it loads. With "IS_NEED_SHOW_ERROR_VIEW" set, a failed load shows the error view; refresh loads
 * the page again. The URL may carry credentials, so it is not logged.
 */
public class SettingUrlActivity extends SkinableActivity implements View.OnClickListener {

    private WebView mWebView;
    private View mLoadingView;
    private View mErrorView;
    private boolean mNeedShowErrorView;
    private boolean mLoadFailed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_url_comm);
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.layout_title)).setText(intent.getIntExtra("FROM_ACTIVITY", 0));
        mNeedShowErrorView = intent.getBooleanExtra("IS_NEED_SHOW_ERROR_VIEW", false);
        mLoadingView = findViewById(R.id.layout_loading_white_bg);
        mErrorView = findViewById(R.id.layout_error);
        findViewById(R.id.account_manager_cancel).setOnClickListener(this);
        findViewById(R.id.account_manager_refresh).setOnClickListener(this);

        mWebView = (WebView) findViewById(R.id.setting_url_webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mLoadFailed = false;
                mErrorView.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {
                mLoadFailed = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mLoadingView.setVisibility(View.GONE);
                if (mLoadFailed && mNeedShowErrorView) {
                    mErrorView.setVisibility(View.VISIBLE);
                }
            }
        });
        mWebView.loadUrl(intent.getStringExtra("URL_DATA_STRING"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.account_manager_cancel:
            UIUtity.hideSoftInputMethod(this);
            finish();
            break;
        case R.id.account_manager_refresh:
            mWebView.reload();
            break;
        default:
            break;
        }
    }

    /**
     * Back goes back in the page history before it closes the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        mWebView.destroy();
        super.onDestroy();
    }
}
