/*
 * Exercises SearchActivity as opened from the home tab's search button: case-insensitive partial
 * matching, opening a result, results that arrive while the screen is stopped, a paid result's fee
 * rule, and the messages for empty text and no match. searchControllerFromHome checks that the
 * button's intent targets SearchActivity and builds the activity from that intent. search types
 * into search_edit and presses search, and waitForResults waits for the static ListFragment.list
 * to have the given name as its first item.
 */
package com.talnenia.discoveryjapan;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends AppTest {

    /** Opens search from the home screen's search button, as the user does. */
    static SearchActivity searchFromHome() {
        return searchControllerFromHome().get();
    }

    static ActivityController<SearchActivity> searchControllerFromHome() {
        TabActivity tab = homeShown();
        tab.findViewById(R.id.search_button).performClick();
        Intent intent = nextStarted();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SearchActivity.class, intent).setup();
    }

    static void search(SearchActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.search_edit)).setText(text);
        activity.findViewById(R.id.search).performClick();
    }

    static ListView waitForResults(String first) {
        waitUntil(() -> ListFragment.list.getAdapter() != null && ListFragment.list.getAdapter().getCount() > 0
                && first.equals(ListFragment.list.getAdapter().getItem(0)));
        return ListFragment.list;
    }

    @Test
    public void aMatchingQuizIsListedAndOpens() {
        SearchActivity activity = searchFromHome();
        System.setProperty("quiz.ping.host", ""); // ping fails, as where it is blocked
        // "rAMe" finds "Ramen" despite its case and being only part of the name, and it is the
        // only result.
        search(activity, "rAMe");
        ListView list = waitForResults("Ramen");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Noodles in broth", rowText(list, 0, R.id.txt3));

        // Clicking the result starts QuizActivity with quiz id 5 and its full detail.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent quiz = waitForStart();
        assertEquals(QuizActivity.class.getName(), quiz.getComponent().getClassName());
        assertEquals(5, quiz.getIntExtra("quiz_id", 0));
        assertEquals("Two questions on ramen.", quiz.getStringExtra("full_detail"));
    }

    @Test
    public void resultsThatCameWhileTheScreenWasAwayShowWhenItComesBack() throws Exception {
        ActivityController<SearchActivity> controller = searchControllerFromHome();
        search(controller.get(), "ramen");
        // The search is sent, and the screen is stopped before the reply is handled.
        controller.pause().saveInstanceState(new Bundle()).stop();
        waitUntil(() -> service.log.stream().anyMatch(line -> line.startsWith("POST search")));
        // Letting the app catch up delivers the reply while the screen is stopped; the results
        // must still appear after it resumes.
        letTheAppCatchUp();
        controller.restart().start().resume();
        waitForResults("Ramen");
    }

    @Test
    public void aPaidResultKeepsItsOwnFeeRule() {
        SearchActivity activity = searchFromHome(); // the home list's first row is free
        search(activity, "fuji");
        ListView list = waitForResults("Mount Fuji");
        // The Fuji result and the free home row both sit at position 0, so the login toast shows
        // the fee is read from the search result.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(activity.getString(R.string.login_register_first), ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextStarted());
    }

    @Test
    public void emptyTextAfterAResultAndNoMatchAreSaid() {
        SearchActivity activity = searchFromHome();
        TextView said = (TextView) activity.findViewById(R.id.default_text);
        search(activity, "ramen");
        ListView list = waitForResults("Ramen");
        // Empty text shows the empty_search message but keeps the last results, so row 0 still
        // opens quiz 5.
        search(activity, "");
        assertEquals(activity.getString(R.string.empty_search), said.getText().toString());
        assertEquals(View.VISIBLE, said.getVisibility());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(5, waitForStart().getIntExtra("quiz_id", 0));

        search(activity, "no such quiz");
        // A search with no match shows zero_search; it is awaited because it depends on the reply.
        waitUntil(() -> activity.getString(R.string.zero_search).equals(said.getText().toString())
                && said.getVisibility() == View.VISIBLE);
    }
}
