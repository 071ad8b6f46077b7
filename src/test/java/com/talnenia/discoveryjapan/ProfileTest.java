/*
 * Covers the setting tab of a signed-in user: its score and name display, the spinner that opens
 * the coupon and edit screens, the edit screen's fetch-and-save round trip, leaving during a
 * fetch, and saving while the service is down. profileShown reaches the tab the way a user does,
 * from homeShown through button2, and returns only once ProfileFragment sits in listContainer.
 * Server state is arranged beforehand through call with the key from signedIn, and checked
 * afterwards the same way.
 */
package com.talnenia.discoveryjapan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTest {

    /** The setting tab of a signed-in user. */
    static TabActivity profileShown() {
        TabActivity tab = homeShown();
        tab.findViewById(R.id.button2).performClick();
        waitUntil(() -> tab.getFragmentManager().findFragmentById(R.id.listContainer) instanceof ProfileFragment);
        return tab;
    }

    @Test
    public void theProfileShowsScoresAndCutsLongNames() throws Exception {
        signedIn("a.rather.long.name@example.com");
        // Stores 3 wins and 2 losses before the tab opens, which the tab shows as win_score and
        // lose_score.
        SaveSharedPreference.setScore(RuntimeEnvironment.getApplication(), 3, 2);
        TabActivity tab = profileShown();
        assertEquals("3", text(tab, R.id.win_score));
        assertEquals("2", text(tab, R.id.lose_score));
        // The 30-character address is cut to its first 15 characters, "a.rather.long.n", and the
        // "..." goes into a separate overflow view; the id and email views both show this cut.
        assertEquals("a.rather.long.n", text(tab, R.id.user_id));
        assertEquals("...", text(tab, R.id.user_id_overflow));
        assertEquals("a.rather.long.n", text(tab, R.id.user_email));
        assertEquals("...", text(tab, R.id.user_email_overflow));

        ((Spinner) tab.findViewById(R.id.spinner_profile)).setSelection(2);
        // Spinner position 2 opens CouponActivity, and position 1 opens EditProfileActivity.
        assertEquals(CouponActivity.class.getName(), waitForStart().getComponent().getClassName());
    }

    @Test
    public void editFetchesTheProfileAndSavingSendsAndStoresIt() throws Exception {
        String key = signedIn("editor@example.com");
        // The profile is set on the server first, so the edit screen's fetched values can be
        // checked; gender 2 becomes spinner position 2.
        call("POST", "updateuser", "firstname=Ann&lastname=Lee&birthday=1990-05-06&gender=2"
                + "&mobilephone=0801&homephone=0301&address=Kyoto", key);
        TabActivity tab = profileShown();
        ((Spinner) tab.findViewById(R.id.spinner_profile)).setSelection(1);
        Intent intent = waitForStart();
        assertEquals(EditProfileActivity.class.getName(), intent.getComponent().getClassName());

        // The edit screen is built from the intent the spinner started, so it gets the same extras
        // the app passed.
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class, intent).setup().get();
        assertEquals("Ann", text(edit, R.id.firstname));
        assertEquals("1990-05-06", text(edit, R.id.birthday));
        assertEquals("Kyoto", text(edit, R.id.address));
        assertEquals(2, ((Spinner) edit.findViewById(R.id.gender)).getSelectedItemPosition());

        ((EditText) edit.findViewById(R.id.firstname)).setText("Anna");
        // Only the first name changes, yet the server keeps lastname Lee and gender 2 afterwards,
        // so saving sends the whole form; the new name is also stored in preferences.
        edit.findViewById(R.id.ok).performClick();
        waitUntil(edit::isFinishing);
        assertEquals(edit.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
        assertEquals("Anna", SaveSharedPreference.getFirstName(edit));
        JSONObject profile = call("GET", "user", null, key).getJSONArray("result").getJSONObject(0);
        assertEquals("Anna", profile.getString("firstname"));
        assertEquals("Lee", profile.getString("lastname"));
        assertEquals(2, profile.getInt("gender"));
    }

    @Test
    public void leavingWhileTheProfileIsFetchedOpensNoEditScreen() throws Exception {
        signedIn("leaving.editor@example.com");
        TabActivity tab = profileShown();
        synchronized (service) { // holds the stand-in's answers
            ((Spinner) tab.findViewById(R.id.spinner_profile)).setSelection(1);
            // The edit selection's GET user is logged while its reply is held; button1 then
            // switches to the home tab before the reply can arrive.
            waitUntil(() -> service.log.stream().anyMatch(line -> line.startsWith("GET user")));
            tab.findViewById(R.id.button1).performClick();
            waitUntil(() -> tab.getFragmentManager().findFragmentById(R.id.listContainer) instanceof HomeFragment);
        }
        // Once released, the late profile reply lands with the profile tab gone, and the home list
        // must still become clickable with no edit screen started.
        waitUntil(() -> HomeInfo.clickable == 1 && ListFragment.list != null);
        assertEquals(null, nextStarted());
    }

    @Test
    public void savingWithTheServiceDownSaysSoAndStays() throws Exception {
        signedIn("offline@example.com");
        // The edit screen is built without an intent, and the service goes down before OK is
        // pressed.
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        serviceDown();
        edit.findViewById(R.id.ok).performClick();
        // A failed save must toast no_connection, keep the screen open, and enable OK again so the
        // user can retry.
        waitUntil(() -> edit.getString(R.string.no_connection).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());
        assertTrue(edit.findViewById(R.id.ok).isEnabled());
    }
}
