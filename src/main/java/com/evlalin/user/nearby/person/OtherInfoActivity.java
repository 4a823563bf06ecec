/*
 * Shows four text values, the registration area, "aylid", hometown and workplace, which the caller
 * passes as Intent string extras under the public key constants, and closes when the back row is
 * tapped. processLogic reads the Intent saved in initView, so initView must run first.
 */
package com.evlalin.user.nearby.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.main.BaseActivity;

/**
 * 其他资料
 */
public class OtherInfoActivity extends BaseActivity {

    /**
     * Callers must put their strings under these keys. A missing extra gives null, which a
     * TextView shows as empty text.
     */
    public static final String KEY_REGISTER_AREA = "area";
    public static final String KEY_AYLID = "aylid";
    public static final String KEY_HOWNTOWN = "hometown";
    public static final String KEY_WORKPLACE = "workplace";
    private Intent paramInt;
    private LinearLayout other_back;
    private TextView other_register_area, other_aylid, other_hometown, other_workplace;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_other_info);
        paramInt = getIntent();
        other_back = (LinearLayout) findViewById(R.id.other_back);
        other_register_area=(TextView)findViewById(R.id.other_register_area);
        other_aylid=(TextView)findViewById(R.id.other_aylid);
        other_hometown=(TextView)findViewById(R.id.other_hometown);
        other_workplace=(TextView)findViewById(R.id.other_workplace);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        if (paramInt != null) {
           other_register_area.setText(paramInt.getStringExtra(KEY_REGISTER_AREA));
            other_aylid.setText(paramInt.getStringExtra(KEY_AYLID));
            other_hometown.setText(paramInt.getStringExtra(KEY_HOWNTOWN));
            other_workplace.setText(paramInt.getStringExtra(KEY_WORKPLACE));
        }
    }

    @Override
    protected void setListener() {
        // The back row only finishes this activity, which returns to the previous screen.
        other_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
