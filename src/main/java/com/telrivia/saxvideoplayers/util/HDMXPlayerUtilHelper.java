/*
 * Static wrappers show short toasts and snackbars and show or hide the soft keyboard. One instance
 * method asks the media scanner to read a single path again.
 */
package com.telrivia.saxvideoplayers.util;

import android.app.Activity;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

/**
 * Small UI and media helpers shared by the screens.
 */
public class HDMXPlayerUtilHelper {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showSnackBar(Activity activity, View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Asks the media scanner to read the path again, so the media store adds, renames or drops it.
     */
    public void scanFile(String path, Context context) {
        // Null MIME types let the scanner infer the type from the file extension. With a null
        // callback the caller is not told when the scan ends.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    public static void hideKeyboard(Activity activity) {
        // getCurrentFocus is null when no view has focus, so a new View is built to keep the next
        // lines from dereferencing null.
        View view = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : new View(activity);
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Activity activity, EditText editText) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT is a soft request, not a forced show of the keyboard.
        manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
