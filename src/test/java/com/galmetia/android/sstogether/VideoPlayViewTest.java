/*
 * Robolectric tests of VideoPlayView, opened with the intent a cover pick on the list produces.
 * The helpers build the expected android.resource clip URI, drive the options menu by item id (1
 * cycles the play mode, 2 locks the screen, 3 closes), and fake the end of a clip by calling the
 * completion listener directly. The tests trace how the mode cycles and what each mode does at a
 * clip's end. They also check the lock, back and close handling, and that the position is kept
 * across pause and resume.
 */
package com.galmetia.android.sstogether;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.VideoView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayViewTest {

    /** The list opens the player for the picked cover. */
    private static ActivityController<VideoPlayView> play(int cover) throws Exception {
        season_list_free list = SeasonListTest.start().get();
        // Needs the full list start, so each test also waits on the list's threads.
        return Robolectric.buildActivity(VideoPlayView.class, SeasonListTest.pick(list, cover)).setup();
    }

    private static String clip(int raw) {
        // This is the URI form the player sets on its VideoView: the package name followed by the
        // raw resource id.
        return "android.resource://com.galmetia.android.sstogether/" + raw;
    }

    private static VideoView video(VideoPlayView player) {
        return player.findViewById(R.id.vodplayer);
    }

    /** Picks an item of the player's options menu. */
    private static MenuItem choose(VideoPlayView player, int id) {
        Menu menu = shadowOf(player).getOptionsMenu();
        // Dispatches the item to the activity's options handler as a real selection would; the
        // returned item shows the title and icon that handler set.
        menu.performIdentifierAction(id, 0);
        return menu.findItem(id);
    }

    /** The clip plays to its end. */
    private static void end(VideoPlayView player) {
        // Pausing first means isPlaying afterward can only be true if the player itself restarted
        // playback.
        video(player).pause();
        // Robolectric's VideoView never reaches an end by itself, so the completion listener the
        // player registered is called directly.
        shadowOf(video(player)).getOnCompletionListener().onCompletion(null);
    }

    @Test
    public void playsPickedEpisode() throws Exception {
        VideoView video = video(play(1).get());
        assertEquals(clip(R.raw.sstogether_1_04), shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
        // A non-null mMediaController shows the player attached playback controls.
        assertNotNull(ReflectionHelpers.getField(video, "mMediaController"));
    }

    @Test
    public void playModeCycles() throws Exception {
        VideoPlayView player = play(0).get();
        // Each row holds the toast text, the short menu title and the icon that one press of item
        // 1 produces, in order: play all, repeat once, play once.
        int[][] modes = {
                {R.string.consecution_play, R.string.consecution_play_short, R.drawable.menu_all},
                {R.string.repeat_play, R.string.repeat_play_short, R.drawable.menu_repeat_once},
                {R.string.one_play, R.string.one_play_short, R.drawable.menu_once}};
        for (int[] mode : modes) {
            MenuItem item = choose(player, 1);
            assertEquals(player.getString(mode[0]), ShadowToast.getTextOfLatestToast());
            assertEquals(player.getString(mode[1]), item.getTitle().toString());
            assertEquals(mode[2], shadowOf(item.getIcon()).getCreatedFromResId());
        }
    }

    @Test
    public void endOfVideoFollowsPlayMode() throws Exception {
        // Cover 4, then one press of item 1, selects play-all mode.
        VideoPlayView player = play(4).get();
        choose(player, 1);
        end(player);
        // Play-all moves on to the next clip, and after sstogether_1_08 it wraps to
        // sstogether_1_03.
        assertEquals(clip(R.raw.sstogether_1_08), shadowOf(video(player)).getVideoURIString());
        assertTrue(video(player).isPlaying());
        end(player);
        assertEquals(clip(R.raw.sstogether_1_03), shadowOf(video(player)).getVideoURIString());

        // A second press selects repeat, which replays the same clip.
        choose(player, 1);
        end(player);
        assertEquals(clip(R.raw.sstogether_1_03), shadowOf(video(player)).getVideoURIString());
        assertTrue(video(player).isPlaying());

        // A third press selects play-once, which finishes the activity when the clip ends.
        choose(player, 1);
        end(player);
        assertTrue(player.isFinishing());
    }

    @Test
    public void lockSwallowsMenuUntilUnlocked() throws Exception {
        VideoPlayView player = play(0).get();
        View hold = player.findViewById(R.id.hold_view);
        // Item 2 shows hold_view over the screen, with a click listener to catch touches.
        choose(player, 2);
        assertEquals(View.VISIBLE, hold.getVisibility());
        assertTrue(hold.hasOnClickListeners());

        // While the screen is locked, close only shows the key_touch toast.
        choose(player, 3);
        assertEquals(player.getString(R.string.key_touch), ShadowToast.getTextOfLatestToast());
        assertFalse(player.isFinishing());

        player.findViewById(R.id.btn_hold_view).performClick();
        assertEquals(View.GONE, hold.getVisibility());
        // After unlocking, item 1 gives play-all, the first mode of the cycle, so the menu presses
        // made while locked left the mode unchanged.
        assertEquals(player.getString(R.string.consecution_play_short), choose(player, 1).getTitle().toString());
    }

    @Test
    public void closePausesAndFinishes() throws Exception {
        VideoPlayView player = play(0).get();
        choose(player, 3);
        // Close pauses the video before finishing.
        assertFalse(video(player).isPlaying());
        assertTrue(player.isFinishing());
    }

    @Test
    public void backOpensMenuInsteadOfLeaving() throws Exception {
        VideoPlayView player = play(0).get();
        // getPanelState with true creates the options panel state if it is absent, so isOpen can
        // be read before back is pressed.
        Object optionsPanel = ReflectionHelpers.callInstanceMethod(player.getWindow(), "getPanelState",
                ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, true));
        assertFalse((Boolean) ReflectionHelpers.getField(optionsPanel, "isOpen"));
        // Back opens the options menu instead of finishing the activity.
        player.onBackPressed();
        assertTrue((Boolean) ReflectionHelpers.getField(optionsPanel, "isOpen"));
        assertFalse(player.isFinishing());
    }

    @Test
    public void positionKeptAcrossPauseAndResume() throws Exception {
        ActivityController<VideoPlayView> controller = play(0);
        VideoView video = video(controller.get());
        // Position 1500 must come back on resume even though the video is moved to 0 while paused,
        // which needs the position saved at pause and restored at resume.
        video.seekTo(1500);
        controller.pause();
        video.seekTo(0); // the host drops the surface while paused, and the clip starts over
        controller.resume();
        assertEquals(1500, video.getCurrentPosition());
        assertTrue(video.isPlaying());
    }
}
