/*
 * Plain JUnit tests of the Countdown listener sequence and of the Constraint enum fromInt lookups.
 * Countdown calls Recorder from another thread. Recorder logs each event to a thread-safe list and
 * opens latches that let the test wait for the first tick or for the end.
 */
package ai.dordevik.nura.utils;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class UtilsRulesTest {

    private static class Recorder implements Countdown.Listener {
        /**
         * The list is written by the countdown's thread and read by the test thread, so a
         * copy-on-write list keeps those reads consistent.
         */
        final List<String> events = new CopyOnWriteArrayList<>();
        final CountDownLatch firstTick = new CountDownLatch(1);
        final CountDownLatch end = new CountDownLatch(1);

        @Override
        public void onCountdownTick(int seconds) {
            events.add("tick" + seconds);
            firstTick.countDown();
        }

        @Override
        public void onCountdownEnd() {
            events.add("end");
            end.countDown();
        }

        @Override
        public void onCountdownCancel() {
            events.add("cancel");
        }
    }

    @Test
    public void countdownTicksThenEnds() throws Exception {
        // Starting from 2, the countdown ticks 2 and then 1 before it ends. A cancel after the end
        // adds no event.
        Countdown countdown = new Countdown(2);
        Recorder r = new Recorder();
        countdown.setListener(r);
        countdown.start();
        assertTrue(r.end.await(5, TimeUnit.SECONDS));
        countdown.cancel();
        assertEquals("[tick2, tick1, end]", r.events.toString());
    }

    @Test
    public void cancelReportsAtOnceAndStopsTheCountdown() throws Exception {
        Countdown countdown = new Countdown(1);
        Recorder r = new Recorder();
        countdown.setListener(r);
        // A cancel before start records nothing. After the first tick, a cancel reports at once,
        // and the 1.5 s sleep checks that no later tick or end arrives.
        countdown.cancel();
        countdown.start();
        assertTrue(r.firstTick.await(5, TimeUnit.SECONDS));
        countdown.cancel();
        assertEquals("[tick1, cancel]", r.events.toString());
        Thread.sleep(1500);
        assertEquals("[tick1, cancel]", r.events.toString());
    }

    @Test
    public void constraintFromIntNeverReturnsNull() {
        // Values out of range map to a default rather than null: 4 and -1 give Good, and 13 and
        // Integer.MIN_VALUE give None.
        assertEquals(Constraint.Status.Warn, Constraint.Status.fromInt(1));
        assertEquals(Constraint.Status.Good, Constraint.Status.fromInt(4));
        assertEquals(Constraint.Status.Good, Constraint.Status.fromInt(-1));
        assertEquals(Constraint.Reason.LowFps, Constraint.Reason.fromInt(12));
        assertEquals(Constraint.Reason.None, Constraint.Reason.fromInt(13));
        assertEquals(Constraint.Reason.None, Constraint.Reason.fromInt(Integer.MIN_VALUE));
    }
}
