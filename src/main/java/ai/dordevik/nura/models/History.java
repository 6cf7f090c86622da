/*
 * Keeps a process-wide, in-memory history of measurement values in four separate lists: heart
 * rate, stress index, SNR and measurement id. Each entry carries its own date. The add methods
 * append in call order, and sort() puts every list into date order. The start and end dates of the
 * history come from the heart-rate list alone. Every method locks the same instance, and the
 * getters hand out copies made under that lock.
 */
package ai.dordevik.nura.models;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * In-memory measurement history: one entry per list for each measurement, all four sharing the
 * measurement's date. The getters return copies, so callers can iterate while other threads add.
 */
public class History {
    public static class DatedEntry {
        public Date date;
    }
    public static class MIdEntry extends DatedEntry {
        public String value;
    }
    public static class SnrEntry extends DatedEntry {
        public double value;
    }
    public static class StressIndexEntry extends DatedEntry {
        public double value;
    }
    public static class HeartRateEntry extends DatedEntry {
        public int value;
    }

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final History instance = new History();
    /**
     * Used only by sort(); an entry with a null date throws NullPointerException there.
     */
    private static final Comparator<DatedEntry> BY_DATE = new Comparator<DatedEntry>() {
        @Override
        public int compare(DatedEntry a, DatedEntry b) {
            return a.date.compareTo(b.date);
        }
    };

    private final List<HeartRateEntry> heartRateList = new ArrayList<>();
    private final List<StressIndexEntry> stressIndexList = new ArrayList<>();
    private final List<SnrEntry> snrList = new ArrayList<>();
    private final List<MIdEntry> midList = new ArrayList<>();

    public static History getInstance() {
        return instance;
    }

    public synchronized void clear() {
        heartRateList.clear();
        stressIndexList.clear();
        snrList.clear();
        midList.clear();
    }

    /**
     * Appends without ordering, so the lists stay in insertion order until sort() runs.
     */
    public synchronized void addHeartRate(Date date, int value) {
        HeartRateEntry e = new HeartRateEntry();
        e.date = date;
        e.value = value;
        heartRateList.add(e);
    }

    public synchronized void addStress(Date date, double value) {
        StressIndexEntry e = new StressIndexEntry();
        e.date = date;
        e.value = value;
        stressIndexList.add(e);
    }

    public synchronized void addSnr(Date date, double value) {
        SnrEntry e = new SnrEntry();
        e.date = date;
        e.value = value;
        snrList.add(e);
    }

    public synchronized void addMid(Date date, String measurementId) {
        MIdEntry e = new MIdEntry();
        e.date = date;
        e.value = measurementId;
        midList.add(e);
    }

    /** Orders every list by date, oldest first. */
    public synchronized void sort() {
        // Collections.sort is stable, so entries with equal dates keep their insertion order.
        Collections.sort(heartRateList, BY_DATE);
        Collections.sort(stressIndexList, BY_DATE);
        Collections.sort(snrList, BY_DATE);
        Collections.sort(midList, BY_DATE);
    }

    /** Local midnight of the earliest entry's day; today's midnight when the history is empty. */
    public synchronized Date getStartDayDate() {
        // Scans the heart-rate list only, so it does not rely on sort() having run. Example: an
        // earliest entry at 14:35 gives 00:00:00.000 of that day in the default time zone.
        Date first = heartRateList.isEmpty() ? new Date() : heartRateList.get(0).date;
        for (HeartRateEntry e : heartRateList) {
            if (e.date.before(first)) first = e.date;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(first);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /** Date of the latest entry; now when the history is empty. */
    public synchronized Date getEndDayDate() {
        // Gives the latest time unchanged, not rounded to the day; the other three lists are not
        // consulted.
        Date last = heartRateList.isEmpty() ? new Date() : heartRateList.get(0).date;
        for (HeartRateEntry e : heartRateList) {
            if (e.date.after(last)) last = e.date;
        }
        return last;
    }

    public synchronized List<HeartRateEntry> getHeartRateList() {
        // Shallow copy: the list is new, but the entry objects are the ones stored here, so
        // changing their fields changes the history.
        return new ArrayList<>(heartRateList);
    }

    public synchronized List<StressIndexEntry> getStressIndexList() {
        return new ArrayList<>(stressIndexList);
    }

    public synchronized List<SnrEntry> getSnrList() {
        return new ArrayList<>(snrList);
    }

    public synchronized List<MIdEntry> getMidList() {
        return new ArrayList<>(midList);
    }
}
