package com.evlalin.user.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app under Robolectric as the system would: starts the activities the app asks for
 * (explicit intents of this package), finishes them, runs the main looper and lets the
 * network threads answer. Used by the app's start (AppSession) and by the tests.
 */
public class AppDriver {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private boolean behind;
    /** The screen that was in front when each screen was started: it gets the result. */
    private final java.util.Map<Activity, Activity> callers = new java.util.HashMap<>();
    /** Intents the app started that this driver cannot open (other apps, pickers). */
    public final List<Intent> outside = new ArrayList<>();

    public AppDriver() {
        // Each test has its own data directory; the file provider's roots, kept in a static, must follow it.
        try {
            java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(intent);
        return top();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        if (intent.getComponent() == null || !app.getPackageName().equals(intent.getComponent().getPackageName())) {
            outside.add(intent);
            return;
        }
        Class<? extends Activity> cls;
        int launchMode;
        try {
            Class<?> c = Class.forName(intent.getComponent().getClassName());
            if (!Activity.class.isAssignableFrom(c)) {
                outside.add(intent);
                return;
            }
            cls = (Class<? extends Activity>) c;
            launchMode = app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (ClassNotFoundException | android.content.pm.PackageManager.NameNotFoundException e) {
            outside.add(intent);
            return;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (ActivityController<? extends Activity> c : stack) {
                c.get().finish();
            }
        }
        behind = false;
        if (!stack.isEmpty() && !top().isFinishing()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        for (int i = stack.size() - 1; i >= 0 && launchMode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK; i--) {
            if (stack.get(i).get().getClass() == cls && !stack.get(i).get().isFinishing()) {
                // singleTask: the screens above the one in the stack close, and it gets the intent
                boolean resumed = top().isFinishing();
                while (stack.size() > i + 1) {
                    ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
                    c.get().finish();
                    callers.remove(c.get());
                    (resumed ? c.pause().stop() : c).destroy();
                    resumed = false;
                }
                stack.get(i).restart().newIntent(intent).resume();
                return;
            }
        }
        Activity caller = top();
        stack.add(Robolectric.buildActivity(cls, intent).setup());
        callers.put(top(), caller);
    }

    /** Opens a screen as an app screen does with startActivity. */
    public void open(Intent intent) {
        top().startActivity(intent);
        settle();
    }

    /** Answers the last request that went outside the app (a picker, a camera, another app). */
    public void answer(int resultCode, Intent data) {
        Intent request = outside.remove(outside.size() - 1);
        shadowOf(top()).receiveResult(request, resultCode, data);
        settle();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** The person leaves the app for the home screen (home) or comes back to it (home false). */
    public void home(boolean away) {
        behind = away;
        if (!stack.isEmpty()) {
            if (away) {
                stack.get(stack.size() - 1).pause().stop();
            } else {
                stack.get(stack.size() - 1).restart().resume();
            }
        }
        settle();
    }

    /** The recent task list the system keeps: this app's task first while it is in front. */
    private void updateTasks() {
        List<ActivityManager.RecentTaskInfo> tasks = new ArrayList<>();
        if (behind || stack.isEmpty()) {
            ActivityManager.RecentTaskInfo home = new ActivityManager.RecentTaskInfo();
            home.baseIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                    .setClassName("com.android.launcher", "com.android.launcher.Launcher");
            tasks.add(home);
        }
        if (!stack.isEmpty()) {
            ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
            task.baseIntent = stack.get(0).get().getIntent();
            tasks.add(task);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setRecentTasks(tasks);
    }

    /** Runs what is due on the main looper, opens started screens and closes finished ones. */
    public void settle() {
        for (int round = 0; round < 50; round++) {
            updateTasks();
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            // the newest comes first: open them in the order they were started
            List<Intent> started = new ArrayList<>();
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                started.add(0, next);
            }
            for (Intent intent : started) {
                start(intent);
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = stack.get(i);
                if (c.get().isFinishing()) {
                    boolean wasTop = i == stack.size() - 1;
                    stack.remove(i);
                    deliverResult(c.get());
                    if (!wasTop) {
                        c.destroy();
                    } else {
                        c.pause().stop().destroy();
                        if (!stack.isEmpty()) {
                            stack.get(stack.size() - 1).restart().resume();
                        }
                    }
                    changed = true;
                }
            }
            if (!changed) {
                updateTasks();
                return;
            }
        }
    }

    /** A screen started for a result hands its result to the screen that started it. */
    private void deliverResult(Activity finished) {
        Activity caller = callers.remove(finished);
        if (caller == null || caller.isFinishing()) {
            return;
        }
        try {
            shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                    shadowOf(finished).getResultIntent());
        } catch (RuntimeException notForResult) {
            // started with startActivity: no result goes back
        }
    }

    /** Lets the app's clock run on, e.g. past the start screen's one-second wait. */
    public void wait(int millis) {
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    /** Settles until the condition holds, giving the network threads time; false after 20 s. */
    public boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            settle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    public boolean waitForScreen(Class<? extends Activity> cls) {
        return waitFor(() -> top() != null && top().getClass() == cls);
    }

    public boolean waitForToast(String text) {
        return waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            // a screen's dialog is hidden while another screen is in front of it
            Context owner = shown.get(i).getContext();
            while (!(owner instanceof Activity) && owner instanceof android.content.ContextWrapper) {
                owner = ((android.content.ContextWrapper) owner).getBaseContext();
            }
            if (shown.get(i).isShowing() && (!(owner instanceof Activity) || owner == top())) {
                return shown.get(i);
            }
        }
        return null;
    }

    public PopupWindow popup() {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup : null;
    }

    /** The view with this id name, looked for in the open dialog, the open popup, then the screen. */
    public View find(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) {
            throw new IllegalArgumentException("no id " + idName);
        }
        View view = null;
        if (dialog() != null && dialog().getWindow() != null) {
            view = dialog().getWindow().getDecorView().findViewById(id);
        }
        if (view == null && popup() != null) {
            view = popup().getContentView().findViewById(id);
        }
        if (view == null && top() != null) {
            view = top().findViewById(id);
        }
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " on " + screen());
        }
        return view;
    }

    /** The text of the TextView with this id name. */
    public String text(String idName) {
        return ((TextView) find(idName)).getText().toString();
    }

    public void type(String idName, String text) {
        ((TextView) find(idName)).setText(text);
        settle();
    }

    public void click(String idName) {
        find(idName).performClick();
        settle();
    }

    /** Clicks the item at this position of a list or grid. */
    public void clickItem(String idName, int position) {
        AdapterView<?> list = (AdapterView<?>) find(idName);
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        settle();
    }

    public void back() {
        Dialog dialog = dialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else if (popup() != null) {
            popup().dismiss();
        } else if (top() != null) {
            top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        settle();
    }

    public String screen() {
        return top() == null ? "(no screen: the app is closed)" : top().getClass().getSimpleName();
    }

    /** What a person sees: the screen, its labelled views, an open dialog or popup, the last toast. */
    public String describe() {
        StringBuilder out = new StringBuilder("== " + screen() + "\n");
        if (top() != null) {
            dump(top().getWindow().getDecorView(), out);
        }
        if (popup() != null) {
            out.append("-- popup\n");
            dump(popup().getContentView(), out);
        }
        if (dialog() != null) {
            out.append("-- dialog\n");
            dump(dialog().getWindow().getDecorView(), out);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            out.append("-- toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return out.toString();
    }

    private void dump(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = view.getId() > 0 && view.getId() >>> 24 == 0x7f
                ? app.getResources().getResourceEntryName(view.getId()) : null;
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : null;
        String hint = view instanceof TextView && ((TextView) view).getHint() != null
                ? ((TextView) view).getHint().toString() : null;
        if (name != null || (text != null && !text.isEmpty())) {
            out.append("  ").append(view.getClass().getSimpleName());
            if (name != null) {
                out.append(" [").append(name).append(']');
            }
            if (text != null && !text.isEmpty()) {
                out.append(" \"").append(text).append('"');
            } else if (hint != null) {
                out.append(" (").append(hint).append(')');
            }
            if (view.isClickable() && !(view instanceof android.widget.EditText)) {
                out.append(" *");
            }
            out.append('\n');
        }
        if (view instanceof ViewGroup && !(view instanceof android.webkit.WebView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), out);
            }
        }
    }
}
