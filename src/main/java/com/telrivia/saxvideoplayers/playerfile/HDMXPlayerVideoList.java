/*
 * Lists the videos of one media-store folder, whose bucket name arrives in the launching intent,
 * and merges each video with its stored playback progress from the local database. The rows go
 * into a RecyclerView shown as a list or a grid, and the user can play, rename, delete, hide,
 * share or inspect them. onCreate runs allfun, which binds views, creates the lists, loads the
 * folder's videos and builds the adapter. Files under the removable card are changed through a
 * Storage Access Framework tree grant. When no grant exists, the pending operation is recorded in
 * one of three isFor* flags plus saved paths, the user picks a tree, and onActivityResult resumes
 * it. Multi-selection lives in mList_selected and counter, filled by prepareSelection and emptied
 * by closeActionMode.
 */
package com.telrivia.saxvideoplayers.playerfile;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrivia.saxvideoplayers.Adapter.HDMXPlayerVideoListAdapter;
import com.telrivia.saxvideoplayers.R;
import com.telrivia.saxvideoplayers.classes.HDMXPlayerFloatingService;
import com.telrivia.saxvideoplayers.classes.HDMXPlayerGetVideos;
import com.telrivia.saxvideoplayers.classes.HDMXPlayerSessionManager;
import com.telrivia.saxvideoplayers.fragment.HDMXPlayerBottomSheetDialogViewForVideoList;
import com.telrivia.saxvideoplayers.inter.HDMXPlayerRecyclerViewClickListener;
import com.telrivia.saxvideoplayers.model.HDMXPlayerVideoViewInfo;
import com.telrivia.saxvideoplayers.db.HDMXPlayerDbHelper;
import com.telrivia.saxvideoplayers.db.HDMXPlayerDbModel;
import com.telrivia.saxvideoplayers.util.HDMXPlayerFIleUtilHelper;
import com.telrivia.saxvideoplayers.util.HDMXPlayerUtilHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Receives three kinds of callbacks: row taps and long presses from the list adapter, button
 * choices from the per-row bottom sheet, and item clicks from the toolbar popup menus.
 */
public class HDMXPlayerVideoList extends AppCompatActivity implements HDMXPlayerRecyclerViewClickListener,
        HDMXPlayerBottomSheetDialogViewForVideoList.BottomSheetListener, PopupMenu.OnMenuItemClickListener {


    /**
     * Set to true by showActionMode and back to false by closeActionMode. It is public, so other
     * objects holding this activity can read it.
     */
    public boolean isInActionMode = false;
    public LinearLayoutManager mLayoutManager;
    /**
     * Only compared in onActivityResult, to recognise the result of the document-tree picker
     * started by selectSrRootFirstTime.
     */
    private final static int REQUEST_CODE_STORAGE_ACCESS = 99;
    public HDMXPlayerSessionManager mSessionManager;
    public ProgressBar mProgressBar;
    public InterstitialAd mInterstitialAd;
    private int mRvClickPosition;
    private HDMXPlayerFIleUtilHelper mFIleUtilHelper;
    /**
     * Rows being hidden. It is passed to the adapter after a plain hide, and it outlives the
     * confirm dialog so that a hide waiting for a card grant can resume in performFileOperation.
     */
    private ArrayList<HDMXPlayerDbModel> mList_hide;
    /**
     * Replaced by the session manager's stored private list each time a file is hidden, then
     * appended to and written back.
     */
    private ArrayList<HDMXPlayerDbModel> mList_private;
    /**
     * Together with the next field, remembers a card rename while the user is sent to the tree
     * picker; performFileOperation reads both.
     */
    private String mNewNameOfExternalFile;
    private String mPathOfRenameFileExternal;
    /**
     * The third path segment last computed by getFileParent, which returns this field rather than
     * a local.
     */
    private String mFileParentName;
    private String mPathOfHideFilesFolder;
    /**
     * Path of the dot-prefixed name produced by the last hide. Both hide routes read it right
     * after renaming to build the private-list entry.
     */
    private String mHideFilePath;
    private LinearLayout mLlPropMultFile;
    public AlertDialog mConformHideDialog;
    /**
     * Reused buffer that getList clears and refills on every call.
     */
    private ArrayList<String> mShareList;
    private TextView mTvName_prop;
    private ArrayList<String> mList_video;
    /**
     * Rows checked in action mode. They are the same objects held in mListFromDb_final, so
     * prepareSelection can remove them by equality.
     */
    private ArrayList<HDMXPlayerDbModel> mList_selected;
    private LinearLayout mLlPropSingleFile;
    private LinearLayout mLlAdContainer;
    private TextView mTvContain_prop_dialogMulti;
    private TextView mTvSize_prop_dialogMulti;
    private TextView mTvFileType_prop_dialog;
    private TextView mTvTitle_prop_dialogMulti;
    private TextView mTvSize_prop_dialog;
    private TextView mTvLocation_prop_dialog;
    /**
     * Kept in a field so the OK button listener can dismiss this dialog; mPropertiesDial below
     * works the same way.
     */
    public AlertDialog mPropertiesDialogMulti;
    private TextView mFileName_prop_dialog;
    public AlertDialog mPropertiesDial;
    private TextView mTv_date_prop_dialog;
    /**
     * Card paths that failed a direct delete and are waiting for a tree grant;
     * performFileOperation deletes each of them once the grant arrives.
     */
    private ArrayList<String> mList_delete = new ArrayList<>();
    /**
     * At most one of these three flags is set at a time. Each is set just before the picker opens
     * and cleared in performFileOperation before the operation runs.
     */
    private boolean isForDeleteFile;
    private boolean isForHideFile;
    private boolean isForRenameFile;
    /**
     * One inflated properties layout shared by the single-file and multi-file dialogs. Its two
     * sections are switched by visibility.
     */
    private View mDialogView;
    private HDMXPlayerUtilHelper mUtilHelper;
    /**
     * Target of the last rename. After a successful rename its absolute path is handed to the
     * media scan.
     */
    private File mRenameTo;
    /**
     * Name of the first storage directory's volume, compared with getFileParent results to decide
     * whether a file is on the card. It stays null when no external memory is available, and
     * equalsIgnoreCase(null) is false, so every file then takes the internal route.
     */
    private String mSdCardName;

    /**
     * Order matters: views must be bound before getData sets the title, and initObject must create
     * the lists before getData, dbProcess and populateRecyclerView fill and show them.
     * populateRecyclerView needs isGrid, which initObject reads from the session.
     */
    public void allfun() {
        initToolbar();
        initViews();
        initObject();
        getSdCard();
        getClick();
        getData();
        dbProcess();
        populateRecyclerView();
        clickOnToolbar();
    }


    /**
     * Takes segment 2 of the first storage directory split on "/". For example, "/storage/sdcard1"
     * splits into "", "storage", "sdcard1", giving "sdcard1".
     */
    public void getSdCard() {
        if (HDMXPlayerMainActivity.externalMemoryAvailable(this)) {
            mSdCardName = HDMXPlayerMainActivity.getStorageDirectories(this)[0].split(Pattern.quote("/"))[2];
        }
    }

    /**
     * The normal toolbar's overflow icon opens the list popup menu.
     */
    private void getClick() {
        mImg_tbMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopUp(view);
            }
        });
    }

    private void openPopUp() {
    }

    /**
     * Picks the menu from the anchor's id: the normal toolbar's overflow gets the list menu and
     * the action toolbar's overflow gets the action menu. Any other anchor shows an empty popup.
     * The themed wrapper applies the popup style, and chosen items reach onMenuItemClick.
     */
    public void showPopUp(View view) {

        PopupMenu popup = new PopupMenu(new ContextThemeWrapper(HDMXPlayerVideoList.this, R.style.PopupMenu), view);
        popup.setOnMenuItemClickListener(this);
        MenuInflater menuInflater = popup.getMenuInflater();
        if (view.getId() == R.id.img_toolbarList_more) {
            menuInflater.inflate(R.menu.hdmxplayermenu_list, popup.getMenu());
        } else if (view.getId() == R.id.img_tbVideoList_actionMore) {
            menuInflater.inflate(R.menu.hdmxplayermenu_action, popup.getMenu());
        }
        popup.show();
    }


    /**
     * Resolves the path canonically, then returns segment 2 of its parent. For example,
     * "/storage/sdcard1/Movies/a.mp4" has the parent "/storage/sdcard1/Movies", which splits into
     * "", "storage", "sdcard1", "Movies", so the result is "sdcard1". On IOException the
     * previously stored value is returned, and a parent with fewer than three segments throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getFileParent(String filePath) {
        try {
            mFileParentName = new File(filePath).getCanonicalFile().getParent().split(Pattern.quote("/"))[2];
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mFileParentName;
    }

    private HDMXPlayerDbHelper mDbHelper;
    /**
     * Names read from the database. Its only use is the contains() test in dbProcess.
     */
    private ArrayList<String> mListFromDb;
    /**
     * Rows the adapter shows, in the order of mList_video_info. Positions passed back by adapter
     * callbacks index into this list.
     */
    private ArrayList<HDMXPlayerDbModel> mListFromDb_final;
    private ImageView mImg_back;
    private ImageView mImg_tbActionMultipleHide;
    private Toolbar toolbar;
    private TextView mTv_toolbar;
    public ImageView mImg_toolbar;
    public RecyclerView mRecyclerView;
    private TextView mTv_tbSelected;
    /**
     * Number of checked rows, kept in step with mList_selected by prepareSelection and reset to
     * zero by closeActionMode.
     */
    private int counter = 0;
    private String mName;
    public HDMXPlayerVideoListAdapter mListAdapter;
    private ArrayList<HDMXPlayerVideoViewInfo> mList_video_info;
    private RelativeLayout m_Rl_toolbar;
    /**
     * Copy of mListFromDb_final made by adList; the player activity receives this list.
     */
    private ArrayList<HDMXPlayerDbModel> mListFromDb_final_withoutAd;
    private ArrayList<HDMXPlayerDbModel> mListFromDb_without_extension;
    /**
     * True when a hide starts from a row's bottom sheet. hideMultipleVideo then hides only that
     * row and resets the flag.
     */
    private boolean mIsSingle;
    private ImageView mImg_tb_actionClose;

    /**
     * Maps an adapter position to an index in the copy list by matching the video path, ignoring
     * case. Since adList copies the rows in the same order, position 2 normally returns 2. An
     * out-of-range position leaves temp empty, and a path with no match falls through, so both
     * cases return 0.
     */
    public int getOriginalPosition(int remPosition) {
        String temp = "";
        if (mListFromDb_final != null && !mListFromDb_final.isEmpty() && remPosition < mListFromDb_final.size()) {
            temp = mListFromDb_final.get(remPosition).getVideo_path();
        }
        if (mListFromDb_final_withoutAd != null) {
            for (int i = 0; i < mListFromDb_final_withoutAd.size(); i++) {
                if (temp.equalsIgnoreCase(mListFromDb_final_withoutAd.get(i).getVideo_path())) {
                    return i;
                }
            }
        }
        return 0;
    }


    /**
     * For each video in the folder, the first database row whose name equals the file path
     * supplies the id, stored duration and percentage; a video without such a row gets zeros.
     * Every row takes its video length from the media data and starts as type TYPE_CONTENT. For
     * example, with a stored row for "/a.mp4" at 40 percent and the folder holding "/a.mp4" and
     * "/b.mp4", the result is a at 40 and b at 0.
     */
    public void dbProcess() {
        mListFromDb_final.clear();
        // getAllDurationFiles is queried again on every loop check and every read below, not once.
        mDbHelper = new HDMXPlayerDbHelper(this);
        for (int i = 0; i < mDbHelper.getAllDurationFiles().size(); i++) {
            mListFromDb.add(mDbHelper.getAllDurationFiles().get(i).getName());
        }

        if (mListFromDb.isEmpty()) {
            // With no stored rows at all, id, stored duration and percentage are never set, so
            // they keep HDMXPlayerDbModel's defaults.
            for (int i = 0; i < mList_video_info.size(); i++) {

                HDMXPlayerDbModel model = new HDMXPlayerDbModel();
                model.setName(mList_video_info.get(i).getFilePath());
                model.setVideo_duration(mList_video_info.get(i).getDuration());
                model.setVideo_path(mList_video_info.get(i).getFilePath());
                model.setType(TYPE_CONTENT);

                mListFromDb_final.add(model);
            }
        } else {
            for (int i = 0; i < mList_video_info.size(); i++) {
                // contains() matches the path exactly, including case, while getOriginalPosition
                // compares ignoring case.
                if (mListFromDb.contains(mList_video_info.get(i).getFilePath())) {
                    // only the first stored entry for this path is used
                    for (HDMXPlayerDbModel model : mDbHelper.getAllDurationFiles()) {
                        if (model.getName() != null) {
                            if (model.getName().equals(mList_video_info.get(i).getFilePath())) {
                                HDMXPlayerDbModel model1 = new HDMXPlayerDbModel();
                                model1.setId(model.getId());
                                model1.setName(model.getName());
                                model1.setVideo_path(model.getName());
                                model1.setDuration(model.getDuration());
                                model1.setPercentage(model.getPercentage());
                                model1.setVideo_duration(mList_video_info.get(i).getDuration());
                                model1.setType(TYPE_CONTENT);

                                mListFromDb_final.add(model1);
                                break;
                            }
                        }
                    }
                } else {
                    HDMXPlayerDbModel model = new HDMXPlayerDbModel();
                    model.setName(mList_video_info.get(i).getFilePath());
                    model.setDuration(0);
                    model.setPercentage(0);
                    model.setVideo_path(mList_video_info.get(i).getFilePath());
                    model.setVideo_duration(mList_video_info.get(i).getDuration());
                    model.setId(0);
                    model.setType(TYPE_CONTENT);
                    mListFromDb_final.add(model);
                }
            }
        }
        // Copies the merged rows into the list that getOriginalPosition searches. Each refresh
        // replaces the copy, so it holds the rows now listed.
        adList(mListFromDb_final);
    }

    /**
     * Clears the copy and adds the same row objects, so type changes made on one list show in the
     * other.
     */
    private void adList(ArrayList<HDMXPlayerDbModel> listFromDb_final) {
        mListFromDb_final_withoutAd.clear();
        mListFromDb_final_withoutAd.addAll(listFromDb_final);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Row view types. Grid mode rewrites TYPE_CONTENT rows to TYPE_CONTENT_GRID and list mode
     * rewrites them back. The span lookups treat the adapter's view types 2 and 3 as full-width.
     */
    private static final int TYPE_CONTENT = 1;
    private static final int TYPE_CONTENT_GRID = 4;
    private boolean isClicked = false;

    /**
     * Only rows typed TYPE_CONTENT_GRID change; rows of any other type keep their type.
     * setTypeContentGrid below is the mirror image.
     */
    public void setTypeContent() {
        for (int j=0;j<mListFromDb_final.size();j++){
            if (mListFromDb_final.get(j).getType()==TYPE_CONTENT_GRID){
                mListFromDb_final.get(j).setType(TYPE_CONTENT);
            }
        }
    }
    public void setTypeContentGrid() {
        for (int j=0;j<mListFromDb_final.size();j++){
            if (mListFromDb_final.get(j).getType()==TYPE_CONTENT){
                mListFromDb_final.get(j).setType(TYPE_CONTENT_GRID);
            }
        }
    }

    /**
     * Wires the layout toggle, back, action-mode overflow, delete, close and multi-hide buttons.
     * Listeners read mListAdapter when clicked, so a later populateRecyclerView that replaces the
     * adapter is still seen.
     */
    private void clickOnToolbar() {
        mImg_toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The adapter's toggle result picks the direction: true switches rows to list
                // type, saves 0 and sets a linear manager; false switches to grid type, saves 1
                // and sets a two-column grid. The saved value becomes isGrid on the next launch.
                if (mListAdapter.toggleItemViewType()){
                    setTypeContent();
                    mSessionManager.setIsGridView(0);
                    mImg_toolbar.setImageResource(R.drawable.ic_view_list);
                    mLayoutManager = new LinearLayoutManager(HDMXPlayerVideoList.this);
                    mRecyclerView.setLayoutManager(mLayoutManager);
                } else {
                    setTypeContentGrid();
                    mSessionManager.setIsGridView(1);
                    mImg_toolbar.setImageResource(R.drawable.ic_view_grid);
                    final GridLayoutManager gridLayoutManager = new GridLayoutManager(HDMXPlayerVideoList.this, 2);
                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            int viewType = mListAdapter.getItemViewType(position);
                            if (viewType == 2 || viewType == 3) {
                                return 3;
                            } else {
                                return 1;
                            }
                        }
                    });
                    gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
                    mRecyclerView.setLayoutManager(gridLayoutManager);
                }
                // Rebinds every row so each one picks up its rewritten view type.
                mListAdapter.notifyDataSetChanged();
            }
        });
        mImg_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        mImg_tb_actionMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopUp(view);
            }
        });
        mImg_tb_actionDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteDialog();
            }
        });
        mImg_tb_actionClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeActionMode();
            }
        });

        // Passes position 0 only as a placeholder. mIsSingle is false on this route, so
        // hideMultipleVideo uses the current selection and ignores the position.
        mImg_tbActionMultipleHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openConfirmHideDialog(0);
            }
        });
    }

    /**
     * In the single case the selection is replaced by the one row at position before hiding;
     * otherwise a non-empty selection is hidden as it stands. Any exception, including a duration
     * that does not parse, is printed and swallowed.
     */
    public void hideMultipleVideo(int position) {

        try {
            if (mIsSingle) {
                mIsSingle = false;
                if (mList_selected != null) {
                    mList_selected.clear();
                    mList_selected.add(mListFromDb_final.get(position));
                    hideList(mList_selected);
                }
            } else {
                if (mList_selected != null && !mList_selected.isEmpty()) {
                    hideList(mList_selected);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first row's folder decides the route for the whole list. Card files go through the
     * tree-grant path; other files are renamed in place with a leading dot. For example,
     * "/storage/emulated/0/Movies/a.mp4" becomes "/storage/emulated/0/Movies/.a.mp4". Each success
     * scans the old path, adds a private-list entry and schedules an adapter update.
     */
    private void hideList(ArrayList<HDMXPlayerDbModel> list) {
        mList_hide.clear();
        if (list != null && !list.isEmpty()) {
            File dirHide = new File(list.get(0).getVideo_path());
            mPathOfHideFilesFolder = String.valueOf(dirHide.getParentFile());
            // The argument is the folder, so its parent's segment 2 is the volume. For example,
            // "/storage/sdcard1/Movies" gives "sdcard1".
            String fileParent = getFileParent(mPathOfHideFilesFolder);
            if (fileParent.equalsIgnoreCase(mSdCardName)) {
                hideFromSdCardCheckPermission(list);
            } else {
                for (int i = 0; i < list.size(); i++) {
                    File file = new File(list.get(i).getVideo_path());
                    if (hideFile(file)) {
                        mList_hide.addAll(list);
                        mUtilHelper.scanFile(list.get(i).getVideo_path(), HDMXPlayerVideoList.this);
                        HDMXPlayerDbModel model = new HDMXPlayerDbModel();
                        // The private entry's duration comes from the video length string, parsed
                        // as a long. Text that is not a number throws NumberFormatException, which
                        // hideMultipleVideo catches.
                        model.setDuration(Long.parseLong(list.get(i).getVideo_duration()));
                        model.setVideo_path(mHideFilePath);
                        model.setName(new File(mHideFilePath).getName());
                        mList_private.clear();
                        // The stored private list is read again, appended with one entry and
                        // written back, so each hidden file adds exactly one entry.
                        mList_private = mSessionManager.getPrivateDataList();
                        mList_private.add(model);
                        mSessionManager.setPrivateDataList(mList_private);
                        mProgressBar.setVisibility(View.VISIBLE);
                        updateUiWithHandlerWhenHide(mList_hide);
                        HDMXPlayerUtilHelper.showSnackBar(HDMXPlayerVideoList.this, mRecyclerView, "Videos is Locked, watch in at private folder");
                    }
                }
            }
        }
    }

    /**
     * Confirming deletes the selection and cancelling leaves action mode. deleteItem closes action
     * mode itself after deleting.
     */
    public void showDeleteDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.delete_dialog);
        alertDialog.setMessage(R.string.delete_message);
        alertDialog.setPositiveButton(R.string.del, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteItem();
            }
        });

        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                closeActionMode();
            }
        });
        alertDialog.create().show();
    }

    /**
     * Deletes by each row's name, which dbProcess sets to the file path. The selection is cleared
     * afterwards. Paths queued for a card grant stay in mList_delete, so they outlive this
     * clearing.
     */
    public void deleteItem() {
        if (mList_selected.isEmpty()) {
            Toast.makeText(this, "No video selected, no video delete", Toast.LENGTH_SHORT).show();
        } else {
            for (int i = 0; i < mList_selected.size(); i++) {
                deleteFromDirectory(mList_selected.get(i).getName());
            }
        }
        closeActionMode();
    }

    /**
     * Tries a plain File.delete first and falls back to the tree-grant route when that returns
     * false. A missing path or a directory is skipped without any message.
     */
    private void deleteFromDirectory(String path) {
        try {
            File file = new File(path);
            if (file.exists()) {
                if (!file.isDirectory()) {
                    if (file.delete()) {
                        mUtilHelper.scanFile(path, this);
                        mListAdapter.updateAdapter(mList_selected);
                    } else {
                        fromSdCard(path);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With no persisted grant, the path waits in mList_delete, the user is asked once per delete to
     * pick the card root, and the delete of each path resumes in onActivityResult. Only the first
     * persisted grant is checked against the saved tree URI.
     */
    private void fromSdCard(String path) {
        List<UriPermission> uriPermissionList = getContentResolver().getPersistedUriPermissions();
        if (uriPermissionList.size() <= 0) {
            if (mHintDialog == null || !mHintDialog.isShowing()) {
                mList_delete.clear();
                isForDeleteFile = true;
                isForHideFile = false;
                isForRenameFile = false;
                showSelectPathDialog();
            }
            mList_delete.add(path);
        } else {
            if (itHasHasProperStoreUri(uriPermissionList)) {
                deleteFileFromSd(HDMXPlayerVideoList.this, uriPermissionList.get(0).getUri(), path);
            }
        }
    }

    public AlertDialog mHintDialog;

    /**
     * Yes opens the tree picker. Cancel only shows a toast, so the pending isFor* flag and any
     * queued paths stay as they were.
     */
    private void showSelectPathDialog() {
        View view = getLayoutInflater().inflate(R.layout.hdmxplayerhint_sdcard_dialog, null);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setView(view);

        TextView yes = view.findViewById(R.id.tv_sdcard_hint_yes);
        TextView cancel = view.findViewById(R.id.tv_sdcard_hint_cancel);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectSrRootFirstTime();
                mHintDialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mHintDialog.dismiss();
                Toast.makeText(HDMXPlayerVideoList.this, "Failed", Toast.LENGTH_SHORT).show();
            }
        });
        mHintDialog = alertDialog.create();
        mHintDialog.show();
    }

    /**
     * The picked tree comes back to onActivityResult under REQUEST_CODE_STORAGE_ACCESS.
     */
    public void selectSrRootFirstTime() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        startActivityForResult(intent, REQUEST_CODE_STORAGE_ACCESS);
    }

    /**
     * Clears the selection and counter, swaps the action toolbar back for the normal one, and
     * notifies the adapter so the rows redraw.
     */
    public void closeActionMode() {
        mList_selected.clear();
        counter = 0;
        isInActionMode = false;
        m_Rl_toolbar.setVisibility(View.VISIBLE);
        mRlToolBar_action.setVisibility(View.GONE);
        mListAdapter.notifyDataSetChanged();
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar_videoList);
        setSupportActionBar(toolbar);
    }

    /**
     * Only a successful result for the tree picker is handled, so a cancelled picker leaves the
     * pending operation recorded. A tree that isFroperSdFolder rejects reopens the picker and
     * shows a hint. An accepted tree is saved and persisted before the pending operation runs.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_STORAGE_ACCESS) {
            if (resultData != null) {
                Uri treeUri = resultData.getData();
                if (treeUri != null) {
                    if (mFIleUtilHelper.isProperSdFolder(treeUri)) {
                        saveTreeUri(resultData);
                        performFileOperation(treeUri);
                    } else {
                        selectSrRootFirstTime();
                        HDMXPlayerUtilHelper.showSnackBar(HDMXPlayerVideoList.this, mRecyclerView, "please select SDCARD");
                    }
                }
            }
        }
    }

    /**
     * The else-if chain runs only one operation, and each flag is cleared before its work starts.
     * The hide gets a fresh copy of mList_hide because hideMultipleVideoExternal appends to
     * mList_hide while looping over its argument. The rename reads the session URI, which
     * saveTreeUri has just set to this tree.
     */
    private void performFileOperation(Uri treeUri) {
        if (isForDeleteFile) {
            isForDeleteFile = false;
            for (String path : mList_delete) {
                deleteFileFromSd(this, treeUri, path);
            }
        } else if (isForHideFile) {
            isForHideFile = false;
            hideMultipleVideoExternal(new ArrayList<>(mList_hide), treeUri);
        } else if (isForRenameFile) {
            isForRenameFile = false;
            renameExternalFileAfterPermission(Uri.parse(mSessionManager.getTriUri()), mPathOfRenameFileExternal, mNewNameOfExternalFile);
        }
    }

    /**
     * Finds the file inside the granted tree and renames it. If any path segment is not found,
     * dirFile becomes null and nothing is renamed, with no message.
     */
    private void renameExternalFileAfterPermission(Uri uri, String pathToRename, String newName) {
        DocumentFile dirFile = DocumentFile.fromTreeUri(this, uri);
        // For example, "/storage/sdcard1/Movies/a.mp4" splits into "", "storage", "sdcard1",
        // "Movies", "a.mp4". From index 3 the walk finds "Movies" and then "a.mp4" under the
        // card's root.
        String[] paths = new File(pathToRename).getPath().split("\\/");

        // walk down the granted tree, skipping the storage root segments of the path
        for (int i = 3; i < paths.length; ++i) {
            if (dirFile != null) {
                dirFile = dirFile.findFile(paths[i]);
            }
        }
        if (dirFile != null) {
            renameDocumentFile(dirFile, pathToRename, newName);
        }
    }

    /**
     * After one second on the handler's thread, reloads the folder's videos, merges progress
     * again, rebuilds the adapter and hides the spinner. Both rename routes call this, so its
     * message always reports a rename.
     */
    public void updateUiWithHandler() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getVideo();
                dbProcess();
                populateRecyclerView();
                mListAdapter.notifyDataSetChanged();
                mProgressBar.setVisibility(View.GONE);
                HDMXPlayerUtilHelper.showSnackBar(HDMXPlayerVideoList.this, mRecyclerView, "Video is Renamed");
            }
        }, 1000);
    }

    /**
     * One second later, hands the hidden rows to the adapter and hides the spinner. hideList
     * schedules one of these per hidden file.
     */
    public void updateUiWithHandlerWhenHide(ArrayList<HDMXPlayerDbModel> list) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mListAdapter.updateAdapter(list);
                mProgressBar.setVisibility(View.GONE);
            }
        }, 1000);
    }

    /**
     * DocumentFile.renameTo takes a display name rather than a path, so only the generated file's
     * name is passed. A successful rename scans the new path and schedules the list reload.
     */
    private void renameDocumentFile(DocumentFile documentFile, String pathToRename, String newName) {
        File generatedFile = getValidNameDocumentFileForRename(documentFile, pathToRename, newName);
        boolean renamed = documentFile.renameTo(generatedFile.getName());
        if (renamed) {
            mUtilHelper.scanFile(mRenameTo.getAbsolutePath(), HDMXPlayerVideoList.this);
            mProgressBar.setVisibility(View.VISIBLE);
            updateUiWithHandler();
        }
    }

    /**
     * The extension is the text after the last dot of the whole path, and the new name is placed
     * in the same folder. For example, "/x/Movies/clip.v2.mp4" renamed to "holiday" gives
     * "/x/Movies/holiday.mp4". The result is also stored in mRenameTo for the media scan.
     */
    private File getValidNameDocumentFileForRename(DocumentFile documentFile, String pathToRename, String newName) {
        String[] oldFileNameArr = pathToRename.split("\\.");
        String extension = oldFileNameArr[oldFileNameArr.length - 1];
        File file = new File(pathToRename);
        File newFile = new File(file.getParent(), newName + "." + extension);
        mRenameTo = newFile;
        return newFile;
    }

    /**
     * Builds a new adapter over mListFromDb_final on every call, using the mode read once from the
     * session in initObject. Grid mode uses three columns, where view types 2 and 3 take the full
     * width and every other row takes one cell; list mode uses a linear manager. The adapter's
     * boolean argument is true only for list mode.
     */
    public void populateRecyclerView() {
        if (isGrid == 1) {

            mListAdapter = new HDMXPlayerVideoListAdapter(mListFromDb_final, HDMXPlayerVideoList.this, false);
            mImg_toolbar.setImageResource(R.drawable.ic_view_grid);
            GridLayoutManager gridLayoutManager= new GridLayoutManager(HDMXPlayerVideoList.this,3);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int viewType = mListAdapter.getItemViewType(position);
                    if (viewType == 2 || viewType == 3) {
                        return 3;
                    } else {
                        return 1;
                    }
                }
            });
            gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
            mRecyclerView.setLayoutManager(gridLayoutManager);
        } else if (isGrid == 0) {
            mListAdapter = new HDMXPlayerVideoListAdapter(mListFromDb_final, HDMXPlayerVideoList.this, true);
            mLayoutManager = new LinearLayoutManager(HDMXPlayerVideoList.this);
            mRecyclerView.setLayoutManager(mLayoutManager);
        }
        // Keeps as many off-screen row views cached as there are rows.
        mRecyclerView.setItemViewCacheSize(mListFromDb_final.size());
        mRecyclerView.setAdapter(mListAdapter);
        mListAdapter.setOnItemClickListener(this);
    }

    /**
     * Loads videos only when the launcher passed FROM = "main_page". The folder name both titles
     * the toolbar and filters the media list. Without extras nothing is loaded and the list stays
     * empty.
     */
    private void getData() {
        if (getIntent().getExtras() != null) {
            if (getIntent().getStringExtra("FROM").equalsIgnoreCase("main_page")) {
                mName = getIntent().getStringExtra("mName");
                mTv_toolbar.setText(mName);
                getVideo();
            }
        }
    }

    private ArrayList<HDMXPlayerVideoViewInfo> mListVideoViewInfos = new ArrayList<>();

    /**
     * Fetches all videos, keeps those whose bucket name equals mName ignoring case, then drops
     * entries whose file no longer exists. The i-- after a removal makes the loop recheck the slot
     * the next entry shifted into. For example, with [a (missing), b], a is removed at 0, i goes
     * to -1 and then 0, and b is checked.
     */
    public void getVideo() {
        mListVideoViewInfos.clear();
        mList_video_info.clear();
        HDMXPlayerGetVideos videos = new HDMXPlayerGetVideos();
        videos.getAllVideosData(HDMXPlayerVideoList.this, mListVideoViewInfos);
        Log.e("getarraylistsize", ":::   " + mListVideoViewInfos.size());
        if (!mListVideoViewInfos.isEmpty()  && !mName.isEmpty()) {

            for (int i = 0; i < mListVideoViewInfos.size(); i++) {
                if (mName.equalsIgnoreCase(mListVideoViewInfos.get(i).getBucketName())){
                    mList_video_info.add(mListVideoViewInfos.get(i));
                }
            }

            for (int i = 0; i < mList_video_info.size(); i++) {
                File f = new File(mList_video_info.get(i).getFilePath());
                if (!f.exists()) {
                    mList_video_info.remove(i);
                    i--;
                }
            }
        }
    }

    private int isGrid;

    /**
     * Creates every list the other steps fill. isGrid is read from the session only here, so later
     * refreshes rebuild the adapter in the mode saved at launch.
     */
    private void initObject() {
        isFirstTimeOnCreateSingle = true;
        isFirstTimeOnCreate = true;
        mSessionManager = new HDMXPlayerSessionManager(this);
        mList_video = new ArrayList<>();
        mListFromDb = new ArrayList<>();
        mListFromDb_final = new ArrayList<>();
        mList_video_info = new ArrayList<>();
        mListVideoViewInfos = new ArrayList<>();
        mList_selected = new ArrayList<>();
        mUtilHelper = new HDMXPlayerUtilHelper();
        mList_private = new ArrayList<>();
        mFIleUtilHelper = new HDMXPlayerFIleUtilHelper();
        mShareList = new ArrayList<>();
        mList_hide = new ArrayList<>();
        isGrid = mSessionManager.getIsGridView();
        mListFromDb_final_withoutAd = new ArrayList<>();
        mListFromDb_without_extension = new ArrayList<>();
    }

    private ImageView mImg_tb_actionDelete;
    private ImageView mImg_tb_actionMore;
    private ImageView mImg_tbMore;
    private RelativeLayout mRlToolBar_action;

    /**
     * Binds the toolbar, action-mode bar and list views, then prepares the properties dialog view
     * once.
     */
    private void initViews() {
        mRecyclerView = findViewById(R.id.rv_videoList);
        mImg_toolbar = findViewById(R.id.img_toolbar);
        mTv_toolbar = findViewById(R.id.tv_toolbar);
        mImg_tbMore = findViewById(R.id.img_toolbarList_more);
        m_Rl_toolbar = findViewById(R.id.rl_toolBarVideoList);
        mRlToolBar_action = findViewById(R.id.rl_toolBarVideoList_actionMode);
        mImg_tb_actionClose = findViewById(R.id.img_toolBarVideoList_actionClose);
        mImg_tb_actionDelete = findViewById(R.id.img_tbVideoList_actionDelete);
        mImg_tb_actionMore = findViewById(R.id.img_tbVideoList_actionMore);
        mImg_back = findViewById(R.id.img_tbList_back);
        mTv_tbSelected = findViewById(R.id.tv_tbSelected);
        mImg_tbActionMultipleHide = findViewById(R.id.img_tbVideoList_hideMultiple);
        mProgressBar = findViewById(R.id.pb_videoList);
        bindViewOfPropertiesDialog();
    }

    /**
     * Inflated once without a parent. Both properties dialogs reuse this view and switch between
     * its single-file and multi-file sections.
     */
    private void bindViewOfPropertiesDialog() {
        mDialogView = getLayoutInflater().inflate(R.layout.hdmxplayerdialog_properties, null);
        mLlPropMultFile = mDialogView.findViewById(R.id.ll_proDiaMul_layout);
        mLlPropSingleFile = mDialogView.findViewById(R.id.ll_propDialog_video);

        mTvName_prop = mDialogView.findViewById(R.id.tv_propDialog_valueName);
        mTvLocation_prop_dialog = mDialogView.findViewById(R.id.tv_propDialog_valueLocation);
        mTv_date_prop_dialog = mDialogView.findViewById(R.id.tv_propDialog_valueDate);
        mTvSize_prop_dialog = mDialogView.findViewById(R.id.tv_propDialog_valueSize);
        mFileName_prop_dialog = mDialogView.findViewById(R.id.tv_propDialog_title);
        mTvFileType_prop_dialog = mDialogView.findViewById(R.id.tv_propDialog_file_type);

        mTvTitle_prop_dialogMulti = mDialogView.findViewById(R.id.tv_propDialogMultiple_title);
        mTvContain_prop_dialogMulti = mDialogView.findViewById(R.id.tv_propDialMultiValueContain);
        mTvSize_prop_dialogMulti = mDialogView.findViewById(R.id.tv_propDialMultiValueSize);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Reports whether the floating playback service is among the running services, matched by
     * class name. On recent platform versions getRunningServices lists only the caller's own
     * services, which is enough for this check.
     */
    private boolean isMyServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (HDMXPlayerFloatingService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isFirstTimeOnCreate;
    public static boolean isFirstTimeOnCreateSingle;
    private boolean isOnCreateCalled;

    /**
     * Keeps the screen on while this window is visible. Any exception during setup is printed and
     * shown as a toast, and the screen stays in whatever state it had reached.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hdmxplayeractivity_video_list);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        isOnCreateCalled = true;
        try {
            allfun();
        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(this, "Some Error Occurs");
        }
    }

    private int mClickCount;

    /**
     * Routes by the id of the tapped view. A row tap ends action mode, stops the floating service
     * if it runs, and opens the player at the mapped index. The more icon opens the bottom sheet
     * with the row's name and position, and its choice comes back to onClicked with that position.
     */
    @Override
    public void recyclerViewListClicked(View v, final int position) {


        if (v.getId() == R.id.cv_row_videoList) {
            // The tap position is mapped into the copy list, and the player receives that list.
            mRvClickPosition = getOriginalPosition(position);
            closeActionMode();
            if (isMyServiceRunning(HDMXPlayerVideoList.this)) {
                stopService(new Intent(HDMXPlayerVideoList.this, HDMXPlayerFloatingService.class));
            }

            openPlayActivity(getOriginalPosition(position));
        } else if (v.getId() == R.id.img_row_more_videoList) {
            Bundle bundle = new Bundle();
            HDMXPlayerBottomSheetDialogViewForVideoList bottomSheetDialogViewForVideoList = new HDMXPlayerBottomSheetDialogViewForVideoList();
            bundle.putString("FROM", "video_list");
            bundle.putString("name", mListFromDb_final.get(position).getName());
            bundle.putInt("click_position", position);
            bottomSheetDialogViewForVideoList.setArguments(bundle);
            bottomSheetDialogViewForVideoList.show(getSupportFragmentManager(), "bottom_view_video_list");
        } else if (v.getId() == R.id.img_toolbarList_more) {
            openPopUp();
        }
    }

    /**
     * The player starts only from ad callbacks: after a loaded interstitial is closed, or when
     * loading fails. The intent is final so those callbacks can reach it. It carries the copy
     * list, the start index and FROM = "videoList".
     */
    public void openPlayActivity(int position) {
        final Intent intent = new Intent(HDMXPlayerVideoList.this, HDMXPlayerPlayer.class);
        intent.putExtra("video_list", mListFromDb_final_withoutAd);
        intent.putExtra("video_position", position);
        intent.putExtra("FROM", "videoList");

        mInterstitialAd = new InterstitialAd(HDMXPlayerVideoList.this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.google_interstitial));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLeftApplication() {

            }


            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLoaded() {
                mInterstitialAd.show();
            }

            @Override
            public void onAdClosed() {
                startActivity(intent);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                startActivity(intent);
                Log.e("full Google111 >>>", "Load" + errorCode);
            }
        });
    }

    /**
     * A long press only enters action mode; the pressed row is not selected.
     */
    @Override
    public void recyclerViewListLongClicked(View v, int position) {
        showActionMode();
    }

    private void showActionMode() {
        try {
            isInActionMode = true;
            m_Rl_toolbar.setVisibility(View.GONE);
            mRlToolBar_action.setVisibility(View.VISIBLE);
            mListAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(this, getString(R.string.some_error));
        }

    }

    /**
     * Dispatches on the bottom-sheet button name, ignoring case. Names that match none of the four
     * branches are ignored. position indexes mListFromDb_final, and exceptions are reported with a
     * toast.
     */
    @Override
    public void onClicked(String buttonName, int position) {

        try {
            if (buttonName.equalsIgnoreCase("hide")) {
                mIsSingle = true;
                openConfirmHideDialog(position);
            } else if (buttonName.equalsIgnoreCase("properties")) {
                openPropertiesDialog(getFileDetail(position));
            } else if (buttonName.equalsIgnoreCase("rename_video_list")) {
                openRenameFileDialog(position, getName(position));
            } else if (buttonName.equalsIgnoreCase("share_video")) {
                shareVideo(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(this, getString(R.string.some_error));
        }
    }

    /**
     * Prefills the rename box with the file name, extension stripped by the file helper.
     */
    private String getName(int position) {
        String name = HDMXPlayerFIleUtilHelper.stripExtension(new File(mListFromDb_final.get(position).getName()).getName());
        return name;
    }

    private void shareVideo(int position) {
        ArrayList<String> list = new ArrayList<>();
        list.add(getVideoPath(position));
        openShareIntent(this, list);
    }

    private String getVideoPath(int position) {
        return mListFromDb_final.get(position).getVideo_path();
    }

    /**
     * The typed text and the row position go to renameFile when Rename is pressed; Cancel only
     * shows a toast.
     */
    private void openRenameFileDialog(final int position, String name) {

        try {
            AlertDialog.Builder syncDialog = new AlertDialog.Builder(HDMXPlayerVideoList.this);
            final EditText editText = new EditText(this);
            editText.setText(name);

            syncDialog.setView(editText);
            syncDialog.setTitle("Rename to");
            syncDialog.setPositiveButton("Rename", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    renameFile(editText.getText().toString(), position);
                }
            });

            syncDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Toast.makeText(HDMXPlayerVideoList.this, "Cancel", Toast.LENGTH_SHORT).show();
                }
            });
            syncDialog.create().show();
        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(this, getString(R.string.some_error));
        }
    }

    /**
     * Skips the rename when the trimmed input is empty or equals the row's stored name, ignoring
     * case. The stored name is the full path that dbProcess set.
     */
    public void renameFile(String newName, int position) {

        try {
            String oldName = mListFromDb_final.get(position).getVideo_path();
            String name = mListFromDb_final.get(position).getName();

            if (newName.trim().length() != 0 && !newName.equalsIgnoreCase(name)) {
                checkForSdcardFile(oldName, newName);
            }
        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(this, "Some error occurs");
        }
    }


    /**
     * A path whose volume segment matches the card name takes the tree-grant route; any other path
     * is renamed directly.
     */
    private void checkForSdcardFile(String pathToRename, final String newName) {
        String fileParent = getFileParent(pathToRename);

        if (fileParent.equalsIgnoreCase(mSdCardName)) {
            renameExternalFile(pathToRename, newName);
        } else {
            renameInternalFile(pathToRename, newName);
        }
    }

    /**
     * The path and name are stored before the grant check, so that performFileOperation can run
     * the rename after the picker returns.
     */
    private void renameExternalFile(String pathToRename, String newName) {
        mPathOfRenameFileExternal = pathToRename;
        mNewNameOfExternalFile = newName;
        if (checkForPermission()) {
            renameExternalFileAfterPermission(Uri.parse(mSessionManager.getTriUri()), pathToRename, newName);
        } else {
            isForRenameFile = true;
            isForDeleteFile = false;
            isForHideFile = false;
            promoteForSAFDialog();
        }
    }

    private void promoteForSAFDialog() {
        showSelectPathDialog();
    }

    /**
     * True only when at least one persisted grant exists and the first one equals the saved tree
     * URI.
     */
    private boolean checkForPermission() {
        List<UriPermission> uriPermissionList = getContentResolver().getPersistedUriPermissions();
        if (uriPermissionList.size() > 0) {
            if (itHasHasProperStoreUri(uriPermissionList)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the old extension (the text after the last dot) and the same folder; only the base
     * name changes. The target is stored in mRenameTo, and the File.renameTo result is returned.
     */
    private boolean renameVideoFile(String oldFilePath, String newName) {
        String[] oldFileNameArr = oldFilePath.split("\\.");
        String extension = oldFileNameArr[oldFileNameArr.length - 1];
        File currentFile = new File(oldFilePath);

        newName = newName + "." + extension;

        if (currentFile.exists()) {
            mRenameTo = new File(currentFile.getParent(), newName);
        }

        return currentFile.renameTo(mRenameTo);
    }

    /**
     * Success scans the new path, shows the spinner and schedules the reload; failure shows an
     * error snackbar.
     */
    private void renameInternalFile(String pathToRename, String newName) {
        if (renameVideoFile(pathToRename, newName)) {
            mUtilHelper.scanFile(mRenameTo.getAbsolutePath(), HDMXPlayerVideoList.this);
            mProgressBar.setVisibility(View.VISIBLE);
            updateUiWithHandler();
        } else {
            HDMXPlayerUtilHelper.showSnackBar(HDMXPlayerVideoList.this, mRecyclerView, "Some error occurs");
        }
    }


    /**
     * The slot order (name, location, date, size) is the order bindDialogViewAndData reads.
     */
    private String[] getFileDetail(int position) {
        final String[] detail = new String[4];
        detail[0] = new File(mListFromDb_final.get(position).getName()).getName();
        detail[1] = getFileLocation(mListFromDb_final.get(position).getVideo_path());
        detail[2] = getFileDate(mListFromDb_final.get(position).getVideo_path());
        detail[3] = getFileSize(mListFromDb_final.get(position).getVideo_path());
        return detail;
    }

    /**
     * Formats the last-modified time in the default locale's date style. A missing file reports a
     * modification time of 0, the epoch.
     */
    private String getFileDate(String filePath) {
        DateFormat formatter = DateFormat.getDateInstance();
        Date lastDate = new Date(new File(filePath).lastModified());
        return formatter.format(lastDate);
    }

    private String getFileLocation(String filePath) {
        File file = new File(filePath);
        return file.getAbsolutePath();
    }

    /**
     * File.length() is 0 for a missing file. Formatter turns the byte count into a short text with
     * units.
     */
    private String getFileSize(String filePath) {
        File file = new File(filePath);
        long fileSize = file.length();
        return Formatter.formatFileSize(this, fileSize);
    }

    /**
     * OK hides and then closes action mode, which clears the selection. That is why a card hide
     * waiting for a grant keeps its own copy in mList_hide. Cancel dismisses the dialog and also
     * leaves action mode.
     */
    public void openConfirmHideDialog(final int position) {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(R.string.lock_conform);
            alertDialog.setMessage(R.string.lock_conform_desc);
            alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    hideMultipleVideo(position);
                    closeActionMode();
                }
            });

            alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mConformHideDialog.dismiss();
                    closeActionMode();
                }
            });
            mConformHideDialog = alertDialog.create();
            mConformHideDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(this, getString(R.string.some_error));
        }
    }

    /**
     * Mirrors fromSdCard for hiding. Without any persisted grant, the rows are kept and the picker
     * hint opens. Otherwise the rows are hidden only when the first grant matches the saved tree.
     */
    private void hideFromSdCardCheckPermission(ArrayList<HDMXPlayerDbModel> list) {
        List<UriPermission> uriPermissionList = getContentResolver().getPersistedUriPermissions();
        if (uriPermissionList.size() <= 0) {
            isForHideFile = true;
            isForDeleteFile = false;
            isForRenameFile = false;
            // kept for after the grant: the confirm dialog closes action mode and its selection
            mList_hide.addAll(list);
            showSelectPathDialog();
        } else {
            if (itHasHasProperStoreUri(uriPermissionList)) {
                hideMultipleVideoExternal(list, uriPermissionList.get(0).getUri());
            }
        }
    }

    /**
     * For each row, walks a fresh tree from the granted root using the segments from index 3, then
     * hides the found document. This route reads the row's stored duration field, while hideList
     * uses the video length. A value outside the int range throws NumberFormatException.
     */
    private void hideMultipleVideoExternal(ArrayList<HDMXPlayerDbModel> list, Uri uri) {
        for (int i = 0; i < list.size(); i++) {
            DocumentFile dirFile = DocumentFile.fromTreeUri(this, uri);
            File file = new File(list.get(i).getVideo_path());
            int duration = Integer.parseInt(String.valueOf(list.get(i).getDuration()));
            String[] paths = file.getPath().split("\\/");

            for (int j = 3; j < paths.length; ++j) {
                if (dirFile != null) {
                    dirFile = dirFile.findFile(paths[j]);
                }
            }
            if (dirFile != null) {
                mList_hide.addAll(list);
                hideFileSdCardFinal(new File(list.get(i).getVideo_path()), dirFile, list.get(i).getVideo_path(), duration);
            }
        }
    }

    /**
     * Renames the document to its own name with a leading dot, in the same folder. For example,
     * "a.mp4" becomes ".a.mp4". On success it scans the old path, appends a private-list entry,
     * and reloads and rebuilds the list at once instead of through the delayed handler.
     */
    private void hideFileSdCardFinal(File fileToHide, DocumentFile dirFile, String filePath, int duration) {
        String parentPath = fileToHide.getParent();
        File file = new File(parentPath, "." + fileToHide.getName());

        mHideFilePath = file.getPath();
        String newName = mHideFilePath.substring(mHideFilePath.lastIndexOf("/") + 1);

        boolean lock = dirFile.renameTo(newName);
        if (lock) {
            mUtilHelper.scanFile(filePath, HDMXPlayerVideoList.this);
            HDMXPlayerDbModel model = new HDMXPlayerDbModel();
            model.setDuration(duration);
            model.setVideo_path(mHideFilePath);
            model.setName(new File(mHideFilePath).getName());
            mList_private.clear();
            mList_private = mSessionManager.getPrivateDataList();
            mList_private.add(model);
            mSessionManager.setPrivateDataList(mList_private);
            getVideo();
            dbProcess();
            populateRecyclerView();
            mListAdapter.notifyDataSetChanged();
            HDMXPlayerUtilHelper.showSnackBar(HDMXPlayerVideoList.this, mTv_tbSelected, "Video is locked");
        }
    }


    /**
     * Renames the file in place to the same name with a leading dot and records the new path in
     * mHideFilePath.
     */
    public boolean hideFile(File from) {
        String parentPath = "";
        File file = null;
        if (from.exists()) {
            parentPath = from.getParent();
            file = new File(parentPath, "." + from.getName());
            mHideFilePath = file.getPath();
        }
        return from.renameTo(file);
    }

    /**
     * Returns true for the three handled items; any other id returns false.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_list_select:
                showActionMode();
                return true;
            case R.id.action_list_action_share:
                shareMultipleVideo();
                return true;
            case R.id.action_list_action_properties:
                getFileDetailFromAction();
                return true;
            default:
                return false;
        }
    }

    /**
     * Shares the current selection's paths; exceptions are reported with a toast.
     */
    private void shareMultipleVideo() {
        try {
            ArrayList<String> list = getList();
            if (list != null) {
                openShareIntent(this, list);
            }
        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(this, getString(R.string.some_error));
        }
    }

    /**
     * FileProvider turns each path into a content URI under the fixed authority, and the read
     * grant flag lets the receiving app open those URIs. FileProvider throws
     * IllegalArgumentException for a path outside its configured roots. ACTION_SEND_MULTIPLE is
     * used even for a single video.
     */
    static void openShareIntent(Activity activity, ArrayList<String> list) {
        Intent shareIntent = new Intent();
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("video/*");
        ArrayList<Uri> contentUris = new ArrayList<>();
        for (String path : list) {
            Uri contentUri = FileProvider.getUriForFile(activity, "com.videoplayer.localvideo.hdmaxplayer.provider", new File(path));
            contentUris.add(contentUri);
        }
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, contentUris);
        activity.startActivity(shareIntent);
    }

    /**
     * Returns the paths of the current selection only; empty when nothing is selected.
     */
    private ArrayList<String> getList() {
        mShareList.clear();
        if (mList_selected != null && !mList_selected.isEmpty()) {
            for (int i = 0; i < mList_selected.size(); i++) {
                mShareList.add(mList_selected.get(i).getVideo_path());
            }
        }
        return mShareList;
    }

    /**
     * One selected row opens the single-file dialog. Two or more open the multi-file dialog with
     * the count and the summed byte size, where a missing file adds 0. With nothing selected a
     * snackbar appears. Only NumberFormatException is caught here.
     */
    private void getFileDetailFromAction() {
        try {
            long totalSize;
            if (mList_selected != null && !mList_selected.isEmpty()) {
                if (mList_selected.size() < 2) {
                    final String[] detail1 = new String[4];
                    detail1[0] = new File(mList_selected.get(0).getName()).getName();
                    detail1[1] = getFileLocation(mList_selected.get(0).getVideo_path());
                    detail1[2] = getFileDate(mList_selected.get(0).getVideo_path());
                    detail1[3] = getFileSize(mList_selected.get(0).getVideo_path());
                    openPropertiesDialog(detail1);
                } else {
                    totalSize = 0;
                    for (int i = 0; i < mList_selected.size(); i++) {
                        File file1 = new File(mList_selected.get(i).getVideo_path());
                        long fileSize1 = file1.length();
                        totalSize = totalSize + fileSize1;
                    }
                    final String[] detail1 = new String[2];
                    detail1[0] = String.valueOf(mList_selected.size());
                    detail1[1] = Formatter.formatFileSize(this, totalSize);
                    openPropertiesDialogForMultipleFile(detail1);
                }
            } else {
                HDMXPlayerUtilHelper.showSnackBar(this, mRecyclerView, "No Video Selected");
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(this, getString(R.string.some_error));
        }
    }

    private void openPropertiesDialogForMultipleFile(String[] data) {

        bindDialogViewAndDataMultipleFile(data);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        // A view can have only one parent, so the shared view is detached from the previous dialog
        // before this one takes it; otherwise showing the new dialog would throw
        // IllegalStateException.
        if (mDialogView.getParent() != null) {
            ((ViewGroup) mDialogView.getParent()).removeView(mDialogView);
        }
        alertDialog.setView(mDialogView);
        alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mPropertiesDialogMulti.dismiss();
            }
        });
        mPropertiesDialogMulti = alertDialog.create();
        mPropertiesDialogMulti.show();
    }

    /**
     * Shows only the multi-file section. data[0] is the count and data[1] the formatted total
     * size.
     */
    private void bindDialogViewAndDataMultipleFile(String[] data) {

        mLlPropSingleFile.setVisibility(View.GONE);
        mLlPropMultFile.setVisibility(View.VISIBLE);
        mTvTitle_prop_dialogMulti.setText(R.string.prop_multi_dialog);
        mTvContain_prop_dialogMulti.setText(data[0]);
        mTvSize_prop_dialogMulti.setText(data[1]);

    }

    /**
     * Fills the single-file section and shows it in a new dialog, detaching the shared view first
     * for the same reason as the multi-file dialog.
     */
    private void openPropertiesDialog(String detail[]) {

        try {
            bindDialogViewAndData(detail);

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            if (mDialogView.getParent() != null) {
                ((ViewGroup) mDialogView.getParent()).removeView(mDialogView);
            }
            alertDialog.setView(mDialogView);
            alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mPropertiesDial.dismiss();
                }
            });
            mPropertiesDial = alertDialog.create();
            mPropertiesDial.show();
        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(this, getString(R.string.some_error));
        }
    }

    /**
     * The file name fills both the title and the name value.
     */
    private void bindDialogViewAndData(String[] detail) {
        mLlPropSingleFile.setVisibility(View.VISIBLE);
        mLlPropMultFile.setVisibility(View.GONE);
        mTvFileType_prop_dialog.setText(R.string.file_type_prop);
        mFileName_prop_dialog.setText(detail[0]);
        mTvName_prop.setText(detail[0]);
        mTvLocation_prop_dialog.setText(detail[1]);
        mTv_date_prop_dialog.setText(detail[2]);
        mTvSize_prop_dialog.setText(detail[3]);

    }

    /**
     * Called with the row's checkbox after its state changes. The row is added to or removed from
     * the selection, and the count moves by one and is shown. The view must be a CheckBox, or the
     * cast throws ClassCastException.
     */
    public void prepareSelection(View view, int position) {
        if (((CheckBox) view).isChecked()) {
            mList_selected.add(mListFromDb_final.get(position));
            counter++;
            updateCounter(counter);
        } else {
            mList_selected.remove(mListFromDb_final.get(position));
            counter--;
            updateCounter(counter);
        }
    }

    /**
     * Zero shows a fixed string resource; any other count is formatted, so 3 gives "3  items
     * selected". MessageFormat groups digits by locale, so 1000 shows as "1,000" in English.
     */
    public void updateCounter(int counter) {
        if (counter == 0) {
            mTv_tbSelected.setText(R.string.zero_item);
        } else {
            mTv_tbSelected.setText(MessageFormat.format("{0}  items selected", counter));
        }
    }

    /**
     * Uses the segment walk from index 3 described above. The snackbar count is the size of the
     * whole selection, not the number of files deleted; after a grant the selection is already
     * closed and the one waiting file is deleted, so the list is read again.
     */
    public void deleteFileFromSd(Context context, Uri treeUri, String filePath) {
        DocumentFile dirFile = DocumentFile.fromTreeUri(context, treeUri);
        String[] paths = new File(filePath).getPath().split("\\/");
        for (int i = 3; i < paths.length; ++i) {
            if (dirFile != null) {
                dirFile = dirFile.findFile(paths[i]);
            }
        }
        // Delete is only attempted when every path segment resolved. A failed delete changes
        // nothing and shows no message.
        if (dirFile != null && dirFile.delete()) {
            mUtilHelper.scanFile(filePath, this);
            getVideo();
            dbProcess();
            populateRecyclerView();
            HDMXPlayerUtilHelper.showSnackBar(this, mRecyclerView, (mList_selected.isEmpty() ? 1 : mList_selected.size()) + " video is Deleted");
        }
    }

    private void saveTreeUri(Intent resultData) {
        Uri uri = resultData.getData();
        // Saves the URI and takes a persistable read and write grant. Later checks compare against
        // this saved string.
        mSessionManager.sevTreeUri(uri.toString());
        getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    /**
     * Compares only the first persisted grant with the saved string. The caller must pass a
     * non-empty list, since get(0) throws on an empty one. A saved value that is null makes the
     * result false.
     */
    public boolean itHasHasProperStoreUri(List<UriPermission> uriList) {
        Uri uri = uriList.get(0).getUri();
        String dirUri = uri.toString();
        return dirUri.equals(mSessionManager.getTriUri());
    }

    public void showErrorToast() {
        HDMXPlayerUtilHelper.showToast(this, "Some error occurs");
    }

}
