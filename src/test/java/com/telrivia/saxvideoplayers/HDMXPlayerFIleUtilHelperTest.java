package com.telrivia.saxvideoplayers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.telrivia.saxvideoplayers.util.HDMXPlayerFIleUtilHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HDMXPlayerFIleUtilHelperTest {
    private static final String TREE = "content://com.android.externalstorage.documents/tree/";

    @Test
    public void onlyTheRootOfARemovableCardIsAProperSdFolder() {
        HDMXPlayerFIleUtilHelper helper = new HDMXPlayerFIleUtilHelper();

        assertTrue(helper.isProperSdFolder(Uri.parse(TREE + "ABCD-1234%3A")));
        assertFalse(helper.isProperSdFolder(Uri.parse(TREE + "ABCD-1234%3AMovies")));
        assertFalse(helper.isProperSdFolder(Uri.parse(TREE + "primary%3A")));
        assertFalse(helper.isProperSdFolder(Uri.parse("content://com.example.documents/tree/ABCD-1234%3A")));
    }
}
