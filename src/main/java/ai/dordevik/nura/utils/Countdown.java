package ai.dordevik.nura.utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Counts down whole seconds on a timer thread: a tick with the remaining seconds right after
 * start() and then every second, and onCountdownEnd once they have run out. cancel() stops a
 * running countdown and reports it at once; no tick or end follows.
 */
public class Countdown {
    public interface Listener {
        void onCountdownTick(int seconds);
        void onCountdownEnd();
        void onCountdownCancel();
    }

    private final int seconds;
    private Listener listener;
    private Timer timer;
    private int remaining;

    public Countdown(int seconds) {
        this.seconds = seconds;
    }

    public synchronized void setListener(Listener listener) {
        this.listener = listener;
    }

    public synchronized void start() {
        // Restarting replaces the timer; a task still running from the old one sees timer != t and
        // does nothing.
        if (timer != null) timer.cancel();
        remaining = seconds;
        // Daemon thread, so a running countdown does not keep the process alive.
        final Timer t = new Timer("Countdown", true);
        timer = t;
        // With delay 0 and seconds = 3: ticks 3, 2, 1 at 0 s, 1 s, 2 s, end at 3 s. With seconds =
        // 0 the end comes at once.
        t.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                step(t);
            }
        }, 0, 1000);
    }

    public void cancel() {
        Listener l;
        synchronized (this) {
            // Cancelling a countdown that has ended or never started reports nothing.
            if (timer == null) return;
            timer.cancel();
            timer = null;
            l = listener;
        }
        // Reported on the caller's thread.
        if (l != null) l.onCountdownCancel();
    }

    // End and cancel are reported outside the lock, since their listeners take other locks.
    private void step(Timer t) {
        Listener l;
        synchronized (this) {
            // Timer.cancel does not stop a run already in progress, so a stale task returns here.
            if (timer != t) return;
            if (remaining > 0) {
                if (listener != null) listener.onCountdownTick(remaining);
                remaining--;
                return;
            }
            t.cancel();
            timer = null;
            l = listener;
        }
        if (l != null) l.onCountdownEnd();
    }
}
