package com.evlalin.user.run;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.Arrays;
import java.util.Iterator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app from its launcher, driven by commands from -Dapp.script (separated by ';') or typed on
 * stdin. After each command it prints the screen the app reached. Run by RunApp, not by surefire.
 */
@RunWith(RobolectricTestRunner.class)
public class AppSession {
    private static final String HELP = "commands: show | type <id> <text> | click <id> | item <id> <n> | back"
            + " | sms <phone> | typesms <id> <phone> | wait <ms> | help | quit";

    private final AppDriver driver = new AppDriver();

    @Test
    public void run() throws Exception {
        com.evlalin.user.TestSupport.grantPermissions();
        driver.launch();
        pump(1500);
        System.out.println(HELP);
        System.out.print(driver.describe());
        String script = System.getProperty("app.script", "");
        Iterator<String> commands = script.trim().isEmpty() ? null : Arrays.asList(script.split(";")).iterator();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        while (true) {
            String line;
            if (commands != null) {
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
                System.out.println("! " + e);
            }
        }
    }

    /** Runs one command; true when the screen may have changed. */
    private boolean execute(String line) throws Exception {
        String[] word = line.split("\\s+", 3);
        switch (word[0]) {
            case "":
                return false;
            case "show":
                return true;
            case "type":
                driver.type(word[1], word.length > 2 ? word[2] : "");
                return true;
            case "click":
                driver.click(word[1]);
                return true;
            case "item":
                driver.clickItem(word[1], Integer.parseInt(word[2]));
                return true;
            case "back":
                driver.back();
                return true;
            case "wait":
                pump(Integer.parseInt(word[1]));
                return true;
            case "sms":
                System.out.println("sms code for " + word[1] + ": " + smsCode(word[1]));
                return false;
            case "typesms":
                driver.type(word[1], smsCode(word[2]));
                return true;
            default:
                System.out.println(HELP);
                return false;
        }
    }

    /** The last code the backend sent to this phone (the backend runs outside Robolectric's class loader). */
    private static String smsCode(String phone) throws Exception {
        Object code = ClassLoader.getSystemClassLoader().loadClass(RunApp.class.getName())
                .getMethod("smsCode", String.class).invoke(null, phone);
        return String.valueOf(code);
    }

    /** Lets real and app time run on together, so answers arrive and timers tick. */
    private void pump(int millis) throws InterruptedException {
        for (int t = 0; t < millis; t += 50) {
            driver.settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        driver.settle();
    }
}
