/*
 * Entry screen of the report flow. It offers three report categories, and a tap on one opens
 * ReportTypeActivity with that category constant and with the reported user's id copied from this
 * screen's own launching intent. The back row simply finishes. The only state kept is the view
 * references found in initView, and setListener needs them to be non-null.
 */
package com.evlalin.user.nearby.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evlalin.user.R;
import com.evlalin.user.main.BaseActivity;

/**
 * 举报
 */

public class ReportActivity extends BaseActivity{

    /**
     * Extra key under which callers pass the reported user's id. ReportTypeActivity reads the id
     * back with this same constant, so both sides stay in step through it.
     */
    public static final String KEY_USER_ID = "user_id";

    /**
     * UI
     */
    private LinearLayout report_back;                                       // 返回
    private FrameLayout report_chat_layout;                                 // 聊天举报
    private FrameLayout report_material_layout;                             // 资料举报
    private FrameLayout report_order_layout;                                // 订单举报

    @Override
    protected void initView(Bundle savedInstanceState) {

        setContentView(R.layout.activity_report);

        report_back = (LinearLayout) findViewById(R.id.report_back);
        report_chat_layout = (FrameLayout) findViewById(R.id.report_chat_layout);
        report_material_layout = (FrameLayout) findViewById(R.id.report_material_layout);
        report_order_layout = (FrameLayout) findViewById(R.id.report_order_layout);

    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {

    }

    @Override
    protected void setListener() {

        // The activity itself is the listener, so every tap arrives in onClick below and is routed
        // by view id.
        report_back.setOnClickListener(this);
        report_chat_layout.setOnClickListener(this);
        report_material_layout.setOnClickListener(this);
        report_order_layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Delegates to the base class first; ids not matched by the switch do nothing further
        // here.
        super.onClick(v);
        switch (v.getId()){
            // 返回
            case R.id.report_back:
                finish();
                break;
            // 聊天举报
            case R.id.report_chat_layout:
                Intent toReportChat = new Intent(ReportActivity.this, ReportTypeActivity.class);
                // Forwards the id unchanged; if the launching intent has no such extra,
                // getStringExtra yields null and that null is passed along.
                toReportChat.putExtra(KEY_USER_ID, getIntent().getStringExtra(KEY_USER_ID));
                toReportChat.putExtra(ReportTypeActivity.KEY_REPORT_TYPE, ReportTypeActivity.TYPE_CHAT);
                startActivity(toReportChat);
                break;
            // 资料举报
            case R.id.report_material_layout:
                Intent toReportMaterial = new Intent(ReportActivity.this, ReportTypeActivity.class);
                toReportMaterial.putExtra(KEY_USER_ID, getIntent().getStringExtra(KEY_USER_ID));
                toReportMaterial.putExtra(ReportTypeActivity.KEY_REPORT_TYPE, ReportTypeActivity.TYPE_MATERIAL);
                startActivity(toReportMaterial);
                break;
            // 订单举报
            case R.id.report_order_layout:
                Intent toReportOrder = new Intent(ReportActivity.this, ReportTypeActivity.class);
                toReportOrder.putExtra(KEY_USER_ID, getIntent().getStringExtra(KEY_USER_ID));
                toReportOrder.putExtra(ReportTypeActivity.KEY_REPORT_TYPE, ReportTypeActivity.TYPE_ORDER);
                startActivity(toReportOrder);
                break;
        }
    }
}
