package com.evlalin.user.personal.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.main.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AboutUsActivity extends BaseActivity {

    private LinearLayout about_back;//返回按钮
    private TextView about_version;//版本号
    private TextView about_copy_date;//版权时间

    @Override
    protected void initView(Bundle savedInstanceState) {

        setContentView(R.layout.activity_about);

        about_back = (LinearLayout) findViewById(R.id.about_back);
        about_version = (TextView) findViewById(R.id.about_version);
        about_copy_date = (TextView) findViewById(R.id.about_copyright_date);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {

        about_version.setText(getVersionName());
        String date = new SimpleDateFormat("yyyy").format (new Date());
        about_copy_date.setText("Copyright © 2016-" + date +" All Right Reserved");
    }

    @Override
    protected void setListener() {

        about_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //获取版本号
    private String getVersionName(){
        String versionName = "";
        // Any failure in the package lookup yields an empty version text instead of an exception.
        try{
            String pkName = this.getPackageName();
            versionName = this.getPackageManager().getPackageInfo(pkName, 0).versionName;
            int versionCode = this.getPackageManager().getPackageInfo(pkName, 0).versionCode;
        }catch(Exception e){
            versionName = "";
        }
        return versionName;
    }
}
