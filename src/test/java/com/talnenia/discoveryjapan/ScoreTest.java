/*
 * Checks ScoreActivity with the intents QuizActivity produces: the coupon dialog after a win, the
 * score text, the win and loss counters kept in preferences, closing the screen, and sharing. Two
 * tests get their extras from QuizTest.wonKyotoTemples, a really played game;
 * lessThanAllRightIsALoss builds the intent by hand.
 */
package com.talnenia.discoveryjapan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

public class ScoreTest extends AppTest {

    @Test
    public void aWinShowsTheCouponMessageAndIsCountedAndStored() throws Exception {
        signedIn("score.player@example.com");
        Intent intent = QuizTest.wonKyotoTemples();
        ScoreActivity score = Robolectric.buildActivity(ScoreActivity.class, intent).setup().get();
        // A 2/2 win opens a dialog whose message is the coupon extra, and its done button closes
        // it.
        Dialog coupon = ShadowDialog.getLatestDialog();
        String message = ((TextView) coupon.findViewById(R.id.message_coupon_dialog)).getText().toString();
        assertTrue(message.startsWith("You won! Kyoto Tea House"));
        coupon.findViewById(R.id.done_coupon_dialog).performClick();
        assertFalse(coupon.isShowing());

        // "2/2" joins the score and full_score extras; the win is counted as 1 win and 0 losses in
        // preferences.
        assertEquals("2/2", ((TextView) score.findViewById(R.id.showScore)).getText().toString());
        assertEquals(1, SaveSharedPreference.getWin(score));
        assertEquals(0, SaveSharedPreference.getLose(score));
        score.findViewById(R.id.back_Button).performClick();
        assertTrue(score.isFinishing());
    }

    @Test
    public void lessThanAllRightIsALoss() {
        // ProfileInfo.win is preset to 4, and preferences then report 4 wins and 1 loss, so the
        // in-memory win count is written to preferences when the loss is added.
        ProfileInfo.win = 4;
        Intent intent = new Intent().putExtra("coupon", "You got 1/2 right. Try again!")
                .putExtra("score", "1").putExtra("full_score", "2");
        ScoreActivity score = Robolectric.buildActivity(ScoreActivity.class, intent).setup().get();
        // A score of 1 out of 2 is below full, so it counts as a loss.
        assertEquals("1/2", ((TextView) score.findViewById(R.id.showScore)).getText().toString());
        assertEquals(4, SaveSharedPreference.getWin(score));
        assertEquals(1, SaveSharedPreference.getLose(score));
    }

    @Test
    public void sharingPublishesTheDetailAndLinkTheServiceSent() throws Exception {
        signedIn("share.player@example.com");
        Intent intent = QuizTest.wonKyotoTemples();
        ScoreActivity score = Robolectric.buildActivity(ScoreActivity.class, intent).setup().get();
        // Clearing the log first makes the last entry under the share tag the one this click
        // publishes.
        ShadowLog.clear();
        score.findViewById(R.id.shareFB).performClick();

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SimpleFacebook");
        String published = logs.get(logs.size() - 1).msg;
        // The published post carries share_detail as its description and share_link as its link,
        // that link lies under the service's share/ path, and the progress dialog is dismissed
        // afterwards.
        assertTrue(published.contains("description=I got 2/2 on the Kyoto temples quiz"));
        assertTrue(published.contains("link=" + intent.getStringExtra("share_link")));
        assertTrue(intent.getStringExtra("share_link").startsWith(service.base() + "share/"));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(progress).hasBeenDismissed());
    }
}
