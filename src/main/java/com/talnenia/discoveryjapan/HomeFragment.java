/*
 * Shows a home screen with three tab buttons (newest, top, category) and a search button, and
 * fills the shared static HomeInfo lists from the server for the chosen tab. Each tab click clears
 * the lists, points string_url at the tab's endpoint and starts LoadingTask, which downloads and
 * parses the JSON in the background. On success it waits one second and runs FragmentTask, which
 * puts a new ListFragment into the child container. HomeInfo.clickable gates the tab buttons: it
 * is 0 from the start of a load until the list fragment is placed or the load fails. onResume
 * always resets to the newest tab and reloads.
 */
package com.talnenia.discoveryjapan;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    final String TAG = "HomeFragment";
    Button top;
    Button newest;
    Button category;
    /**
     * All members of HomeInfo are static, so this instance reads and writes the same state every
     * other class sees through HomeInfo.
     */
    HomeInfo home = new HomeInfo();
    private Context context;
    /**
     * Raw response body of the latest download.
     */
    String jsonStr = null;
    String networkResult;
    /**
     * The middle path segment selects the tab (1 newest, 2 top, 3 category); every tab handler
     * rewrites it before starting a load.
     */
    String string_url = ServiceAddress.base() + "home/1/1";
    ProgressBar spinner;
    Button refresh;
    int fragment_replace = 0;
    /**
     * Picks the parsing branch in LoadingTask, since tab 3 responses carry fewer fields than tabs
     * 1 and 2.
     */
    int current_tab = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        // Kept for use by the tasks, toasts and preference lookups after this method returns.
        context = getActivity();

        // Tab clicks stay ignored until a load finishes; onResume, which follows creation, starts
        // that load.
        home.clickable = 0;
        // The seven lists are always cleared and filled together so they stay parallel: index i in
        // each describes the same entry.
        home.name_array.clear();
        home.fee_array.clear();
        home.comment_array.clear();
        home.id_array.clear();
        home.url_array.clear();
        home.challengetime_array.clear();
        home.category_id_array.clear();
        HomeInfo.current_tab = 1;

        spinner=(ProgressBar)rootView.findViewById(R.id.ProgressBar);

        top = (Button) rootView.findViewById(R.id.top_button);
        newest = (Button) rootView.findViewById(R.id.new_button);
        category = (Button) rootView.findViewById(R.id.category_button);
        Button search = (Button) rootView.findViewById(R.id.search_button);
        refresh = (Button)rootView.findViewById(R.id.refresh_connection);

        RelativeLayout search_layout = (RelativeLayout)rootView.findViewById(R.id.search_layout);
        LinearLayout three_layout = (LinearLayout)rootView.findViewById(R.id.threebutton_layout);

        // Newest is the starting tab, so its button is disabled to mark it selected.
        top.setEnabled(true);
        newest.setEnabled(false);
        category.setEnabled(true);

        // Refresh is shown only after a failed load; it retries with the current string_url when a
        // network is available, otherwise it only shows a toast.
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isNetworkConnected() == true) {
                    new LoadingTask().execute();
                    refresh.setVisibility(View.INVISIBLE);
                } else {
                    Toast.makeText(context, R.string.no_connection, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Determine screen size
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int width, height;
        width = size.x;
        height = size.y;

        // The search area takes a quarter of the screen height, while the button row is sized from
        // the width; on a 1080x1920 screen that gives 480 px and 162 px.
        double height_searchSize = height * 0.25;
        double height_threeSize = width * 0.15;

        ViewGroup.LayoutParams params = search_layout.getLayoutParams();
        params.height = (int) height_searchSize;

        ViewGroup.LayoutParams params_three = three_layout.getLayoutParams();
        params_three.height = (int) height_threeSize;

        // Top button
        top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores clicks while a load is running, so two tasks never fill the lists at
                // once.
                if(home.clickable == 1) {
                    home.name_array.clear();
                    home.fee_array.clear();
                    home.comment_array.clear();
                    home.id_array.clear();
                    home.url_array.clear();
                    home.challengetime_array.clear();
                    home.category_id_array.clear();

                    // The instance field picks the parsing branch; the static field makes the tab
                    // visible to other classes.
                    current_tab = 2;
                    home.current_tab = 2;
                    string_url = ServiceAddress.base() + "home/2/1";

                    // Disabling the selected tab's button marks it and prevents reloading the same
                    // tab.
                    top.setEnabled(false);
                    newest.setEnabled(true);
                    category.setEnabled(true);

                    new LoadingTask().execute();
                }
            }
        });

        // Newest button
        newest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same guard as the top button: clicks during a load are dropped.
                if(home.clickable == 1) {

                    home.name_array.clear();
                    home.fee_array.clear();
                    home.comment_array.clear();
                    home.id_array.clear();
                    home.url_array.clear();
                    home.challengetime_array.clear();
                    home.category_id_array.clear();

                    current_tab = 1;
                    home.current_tab = 1;
                    string_url = ServiceAddress.base() + "home/1/1";

                    top.setEnabled(true);
                    newest.setEnabled(false);
                    category.setEnabled(true);

                    new LoadingTask().execute();

                }
            }
        });
        // Category button
        category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same guard; this tab's response has only name, category and url per entry.
                if(home.clickable == 1) {

                    home.name_array.clear();
                    home.fee_array.clear();
                    home.comment_array.clear();
                    home.id_array.clear();
                    home.url_array.clear();
                    home.challengetime_array.clear();
                    home.category_id_array.clear();

                    current_tab = 3;
                    home.current_tab = 3;
                    string_url = ServiceAddress.base() + "home/3/1";

                    top.setEnabled(true);
                    newest.setEnabled(true);
                    category.setEnabled(false);

                    new LoadingTask().execute();

                }
            }
        });

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Search does not check clickable, so it opens even while a load runs.
                Intent intent = new Intent(context, SearchActivity.class);
                startActivity(intent);
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // reset the shared HomeInfo state to the default tab
        home.name_array.clear();
        home.fee_array.clear();
        home.comment_array.clear();
        home.id_array.clear();
        home.url_array.clear();
        home.challengetime_array.clear();
        home.category_id_array.clear();
        home.current_tab = 1;
        current_tab = 1;

        top.setEnabled(true);
        newest.setEnabled(false);
        category.setEnabled(true);
        string_url = ServiceAddress.base() + "home/1/1";

        // Runs on every resume, including the first one after creation, so a tab chosen before
        // pausing is not kept.
        new LoadingTask().execute();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    // Downloads the list for the current tab and fills the HomeInfo arrays
    private class LoadingTask extends AsyncTask<String, Integer, String> {

        /**
         * Set to 1 only by an IOException in doInBackground; onPostExecute uses it to choose
         * between the error display and showing the list.
         */
        int network_error = 0;

        @Override
        protected void onPreExecute() {

            network_error = 0;

            // Tints the spinner with an opaque color using MULTIPLY before showing it.
            spinner.getIndeterminateDrawable().setColorFilter(0xff303030,
                    PorterDuff.Mode.MULTIPLY);
            spinner.setVisibility(View.VISIBLE);

            // Set back to 1 by FragmentTask.onPostExecute or by the error path in onPostExecute.
            home.clickable = 0;

            // set adapter to null
            if(ListFragment.list != null) {
                ListFragment.list.setAdapter(null);
            }
        }

        @Override
        protected String doInBackground(String... params) {

            // 30 seconds, applied to both connecting and reading.
            final int TIMEOUT_VALUE = 30*1000;

            if(networkResult != "false") {
                HttpURLConnection urlConnection = null;

                try {
                    URL myUrl = new URL(string_url);
                    urlConnection = (HttpURLConnection) myUrl.openConnection();
                    urlConnection.setConnectTimeout(TIMEOUT_VALUE);
                    urlConnection.setReadTimeout(TIMEOUT_VALUE);

                    // Header choice: the stored API key when a user name is saved, else a saved
                    // anonymous key, else the value from UnknownRegister, which is saved so later
                    // loads take the second branch if it is non-empty.
                    if(SaveSharedPreference.getUserName(context).length() != 0){
                        urlConnection.setRequestProperty("Authorization", SaveSharedPreference.getAPI(context));
                    }

                    else if(SaveSharedPreference.getUnknownAPI(context).length() != 0){
                        urlConnection.setRequestProperty("Authorization", SaveSharedPreference.getUnknownAPI(context));

                    }

                    else{
                        String unknown_api = UnknownRegister.getUnknownRegister(context);
                        SaveSharedPreference.setUnknownAPIKey(context, unknown_api );
                        urlConnection.setRequestProperty("Authorization", unknown_api);
                    }

                    InputStream iStream = urlConnection.getInputStream();

                    InputStreamReader streamReader = new InputStreamReader(iStream);

                    BufferedReader reader = new BufferedReader(streamReader);

                    StringBuilder total = new StringBuilder();

                    String line;
                    // readLine drops line breaks, so the body is joined into one string; this does
                    // not affect JSON parsing.
                    while ((line = reader.readLine()) != null) {
                        total.append(line);
                    }

                    jsonStr = total.toString();

                    // Any tab other than 1 or 2 is parsed in the category format.
                    if(current_tab != 1 && current_tab != 2) {
                        try {
                            // Category tab: only name, category and url are delivered
                            JSONObject jObject = new JSONObject(jsonStr);

                            // "result" is re-parsed as a JSON array below, so the server may send
                            // it as a string holding array text.
                            home.result = jObject.getString("result");
                            home.error = jObject.getString("error");
                            if("false".equals(home.error)) {
                                JSONArray jObjectResult = new JSONArray(home.result);

                                home.length = jObjectResult.length();

                                for (int i = 0; i < jObjectResult.length(); i++) {

                                    home.string = jObjectResult.getString(i);

                                    JSONObject result_object = new JSONObject(home.string);

                                    home.topic_name = result_object.getString("name");
                                    home.category_id = result_object.getInt("category_id");

                                    // An empty url is stored as the string "none".
                                    if (!result_object.getString("url").isEmpty()) {
                                        home.url = result_object.getString("url");
                                    } else {
                                        home.url = "none";
                                    }

                                    // Category entries have no fee, comment, id or challenge time,
                                    // so placeholders (0, "", 0, "none") keep all seven lists the
                                    // same length.
                                    home.name_array.add(home.topic_name);
                                    home.fee_array.add(0);
                                    home.comment_array.add("");
                                    home.id_array.add(0);
                                    home.url_array.add(home.url);
                                    home.challengetime_array.add("none");
                                    home.category_id_array.add(home.category_id);

                                }

                            } else{
                                // On a server error no entries are added; length is set to 1
                                // anyway.
                                home.length = 1;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    else {
                        try {
                            // Newest and top tabs: full goods entries
                            JSONObject jObject = new JSONObject(jsonStr);

                            home.error = jObject.getString("error");
                            home.result = jObject.getString("result");
                            if("false".equals(home.error)) {
                                JSONArray jObjectResult = new JSONArray(home.result);

                                home.length = jObjectResult.length();

                                for (int i = 0; i < jObjectResult.length(); i++) {

                                    home.string = jObjectResult.getString(i);

                                    JSONObject result_object = new JSONObject(home.string);

                                    // Each entry must have name, goods_id, url, info,
                                    // challengetime, category_id and fee; a missing key throws
                                    // JSONException and ends the loop.
                                    home.topic_name = result_object.getString("name");
                                    home.id = result_object.getInt("goods_id");
                                    if (!result_object.getString("url").isEmpty()) {
                                        home.url = result_object.getString("url");
                                    } else {
                                        home.url = "none";
                                    }
                                    home.topic_comment = result_object.getString("info");
                                    home.challenge_time = result_object.getString("challengetime");
                                    home.category_id = result_object.getInt("category_id");
                                    home.fee = result_object.getInt("fee");

                                    // Appended in the same order as the category branch so index i
                                    // matches across all seven lists.
                                    home.name_array.add(home.topic_name);
                                    home.fee_array.add(home.fee);
                                    home.comment_array.add(home.topic_comment);
                                    home.id_array.add(home.id);
                                    home.url_array.add(home.url);
                                    home.challengetime_array.add(home.challenge_time);
                                    home.category_id_array.add(home.category_id);
                                }
                            } else{
                                home.length = 1;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }}

                catch (MalformedURLException e) {
                } catch (IOException e) {
                    // Timeouts, failed connections and error statuses raised by getInputStream all
                    // end here and mark the load as failed.
                    network_error = 1;
                } finally {
                    // Runs on both success and failure, releasing the connection either way.
                    if (urlConnection != null)
                        urlConnection.disconnect();
                }
            }

            // onPostExecute ignores this value.
            return "Done";

        }

        @Override
        protected void onPostExecute(final String result) {

                // Failure path: lists are cleared so no partial data is shown, refresh appears and
                // tab clicks are re-enabled at once.
                if (network_error == 1) {
                    spinner.setVisibility(View.INVISIBLE);
                    refresh.setVisibility(View.VISIBLE);

                    home.clickable = 1;

                    home.name_array.clear();
                    home.fee_array.clear();
                    home.comment_array.clear();
                    home.id_array.clear();
                    home.url_array.clear();
                    home.challengetime_array.clear();
                    home.category_id_array.clear();
                    // set adapter to null
                    if(ListFragment.list != null) {
                        ListFragment.list.setAdapter(null);
                    }
                    Toast.makeText(context, R.string.no_connection, Toast.LENGTH_SHORT).show();

                } else {
                    refresh.setVisibility(View.INVISIBLE);

                    // Success path: one 1000 ms interval with a single tick, then FragmentTask;
                    // the spinner stays visible and clickable stays 0 during the wait.
                    CountDownTimer countDowntimer = new CountDownTimer(1000,1000) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            new FragmentTask().execute();
                        }
                    };
                    countDowntimer.start();
                }

        }

    }

    /**
     * Places a fresh ListFragment in the child container, then hides the spinner and re-enables
     * the tab buttons.
     */
    private class FragmentTask extends AsyncTask<String, Integer, String>{

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            //Creating fragment object
            Fragment newFragment = new ListFragment();

            //Creating a fragment transaction, unless the user has left this fragment meanwhile
            FragmentManager fm = getFragmentManager();
            // Returning early still lets onPostExecute hide the spinner and set clickable back to
            // 1.
            if (fm == null) return "Done";
            FragmentTransaction transaction = fm.beginTransaction();

            //Adding a fragment to the fragment transaction
            transaction.replace(R.id.child_fragment, newFragment);

            //Committing the transaction, even if the activity has saved its state meanwhile
            transaction.commitAllowingStateLoss();


            return "Done";
        }

        @Override
        protected void onPostExecute(final String result) {

            spinner.setVisibility(View.INVISIBLE);

            home.clickable = 1;

        }
    }

    /**
     * True if the Wi-Fi, mobile or active network reports connected; any one of them is enough.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getNetworkInfo may return null for a type the device does not have, which the null
        // checks below cover.
        NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo m3g = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo network = cm.getActiveNetworkInfo();

        if ((mWifi != null && mWifi .isConnected()) || (m3g != null && m3g.isConnected()) || (network != null && network.isConnected())) {
            return true;
        }
        return false;
    }

}
