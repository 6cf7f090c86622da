/*
 * Holds one stored measurement row for Room, with the measurement id as primary key. The fields
 * are immutable after construction. Room can rebuild rows through the constructor because its
 * parameter names match the field names.
 */
package ai.dordevik.nura.room;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import java.util.Date;

/**
 * One stored measurement result, keyed by its measurement id.
 */
@Entity(tableName = "measurement")
public class Measurement {
    /**
     * Primary key: inserting another Measurement with the same mid replaces this row, because the
     * DAO inserts with REPLACE.
     */
    @PrimaryKey
    @NonNull
    private String mid;
    /**
     * Saved as epoch milliseconds by AppDatabase.DateConverter; may be null.
     */
    private Date createdDate;
    private int heartRate;
    private double mentalStressIndex;
    private double snr;

    public Measurement(@NonNull String mid, Date createdDate, int heartRate, double mentalStressIndex, double snr) {
        this.mid = mid;
        this.createdDate = createdDate;
        this.heartRate = heartRate;
        this.mentalStressIndex = mentalStressIndex;
        this.snr = snr;
    }

    @NonNull
    public String getMid() {
        return mid;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public double getMentalStressIndex() {
        return mentalStressIndex;
    }

    public double getSnr() {
        return snr;
    }
}
