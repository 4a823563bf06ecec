package com.evlalin.user.run;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The app's start: the replacement backend on -Dbackend.port (default 8080), the app pointed at
 * it (and through it, as the HTTP proxy, the hosts it names in code), then the app from its
 * launcher under Robolectric (which runs only under its JUnit runner).
 */
public class RunApp {
    private static server.Backend backend;

    /** The last code the backend sent to this phone (AppSession's "sms" command). */
    public static String smsCode(String phone) {
        return backend.lastSmsCode(phone);
    }

    public static void main(String[] args) throws Exception {
        // a setting left empty on the mvn line is unset: its stand-in takes its default
        System.getProperties().values().removeIf(""::equals);
        int port = Integer.getInteger("backend.port", 8080);
        backend = server.Backend.start(port);
        System.setProperty("app.base_url", "http://127.0.0.1:" + port + "/");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.getPort()));
        System.out.println("backend on 127.0.0.1:" + port + "; starting the app (about 20 s)...");
        Result result = new JUnitCore().run(AppSession.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
