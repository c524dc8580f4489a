package com.telrivia.saxvideoplayers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telrivia.saxvideoplayers.p008db.HDMXPlayerDbHelper;
import com.telrivia.saxvideoplayers.p008db.HDMXPlayerDbModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class HDMXPlayerDbHelperTest {
    private final HDMXPlayerDbHelper mDbHelper = new HDMXPlayerDbHelper(RuntimeEnvironment.getApplication());

    @Test
    public void insertedRowIsReadBackByIdAndInTheFullList() {
        long id = mDbHelper.insertData("/videos/a.mp4", 65000, 40);
        mDbHelper.insertData("/videos/b.mp4", 1000, 5);

        HDMXPlayerDbModel row = mDbHelper.getSingleFileFromDb((int) id);
        assertEquals("/videos/a.mp4", row.getName());
        assertEquals(65000, row.getDuration());
        assertEquals(40, row.getPercentage());
        assertEquals(2, mDbHelper.getAllDurationFiles().size());
    }

    @Test
    public void updateChangesOnlyTheRowWithTheModelsId() {
        int first = (int) mDbHelper.insertData("/videos/a.mp4", 1000, 10);
        int second = (int) mDbHelper.insertData("/videos/b.mp4", 2000, 20);
        HDMXPlayerDbModel model = mDbHelper.getSingleFileFromDb(first);
        model.setDuration(9000);
        model.setPercentage(90);

        assertEquals(1, mDbHelper.updateData(model));
        assertEquals(9000, mDbHelper.getSingleFileFromDb(first).getDuration());
        assertEquals(20, mDbHelper.getSingleFileFromDb(second).getPercentage());

        model.setId(second + 100);
        assertEquals(0, mDbHelper.updateData(model));
    }

    @Test
    public void deleteRemovesOnlyTheRowWithTheModelsId() {
        int first = (int) mDbHelper.insertData("/videos/a.mp4", 1000, 10);
        mDbHelper.insertData("/videos/b.mp4", 2000, 20);
        HDMXPlayerDbModel model = new HDMXPlayerDbModel();
        model.setId(first);
        model.setName("/videos/b.mp4");

        mDbHelper.deleteNote(model);

        ArrayList<HDMXPlayerDbModel> rows = mDbHelper.getAllDurationFiles();
        assertEquals(1, rows.size());
        assertEquals("/videos/b.mp4", rows.get(0).getName());
        assertTrue(mDbHelper.getAllDurationFiles().stream().noneMatch(r -> r.getId() == first));
    }
}
