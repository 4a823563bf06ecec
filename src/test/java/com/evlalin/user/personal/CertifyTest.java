/*
 * Drives real-name certification from the personal tab's settings row through the ID scan, info,
 * ID picture and action screens to the result screen, feeding generated pictures to the camera at
 * each camera step. toInfoScreen logs a fresh user in and stops on the info form once its next
 * button carries its label, so both tests start from the same entry form. One test completes the
 * flow and checks the stored status; the other checks that a bad name, then a bad ID number, each
 * keep the form open.
 */
package com.evlalin.user.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evlalin.user.R;
import com.evlalin.user.personal.certify.IDActionActivity;
import com.evlalin.user.personal.certify.IDInfoActivity;
import com.evlalin.user.personal.certify.IDPictureActivity;
import com.evlalin.user.personal.certify.IDResultActivity;
import com.evlalin.user.personal.certify.IDScanActivity;
import com.evlalin.user.personal.setting.SettingActivity;
import com.evlalin.user.run.AppDriver;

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
        // Every media source reports 100 ms of duration and no preparation delay, so any sound a
        // screen plays can prepare under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /** A picture with content: grey squares, inverted when flip is set. */
    private static java.io.File picture(boolean flip) throws java.io.IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(640, 480, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                // Squares are 8 pixels wide; at x=9, y=0 the sum 1+0 is odd, so the test is false,
                // and false != flip gives dark 0x1e1e1e when flip is false but light 0xdcdcdc when
                // it is true.
                image.setRGB(x, y, ((x / 8) + (y / 8)) % 2 == 0 != flip ? 0xdcdcdc : 0x1e1e1e);
            }
        }
        java.io.File file = java.io.File.createTempFile("picture", ".png");
        javax.imageio.ImageIO.write(image, "png", file);
        return file;
    }

    private static AppDriver toInfoScreen() throws Exception {
        AppDriver app = Tab.open();
        app.click("personal_setting");
        assertTrue(app.waitForScreen(SettingActivity.class));
        app.click("setting_certify_layout");
        assertTrue(app.waitForScreen(IDScanActivity.class));
        // A single picture is enough for the ID scan step to move on to the info form.
        app.camera(java.util.Arrays.asList(picture(false)));
        assertTrue(app.screen(), app.waitForScreen(IDInfoActivity.class));
        // Typing waits until the form has loaded its button label.
        assertTrue(app.waitFor(() -> app.text("btn_next").equals("下一步")));
        return app;
    }

    @Test
    public void certifyFromTheSettingsRow() throws Exception {
        AppDriver app = toInfoScreen();
        app.type("edit_name", "张三");
        app.type("edit_idcard", "11010519491231002X");
        app.click("btn_next");
        assertTrue(app.waitForScreen(IDPictureActivity.class));
        app.camera(java.util.Arrays.asList(picture(false)));
        assertTrue(app.screen(), app.waitForScreen(IDActionActivity.class));
        // The action step gets two frames, the second the inverse of the first, so every pixel
        // differs between them.
        app.camera(java.util.Arrays.asList(picture(false), picture(true)));
        assertTrue(app.screen(), app.waitForScreen(IDResultActivity.class));
        assertTrue(app.waitFor(() -> app.text("result").equals("认证成功")));
        // Success is also kept in shared preferences as status "1".
        assertEquals("1", Tab.prefsStatus());
    }

    @Test
    public void badNameOrIdNumberIsRefused() throws Exception {
        AppDriver app = toInfoScreen();
        String bad = RuntimeEnvironment.getApplication().getString(R.string.toast_invalid_name);
        // The ID number here is the one the full flow accepts, so this refusal comes from the name
        // alone.
        app.type("edit_name", "Z3");
        app.type("edit_idcard", "11010519491231002X");
        app.click("btn_next");
        assertTrue(app.waitForToast(bad));
        app.type("edit_name", "张三");
        // This number differs from the accepted one only in its last character, so the refusal
        // rests on that character.
        app.type("edit_idcard", "110105194912310021");
        app.click("btn_next");
        assertTrue(app.waitForToast(RuntimeEnvironment.getApplication().getString(R.string.toast_invalid_idcard)));
        assertEquals(IDInfoActivity.class, app.top().getClass());
    }
}
