package com.evlalin.user.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;

import com.evlalin.user.R;
import com.evlalin.user.personal.certify.IDActionActivity;
import com.evlalin.user.personal.certify.IDInfoActivity;
import com.evlalin.user.personal.certify.IDPictureActivity;
import com.evlalin.user.personal.certify.IDResultActivity;
import com.evlalin.user.personal.certify.IDScanActivity;
import com.evlalin.user.personal.setting.SettingActivity;
import com.evlalin.user.run.AppDriver;
import com.evlalin.user.util.facefr.CameraView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Real-name certification through the camera and face library stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CertifyTest {

    @Before
    public void sounds() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /** A preview frame with picture content: grey squares, inverted when flip is set. */
    private static byte[] frame(Camera.Size size, boolean flip) {
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                boolean light = ((x / 8) + (y / 8)) % 2 == 0;
                nv21[y * size.width + x] = (byte) (light != flip ? 220 : 30);
            }
        }
        java.util.Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 128);
        return nv21;
    }

    /** Feeds preview frames to the screen's camera until another screen is on top. */
    private static void feed(AppDriver app, Class<?> screen, boolean alternate) {
        CameraView camera = (CameraView) app.find("SurfaceView1");
        if (!camera.isPreviewing()) {
            camera.surfaceCreated(camera.getHolder());
        }
        long end = System.currentTimeMillis() + 10000;
        for (int i = 0; app.top().getClass() == screen && System.currentTimeMillis() < end; i++) {
            if (camera.isPreviewing()) {
                camera.getPreviewCallback().onPreviewFrame(frame(camera.getPreviewSize(), alternate && i % 2 == 1), null);
            }
            app.wait(100);
        }
    }

    private static AppDriver toInfoScreen() {
        AppDriver app = Tab.open();
        app.click("personal_setting");
        assertTrue(app.waitForScreen(SettingActivity.class));
        app.click("setting_certify_layout");
        assertTrue(app.waitForScreen(IDScanActivity.class));
        feed(app, IDScanActivity.class, false);
        assertTrue(app.screen(), app.waitForScreen(IDInfoActivity.class));
        assertTrue(app.waitFor(() -> app.text("btn_next").equals("下一步")));
        return app;
    }

    @Test
    public void certifyFromTheSettingsRow() {
        AppDriver app = toInfoScreen();
        app.type("edit_name", "张三");
        app.type("edit_idcard", "11010519491231002X");
        app.click("btn_next");
        assertTrue(app.waitForScreen(IDPictureActivity.class));
        feed(app, IDPictureActivity.class, false);
        assertTrue(app.screen(), app.waitForScreen(IDActionActivity.class));
        feed(app, IDActionActivity.class, true);
        assertTrue(app.screen(), app.waitForScreen(IDResultActivity.class));
        assertTrue(app.waitFor(() -> app.text("result").equals("认证成功")));
        assertEquals("1", Tab.prefsStatus());
    }

    @Test
    public void badNameOrIdNumberIsRefused() {
        AppDriver app = toInfoScreen();
        String bad = RuntimeEnvironment.getApplication().getString(R.string.toast_invalid_name);
        app.type("edit_name", "Z3");
        app.type("edit_idcard", "11010519491231002X");
        app.click("btn_next");
        assertTrue(app.waitForToast(bad));
        app.type("edit_name", "张三");
        app.type("edit_idcard", "110105194912310021");
        app.click("btn_next");
        assertTrue(app.waitForToast(RuntimeEnvironment.getApplication().getString(R.string.toast_invalid_idcard)));
        assertEquals(IDInfoActivity.class, app.top().getClass());
    }
}
