/*
 * Main screen of a video player: it lists the folders that hold videos on the device, grouped by
 * bucket name, with a video count for each. Once storage can be read, setUpScreen wires the views
 * and scans the videos through HDMXPlayerGetVideos. The scan fills three lists that share one
 * index, mVideoFolder, mVideoFolderPath and mListFolderContain, and then prunes database rows and
 * sets up the resume card from the session. A long press starts a selection mode; the checked
 * folder paths in mList_selected feed delete, hide, share and properties. Removable storage is
 * changed through a persisted Storage Access Framework tree: with no grant, a flag records the
 * waiting operation and onActivityResult resumes it through fileOperationAfterPermission. Internal
 * storage is changed with java.io.File, and refresh rebuilds the list afterwards.
 */
package com.telrivia.saxvideoplayers.playerfile;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.UriPermission;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.telrivia.saxvideoplayers.Adapter.HDMXPlayerSearchAdapter;
import com.telrivia.saxvideoplayers.Adapter.HDMXPlayerVideoFolderAdapter;
import com.telrivia.saxvideoplayers.R;
import com.telrivia.saxvideoplayers.activity.SecondMainActivity;
import com.telrivia.saxvideoplayers.activity.SplashScreenActivity;
import com.telrivia.saxvideoplayers.classes.HDMXPlayerFloatingService;
import com.telrivia.saxvideoplayers.classes.HDMXPlayerGetVideos;
import com.telrivia.saxvideoplayers.classes.HDMXPlayerSessionManager;
import com.telrivia.saxvideoplayers.fragment.HDMXPlayerBottomSheetDialogView;
import com.telrivia.saxvideoplayers.fragment.HDMXPlayerSettings;
import com.telrivia.saxvideoplayers.inter.HDMXPlayerRecyclerViewClickListener;
import com.telrivia.saxvideoplayers.model.HDMXPlayerVideoViewInfo;
import com.telrivia.saxvideoplayers.db.HDMXPlayerDbHelper;
import com.telrivia.saxvideoplayers.db.HDMXPlayerDbModel;
import com.telrivia.saxvideoplayers.util.HDMXPlayerFIleUtilHelper;
import com.telrivia.saxvideoplayers.util.HDMXPlayerUtilHelper;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Serves as the click listener of both list adapters, the listener of the bottom sheet and the
 * handler of both popup-menu kinds, so every callback below reads and writes the same fields.
 */
public class HDMXPlayerMainActivity extends AppCompatActivity implements HDMXPlayerRecyclerViewClickListener, HDMXPlayerBottomSheetDialogView.BottomSheetListener, PopupMenu.OnMenuItemClickListener, androidx.appcompat.widget.PopupMenu.OnMenuItemClickListener {
    /**
     * Request code of the runtime storage request; onRequestPermissionsResult branches on it.
     */
    private int STORAGE_PERMISSION_CODE = 100;

    /**
     * Request code of the document-tree picker; onActivityResult acts only on this code together
     * with RESULT_OK.
     */
    private static final int REQUEST_CODE_STORAGE_ACCESS = 99;
    /**
     * True while the selection toolbar is shown; showActionMode sets it and closeAction clears it.
     */
    public boolean isInActionMode = false;


    /**
     * One bucket name per distinct folder in scan order; entry i belongs with entry i of
     * mVideoFolderPath and mListFolderContain.
     */
    private ArrayList<String> mVideoFolder;
    /**
     * Private-video records read from the session and written back after each hide.
     */
    private ArrayList<HDMXPlayerDbModel> mList_private;
    private HDMXPlayerFIleUtilHelper mFIleUtilHelper;
    /**
     * Video count of each folder as a string, at the same index as its name in mVideoFolder.
     */
    private ArrayList<String> mListFolderContain;
    /**
     * Stays false until the first onResume, which sets it; from then on onResume and
     * closeSearchLayout refresh the resume card.
     */
    private boolean isFirstTime;
    /**
     * Parent directory of the first video met in each bucket; delete, rename and properties work
     * on these paths.
     */
    private ArrayList<String> mVideoFolderPath;
    private RelativeLayout mRl_mainLayout;
    /**
     * Videos from the last scan whose files still exist on disk.
     */
    private ArrayList<HDMXPlayerVideoViewInfo> mAllVideosData;
    private TextView mTv_videoTitle, mTv_videoDuration, mTv_noVideo;
    public SwipeRefreshLayout mRefreshLayout;
    /**
     * Whether the resume card was shown by the last getSessionData, so closeSearchLayout can show
     * it again.
     */
    private boolean mResume_visible;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Third slash-separated segment of the first removable storage root, e.g. "/storage/ABCD-1234"
     * gives "ABCD-1234"; getFileParent results are compared with it to decide whether a path lies
     * on removable storage.
     */
    private String mSdCardName;
    /**
     * While true, onResume leaves the resume card alone.
     */
    private boolean isSearchLayoutOpen;
    private boolean isSetNeverAskedPermission;
    private HDMXPlayerSearchAdapter mSearchAdapter;
    private RecyclerView mRv_Search;
    private RelativeLayout mRl_tbSearch, mRl_tbAction, mRl_toolbar, mRl_resumePlayer;
    /**
     * Folder paths checked in selection mode; hideMultipleFolderVideos rewrites them in place to
     * folder names.
     */
    private ArrayList<String> mList_selected;
    private HDMXPlayerSessionManager mSessionManager;
    private Toolbar mToolbar;
    private ImageView mImg_opensSearch, mImg_tbSeacrhBack, mImgTbHideMultiple, mImg_tbSearchClose, mImg_toolbar, mImg_tbActionMore, mImg_tbActionDelete, mImg_VideoThumb, mImg_tbActionClose, mImg_tbMainPrivateFolder;
    /**
     * Number of checked rows shown on the action toolbar; prepareSelection changes it by one per
     * toggle.
     */
    private int counter;
    private HDMXPlayerUtilHelper mUtilHelper;
    public ProgressBar mProgressBar;
    /**
     * Videos of one folder chosen for hiding from the bottom sheet.
     */
    private ArrayList<HDMXPlayerVideoViewInfo> mListForHide;
    private TextView mTv_tbActionSelected;
    /**
     * Path of the dot-prefixed target of the last hide; it is set before the rename and read right
     * after it to build the private record.
     */
    private String mHideFilePath;
    /**
     * Removable-storage paths waiting for a tree grant before they can be deleted.
     */
    private ArrayList<String> mListForDeleteExter = new ArrayList<>();
    /**
     * Together with mIsForDeleteFile and isForRenameFile, this flag marks which operation waits
     * for a grant; every place that sets one of them clears the other two.
     */
    private boolean mIsForHideFolder;
    private HDMXPlayerDbHelper mDbHelper;
    /**
     * Videos to hide that lie on internal storage.
     */
    private ArrayList<HDMXPlayerVideoViewInfo> mListForHideInter;
    /**
     * Videos to hide that lie on removable storage; after a grant, fileOperationAfterPermission
     * hides exactly this list.
     */
    private ArrayList<HDMXPlayerVideoViewInfo> mListForHideExter;
    private HDMXPlayerVideoFolderAdapter mAdapter;
    public RecyclerView mRecyclerView;
    /**
     * Videos of all selected folders collected by hideMultipleFolderVideos before they are split
     * by storage.
     */
    private ArrayList<HDMXPlayerVideoViewInfo> mListForHideFI;
    /**
     * New name of a removable-storage rename, kept so the rename can resume after a grant.
     */
    private String mNewNameOfExternalFile;
    private boolean isForRenameFile;
    public AlertDialog mPermissionDialog;
    /**
     * mPathOfHideFolder holds the folder of the last video matched by hideFolderAllVideo;
     * mPathOfRenameFileExternal holds the path of the pending removable-storage rename.
     */
    private String mPathOfHideFolder, mPathOfRenameFileExternal;
    private DividerItemDecoration mDividerItemDecoration;
    /**
     * Target of the last rename; its path is handed to the media rescan.
     */
    private File mRenameTo;
    private boolean mIsForDeleteFile;
    /**
     * Last result of getFileParent; when canonicalisation fails, the previous value is returned.
     */
    private String mFileParentName;
    private FragmentManager mFragmentManager;
    private static final int REQUEST_CODE_PICK = 111;
    /**
     * Counts permission results carrying any other request code, so the snackbar is shown for the
     * first of them only.
     */
    private int mPermissionCount = 0;
    public AlertDialog mConformHideDialog;
    /**
     * Set by setUpScreen; onResume refreshes the resume card only when it is true.
     */
    private boolean isPerMissionGranted;
    public AlertDialog mHintDialog;
    public EditText mEt_search;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hdmxplayer_main);
        // The window flag keeps the display on for as long as this screen is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        try {
            // The main layout is bound first because the permission snackbar is anchored to it,
            // and it may be shown before setUpScreen runs.
            bindViewForSnackBarForPermission();
            // With read access the screen loads now; otherwise setUpScreen waits for
            // onRequestPermissionsResult.
            if (isReadStorageAllowed()) {
                setUpScreen();
            } else {
                isPerMissionGranted = false;
                requestStoragePermission();

            }
        } catch (Exception e) {
            HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
            e.printStackTrace();
        }
    }

    /**
     * Loads the whole screen once reading storage is allowed, from onCreate or after the grant.
     */
    private void setUpScreen() {
        // Only builds the notification dialog; nothing in this screen shows it.
        openPermissionDialog();
        createFolderToStoreAge();
        isPerMissionGranted = true;
        // Binds mProgressBar, which populateFolder and getTypeAndPopulateRv change later, so this
        // call has to come before them.
        showProgressBar();
        mDbHelper = new HDMXPlayerDbHelper(HDMXPlayerMainActivity.this);
        isFirstTime = false;
        initToolBar();
        initViews();
        // Allocates the lists and helpers; populateFolder, getSessionData and compareDataToDbData
        // use them, so it runs before those.
        initObject();
        toolbarClick();
        getViewClick();
        // The scan fills the folder lists, and getTypeAndPopulateRv then builds the adapter from
        // them; the adapter is created only after this step.
        populateFolder();
        getTypeAndPopulateRv();
        getSessionData();
        // Runs after the scan, so database rows are compared with the current set of video paths.
        compareDataToDbData();
        refreshRv();
        // mSdCardName is needed only by later delete, hide and rename actions, so it can be
        // resolved last.
        getSdCard();
        searchOnRv();
    }

    private void bindViewForSnackBarForPermission() {
        mRl_mainLayout = findViewById(R.id.rl_container_main);


    }

    private void showErrorToast() {
        HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some error occur");
    }

    /**
     * Leaves mSdCardName null when no second volume is mounted; the later equalsIgnoreCase(null)
     * checks then route every path to internal storage.
     */
    public void getSdCard() {
        try {
            if (externalMemoryAvailable(this)) {
                // Example: the first root "/storage/ABCD-1234" splits on "/" into "", "storage"
                // and "ABCD-1234", and index 2 is the volume name.
                mSdCardName = getStorageDirectories(this)[0].split(Pattern.quote("/"))[2];
            }
        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }
    }

    /**
     * Takes the third segment of the canonical parent path: "/storage/ABCD-1234/Movies/a.mp4"
     * gives "ABCD-1234", while "/storage/emulated/0/Movies/a.mp4" gives "emulated", which is then
     * compared with mSdCardName.
     */
    public String getFileParent(String mPath) {
        try {
            mFileParentName = new File(mPath).getCanonicalFile().getParent().split(Pattern.quote("/"))[2];
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mFileParentName;
    }

    /**
     * getExternalFilesDirs returns one entry per external volume, with null for a volume that is
     * not available; true means a second volume exists and both of the first two entries are
     * usable.
     */
    public static boolean externalMemoryAvailable(Activity activity) {
        File[] dirs = ContextCompat.getExternalFilesDirs(activity, null);
        return dirs.length > 1 && dirs[0] != null && dirs[1] != null;
    }

    /**
     * Reduces each app-specific directory to its volume root, e.g.
     * "/storage/ABCD-1234/Android/data/pkg/files" becomes "/storage/ABCD-1234", and keeps only
     * roots that look removable; the array is empty when none qualify.
     */
    public static String[] getStorageDirectories(Context context) {
        final String rawExternalStorage = System.getenv("SECONDARY_STORAGE");

        final List<String> finalPath = new ArrayList<String>();
        final File[] externalFileDires = context.getExternalFilesDirs(null);
        for (final File file : externalFileDires) {
            String internalPath = file.getPath();
            String rootPath = internalPath.split("/Android")[0];
            // Because && binds tighter than ||, a root is kept when it is removable on API 21 and
            // above, or when the SECONDARY_STORAGE variable is set and contains it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Environment.isExternalStorageRemovable(file)
                    || rawExternalStorage != null && rawExternalStorage.contains(rootPath)) {
                finalPath.add(rootPath);
            }
        }

        return finalPath.toArray(new String[0]);
    }

    /**
     * Deletes each database row whose stored name, a video path, no longer matches any scanned
     * video path; the row is removed by id through one reused model object that carries only the
     * id.
     */
    private void compareDataToDbData() {
        ArrayList<HDMXPlayerDbModel> mList = mDbHelper.getAllDurationFiles();
        List<String> mListDb = new ArrayList<String>();
        List<String> mListVideopath = new ArrayList<String>();
        for (HDMXPlayerVideoViewInfo data : mAllVideosData) {
            mListVideopath.add(data.getFilePath());
        }
        for (HDMXPlayerDbModel dbModel : mList) {
            mListDb.add(dbModel.getName());
        }

        HDMXPlayerDbModel mDbModelData = new HDMXPlayerDbModel();

        // Remove database entries that no longer match a video on the device
        for (int i = 0; i < mListDb.size(); i++) {
            if (!mListVideopath.contains(mListDb.get(i))) {
                int id = getId(mList, mListDb.get(i));
                mDbModelData.setId(id);
                mDbHelper.deleteData(mDbModelData);
            }
        }
    }

    /**
     * Linear search that returns the id of the first row with the given name, or 0 when no row
     * matches.
     */
    public int getId(ArrayList<HDMXPlayerDbModel> dbList, String name) {

        for (HDMXPlayerDbModel dbModel : dbList) {

            if (dbModel.getName().equals(name)) {

                return dbModel.getId();
            }
        }

        return 0;
    }

    /**
     * When the session holds a resume path, the videos are searched for the first path that
     * contains it. Every non-matching video met before the match hides the card, and a match shows
     * it with the title, thumbnail and durations, then stops the loop. When nothing matches, the
     * card ends hidden and mResume_visible false.
     */
    private void getSessionData() {
        if (!mSessionManager.getVideoNameForResume().equalsIgnoreCase("")) {
            mResume_visible = true;
            String mSavePath = mSessionManager.getVideoNameForResume();
            for (HDMXPlayerVideoViewInfo infoModel : mAllVideosData) {
                if (infoModel.getFilePath() != null && infoModel.getFilePath().contains(mSavePath)) {
                    mRl_resumePlayer.setVisibility(View.VISIBLE);
                    String mName = new File(mSessionManager.getVideoNameForResume()).getName();
                    // The title is the file name up to its first dot, e.g. "clip.part1.mp4" gives
                    // "clip".
                    mTv_videoTitle.setText(mName.substring(0, mName.indexOf(".")));
                    Glide.with(this).load(mSessionManager.getVideoNameForResume()).into(mImg_VideoThumb);
                    // The current and total durations are shown as the session stores them, joined
                    // by a slash.
                    mTv_videoDuration.setText(String.format("%s/%s", mSessionManager.getVideoDurationCurrentForResume(), mSessionManager.getVideoDurationTotalForResume()));
                    break;


                } else {
                    mResume_visible = false;
                    mRl_resumePlayer.setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * Looks for this app's floating player service among the running services by class name.
     */
    public boolean isMyServiceRunning(Context mContext) {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (HDMXPlayerFloatingService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void showActionMode() {
        try {
            // mListFolderContain has one entry per folder, so an empty list means there is nothing
            // to select.
            if (mListFolderContain.isEmpty()) {
                HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "No Folder Available");
            } else {
                isInActionMode = true;
                mRl_tbAction.setVisibility(View.VISIBLE);
                mRl_toolbar.setVisibility(View.GONE);
                // Rebinding makes the rows redraw in selection mode.
                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showErrorToast();
        }

    }

    private void toolbarClick() {
        mImg_toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopMenu(v);
            }
        });
    }

    /**
     * The anchor decides the menu: the main toolbar icon inflates the main menu and any other
     * anchor, the action toolbar's more icon, inflates the action menu; both report to
     * onMenuItemClick.
     */
    public void showPopMenu(View view) {
        androidx.appcompat.widget.PopupMenu playListPopupMenu = new androidx.appcompat.widget.PopupMenu(new ContextThemeWrapper(this, R.style.PopupMenu), view);
        playListPopupMenu.setOnMenuItemClickListener(this);
        MenuInflater inflater = playListPopupMenu.getMenuInflater();
        if (view.getId() == R.id.img_toolbar_main) {
            inflater.inflate(R.menu.hdmxplayermenu_main, playListPopupMenu.getMenu());
        } else {
            inflater.inflate(R.menu.hdmxplayermenu_action, playListPopupMenu.getMenu());
        }
        playListPopupMenu.show();
    }

    private void initToolBar() {
        mToolbar = findViewById(R.id.tb_main);
        setSupportActionBar(mToolbar);
    }

    @Override
    public void onBackPressed() {
        try {
            // Pops an open settings fragment; the lines below still run, so Back always leaves
            // this screen for SecondMainActivity.
            mFragmentManager.popBackStackImmediate();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(HDMXPlayerMainActivity.this, SecondMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
        // The interstitial held by the splash screen is shown after the switch, and only when it
        // has loaded.
        if (SplashScreenActivity.mInterstitialAd != null && SplashScreenActivity.mInterstitialAd.isLoaded()) {
            SplashScreenActivity.mInterstitialAd.show();
        }
    }

    /**
     * The request is made only when the system gives no rationale. When a rationale is due, the
     * Snackbar is shown and its OK makes the request.
     */
    public void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showRequiredPerMissionSnack();
            } else {
                // Requests both permissions directly when no rationale is due, which includes the
                // very first request.
                askStoragePermissions();
            }
        }


    }

    /**
     * Write comes first and read second; onRequestPermissionsResult relies on this order when it
     * reads grantResults[0] and grantResults[1].
     */
    private void askStoragePermissions() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
    }

    private boolean isReadStorageAllowed() {
        //Getting the permission status
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        //If permission is granted returning true
        if (result == PackageManager.PERMISSION_GRANTED)
            return true;

        //If permission is not granted returning false
        return false;
    }

    /**
     * Leaves selection mode: the counter and its label are reset, the normal toolbar returns, the
     * selected paths are cleared and the rows redraw without checkboxes. Every delete and hide
     * dialog ends here.
     */
    public void closeAction() {
        counter = 0;
        isInActionMode = false;
        mTv_tbActionSelected.setText(R.string.zero_item);
        mRl_toolbar.setVisibility(View.VISIBLE);
        mRl_tbAction.setVisibility(View.GONE);
        mList_selected.clear();
        mAdapter.notifyDataSetChanged();

    }

    /**
     * Posted to the refresh layout's queue, so it runs on the UI thread after the current work;
     * the spinner goes on and off inside one run because the rebuild is synchronous. Deletes,
     * hides and renames call this after changing files.
     */
    public void refresh() {
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(true);
                refreshThRvData();
                mRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * A swipe stops the spinner at once and then rebuilds the list synchronously.
     */
    private void refreshRv() {
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mRefreshLayout.setRefreshing(false);
                refreshThRvData();
            }
        });
    }

    public void refreshThRvData() {
        // Rescans, rebuilds the adapter and rechecks the resume card; compareDataToDbData is not
        // run again here.
        mRecyclerView.removeItemDecoration(mDividerItemDecoration);
        populateFolder();
        getTypeAndPopulateRv();
        getSessionData();
        try {
            if (mVideoFolder == null || mVideoFolder.isEmpty()) {
            } else {
                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showProgressBar() {
        mProgressBar = findViewById(R.id.pb_main);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * For the storage request, each permission that is due a rationale raises the snackbar. A
     * write grant creates the hidden folder, and a read grant runs setUpScreen. An empty result,
     * which Android delivers when the request is interrupted, makes the index access throw into
     * the catch and shows the error toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {

            //Checking the request code of our request
            if (requestCode == STORAGE_PERMISSION_CODE) {

                for (String perMission : permissions) {
                    boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, perMission);

                    if (showRationale) {
                        showRequiredPerMissionSnack();
                    }
                }

                //If permission is granted
                if (requestCode == STORAGE_PERMISSION_CODE && grantResults[0] ==
                        PackageManager.PERMISSION_GRANTED) {
                    createFolderToStoreAge();
                }
                //If permission is granted
                if (requestCode == STORAGE_PERMISSION_CODE && grantResults[1] ==
                        PackageManager.PERMISSION_GRANTED) {
                    setUpScreen();
                }


            } else {
                // Any other request code shows the snackbar on the first such result only, because
                // the count grows on every call.
                if (++mPermissionCount == 1) {
                    showRequiredPerMissionSnack();
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, getString(R.string.some_error));
        }
    }


    /**
     * Creates the hidden ".MyVideoPlayer" folder in the primary external storage root when it is
     * absent; the result of mkdir is not checked.
     */
    private void createFolderToStoreAge() {
        final File rootFolder = new File(Environment.getExternalStorageDirectory() + "/" + ".MyVideoPlayer");
        if (!rootFolder.exists()) {
            rootFolder.mkdir();
        }
    }

    /**
     * The indefinite snackbar stays until its OK button asks for both permissions again.
     */
    private void showRequiredPerMissionSnack() {
        try {
            Snackbar snackbar = Snackbar
                    .make(mRl_mainLayout, R.string.req_perm, Snackbar.LENGTH_INDEFINITE)
                    .setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            askStoragePermissions();

                        }
                    });
            snackbar.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getViewClick() {
        try {
            mRl_resumePlayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A running floating player service is stopped before the full player opens
                    // for the saved video.
                    if (isMyServiceRunning(HDMXPlayerMainActivity.this)) {
                        stopService(new Intent(HDMXPlayerMainActivity.this, HDMXPlayerFloatingService.class));
                    }
                    startActivity(new Intent(HDMXPlayerMainActivity.this, HDMXPlayerPlayer.class));
                }
            });

            mImg_tbActionDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteDialog("action", 0);
                }
            });

            mImg_tbActionClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeAction();
                }
            });
            mImg_tbActionMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopMenu(v);

                }
            });
            mImg_tbMainPrivateFolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the screen that lists hidden videos.
                    startActivity(new Intent(HDMXPlayerMainActivity.this, HDMXPlayerPrivateFolder.class));
                }
            });
            mImgTbHideMultiple.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openConfirmHideDialogMultiple();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }

    }

    /**
     * Both buttons end selection mode. OK hides before closeAction because closeAction clears
     * mList_selected, which the hide reads.
     */
    public void openConfirmHideDialogMultiple() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(HDMXPlayerMainActivity.this);
        mBuilder.setTitle(R.string.lock_conform);
        mBuilder.setMessage(R.string.lock_conform_desc);
        mBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                hideMultipleFolderVideos();
                closeAction();
            }
        });
        mBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mConformHideDialog.dismiss();
                closeAction();
            }
        });
        mConformHideDialog = mBuilder.create();
        mConformHideDialog.show();
    }

    /**
     * Turns the selected folder paths into names, collects every video whose bucket has one of
     * those names, splits the videos by storage volume and hides the removable-storage part before
     * the internal part.
     */
    public void hideMultipleFolderVideos() {
        try {
            mListForHideFI.clear();
            int count = 0;
            // Replace the selected folder paths with their folder names
            for (int i = 0; i < mList_selected.size(); i++) {
                count++;
                mList_selected.add(mList_selected.get(i).substring(mList_selected.get(i).lastIndexOf("/") + 1));
                mList_selected.remove(i);
                if (count < mList_selected.size()) {
                    i--;
                }
            }
            for (int i = 0; i < mAllVideosData.size(); i++) {
                // Matching is by name alone, so folders with the same name at different places are
                // all hidden.
                if (mList_selected.contains(mAllVideosData.get(i).getBucketName())) {
                    mListForHideFI.add(mAllVideosData.get(i));
                }
            }
            if (mListForHideInter != null && mListForHideExter != null) {
                mListForHideExter.clear();
                mListForHideInter.clear();
            }
            for (int i = 0; i < mListForHideFI.size(); i++) {
                String mParentFileCheck = getFileParent(mListForHideFI.get(i).getFilePath());
                // A video whose volume segment equals mSdCardName goes to the removable list, and
                // any other video goes to the internal list.
                if (mParentFileCheck.equalsIgnoreCase(mSdCardName)) {
                    mListForHideExter.add(mListForHideFI.get(i));
                } else {
                    mListForHideInter.add(mListForHideFI.get(i));
                }
            }

            if (mListForHideExter != null && !mListForHideExter.isEmpty()) {
                // Receives mListForHideExter itself, so the list is still filled if the hide has
                // to wait for a grant.
                hideFOlderExternal(mListForHideExter);
            }
            if (mListForHideInter != null && !mListForHideInter.isEmpty()) {
                hideFOlderInternal(mListForHideInter);
            }

        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }
    }

    /**
     * The type "action" deletes every selected folder and "Bottom" deletes the folder at position
     * chosen in the bottom sheet; Cancel only leaves selection mode.
     */
    public void showDeleteDialog(final String type, final int position) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(HDMXPlayerMainActivity.this);
            builder.setTitle(R.string.delete_dialog);
            builder.setMessage(R.string.delete_message);
            builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int positionOfDialog) {

                    deleteFolder(type, position);
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                    closeAction();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each folder path goes through deleteFromDirectory, and closeAction then clears the
     * selection. Queued removable-storage paths live in mListForDeleteExter, so they survive that
     * clear.
     */
    public void deleteFolder(String type, int position) {
        try {
            if (type.equalsIgnoreCase("action")) {
                if (mList_selected.isEmpty()) {
                    Toast.makeText(HDMXPlayerMainActivity.this, "No video selected, no video delete", Toast.LENGTH_SHORT).show();
                } else {
                    for (int i = 0; i < mList_selected.size(); i++) {
                        deleteFromDirectory(mList_selected.get(i));

                    }
                }
            } else if (type.equalsIgnoreCase("Bottom")) {
                deleteFromDirectory(mVideoFolderPath.get(position));
            }
            closeAction();
        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }
    }

    /**
     * Removable storage goes through the document tree; internal folders are deleted recursively,
     * and the list is refreshed after each one.
     */
    private void deleteFromDirectory(String mPath) {
        try {
            String mParentFileCheck = getFileParent(mPath);
            if (mParentFileCheck.equalsIgnoreCase(mSdCardName)) {
                fromSdCard(mPath);


            } else {
                try {
                    delete(new File(mPath));
                    refresh();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }
    }

    /**
     * When no grant exists, the path waits in mListForDeleteExter and the delete resumes from
     * onActivityResult through fileOperationAfterPermission. The paths of one delete share one
     * prompt, and the grant deletes each of them.
     */
    private void fromSdCard(String mPath) {
        try {
            List<UriPermission> permission = getContentResolver().getPersistedUriPermissions();
            if (permission.size() <= 0) {
                // Only the first path of a delete clears the queue, sets the flags and shows the
                // prompt; later paths arrive while the prompt is showing and are only appended.
                if (mHintDialog == null || !mHintDialog.isShowing()) {
                    mListForDeleteExter.clear();
                    mIsForDeleteFile = true;
                    mIsForHideFolder = false;
                    isForRenameFile = false;
                    showSelectPathDialog();
                }
                mListForDeleteExter.add(mPath);
            } else {
                // Only the first persisted grant is compared with the tree saved in the session;
                // when they differ, nothing is deleted.
                if (itHasHasProperStoreUri(permission)) {
                    deleteFileFromSd(HDMXPlayerMainActivity.this, permission.get(0).getUri(), mPath);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }
    }

    /**
     * Opens the system folder picker; the chosen tree returns to onActivityResult under
     * REQUEST_CODE_STORAGE_ACCESS.
     */
    public void selectSrRootFirstTime() {
        try {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            startActivityForResult(intent, REQUEST_CODE_STORAGE_ACCESS);
        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }
    }

    /**
     * Explains the grant before the picker opens. Yes opens the picker and Cancel leaves selection
     * mode with a "Failed" toast; mHintDialog is kept so fromSdCard can tell whether the prompt is
     * already showing.
     */
    private void showSelectPathDialog() {
        LayoutInflater inflater = getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.hdmxplayerhint_sdcard_dialog, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(HDMXPlayerMainActivity.this);
        alert.setView(alertLayout);
        TextView mTv_Yes = alertLayout.findViewById(R.id.tv_sdcard_hint_yes);
        mTv_Yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSrRootFirstTime();
                mHintDialog.dismiss();
            }
        });
        TextView tv_sdcard_cancel = alertLayout.findViewById(R.id.tv_sdcard_hint_cancel);
        tv_sdcard_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHintDialog.dismiss();
                // Cancelling leaves the pending flag set; the next request for a grant replaces
                // it.
                closeAction();
                Toast.makeText(HDMXPlayerMainActivity.this, "Failed", Toast.LENGTH_SHORT).show();
            }
        });

        mHintDialog = alert.create();
        mHintDialog.show();

    }

    /**
     * Maps a file path onto the granted tree and deletes the document there. The adapter is
     * updated and the list refreshed whenever the document was found, even when the delete
     * returned false.
     */
    public void deleteFileFromSd(final Context context, final Uri treeUri, String mFilePath) {
        try {
            DocumentFile documentFile = DocumentFile.fromTreeUri(context, treeUri);
            File mFile = new File(mFilePath);
            String uri = mFile.getPath();
            String[] parts = uri.split("\\/");
            // Walk down the document tree, skipping the storage root segments
            for (int i = 3; i < parts.length; i++) {
                if (documentFile != null) {
                    documentFile = documentFile.findFile(parts[i]);
                }
            }
            if (documentFile != null) {
                if (documentFile.delete()) {
                    // The toast counts the selected entries, not the documents deleted; a sheet's
                    // delete, or one after a grant, has none left selected and deletes one.
                    Toast.makeText(HDMXPlayerMainActivity.this, (mList_selected.isEmpty() ? 1 : mList_selected.size()) + " Video Is Deleted", Toast.LENGTH_SHORT).show();
                }
                mAdapter.updateAdapter(mList_selected);
                mAdapter.notifyDataSetChanged();
                refresh();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth-first, each folder after its contents. Each removed file is rescanned so the
     * media index drops it, and the adapter is refreshed after every file.
     */
    private void delete(final File file) throws IOException {
        try {
            if (file.isDirectory()) {
                final File[] files = file.listFiles();
                for (final File f : files) {
                    delete(f);
                }
                file.delete();
            } else if (file.delete()) {
                mUtilHelper.scanFile(file.getAbsolutePath(), this);
                mAdapter.updateAdapter(mList_selected);
                mAdapter.notifyDataSetChanged();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns another result code, so nothing happens and the pending flag
        // stays set.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_STORAGE_ACCESS) {
            if (data == null) {
                return;
            }
            Uri treeUri = data.getData();
            if (treeUri == null) {
                return;
            }
            // Only a tree that passes isProperSdFolder is saved and persisted, and that happens
            // before the waiting operation resumes, because the later checks compare grants with
            // the saved string. Any other tree shows a snackbar and opens the picker again.
            if (mFIleUtilHelper.isProperSdFolder(treeUri)) {
                saveTreeUri(data);
                fileOperationAfterPermission(treeUri);
            } else {
                HDMXPlayerUtilHelper.showSnackBar(HDMXPlayerMainActivity.this, mRecyclerView, "Please select SDCARD");
                selectSrRootFirstTime();
            }

        }
    }

    /**
     * Resolves a content Uri to a file path through the DATA column of the first row; it returns
     * null when the query gives no cursor.
     */
    public String getPath(Uri selectedVideoUri) {
        ContentResolver cR = getApplicationContext().getContentResolver();
        String selectedImagePath;
        String column[] = {MediaStore.Video.Media.DATA};

        Cursor cursor = cR.query(selectedVideoUri,
                column, null, null, null);

        if (cursor == null)
            return null;

        int column_index_VideoUri =
                cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
        cursor.moveToFirst();
        selectedImagePath = cursor.getString(column_index_VideoUri);
        cursor.close();
        return selectedImagePath;
    }

    /**
     * The flags are checked in the order hide, delete, rename, and only the flag of the operation
     * that runs is cleared. The rename reads the tree from the session, which saveTreeUri has just
     * set to this same Uri.
     */
    private void fileOperationAfterPermission(Uri treeUri) {

        if (mIsForHideFolder) {
            mIsForHideFolder = false;
            hideFOlderDataExternal(mListForHideExter, treeUri);
        } else if (mIsForDeleteFile) {
            mIsForDeleteFile = false;
            for (String path : mListForDeleteExter) {
                deleteFileFromSd(HDMXPlayerMainActivity.this, treeUri, path);
            }
        } else if (isForRenameFile) {
            isForRenameFile = false;
            renameExternalFileAfterPermission(Uri.parse(mSessionManager.getTriUri()), mPathOfRenameFileExternal, mNewNameOfExternalFile);
        }
    }

    /**
     * The clicked view is a checkbox: checking adds the folder path at position and unchecking
     * removes its first equal entry, with the counter following in each case.
     */
    public void prepareSelection(View view, int position) {
        try {
            if (((CheckBox) view).isChecked()) {
                mList_selected.add(mVideoFolderPath.get(position));
                counter++;
                updateCounter(counter);
            } else {
                mList_selected.remove(mVideoFolderPath.get(position));
                counter--;
                updateCounter(counter);
            }
        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }
    }

    /**
     * Zero shows the zero_item text; otherwise, e.g. 3 shows "3  items selected".
     */
    public void updateCounter(int counter) {
        if (counter == 0) {
            try {
                mTv_tbActionSelected.setText(R.string.zero_item);
            } catch (Exception e) {
                e.printStackTrace();
                HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
            }
        } else {
            mTv_tbActionSelected.setText(MessageFormat.format("{0}  items selected", counter));
        }
    }

    /**
     * Every list is created empty here, and later scans clear and refill the same objects, so
     * adapters built from them see the new contents.
     */
    private void initObject() {
        mUtilHelper = new HDMXPlayerUtilHelper();
        mAllVideosData = new ArrayList<>();
        mVideoFolder = new ArrayList<>();
        mVideoFolderPath = new ArrayList<>();
        mSessionManager = new HDMXPlayerSessionManager(HDMXPlayerMainActivity.this);
        mList_selected = new ArrayList<>();
        mListForHide = new ArrayList<>();
        mListForHideFI = new ArrayList<>();
        mList_private = new ArrayList<>();
        mListForHideInter = new ArrayList<>();
        mListForHideExter = new ArrayList<>();
        mDividerItemDecoration = new DividerItemDecoration(this, RecyclerView.VERTICAL);
        mFIleUtilHelper = new HDMXPlayerFIleUtilHelper();
        mListFolderContain = new ArrayList<>();
        mFragmentManager = getSupportFragmentManager();
    }

    private void initViews() {
        mRecyclerView = findViewById(R.id.rv_main);
        mRefreshLayout = findViewById(R.id.srl_main);
        mImg_toolbar = findViewById(R.id.img_toolbar_main);
        mRl_resumePlayer = findViewById(R.id.rl_player);
        mTv_videoTitle = findViewById(R.id.tv_videoTitle_main);
        mTv_videoDuration = findViewById(R.id.tv_duration_main);
        mImg_VideoThumb = findViewById(R.id.img_videoThumb_main);
        mTv_noVideo = findViewById(R.id.tv_main_noVideo);
        mRl_tbAction = findViewById(R.id.rl_tbMain_actionMode);
        mRl_toolbar = findViewById(R.id.rl_tbMain);
        mImg_tbActionMore = findViewById(R.id.img_tbMain_actionMore);
        mImg_tbActionClose = findViewById(R.id.img_tbMainAction_Close);
        mImg_tbActionDelete = findViewById(R.id.img_tbMain_actionDelete);
        mTv_tbActionSelected = findViewById(R.id.tv_tbMainSelected);
        mImg_opensSearch = findViewById(R.id.img_tbMain_OpenSearch);
        mImg_tbSeacrhBack = findViewById(R.id.img_tbMainSearch_back);
        mImg_tbSearchClose = findViewById(R.id.img_tbMainSearch_close);
        mRl_tbSearch = findViewById(R.id.rl_tbMainSearch);
        mEt_search = findViewById(R.id.et_tbMainSearch);
        mRv_Search = findViewById(R.id.rv_search_main);
        mImg_tbMainPrivateFolder = findViewById(R.id.img_tbMainPrivateFolder);
        mImgTbHideMultiple = findViewById(R.id.img_tbMain_hideMultiple);
    }

    /**
     * Wires the search toolbar: the search icon opens it, the clear icon empties the text, and
     * back closes it.
     */
    public void searchOnRv() {
        try {
            mImg_opensSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSearchLayout();
                }
            });

            mImg_tbSearchClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty key matches every title, since every string contains "", so
                    // clearing lists all videos.
                    mEt_search.setText("");
                }
            });

            mImg_tbSeacrhBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeSearchLayout();
                }
            });
            searchWithEditText();
        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }

    }

    private void searchWithEditText() {
        try {
            mEt_search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Results follow the text only while the field has focus, so text set from
                    // code elsewhere does not trigger a search.
                    if (getCurrentFocus() == mEt_search) {
                        showSearchResults(s.toString());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }


    }

    private ArrayList<HDMXPlayerVideoViewInfo> mFilterNames;

    /**
     * Matches titles by case-insensitive substring, e.g. "TRIP" matches "Trip to sea", and builds
     * a new adapter for each change. The folder list and the resume card are hidden, and
     * mFilterNames stays available to recyclerViewListClicked for playback.
     */
    public void showSearchResults(String key) {
        mFilterNames = new ArrayList<>();
        try {
            for (HDMXPlayerVideoViewInfo searchLIstData : mAllVideosData) {
                if (searchLIstData.getTitle().toLowerCase().contains(key.toLowerCase())) {
                    mFilterNames.add(searchLIstData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }
        mLayoutManager = new LinearLayoutManager(HDMXPlayerMainActivity.this);
        mSearchAdapter = new HDMXPlayerSearchAdapter(mFilterNames, HDMXPlayerMainActivity.this);
        mRv_Search.setVisibility(View.VISIBLE);
        mRl_resumePlayer.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        mRv_Search.setAdapter(mSearchAdapter);
        mRv_Search.setLayoutManager(mLayoutManager);
        mSearchAdapter.setOnItemClickListener(HDMXPlayerMainActivity.this);

    }

    /**
     * Restores the folder view. setText runs before the visibility changes, so if the watcher
     * still fires, these later lines decide what is shown. The resume card returns only when it
     * was visible, and after the first onResume it is checked again.
     */
    public void closeSearchLayout() {
        isSearchLayoutOpen = false;
        mRefreshLayout.setEnabled(true);
        mEt_search.setText("");
        if (mFilterNames != null) {
            mFilterNames.clear();
        }
        mRecyclerView.setVisibility(View.VISIBLE);
        mRl_toolbar.setVisibility(View.VISIBLE);
        mRl_tbSearch.setVisibility(View.GONE);
        mRv_Search.setVisibility(View.GONE);
        HDMXPlayerUtilHelper.hideKeyboard(HDMXPlayerMainActivity.this);
        if (mResume_visible) {
            mRl_resumePlayer.setVisibility(View.VISIBLE);
        }
        if (isFirstTime) {
            getSessionData();
        }
    }

    public void openSearchLayout() {
        try {
            isSearchLayoutOpen = true;
            // Swipe-to-refresh is off while searching, because a rebuild would change the lists
            // behind the search results.
            mRefreshLayout.setEnabled(false);
            mEt_search.requestFocus();
            mRl_toolbar.setVisibility(View.GONE);
            mRl_tbSearch.setVisibility(View.VISIBLE);
            mRl_resumePlayer.setVisibility(View.GONE);
            HDMXPlayerUtilHelper.showKeyboard(HDMXPlayerMainActivity.this, mEt_search);
        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }
    }

    /**
     * With no folders, the spinner is hidden and the empty text is shown; otherwise a new adapter
     * is built over the shared folder and count lists, and this activity handles its clicks.
     */
    private void getTypeAndPopulateRv() {
        try {
            if (mVideoFolder == null || mVideoFolder.isEmpty()) {
                mProgressBar.setVisibility(View.GONE);
                mTv_noVideo.setVisibility(View.VISIBLE);

            } else {
                mTv_noVideo.setVisibility(View.GONE);
                mAdapter = new HDMXPlayerVideoFolderAdapter(mVideoFolder, mListFolderContain, HDMXPlayerMainActivity.this);
                mLayoutManager = new LinearLayoutManager(this);
                mRecyclerView.setLayoutManager(mLayoutManager);
                mRecyclerView.setAdapter(mAdapter);
                mAdapter.setOnItemClickListener(HDMXPlayerMainActivity.this);
                mProgressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Dispatches on the clicked view: the more icon opens the bottom sheet with the position and
     * folder name, a folder card leaves selection mode and opens that folder, and a search row
     * plays the matching result from mFilterNames.
     */
    @Override
    public void recyclerViewListClicked(View v, int position) {
        try {
            if (v.getId() == R.id.img_row_more) {
                HDMXPlayerBottomSheetDialogView bottomSheetDialog = new HDMXPlayerBottomSheetDialogView();
                Bundle bundle = new Bundle();
                bundle.putInt("pos", position);
                bundle.putString("name_file", mVideoFolder.get(position));
                bottomSheetDialog.setArguments(bundle);
                bottomSheetDialog.show(getSupportFragmentManager(), "exampleBottomSheet");
            } else if (v.getId() == R.id.cv_roe_main) {
                closeAction();
                opennextlist(position);


            } else if (v.getId() == R.id.cv_row_videoList) {
                Intent intent = new Intent(HDMXPlayerMainActivity.this, HDMXPlayerPlayer.class);
                intent.putExtra("FROM", "main_search");
                intent.putExtra("video_url_search", mFilterNames.get(position).getFilePath());
                startActivity(intent);
            }

        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }

    }

    /**
     * The folder is passed by bucket name, not by path; the splash interstitial follows when it is
     * loaded.
     */
    public void opennextlist(int position) {
        try {
            Intent intent = new Intent(this, HDMXPlayerVideoList.class);
            intent.putExtra("FROM", "main_page");
            intent.putExtra("mName", mVideoFolder.get(position));
            startActivity(intent);
            if (SplashScreenActivity.mInterstitialAd != null && SplashScreenActivity.mInterstitialAd.isLoaded()) {
                SplashScreenActivity.mInterstitialAd.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void recyclerViewListLongClicked(View v, int position) {
        showActionMode();
    }

    /**
     * Clears the four lists and scans into mAllVideosData. It then drops entries whose files are
     * gone, keeps one entry per bucket name compared case-insensitively, and counts each folder.
     * Example: "/s/Movies/a.mp4" in bucket "Movies" and "/t/movies/b.mp4" in bucket "movies" give
     * one folder "Movies" with path "/s/Movies" and a count of "2".
     */
    public void populateFolder() {
        try {
            mAllVideosData.clear();
            mVideoFolder.clear();
            mVideoFolderPath.clear();
            mListFolderContain.clear();
            mProgressBar.setVisibility(View.VISIBLE);
            new HDMXPlayerGetVideos().getAllVideosData(this, mAllVideosData);
            // Drop entries whose files no longer exist
            for (int i = 0; i < mAllVideosData.size(); i++) {
                if (!new File(mAllVideosData.get(i).getFilePath()).exists()) {
                    mAllVideosData.remove(i);
                    // Stepping back revisits this index, which now holds the entry that followed
                    // the removed one.
                    i--;
                }
            }
            // Collect each distinct folder once, with its path
            for (int i = 0; i < mAllVideosData.size(); i++) {
                int j;
                for (j = 0; j < mVideoFolder.size(); j++) {
                    if (mVideoFolder.get(j).equalsIgnoreCase(mAllVideosData.get(i).getBucketName())) {
                        break;
                    }
                }
                // Only when the inner loop ran off the end was the bucket not yet listed.
                if (j == mVideoFolder.size()) {
                    mVideoFolder.add(mAllVideosData.get(i).getBucketName());
                    mVideoFolderPath.add(String.valueOf(new File(mAllVideosData.get(i).getFilePath()).getParentFile()));
                }
            }
            for (String videofolder : mVideoFolder) {
                getVideoCount(videofolder);

            }
        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }
    }

    /**
     * Counts the videos whose bucket equals videoFolder case-insensitively, e.g. three matches end
     * with "3" because count starts at 1. The result is appended, so counts follow the order of
     * mVideoFolder.
     */
    private void getVideoCount(String videoFolder) {
        int count = 1;
        String mFolderCount = "";
        for (int i = 0; i < mAllVideosData.size(); i++) {
            try {
                if (videoFolder.equalsIgnoreCase(mAllVideosData.get(i).getBucketName())) {
                    mFolderCount = String.valueOf(count);
                    count++;

                }

            } catch (Exception e) {
                e.printStackTrace();
                HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
                return;
            }
        }
        mListFolderContain.add(mFolderCount);

    }

    /**
     * The bottom sheet reports its choice as one of four action strings, each paired with the
     * folder position.
     */
    @Override
    public void onClicked(String action, int position) {
        try {
            if (action.equalsIgnoreCase("for_hide")) {
                openConfirmHideDialog(position);
            } else if (action.equalsIgnoreCase("properties_main")) {
                openPropertiesDialog(position);
            } else if (action.equalsIgnoreCase("rename_main")) {
                openRenameDialog(position, getName(position));
            } else if (action.equalsIgnoreCase("delete_main")) {
                deleteFromFromBottomView(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }

    }

    private void deleteFromFromBottomView(int position) {
        showDeleteDialog("Bottom", position);
    }

    private String getName(int position) {
        return mVideoFolder.get(position);
    }

    /**
     * The field starts with the folder's bucket name, while renameFile compares the answer with
     * the directory name.
     */
    private void openRenameDialog(final int position, final String name) {
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(HDMXPlayerMainActivity.this);
            final EditText editText = new EditText(this);
            editText.setText(name);
            alert.setView(editText);
            alert.setTitle("Rename to");
            alert.setPositiveButton("Rename", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    renameFile(editText.getText().toString(), position);
                }
            });
            alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Toast.makeText(HDMXPlayerMainActivity.this, "Cancel", Toast.LENGTH_SHORT).show();
                }
            });
            alert.create().show();
        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }
    }

    public void renameFile(final String newName, int position) {
        try {
            final String oldPath = mVideoFolderPath.get(position);
            String f = new File(mVideoFolderPath.get(position)).getName();
            // A blank name, or one equal to the directory name ignoring case, does nothing; e.g.
            // "movies" for the directory "Movies" is ignored.
            if (newName.trim().length() == 0 || newName.equalsIgnoreCase(f)) {
            } else {
                checkForSdcardFile(oldPath, newName);

            }
        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }
    }

    /**
     * Builds a non-cancelable dialog whose Allow button opens the notification listener settings;
     * the dialog is only stored in mPermissionDialog.
     */
    private void openPermissionDialog() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(HDMXPlayerMainActivity.this);
        View viewLayout = getLayoutInflater().inflate(R.layout.hdmxplayeralert_notification, null);
        mBuilder.setView(viewLayout);
        mBuilder.setCancelable(false);
        String mAppName = getString(R.string.app_name);
        TextView Tv_notificationText = viewLayout.findViewById(R.id.tv_notification_alert_text);
        Tv_notificationText.setText(mAppName.concat(" " + getString(R.string.notification_dialog)));
        Button btn_allow = viewLayout.findViewById(R.id.btn_notification_alert_allow);
        btn_allow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNotificationPermissionSetting();
                mPermissionDialog.dismiss();
            }
        });
        Button btn_cancel = viewLayout.findViewById(R.id.btn_notification_alert_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPermissionDialog.dismiss();
            }
        });
        mPermissionDialog = mBuilder.create();
    }

    private void checkForSdcardFile(String oldPath, String newName) {
        try {
            String mFileParent = getFileParent(oldPath);
            if (mFileParent.equalsIgnoreCase(mSdCardName)) {
                renameExternalFile(oldPath, newName);
            } else {
                renameInternalFile(oldPath, newName);
            }
        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }
    }

    public void openNotificationPermissionSetting() {
        // This action string is the one behind Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS.
        startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));

    }

    /**
     * The path and new name are stored first, so a rename that has to wait for the grant can
     * resume with them from fileOperationAfterPermission.
     */
    private void renameExternalFile(String oldPath, String newName) {
        try {
            mPathOfRenameFileExternal = oldPath;
            mNewNameOfExternalFile = newName;
            if (checkForPermission()) {
                renameExternalFileAfterPermission(Uri.parse(mSessionManager.getTriUri()), oldPath, newName);
            } else {
                isForRenameFile = true;
                mIsForHideFolder = false;
                mIsForDeleteFile = false;
                promoteForSAFDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }
    }

    /**
     * Walks the tree from index 3 exactly as deleteFileFromSd does; a folder that is not found
     * renames nothing, and no message is shown.
     */
    private void renameExternalFileAfterPermission(Uri treeUri, String oldPath, String newName) {
        try {
            DocumentFile documentFile = DocumentFile.fromTreeUri(HDMXPlayerMainActivity.this, treeUri);
            File mFile = new File(oldPath);
            String uri = mFile.getPath();
            String[] parts = uri.split("\\/");
            for (int i = 3; i < parts.length; i++) {
                if (documentFile != null) {
                    documentFile = documentFile.findFile(parts[i]);
                }
            }
            if (documentFile != null) {
                renameDocumentFile(documentFile, oldPath, newName);
            }
        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }
    }

    /**
     * DocumentFile.renameTo takes a bare display name, so only the name part of the target is
     * passed; the new path is rescanned and the list is rebuilt after a delay.
     */
    private void renameDocumentFile(DocumentFile documentFile, String oldPath, String newName) {
        try {
            File newFile = getValidNameDocumentFileForRename(documentFile, oldPath, newName);
            if (documentFile.renameTo(newFile.getName())) {
                mUtilHelper.scanFile(mRenameTo.getAbsolutePath(), HDMXPlayerMainActivity.this);
                mProgressBar.setVisibility(View.VISIBLE);
                updateUiWithHandler();
            } else {
                HDMXPlayerUtilHelper.showSnackBar(HDMXPlayerMainActivity.this, mRecyclerView, "some Error occurs");
            }
        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }
    }

    /**
     * The Handler belongs to the calling UI thread; the rebuild and the "Folder is Renamed"
     * snackbar come after a fixed 1000 ms and do not wait for the rescan.
     */
    public void updateUiWithHandler() {
        try {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    refresh();
                    mProgressBar.setVisibility(View.GONE);
                    HDMXPlayerUtilHelper.showSnackBar(HDMXPlayerMainActivity.this, mRecyclerView, "Folder is Renamed");
                }
            }, 1000);
        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }
    }

    /**
     * Puts the new name in the old parent, e.g. "/s/Movies" with "Films" gives "/s/Films", and
     * records it in mRenameTo for the rescan.
     */
    private File getValidNameDocumentFileForRename(DocumentFile documentFile, String oldPath, String newName) {
        File mOldFile = new File(oldPath);
        File mNewFile = new File(mOldFile.getParent(), newName);
        mRenameTo = mNewFile;
        return mRenameTo;
    }

    private void promoteForSAFDialog() {
        showSelectPathDialog();
    }

    /**
     * True only when some grant is persisted and the first one equals the tree saved in the
     * session.
     */
    private boolean checkForPermission() {
        boolean isHasPerMission = false;
        List<UriPermission> permission = getContentResolver().getPersistedUriPermissions();
        if (permission.size() <= 0) {
            isHasPerMission = false;
        } else {
            if (itHasHasProperStoreUri(permission)) {
                isHasPerMission = true;
            }
        }

        return isHasPerMission;
    }

    /**
     * File.renameTo reports failure with false, which shows the error snackbar; on success the new
     * path is rescanned and the list is rebuilt after the delay.
     */
    private void renameInternalFile(String oldPath, String newName) {
        if (renameVideoFile(oldPath, newName)) {
            mUtilHelper.scanFile(mRenameTo.getAbsolutePath(), HDMXPlayerMainActivity.this);
            mProgressBar.setVisibility(View.VISIBLE);
            updateUiWithHandler();
        } else {
            HDMXPlayerUtilHelper.showSnackBar(HDMXPlayerMainActivity.this, mRecyclerView, "Some error occurs");
        }
    }

    private boolean renameVideoFile(String oldPath, String newName) {
        File oldFile = new File(oldPath);
        if (oldFile.exists()) {
            mRenameTo = new File(oldFile.getParent(), newName);
        }

        return oldFile.renameTo(mRenameTo);
    }

    /**
     * Collects the videos of the folder at this position; mPathOfHideFolder ends as the parent of
     * the last match and later decides the storage volume. Videos whose files are gone are dropped
     * before hiding.
     */
    public void hideFolderAllVideo(int adapterListPosition) {
        try {
            mListForHide.clear();
            String folder = mVideoFolder.get(adapterListPosition);
            if (mAllVideosData != null && !mAllVideosData.isEmpty() && !folder.isEmpty()) {
                for (int i = 0; i < mAllVideosData.size(); i++) {
                    if (folder.equalsIgnoreCase(mAllVideosData.get(i).getBucketName())) {
                        mListForHide.add(mAllVideosData.get(i));
                        mPathOfHideFolder = String.valueOf(new File(mAllVideosData.get(i).getFilePath()).getParentFile());
                    }
                }
                for (int i = 0; i < mListForHide.size(); i++) {
                    if (!new File(mListForHide.get(i).getFilePath()).exists()) {
                        mListForHide.remove(i);
                        i--;
                    }
                }
            }
            hideListOfVideo(mListForHide);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void openConfirmHideDialog(final int position) {
        try {
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(HDMXPlayerMainActivity.this);
            mBuilder.setTitle(R.string.lock_conform);
            mBuilder.setMessage(R.string.lock_conform_desc);
            mBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    hideFolderAllVideo(position);
                }
            });
            mBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mConformHideDialog.dismiss();
                }
            });
            mConformHideDialog = mBuilder.create();
            mConformHideDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }
    }

    /**
     * The whole list follows the volume of mPathOfHideFolder. On removable storage the videos are
     * copied into mListForHideExter, because a hide that waits for a grant resumes from that list.
     */
    private void hideListOfVideo(ArrayList<HDMXPlayerVideoViewInfo> list) {
        try {
            String mParentFileCheck = getFileParent(mPathOfHideFolder);
            if (mParentFileCheck.equalsIgnoreCase(mSdCardName)) {

                if (list != null && mListForHideExter != null) {
                    mListForHideExter.clear();
                    mListForHideExter.addAll(list);
                }
                hideFOlderExternal(list);
            } else {
                hideFOlderInternal(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }
    }

    /**
     * Each video is renamed to its dot-prefixed name, its old path is rescanned, and a record of
     * duration, new path and new name is appended to the session's private list. The duration must
     * parse as a long; a bad value stops the remaining videos. Each refresh is posted, so the
     * rebuilds run after the loop.
     */
    private void hideFOlderInternal(ArrayList<HDMXPlayerVideoViewInfo> list) {
        for (int i = 0; i < list.size(); i++) {
            try {
                if (hideFile(new File(list.get(i).getFilePath()))) {
                    mUtilHelper.scanFile(list.get(i).getFilePath(), HDMXPlayerMainActivity.this);
                    HDMXPlayerDbModel value = new HDMXPlayerDbModel();
                    value.setDuration(Long.valueOf(list.get(i).getDuration()));
                    value.setVideo_path(mHideFilePath);
                    String mNameAdd = new File(mHideFilePath).getName();
                    value.setName(mNameAdd);
                    // Clearing empties the previous list object; the session's list then replaces
                    // it and receives the new record.
                    mList_private.clear();
                    mList_private = mSessionManager.getPrivateDataList();
                    mList_private.add(value);
                    mSessionManager.setPrivateDataList(mList_private);
                    HDMXPlayerUtilHelper.showSnackBar(HDMXPlayerMainActivity.this, mRecyclerView, "Folder is locked");
                    refresh();
                }

            } catch (NumberFormatException e) {
                e.printStackTrace();
                HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
                break;
            }
        }
    }

    /**
     * With no grant it only sets the flag and prompts; the videos are not saved here because both
     * callers have already put them in mListForHideExter.
     */
    private void hideFOlderExternal(ArrayList<HDMXPlayerVideoViewInfo> list) {
        try {
            List<UriPermission> permission = getContentResolver().getPersistedUriPermissions();
            if (permission.size() <= 0) {
                mIsForHideFolder = true;
                mIsForDeleteFile = false;
                isForRenameFile = false;
                showSelectPathDialog();
            } else {
                if (itHasHasProperStoreUri(permission)) {
                    hideFOlderDataExternal(list, permission.get(0).getUri());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }
    }

    /**
     * Each video starts a new walk from the tree root, from index 3 as in deleteFileFromSd. Its
     * duration must parse as an int, and a bad value stops the remaining videos; a video that is
     * not found in the tree is skipped.
     */
    private void hideFOlderDataExternal(ArrayList<HDMXPlayerVideoViewInfo> list, Uri treeUri) {
        for (int i = 0; i < list.size(); i++) {
            try {
                DocumentFile documentFile = DocumentFile.fromTreeUri(HDMXPlayerMainActivity.this, treeUri);
                File mFile = new File(list.get(i).getFilePath());
                int duration = Integer.parseInt(list.get(i).getDuration());
                String uri = mFile.getPath();
                String[] parts = uri.split("\\/");
                for (int j = 3; j < parts.length; j++) {
                    if (documentFile != null) {
                        documentFile = documentFile.findFile(parts[j]);
                    }
                }
                if (documentFile != null) {
                    hideFileSdCardFinal(new File(list.get(i).getFilePath()), documentFile, list.get(i).getFilePath(), duration);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
                break;
            }
        }
    }

    private void hideFileSdCardFinal(File file, DocumentFile documentFile, String filePath, int duration) {
        try {
            String mFileParent = file.getParent();
            // E.g. "a.mp4" becomes ".a.mp4" in the same folder, and the text after the last slash
            // of that path is the name handed to the tree rename.
            File mFileHide = new File(mFileParent, "." + file.getName());
            String mhide = mFileHide.getPath();
            mHideFilePath = mhide;
            String mNewNameHide = mhide.substring(mhide.lastIndexOf("/") + 1);
            if (documentFile.renameTo(mNewNameHide)) {
                // The old path is rescanned once the rename succeeds, so the media index can find
                // the file gone.
                mUtilHelper.scanFile(filePath, HDMXPlayerMainActivity.this);
                HDMXPlayerDbModel value = new HDMXPlayerDbModel();
                value.setDuration(duration);
                value.setVideo_path(mHideFilePath);
                String mNameAdd = new File(mHideFilePath).getName();
                value.setName(mNameAdd);
                mList_private.clear();
                mList_private = mSessionManager.getPrivateDataList();
                mList_private.add(value);
                mSessionManager.setPrivateDataList(mList_private);
                HDMXPlayerUtilHelper.showSnackBar(HDMXPlayerMainActivity.this, mRecyclerView, "Folder is locked");
                refresh();
            }
        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }
    }


    // Hides the file by prefixing its name with a dot
    public boolean hideFile(File f) {
        // mHideFilePath is set before the rename, so a caller that gets true reads the new path;
        // the method returns File.renameTo's result.
        File mFileHide = null;
        try {
            if (f.exists()) {
                String mFileParent = f.getParent();
                mFileHide = new File(mFileParent, "." + f.getName());
                mHideFilePath = mFileHide.getPath();

            }
            return f.renameTo(mFileHide);
        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
            return f.renameTo(mFileHide);
        }
    }

    /**
     * Handles the items of both popup menus; any other id returns false.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_main_settings:
                try {
                    openSettingFragment();
                } catch (Exception e) {
                    e.printStackTrace();
                    HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
                }
                return true;
            case R.id.action_main_:
                showActionMode();
                return true;

            case R.id.action_list_action_properties:
                openFolderProperties(mList_selected);
                return true;
            case R.id.action_list_action_share:
                // Shares the videos that lie directly inside the selected folders.
                HDMXPlayerVideoList.openShareIntent(this, getFolderVideoPaths(mList_selected));
                return true;

        }

        return false;
    }

    /**
     * The properties dialog receives the one folder at this position as a list.
     */
    private void openPropertiesDialog(int position) {
        ArrayList<String> folder = new ArrayList<>();
        folder.add(mVideoFolderPath.get(position));
        openFolderProperties(folder);
    }

    /**
     * The paths of the scanned videos that lie directly in one of the given folders.
     */
    private ArrayList<String> getFolderVideoPaths(List<String> folderPaths) {
        ArrayList<String> videoPaths = new ArrayList<>();
        for (HDMXPlayerVideoViewInfo info : mAllVideosData) {
            // The parent string must equal a folder path exactly, so "/s/Movies/a.mp4" counts for
            // "/s/Movies" but "/s/Movies/x/b.mp4" does not.
            if (folderPaths.contains(new File(info.getFilePath()).getParent())) {
                videoPaths.add(info.getFilePath());
            }
        }
        return videoPaths;
    }

    /**
     * One folder shows its name and location; one or several show the video count and total size.
     */
    private void openFolderProperties(List<String> folderPaths) {
        if (folderPaths.isEmpty()) {
            HDMXPlayerUtilHelper.showSnackBar(this, mRecyclerView, "No Folder Selected");
            return;
        }
        ArrayList<String> videoPaths = getFolderVideoPaths(folderPaths);
        // The sizes of all videos are added up; File.length gives 0 for a missing file. E.g. two
        // folders with 3 and 2 direct videos show a count of 5.
        long totalSize = 0;
        for (String path : videoPaths) {
            totalSize += new File(path).length();
        }
        View view = getLayoutInflater().inflate(R.layout.hdmxplayerdialog_properties, null);
        File folder = new File(folderPaths.get(0));
        view.findViewById(R.id.ll_propDialog_video).setVisibility(folderPaths.size() == 1 ? View.VISIBLE : View.GONE);
        ((TextView) view.findViewById(R.id.tv_propDialog_title)).setText(folder.getName());
        ((TextView) view.findViewById(R.id.tv_propDialog_valueName)).setText(folder.getName());
        ((TextView) view.findViewById(R.id.tv_propDialog_valueLocation)).setText(folder.getAbsolutePath());
        ((TextView) view.findViewById(R.id.tv_propDialogMultiple_title)).setText(R.string.prop_multi_dialog);
        ((TextView) view.findViewById(R.id.tv_propDialMultiValueContain)).setText(getString(R.string.videos, videoPaths.size()));
        ((TextView) view.findViewById(R.id.tv_propDialMultiValueSize)).setText(Formatter.formatFileSize(this, totalSize));
        new AlertDialog.Builder(this).setView(view).setPositiveButton(R.string.ok, null).show();
    }

    /**
     * The settings fragment is added over the main container and put on the back stack, so
     * onBackPressed can pop it.
     */
    private void openSettingFragment() {
        try {
            HDMXPlayerSettings hdmxPlayerSettings = new HDMXPlayerSettings();
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            transaction.add(R.id.rl_container_main, hdmxPlayerSettings);
            transaction.addToBackStack("");
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
            showErrorToast();
        }
    }

    private void saveTreeUri(Intent data) {
        try {
            Uri treeUri = data.getData();
            // The stored string is what checkForPermission and itHasHasProperStoreUri compare the
            // persisted grants against.
            mSessionManager.sevTreeUri(treeUri.toString());
            // Read and write access are persisted: the later delete, rename and hide calls list the
            // tree's children and change them, also after the app restarts.
            final int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
            getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }
    }

    /**
     * Only the first persisted grant is compared, so with several grants the answer depends on
     * their order; callers check that the list is not empty first.
     */
    public boolean itHasHasProperStoreUri(List<UriPermission> persistedUriPermissions) {
        return persistedUriPermissions.get(0).getUri().toString().equals(mSessionManager.getTriUri());
    }


    /**
     * The first resume only sets isFirstTime, because setUpScreen has just filled the card; later
     * resumes, e.g. on return from the player, reload the resume card unless search is open or
     * storage access was never granted.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (!isFirstTime) {
                isFirstTime = true;
            } else {
                if (!isSearchLayoutOpen && isPerMissionGranted) {
                    getSessionData();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
