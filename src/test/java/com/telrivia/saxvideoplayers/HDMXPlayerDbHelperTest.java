/*
 * Checks that HDMXPlayerDbHelper.updateData rewrites only the row whose id the model carries and
 * returns the number of rows it changed. It also checks that looking up an absent id gives a model
 * whose id is 0.
 */
package com.telrivia.saxvideoplayers;

import static org.junit.Assert.assertEquals;

import com.telrivia.saxvideoplayers.db.HDMXPlayerDbHelper;
import com.telrivia.saxvideoplayers.db.HDMXPlayerDbModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HDMXPlayerDbHelperTest {
    private final HDMXPlayerDbHelper mDbHelper = new HDMXPlayerDbHelper(RuntimeEnvironment.getApplication());

    @Test
    public void updateChangesOnlyTheRowWithTheModelsId() {
        int first = (int) mDbHelper.insertData("/videos/a.mp4", 1000, 10);
        int second = (int) mDbHelper.insertData("/videos/b.mp4", 2000, 20);
        HDMXPlayerDbModel model = mDbHelper.getSingleFileFromDb(first);
        model.setDuration(9000);
        model.setPercentage(90);

        // Exactly one row changes, and the second row keeps its inserted 20 percent.
        assertEquals(1, mDbHelper.updateData(model));
        assertEquals(9000, mDbHelper.getSingleFileFromDb(first).getDuration());
        assertEquals(20, mDbHelper.getSingleFileFromDb(second).getPercentage());

        // An id 100 above the last insert matches no row, so the update returns 0 and changes
        // nothing.
        model.setId(second + 100);
        assertEquals(0, mDbHelper.updateData(model));
        assertEquals(0, mDbHelper.getSingleFileFromDb(second + 100).getId());
    }
}
