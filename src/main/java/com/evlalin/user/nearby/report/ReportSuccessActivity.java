/*
 * Confirmation screen shown after a successful report. The back row, the confirm row and the
 * hardware back key all return to ReportActivity.
 */
package com.evlalin.user.nearby.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.evlalin.user.R;
import com.evlalin.user.main.BaseActivity;

/**
 * 举报成功
 */

public class ReportSuccessActivity extends BaseActivity{

    private static final String TAG = ReportSuccessActivity.class.getSimpleName();

    /**
     * UI
     */
    private LinearLayout report_back;               // 返回
    private LinearLayout report_sure;               // 确定

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_report_success);

        report_back = (LinearLayout) findViewById(R.id.report_back);
        report_sure = (LinearLayout) findViewById(R.id.report_sure);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {

    }

    @Override
    protected void setListener() {
        // 返回
        report_back.setOnClickListener(this);
        // 确定
        report_sure.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The back case has no break and falls through, so both rows run the same navigation.
        switch (v.getId()){
            // 返回
            case R.id.report_back:
                // 确定
            case R.id.report_sure:
                Intent backToReport = new Intent(getApplicationContext(), ReportActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing ReportActivity in the task and
                // finishes the activities above it, such as the reason list and this screen.
                backToReport.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(backToReport);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Replaces the default behaviour on the first back press, so it also returns to
        // ReportActivity rather than to whatever lies beneath. Repeat events from a held key use
        // the default.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
            // 按了BACK键，回到举报页
            Intent backToReport = new Intent(getApplicationContext(), ReportActivity.class);
            backToReport.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(backToReport);
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

}
