// Stand-in for the Getui push SDK's PushManager: started with the app's push service class and
// given the app's GTIntentService subclass, it hands that service a client id (made once, here) and
// every pass-through message "the push service" brings; deliverPayload is how such a message
// arrives here, since there is no push server.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.igexin.sdk.message.GTTransmitMessage;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private final String clientId = UUID.randomUUID().toString().replace("-", "");
    private Context context;
    private boolean initialized;
    private GTIntentService intentService;
    private int messageCount;
    private final Set<String> delivered = new HashSet<>();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<?> pushServiceClass) {
        this.context = context.getApplicationContext();
        this.context.startService(new Intent(this.context, pushServiceClass));
        initialized = true;
        sendClientId();
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> intentServiceClass) {
        this.context = context.getApplicationContext();
        try {
            intentService = intentServiceClass.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        intentService.attach(this.context);
        sendClientId();
    }

    private void sendClientId() {
        final GTIntentService service = intentService;
        if (!initialized || service == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                service.onReceiveClientId(service, clientId);
            }
        });
    }

    /** Reports what the app did with a pass-through message; only messages that came through here are known. */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return taskId != null && delivered.contains(messageId);
    }

    /**
     * The push service brings a pass-through message: the registered intent service gets it in
     * onReceiveMessageData, on the calling thread. Returns false when no intent service is
     * registered or the SDK was not initialized, as nothing would receive it.
     */
    public boolean deliverPayload(String payload) {
        if (!initialized || intentService == null) {
            return false;
        }
        messageCount++;
        GTTransmitMessage msg = new GTTransmitMessage("task" + messageCount, clientId + "-" + messageCount,
                payload.getBytes(StandardCharsets.UTF_8));
        delivered.add(msg.getMessageId());
        intentService.onReceiveMessageData(intentService, msg);
        return true;
    }
}
