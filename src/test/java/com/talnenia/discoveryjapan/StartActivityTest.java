/*
 * Checks StartActivity: view sizes taken from the display, the dialog the start button opens and
 * its two choices, the shortcut taken when an email is stored, and the case with no network. Each
 * test builds the activity directly and reads the intents it starts with nextStarted.
 */
package com.talnenia.discoveryjapan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StartActivityTest extends AppTest {

    @Test
    public void startOffersTheDialogAndLaterOpensTheHomeTab() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        View start = activity.findViewById(R.id.startButton);
        // The start button's height is 20% of the display width and the logo's 20% of its height,
        // cut by the int cast; a 480 px width gives 96.
        assertEquals((int) (size.x * 0.2), start.getLayoutParams().height);
        assertEquals((int) (size.y * 0.2), activity.findViewById(R.id.logo).getLayoutParams().height);

        start.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.later).performClick();

        // "Later" starts TabActivity with check 0, sets checkClick.dialog_check to 0, and finishes
        // the start screen.
        Intent next = nextStarted();
        assertEquals(TabActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("check", -1));
        assertEquals(0, checkClick.dialog_check);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backFromTheLoginScreenTheStartButtonShowsAgain() {
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        View start = controller.get().findViewById(R.id.startButton);
        start.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.login_start).performClick();
        // The dialog's login choice opens StartDialogActivity.
        assertEquals(StartDialogActivity.class.getName(), nextStarted().getComponent().getClassName());
        // After a full pause, stop, restart and resume, the start button must be visible again.
        controller.pause().stop().restart().start().resume();
        assertEquals(View.VISIBLE, start.getVisibility());
    }

    @Test
    public void aStoredEmailGoesStraightToTheHomeTab() {
        // With an email stored, the start button opens TabActivity straight away.
        SaveSharedPreference.setUserName(RuntimeEnvironment.getApplication(), "ann", "secret", "ann@example.com");
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        activity.findViewById(R.id.startButton).performClick();
        assertEquals(TabActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void withoutANetworkStartShowsNoConnection() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network and all networks leaves no connection, so start only shows
        // the no_connection toast and starts nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).clearAllNetworks();
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        ((Button) activity.findViewById(R.id.startButton)).performClick();
        assertEquals(activity.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextStarted());
    }
}
