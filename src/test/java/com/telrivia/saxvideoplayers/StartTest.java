/*
 * Walks the app's start path under Robolectric. The launcher intent opens the splash screen, which
 * after two seconds starts the home screen and finishes; the folders button then starts the folder
 * list, and back from there returns home. Each next activity is built from the intent the previous
 * one started, so the tests check both the target class and that the screen left behind finishes.
 */
package com.telrivia.saxvideoplayers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.telrivia.saxvideoplayers.activity.SecondMainActivity;
import com.telrivia.saxvideoplayers.activity.SplashScreenActivity;
import com.telrivia.saxvideoplayers.playerfile.HDMXPlayerMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherLeadsThroughHomeScreenToTheFolderList() throws Exception {
        Videos.onDevice();
        Videos.put("Movies", "a.mp4", 3000);
        Videos.put("Camera", "b.mp4", 4000);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());

        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        // Advances the clock two seconds so the splash's timed start of the home screen has
        // happened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(SecondMainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        Activity second = Robolectric.buildActivity(SecondMainActivity.class, home).setup().get();
        second.findViewById(R.id.btn_second_folders).performClick();
        Intent folders = shadowOf(second).getNextStartedActivity();
        assertEquals(HDMXPlayerMainActivity.class.getName(), folders.getComponent().getClassName());

        HDMXPlayerMainActivity main = Robolectric.buildActivity(HDMXPlayerMainActivity.class, folders).setup().get();
        Videos.idle();
        RecyclerView list = main.findViewById(R.id.rv_main);
        // Movies and Camera each hold one video, so the folder list shows two folders.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void backFromTheFoldersThenFromHomeLeavesTheApp() throws Exception {
        Videos.onDevice();
        Activity home = Robolectric.buildActivity(SecondMainActivity.class).setup().get();
        home.findViewById(R.id.btn_second_folders).performClick();
        // Going to the folders finishes home, so back from the folders must start home again
        // rather than return to it.
        assertTrue(home.isFinishing());
        HDMXPlayerMainActivity main = Robolectric.buildActivity(HDMXPlayerMainActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        Videos.idle();

        main.onBackPressed();
        assertTrue(main.isFinishing());
        Activity homeAgain = Robolectric.buildActivity(SecondMainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Back from the restarted home finishes it, leaving the app.
        homeAgain.onBackPressed();

        assertTrue(homeAgain.isFinishing());
    }
}
