/*
 * Robolectric tests of registering and logging in, against the local quiz service that AppTest
 * starts and resets before each test. Helpers drive the start screen's dialog into
 * StartDialogActivity, type into fields, and answer the alert whose message matches. Each test
 * first registers the users it needs through call(). It then checks the screen or fragment shown,
 * what was stored in preferences, and what the service logged.
 */
package com.talnenia.discoveryjapan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

    /** Start, then login or register in the start dialog: the screen StartDialogActivity shows. */
    static StartDialogActivity fromStartDialog(int button) {
        // setup() runs the activity through create, start and resume, so its views exist and
        // clicks work.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.startButton).performClick();
        // The latest dialog is the one the start button just opened; button is the id of its login
        // or register entry.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        // Under Robolectric a started activity is only recorded as an intent, so the next screen
        // has to be built from that intent.
        Intent intent = nextStarted();
        return Robolectric.buildActivity(StartDialogActivity.class, intent).setup().get();
    }

    static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static AlertDialog waitForAlert(String message) {
        // The reply arrives from a worker thread, so the main looper is run until an alert with
        // exactly this message is the latest one; getMessage gives a CharSequence, hence
        // String.valueOf.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Types the email and password into the login screen, logs in and answers the dialog saying said. */
    static void logIn(android.app.Activity activity, String email, String password, String said) {
        type(activity, R.id.email_edit, email);
        type(activity, R.id.password_edit, password);
        activity.findViewById(R.id.login_user).performClick();
        // The neutral button is the only one the tests press; it dismisses the alert and lets the
        // screen go on.
        waitForAlert(said).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
    }

    static Fragment shown(android.app.Activity activity, int container) {
        // Which fragment the container holds tells the tests which screen is showing.
        return activity.getFragmentManager().findFragmentById(container);
    }

    @Test
    public void registerComparesPasswordsSendsAndGoesOnToLogin() {
        StartDialogActivity activity = fromStartDialog(R.id.register_start);
        TextView check = (TextView) activity.findViewById(R.id.password_check);
        type(activity, R.id.email_r, "new.player@example.com");
        type(activity, R.id.password_r, "secret");
        // The passwords differ only in case, and the match label updates while typing, before any
        // submit.
        type(activity, R.id.con_password_r, "secreT");
        assertEquals(activity.getString(R.string.password_unmatch), check.getText().toString());
        activity.findViewById(R.id.submit).performClick();
        // One looper pass gives a request the click might have started time to reach the service,
        // so an empty log shows that nothing was sent.
        waitUntil(() -> true);
        assertTrue(service.log.isEmpty());

        type(activity, R.id.con_password_r, "secret");
        assertEquals(activity.getString(R.string.password_match), check.getText().toString());
        activity.findViewById(R.id.submit).performClick();
        // A successful registration shows two alerts in turn, the service's message and then the
        // edit-profile prompt, before the login form takes over.
        waitForAlert("Registered new.player@example.com").getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitForAlert(activity.getString(R.string.edit_profile)).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitUntil(() -> shown(activity, R.id.startDialogActivity) instanceof LoginFragment);
    }

    @Test
    public void aTakenEmailShowsTheReasonAndStays() throws Exception {
        // The email is registered directly first, so the app's own registration meets a taken
        // address.
        call("POST", "register", "email=taken@example.com&password=secret", null);
        StartDialogActivity activity = fromStartDialog(R.id.register_start);
        type(activity, R.id.email_r, "taken@example.com");
        type(activity, R.id.password_r, "other");
        type(activity, R.id.con_password_r, "other");
        activity.findViewById(R.id.submit).performClick();
        waitForAlert("This email is already registered").getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitUntil(() -> true);
        assertTrue(shown(activity, R.id.startDialogActivity) instanceof RegisterFragment);
    }

    @Test
    public void loginFromTheStartDialogStoresTheUserAndShowsTheProfile() throws Exception {
        call("POST", "register", "email=login.player@example.com&password=secret", null);
        StartDialogActivity activity = fromStartDialog(R.id.login_start);
        logIn(activity, "login.player@example.com", "secret", activity.getString(R.string.login_success));

        Intent next = waitForStart();
        assertEquals(TabActivity.class.getName(), next.getComponent().getClassName());
        // The check extra is 1 here, where tabController passes 0; with 1 the tab opens on the
        // profile, as the end of this test confirms.
        assertEquals(1, next.getIntExtra("check", 0));
        assertTrue(activity.isFinishing());
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("login.player", SaveSharedPreference.getUserName(app));
        assertEquals("login.player@example.com", SaveSharedPreference.getEmail(app));
        // The password is kept neither under its getter nor as any value in the default
        // preferences file, whose name is the package name plus "_preferences".
        assertEquals("", SaveSharedPreference.getPassword(app));
        assertFalse(app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .getAll().containsValue("secret"));
        assertFalse(SaveSharedPreference.getAPI(app).isEmpty());
        assertEquals(0, SaveSharedPreference.getWin(app));

        TabActivity tab = Robolectric.buildActivity(TabActivity.class, next).setup().get();
        waitUntil(() -> shown(tab, R.id.listContainer) instanceof ProfileFragment);
        assertEquals("login.player", text(tab, R.id.user_id));
    }

    @Test
    public void aWrongPasswordShowsTheReasonAndStoresNothing() throws Exception {
        call("POST", "register", "email=wrong.player@example.com&password=secret", null);
        StartDialogActivity activity = fromStartDialog(R.id.login_start);
        logIn(activity, "wrong.player@example.com", "guess", "Wrong email or password");
        // A refused login starts no screen and leaves the email and key empty.
        assertEquals(null, nextStarted());
        assertEquals("", SaveSharedPreference.getEmail(activity));
        assertEquals("", SaveSharedPreference.getAPI(activity));

        // a reply that is not JSON is not taken for the last one
        serviceAnswersAnImage();
        // The fields still hold the wrong password; the service now replies with an image, and the
        // test expects only the connection toast, with no alert left showing.
        activity.findViewById(R.id.login_user).performClick();
        waitUntil(() -> activity.getString(R.string.no_connection).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void leavingTheLoginScreenBeforeAnsweringItsDialogKeepsTheNewScreen() throws Exception {
        call("POST", "register", "email=leaving.player@example.com&password=secret", null);
        TabActivity tab = homeShown();
        tab.findViewById(R.id.button2).performClick();
        waitUntil(() -> shown(tab, R.id.listContainer) instanceof LoginFragment);
        type(tab, R.id.email_edit, "leaving.player@example.com");
        type(tab, R.id.password_edit, "secret");
        tab.findViewById(R.id.login_user).performClick();
        // The success alert is kept unanswered while the user switches to the home tab, and
        // clickable == 1 marks the home list as loaded; answering the alert afterwards must not
        // pull the tab back to login or profile.
        AlertDialog said = waitForAlert(tab.getString(R.string.login_success));
        tab.findViewById(R.id.button1).performClick();
        waitUntil(() -> shown(tab, R.id.listContainer) instanceof HomeFragment && HomeInfo.clickable == 1);
        said.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitUntil(() -> true);
        assertTrue(shown(tab, R.id.listContainer) instanceof HomeFragment);
    }

    @Test
    public void theSettingTabShowsLoginThenTheProfileAndHomeComesBack() throws Exception {
        call("POST", "register", "email=tab.player@example.com&password=secret", null);
        TabActivity tab = homeShown();
        tab.findViewById(R.id.button2).performClick();
        waitUntil(() -> shown(tab, R.id.listContainer) instanceof LoginFragment);
        // The settings button is disabled while its own tab is shown.
        assertFalse(tab.findViewById(R.id.button2).isEnabled());

        logIn(tab, "tab.player@example.com", "secret", tab.getString(R.string.login_success));
        waitUntil(() -> shown(tab, R.id.listContainer) instanceof ProfileFragment);

        tab.findViewById(R.id.button1).performClick();
        waitUntil(() -> shown(tab, R.id.listContainer) instanceof HomeFragment && HomeInfo.clickable == 1);
        // Once logged in, the settings tab opens on the profile, not on the login form.
        tab.findViewById(R.id.button2).performClick();
        waitUntil(() -> shown(tab, R.id.listContainer) instanceof ProfileFragment);
    }
}
