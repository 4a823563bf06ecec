/*
 * Keeps three notification switches (do-not-disturb, sound, vibrate) in shared preferences and
 * reports their combination to the server. processLogic sets the switches from the stored flags,
 * and each toggle listener writes its own flag. After every change, setNotifyPrompt rereads all
 * three flags and posts one code for the whole set. While do-not-disturb is on, the sound and
 * vibrate row is hidden.
 */
package com.evlalin.user.personal.setting;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.evlalin.user.R;
import com.evlalin.user.main.BaseActivity;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.BaseResponse;
import com.evlalin.user.okhttp.RetrofitManager;
import com.evlalin.user.util.togglebutton.ToggleButton;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NotifyActivity extends BaseActivity {

    private LinearLayout notify_back;//返回按钮
    private ToggleButton notify_tb_all;
    private LinearLayout notify_tb_layout;
    private ToggleButton notify_tb_sound;
    private ToggleButton notify_tb_vibrate;

    /**
     * These preferences hold both the switch flags and the user id and token sent with each
     * update.
     */
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_notify);

        notify_back = (LinearLayout) findViewById(R.id.notify_back);
        notify_tb_all = (ToggleButton) findViewById(R.id.notify_tb_all);
        notify_tb_layout = (LinearLayout) findViewById(R.id.notify_tb_layout);
        notify_tb_sound = (ToggleButton) findViewById(R.id.notify_tb_sound);
        notify_tb_vibrate = (ToggleButton) findViewById(R.id.notify_tb_vibrate);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {

        // Defaults apply before anything is saved: do-not-disturb off, sound and vibrate on.
        boolean unperturbed = sharedPreferences.getBoolean("unperturbed", false);
        boolean sound = sharedPreferences.getBoolean("sound", true);
        boolean vibrate = sharedPreferences.getBoolean("vibrate", true);

        // Do-not-disturb hides the sound and vibrate row, so those switches cannot be changed
        // while it is on.
        if(unperturbed){
            notify_tb_all.setToggleOn();
            notify_tb_layout.setVisibility(View.GONE);
        }else{
            notify_tb_layout.setVisibility(View.VISIBLE);
        }

        if(sound&&vibrate){
            notify_tb_sound.setToggleOn();
            notify_tb_vibrate.setToggleOn();
        }else if(!sound&&vibrate){
            notify_tb_sound.setToggleOff();
            notify_tb_vibrate.setToggleOn();
        }else if(sound&&!vibrate){
            notify_tb_sound.setToggleOn();
            notify_tb_vibrate.setToggleOff();
        }else{
            notify_tb_sound.setToggleOff();
            notify_tb_vibrate.setToggleOff();
            notify_tb_all.setToggleOn();
            notify_tb_layout.setVisibility(View.GONE);
        }

        // The code is sent at every opening, so the server gets the stored state even when nothing
        // is changed here.
        setNotifyPrompt();
    }

    @Override
    protected void setListener() {

        notify_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        notify_tb_all.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if(on){
                    notify_tb_layout.setVisibility(View.GONE);
                    // commit writes synchronously, so the setNotifyPrompt call below reads the new
                    // value.
                    sharedPreferences.edit().putBoolean("unperturbed", true).commit();
                }else{
                    notify_tb_layout.setVisibility(View.VISIBLE);
                    sharedPreferences.edit().putBoolean("unperturbed", false).commit();
                }
                setNotifyPrompt();
            }
        });

        notify_tb_sound.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if(on){
                    openSoundNotify();
                }else{
                    closeSoundNotify();
                }
                setNotifyPrompt();
            }
        });

        notify_tb_vibrate.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if(on){
                    openVibrateNotify();
                }else{
                    closeVibrateNotify();
                }
                setNotifyPrompt();
            }
        });
    }

    /**
     * Maps the flags to one code. Do-not-disturb gives "4" whatever the others are; otherwise both
     * on gives "1", sound only "2", vibrate only "3", and neither "4". For example, sound off with
     * vibrate on sends "3".
     */
    private void setNotifyPrompt(){
        String u_ring_vibrate = "4";
        boolean unperturbed = sharedPreferences.getBoolean("unperturbed", false);
        boolean sound = sharedPreferences.getBoolean("sound", true);
        boolean vibrate = sharedPreferences.getBoolean("vibrate", true);

        if(unperturbed){
            u_ring_vibrate = "4";
        }else{
            if(sound&&vibrate){
                u_ring_vibrate = "1";
            }else if(!sound&&vibrate){
                u_ring_vibrate = "3";
            }else if(sound&&!vibrate){
                u_ring_vibrate = "2";
            }else{
                u_ring_vibrate = "4";
            }
        }

        Map<String, String> map2 = new HashMap<>();
        map2.put("u_id",sharedPreferences.getString("user_id",""));
        map2.put("token",sharedPreferences.getString("user_token",""));
        map2.put("u_ring_vibrate",u_ring_vibrate);
        // The reply and any error are ignored, so the switches stay as set even if the server
        // fails to store the code.
        RetrofitManager
                .getInstance()
                .createReq(ApiServer.class)
                .notifySet(map2)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(BaseResponse baseResponse) {

                    }
                });
    }

    /**
     * Each helper commits one flag at once, and the caller then sends the updated code.
     */
    private void openSoundNotify(){
        sharedPreferences.edit().putBoolean("sound", true).commit();
    }
    private void closeSoundNotify(){
        sharedPreferences.edit().putBoolean("sound", false).commit();
    }
    private void openVibrateNotify(){
        sharedPreferences.edit().putBoolean("vibrate", true).commit();
    }
    private void closeVibrateNotify(){
        sharedPreferences.edit().putBoolean("vibrate", false).commit();
    }
}
