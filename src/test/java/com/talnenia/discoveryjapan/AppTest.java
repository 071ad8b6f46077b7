package com.talnenia.discoveryjapan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import quizservice.QuizService;

/** Runs the app under Robolectric against the quiz service stand-in, started once on loopback. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static QuizService service;
    static int port;
    /** What the app threw on a thread of its own, where it would end the app on a device. */
    static final List<Throwable> crashes = new CopyOnWriteArrayList<>();

    @Before
    public void startServiceAndResetApp() throws Exception {
        if (service == null) {
            service = QuizService.start(0, Paths.get("stubs/quizservice/catalogue.txt"));
            port = service.port();
        }
        if (!service.running()) {
            service.listen(port);
        }
        serviceAnswersJson();
        System.setProperty("quiz.ping.host", "127.0.0.1");
        crashes.clear();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // the app keeps its state in static fields, which outlive a test in the same class loader
        checkClick.dialog_check = 0;
        HomeInfo.name_array.clear();
        HomeInfo.fee_array.clear();
        HomeInfo.comment_array.clear();
        HomeInfo.id_array.clear();
        HomeInfo.url_array.clear();
        HomeInfo.challengetime_array.clear();
        HomeInfo.category_id_array.clear();
        HomeInfo.error = "false";
        HomeInfo.clickable = 1;
        HomeInfo.current_tab = 1;
        SearchInfo.list_in_search = 0;
        ProfileInfo.win = 0;
        ProfileInfo.lose = 0;
        ListFragment.list = null;
        service.log.clear();
    }

    @After
    public void noThreadCrashed() {
        assertEquals(List.of(), crashes);
    }

    /** Points the app at an address where the stand-in answers with an image, not JSON. */
    static void serviceAnswersAnImage() {
        System.setProperty("quiz.service.base", service.base() + "images/fuji.png?");
    }

    static void serviceAnswersJson() {
        System.setProperty("quiz.service.base", service.base());
    }

    /** Gives the app's worker threads time to finish what they started, then runs what they posted. */
    static void letTheAppCatchUp() throws InterruptedException {
        Thread.sleep(500);
        waitUntil(() -> true);
    }

    /** Idles the main looper a while, then checks that the shown list was not told its rows changed. */
    static void assertStill(ListView list) {
        int[] changes = {0};
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, changes[0]);
    }

    /** Runs the main looper, advancing its clock, until the condition holds. */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Stops the stand-in, as if the network were down; serviceUp() brings it back as it was. */
    static void serviceDown() {
        service.stop();
    }

    static void serviceUp() throws Exception {
        service.listen(port);
    }

    static Intent waitForStart() {
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = nextStarted()) != null);
        return started[0];
    }

    /** Opens the home tab as the start screen does, and waits for its first page of rows. */
    static TabActivity homeShown() {
        TabActivity tab = tabWithoutRows();
        waitUntil(() -> ListFragment.list != null && ListFragment.list.getAdapter() != null
                && ListFragment.list.getAdapter().getCount() > 0 && HomeInfo.clickable == 1);
        return tab;
    }

    static TabActivity tabWithoutRows() {
        return tabController().get();
    }

    /** The home tab as the start screen opens it, to pause and resume. */
    static ActivityController<TabActivity> tabController() {
        return Robolectric.buildActivity(TabActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TabActivity.class).putExtra("check", 0)).setup();
    }

    /** Pulls a list down, as the user does to refresh it. */
    static void pullToRefresh(SwipeRefreshLayout swipe) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String rowText(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A call to the stand-in made by the test itself, to set up what a job needs. */
    static JSONObject call(String method, String path, String form, String key) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(service.base() + path).openConnection();
        c.setRequestMethod(method);
        if (key != null) {
            c.setRequestProperty("Authorization", key);
        }
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(body);
        }
        return new JSONObject(body.toString("UTF-8"));
    }

    /** Registers a user on the stand-in and stores them as the app's login does; gives the key. */
    static String signedIn(String email) throws Exception {
        call("POST", "register", "email=" + email + "&password=secret", null);
        JSONObject user = call("POST", "login", "email=" + email + "&password=secret", null)
                .getJSONArray("message").getJSONObject(0);
        SaveSharedPreference.setUserName(RuntimeEnvironment.getApplication(), user.getString("username"), "secret", email);
        SaveSharedPreference.setAPIKey(RuntimeEnvironment.getApplication(), user.getString("apikey"));
        return user.getString("apikey");
    }
}
