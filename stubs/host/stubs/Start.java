/*
 * The start: runs the app the way its host would, under Robolectric, against the stand-in servers.
 * It launches SplashActivity and follows each activity the app starts, printing the screen's
 * activity and its visible texts, until the app waits for the user.
 * Run with: mvn -B -q test -Dtest=stubs.Start -Dsurefire.failIfNoSpecifiedTests=false
 */
package stubs;

import ai.dordevik.nura.activities.SplashActivity;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        Host.servers();
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        while (screen != null) {
            Host.idleUntil(() -> false, 3000);
            System.out.println("== " + screen.getClass().getSimpleName() + ": " + Host.texts(screen.getWindow().getDecorView()));
            screen = Host.follow(10000);
        }
        System.out.println("== waiting for the user");
    }
}
