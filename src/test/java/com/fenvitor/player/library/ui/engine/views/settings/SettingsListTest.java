/*
 * Drives a station's settings tab through AppHost and checks it by searching the host.screen()
 * text for a view id after "#" and its quoted text. Each test starts a fresh host and stops it
 * afterwards. The tests cover the Player and Application cards, the About page in a WebView,
 * turning on admin mode from the Version row, and the version dialog.
 */
package com.fenvitor.player.library.ui.engine.views.settings;

import android.view.View;
import android.view.ViewGroup;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.host.AppHost;
import com.fenvitor.player.radioespn980.BuildConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings tab: the player and application cards, the application rows, admin mode and the version. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SettingsListTest {

    /**
     * The layout has only one tab, a settings_list, so its rows are shown without tapping a tab
     * first.
     */
    private static final String LAYOUT = "{\"typename\":\"tabs_view\",\"params\":{\"station_id\":\"station1\","
            + "\"player\":{\"typename\":\"player_view\",\"params\":{}},"
            + "\"tabs\":[{\"typename\":\"settings_list\",\"params\":{\"tab_name\":\"Settings\"}}]}}";

    private AppHost host;

    @Before
    public void start() throws Exception {
        host = AppHost.start(AppHost.dataWithLayout(LAYOUT), Collections.<String, String>emptyMap());
    }

    @After
    public void stop() {
        // JUnit runs this even when a test's assertion fails, so every host started in start() is
        // stopped.
        host.stop();
    }

    @Test
    public void showsThePlayerAndApplicationCardsWithTheVersionName() {
        // The Player card is checked before any scrolling. The Application card and its rows are
        // checked only after scroll:list.
        assertTrue(host.screen(), host.screen().contains("#module_name \"Player\""));
        host.tap("scroll:list");
        String screen = host.screen();
        assertTrue(screen, screen.contains("#module_name \"Application\""));
        for (String row : new String[]{"About", "Licenses", "Privacy policy", "Terms and conditions", "Version"}) {
            // The row name is put ahead of the dump in the failure message, so a failure shows
            // which of the five rows was missing.
            assertTrue(row + "\n" + screen, screen.contains("#primary_text \"" + row + "\""));
        }
        // The Version row's secondary text must be the VERSION_NAME of the build the test runs in.
        assertTrue(screen, screen.contains("#secondary_text \"" + BuildConfig.VERSION_NAME + "\""));
    }

    @Test
    public void aboutOpensItsPageInTheWebView() {
        host.tap("scroll:list");
        host.tap("About");
        android.webkit.WebView webView = webView(host.getActivity().getWindow().getDecorView());
        // Robolectric's shadow records the last URL the WebView was asked to load. That URL must
        // equal the string resource an_about_url.
        assertEquals(host.getActivity().getString(R.string.an_about_url), shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void fiveQuickTapsOnVersionAddTheAdminSectionOnceButFiveSlowTapsDoNot() {
        host.tap("scroll:list");
        for (int i = 0; i < 5; i++) {
            host.tap("Version");
        }
        // Five separate taps show no toast: getTextOfLatestToast returns null when no toast has
        // been shown.
        assertNull(ShadowToast.getTextOfLatestToast());
        host.tap("scroll:list");
        assertFalse(host.screen(), host.screen().contains("\"Admin\""));

        // Unlike the separate taps above, the 5x: target is followed by the "Admin mode activated"
        // toast.
        host.tap("5x:Version");
        assertEquals("Admin mode activated", ShadowToast.getTextOfLatestToast());
        host.tap("5x:Version");
        host.tap("scroll:list");
        String screen = host.screen();
        // The first and last index are equal when the heading occurs at most once, and both are -1
        // when it is absent. So the next line is needed to require exactly one Admin card after
        // two series of taps.
        assertEquals(screen, screen.indexOf("#module_name \"Admin\""), screen.lastIndexOf("#module_name \"Admin\""));
        assertTrue(screen, screen.contains("#module_name \"Admin\""));
    }

    @Test
    public void aLongTapOnVersionOpensTheVersionDialog() {
        host.tap("scroll:list");
        host.tap("long:Version");
        String screen = host.screen();
        assertTrue(screen, screen.contains("#alertTitle \"Version\""));
        // The message must begin with the version name, then the version code in parentheses. The
        // pattern has no closing quote, so more text may follow.
        assertTrue(screen, screen.contains("#message \"" + BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")"));
    }

    /**
     * Depth-first search: returns the view itself if it is a WebView, otherwise the first WebView
     * found among its children in order, or null if there is none.
     */
    private static android.webkit.WebView webView(View view) {
        if (view instanceof android.webkit.WebView) {
            return (android.webkit.WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            android.webkit.WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
