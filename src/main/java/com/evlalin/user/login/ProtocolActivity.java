/*
 * Shows a titled web page of terms or help text chosen by the source extra. The extra picks a
 * fixed title and is also appended as the type query parameter of the page address loaded into a
 * JavaScript-enabled WebView. Links tapped inside the page open in the same WebView.
 */
package com.evlalin.user.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.main.BaseActivity;

public class ProtocolActivity extends BaseActivity {
    /**
     * Same key string as LoginActivity.KEY_SOURCE. Callers such as RegisterActivity put one of the
     * SOURCE_ constants under it.
     */
    public static final String KEY_SOURCE = "source";

    private Intent startIntent;

    /**
     * Values "1" to "6" double as the type parameter sent to the server, so changing one changes
     * which page loads.
     */
    public static final String SOURCE_REGISTER = "1";//注册
    public static final String SOURCE_ONCE = "2";//一元钱约
    public static final String SOURCE_INSURANCE = "3";//保险
    public static final String SOURCE_HELP = "4";//使用帮助
    public static final String SOURCE_WITHDRAW = "5";//提现
    public static final String SOURCE_MANAGE = "6";//分成


    private LinearLayout protocol_back;
    private TextView protocol_title;
    private WebView protocol_webview;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_protocol);

        startIntent = getIntent();

        protocol_back = (LinearLayout) findViewById(R.id.protocol_back);
        protocol_title = (TextView) findViewById(R.id.protocol_title);
        protocol_webview = (WebView) findViewById(R.id.protocol_webview);
        protocol_webview.getSettings().setJavaScriptEnabled(true);//支持js
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        if (startIntent != null) {
            String source = startIntent.getStringExtra(KEY_SOURCE);

            // A source outside the six constants leaves the layout's default title but still loads
            // the page with that type.
            if (source.equals(SOURCE_REGISTER)) {
                protocol_title.setText("用户协议");
            } else if (source.equals(SOURCE_ONCE)) {
                protocol_title.setText("一元约使用协议");
            } else if (source.equals(SOURCE_INSURANCE)) {
                protocol_title.setText("保险规则");
            } else if (source.equals(SOURCE_HELP)) {
                protocol_title.setText("使用帮助");
            } else if (source.equals(SOURCE_WITHDRAW)) {
                protocol_title.setText("关于提现");
            } else if (source.equals(SOURCE_MANAGE)) {
                protocol_title.setText("分成规则");
            }

            loadJSONHTML("http://agreement.example/appapi/user_agreement?type=" + source);
        }

    }

    @Override
    protected void setListener() {
        protocol_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadJSONHTML(String htmlData) {
        // Returning true after loadUrl keeps navigation inside this WebView instead of passing
        // links to another app.
        protocol_webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        protocol_webview.loadUrl(htmlData);
    }

}
