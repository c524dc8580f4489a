/*
 * Drives the folder video list screen under Robolectric against video files written into shared
 * storage, checking its rows, its list or grid toggle, the hand-off to the player, and the bottom
 * sheet and action mode actions. Before each test three files are written. The helpers open the
 * screen for a folder, index its shown rows by name, open a row's sheet and read the player intent
 * it starts. Dialogs are answered through Videos.confirm, and the main looper is idled after each
 * tap so posted work runs before any check. Card tests also add a removable volume and answer the
 * folder picker.
 */
package com.telrivia.saxvideoplayers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrivia.saxvideoplayers.classes.HDMXPlayerSessionManager;
import com.telrivia.saxvideoplayers.fragment.HDMXPlayerBottomSheetDialogViewForVideoList;
import com.telrivia.saxvideoplayers.db.HDMXPlayerDbHelper;
import com.telrivia.saxvideoplayers.db.HDMXPlayerDbModel;
import com.telrivia.saxvideoplayers.playerfile.HDMXPlayerPlayer;
import com.telrivia.saxvideoplayers.playerfile.HDMXPlayerVideoList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import phone.CardDocumentsProvider;

@RunWith(RobolectricTestRunner.class)
public class HDMXPlayerVideoListTest {
    /**
     * Each test gets a fresh folder under /tmp that serves as the removable card's root, and that
     * folder's name is the volume name the picker is answered with.
     */
    @Rule
    public TemporaryFolder card = new TemporaryFolder(new File("/tmp"));
    /**
     * The 65 s and 3 s videos in Movies, whose paths the player intent and the private list are
     * checked against.
     */
    private File mLong;
    private File mShort;

    @Before
    public void putVideos() throws Exception {
        // The media store and the storage permissions must be in place before any video is written
        // or any screen is opened.
        Videos.onDevice();
        // Two videos go in Movies and one in Camera, so a Movies list must show exactly two rows,
        // and the Camera file proves that other folders are left out.
        mLong = Videos.put("Movies", "long.mp4", 65000);
        mShort = Videos.put("Movies", "short.mp4", 3000);
        Videos.put("Camera", "other.mp4", 3000);
    }

    private static HDMXPlayerVideoList open() {
        return open("Movies");
    }

    private static HDMXPlayerVideoList open(String folder) {
        // mName carries the folder whose videos and title the screen shows, and the toolbar check
        // holds it to that; FROM names the caller as the main page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HDMXPlayerVideoList.class)
                .putExtra("FROM", "main_page").putExtra("mName", folder);
        HDMXPlayerVideoList activity = Robolectric.buildActivity(HDMXPlayerVideoList.class, intent).setup().get();
        // setup only runs the lifecycle, so idling afterwards lets work posted to the main looper
        // while starting finish before callers look at the rows.
        Videos.idle();
        return activity;
    }

    /**
     * The shown rows by video file name.
     */
    private static Map<String, View> rows(HDMXPlayerVideoList activity) {
        // Only views the RecyclerView has laid out are counted, so a name missing from the map
        // means that row is not shown; a duplicate name would keep the last row.
        Map<String, View> rows = new HashMap<>();
        for (int i = 0; i < activity.mRecyclerView.getChildCount(); i++) {
            View row = activity.mRecyclerView.getChildAt(i);
            rows.put(Videos.text(row, R.id.tv_row_videoName), row);
        }
        return rows;
    }

    /**
     * Opens the video's bottom sheet from its row and taps the sheet's button.
     */
    private static void sheet(HDMXPlayerVideoList activity, String video, int button) {
        // The sheet is a fragment added by the tap, so the looper is idled before it is looked up
        // by its tag; requireView throws if the fragment has no view yet.
        rows(activity).get(video).findViewById(R.id.img_row_more_videoList).performClick();
        Videos.idle();
        ((HDMXPlayerBottomSheetDialogViewForVideoList) activity.getSupportFragmentManager()
                .findFragmentByTag("bottom_view_video_list")).requireView().findViewById(button).performClick();
        Videos.idle();
    }

    @SuppressWarnings("unchecked")
    private static String played(HDMXPlayerVideoList activity) {
        // Consumes the next started activity, so each call checks a different start. The path is
        // resolved through the list and position extras: position 1 in [long, short] gives short's
        // path, and a missing position of -1 makes get throw.
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(HDMXPlayerPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals("videoList", play.getStringExtra("FROM"));
        List<HDMXPlayerDbModel> list = (List<HDMXPlayerDbModel>) play.getSerializableExtra("video_list");
        return list.get(play.getIntExtra("video_position", -1)).getVideo_path();
    }

    @Test
    public void showsTheFoldersVideosWithLengthAndStoredProgress() {
        // 26000 ms stored against the 65000 ms video is 40 percent, the value the long row's bar
        // must show; short.mp4 has no stored row and must show 0.
        new HDMXPlayerDbHelper(RuntimeEnvironment.getApplication()).insertData(mLong.getPath(), 26000, 40);

        HDMXPlayerVideoList activity = open();

        assertEquals("Movies", Videos.text(activity.getWindow().getDecorView(), R.id.tv_toolbar));
        Map<String, View> rows = rows(activity);
        assertEquals(2, rows.size());
        // The file's header holds 65000 units at 1000 a second, which is 65 s, shown as 01:05.
        assertEquals("01:05", Videos.text(rows.get("long.mp4"), R.id.tv_row_videoDuration));
        assertEquals(40, ((ProgressBar) rows.get("long.mp4").findViewById(R.id.pb_row_videoProgress)).getProgress());
        assertEquals(0, ((ProgressBar) rows.get("short.mp4").findViewById(R.id.pb_row_videoProgress)).getProgress());
    }

    @Test
    public void listOrGridChoiceIsSavedAndKeptOnReopening() {
        HDMXPlayerVideoList activity = open();
        // A fresh session starts in list layout.
        assertFalse(activity.mRecyclerView.getLayoutManager() instanceof GridLayoutManager);

        activity.mImg_toolbar.performClick();
        assertTrue(activity.mRecyclerView.getLayoutManager() instanceof GridLayoutManager);
        // The toggle is kept in the session as 1 for grid, which is why opening the screen a
        // second time starts in grid too.
        assertEquals(1, new HDMXPlayerSessionManager(activity).getIsGridView());

        HDMXPlayerVideoList reopened = open();
        assertTrue(reopened.mRecyclerView.getLayoutManager() instanceof GridLayoutManager);
        // In grid rows the thumbnail fills the cell's width.
        assertTrue(reopened.mRecyclerView.getChildAt(0).findViewById(R.id.img_row_videoThumb).getLayoutParams().width
                == RecyclerView.LayoutParams.MATCH_PARENT);
        reopened.mImg_toolbar.performClick();
        // Toggling back switches the list layout in place and stores 0.
        assertFalse(reopened.mRecyclerView.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(0, new HDMXPlayerSessionManager(activity).getIsGridView());
    }

    @Test
    public void tappingAVideoPlaysItOnceTheInterstitialFails() {
        HDMXPlayerVideoList activity = open();

        // The row tap is expected to end in a player start; the InterstitialAd reports its failed
        // load through a main looper post, and the idle that follows delivers it.
        rows(activity).get("short.mp4").performClick();
        Videos.idle();

        assertEquals(mShort.getPath(), played(activity));
    }

    @Test
    public void afterAHideTappingARemainingVideoPlaysThatVideo() {
        HDMXPlayerVideoList activity = open();
        View first = activity.mRecyclerView.getChildAt(0);
        // Which video is laid out first is not fixed, so the hidden one is read from the first row
        // and the other one is tapped. The player must then get the remaining file's path, not
        // whatever now sits at its old position.
        String hidden = Videos.text(first, R.id.tv_row_videoName);
        String remaining = hidden.equals("long.mp4") ? "short.mp4" : "long.mp4";
        sheet(activity, hidden, R.id.tv_sheet_hide);
        Videos.confirm();
        // Advances the main looper clock by a second so that any delayed work after the hide has
        // run before the rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        rows(activity).get(remaining).performClick();
        Videos.idle();

        assertEquals(new File(mLong.getParent(), remaining).getPath(), played(activity));
    }

    @Test
    public void sheetHideMovesTheVideoToThePrivateList() {
        HDMXPlayerVideoList activity = open();

        sheet(activity, "short.mp4", R.id.tv_sheet_hide);
        Videos.confirm();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Hiding renames the file with a leading dot in the same folder.
        File hidden = new File(mShort.getParent(), ".short.mp4");
        assertTrue(hidden.exists());
        ArrayList<HDMXPlayerDbModel> privateList = new HDMXPlayerSessionManager(activity).getPrivateDataList();
        assertEquals(hidden.getPath(), privateList.get(0).getVideo_path());
        // The private entry keeps the video's 3000 ms duration.
        assertEquals(3000, privateList.get(0).getDuration());
        // Only long.mp4 is left in the list.
        assertEquals(1, activity.mRecyclerView.getAdapter().getItemCount());
    }

    @Test
    public void renameKeepsTheExtension() {
        HDMXPlayerVideoList activity = open();

        sheet(activity, "short.mp4", R.id.tv_sheet_rename);
        EditText name = Videos.editText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The rename box holds the name without its extension, and the extension is added back on
        // confirm, so renamed becomes renamed.mp4.
        assertEquals("short", name.getText().toString());
        name.setText("renamed");
        Videos.confirm();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(new File(mShort.getParent(), "renamed.mp4").exists());
        rows(activity).get("renamed.mp4").performClick();
        Videos.idle();
        // peek leaves the start in place for played to consume; the list handed over still holds
        // both videos.
        assertEquals(2, ((List<?>) shadowOf(activity).peekNextStartedActivity().getSerializableExtra("video_list")).size());
        assertEquals(new File(mShort.getParent(), "renamed.mp4").getPath(), played(activity));
    }

    @Test
    @Config(shadows = CardDocumentsProvider.Slot.class)
    public void afterOneGrantCardVideosAreHiddenAndRenamedWithoutAsking() throws Exception {
        // With insert(root, root) the provider writes straight into the card's root, and videos
        // under it count as card videos.
        CardDocumentsProvider.insert(card.getRoot(), card.getRoot());
        File trips = new File(card.getRoot(), "Trips");
        Videos.put(trips, "a.mp4", 3000);
        Videos.put(trips, "b.mp4", 3000);
        HDMXPlayerVideoList activity = open("Trips");

        sheet(activity, "a.mp4", R.id.tv_sheet_hide);
        Videos.confirm();
        // The first card hide shows a hint; choosing yes opens the folder picker, which pick
        // answers with the tree of the card root.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sdcard_hint_yes).performClick();
        Videos.pick(activity, card.getRoot().getName());
        // The rename and the second hide after the grant must go through without another hint or
        // picker.
        sheet(activity, "b.mp4", R.id.tv_sheet_rename);
        Videos.editText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("c");
        Videos.confirm();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        sheet(activity, "c.mp4", R.id.tv_sheet_hide);
        Videos.confirm();

        // pick already consumed the single picker start, so null here means no further start for a
        // result happened.
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(new File(trips, ".a.mp4").exists());
        assertTrue(new File(trips, ".c.mp4").exists());
        ArrayList<HDMXPlayerDbModel> privateList = new HDMXPlayerSessionManager(activity).getPrivateDataList();
        // Index 1 holds the later hide, c.mp4, after a.mp4 at index 0.
        assertEquals(new File(trips, ".c.mp4").getPath(), privateList.get(1).getVideo_path());
        // Both card videos are hidden, which leaves the list empty.
        assertEquals(0, activity.mRecyclerView.getAdapter().getItemCount());
        // The grant is persisted, and read access is among its flags.
        assertTrue(activity.getContentResolver().getPersistedUriPermissions().get(0).isReadPermission());
    }

    @Test
    @Config(shadows = CardDocumentsProvider.Slot.class)
    public void aCancelledCardHideIsForgottenByTheNextRequestsGrant() throws Exception {
        CardDocumentsProvider.insert(card.getRoot(), card.getRoot());
        File trips = new File(card.getRoot(), "Trips");
        File kept = Videos.put(trips, "a.mp4", 3000);
        Videos.put(trips, "b.mp4", 3000);
        HDMXPlayerVideoList activity = open("Trips");

        sheet(activity, "a.mp4", R.id.tv_sheet_hide);
        Videos.confirm();
        // Cancelling the hint drops the pending hide of a.mp4.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sdcard_hint_cancel).performClick();
        sheet(activity, "b.mp4", R.id.tv_sheet_rename);
        Videos.editText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("c");
        Videos.confirm();
        // The rename asks again. After this grant only the rename is carried out, so a.mp4 stays
        // in place and is not hidden.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sdcard_hint_yes).performClick();
        Videos.pick(activity, card.getRoot().getName());

        assertTrue(kept.exists());
        assertTrue(new File(trips, "c.mp4").exists());
    }

    @Test
    public void sheetPropertiesShowNameLocationAndSize() {
        HDMXPlayerVideoList activity = open();

        sheet(activity, "short.mp4", R.id.tv_sheet_properties);

        assertTrue(activity.mPropertiesDial.isShowing());
        View dialog = activity.mPropertiesDial.getWindow().getDecorView();
        assertEquals("short.mp4", Videos.text(dialog, R.id.tv_propDialog_valueName));
        assertEquals(mShort.getAbsolutePath(), Videos.text(dialog, R.id.tv_propDialog_valueLocation));
        // 36 B is the size of the header put writes, which is the file's whole content.
        assertEquals("36 B", Videos.text(dialog, R.id.tv_propDialog_valueSize));
    }

    @Test
    public void sheetShareSendsThatVideo() {
        HDMXPlayerVideoList activity = open();

        sheet(activity, "short.mp4", R.id.tv_sheet_share);

        Intent share = shadowOf(activity).getNextStartedActivity();
        // Even a single video is shared with the multiple-stream action, carrying one stream.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("video/*", share.getType());
        ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, streams.size());
        assertTrue(streams.get(0).getPath().endsWith("/Movies/short.mp4"));
    }

    private void selectAll(HDMXPlayerVideoList activity) {
        // The long press starts action mode, then each shown row's checkbox is tapped; the tests
        // expect both videos to be selected after this.
        rows(activity).get("long.mp4").performLongClick();
        Videos.idle();
        for (View row : rows(activity).values()) {
            row.findViewById(R.id.cb_row_videoList).performClick();
        }
    }

    @Test
    public void actionModeHideMovesTheSelectionToThePrivateList() {
        HDMXPlayerVideoList activity = open();
        selectAll(activity);

        activity.findViewById(R.id.img_tbVideoList_hideMultiple).performClick();
        Videos.confirm();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // long.mp4 is gone from its old path, because hiding renames it to a dotted name.
        assertFalse(mLong.exists());
        assertTrue(new File(mShort.getParent(), ".short.mp4").exists());
        assertEquals(2, new HDMXPlayerSessionManager(activity).getPrivateDataList().size());
        assertEquals(0, activity.mRecyclerView.getAdapter().getItemCount());
    }

    @Test
    public void actionModeSharesShowsPropertiesOfAndDeletesTheSelection() {
        HDMXPlayerVideoList activity = open();
        selectAll(activity);
        View more = activity.findViewById(R.id.img_tbVideoList_actionMore);

        // Sharing twice checks that the selection survives the first share and still sends both
        // streams.
        for (int share = 0; share < 2; share++) {
            more.performClick();
            Videos.menu("Share");
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND_MULTIPLE, intent.getAction());
            assertEquals(2, intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        }

        more.performClick();
        Videos.menu("Properties");
        View properties = activity.mPropertiesDialogMulti.getWindow().getDecorView();
        assertEquals("2", Videos.text(properties, R.id.tv_propDialMultiValueContain));
        // Two 36-byte headers give 72 B.
        assertEquals("72 B", Videos.text(properties, R.id.tv_propDialMultiValueSize));

        activity.findViewById(R.id.img_tbVideoList_actionDelete).performClick();
        Videos.confirm();
        assertFalse(mLong.exists());
        assertFalse(mShort.exists());
        assertEquals(0, activity.mRecyclerView.getAdapter().getItemCount());
        // Deleting every video also ends action mode.
        assertFalse(activity.isInActionMode);
    }
}
