/*
 * Keeps measurement results in a Room database file with one table, keyed by measurement id. Each
 * public operation is queued on one static single-thread executor, so inserts, reads and deletes
 * run one at a time in the order they were submitted. Dates are stored as epoch milliseconds
 * through DateConverter. Results of reads come back through a callback, not a return value.
 */
package ai.dordevik.nura.room;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Database;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.TypeConverter;
import android.arch.persistence.room.TypeConverters;
import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Local store of measurement results (one row per measurement id). All work runs in order on one
 * background thread, so callers on the UI thread never block; getAllMeasurements answers there.
 */
@Database(entities = {Measurement.class}, version = 1, exportSchema = false)
@TypeConverters(AppDatabase.DateConverter.class)
public abstract class AppDatabase extends RoomDatabase {
    // Receives the rows read by getAllMeasurements on the executor thread.
    public interface ResponseGetAllMeasurements {
        void onResults(List<Measurement> measurements);
    }

    @Dao
    public interface MeasurementDao {
        /**
         * REPLACE overwrites any existing row with the same mid, so saving an id twice keeps only
         * the last values.
         */
        @Insert(onConflict = OnConflictStrategy.REPLACE)
        void insert(Measurement measurement);

        @Query("SELECT * FROM measurement")
        List<Measurement> getAll();

        @Query("DELETE FROM measurement")
        void deleteAll();
    }

    // Room stores Date columns as epoch millisecond Longs through these two functions; null maps
    // to null both ways.
    public static class DateConverter {
        @TypeConverter
        public static Long fromDate(Date date) {
            return date == null ? null : date.getTime();
        }

        @TypeConverter
        public static Date toDate(Long millis) {
            return millis == null ? null : new Date(millis);
        }
    }

    // Static and single-threaded, so it is shared by every instance. A getAllMeasurements
    // submitted after an insert sees that row.
    private static final Executor executor = Executors.newSingleThreadExecutor();
    private static AppDatabase instance;
    private static Context instanceContext;

    public abstract MeasurementDao measurementDao();

    // Builds a new database object only on first use or when a different application context is
    // passed.
    public static synchronized AppDatabase getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instanceContext != app) {
            instance = Room.databaseBuilder(app, AppDatabase.class, "measurements.db").build();
            instanceContext = app;
        }
        return instance;
    }

    public void insertMeasurement(int heartRate, double mentalStressIndex, double snr, String measurementId, Date createdDate) {
        // The row is built on the caller's thread. measurementId must not be null because it is
        // the primary key.
        final Measurement measurement = new Measurement(measurementId, createdDate, heartRate, mentalStressIndex, snr);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                measurementDao().insert(measurement);
            }
        });
    }

    /** Calls back exactly once on the database thread, with an empty list when nothing is stored. */
    public void getAllMeasurements(final ResponseGetAllMeasurements callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<Measurement> list;
                try {
                    // A RuntimeException from the query is logged and replaced by an empty list,
                    // so the callback still runs once.
                    list = measurementDao().getAll();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    list = new ArrayList<>();
                }
                // Runs on the executor thread; UI work in the callback must be posted to the main
                // thread.
                callback.onResults(list);
            }
        });
    }

    public void deleteAllMeasurements() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                measurementDao().deleteAll();
            }
        });
    }
}
