/*
 * Robolectric tests of a category's quiz list, opened from the home tab's category list.
 * firstCategory builds the CategoryActivity from the recorded intent and waits for a first page of
 * ten rows. The tests then scroll to the end to load one more row, pull to refresh back to the
 * first page, and open quizzes, switching the service between JSON and image replies to force
 * failures.
 */
package com.talnenia.discoveryjapan;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;


public class CategoryTest extends AppTest {

    /** Opens the first category from the home screen's category tab. */
    static CategoryActivity firstCategory() {
        TabActivity tab = homeShown();
        tab.findViewById(R.id.category_button).performClick();
        // The category tab fills the shared ListFragment.list; three rows means the categories
        // have arrived.
        waitUntil(() -> ListFragment.list.getAdapter() != null && ListFragment.list.getAdapter().getCount() == 3);
        ListView categories = ListFragment.list;
        // The row view comes from the adapter because a Robolectric list may not have laid out its
        // children.
        categories.performItemClick(categories.getAdapter().getView(0, null, categories), 0, 0);
        Intent intent = nextStarted();
        assertEquals(CategoryActivity.class.getName(), intent.getComponent().getClassName());
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        waitUntil(() -> activity.list != null && activity.list.getAdapter().getCount() == 10);
        return activity;
    }

    @Test
    public void aCategoryPagesRefreshesAndOpensItsQuizzes() throws Exception {
        CategoryActivity activity = firstCategory();
        ListView list = (ListView) activity.findViewById(R.id.category_listView);
        assertEquals("Himeji castle", rowText(list, 0, R.id.txt));

        // Selecting the tenth row reaches the end of the list, which loads the next page, here a
        // single row, giving 11.
        list.setSelection(9);
        waitUntil(() -> activity.list.getAdapter().getCount() == 11);
        assertEquals("Kyoto temples", rowText(activity.list, 10, R.id.txt));

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.category_swipeContainer);
        // The refresh listener is called directly, and the list goes back to just the first ten
        // rows.
        pullToRefresh(swipe);
        waitUntil(() -> activity.list.getAdapter().getCount() == 10);
        assertEquals("Himeji castle", rowText(activity.list, 0, R.id.txt));

        // Nothing may keep changing the list once the refresh has settled.
        assertStill(activity.list);
        serviceAnswersAnImage(); // no detail: no quiz
        activity.list.performItemClick(activity.list.getAdapter().getView(1, null, activity.list), 1, 1);
        waitUntil(() -> activity.getString(R.string.no_connection).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, nextStarted());
        serviceAnswersJson();
        activity.list.performItemClick(activity.list.getAdapter().getView(1, null, activity.list), 1, 1);
        Intent quiz = waitForStart();
        assertEquals(QuizActivity.class.getName(), quiz.getComponent().getClassName());
        assertEquals(14, quiz.getIntExtra("quiz_id", 0));
        assertEquals("Hiroshima", quiz.getStringExtra("quiz_name"));
    }

    @Test
    public void aPageThatFailedLoadsAtTheNextScroll() throws Exception {
        CategoryActivity activity = firstCategory();
        serviceAnswersAnImage();
        activity.list.setSelection(9);
        // Wait until the failing page request reached the service, then let its reply be handled
        // before the service answers JSON again.
        waitUntil(() -> service.log.stream().anyMatch(line -> line.startsWith("GET images/fuji.png")));
        letTheAppCatchUp();
        serviceAnswersJson();
        // Scrolling to the top and then down again makes the list reach its end a second time,
        // which retries the page that failed.
        activity.list.setSelection(0);
        waitUntil(() -> true);
        activity.list.setSelection(9);
        waitUntil(() -> activity.list.getAdapter().getCount() == 11);
        assertEquals("Kyoto temples", rowText(activity.list, 10, R.id.txt));
    }

    @Test
    public void aPaidQuizOfACategoryNeedsAUser() {
        CategoryActivity activity = firstCategory();
        assertEquals("Nikko", rowText(activity.list, 4, R.id.txt));
        activity.list.performItemClick(activity.list.getAdapter().getView(4, null, activity.list), 4, 4);
        // The toast is there right after the click with no waiting, so this check is made before
        // any request.
        assertEquals(activity.getString(R.string.login_register_first), ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextStarted());
    }
}
