/*
 * Robolectric tests of the key-value stores and the History singleton. They check that unset,
 * null-written and deleted values read as an empty string. They check that writes land in files
 * named after the store class and type, and that enterprise link data goes to shared preferences.
 * History must sort heart-rate and mid entries by date and compute day boundaries from them.
 */
package ai.dordevik.nura.models;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;

import ai.dordevik.nura.utils.CountryFinder;
import ai.dordevik.nura.utils.Demographics;
import ai.dordevik.nura.utils.Helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void unsetValuesReadEmpty() {
        assertEquals("", DfxToken.getInstance(context).read(DfxToken.TYPE.USER));
        assertEquals("", ProfileId.getInstance(context).read(ProfileId.TYPE.GUEST));
        assertEquals("", Enterprise.getInstance(context).read(Enterprise.TYPE.ENTERPRISE));
        assertEquals("", Demographics.getInstance(context).read(Demographics.TYPE.AGE));
        assertEquals("", CountryFinder.getInstance(context).read(CountryFinder.TYPE.SERVER));
        // Writing null must not store null; a later read returns "".
        Demographics.getInstance(context).write(Demographics.TYPE.GENDER, null);
        assertEquals("", Demographics.getInstance(context).read(Demographics.TYPE.GENDER));
        DfxToken.getInstance(context).write(DfxToken.TYPE.USER, "t");
        DfxToken.getInstance(context).delete(DfxToken.TYPE.USER);
        assertEquals("", DfxToken.getInstance(context).read(DfxToken.TYPE.USER));
    }

    @Test
    public void storedValuesAreOnDisk() throws Exception {
        DfxToken.getInstance(context).write(DfxToken.TYPE.DEVICE, "device-token");
        ProfileId.getInstance(context).write(ProfileId.TYPE.USER, "profile");
        Enterprise.getInstance(context).write(Enterprise.TYPE.NEWENTERPRISE, "NEW_ORG");
        // The ENTERPRISE value is checked in shared preferences rather than in a file.
        Enterprise.getInstance(context).write(Enterprise.TYPE.ENTERPRISE, "{\"!mode\":\"1\"}");
        // File names follow the pattern store class name, underscore, type name; for example,
        // DfxToken with DEVICE gives DfxToken_DEVICE.
        assertEquals("device-token", Helpers.readStringFromFile(context, "DfxToken_DEVICE"));
        assertEquals("profile", Helpers.readStringFromFile(context, "ProfileId_USER"));
        assertEquals("NEW_ORG", Helpers.readStringFromFile(context, "Enterprise_NEWENTERPRISE"));
        // Account_dialog reads the link data here.
        assertEquals("{\"!mode\":\"1\"}", context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
                .getString("branchData", ""));
    }

    @Test
    public void historySortsAndStartsAtMidnightOfEarliestDay() {
        History history = History.getInstance();
        // History is a shared singleton, so it is cleared first to drop entries left by other
        // tests.
        history.clear();
        Calendar day = Calendar.getInstance();
        day.set(2024, Calendar.MARCH, 5, 0, 0, 0);
        day.set(Calendar.MILLISECOND, 0);
        // later is 26 h after midnight (02:00 the next day) and earlier is 9 h after it (09:00 the
        // same day). They are added in reverse order, so sort must reorder them. The start is
        // midnight of the earlier day and the end is the later timestamp itself.
        Date later = new Date(day.getTimeInMillis() + 26 * 3600000L);
        Date earlier = new Date(day.getTimeInMillis() + 9 * 3600000L);
        history.addHeartRate(later, 70);
        history.addMid(later, "b");
        history.addHeartRate(earlier, 60);
        history.addMid(earlier, "a");
        history.sort();
        assertEquals(60, history.getHeartRateList().get(0).value);
        assertEquals("a", history.getMidList().get(0).value);
        assertEquals(day.getTime(), history.getStartDayDate());
        assertEquals(later, history.getEndDayDate());
        history.clear();
        // A cleared History still returns a start date rather than null.
        assertNotNull(history.getStartDayDate());
    }
}
