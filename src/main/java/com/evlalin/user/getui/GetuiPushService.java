package com.evlalin.user.getui;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The push service that StartingActivity hands to PushManager.initialize; the push SDK runs its
 * connection in it and delivers messages to GetuiIntentService.
 */
public class GetuiPushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
