/*
 * Robolectric tests of the webview popup, reached the way a user reaches it. The local HTTP server
 * is started first, then the list launches and starts the popup, and the test builds the popup
 * from the list's started intent. Each test then follows one path: the page and script bridge it
 * loads, the Today button that records the date in the "Popup" preferences, or the Close button
 * that records nothing.
 */
package com.galmetia.android.sstogether;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import com.sun.net.httpserver.HttpServer;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PopupTest {
    private HttpServer server;
    private webview popup;

    /** The list opens the popup, the stand-in server answering at popup_url. */
    @Before
    public void openPopup() throws Exception {
        // Order matters: the list only starts the popup when the page answers, so with the server
        // down there would be no popup intent to build from.
        server = SeasonListTest.popupServer();
        season_list_free list = SeasonListTest.start().get();
        popup = Robolectric.buildActivity(webview.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    @After
    public void stopServer() {
        // stop(0) closes at once, freeing the popup_url port for the next test's server.
        server.stop(0);
    }

    private SharedPreferences prefs() {
        // These are the file and key the list reads when it decides whether to show the popup.
        return popup.getSharedPreferences("Popup", Context.MODE_PRIVATE);
    }

    @Test
    public void pageLoadsPopupUrlWithStore() throws Exception {
        WebView page = popup.findViewById(R.id.popView);
        assertEquals(popup.getString(R.string.popup_url), shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());
        webview.GetStore store = (webview.GetStore) shadowOf(page).getJavascriptInterface("getStore");
        assertEquals("G", store.store());
        assertTrue(webview.GetStore.class.getMethod("store").isAnnotationPresent(JavascriptInterface.class));
    }

    @Test
    public void todaySavesDateAndCloses() throws Exception {
        popup.findViewById(R.id.btn_today).performClick();
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), prefs().getString("popDate", null));
        assertTrue(popup.isFinishing());
        // A fresh list, with the server still answering, starts nothing once today's date is
        // saved.
        assertNull(shadowOf(SeasonListTest.start().get()).getNextStartedActivity());
    }

    @Test
    public void closeClosesWithoutSaving() {
        popup.findViewById(R.id.btn_close).performClick();
        assertTrue(popup.isFinishing());
        assertFalse(prefs().contains("popDate"));
    }
}
