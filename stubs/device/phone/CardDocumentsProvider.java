/*
 * Part of the device stand-in (stubs/device): the phone's removable SD card. insert() puts a
 * folder in as the card, as a phone shows one to apps: getExternalFilesDirs gains a removable
 * second entry under it (Slot, a shadow that the run's @Config names), and the media store lists
 * its videos with the phone's. This provider is the card's side of the phone's external storage
 * documents provider: it serves the card's document tree (document ids "<card name>:<path below
 * the card's root>") with what DocumentFile uses, child listing, display name and type, delete
 * and rename, on the card's real files.
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLConnection;

public class CardDocumentsProvider extends ContentProvider {
    public static final String AUTHORITY = "com.android.externalstorage.documents";

    private String card;
    private File storage;

    /**
     * Puts the card in: apps see it at root, whose name is the card's; the provider writes its
     * files through storage, which is root itself or, where apps may only read root, the folder
     * that root shows.
     */
    public static void insert(File root, File storage) {
        String appFolder = "Android/data/" + RuntimeEnvironment.getApplication().getPackageName() + "/files";
        // the app's own folder on the card, which apps may write
        new File(storage, appFolder).mkdirs();
        Slot.filesDir = new File(root, appFolder);
        ShadowEnvironment.setExternalStorageRemovable(Slot.filesDir, true);
        CardDocumentsProvider provider = Robolectric.buildContentProvider(CardDocumentsProvider.class).create(AUTHORITY).get();
        provider.card = root.getName();
        provider.storage = storage;
    }

    /**
     * The tree of the card's root, as the folder picker gives it.
     */
    public static Uri tree(String volume) {
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, volume + ":");
    }

    /**
     * The card slot: an app's external files folders are the phone's, then the card's.
     */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class Slot extends ShadowContextImpl {
        private static File filesDir;

        @Implementation
        @Override
        protected File[] getExternalFilesDirs(String type) {
            File[] phone = super.getExternalFilesDirs(type);
            return filesDir == null ? phone : new File[]{phone[0], type == null ? filesDir : new File(filesDir, type)};
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Only the card's ids are served. Ids on the phone's own storage ("primary:...") find no
     * document here, though the phone's provider serves them too.
     */
    private File file(Uri document) throws FileNotFoundException {
        String id = DocumentsContract.getDocumentId(document);
        if (!id.startsWith(card + ":")) {
            throw new FileNotFoundException("no document " + id);
        }
        return new File(storage, id.substring(card.length() + 1));
    }

    private String id(File file) {
        return card + ":" + storage.toPath().relativize(file.toPath());
    }

    /**
     * A tree's document (its name and type) or, for .../children, its child documents.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        try {
            File file = file(uri);
            File[] files = uri.getLastPathSegment().equals("children") ? file.listFiles() : new File[]{file};
            for (File each : files == null ? new File[0] : files) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    row[i] = column(projection[i], each);
                }
                cursor.addRow(row);
            }
        } catch (FileNotFoundException e) {
            return null;
        }
        return cursor;
    }

    private Object column(String name, File file) {
        switch (name) {
            case Document.COLUMN_DOCUMENT_ID:
                return id(file);
            case Document.COLUMN_DISPLAY_NAME:
                return file.getName();
            case Document.COLUMN_MIME_TYPE:
                return type(file);
            default:
                return null;
        }
    }

    private static String type(File file) {
        if (file.isDirectory()) {
            return Document.MIME_TYPE_DIR;
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        return type != null ? type : "application/octet-stream";
    }

    /**
     * DocumentsContract's deleteDocument (a folder goes with all it holds) and renameDocument
     * (the answer names the renamed document).
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Uri document = extras.getParcelable(DocumentsContract.EXTRA_URI);
        try {
            File file = file(document);
            if (!file.exists()) {
                throw new FileNotFoundException("no document " + document);
            }
            switch (method) {
                case "android:deleteDocument":
                    if (!delete(file)) {
                        throw new IllegalStateException("Failed to delete " + file);
                    }
                    return null;
                case "android:renameDocument":
                    File renamed = new File(file.getParentFile(), extras.getString(Document.COLUMN_DISPLAY_NAME));
                    if (renamed.exists() || !file.renameTo(renamed)) {
                        throw new IllegalStateException("Failed to rename " + file);
                    }
                    Bundle out = new Bundle();
                    out.putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(document, id(renamed)));
                    return out;
                default:
                    return super.call(method, arg, extras);
            }
        } catch (FileNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static boolean delete(File file) {
        File[] files = file.listFiles();
        for (File each : files == null ? new File[0] : files) {
            delete(each);
        }
        return file.delete();
    }

    @Override
    public String getType(Uri uri) {
        try {
            return type(file(uri));
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /**
     * Here insert, delete and update do nothing and report nothing changed; a DocumentsProvider
     * throws UnsupportedOperationException for all three.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
