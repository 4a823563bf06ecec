/*
 * Starts the app process and keeps a static handle to it in instance. It hands the application
 * context to MyContext, starts RongIM and registers its connection listener, message listener and
 * extension module. It also keeps a list of activities so that exit() can finish them all at once.
 * exit() only reaches activities that were passed to addActivity and not yet removed.
 */
package com.evlalin.user.main;

import android.app.Activity;
import android.app.Application;

import com.evlalin.user.rong.MyConnectionStatusListener;
import com.evlalin.user.rong.MyReceiveMessageListener;
import com.evlalin.user.rong.SampleExtensionModule;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;

public class MyApplication extends Application {

    /**
     * Null until onCreate runs, so getInstance returns null before that.
     */
    private static MyApplication instance;

    private final List<Activity> mActivities = new ArrayList<>();

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // This must run before anything calls MyContext.getInstance(), which returns null until
        // init.
        MyContext.init(this);

        RongIM.init(this);
        RongIM.setConnectionStatusListener(new MyConnectionStatusListener());
        RongIM.setOnReceiveMessageListener(new MyReceiveMessageListener());
        RongExtensionManager.getInstance().registerExtensionModule(new SampleExtensionModule());
    }

    public void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    public void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    public void exit() {
        // Loops over a copy, so a removeActivity call made while activities finish cannot change
        // the list under the loop.
        for (Activity activity : new ArrayList<>(mActivities)) {
            activity.finish();
        }
        // Clears the list even for activities that never call removeActivity.
        mActivities.clear();
    }
}
