package com.fenvitor.player.library.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The README's start command runs this (scripts/start): the app in its host, Robolectric, against the
 * stand-in API server. System properties: launcher.data (the server's data folder, default stubs/data),
 * launcher.extra (KEY=VALUE, one intent extra), launcher.taps (taps separated by '|', see AppHost.tap).
 * It prints the screen after the start and after each tap, and writes each as a PNG under target/screens
 * (a picture where scripts/start turns on Robolectric's native graphics, which its runtime has for this machine).
 * It is left out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Map<String, String> extras = new LinkedHashMap<>();
        String extra = System.getProperty("launcher.extra", "");
        if (extra.contains("=")) {
            extras.put(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
        }
        AppHost host = AppHost.start(new File(System.getProperty("launcher.data", "stubs/data")), extras);
        show(host, "start");
        for (String tap : System.getProperty("launcher.taps", "").split("\\|")) {
            if (!tap.isEmpty()) {
                host.tap(tap);
                show(host, "tap " + tap);
            }
        }
        host.stop();
    }

    private static void show(AppHost host, String step) throws Exception {
        File png = host.screenshot();
        System.out.println("=== " + step + " (" + png + ")");
        System.out.println(host.screen());
    }
}
