package com.telrivia.saxvideoplayers.util;

import android.net.Uri;
import android.provider.DocumentsContract;

/**
 * File helpers for the SD card document tree and file names.
 */
public class HDMXPlayerFIleUtilHelper {
    private static final String EXTERNAL_STORAGE_AUTHORITY = "com.android.externalstorage.documents";

    /**
     * True when the picked tree is the root of a removable volume, such as
     * content://com.android.externalstorage.documents/tree/ABCD-1234%3A; the internal storage
     * ("primary:") and sub-folders of a card ("ABCD-1234:Movies") are refused.
     */
    public boolean isProperSdFolder(Uri treeUri) {
        // Trees from any other provider are refused.
        if (!EXTERNAL_STORAGE_AUTHORITY.equals(treeUri.getAuthority())) {
            return false;
        }
        String documentId = DocumentsContract.getTreeDocumentId(treeUri);
        // A volume root's id is the volume name plus ":" with nothing after it. "primary" is the
        // internal storage.
        return documentId.endsWith(":") && !documentId.startsWith("primary");
    }

    /**
     * The name without its last extension: "clip.part.mp4" gives "clip.part", "clip" stays.
     */
    public static String stripExtension(String name) {
        int dot = name.lastIndexOf('.');
        // dot > 0 leaves names that start with their only dot alone: ".hidden" stays ".hidden".
        // "clip." gives "clip".
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
