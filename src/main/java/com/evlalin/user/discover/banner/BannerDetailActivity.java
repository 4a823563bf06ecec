/*
 * Shows a web page whose address arrives in the launching intent under KEY_URL, inside a WebView
 * with JavaScript turned on. initView binds the views and keeps the intent, and processLogic then
 * loads the address, so it relies on initView having run first. The back button only closes the
 * screen, and links tapped in the page open in the same WebView.
 */
package com.evlalin.user.discover.banner;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.evlalin.user.R;
import com.evlalin.user.main.BaseActivity;

public class BannerDetailActivity extends BaseActivity {

    /**
     * Intent extra key for the page address that processLogic passes to loadJSONHTML.
     */
    public static final String KEY_URL = "url";

    private LinearLayout protocol_back;
    private WebView protocol_webview;
    private Intent mIntent;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_banner_detail);
        mIntent = getIntent();

        protocol_back = (LinearLayout) findViewById(R.id.protocol_back);
        // 详情网页
        protocol_webview = (WebView) findViewById(R.id.protocol_webview);
        protocol_webview.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // Without a launching intent nothing is loaded and the WebView stays blank.
        if (mIntent != null) {
            // 设置H5
            loadJSONHTML(mIntent.getStringExtra(KEY_URL));
        }
    }

    @Override
    protected void setListener() {
        protocol_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * 网页
     */
    private void loadJSONHTML(String htmlData) {
        // 设置网页点击跳转本页
        protocol_webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        // 网页加载方式
        protocol_webview.loadUrl(htmlData);
    }

}
