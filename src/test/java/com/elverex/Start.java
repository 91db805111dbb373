package com.elverex;

import android.app.Activity;

import com.elverex.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import standin.backend.StandInServer;

/**
 * The start (README): the app in its host, Robolectric, against the stand-in backend. It launches
 * the launcher activity with the location permission granted and a device location, lets the
 * splash route on, and writes a PNG of each screen that shows to target/screens. With
 * -Dstart.user and -Dstart.password the app starts with that user stored, as after a login.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        File screens = new File("target/screens");
        StandInServer server = AppRun.startServer();
        try {
            if (System.getProperty("start.user") != null) {
                ElverexApp.storeUserCredentials(System.getProperty("start.user"), System.getProperty("start.password"));
            }
            AppRun.mountStorage();
            AppRun.grantLocation();
            AppRun.setLocation(43.82, 11.19);

            Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
            AppRun.screenshot(screen, screens, "1-" + screen.getClass().getSimpleName());
            for (int i = 2; (screen = AppRun.next(screen, 10)) != null; i++) {
                AppRun.pass(3);
                AppRun.screenshot(screen, screens, i + "-" + screen.getClass().getSimpleName());
                System.out.println("screen " + i + ": " + screen.getClass().getSimpleName());
            }
            System.out.println("screens written to " + screens.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
