/*
 * Exercises the home list against the service: switching between the home, top and category tabs,
 * loading the next page on scroll, pull-to-refresh, recovery after a failed request, registering
 * the anonymous key, row clicks by fee, and row images. Most waits read the static
 * ListFragment.list inside the lambda instead of a saved local, so they check whatever list the
 * fragment holds when the condition runs. Loading is asynchronous, so each check that depends on a
 * reply comes after a waitUntil condition that covers it.
 */
package com.talnenia.discoveryjapan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;


public class HomeListTest extends AppTest {

    @Test
    public void theHomeTabsListTheirRows() throws Exception {
        String key = signedIn("player@example.com");
        // The expected first row of the top list once quiz 8 has more plays than any other.
        String top = "Tempura";
        for (int i = 0; i < 5; i++) { // makes one quiz the most played
            // Each round takes the result_id from the first result of the quiz 8 GET and sends it
            // back with endquiz and score 0, so every play is recorded against an id the service
            // issued.
            int play = call("GET", "quiz/8/1", null, key).getJSONArray("result").getJSONObject(0).getInt("result_id");
            call("POST", "endquiz", "goods_id=8&score=0&result_id=" + play + "&data=", key);
        }
        TabActivity tab = homeShown();
        ListView list = ListFragment.list;
        // The first home page holds 10 rows; txt holds the row's name and txt3 its subtitle.
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("Tea ceremony", rowText(list, 0, R.id.txt));
        assertEquals("The way of tea", rowText(list, 0, R.id.txt3));

        tab.findViewById(R.id.top_button).performClick();
        // The wait also checks the first row, because the home list already has 10 rows and a
        // count of 10 alone would pass before the top list arrives.
        waitUntil(() -> ListFragment.list.getAdapter() != null && ListFragment.list.getAdapter().getCount() == 10
                && top.equals(rowText(ListFragment.list, 0, R.id.txt)));

        tab.findViewById(R.id.category_button).performClick();
        // The category list has 3 rows, running from "Places" at position 0 to "Culture" at
        // position 2.
        waitUntil(() -> ListFragment.list.getAdapter() != null && ListFragment.list.getAdapter().getCount() == 3);
        assertEquals("Places", rowText(ListFragment.list, 0, R.id.txt));
        assertEquals("Culture", rowText(ListFragment.list, 2, R.id.txt));
    }

    @Test
    public void afterANetworkErrorRefreshLoadsAgain() throws Exception {
        // The service is down before the tab opens, so its first home request fails and the
        // refresh_connection view plus a no_connection toast are expected.
        serviceDown();
        TabActivity tab = tabWithoutRows();
        View refresh = tab.findViewById(R.id.refresh_connection);
        waitUntil(() -> refresh.getVisibility() == View.VISIBLE);
        assertEquals(tab.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());

        serviceUp();
        // With the service back, one click on refresh must load all 10 rows and set the refresh
        // view back to INVISIBLE.
        refresh.performClick();
        waitUntil(() -> ListFragment.list != null && ListFragment.list.getAdapter() != null
                && ListFragment.list.getAdapter().getCount() == 10);
        assertEquals(View.INVISIBLE, refresh.getVisibility());
    }

    @Test
    public void theFirstRequestRegistersAnAnonymousKeyThatLaterRequestsSend() {
        TabActivity tab = homeShown();
        String key = SaveSharedPreference.getUnknownAPI(tab);
        assertFalse(key.isEmpty());
        // The first logged request must be the anonymous registration, and the page-1 home request
        // must carry the key it stored in preferences.
        assertTrue(service.log.get(0).startsWith("POST unknownregister"));
        assertTrue(service.log.contains("GET home/1/1 key=" + key));

        tab.findViewById(R.id.top_button).performClick();
        waitUntil(() -> service.log.contains("GET home/2/1 key=" + key));
        // A second tab sends the same stored key, and only one registration appears in the log, so
        // the key is reused rather than registered again.
        assertEquals(1, service.log.stream().filter(line -> line.startsWith("POST unknownregister")).count());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageAndPullingLoadsPageOneAgain() throws Exception {
        homeShown();
        ListView list = ListFragment.list;
        // Selecting row 9, the last of the 10-row first page, counts as reaching the end; 16 rows
        // means the next page added 6, with "Cherry blossom" at 10 and "Kyoto temples" at 15.
        list.setSelection(9);
        waitUntil(() -> ListFragment.list.getAdapter().getCount() == 16);
        assertEquals("Cherry blossom", rowText(ListFragment.list, 10, R.id.txt));
        assertEquals("Kyoto temples", rowText(ListFragment.list, 15, R.id.txt));

        // The swipe layout is looked up through the list's parent view; pulling it reloads page
        // one, so the count drops from 16 back to 10.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) ((View) list.getParent()).findViewById(R.id.home_swipeContainer);
        pullToRefresh(swipe);
        waitUntil(() -> ListFragment.list.getAdapter().getCount() == 10);
        assertEquals("Tea ceremony", rowText(ListFragment.list, 0, R.id.txt));
        assertStill(ListFragment.list);
    }

    @Test
    public void aPageThatFailedLoadsAtTheNextScroll() throws Exception {
        homeShown();
        ListView list = ListFragment.list;
        // The service goes down after the first page, so the next-page request made by scrolling
        // to row 9 fails.
        serviceDown();
        list.setSelection(9);
        waitUntil(() -> ListFragment.list.getSelectedItemPosition() == 9);
        letTheAppCatchUp();
        serviceUp();
        // Moving to row 0 and back to row 9 makes a fresh scroll to the end; reaching 16 rows
        // shows the failed page is requested again instead of being treated as loaded.
        list.setSelection(0);
        waitUntil(() -> true);
        list.setSelection(9);
        waitUntil(() -> ListFragment.list.getAdapter().getCount() == 16);
        assertEquals("Cherry blossom", rowText(ListFragment.list, 10, R.id.txt));
    }

    @Test
    public void leavingTheAppWhileTheHomeListLoadsThenComingBackShowsIt() {
        ActivityController<TabActivity> controller = tabController();
        // Waits only until HomeInfo.name_array has names, so the home reply has arrived but the
        // list may not be shown yet when the activity is paused and stopped.
        waitUntil(() -> !HomeInfo.name_array.isEmpty());
        controller.pause().saveInstanceState(new Bundle()).stop();
        // Two seconds of main-looper time let pending work run while the activity is stopped;
        // after it resumes, the list must show 10 rows and HomeInfo.clickable must be 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        controller.restart().start().resume();
        waitUntil(() -> ListFragment.list != null && ListFragment.list.getAdapter() != null
                && ListFragment.list.getAdapter().getCount() == 10 && HomeInfo.clickable == 1);
    }

    @Test
    public void aFreeRowOpensItsQuizWithItsDetail() {
        homeShown();
        ListView list = ListFragment.list;
        serviceAnswersAnImage(); // no detail: no quiz
        // Row 1 is the free Himeji castle quiz; the wait for the list to be enabled again lets the
        // detail request finish before the check that nothing started.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        waitUntil(() -> list.isEnabled());
        assertEquals(null, nextStarted());
        serviceAnswersJson();

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // With JSON replies restored, the same click starts QuizActivity with the row's name, id
        // 15 and full detail as extras.
        Intent quiz = waitForStart();
        assertEquals(QuizActivity.class.getName(), quiz.getComponent().getClassName());
        assertEquals("Himeji castle", quiz.getStringExtra("quiz_name"));
        assertEquals(15, quiz.getIntExtra("quiz_id", 0));
        assertEquals("Two questions on Himeji castle.", quiz.getStringExtra("full_detail"));
    }

    @Test
    public void aPaidRowWithoutAUserAsksForALogin() {
        TabActivity tab = homeShown();
        ListView list = ListFragment.list;
        // Row 6 is the paid Nikko quiz; since this test never signs in, a click only shows the
        // login_register_first toast and starts nothing.
        assertEquals("Nikko", rowText(list, 6, R.id.txt));
        list.performItemClick(list.getAdapter().getView(6, null, list), 6, 6);
        assertEquals(tab.getString(R.string.login_register_first), ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextStarted());
    }

    @Test
    public void rowsShowTheImageDownloadedFromTheirAddressOrThePlaceholder() {
        homeShown();
        ListView list = ListFragment.list;
        ImageView placeholder = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.img);
        ImageView image = (ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.img);
        // Row 1's downloaded image is 16 px wide; only it needs a wait, while row 0, which has no
        // image to download, shows the 8 px placeholder.
        waitUntil(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 16);
        assertEquals(8, ((BitmapDrawable) placeholder.getDrawable()).getBitmap().getWidth());

        // kept in the cache: a new row shows it at once
        ImageView again = (ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.img);
        assertEquals(16, ((BitmapDrawable) again.getDrawable()).getBitmap().getWidth());
    }
}
