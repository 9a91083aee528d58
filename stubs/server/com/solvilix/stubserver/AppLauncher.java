package com.solvilix.stubserver;

import com.solvilix.biz.web.PhoneInetAddresses;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Stand-in for a phone and the app's backend (not app code): starts the stub server, points the
 * app at it, starts the app from SplashActivity, follows it to the screen it settles on, prints
 * that screen's texts and saves target/screen.png. With -Dlauncher.user=NAME
 * -Dlauncher.password=PASSWORD it logs in on the login screen first.
 * Run: mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A phone's InetAddresses: "localhost" is a name, not an IP (the OSS SDK's uploads depend on it).
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = PhoneInetAddresses.class)
public class AppLauncher {

    static final String SPLASH = "com.solvilix.common.activity.SplashActivity";

    @Test
    public void launch() throws Exception {
        StubServer server = new StubServer(Store.load()).start();
        try {
            AppDriver.useServer(server.baseUrl());
            AppDriver app = new AppDriver().start(SPLASH).settle();
            String user = System.getProperty("launcher.user");
            if (user != null) {
                app.logIn(user, System.getProperty("launcher.password", "")).settle();
            }
            System.out.println(app.screenText());
            if (app.current() != null) {
                File png = new File("target/screen.png");
                app.screenshot(png);
                System.out.println("Screenshot: " + png.getAbsolutePath());
            }
        } finally {
            server.stop();
        }
    }
}
