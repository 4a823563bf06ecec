/*
 * Drives the app under Robolectric as a scripted or interactive session: run grants permissions,
 * launches through the driver, then reads one command at a time from the semicolon-separated
 * app.script property or, when that is blank, from stdin. Each command goes to execute, which maps
 * its first word onto a driver call or onto a simulated push, chat, kick or SMS event. When
 * execute returns true, pump lets 1000 ms of looper and wall-clock time pass before the driver's
 * screen description is printed. A finished script ends with quit, and stdin ends at end of
 * stream.
 */
package com.evlalin.user.run;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import com.igexin.sdk.PushManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.Arrays;
import java.util.Iterator;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/**
 * The app from its launcher, driven by commands from -Dapp.script (separated by ';') or typed on
 * stdin. After each command it prints the screen the app reached. Run by RunApp, not by surefire.
 */
@RunWith(RobolectricTestRunner.class)
public class AppSession {
    /**
     * Printed once at start and again for any unknown command word.
     */
    private static final String HELP = "commands: show | type <id> <text> | click <id> | item <id> <n>"
            + " | child <listId> <n> <childId> | long <listId> <n> [childId] | tap <text> | longtap <text>"
            + " | enter <hint> <text> | button pos|neg|neu | ime <id> | rate <id> <stars> | swipe <id> <dx> <dy>"
            + " | marker <n> | back | pick [file] | outside | camera <file> [file...] | home | front | push <json>"
            + " | kicked | chat <fromUserId> <text> | sms <phone> | typesms <id> <phone> | wait <ms> | help | quit";

    private final AppDriver driver = new AppDriver();

    @Test
    public void run() throws Exception {
        // Permissions are granted before launch so the app starts without raising permission
        // requests.
        com.evlalin.user.TestSupport.grantPermissions();
        // installs from this app were allowed in the system's settings before, as the permissions were granted
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        // the system plays the app's sounds (the camera's shutter): each lasts 100 ms
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(100, 0));
        driver.launch();
        // The app gets 1.5 s to settle before its first screen is printed.
        pump(1500);
        System.out.println(HELP);
        System.out.print(driver.describe());
        String script = System.getProperty("app.script", "");
        // A null iterator selects interactive mode; a script such as "a;;b" yields an empty
        // command, which execute ignores.
        Iterator<String> commands = script.trim().isEmpty() ? null : Arrays.asList(script.split(";")).iterator();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        while (true) {
            String line;
            if (commands != null) {
                // Once the script is used up, quit is substituted so the run ends instead of
                // waiting on stdin.
                line = commands.hasNext() ? commands.next().trim() : "quit";
                System.out.println("> " + line);
            } else {
                System.out.print("> ");
                System.out.flush();
                line = in.readLine();
                if (line == null) {
                    break;
                }
            }
            if (line.equals("quit")) {
                break;
            }
            try {
                if (execute(line.trim())) {
                    pump(1000);
                    System.out.print(driver.describe());
                }
            } catch (RuntimeException e) {
                // Runtime failures, such as a NumberFormatException from a non-numeric count or an
                // ArrayIndexOutOfBoundsException from a missing argument, are reported and the
                // session continues; checked exceptions leave run and end the test.
                System.out.println("! " + e);
            }
        }
    }

    /** Runs one command; true when the screen may have changed. */
    private boolean execute(String line) throws Exception {
        // The line splits into the command word and rest, and rest into at most three pieces:
        // "child list 2 avatar" gives arg ["list", "2", "avatar"], while any further words stay
        // inside the third piece.
        String[] word = line.split("\\s+", 2);
        String rest = word.length > 1 ? word[1] : "";
        String[] arg = rest.split("\\s+", 3);
        switch (word[0]) {
            // A blank line neither pumps nor reprints the screen.
            case "":
                return false;
            case "show":
                return true;
            case "type":
                // The text is re-split from rest so it keeps its spaces: "type name hello big
                // world" types "hello big world"; with only an id it types an empty string.
                driver.type(arg[0], arg.length > 1 ? rest.split("\\s+", 2)[1] : "");
                return true;
            case "click":
                driver.click(rest);
                return true;
            case "item":
                driver.clickItem(arg[0], Integer.parseInt(arg[1]));
                return true;
            case "child":
                driver.clickChild(arg[0], Integer.parseInt(arg[1]), arg[2], false);
                return true;
            case "long":
                driver.clickChild(arg[0], Integer.parseInt(arg[1]), arg.length > 2 ? arg[2] : null, true);
                return true;
            case "tap":
            case "longtap":
                driver.tap(rest, word[0].equals("longtap"));
                return true;
            case "enter":
                driver.enter(arg[0], rest.split("\\s+", 2)[1]);
                return true;
            case "button":
                // Any word other than pos or neg, including none, picks the neutral button.
                driver.button(rest.equals("pos") ? DialogInterface.BUTTON_POSITIVE
                        : rest.equals("neg") ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_NEUTRAL);
                return true;
            case "ime":
                driver.imeAction(rest);
                return true;
            case "rate":
                driver.rate(arg[0], Float.parseFloat(arg[1]));
                return true;
            case "swipe":
                driver.swipe(arg[0], Integer.parseInt(arg[1]), Integer.parseInt(arg[2]));
                return true;
            case "marker":
                driver.marker(Integer.parseInt(rest));
                return true;
            case "back":
                driver.back();
                return true;
            case "pick":
                // Without a file name, null is passed to the driver.
                driver.pick(rest.isEmpty() ? null : new File(rest));
                return true;
            case "outside":
                // Only lists the intents the app sent outside itself, so nothing is pumped or
                // reprinted.
                driver.outside.forEach(intent -> System.out.println("  " + intent));
                return false;
            case "camera":
                driver.camera(Arrays.stream(rest.split("\\s+")).map(File::new).collect(Collectors.toList()));
                return true;
            case "home":
            case "front":
                driver.home(word[0].equals("home"));
                return true;
            case "push":
                // Returns true even when no receiver took the payload.
                System.out.println(PushManager.getInstance().deliverPayload(rest) ? "pushed" : "! the push service has no receiver");
                return true;
            case "kicked":
                RongIMClient.getInstance().setConnectionStatus(ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
                return true;
            case "chat":
                RongIMClient.getInstance().receiveMessage(Message.obtain(arg[0], Conversation.ConversationType.PRIVATE,
                        TextMessage.obtain(rest.split("\\s+", 2)[1])));
                return true;
            case "wait":
                // wait 300 pumps 300 ms here, and the loop then pumps another 1000 ms before
                // describing.
                pump(Integer.parseInt(rest));
                return true;
            case "sms":
                System.out.println("sms code for " + rest + ": " + smsCode(rest));
                return false;
            case "typesms":
                driver.type(arg[0], smsCode(arg[1]));
                return true;
            default:
                System.out.println(HELP);
                return false;
        }
    }

    /** The last code the backend sent to this phone (the backend runs outside Robolectric's class loader). */
    private static String smsCode(String phone) throws Exception {
        // RunApp loaded through the system class loader is the copy whose static backend main set;
        // the method is called reflectively because that class is not the one visible to this
        // code. String.valueOf turns a null code into "null".
        Object code = ClassLoader.getSystemClassLoader().loadClass(RunApp.class.getName())
                .getMethod("smsCode", String.class).invoke(null, phone);
        return String.valueOf(code);
    }

    /** Lets real and app time run on together, so answers arrive and timers tick. */
    private void pump(int millis) throws InterruptedException {
        // Time advances in 50 ms steps, rounded up: 1000 ms gives 20 steps, 30 ms gives one. Each
        // step settles the driver, advances the main looper by 50 ms of app time, then sleeps 50
        // ms so answers produced on other threads can arrive.
        for (int t = 0; t < millis; t += 50) {
            driver.settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // A last settle picks up work queued by the final tick.
        driver.settle();
    }
}
