package com.evlalin.user.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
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
        // a person works the screen by touch: no view holds a key focus that a finger does not give it
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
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
        if (intent.getComponent() == null) {
            // an implicit intent goes to the activity whose filter in the manifest takes it, as the system resolves it
            android.content.pm.ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info != null && app.getPackageName().equals(info.activityInfo.packageName)) {
                intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            }
        }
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
    private void answer(int resultCode, Intent data) {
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

    /** The app's process as the system reports it: in front while one of its screens is shown. */
    private void updateProcess() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = behind || stack.isEmpty()
                ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    /** Runs what is due on the main looper, opens started screens and closes finished ones. */
    public void settle() {
        for (int round = 0; round < 50; round++) {
            updateProcess();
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
                updateProcess();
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

    /**
     * Settles until the condition holds, giving the network threads time; false after 20 s.
     * A view the condition reads that is not there yet counts as not yet.
     */
    public boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            settle();
            try {
                if (condition.getAsBoolean()) {
                    return true;
                }
            } catch (IllegalArgumentException notThereYet) {
                if (!String.valueOf(notThereYet.getMessage()).startsWith("no view ")) {
                    throw notThereYet;
                }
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
            if (shown.get(i).isShowing() && onTop(shown.get(i).getContext())) {
                return shown.get(i);
            }
        }
        return null;
    }

    public PopupWindow popup() {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        return popup != null && popup.isShowing() && onTop(popup.getContentView().getContext()) ? popup : null;
    }

    /** False for a dialog's or popup's context that is a screen behind the top one: it is hidden while another screen is in front. */
    private boolean onTop(Context owner) {
        while (!(owner instanceof Activity) && owner instanceof android.content.ContextWrapper) {
            owner = ((android.content.ContextWrapper) owner).getBaseContext();
        }
        return !(owner instanceof Activity) || owner == top();
    }

    /** Where a person looks: the open dialog, the open popup, then the screen. */
    private List<View> windows() {
        List<View> roots = new ArrayList<>();
        if (dialog() != null && dialog().getWindow() != null) {
            roots.add(dialog().getWindow().getDecorView());
        }
        if (popup() != null) {
            roots.add(popup().getContentView());
        }
        if (top() != null) {
            roots.add(top().getWindow().getDecorView());
        }
        return roots;
    }

    /** The first view below this one that a person sees and that the test accepts. */
    private static View seek(View view, java.util.function.Predicate<View> test) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (test.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = shownPage(group, group.getChildAt(i)) ? seek(group.getChildAt(i), test) : null;
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** False for a pager's page that is kept beside the one it shows. */
    private static boolean shownPage(ViewGroup parent, View child) {
        if (!(parent instanceof ViewPager) || ((ViewPager.LayoutParams) child.getLayoutParams()).isDecor) {
            return true;
        }
        try {
            java.lang.reflect.Field position = ViewPager.LayoutParams.class.getDeclaredField("position");
            position.setAccessible(true);
            return position.getInt(child.getLayoutParams()) == ((ViewPager) parent).getCurrentItem();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The first view a person sees that the test accepts, in the dialog, the popup, then the screen. */
    private View seek(java.util.function.Predicate<View> test, String what) {
        for (View root : windows()) {
            View view = seek(root, test);
            if (view != null) {
                return view;
            }
        }
        throw new IllegalArgumentException("no view " + what + " on " + screen());
    }

    /**
     * The view with this id name that a person sees, in the open dialog, the open popup, then the screen; else a
     * hidden one, whose state may be read but which takes no press.
     */
    public View find(String idName) {
        int id = id(idName);
        for (View root : windows()) {
            View view = seek(root, v -> v.getId() == id);
            if (view != null) {
                return view;
            }
        }
        for (View root : windows()) {
            if (root.findViewById(id) != null) {
                return root.findViewById(id);
            }
        }
        throw new IllegalArgumentException("no view " + idName + " on " + screen());
    }

    private int id(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) {
            throw new IllegalArgumentException("no id " + idName);
        }
        return id;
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
        press(find(idName), false);
    }

    /** A finger's press, which a hidden, disabled or unclickable view does not take: the refusal says why. */
    private void press(View view, boolean longPress) {
        String name = view.getId() > 0 && view.getId() >>> 24 == 0x7f ? app.getResources().getResourceEntryName(view.getId()) : view.toString();
        if (!seen(view)) {
            throw new IllegalStateException(name + " is not pressed: it is hidden or on a page that is not shown");
        } else if (!view.isEnabled()) {
            throw new IllegalStateException(name + " is not pressed: it is disabled");
        } else if (!(longPress ? view.isLongClickable() : view.isClickable())) {
            throw new IllegalStateException(name + " is not pressed: it takes no " + (longPress ? "long press" : "click"));
        } else if (longPress) {
            view.performLongClick();
        } else {
            view.performClick();
        }
        settle();
    }

    /** True for a view that is shown and on the shown page of every pager it is in. */
    private static boolean seen(View view) {
        for (View v = view; v.getParent() instanceof ViewGroup; v = (View) v.getParent()) {
            if (!shownPage((ViewGroup) v.getParent(), v)) {
                return false;
            }
        }
        return view.isShown();
    }

    /** Taps item n: a list's or grid's row, a tab, a pager's page (turned to), a banner's page. */
    public void clickItem(String idName, int position) {
        View view = list(idName);
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
        } else if (view instanceof RecyclerView) {
            press(row(view, position), false);
        } else if (view instanceof TabLayout) {
            ((TabLayout) view).getTabAt(position).select();
        } else if (view instanceof ViewPager) {
            ((ViewPager) view).setCurrentItem(position);
        } else if (view instanceof com.youth.banner.Banner) {
            ViewPager pager = (ViewPager) ((ViewGroup) view).getChildAt(0);
            pager.setCurrentItem(position, false);
            settle();
            press(seek(pager, v -> v.getParent() == pager), false);
        } else {
            throw new IllegalArgumentException(idName + " has no items");
        }
        settle();
    }

    /** Taps (or long-presses) the view with this id in row n of a list, or row n itself without one. */
    public void clickChild(String listId, int position, String childId, boolean longPress) {
        View list = list(listId);
        View row = row(list, position);
        if (childId != null) {
            press(row.findViewById(id(childId)), longPress);
        } else if (longPress && list instanceof AdapterView) {
            AdapterView<?> adapterView = (AdapterView<?>) list;
            adapterView.getOnItemLongClickListener().onItemLongClick(adapterView, row, position,
                    adapterView.getAdapter().getItemId(position));
            settle();
        } else {
            press(row, longPress);
        }
    }

    /** The view with this id, or the list shown in it (the chat kit's lists are built in code, with no id). */
    private View list(String idName) {
        View view = find(idName);
        if (!seen(view)) {
            throw new IllegalStateException(idName + " is not pressed: it is hidden or on a page that is not shown");
        }
        if (view instanceof TabLayout || view instanceof ViewPager || view instanceof com.youth.banner.Banner) {
            return view;
        }
        View list = seek(view, v -> v instanceof AdapterView || v instanceof RecyclerView);
        return list == null ? view : list;
    }

    /** Row n of a list, scrolled into place. */
    private View row(View list, int position) {
        if (list instanceof RecyclerView) {
            RecyclerView recycler = (RecyclerView) list;
            recycler.scrollToPosition(position);
            if (!waitFor(() -> recycler.findViewHolderForAdapterPosition(position) != null)) {
                throw new IllegalArgumentException("no row " + position);
            }
            return recycler.findViewHolderForAdapterPosition(position).itemView;
        }
        AdapterView<?> adapterView = (AdapterView<?>) list;
        adapterView.setSelection(position);
        waitFor(() -> position - adapterView.getFirstVisiblePosition() < adapterView.getChildCount());
        return adapterView.getChildAt(position - adapterView.getFirstVisiblePosition());
    }

    /** Taps (or long-presses) the visible view that shows this text, or its nearest parent that takes it (a list row through its list: the share dialog's platforms). */
    public void tap(String text, boolean longPress) {
        View view = seek(v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text), "\"" + text + "\"");
        while (!(longPress ? view.isLongClickable() : view.isClickable()) && view.getParent() instanceof View) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                if (longPress) {
                    list.getOnItemLongClickListener().onItemLongClick(list, view, position, list.getItemIdAtPosition(position));
                } else {
                    list.performItemClick(view, position, list.getItemIdAtPosition(position));
                }
                settle();
                return;
            }
            view = (View) view.getParent();
        }
        press(view, longPress);
    }

    /** Types into the visible field that shows this hint. */
    public void enter(String hint, String text) {
        ((TextView) seek(v -> v instanceof TextView && ((TextView) v).getHint() != null
                && ((TextView) v).getHint().toString().equals(hint), "(" + hint + ")")).setText(text);
        settle();
    }

    /** Presses the open dialog's button: AlertDialog.BUTTON_POSITIVE, _NEGATIVE or _NEUTRAL. */
    public void button(int which) {
        try {
            press((View) dialog().getClass().getMethod("getButton", int.class).invoke(dialog(), which), false);
        } catch (ReflectiveOperationException | NullPointerException e) {
            throw new IllegalArgumentException("no dialog button " + which);
        }
    }

    /** The keyboard's action key on this field. */
    public void imeAction(String idName) {
        TextView field = (TextView) find(idName);
        int action = field.getImeOptions() & android.view.inputmethod.EditorInfo.IME_MASK_ACTION;
        field.onEditorAction(action == 0 ? android.view.inputmethod.EditorInfo.IME_ACTION_DONE : action);
        settle();
    }

    /** Sets a rating bar as a finger would, unless it only shows a rating. */
    public void rate(String idName, float stars) {
        android.widget.RatingBar bar = (android.widget.RatingBar) find(idName);
        if (!bar.isIndicator() && bar.isEnabled()) {
            bar.setRating(stars);
        }
        settle();
    }

    /** A finger's drag from the view's centre by dx, dy, held still before it lifts. */
    public void swipe(String idName, int dx, int dy) {
        View view = find(idName);
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long down = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 20 * step,
                    android.view.MotionEvent.ACTION_MOVE, x + dx * step / 10f, y + dy * step / 10f, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 400, android.view.MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 400, android.view.MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        settle();
    }

    /** A tap on marker n of the shown map, handed to the listener the app gave the map, as the map does. */
    public void marker(int n) {
        com.amap.api.maps2d.AMap map = ((com.amap.api.maps2d.MapView) seek(v -> v instanceof com.amap.api.maps2d.MapView, "map")).getMap();
        Object core = valueOfType(map, com.amap.api.interfaces.IAMap.class);
        ((com.amap.api.maps2d.AMap.OnMarkerClickListener) valueOfType(core, com.amap.api.maps2d.AMap.OnMarkerClickListener.class))
                .onMarkerClick(map.getMapScreenMarkers().get(n));
        settle();
    }

    /** The value of the object's field of this type (the map library names its fields by letters). */
    private static Object valueOfType(Object owner, Class<?> type) {
        for (java.lang.reflect.Field f : owner.getClass().getDeclaredFields()) {
            if (type.isAssignableFrom(f.getType())) {
                f.setAccessible(true);
                try {
                    return f.get(owner);
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new IllegalArgumentException("no " + type.getSimpleName() + " in " + owner.getClass());
    }

    /** Answers the last request that left the app with this file, or cancels it without one (null). */
    public void pick(java.io.File file) throws java.io.IOException {
        Intent request = outside.get(outside.size() - 1);
        android.net.Uri output = request.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        if (file == null) {
            answer(Activity.RESULT_CANCELED, null);
        } else if (output != null) {
            // a camera app writes its picture or video where the request asked and hands back no data
            try (java.io.OutputStream out = app.getContentResolver().openOutputStream(output)) {
                java.nio.file.Files.copy(file.toPath(), out);
            }
            answer(Activity.RESULT_OK, null);
        } else {
            answer(Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(file)));
        }
    }

    /** The shown camera preview gets frames of these pictures in turn until another screen comes up (10 s at most). */
    public void camera(List<java.io.File> pictures) throws java.io.IOException {
        com.evlalin.user.util.facefr.CameraView camera = (com.evlalin.user.util.facefr.CameraView)
                seek(v -> v instanceof com.evlalin.user.util.facefr.CameraView, "camera preview");
        if (!camera.isPreviewing()) {
            // the system creates the preview's surface
            camera.surfaceCreated(camera.getHolder());
        }
        Activity screen = top();
        long end = System.currentTimeMillis() + 10000;
        for (int i = 0; top() == screen && System.currentTimeMillis() < end; i++) {
            if (camera.isPreviewing()) {
                camera.getPreviewCallback().onPreviewFrame(nv21(pictures.get(i % pictures.size()), camera.getPreviewSize()), null);
            }
            wait(100);
        }
    }

    /** The picture scaled to the preview's size in the camera's NV21 format. */
    private static byte[] nv21(java.io.File picture, android.hardware.Camera.Size size) throws java.io.IOException {
        java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(picture);
        int w = size.width;
        int h = size.height;
        byte[] frame = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = image.getRGB(x * image.getWidth() / w, y * image.getHeight() / h);
                int r = rgb >> 16 & 0xff;
                int g = rgb >> 8 & 0xff;
                int b = rgb & 0xff;
                frame[y * w + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if (y % 2 == 0 && x % 2 == 0) {
                    int chroma = w * h + y / 2 * w + x;
                    frame[chroma] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    frame[chroma + 1] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return frame;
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
        if (view.getVisibility() != View.VISIBLE || view.getParent() instanceof ViewGroup && !shownPage((ViewGroup) view.getParent(), view)) {
            return;
        }
        String name = view.getId() > 0 && view.getId() >>> 24 == 0x7f
                ? app.getResources().getResourceEntryName(view.getId()) : null;
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : null;
        String hint = view instanceof TextView && ((TextView) view).getHint() != null
                ? ((TextView) view).getHint().toString() : null;
        if (name != null || (text != null && !text.isEmpty()) || hint != null) {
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
