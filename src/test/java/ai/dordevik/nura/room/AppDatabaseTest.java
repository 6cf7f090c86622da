/*
 * Tests AppDatabase's callback-based measurement store: getAllMeasurements reports even with no
 * rows, a second insert with the same id leaves one row holding the newer values, and
 * deleteAllMeasurements empties the table. all turns the callback into a blocking call with a
 * latch.
 */
package ai.dordevik.nura.room;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

    @Test
    public void callbackFiresWithoutRowsAndKeepsOneRowPerId() throws Exception {
        AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        // The count of zero shows the callback fires with an empty list rather than not at all.
        assertEquals(0, all(db).size());
        db.insertMeasurement(70, 2.0, 3.0, "m1", new Date(1000));
        db.insertMeasurement(72, 2.5, 3.5, "m1", new Date(1000));
        db.insertMeasurement(60, 1.0, 1.5, "m2", new Date(2000));
        List<Measurement> rows = all(db);
        assertEquals(2, rows.size());
        // The test does not assume a row order, so the m1 row is found by its id. A heart rate of
        // 72 shows that the second insert replaced the first.
        Measurement m1 = rows.get(0).getMid().equals("m1") ? rows.get(0) : rows.get(1);
        assertEquals(72, m1.getHeartRate());
        assertEquals(new Date(1000), m1.getCreatedDate());
        db.deleteAllMeasurements();
        assertEquals(0, all(db).size());
    }

    /**
     * The callback may run on another thread, so the latch waits up to 10 s and the test fails if
     * it never fires.
     */
    private static List<Measurement> all(AppDatabase db) throws InterruptedException {
        final List<Measurement> result = new ArrayList<>();
        final CountDownLatch latch = new CountDownLatch(1);
        db.getAllMeasurements(new AppDatabase.ResponseGetAllMeasurements() {
            @Override
            public void onResults(List<Measurement> measurements) {
                result.addAll(measurements);
                latch.countDown();
            }
        });
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        return result;
    }
}
