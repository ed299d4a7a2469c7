/*
 * Robolectric tests of season_list_free, plus helpers the other test classes reuse. start launches
 * the list as the launcher does and waits for its background threads. popupServer serves the popup
 * page on the loopback port named by popup_url. pick taps a cover and returns the intent that tap
 * started. The tests cover the six-cover screen, music and wake lock across pause, cover picks
 * opening VideoPlayView, the close button, and when the popup opens.
 */
package com.galmetia.android.sstogether;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageView;
import com.sun.net.httpserver.HttpServer;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class SeasonListTest {

    /** Starts the app as Android does, from the package's launcher intent, and waits for its popup check. */
    @SuppressWarnings("unchecked")
    static ActivityController<season_list_free> start() throws Exception {
        // The host's part: Robolectric's MediaPlayer has no decoder, so every clip is given media info.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Resolving the class through the manifest's launcher entry checks that the launcher
        // points at season_list_free; the unchecked cast holds only while it does.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.galmetia.android.sstogether");
        ActivityController<season_list_free> list = Robolectric.buildActivity(
                (Class<season_list_free>) Class.forName(launch.getComponent().getClassName()), launch).setup();
        // Joins every thread whose class is declared inside season_list_free, up to 10 seconds
        // each, so anything such a thread starts is recorded before callers read
        // getNextStartedActivity.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getClass().getEnclosingClass() == season_list_free.class) t.join(10000);
        return list;
    }

    /** The popup stand-in: serves stubs/popup.html at popup_url, answering 200. */
    static HttpServer popupServer() throws Exception {
        // Port and path both come from popup_url, so the URL must name an explicit port; without
        // one getPort gives -1 and the socket address constructor throws.
        Uri url = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.popup_url));
        // The path is relative to the working directory, and the file is read once before the
        // server starts.
        byte[] page = Files.readAllBytes(Paths.get("stubs/popup.html"));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), url.getPort()), 0);
        // The context matches popup_url's path and every path below it; each request gets the same
        // page.
        server.createContext(url.getPath(), exchange -> {
            // The length is the exact byte count, so the body is sent with a fixed length rather
            // than chunked.
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        return server;
    }

    static Intent pick(season_list_free list, int cover) {
        // Clicks the cover at that adapter position, firing the list's item click listener as a
        // tap would.
        shadowOf((CoverFlow) list.findViewById(R.id.CoverFlow)).performItemClick(cover);
        // Null when the click started no activity.
        return shadowOf(list).getNextStartedActivity();
    }

    /** Also the app's start on this machine (README): it saves what the list shows to target/season_list_free.png. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void launcherOpensListWithSixCovers() throws Exception {
        season_list_free list = start().get();
        View screen = list.getWindow().getDecorView();
        // Sized to the laid-out decor view; NATIVE graphics mode lets draw render real pixels into
        // it.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The target directory must already exist, or FileOutputStream throws.
        try (OutputStream png = new FileOutputStream("target/season_list_free.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        CoverFlow covers = list.findViewById(R.id.CoverFlow);
        assertEquals(6, covers.getAdapter().getCount());
        assertEquals(0, covers.getSelectedItemPosition());
        // Position 5 is the last of the six covers and must show season1_08.
        ImageView last = (ImageView) covers.getAdapter().getView(5, null, covers);
        assertEquals(R.drawable.season1_08, shadowOf(last.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void musicAndWakeLockFollowResumeAndPause() throws Exception {
        ActivityController<season_list_free> list = start();
        // Read straight from the activity's field, so the field has to stay visible to this
        // package.
        MediaPlayer music = list.get().m_Sound_BG;
        assertEquals(R.raw.main_bgm, shadowOf(music).getSourceResId());
        assertTrue(music.isPlaying());
        assertFalse(music.isLooping());
        // The latest wake lock created in the process, which is the one the list took while
        // starting.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());

        list.pause();
        // END means pausing released the player, not just stopped it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
        assertFalse(lock.isHeld());
    }

    @Test
    public void pickingCoverOpensItsEpisodeAndStopsMusic() throws Exception {
        season_list_free list = start().get();
        MediaPlayer music = list.m_Sound_BG;
        // Cover 2 gives song_choice 5, and cover 0 gives 3 further down: the extra is the cover
        // position plus 3.
        Intent episode = pick(list, 2);
        assertEquals(VideoPlayView.class.getName(), episode.getComponent().getClassName());
        assertEquals(5, episode.getIntExtra("song_choice", 0));
        // Picking a cover stops the music but does not release it, unlike pausing.
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(music).getState());
    }

    @Test
    public void closeButtonShowsCovers() throws Exception {
        season_list_free list = start().get();
        // Hidden first, so the assertion proves the button restores the covers rather than finding
        // them already visible.
        list.findViewById(R.id.CoverFlow).setVisibility(View.GONE);
        list.findViewById(R.id.btn_close).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.CoverFlow).getVisibility());
    }

    @Test
    public void popupOpensUnlessDismissedTodayOrNoServer() throws Exception {
        HttpServer server = popupServer();
        try {
            // First launch, with the server answering and no saved date, starts webview.
            Intent popup = shadowOf(start().get()).getNextStartedActivity();
            assertEquals(webview.class.getName(), popup.getComponent().getClassName());

            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            // commit writes synchronously, so the next launch already reads today's date.
            RuntimeEnvironment.getApplication().getSharedPreferences("Popup", Context.MODE_PRIVATE)
                    .edit().putString("popDate", today).commit();
            assertNull(shadowOf(start().get()).getNextStartedActivity());
        } finally {
            // The finally block stops the server even when an assertion fails, freeing the port
            // for later tests.
            server.stop(0);
        }
        season_list_free list = start().get();
        assertNull(shadowOf(list).getNextStartedActivity());
        // With the server stopped, the list still launches with no popup and its covers still open
        // episodes: cover 0 gives song_choice 3.
        assertEquals(3, pick(list, 0).getIntExtra("song_choice", 0));
    }
}
