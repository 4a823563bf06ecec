/*
 * Handles callbacks from the Getui push SDK. It saves the client id under "cid", and for each
 * transmitted message it parses the JSON payload and opens screens according to its "type" and
 * "status" fields. The screens chosen depend on whether the app's main process is in the
 * foreground and whether "is_login" equals "logined" in the shared preferences. When the app is in
 * front, the new screens go on top of the current task. Otherwise the task is rebuilt with
 * MainActivity at the bottom. The remaining SDK callbacks do nothing.
 */
package com.evlalin.user.getui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.evlalin.user.login.LoginActivity;
import com.evlalin.user.main.MainActivity;
import com.evlalin.user.main.MyAlertActivity;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.message.system.MessageTypeActivity;
import com.evlalin.user.personal.oaccept.OrderAcceptActivity;
import com.evlalin.user.personal.orelease.OrderDetailActivity;
import com.evlalin.user.personal.orelease.OrderReleaseActivity;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetuiIntentService extends GTIntentService {
    /**
     * Taken from the MyContext singleton when the service instance is built; the login screen
     * writes "cid" consumers and "is_login" into the same preferences.
     */
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();

    /**
     * Left empty, as are the online-state, command-result and notification callbacks below, so
     * those events have no effect.
     */
    @Override
    public void onReceiveServicePid(Context context, int i) {
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.e("TAG", "cid=" + clientid);
        // commit() writes synchronously; FastLoginActivity.cidLogin later reads "cid" from here
        // and gets "" if this callback has not yet run.
        sharedPreferences.edit().putString("cid", clientid).commit();
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        try {
            // Feedback with action code 90001 is reported first, and the payload is only handled
            // when that call returns true.
            boolean result = PushManager.getInstance().sendFeedbackMessage(context, msg.getTaskId(), msg.getMessageId(), 90001);
            if(result){
                byte[] payload = msg.getPayload();
                if (payload != null) {
                    // Decoded with the platform default charset; the raw text is also what
                    // MyAlertActivity later receives.
                    String payloads = new String(payload);
                    Log.e("TAG", "data=" + payloads);
                    JSONObject data = new JSONObject(new String(payload));

                    /**
                     * type -> 1,订单状态推送
                     * type -> 2 / 4,消息推送
                     * */

                    Intent strInt;
                    // getString throws JSONException when "type" is missing; that is caught at the
                    // end and nothing is started. Type "1" carries an order status.
                    if(data.getString("type").equals("1")){
                        // Decides between stacking screens on the live task and rebuilding the
                        // task from MainActivity.
                        boolean isRunning = isAppOnForeground(context);
                        if(isRunning){
                            // Only the exact value "logined" counts as signed in; any other value,
                            // including the "" default, leads to the login screen.
                            if(sharedPreferences.getString("is_login", "").equals("logined")){
                                // Status "2" opens the released-orders list on tab 1 with the
                                // order detail for "id" above it. In startActivities only the
                                // first intent needs NEW_TASK (the context is a service), and the
                                // rest join that task, so Back from the detail returns to the
                                // list. Statuses other than 2, 8, 3 and 4 start nothing.
                                if(data.getString("status").equals("2")){
                                    Intent intOrder = new Intent(context, OrderReleaseActivity.class);
                                    intOrder.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intOrder.putExtra("index", 1);

                                    Intent intent2 = new Intent(context, OrderDetailActivity.class);
                                    intent2.putExtra("id", data.getString("id"));

                                    Intent[] intents = {intOrder, intent2};
                                    context.startActivities(intents);
                                }else if(data.getString("status").equals("8")){
                                    Intent intent = new Intent(context, OrderDetailActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("id", data.getString("id"));
                                    context.startActivity(intent);

                                }else if(data.getString("status").equals("3")){
                                    Intent intOrder = new Intent(context, OrderAcceptActivity.class);
                                    intOrder.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intOrder.putExtra("index", 1);

                                    Intent intent2 = new Intent(context, OrderDetailActivity.class);
                                    intent2.putExtra("id", data.getString("id"));

                                    Intent[] intents = {intOrder, intent2};
                                    context.startActivities(intents);
                                }else if(data.getString("status").equals("4")){
                                    Intent intOrder = new Intent(context, OrderAcceptActivity.class);
                                    intOrder.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intOrder.putExtra("index", 2);

                                    Intent intent2 = new Intent(context, OrderDetailActivity.class);
                                    intent2.putExtra("id", data.getString("id"));

                                    Intent[] intents = {intOrder, intent2};
                                    context.startActivities(intents);
                                }
                            }else{
                                // Not signed in: only the login screen is shown, with an empty
                                // "source" extra.
                                Intent intent = new Intent(context,LoginActivity.class);
                                intent.putExtra("source", "");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        }else{
                            // Background case: MainActivity on tab 0 becomes the root. Because
                            // NEW_TASK and CLEAR_TASK are distinct single bits, adding them equals
                            // OR-ing them, and CLEAR_TASK discards the old task. For example,
                            // status "2" yields the stack Main → release list → detail.
                            strInt = new Intent(context,MainActivity.class);
                            strInt.putExtra("index", 0);
                            strInt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TASK);

                            if(sharedPreferences.getString("is_login", "").equals("logined")){
                                if(data.getString("status").equals("2")){
                                    Intent intOrder = new Intent(context, OrderReleaseActivity.class);
                                    intOrder.putExtra("index", 1);

                                    Intent intent3 = new Intent(context, OrderDetailActivity.class);
                                    intent3.putExtra("id", data.getString("id"));

                                    // Only the first intent carries the task flags, and the
                                    // intents are stacked in array order.
                                    Intent[] intents = {strInt, intOrder, intent3};
                                    context.startActivities(intents);
                                }else if(data.getString("status").equals("8")){
                                    Intent intent2 = new Intent(context, OrderDetailActivity.class);
                                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent2.putExtra("id", data.getString("id"));

                                    Intent[] intents = {strInt, intent2};
                                    context.startActivities(intents);
                                }else if(data.getString("status").equals("3")){
                                    Intent intOrder = new Intent(context, OrderAcceptActivity.class);
                                    intOrder.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intOrder.putExtra("index", 1);

                                    Intent intent3 = new Intent(context, OrderDetailActivity.class);
                                    intent3.putExtra("id", data.getString("id"));

                                    Intent[] intents = {strInt, intOrder, intent3};
                                    context.startActivities(intents);
                                }else if(data.getString("status").equals("4")){
                                    Intent intOrder = new Intent(context, OrderAcceptActivity.class);
                                    intOrder.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intOrder.putExtra("index", 2);

                                    Intent intent3 = new Intent(context, OrderDetailActivity.class);
                                    intent3.putExtra("id", data.getString("id"));

                                    Intent[] intents = {strInt, intOrder, intent3};
                                    context.startActivities(intents);
                                }
                            }else{
                                // Logged-out background case: login sits above MainActivity, so
                                // leaving login falls back to the main screen.
                                Intent intent2 = new Intent(context, LoginActivity.class);
                                intent2.putExtra("source", "");

                                Intent[] intents = {strInt, intent2};
                                context.startActivities(intents);
                            }
                        }

                    }

                    // This is a separate if, not an else, so a type "1" payload is tested again
                    // here. Types "2" and "4" are messages.
                    if(data.getString("type").equals("2") || data.getString("type").equals("4")){
                        boolean isRunning = isAppOnForeground(context);
                        // The app is not in front, so the task is rebuilt with the message list or
                        // the login screen on top.
                        if(!isRunning){
                            strInt = new Intent(context,MainActivity.class);
                            // Opens MainActivity on tab 2 with the message list or login screen
                            // above it. Login receives source "2" here and "" elsewhere.
                            strInt.putExtra("index", 2);
                            strInt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TASK);

                            if(sharedPreferences.getString("is_login", "").equals("logined")){
                                Intent intent2 = new Intent(context,MessageTypeActivity.class);

                                Intent[] intents = {strInt, intent2};
                                context.startActivities(intents);
                            }else{
                                Intent intent2 = new Intent(context,LoginActivity.class);
                                intent2.putExtra("source", "2");

                                Intent[] intents = {strInt, intent2};
                                context.startActivities(intents);
                            }
                        }else{
                            // The app is in front and signed in, so an alert screen is shown with
                            // the whole raw payload instead of navigating.
                            if(sharedPreferences.getString("is_login", "").equals("logined")){
                                Intent intent = new Intent(context,MyAlertActivity.class);
                                intent.putExtra("message", payloads);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);

                            }else{
                                Intent intent = new Intent(context,LoginActivity.class);
                                intent.putExtra("source", "");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        }
                    }

                }
            }
        } catch (JSONException e) {
            // Only JSON errors are caught; the message is logged and dropped with no screen
            // change.
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {

    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {
    }

    /**
     * 判断activity(应用程序)是否在前台
     * @param context
     * @return
     */
    public static boolean isAppOnForeground(Context context) {
        // Static and only needs a Context, so it can be called outside this service.
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();

        /** 获取正在运行的进程列表 */
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // With no readable process list the app counts as not in front, which leads the callers to
        // rebuild the task with CLEAR_TASK.
        if(appProcesses == null || appProcesses.isEmpty()){
            return false;
        }
        /**　通过该应用主进程的重要性判断*/
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Only a process whose name equals the package name, which is the main process, is
            // checked. It must be exactly IMPORTANCE_FOREGROUND, so a visible but not foreground
            // process returns false.
            if (packageName.equals(appProcess.processName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        // No matching foreground entry was found.
        return false;
    }
}
