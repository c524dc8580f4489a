/*
 * Drives HDMXPlayerMainActivity under Robolectric through its folder list. The tests cover storage
 * permission, folder counts, search, opening a folder, hiding, deleting, renaming, properties and
 * share, pull to refresh, card deletes that need a picked tree, settings, the resume banner and
 * pruning of stale progress rows. Videos.put creates the files that assertions later check on
 * disk. Each test builds the screen with open(), then reaches rows by folder name through rows(),
 * a folder's bottom sheet through sheet() and action mode through select().
 */
package com.telrivia.saxvideoplayers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrivia.saxvideoplayers.classes.HDMXPlayerSessionManager;
import com.telrivia.saxvideoplayers.fragment.HDMXPlayerBottomSheetDialogView;
import com.telrivia.saxvideoplayers.fragment.HDMXPlayerSettings;
import com.telrivia.saxvideoplayers.db.HDMXPlayerDbHelper;
import com.telrivia.saxvideoplayers.db.HDMXPlayerDbModel;
import com.telrivia.saxvideoplayers.playerfile.HDMXPlayerMainActivity;
import com.telrivia.saxvideoplayers.playerfile.HDMXPlayerPlayer;
import com.telrivia.saxvideoplayers.playerfile.HDMXPlayerVideoList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import phone.CardDocumentsProvider;
import phone.MediaStoreProvider;
import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class HDMXPlayerMainActivityTest {
    /**
     * Root of the card used by the two card tests; it is made under /tmp, and the rule deletes it
     * after each test.
     */
    @Rule
    public TemporaryFolder card = new TemporaryFolder(new File("/tmp"));

    private static HDMXPlayerMainActivity open() {
        // setup() takes the activity through create, start, resume and visible before
        // Videos.idle() runs.
        HDMXPlayerMainActivity activity = Robolectric.buildActivity(HDMXPlayerMainActivity.class).setup().get();
        Videos.idle();
        return activity;
    }

    private static RecyclerView folders(HDMXPlayerMainActivity activity) {
        return activity.findViewById(R.id.rv_main);
    }

    /**
     * The shown folder rows by folder name.
     */
    private static Map<String, View> rows(HDMXPlayerMainActivity activity) {
        // Only the rows the RecyclerView has laid out are found, so a folder scrolled off screen
        // would be missing. Two rows with the same name would keep only the later one.
        Map<String, View> rows = new HashMap<>();
        RecyclerView list = folders(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.put(((TextView) row.findViewById(R.id.tv_row_folderName)).getText().toString(), row);
        }
        return rows;
    }

    /**
     * Opens the folder's bottom sheet from its row and taps the sheet's button.
     */
    private static void sheet(HDMXPlayerMainActivity activity, String folder, int button) {
        // The sheet is looked up by the tag exampleBottomSheet, so if the activity shows it under
        // another tag this lookup returns null and the cast click fails.
        rows(activity).get(folder).findViewById(R.id.img_row_more).performClick();
        Videos.idle();
        ((HDMXPlayerBottomSheetDialogView) activity.getSupportFragmentManager().findFragmentByTag("exampleBottomSheet"))
                .requireView().findViewById(button).performClick();
        Videos.idle();
    }

    private static void select(HDMXPlayerMainActivity activity, String... folders) {
        // img_toolbar_main opens the toolbar menu, whose Select item starts action mode; then each
        // named folder's checkbox is tapped.
        activity.findViewById(R.id.img_toolbar_main).performClick();
        Videos.menu("Select");
        for (String folder : folders) {
            rows(activity).get(folder).findViewById(R.id.cb_row_main).performClick();
        }
    }

    @Test
    public void grantingStoragePermissionLoadsTheScreen() throws Exception {
        // Registers MediaStoreProvider under media, the authority that MediaStore content URIs
        // use, before the screen opens.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Videos.put("Movies", "a.mp4", 3000);
        HDMXPlayerMainActivity activity = open();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // At start the activity asks for write and read storage, in this order.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                request.requestedPermissions);

        // Granting in the shadow and then calling onRequestPermissionsResult by hand plays the
        // system's reply. After that the screen lists one folder, Movies.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Videos.idle();

        assertEquals(1, folders(activity).getAdapter().getItemCount());
    }

    @Test
    public void afterADenyThePermissionSnackbarShowsAndItsOkAsksAgain() {
        HDMXPlayerMainActivity activity = open();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Rationale is turned on for each requested permission before the deny, as the system
        // reports it after a refusal.
        for (String permission : request.requestedPermissions) {
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        // On the next start no request is made; the req_perm snackbar shows instead, and its
        // action repeats the same request.
        HDMXPlayerMainActivity restarted = open();
        assertEquals(null, shadowOf(restarted).getLastRequestedPermission());
        assertEquals(restarted.getString(R.string.req_perm), Videos.text(restarted.getWindow().getDecorView(), R.id.snackbar_text));
        restarted.findViewById(R.id.snackbar_action).performClick();
        assertArrayEquals(request.requestedPermissions, shadowOf(restarted).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void foldersShowTheirVideoCountsAndAnEmptyDeviceSaysSo() throws Exception {
        Videos.onDevice();
        HDMXPlayerMainActivity empty = open();
        // With no videos put, the no-video text is visible.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tv_main_noVideo).getVisibility());

        Videos.put("Movies", "a.mp4", 3000);
        Videos.put("Movies", "b.mp4", 3000);
        Videos.put("Camera", "c.mp4", 3000);
        Map<String, View> rows = rows(open());

        // Three videos in two parent folders give two rows. The count is the number followed by
        // Videos, even for one, as in 1 Videos.
        assertEquals(2, rows.size());
        assertEquals("2 Videos", Videos.text(rows.get("Movies"), R.id.tv_row_folderCount));
        assertEquals("1 Videos", Videos.text(rows.get("Camera"), R.id.tv_row_folderCount));
    }

    @Test
    public void searchMatchesTitlesIgnoringCaseAndPlaysTheTappedResult() throws Exception {
        Videos.onDevice();
        File ocean = Videos.put("Movies", "Ocean Waves.mp4", 3000);
        Videos.put("Movies", "forest.mp4", 3000);
        HDMXPlayerMainActivity activity = open();
        activity.findViewById(R.id.img_tbMain_OpenSearch).performClick();
        EditText search = activity.findViewById(R.id.et_tbMainSearch);
        shadowOf(activity).setCurrentFocus(search);

        // The mixed-case query wAVes matches only Ocean Waves.mp4, so matching ignores case. A tap
        // on that result starts the player in main_search mode with the file's absolute path.
        search.setText("wAVes");
        Videos.idle();
        RecyclerView results = activity.findViewById(R.id.rv_search_main);
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(1, results.getAdapter().getItemCount());
        results.getChildAt(0).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(HDMXPlayerPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals("main_search", play.getStringExtra("FROM"));
        assertEquals(ocean.getAbsolutePath(), play.getStringExtra("video_url_search"));

        // Close clears the query text; back hides the search bar and shows the folder list again.
        activity.findViewById(R.id.img_tbMainSearch_close).performClick();
        assertEquals("", search.getText().toString());
        activity.findViewById(R.id.img_tbMainSearch_back).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.rl_tbMainSearch).getVisibility());
        assertEquals(View.VISIBLE, folders(activity).getVisibility());
    }

    @Test
    public void tappingAFolderOpensItsVideoList() throws Exception {
        Videos.onDevice();
        Videos.put("Movies", "a.mp4", 3000);
        HDMXPlayerMainActivity activity = open();

        // The only row is Movies, and the intent carries main_page and the folder name under
        // mName.
        folders(activity).getChildAt(0).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HDMXPlayerVideoList.class.getName(), intent.getComponent().getClassName());
        assertEquals("main_page", intent.getStringExtra("FROM"));
        assertEquals("Movies", intent.getStringExtra("mName"));
    }

    @Test
    public void hidingFoldersFromTheActionModeAndTheSheetMovesTheirVideosToThePrivateList() throws Exception {
        Videos.onDevice();
        Videos.put("Movies", "a.mp4", 3000);
        File selected = Videos.put("Camera", "b.mp4", 4000);
        File fromSheet = Videos.put("Clips", "c.mp4", 3000);
        HDMXPlayerMainActivity activity = open();

        // The long press only opens action mode. After ticking Camera the count reads 1, with two
        // spaces, and Movies is left unhidden, its folder being the one row that remains.
        rows(activity).get("Movies").performLongClick();
        Videos.idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_tbMain_actionMode).getVisibility());
        rows(activity).get("Camera").findViewById(R.id.cb_row_main).performClick();
        assertEquals("1  items selected", Videos.text(activity.getWindow().getDecorView(), R.id.tv_tbMainSelected));
        activity.findViewById(R.id.img_tbMain_hideMultiple).performClick();
        Videos.confirm();
        sheet(activity, "Clips", R.id.tv_sheet_hide);
        Videos.confirm();

        // Hiding renames each file to a dot-prefixed name in the same folder. The private list
        // gets the new path and the duration, 4000 for b.mp4, in the order the videos were hidden.
        File hidden = new File(selected.getParent(), ".b.mp4");
        assertTrue(hidden.exists());
        assertFalse(selected.exists());
        assertTrue(new File(fromSheet.getParent(), ".c.mp4").exists());
        ArrayList<HDMXPlayerDbModel> privateList = new HDMXPlayerSessionManager(activity).getPrivateDataList();
        assertEquals(2, privateList.size());
        assertEquals(hidden.getPath(), privateList.get(0).getVideo_path());
        assertEquals(4000, privateList.get(0).getDuration());
        // Camera and Clips no longer show as rows.
        assertEquals(1, folders(activity).getAdapter().getItemCount());
    }

    @Test
    public void deletingFoldersFromTheActionModeAndTheSheetDeletesTheirVideos() throws Exception {
        Videos.onDevice();
        File kept = Videos.put("Movies", "a.mp4", 3000);
        File selected = Videos.put("Camera", "b.mp4", 3000);
        File fromSheet = Videos.put("Clips", "c.mp4", 3000);
        HDMXPlayerMainActivity activity = open();

        select(activity, "Camera");
        activity.findViewById(R.id.img_tbMain_actionDelete).performClick();
        Videos.confirm();
        // Confirming the delete ends action mode.
        assertEquals(View.GONE, activity.findViewById(R.id.rl_tbMain_actionMode).getVisibility());
        sheet(activity, "Clips", R.id.tv_sheet_delete);
        Videos.confirm();

        assertFalse(selected.exists());
        assertFalse(fromSheet.exists());
        // Only the Movies file and row survive the two deletes.
        assertTrue(kept.exists());
        assertEquals(1, folders(activity).getAdapter().getItemCount());
    }

    @Test
    public void folderSheetRenameRenamesTheFolder() throws Exception {
        Videos.onDevice();
        File video = Videos.put("Movies", "a.mp4", 3000);
        HDMXPlayerMainActivity activity = open();

        sheet(activity, "Movies", R.id.tv_sheet_rename);
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = Videos.editText(rename.getWindow().getDecorView());
        assertEquals("Movies", name.getText().toString());
        name.setText("Films");
        Videos.confirm();
        // The rename dialog starts with the current name. The main looper is advanced one second
        // before the checks, so work delayed by up to that long has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The folder is renamed in place: its parent now holds Films with the same a.mp4.
        assertTrue(new File(video.getParentFile().getParent(), "Films/a.mp4").exists());
        assertTrue(rows(activity).containsKey("Films"));
    }

    @Test
    public void folderPropertiesAndShareCoverTheFoldersVideos() throws Exception {
        Videos.onDevice();
        File a = Videos.put("Movies", "a.mp4", 3000);
        Videos.put("Movies", "b.mp4", 3000);
        Videos.put("Camera", "c.mp4", 3000);
        HDMXPlayerMainActivity activity = open();

        sheet(activity, "Movies", R.id.tv_sheet_properties);
        View properties = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Movies", Videos.text(properties, R.id.tv_propDialog_valueName));
        assertEquals(a.getParent(), Videos.text(properties, R.id.tv_propDialog_valueLocation));
        assertEquals("2 Videos", Videos.text(properties, R.id.tv_propDialMultiValueContain));
        // The size sums the folder's files. 72 B for two files here and 108 B for three in the
        // next test both match 36 bytes per file.
        assertEquals("72 B", Videos.text(properties, R.id.tv_propDialMultiValueSize));

        select(activity, "Movies");
        activity.findViewById(R.id.img_tbMain_actionMore).performClick();
        // Share from action mode sends every video of the selected folder, two for Movies, as
        // content URIs from the app's file provider.
        Videos.menu("Share");
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("video/*", share.getType());
        ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        assertEquals("com.videoplayer.localvideo.hdmaxplayer.provider", streams.get(0).getAuthority());
    }

    @Test
    public void actionModePropertiesCountAndSizeEverySelectedFolder() throws Exception {
        Videos.onDevice();
        Videos.put("Movies", "a.mp4", 3000);
        Videos.put("Movies", "b.mp4", 3000);
        Videos.put("Camera", "c.mp4", 3000);
        HDMXPlayerMainActivity activity = open();

        select(activity, "Movies", "Camera");
        activity.findViewById(R.id.img_tbMain_actionMore).performClick();
        Videos.menu("Properties");

        View properties = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Properties for two selected folders add up their videos, 2 + 1 = 3, and their bytes, 3 ×
        // 36 = 108.
        assertEquals("3 Videos", Videos.text(properties, R.id.tv_propDialMultiValueContain));
        assertEquals("108 B", Videos.text(properties, R.id.tv_propDialMultiValueSize));
    }

    @Test
    public void pullingTheListShowsVideosAddedSinceItOpened() throws Exception {
        Videos.onDevice();
        Videos.put("Movies", "a.mp4", 3000);
        HDMXPlayerMainActivity activity = open();
        // b.mp4 is added after the screen loaded, so the row still counts 1 until the pull reloads
        // the list.
        Videos.put("Movies", "b.mp4", 3000);
        assertEquals("1 Videos", Videos.text(rows(activity).get("Movies"), R.id.tv_row_folderCount));

        Phone.pull(activity.findViewById(R.id.srl_main));

        assertEquals("2 Videos", Videos.text(rows(activity).get("Movies"), R.id.tv_row_folderCount));
    }

    @Test
    @Config(shadows = CardDocumentsProvider.Slot.class)
    public void aCardFolderDeletedFromItsSheetGoesOnceTheCardsRootIsPicked() throws Exception {
        Videos.onDevice();
        CardDocumentsProvider.insert(card.getRoot(), card.getRoot());
        File video = Videos.put(new File(card.getRoot(), "Trips"), "a.mp4", 3000);
        HDMXPlayerMainActivity activity = open();

        sheet(activity, "Trips", R.id.tv_sheet_delete);
        Videos.confirm();
        // Deleting a card folder first shows an access hint, and yes opens the tree picker.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sdcard_hint_yes).performClick();
        // Picking the primary volume is refused with a Please select SDCARD snackbar, and no
        // permission is persisted. Picking the card root then runs the pending delete and keeps
        // read access to the tree.
        Videos.pick(activity, "primary");
        assertEquals("Please select SDCARD", Videos.text(activity.getWindow().getDecorView(), R.id.snackbar_text));
        assertTrue(activity.getContentResolver().getPersistedUriPermissions().isEmpty());
        Videos.pick(activity, card.getRoot().getName());

        assertFalse(video.getParentFile().exists());
        assertFalse(rows(activity).containsKey("Trips"));
        assertTrue(activity.getContentResolver().getPersistedUriPermissions().get(0).isReadPermission());
    }

    @Test
    @Config(shadows = CardDocumentsProvider.Slot.class)
    public void aCancelledCardHideIsForgottenAndOnePickDeletesEverySelectedCardFolder() throws Exception {
        Videos.onDevice();
        CardDocumentsProvider.insert(card.getRoot(), card.getRoot());
        File kept = Videos.put(new File(card.getRoot(), "Trips"), "a.mp4", 3000);
        File beach = Videos.put(new File(card.getRoot(), "Beach"), "b.mp4", 3000);
        File hills = Videos.put(new File(card.getRoot(), "Hills"), "c.mp4", 3000);
        HDMXPlayerMainActivity activity = open();

        sheet(activity, "Trips", R.id.tv_sheet_hide);
        Videos.confirm();
        // A hide cancelled at the access hint is dropped. The later delete shows a single hint,
        // and its one pick removes Beach and Hills but leaves Trips.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sdcard_hint_cancel).performClick();
        select(activity, "Beach", "Hills");
        activity.findViewById(R.id.img_tbMain_actionDelete).performClick();
        Videos.confirm();
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sdcard_hint_yes).performClick();
        Videos.pick(activity, card.getRoot().getName());

        assertTrue(kept.exists());
        assertFalse(beach.getParentFile().exists());
        assertFalse(hills.getParentFile().exists());
    }

    @Test
    public void settingsOpenTheNotificationAccessDialog() throws Exception {
        Videos.onDevice();
        HDMXPlayerMainActivity activity = open();

        // Settings from the toolbar menu loads HDMXPlayerSettings into rl_container_main. Its
        // notification item shows mPermissionDialog, and allow closes the dialog and opens the
        // notification listener settings.
        activity.findViewById(R.id.img_toolbar_main).performClick();
        Videos.menu("Settings");
        HDMXPlayerSettings settings = (HDMXPlayerSettings) activity.getSupportFragmentManager()
                .findFragmentById(R.id.rl_container_main);
        settings.requireView().findViewById(R.id.tv_settings_notification).performClick();
        assertTrue(activity.mPermissionDialog.isShowing());
        activity.mPermissionDialog.findViewById(R.id.btn_notification_alert_allow).performClick();

        assertFalse(activity.mPermissionDialog.isShowing());
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void resumeBannerShowsTheLastPlayedVideoWhileItExists() throws Exception {
        Videos.onDevice();
        File clip = Videos.put("Movies", "clip.mp4", 3000);
        // The session stores a path and current and total time strings. The banner shows the file
        // name without its extension and joins the two times with a slash.
        new HDMXPlayerSessionManager(RuntimeEnvironment.getApplication()).setVideoForResume(clip.getPath(), "00:01", "00:03");
        HDMXPlayerMainActivity activity = open();

        View banner = activity.findViewById(R.id.rl_player);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("clip", Videos.text(banner, R.id.tv_videoTitle_main));
        assertEquals("00:01/00:03", Videos.text(banner, R.id.tv_duration_main));
        banner.performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(HDMXPlayerPlayer.class.getName(), play.getComponent().getClassName());
        // The banner starts the player with no extras at all, the case in which the player falls
        // back to the session's video.
        assertEquals(null, play.getExtras());

        // With clip.mp4 deleted and another video present, a fresh screen hides the banner.
        Videos.put("Movies", "other.mp4", 3000);
        assertTrue(clip.delete());
        assertEquals(View.GONE, open().findViewById(R.id.rl_player).getVisibility());
    }

    @Test
    public void progressRowsOfVideosNoLongerOnTheDeviceAreRemoved() throws Exception {
        Videos.onDevice();
        File kept = Videos.put("Movies", "a.mp4", 3000);
        HDMXPlayerDbHelper db = new HDMXPlayerDbHelper(RuntimeEnvironment.getApplication());
        // Two progress rows are stored, one for a real file and one for a path that has no video.
        // Opening the screen deletes the second, and getName holds the stored path.
        db.insertData(kept.getPath(), 1000, 33);
        db.insertData("/storage/gone.mp4", 1000, 33);

        open();

        ArrayList<HDMXPlayerDbModel> rows = db.getAllDurationFiles();
        assertEquals(1, rows.size());
        assertEquals(kept.getPath(), rows.get(0).getName());
    }
}
