package com.telrivia.saxvideoplayers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import phone.CardDocumentsProvider;
import phone.MediaStoreProvider;

/**
 * Puts videos in shared storage, where the device's media store finds them, and reads and
 * answers what the screens show.
 */
final class Videos {

    /**
     * Only static helpers; never instantiated.
     */
    private Videos() {
    }

    /**
     * Installs the media store and allows reading and writing shared storage.
     */
    static void onDevice() {
        // "media" is the media store's authority, so queries for shared videos reach this
        // provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * A video file of the given length: an MP4 movie header (mvhd, 1000 units a second) in moov.
     */
    static File put(String folder, String name, int millis) throws IOException {
        return put(new File(Environment.getExternalStorageDirectory(), folder), name, millis);
    }

    static File put(File dir, String name, int millis) throws IOException {
        // The mkdirs result is ignored, since the folder may already exist.
        dir.mkdirs();
        File video = new File(dir, name);
        // 36 bytes: an 8-byte moov box header, then a 28-byte mvhd box made of its own 8-byte
        // header, version and flags, creation and modification times, a timescale of 1000 and the
        // duration in those units. ByteBuffer writes big-endian, which MP4 expects; 65000 gives 65
        // seconds.
        ByteBuffer header = ByteBuffer.allocate(36);
        header.putInt(36).put("moov".getBytes()).putInt(28).put("mvhd".getBytes())
                .putInt(0).putInt(0).putInt(0).putInt(1000).putInt(millis);
        // An existing file of that name is overwritten.
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(header.array());
        }
        return video;
    }

    /**
     * Answers the folder picker that the activity opened last with the tree of the volume's root.
     */
    static void pick(Activity activity, String volume) {
        // Consumes the last request started for a result, so a test that never opened a picker
        // fails here with a null.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(CardDocumentsProvider.tree(volume)));
        idle();
    }

    static void idle() {
        // Runs only the tasks due now; delayed work needs idleFor, as the tests use after
        // confirms.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Taps the item with the given title in the popup menu shown last.
     */
    static void menu(String title) {
        // Idling first lets the popup show before its list is read.
        idle();
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getCount(); i++) {
            // Titles are CharSequences, hence contentEquals; every matching item is tapped, and
            // the item's view is taken at child index i, which holds only while the list is not
            // scrolled.
            if (title.contentEquals(((MenuItem) items.getItemAtPosition(i)).getTitle())) {
                items.performItemClick(items.getChildAt(i), i, items.getItemIdAtPosition(i));
            }
        }
        idle();
    }

    /**
     * Throws if the view is missing or is not a TextView.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search returning the first EditText in child order, or null when there is none.
     */
    static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
