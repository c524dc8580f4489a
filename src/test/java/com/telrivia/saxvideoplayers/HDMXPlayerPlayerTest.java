/*
 * Runs HDMXPlayerPlayer and the private folder screen under Robolectric, checking where playback
 * starts and what is saved on leaving. play() builds the player from an intent of extras.
 * prepare() does the decoder's part by setting a length and firing the prepared callback. Stored
 * progress is then read through HDMXPlayerDbHelper and the resume fields through
 * HDMXPlayerSessionManager. The tests cover a video list with a position, a search path, no
 * extras, and the hand-off to HDMXPlayerFloatingService.
 */
package com.telrivia.saxvideoplayers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.VideoView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrivia.saxvideoplayers.classes.HDMXPlayerFloatingService;
import com.telrivia.saxvideoplayers.classes.HDMXPlayerSessionManager;
import com.telrivia.saxvideoplayers.db.HDMXPlayerDbHelper;
import com.telrivia.saxvideoplayers.db.HDMXPlayerDbModel;
import com.telrivia.saxvideoplayers.playerfile.HDMXPlayerPlayer;
import com.telrivia.saxvideoplayers.playerfile.HDMXPlayerPrivateFolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class HDMXPlayerPlayerTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final HDMXPlayerDbHelper mDb = new HDMXPlayerDbHelper(mApp);

    private ActivityController<HDMXPlayerPlayer> play(Intent intent) {
        // setClass points the caller's intent at the player, so tests pass only extras. setup()
        // takes the activity through create, start and resume.
        return Robolectric.buildActivity(HDMXPlayerPlayer.class, intent.setClass(mApp, HDMXPlayerPlayer.class)).setup();
    }

    /**
     * The decoder's part: the video gets its length and reports prepared.
     */
    private static VideoView prepare(VideoView video, int length) {
        // The length is set before onPrepared fires, so the player's prepared handler and the
        // later percentages see 3000 or 10000 rather than 0.
        shadowOf(video).setDuration(length);
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        return video;
    }

    private static VideoView videoOf(ActivityController<HDMXPlayerPlayer> player) {
        return player.get().findViewById(R.id.vv_player);
    }

    @Test
    public void fromAVideoListItResumesTheStoredRowAndUpdatesItOnLeaving() {
        // The stored row for b.mp4 holds 1200 ms and 40 percent. List item 1 carries that row's
        // id, while item 0 has none.
        int id = (int) mDb.insertData("/videos/b.mp4", 1200, 40);
        HDMXPlayerDbModel other = new HDMXPlayerDbModel();
        other.setVideo_path("/videos/a.mp4");
        HDMXPlayerDbModel stored = new HDMXPlayerDbModel();
        stored.setId(id);
        stored.setVideo_path("/videos/b.mp4");
        ArrayList<HDMXPlayerDbModel> list = new ArrayList<>();
        list.add(other);
        list.add(stored);
        ActivityController<HDMXPlayerPlayer> player = play(new Intent().putExtra("FROM", "videoList")
                .putExtra("video_list", list).putExtra("video_position", 1));

        VideoView video = prepare(videoOf(player), 3000);
        assertEquals("/videos/b.mp4", shadowOf(video).getVideoPath());
        // Playback resumes at the row's stored 1200 ms.
        assertEquals(1200, video.getCurrentPosition());
        assertTrue(video.isPlaying());
        // After seeking to 2400 of 3000 ms, the pause updates the same row to 2400 * 100 / 3000 =
        // 80 percent, with no second row added.
        video.seekTo(2400);
        player.pause();

        assertEquals(1, mDb.getAllDurationFiles().size());
        assertEquals(2400, mDb.getSingleFileFromDb(id).getDuration());
        assertEquals(80, mDb.getSingleFileFromDb(id).getPercentage());
        HDMXPlayerSessionManager session = new HDMXPlayerSessionManager(mApp);
        assertEquals("/videos/b.mp4", session.getVideoNameForResume());
        // The session times are mm:ss strings: 2400 ms shows as 00:02 and 3000 ms as 00:03, so
        // part seconds are dropped.
        assertEquals("00:02", session.getVideoDurationCurrentForResume());
        assertEquals("00:03", session.getVideoDurationTotalForResume());
    }

    @Test
    public void aSearchResultIsInsertedOnFirstLeavingAndUpdatedAfter() {
        ActivityController<HDMXPlayerPlayer> player = play(new Intent().putExtra("FROM", "main_search")
                .putExtra("video_url_search", "/videos/c.mp4"));
        VideoView video = prepare(videoOf(player), 10000);
        // A search result with no stored row starts at 0.
        assertEquals(0, video.getCurrentPosition());

        // The first pause inserts a row at 5000. The resume and second pause update it to 7500 of
        // 10000, which is 75 percent, leaving one row.
        video.seekTo(5000);
        player.pause();
        video.seekTo(7500);
        player.resume().pause();

        ArrayList<HDMXPlayerDbModel> rows = mDb.getAllDurationFiles();
        assertEquals(1, rows.size());
        assertEquals("/videos/c.mp4", rows.get(0).getName());
        assertEquals(7500, rows.get(0).getDuration());
        assertEquals(75, rows.get(0).getPercentage());
    }

    @Test
    public void withoutExtrasItResumesTheSessionsLastVideoAndStoresNothingUnprepared() {
        mDb.insertData("/videos/d.mp4", 4000, 40);
        new HDMXPlayerSessionManager(mApp).setVideoForResume("/videos/d.mp4", "00:04", "00:10");
        // With no extras the player takes the session's last path. Pausing before onPrepared
        // leaves the stored 40 percent untouched.
        ActivityController<HDMXPlayerPlayer> unprepared = play(new Intent());
        unprepared.pause();
        assertEquals(40, mDb.getAllDurationFiles().get(0).getPercentage());

        // A second launch, this time prepared, starts d.mp4 at 4000 ms.
        VideoView video = prepare(videoOf(play(new Intent())), 10000);

        assertEquals("/videos/d.mp4", shadowOf(video).getVideoPath());
        assertEquals(4000, video.getCurrentPosition());
    }

    @Test
    public void floatingPlayerAsksForOverlayPermissionThenPlaysOnUntilClosed() {
        ActivityController<HDMXPlayerPlayer> player = play(new Intent().putExtra("FROM", "main_search")
                .putExtra("video_url_search", "/videos/e.mp4"));
        prepare(videoOf(player), 10000).seekTo(1500);
        View floating = player.get().findViewById(R.id.img_player_floating);

        // Without overlay permission the tap opens the overlay permission screen, and the player
        // stays open.
        floating.performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(mApp).getNextStartedActivity().getAction());
        assertFalse(player.get().isFinishing());

        // Once overlays are allowed, the tap starts HDMXPlayerFloatingService and finishes the
        // player.
        ShadowSettings.setCanDrawOverlays(true);
        floating.performClick();
        Intent start = shadowOf(mApp).getNextStartedService();
        assertEquals(HDMXPlayerFloatingService.class.getName(), start.getComponent().getClassName());
        assertTrue(player.get().isFinishing());

        // The service, run with the intent the player started, plays the same path from the
        // player's 1500 ms, and its close button stops it.
        HDMXPlayerFloatingService service = Robolectric.buildService(HDMXPlayerFloatingService.class, start)
                .create().startCommand(0, 1).get();
        View window = floatingWindow();
        VideoView video = prepare(window.findViewById(R.id.vv_floating), 10000);
        assertEquals("/videos/e.mp4", shadowOf(video).getVideoPath());
        assertEquals(1500, video.getCurrentPosition());
        assertTrue(video.isPlaying());
        window.findViewById(R.id.img_floating_close).performClick();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /**
     * Searches the window manager's root views for the one holding vv_floating, because the
     * service's window belongs to no activity.
     */
    private static View floatingWindow() {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            if (windows.getRootView(name).findViewById(R.id.vv_floating) != null) {
                return windows.getRootView(name);
            }
        }
        throw new AssertionError("no floating window");
    }

    @Test
    public void privateFolderFitsItsGridAndPlaysTheTappedVideo() {
        HDMXPlayerPrivateFolder empty = Robolectric.buildActivity(HDMXPlayerPrivateFolder.class).setup().get();
        // With an empty private list the empty text shows.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tv_private_empty).getVisibility());

        HDMXPlayerDbModel hidden = new HDMXPlayerDbModel();
        hidden.setName(".a.mp4");
        hidden.setVideo_path("/videos/.a.mp4");
        ArrayList<HDMXPlayerDbModel> list = new ArrayList<>();
        list.add(hidden);
        // One hidden model stored in the session before the screen is built gives one grid row.
        new HDMXPlayerSessionManager(mApp).setPrivateDataList(list);
        HDMXPlayerPrivateFolder folder = Robolectric.buildActivity(HDMXPlayerPrivateFolder.class).setup().get();
        Videos.idle();

        RecyclerView grid = folder.findViewById(R.id.rv_private);
        // A column is 120 dp in pixels, and the span count is the grid width divided by that. For
        // example, a 720 px grid at density 2 has 240 px columns and gets 3.
        int column = (int) (120 * folder.getResources().getDisplayMetrics().density);
        assertEquals(grid.getMeasuredWidth() / column, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(".a.mp4", Videos.text(grid.getChildAt(0), R.id.tv_row_videoName));
        grid.getChildAt(0).performClick();
        Intent play = shadowOf(folder).getNextStartedActivity();
        assertEquals("videoList", play.getStringExtra("FROM"));
        // The tap passes videoList mode and position 0, the row tapped.
        assertEquals(0, play.getIntExtra("video_position", -1));
        assertEquals(View.GONE, folder.findViewById(R.id.tv_private_empty).getVisibility());
    }
}
