/*
 * Shows a paged list of items fetched from the service, with pull-to-refresh, and opens a quiz or
 * category screen when a row is tapped. LoadingTask downloads one page into the static HomeInfo
 * arrays. setList then copies the new slice of those arrays into the fragment's own lists, which
 * back a SearchList adapter that is rebuilt after each load. The first rows come from whatever
 * HomeInfo holds when the view is built. Scrolling to the last row asks for the next page and
 * pulling to refresh starts again at page 1; both are off while SearchInfo.list_in_search is
 * nonzero. Tapping an item runs GetTask, which fetches the item's full detail before QuizActivity
 * starts.
 */
package com.talnenia.discoveryjapan;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListFragment extends Fragment {

    /**
     * Static, so every instance shares one ListView reference; it points at the list of the most
     * recently created view, and the listeners and tasks reach the list through it.
     */
    public static ListView list;
    public SearchList adapter;
    private SwipeRefreshLayout swipeContainer;
    HomeInfo home = new HomeInfo();
    HomeFragment homeF = new HomeFragment();
    private Context context;

    ProgressBar loading;

    /**
     * Parallel lists backing the adapter: index i in each describes row i, so all five grow
     * together through setList and are cleared together by the refresh listener.
     */
    ArrayList<String> name = new ArrayList<String>();
    ArrayList<String> challenge_time = new ArrayList<String>();
    ArrayList<String> comment = new ArrayList<String>();
    ArrayList<Integer> category_id = new ArrayList<Integer>();
    ArrayList<String> imageId = new ArrayList<String>();

    Intent intent;

    private int mItemPerRow = 10;
    /**
     * Page number at the end of the request URL: starts at 1, is reset to 1 by refresh, is raised
     * before each load-more request and is lowered again if that request fails.
     */
    private int currentPage = 1;
    /**
     * True while a load-more request is outstanding; onScroll fires again and again while the last
     * row is visible, and this flag keeps it from starting a second request for the next page.
     */
    private boolean isLoadMore = false;
    /**
     * Row count last seen by onScroll; setList uses it as the index in the HomeInfo arrays where
     * the newest page begins, so refresh sets it back to 0.
     */
    int total = 0;

    String jsonStr;
    /**
     * Read by LoadingTask when it runs, so it is built from the tab and page just before each
     * execute.
     */
    String string_url = "";
    /**
     * Set only by NetworkTask; while it is the string "false" LoadingTask skips its request, and
     * while it is null every request goes ahead.
     */
    String networkResult;

    /**
     * Handoff fields for GetTask: the click listener fills them before execute, and the task reads
     * them in the background and in onPostExecute; the list stays disabled in between, so no
     * second tap can overwrite them.
     */
    String name_temp;
    String full_detail;
    int goods_id_temp;

    /**
     * Copied once when the fragment is constructed, so later changes to HomeInfo.current_tab do
     * not affect this instance; when parsing, 1 and 2 are read as full items and any other value
     * as category entries.
     */
    int current_tab = HomeInfo.current_tab;

    TextView end;

    public ListFragment() {}

    /**
     * currentPosition is the first visible row, put back after each reload; refreshing is 1 from a
     * pull-to-refresh until its load ends, and it is only checked when the connection fails.
     */
    int currentPosition = 0, visibleItem = 0, refreshing = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_list, container, false);
        end = new TextView(getActivity());
        end.setText(R.string.end_search);
        end.setTextSize(20);
        end.setTextColor(Color.WHITE);

        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.home_swipeContainer);
        loading = new ProgressBar(getActivity());

        context = getActivity();

        // Pull-to-refresh is wired only outside search mode; in search the rows are only those
        // copied by setList below.
        if (SearchInfo.list_in_search == 0) {
            swipeContainer.setEnabled(true);
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Swiping stays off until LoadingTask.onPostExecute turns it back on, so a
                    // second refresh cannot start while the first is loading.
                    swipeContainer.setEnabled(false);
                    // With total at 0 and the HomeInfo arrays emptied below, setList copies page 1
                    // from index 0.
                    total = 0;
                    currentPage = 1;
                    refreshing = 1;
                    HomeInfo.name_array.clear();
                    HomeInfo.fee_array.clear();
                    HomeInfo.comment_array.clear();
                    HomeInfo.id_array.clear();
                    HomeInfo.url_array.clear();
                    HomeInfo.challengetime_array.clear();
                    HomeInfo.category_id_array.clear();
                    name.clear();
                    challenge_time.clear();
                    comment.clear();
                    category_id.clear();
                    imageId.clear();
                    // Only tabs 1 to 3 set a URL; any other tab leaves string_url as it was.
                    switch (current_tab) {
                        case 1:
                            string_url = ServiceAddress.base() + "home/1/" + currentPage;
                            break;
                        case 2:
                            string_url = ServiceAddress.base() + "home/2/" + currentPage;
                            break;
                        case 3:
                            string_url = ServiceAddress.base() + "home/3/" + currentPage;
                            break;
                    }
                    new LoadingTask().execute();

                    // The spinner is dismissed at once because the request runs in the background;
                    // the disabled swipe still keeps a second refresh from overlapping.
                    swipeContainer.setRefreshing(false);
                }
            });
        }
        else
            swipeContainer.setEnabled(false);

        // Fills the adapter's lists from HomeInfo before the adapter exists; on a first creation
        // total is still 0, so the copy starts at index 0.
        setList();

        adapter = new SearchList(getActivity(), name, challenge_time, comment, category_id, imageId);
        list = (ListView) rootView.findViewById(R.id.listView);
        list.setAdapter(adapter);

        list.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // getLastVisiblePosition is zero-based, so adding 1 gives the number of rows up to
                // the last one on screen, which equals totalItemCount only when the final row
                // shows. Example: 10 rows with positions 6 to 9 on screen give 10 == 10 and a load
                // starts.
                int lastInScreen = list.getLastVisiblePosition() + 1;
                total = totalItemCount;
                currentPosition = firstVisibleItem;
                visibleItem = visibleItemCount;
                // A load needs all of these: the last row visible, no load in flight, a last reply
                // without error, search mode off and a non-empty list.
                if ((lastInScreen == totalItemCount) && !(isLoadMore) &&
                        (HomeInfo.error.equals("false")) && SearchInfo.list_in_search == 0 && (total != 0)) {
                    Log.d("In Loop: ", Integer.toString(total));
                    total = totalItemCount;
                    // Set before the task starts, so scroll events that arrive in the meantime
                    // start no duplicate request; LoadingTask.onPostExecute clears it.
                    isLoadMore = true;
                    currentPage++;
                    switch (current_tab) {
                        case 1:
                            string_url = ServiceAddress.base() + "home/1/" + currentPage;
                            break;
                        case 2:
                            string_url = ServiceAddress.base() + "home/2/" + currentPage;
                            break;
                        case 3:
                            string_url = ServiceAddress.base() + "home/3/" + currentPage;
                            break;
                    }
                    new LoadingTask().execute();
                }
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list stays disabled until the chosen path ends, so repeated taps cannot
                // start several detail requests.
                list.setEnabled(false);
                isNetworkConnected();
                // On tab 3 outside search, a tap opens CategoryActivity with the row position; in
                // search, tab 3 rows are treated like items.
                if (current_tab == 3) {
                    if (SearchInfo.list_in_search == 0) {
                        Intent i = new Intent(context, CategoryActivity.class);
                        i.putExtra("category_position", position);
                        list.setEnabled(true);
                        startActivity(i);
                    }
                    else {
                        // Items with fee 0 open for anyone; any other fee needs a stored email,
                        // and without one the list is re-enabled and a login prompt is shown.
                        if (HomeInfo.fee_array.get(position) == 0) {
                            goods_id_temp = HomeInfo.id_array.get(position);
                            name_temp = name.get(position);
                            new GetTask().execute();
                        }
                        else {
                            if (SaveSharedPreference.getEmail(getActivity()).isEmpty()){
                                list.setEnabled(true);
                                Toast.makeText(context, R.string.login_register_first, Toast.LENGTH_SHORT).show();
                            }
                            else {
                                goods_id_temp = HomeInfo.id_array.get(position);
                                name_temp = name.get(position);
                                new GetTask().execute();
                            }
                        }
                    }
                }
                else {
                    // Row positions index the HomeInfo arrays directly; this works because setList
                    // copies those arrays in order from index 0.
                    if (HomeInfo.fee_array.get(position) == 0) {
                        goods_id_temp = HomeInfo.id_array.get(position);
                        name_temp = name.get(position);
                        new GetTask().execute();
                    }
                    else {
                        if (SaveSharedPreference.getEmail(getActivity()).isEmpty()){
                            list.setEnabled(true);
                            Toast.makeText(context, R.string.login_register_first, Toast.LENGTH_SHORT).show();
                        }
                        else {
                            goods_id_temp = HomeInfo.id_array.get(position);
                            name_temp = name.get(position);
                            new GetTask().execute();
                        }
                    }
                }
            }
        });

        return rootView;
    }

    /**
     * Appends HomeInfo.length entries from the HomeInfo arrays to the adapter's lists, starting at
     * index total. After a load-more, total is the row count before the page arrived: with 10 rows
     * shown and a new page of 10, the copy takes indices 10 to 19. When HomeInfo.error is "true",
     * nothing is copied.
     */
    public void setList() {
        for (int i = 0; i < HomeInfo.length; i++) {
            if (!"true".equals(HomeInfo.error)) {
                name.add(HomeInfo.name_array.get(total + i));
                comment.add(HomeInfo.comment_array.get(total + i));
                challenge_time.add(HomeInfo.challengetime_array.get(total + i));
                category_id.add(HomeInfo.category_id_array.get(total + i));
                imageId.add(HomeInfo.url_array.get(total + i));
            }
        }
    }

    /**
     * Fetches the full detail text of the item in goods_id_temp, then opens QuizActivity with the
     * item's name, id and that text; any failure shows a no-connection toast instead. The outcome
     * travels in network_error and full_detail, not in the return value.
     */
    private class GetTask extends AsyncTask<String, Integer, String> {

        /**
         * TIMEOUT_VALUE is in milliseconds and limits only connecting, not waiting for the reply.
         */
        int network_error = 0, TIMEOUT_VALUE = 5000;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_VALUE);
            HttpClient httpclient = new DefaultHttpClient(httpParameters);
            // Adding the current time in milliseconds to the path makes each request URL distinct.
            HttpGet httpGet = new HttpGet(ServiceAddress.base() + "goods/"+goods_id_temp+"/" + System.currentTimeMillis());
            String responseStr;
            Boolean error;
            String result;
            String string;
            JSONObject jObject, jObjectTemp;
            JSONArray jObjectResult;
            try {
                HttpResponse response;
                try {
                    // Authorization uses the logged-in user's key when a user name is stored, else
                    // the saved key for anonymous use, else a new key from UnknownRegister, which
                    // is saved before it is sent.
                    if (SaveSharedPreference.getUserName(context).length() != 0) {
                        httpGet.setHeader("Authorization", SaveSharedPreference.getAPI(context));
                    } else {
                        if (SaveSharedPreference.getUnknownAPI(context).length() != 0) {
                            httpGet.setHeader("Authorization", SaveSharedPreference.getUnknownAPI(context));
                        } else {
                            String unknown_api = UnknownRegister.getUnknownRegister(context);
                            SaveSharedPreference.setUnknownAPIKey(context, unknown_api);
                            httpGet.setHeader("Authorization", unknown_api);
                        }
                    }
                    response = httpclient.execute(httpGet);
                    responseStr = EntityUtils.toString(response.getEntity());
                    // The reply is an object whose result is parsed again as a JSON array, and
                    // only fulldetail of its first element is kept; a missing key or an empty
                    // array throws JSONException, which is reported as a connection error.
                    jObject = new JSONObject(responseStr);
                    result = jObject.getString("result");
                    error = jObject.getBoolean("error");
                    jObjectResult = new JSONArray(result);
                    string = jObjectResult.getString(0);
                    jObjectTemp = new JSONObject(string);
                    full_detail = jObjectTemp.getString("fulldetail");
                } catch (final ClientProtocolException e) {
                    network_error = 1;
                }
            } catch (final IOException e) {
                network_error = 1;
            } catch (JSONException e) {
                e.printStackTrace();
                network_error = 1;
            }
            return "false";
        }

        @Override
        protected void onPostExecute(String result) {
            // Both outcomes re-enable the list that the click listener disabled.
            if (network_error == 1) {
                Toast.makeText(context, R.string.no_connection, Toast.LENGTH_SHORT).show();
                list.setEnabled(true);
                network_error = 0;
            }
            else {
                intent = new Intent(context, QuizActivity.class);
                list.setEnabled(true);
                intent.putExtra("quiz_name", name_temp);
                intent.putExtra("quiz_id", goods_id_temp);
                intent.putExtra("full_detail", full_detail);
                startActivity(intent);
            }
        }
    }

    /**
     * Downloads the page at string_url into the static HomeInfo arrays, then, on the UI thread,
     * appends the new rows and restores the scroll position. Each item adds one entry to all seven
     * HomeInfo arrays, and an error reply adds one placeholder to each, so the arrays keep equal
     * length.
     */
    private class LoadingTask extends AsyncTask<String, Integer, String> {

        /**
         * Set to 1 after an IOException; onPostExecute then skips the list update and undoes the
         * page step.
         */
        int connection_error = 0;

        @Override
        protected void onPreExecute() {
            connection_error = 0;
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // networkResult is null unless NetworkTask ran, so the request is skipped only after a
            // failed ping.
            if (!"false".equals(networkResult)) {
                InputStream iStream;
                HttpURLConnection connection =null;
                StringBuilder sb;
                URL myUrl;
                // Milliseconds, used for both connecting and each read.
                int TIMEOUT_VALUE = 10000;
                String line;
                try {
                    myUrl = new URL(string_url);
                    connection = (HttpURLConnection) myUrl.openConnection();
                    connection.setConnectTimeout(TIMEOUT_VALUE);
                    connection.setReadTimeout(TIMEOUT_VALUE);
                    // Same three-way choice of Authorization key as in GetTask.
                    if(SaveSharedPreference.getUserName(context).length() != 0) {
                        connection.setRequestProperty("Authorization", SaveSharedPreference.getAPI(context));
                    }
                    else {
                        if(SaveSharedPreference.getUnknownAPI(context).length() != 0) {
                            connection.setRequestProperty("Authorization", SaveSharedPreference.getUnknownAPI(context));
                        }
                        else {
                            String unknown_api = UnknownRegister.getUnknownRegister(context);
                            SaveSharedPreference.setUnknownAPIKey(context, unknown_api);
                            connection.setRequestProperty("Authorization", unknown_api);
                        }
                    }
                    iStream = connection.getInputStream();
                    InputStreamReader isr = new InputStreamReader(iStream);
                    BufferedReader reader= new BufferedReader(isr);
                    sb = new StringBuilder();
                    // readLine drops line breaks, so the body becomes a single line, which JSON
                    // parsing accepts.
                    while((line = reader.readLine()) != null){
                        sb.append(line);
                    }
                    jsonStr = sb.toString();
                    // Tabs other than 1 and 2 return category entries with only name, category_id
                    // and url; the other arrays get fixed values (fee 0, id 0, empty comment,
                    // challenge time "none") so that indices stay aligned.
                    if ((current_tab != 1) && (current_tab != 2)) {
                        try {
                            JSONObject jObject = new JSONObject(jsonStr);
                            // error is read as text, so a boolean false in the reply becomes the
                            // string "false" that is compared below.
                            HomeInfo.result = jObject.getString("result");
                            HomeInfo.error = jObject.getString("error");
                            if ("false".equals(HomeInfo.error)) {
                                JSONArray jObjectResult = new JSONArray(HomeInfo.result);
                                // length counts this page only; setList uses it for the number of
                                // entries to copy past total.
                                HomeInfo.length = jObjectResult.length();
                                for (int i = 0; i < jObjectResult.length(); i++) {
                                    HomeInfo.string = jObjectResult.getString(i);
                                    JSONObject jObjectTemp = new JSONObject(HomeInfo.string);
                                    HomeInfo.topic_name = jObjectTemp.getString("name");
                                    HomeInfo.category_id = jObjectTemp.getInt("category_id");
                                    // An empty url is stored as "none", so no row has an empty
                                    // image value.
                                    if (!jObjectTemp.getString("url").isEmpty())
                                        HomeInfo.url = jObjectTemp.getString("url");
                                    else
                                        HomeInfo.url = "none";
                                    HomeInfo.name_array.add(HomeInfo.topic_name);
                                    HomeInfo.fee_array.add(0);
                                    HomeInfo.comment_array.add("");
                                    HomeInfo.id_array.add(0);
                                    HomeInfo.url_array.add(HomeInfo.url);
                                    HomeInfo.challengetime_array.add("none");
                                    HomeInfo.category_id_array.add(HomeInfo.category_id);
                                }
                            } else {
                                // On an error reply, the result text itself becomes the name of
                                // one placeholder row with empty values elsewhere; onPostExecute
                                // appends rows only when error is "false".
                                HomeInfo.length = 1;
                                HomeInfo.name_array.add(HomeInfo.result);
                                HomeInfo.comment_array.add("");
                                HomeInfo.fee_array.add(0);
                                HomeInfo.id_array.add(0);
                                HomeInfo.url_array.add("");
                                HomeInfo.challengetime_array.add("");
                                HomeInfo.category_id_array.add(0);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    else {
                        try {
                            // Tabs 1 and 2 return full items, whose goods_id, info, challengetime
                            // and fee fill every array.
                            JSONObject jObject = new JSONObject(jsonStr);
                            HomeInfo.error = jObject.getString("error");
                            HomeInfo.result = jObject.getString("result");
                            if ("false".equals(HomeInfo.error)) {
                                JSONArray jObjectResult = new JSONArray(HomeInfo.result);
                                HomeInfo.length = jObjectResult.length();
                                for (int i = 0; i < jObjectResult.length(); i++) {
                                    HomeInfo.string = jObjectResult.getString(i);
                                    JSONObject jObjectTemp = new JSONObject(HomeInfo.string);
                                    HomeInfo.topic_name = jObjectTemp.getString("name");
                                    HomeInfo.id = jObjectTemp.getInt("goods_id");
                                    if (!jObjectTemp.getString("url").isEmpty())
                                        HomeInfo.url = jObjectTemp.getString("url");
                                    else
                                        HomeInfo.url = "none";
                                    HomeInfo.topic_comment = jObjectTemp.getString("info");
                                    HomeInfo.challenge_time = jObjectTemp.getString("challengetime");
                                    HomeInfo.category_id = jObjectTemp.getInt("category_id");
                                    HomeInfo.fee = jObjectTemp.getInt("fee");
                                    HomeInfo.name_array.add(HomeInfo.topic_name);
                                    HomeInfo.fee_array.add(HomeInfo.fee);
                                    HomeInfo.comment_array.add(HomeInfo.topic_comment);
                                    HomeInfo.id_array.add(HomeInfo.id);
                                    HomeInfo.url_array.add(HomeInfo.url);
                                    HomeInfo.challengetime_array.add(HomeInfo.challenge_time);
                                    HomeInfo.category_id_array.add(HomeInfo.category_id);
                                }
                            }
                            else {
                                HomeInfo.length = 1;
                                HomeInfo.name_array.add(HomeInfo.result);
                                HomeInfo.comment_array.add("");
                                HomeInfo.fee_array.add(0);
                                HomeInfo.id_array.add(0);
                                HomeInfo.url_array.add("");
                                HomeInfo.challengetime_array.add("");
                                HomeInfo.category_id_array.add(0);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (final MalformedURLException e) {
                } catch (final IOException e) {
                    // Only IO failures count as connection errors; a malformed URL leaves
                    // connection_error at 0.
                    connection_error = 1;
                } finally {
                    // Disconnecting in finally releases the connection whether the read succeeded
                    // or not.
                    if (connection != null)
                        connection.disconnect();
                }
            }
            return "Done";
        }
        @Override
        protected void onPostExecute(String result) {
            // Swiping was switched off when a refresh started; it comes back on after any load
            // ends.
            swipeContainer.setEnabled(true);
            if (connection_error == 1) {
                // Only a failed refresh has its refreshing flag cleared here.
                if ((SearchInfo.list_in_search == 0) && (refreshing == 1)) {
                    swipeContainer.setRefreshing(false);
                    refreshing = 0;
                }
                // the page that failed is asked for again at the next scroll to the end
                if (isLoadMore) currentPage--;
                isLoadMore = false;
            }
            else {
                // Rows are appended only when the reply had no error; the adapter is then rebuilt
                // over the same lists.
                if ("false".equals(HomeInfo.error)) {
                    setList();
                    adapter = new SearchList(getActivity(), name, challenge_time, comment, category_id, imageId);
                    list.setAdapter(adapter);
                }
                // Setting a new adapter resets the scroll, so the first visible row recorded by
                // onScroll is put back at the top.
                list.setSelectionFromTop(currentPosition, 0);
                isLoadMore = false;
            }
        }
    }

    /**
     * True when Wi-Fi, mobile data or the active network reports connected; any of them may be
     * null, which counts as not connected.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return (wifiNetwork != null && wifiNetwork.isConnected())
                || (mobileNetwork != null && mobileNetwork.isConnected())
                || (activeNetwork != null && activeNetwork.isConnected());
    }

    /**
     * Pings ServiceAddress.pingHost once, stores "true" or "false" in networkResult and then
     * starts LoadingTask, which skips its request when the ping failed.
     */
    private class NetworkTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            String returnVal = "false";
            try {
                Runtime runtime = Runtime.getRuntime();
                // ping -c 1 sends one packet; exit code 0 means a reply came back, and any other
                // code gives "false".
                Process p1 = runtime.exec("ping -c 1 " + ServiceAddress.pingHost());
                int val = p1.waitFor();
                Boolean reachable = (val == 0);
                returnVal = reachable.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return returnVal;
        }

        @Override
        protected void onPostExecute(String result) {
            // Assigned on the UI thread before LoadingTask starts, so that task's doInBackground
            // sees the new value.
            networkResult = result;
            new LoadingTask().execute();
        }
    }
}
