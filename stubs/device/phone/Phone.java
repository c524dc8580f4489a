/*
 * The device stand-in (stubs/device, test classpath only): plays the Android phone parts that
 * Robolectric lacks, so that the real app runs from the command line. It is the screen, touch and
 * activity manager (commands on standard input, one a line), the system page for drawing over
 * other apps, the SD card's folder picker, the media store (MediaStoreProvider), an SD card
 * (CardDocumentsProvider) and the video decoder (a VideoView gets its length from the MP4 header,
 * reports prepared, plays on with the clock and completes at its end).
 * The README tells how to start it.
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CardDocumentsProvider.Slot.class)
public class Phone {
    private static final Pattern COUNTED = Pattern.compile("(.+) (\\d+)");

    private final Application app = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Map<VideoView, String> prepared = new WeakHashMap<>();
    private ShadowActivity.PermissionsRequest answeredRequest;
    private boolean overlayPage;
    private Intent picker;
    private String cardName;
    private int toastsSeen;

    /**
     * java ... phone.Phone FOLDER [CARD ROOT STORAGE]: copies FOLDER's sub-folders of videos into
     * shared storage and CARD's onto an SD card (apps see it at ROOT, its documents provider
     * writes it through STORAGE), launches the app and answers commands from standard input.
     */
    public static void main(String[] args) {
        System.setProperty("phone.samples", args.length > 0 ? args[0] : "");
        if (args.length > 3) {
            System.setProperty("phone.card", String.join(File.pathSeparator, args[1], args[2], args[3]));
        }
        Result result = new JUnitCore().run(Phone.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // The native graphics runtime must set itself up on this thread: set up first by an image
        // loader's thread, it aborts the process.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        copyVideos(new File(System.getProperty("phone.samples", "")), Environment.getExternalStorageDirectory());
        String[] card = System.getProperty("phone.card", "").split(File.pathSeparator);
        if (card.length == 3) {
            copyVideos(new File(card[0]), new File(card[2]));
            CardDocumentsProvider.insert(new File(card[1]), new File(card[2]));
            cardName = new File(card[1]).getName();
        }
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle();
        System.out.println("started; commands: screen, tap X [N], hold X [N], type ID TEXT, pull X, back, allow, deny, pick card|phone, wait MS, shot FILE.png, quit");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine()) {
            if (line.trim().isEmpty()) {
                continue;
            }
            try {
                command(line.trim());
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
            System.out.flush();
        }
    }

    private void copyVideos(File folder, File storage) throws IOException {
        File[] folders = folder.listFiles(File::isDirectory);
        if (folders == null) {
            return;
        }
        for (File source : folders) {
            File target = new File(storage, source.getName());
            target.mkdirs();
            for (File video : source.listFiles(File::isFile)) {
                Files.copy(video.toPath(), new File(target, video.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private void command(String line) throws Exception {
        if (activities.isEmpty()) {
            System.out.println("the app has closed");
            return;
        }
        String[] words = line.split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "screen":
                printScreen();
                return;
            case "tap":
            case "hold":
                Matcher counted = COUNTED.matcher(rest);
                boolean hasCount = counted.matches();
                View view = find(hasCount ? counted.group(1) : rest, hasCount ? Integer.parseInt(counted.group(2)) : 1);
                if (words[0].equals("tap")) {
                    click(view);
                } else {
                    longClick(view);
                }
                break;
            case "type":
                String[] idAndText = rest.split(" ", 2);
                EditText editText = (EditText) find(idAndText[0], 1);
                editText.requestFocus();
                shadowOf(activities.peek().get()).setCurrentFocus(editText);
                // The text is set in one step, with no key events or input method, unlike typing
                // on a phone, where a keyboard sends it through an input connection.
                editText.setText(idAndText.length > 1 ? idAndText[1] : "");
                break;
            case "pull":
                pull(find(rest, 1));
                break;
            case "back":
                back();
                break;
            case "allow":
            case "deny":
                answerPermission(words[0].equals("allow"));
                break;
            case "pick":
                pick(rest);
                break;
            case "wait":
                advance(Long.parseLong(rest));
                break;
            case "shot":
                shot(new File(rest));
                break;
            default:
                System.out.println("unknown command: " + words[0]);
                return;
        }
        settle();
        System.out.println("ok");
    }

    /**
     * Runs what the main thread has due, then starts and finishes activities and services and
     * prepares new videos until nothing changes.
     */
    private void settle() throws Exception {
        boolean changed = true;
        for (int round = 0; changed && round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            changed = startActivities();
            changed |= finishActivities();
            changed |= runServices();
            changed |= decode();
        }
        // Only the latest toast's text is printed, even when several were shown since the last
        // check; a phone shows each of them in turn.
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private boolean startActivities() throws Exception {
        boolean changed = false;
        // Intents aimed at other apps are only printed, and a permission request intent is dropped
        // without output; on a phone these start the matching app or system activity.
        for (Intent intent = shadowOf(app).getNextStartedActivity(); intent != null; intent = shadowOf(app).getNextStartedActivity()) {
            changed = true;
            ComponentName component = intent.getComponent();
            if (component != null && component.getPackageName().equals(app.getPackageName())) {
                start(intent);
            } else if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(intent.getAction())) {
                // the system's page covers the app until back
                overlayPage = true;
                // No activity is started for the system page: the app is paused and stopped as
                // when covered, and only allow, deny and back reach the page.
                activities.peek().pause().stop();
                System.out.println("system page: draw over other apps, for " + intent.getData() + " (allow, deny, back)");
            } else if (Intent.ACTION_OPEN_DOCUMENT_TREE.equals(intent.getAction())) {
                // the system's folder picker covers the app until it answers
                picker = intent;
                activities.peek().pause().stop();
                System.out.println("folder picker: " + pickerChoices());
            } else if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                picker = null;
                System.out.println("intent for another app: " + describe(intent));
            }
        }
        return changed;
    }

    private void start(Intent intent) throws ClassNotFoundException {
        ActivityController<? extends Activity> below = activities.peek();
        if (below != null) {
            below.pause();
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        activities.push(Robolectric.buildActivity(type, intent).setup());
        if (below != null) {
            below.stop();
        }
    }

    /**
     * Destroys finished activities; when the top one went, the one below comes back.
     */
    private boolean finishActivities() {
        ActivityController<? extends Activity> top = activities.peek();
        boolean changed = false;
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            if (controller.get().isFinishing()) {
                if (controller == top) {
                    controller.pause().stop();
                }
                controller.destroy();
                activities.remove(controller);
                changed = true;
            }
        }
        if (activities.peek() != top && activities.peek() != null) {
            activities.peek().restart().resume().topActivityResumed(true);
        }
        return changed;
    }

    private boolean runServices() throws ClassNotFoundException {
        boolean changed = false;
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                services.put(name, controller);
            }
            // Every start passes flags 0 and start ID 1, whereas Android numbers each
            // onStartCommand call with a new, increasing start ID.
            controller.withIntent(intent).startCommand(0, 1);
            changed = true;
        }
        for (Intent intent = shadowOf(app).getNextStoppedService(); intent != null; intent = shadowOf(app).getNextStoppedService()) {
            ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
                changed = true;
            }
        }
        for (String name : new ArrayList<>(services.keySet())) {
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                services.remove(name).destroy();
                changed = true;
            }
        }
        return changed;
    }

    /**
     * The decoder: a VideoView with a new path learns its length from the file and is prepared.
     */
    private boolean decode() {
        boolean changed = false;
        for (VideoView videoView : videoViews()) {
            ShadowVideoView video = shadowOf(videoView);
            String path = video.getVideoPath();
            if (path != null && !path.equals(prepared.get(videoView))) {
                prepared.put(videoView, path);
                video.setDuration((int) Mp4.durationMs(new File(path)));
                if (video.getOnPreparedListener() != null) {
                    // The listener gets null where Android passes the MediaPlayer, and the length
                    // comes only from the MP4 header, so a file without a readable movie header is
                    // prepared with length 0.
                    video.getOnPreparedListener().onPrepared(null);
                }
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Runs the clock on; playing videos move on with it and complete at their end.
     */
    private void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        for (VideoView videoView : videoViews()) {
            ShadowVideoView video = shadowOf(videoView);
            // Video position moves only here, by exactly the waited time, so clock time spent
            // elsewhere, such as the second of frames after a pull, plays no video as it would on
            // a phone.
            if (videoView.isPlaying()) {
                long position = videoView.getCurrentPosition() + millis;
                videoView.seekTo((int) Math.min(position, videoView.getDuration()));
                if (position >= videoView.getDuration()) {
                    videoView.pause();
                    if (video.getOnCompletionListener() != null) {
                        // As with preparation, the completion listener gets null instead of a
                        // MediaPlayer.
                        video.getOnCompletionListener().onCompletion(null);
                    }
                }
            }
        }
    }

    /**
     * Answers the overlay page while it is open (allow switches drawing over other apps on), else
     * the pending permission request; a denied permission then shows a rationale, as on a phone.
     */
    private void answerPermission(boolean allow) {
        if (overlayPage) {
            ShadowSettings.setCanDrawOverlays(allow || Settings.canDrawOverlays(app));
            return;
        }
        Activity top = activities.peek().get();
        ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
        if (request == null || request == answeredRequest) {
            System.out.println("no permission request");
            return;
        }
        answeredRequest = request;
        int[] results = new int[request.requestedPermissions.length];
        // Every requested permission gets the same answer, whereas Android's dialog asks about
        // each permission in turn.
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        for (String permission : request.requestedPermissions) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, !allow);
        }
        // the system's permission dialog covers the activity while the user answers
        activities.peek().pause();
        // as the system hands it back, which also lets the activity ask again
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        ReflectionHelpers.callInstanceMethod(Activity.class, top, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, request.requestCode), ReflectionHelpers.ClassParameter.from(Intent.class, answer));
        activities.peek().resume();
    }

    private String pickerChoices() {
        return (cardName != null ? "pick card (" + cardName + "), " : "") + "pick phone, back";
    }

    /**
     * The folder picker's answer: the tree of the card's root or of the phone's storage.
     */
    private void pick(String volume) {
        if (picker == null) {
            System.out.println("no folder picker");
            return;
        }
        String root = volume.equals("phone") ? "primary" : volume.equals("card") ? cardName : null;
        if (root == null) {
            System.out.println("no " + volume + " to pick");
            return;
        }
        // Only a volume's root can be picked; the system picker lets the user move into any folder
        // on it and pick that.
        answerPicker(new Intent().setData(CardDocumentsProvider.tree(root)).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION));
    }

    /**
     * The app gets the picker's answer, or none (back), with its request code as it comes back.
     */
    private void answerPicker(Intent answer) {
        Intent request = picker;
        picker = null;
        ActivityController<? extends Activity> top = activities.peek();
        top.restart();
        shadowOf(top.get()).receiveResult(request, answer == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
        top.resume().topActivityResumed(true);
    }

    /**
     * Back closes the overlay page or the folder picker, else goes to the topmost dialog or popup,
     * else to the top activity.
     */
    private void back() {
        if (overlayPage) {
            overlayPage = false;
            activities.peek().restart().resume().topActivityResumed(true);
            return;
        }
        if (picker != null) {
            answerPicker(null);
            return;
        }
        List<View> windows = windows();
        View topmost = windows.get(windows.size() - 1);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow().getDecorView() == topmost) {
                dialog.onBackPressed();
                return;
            }
        }
        if (topmost != activities.peek().get().getWindow().getDecorView() && !isOverlay(topmost)) {
            topmost.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            topmost.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            return;
        }
        // onBackPressed is called directly, skipping key dispatch, so an activity that handles
        // KEYCODE_BACK in onKeyDown or dispatchKeyEvent does not see it, unlike on a phone.
        activities.peek().get().onBackPressed();
    }

    /**
     * The windows on screen, bottom first: the top activity's, then dialogs, popups and windows
     * over other apps.
     */
    private List<View> windows() {
        List<View> decors = new ArrayList<>();
        for (ActivityController<? extends Activity> controller : activities) {
            decors.add(controller.get().getWindow().getDecorView());
        }
        View top = activities.isEmpty() ? null : decors.get(0);
        List<View> windows = new ArrayList<>();
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            View root = global.getRootView(name);
            if (root != null && root.getVisibility() == View.VISIBLE && (root == top || !decors.contains(root))) {
                windows.add(root);
            }
        }
        return windows;
    }

    private static boolean isOverlay(View root) {
        return root.getLayoutParams() instanceof WindowManager.LayoutParams
                && ((WindowManager.LayoutParams) root.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    }

    private List<VideoView> videoViews() {
        List<View> views = new ArrayList<>();
        for (View root : windows()) {
            collect(root, views);
        }
        List<VideoView> videoViews = new ArrayList<>();
        for (View view : views) {
            if (view instanceof VideoView) {
                videoViews.add((VideoView) view);
            }
        }
        return videoViews;
    }

    private static void collect(View view, List<View> views) {
        if (!view.isShown()) {
            return;
        }
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }

    private void printScreen() {
        if (overlayPage) {
            System.out.println("system page: draw over other apps: " + (Settings.canDrawOverlays(app) ? "on" : "off"));
            return;
        }
        Activity top = activities.peek().get();
        System.out.println("activity: " + top.getClass().getSimpleName());
        for (View root : windows()) {
            if (root != top.getWindow().getDecorView()) {
                System.out.println(kind(root) + ":");
            }
            List<View> views = new ArrayList<>();
            collect(root, views);
            for (View view : views) {
                String line = describe(view);
                if (line != null) {
                    System.out.println("  " + line);
                }
            }
        }
        ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
        if (request != null && request != answeredRequest) {
            System.out.println("permission request: " + String.join(", ", request.requestedPermissions));
        }
        if (picker != null) {
            System.out.println("folder picker: " + pickerChoices());
        }
    }

    private static String kind(View root) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow().getDecorView() == root) {
                return "dialog";
            }
        }
        return isOverlay(root) ? "window over other apps" : "popup";
    }

    /**
     * "id: text" for a text, "id [image]" for an image, "[x]" marks a checked box, "id: N%" a
     * progress bar, "id: playing N/M s" a video; null for the rest.
     */
    private String describe(View view) {
        String id = idName(view);
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String text = textView.getText().toString();
            if (text.isEmpty() && view instanceof EditText && textView.getHint() != null) {
                text = "(" + textView.getHint() + ")";
            }
            if (view instanceof CompoundButton) {
                text = (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + text;
            }
            if (text.isEmpty() && id == null) {
                return null;
            }
            return id == null ? text : id + ": " + text;
        }
        if (view instanceof VideoView && id != null) {
            VideoView video = (VideoView) view;
            return id + ": " + (video.isPlaying() ? "playing " : "paused ") + video.getCurrentPosition() / 1000 + "/" + video.getDuration() / 1000 + " s";
        }
        if (view instanceof ProgressBar && id != null && !((ProgressBar) view).isIndeterminate()) {
            return id + ": " + ((ProgressBar) view).getProgress() + "%";
        }
        if (view instanceof ImageView && id != null) {
            return id + " [" + (view.getContentDescription() != null ? view.getContentDescription() : "image") + "]";
        }
        return null;
    }

    private String idName(View view) {
        if (view.getId() == View.NO_ID || view.getId() >>> 24 == 0) {
            return null;
        }
        try {
            return app.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The count-th shown view, topmost window first, whose text, id name or description is name.
     */
    private View find(String name, int count) {
        List<View> windows = windows();
        int seen = 0;
        for (int i = windows.size() - 1; i >= 0; i--) {
            List<View> views = new ArrayList<>();
            collect(windows.get(i), views);
            for (View view : views) {
                boolean text = view instanceof TextView && ((TextView) view).getText().toString().equals(name);
                boolean description = view.getContentDescription() != null && view.getContentDescription().toString().equals(name);
                if ((text || description || name.equals(idName(view))) && ++seen == count) {
                    return view;
                }
            }
        }
        throw new IllegalArgumentException("no view " + name + (count > 1 ? " " + count : ""));
    }

    /**
     * A touch lands on the view, or on the nearest clickable view or list row around it.
     */
    private static void click(View view) {
        // A touch becomes performItemClick or performClick directly, with no touch events, pressed
        // state or touch slop, unlike a finger on a phone.
        for (View target = view; target != null; ) {
            ViewParent parent = target.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
                return;
            }
            if (target.isClickable()) {
                target.performClick();
                return;
            }
            target = parent instanceof View ? (View) parent : null;
        }
    }

    /**
     * A finger's downward drag over the view: down near its top, 30 moves of 10 px, up; then the
     * screen's frames for a second, with the view animations that the drag starts.
     */
    public static void pull(View view) {
        ShadowView.setUseRealViewAnimations(true);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + 10;
        long down = SystemClock.uptimeMillis();
        View root = view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int moved = 10; moved <= 300; moved += 10) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + moved, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + 300, 0));
        frames(root, 1000);
        ShadowView.setUseRealViewAnimations(false);
    }

    /**
     * The clock runs on in 16 ms steps and the window draws a frame at each, so view animations
     * run: Robolectric's window has no surface to draw on.
     */
    private static void frames(View root, long millis) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        Object window = ReflectionHelpers.getField(root, "mAttachInfo");
        for (long time = 0; time < millis; time += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            ReflectionHelpers.setField(window, "mDrawingTime", SystemClock.uptimeMillis());
            root.draw(canvas);
        }
    }

    private static void longClick(View view) {
        for (View target = view; target != null; target = target.getParent() instanceof View ? (View) target.getParent() : null) {
            if (target.isLongClickable()) {
                // The long click fires at once, without the long-press timeout that a held finger
                // waits for on a phone.
                target.performLongClick();
                return;
            }
        }
    }

    /**
     * An intent the device has no app for: its action, type and extras.
     */
    private static String describe(Intent intent) {
        StringBuilder text = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getType() != null) {
            text.append(" type=").append(intent.getType());
        }
        if (intent.getData() != null) {
            text.append(" data=").append(intent.getData());
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                text.append(' ').append(key).append('=').append(extras.get(key));
            }
        }
        return text.toString();
    }

    /**
     * Draws the screen's windows, each centred when smaller than the screen, into a PNG file.
     */
    private void shot(File file) throws IOException {
        View screen = activities.peek().get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : windows()) {
            canvas.save();
            // Each window is centred, which matches dialogs with default gravity but not popups
            // placed elsewhere; on a phone each window is drawn at its own position.
            canvas.translate(Math.max(0, (screen.getWidth() - root.getWidth()) / 2), Math.max(0, (screen.getHeight() - root.getHeight()) / 2));
            root.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
