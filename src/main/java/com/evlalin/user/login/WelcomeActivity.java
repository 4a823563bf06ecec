/*
 * Shows the welcome layout, marks the first run as done in shared preferences, and on its start
 * button opens MainActivity and closes itself.
 */
package com.evlalin.user.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.evlalin.user.R;
import com.evlalin.user.main.BaseActivity;
import com.evlalin.user.main.MainActivity;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.util.AppConfig;

/**
 * First-run screen. Once shown it marks pref is_first as "no_first", so StartingActivity goes
 * straight to MainActivity from then on; its button opens MainActivity's first tab.
 */
public class WelcomeActivity extends BaseActivity {
    /**
     * Read when the activity object is constructed, so MyContext must be ready before this screen
     * is created.
     */
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_welcome);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // commit writes synchronously. The flag is written on every creation of this screen, not
        // only the first.
        sharedPreferences.edit().putString(AppConfig.IS_FIRST_LOGIN, AppConfig.NOT_FIRST).commit();
    }

    @Override
    protected void setListener() {
        findViewById(R.id.welcome_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                intent.putExtra("index", 0);
                startActivity(intent);
                // Finishing here means back from MainActivity does not return to this screen.
                finish();
            }
        });
    }
}
