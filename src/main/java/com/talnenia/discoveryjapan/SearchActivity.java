/*
 * Runs a keyword search screen. onCreate sizes the background and search widgets from the display
 * height, and the search button starts a chain of three AsyncTasks. NetworkTask pings the service
 * host and passes "true" or "false" to SearchTask through networkResult. SearchTask POSTs the
 * keyword, parses the JSON reply into the static HomeInfo lists and, unless both checks failed,
 * starts FragmentTask, which puts a new ListFragment into search_result_layout. The tasks share
 * search_text, networkResult, fragment_replace, spinner and defaultText, and hand results to the
 * list only through HomeInfo's static state.
 */
package com.talnenia.discoveryjapan;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends ActionBarActivity {
    Bitmap icon;
    Bitmap iconResize;
    Drawable bgDrawAble;
    RelativeLayout background;
    HomeInfo home = new HomeInfo();
    Display display;
    Point size;
    int width;
    int height;
    double doubleSize;
    int editTextSize;
    FragmentTransaction transaction;
    ListFragment newFragment;
    /**
     * Ping outcome as text, "true" or "false", stored by NetworkTask just before it starts
     * SearchTask, and read in SearchTask.doInBackground.
     */
    String networkResult;
    /**
     * 0 makes FragmentTask add a first ListFragment; any other value makes it replace the current
     * one.
     */
    int fragment_replace = 0;
    String search_text;
    TextView defaultText;
    ProgressBar spinner;
    ResizeImage resize = new ResizeImage();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Marks the search screen as open; onStop and onDestroy set it back to 0.
        SearchInfo.list_in_search = 1;
        display = getWindowManager().getDefaultDisplay();
        size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;
        // height / 2 is integer division done before the double is assigned, so an odd height
        // loses its half: height 1921 gives 960, times 1.72 gives 1651.2, which the cast below
        // turns into 1651.
        doubleSize = height / 2;
        doubleSize *= 1.72;
        editTextSize = (int)doubleSize;
        double heightSearchSize = height;
        // The search area gets a quarter and the edit box a twentieth of the screen height: a 1920
        // pixel tall screen gives 480 and 96 pixels, written into the layout params below.
        heightSearchSize *= 0.25;
        double heightEditSize = height;
        heightEditSize *= 0.05;
        icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg);
        // Scales the background bitmap to the full screen, passing height before width as this
        // call expects.
        iconResize = resize.getResizedBitmap(icon,height,width);
        bgDrawAble = new BitmapDrawable(getResources(),iconResize);
        background = (RelativeLayout)findViewById(R.id.searchActivity);
        getWindow().setBackgroundDrawable(bgDrawAble);
        Button search_button = (Button)findViewById(R.id.search);
        final EditText search_edit = (EditText)findViewById(R.id.search_edit);
        spinner = (ProgressBar)findViewById(R.id.ProgressBar);
        defaultText = (TextView)findViewById(R.id.default_text);
        LinearLayout search_layout = (LinearLayout)findViewById(R.id.search_layout);
        ViewGroup.LayoutParams params = search_layout.getLayoutParams();
        params.height = (int)heightSearchSize;
        ViewGroup.LayoutParams paramsEdit = search_edit.getLayoutParams();
        paramsEdit.height = (int)heightEditSize;
        search_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the task chain starts so the FragmentTask at its end replaces the
                // shown list instead of adding another.
                fragment_replace = 1;
                search_text = search_edit.getText().toString();
                // An empty keyword starts no network work and only shows the empty-search message.
                if (!search_text.isEmpty()) {
                    // clear data from home activity
                    HomeInfo.name_array.clear();
                    HomeInfo.fee_array.clear();
                    HomeInfo.comment_array.clear();
                    HomeInfo.id_array.clear();
                    HomeInfo.url_array.clear();
                    HomeInfo.challengetime_array.clear();
                    HomeInfo.category_id_array.clear();
                    // The lists must be emptied before the chain starts because SearchTask only
                    // appends; without this the new results would follow the old ones.
                    new NetworkTask().execute();
                } else {
                    defaultText.setText(R.string.empty_search);
                    defaultText.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    /**
     * Reports connectivity if Wi-Fi, mobile or the active network is connected, each null-checked
     * first because getNetworkInfo returns null for a network type the device lacks.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return (wifiNetwork != null && wifiNetwork.isConnected())
                || (mobileNetwork != null && mobileNetwork.isConnected())
                || (activeNetwork != null && activeNetwork.isConnected());
    }
    @Override
    public void onDestroy() {

        super.onDestroy();
        SearchInfo.list_in_search = 0;
        finish();
    }
    @Override
    public void onStop() {
        // Resets the shared error flag and the open-screen marker whenever the screen leaves view.
        HomeInfo.error = "false";
        SearchInfo.list_in_search = 0;
        super.onStop();
    }
    @Override
    public void onResume() {

        super.onResume();
    }
    @Override
    public void onPause() {

        super.onPause();
    }



    private class SearchTask extends AsyncTask<String, Integer, String> {
        /**
         * Milliseconds, used for both the connection timeout and the socket read timeout.
         */
        int TIMEOUT_VALUE = 10000;
        int network_error = 0;
        @Override
        protected void onPreExecute() {
            // Cleared on each run because doInBackground sets it only in its catch blocks.
            network_error = 0;
            defaultText.setVisibility(View.INVISIBLE);
            // Tints the indeterminate spinner drawable by multiplying it with a fixed colour
            // before showing it.
            spinner.getIndeterminateDrawable().setColorFilter(0xFF303030, PorterDuff.Mode.MULTIPLY);
            spinner.setVisibility(View.VISIBLE);
        }
        @Override
        protected String doInBackground(String... params) {
            try {
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_VALUE);
                HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_VALUE);
                HttpClient httpclient = new DefaultHttpClient(httpParameters);
                HttpPost httppost = new HttpPost(ServiceAddress.base() + "search");
                // Picks the Authorization value in order: the user's API key when a user name is
                // saved, else a saved anonymous key, else a new one from UnknownRegister, which is
                // saved so later requests reuse it.
                if (SaveSharedPreference.getUserName(getApplicationContext()).length() != 0) {
                    httppost.setHeader("Authorization", SaveSharedPreference.getAPI(getApplicationContext()));
                }
                else if(SaveSharedPreference.getUnknownAPI(getApplicationContext()).length() != 0) {
                    httppost.setHeader("Authorization", SaveSharedPreference.getUnknownAPI(getApplicationContext()));
                }
                else{
                    String unknown_api = UnknownRegister.getUnknownRegister(getApplicationContext());
                    SaveSharedPreference.setUnknownAPIKey(getApplicationContext(), unknown_api);
                    httppost.setHeader("Authorization", unknown_api);
                }
                List<NameValuePair> nameValuePairs = new ArrayList<>();
                // Sends the keyword as a UTF-8 encoded form field named name.
                nameValuePairs.add(new BasicNameValuePair("name", search_text));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                InputStream is = entity.getContent();
                BufferedReader rd;
                StringBuffer sb = new StringBuffer();
                String line;
                String resultJsonStr;
                InputStreamReader isr = new InputStreamReader(is);
                rd = new BufferedReader(isr);
                // Reads the whole body line by line, adding a newline after each, before parsing
                // it as one JSON object.
                while ((line = rd.readLine()) != null) {
                    sb.append(line + "\n");
                }
                if (sb.length() == 0) {
                    resultJsonStr = null;
                }
                resultJsonStr = sb.toString();
                JSONObject jObject = new JSONObject(resultJsonStr);
                // Only the string "false" lets the results be parsed; any other value stays in
                // HomeInfo.error for onPostExecute to report.
                HomeInfo.error = jObject.getString("error");
                if ("false".equals(HomeInfo.error)) {
                    HomeInfo.nextURL = jObject.getString("nexturl");
                    HomeInfo.result = jObject.getString("result");
                    // Each item of the result array is read as a string and then parsed again as
                    // its own JSON object.
                    JSONArray jObjectResult = new JSONArray(HomeInfo.result);
                    HomeInfo.length = jObjectResult.length();
                    for (int i = 0; i < jObjectResult.length(); i++) {
                        HomeInfo.string = jObjectResult.getString(i);
                        JSONObject info = new JSONObject(HomeInfo.string);
                        HomeInfo.topic_name = info.getString("name");
                        HomeInfo.id = info.getInt("goods_id");
                        // An empty url is stored as "none" so the url list still gets an entry for
                        // the item.
                        if (!info.getString("url").isEmpty()) {
                            HomeInfo.url = info.getString("url");
                        } else {
                            HomeInfo.url = "none";
                        }
                        HomeInfo.topic_comment = info.getString("shortdetail");
                        HomeInfo.challenge_time = info.getString("challengetime");
                        HomeInfo.category_id = info.getInt("category_id");
                        HomeInfo.fee = info.getInt("fee");

                        // One value per field is appended on each pass, so the same index in every
                        // list refers to the same item.
                        HomeInfo.name_array.add(HomeInfo.topic_name);
                        HomeInfo.fee_array.add(HomeInfo.fee);
                        HomeInfo.comment_array.add(HomeInfo.topic_comment);
                        HomeInfo.id_array.add(HomeInfo.id);
                        HomeInfo.url_array.add(HomeInfo.url);
                        HomeInfo.challengetime_array.add(HomeInfo.challenge_time);
                        HomeInfo.category_id_array.add(HomeInfo.category_id);
                    }
                }
            } catch (MalformedURLException e) {

            } catch (IOException e) {
                // Any I/O failure, including the timeouts set above, counts as a network error; a
                // JSON parse failure is treated the same way.
                network_error = 1;
            } catch (JSONException e) {
                e.printStackTrace();
                network_error = 1;
            }
            // where ping is blocked, a reply from the service shows the network works too
            if(!"false".equals(networkResult) || network_error == 0) {
                // Skipped only when the ping gave "false" and the request also failed; a ping of
                // "false" with network_error 0 still builds the list.
                new FragmentTask().execute();
            }
            return "Done";
        }
        @Override
        protected void onPostExecute(String result) {
            // A network error overrides the service's own error value and shows the no-connection
            // message; otherwise a service error of "true" is shown as an empty search.
            if(network_error == 1) {
                HomeInfo.error = "true";
                defaultText.setText(R.string.no_connection);
                defaultText.setVisibility(View.VISIBLE);
                spinner.setVisibility(View.INVISIBLE);
            } else {
                if("true".equals(HomeInfo.error)) {
                    defaultText.setText(R.string.zero_search);
                    defaultText.setVisibility(View.VISIBLE);
                }
                spinner.setVisibility(View.INVISIBLE);
            }
        }
    }

    private class FragmentTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected String doInBackground(String... params) {
            // 0 adds a first ListFragment to search_result_layout; otherwise the current one is
            // swapped for a new ListFragment.
            if(fragment_replace == 0) {
                FragmentManager fm = getFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                ListFragment startFragment = new ListFragment();
                transaction.add(R.id.search_result_layout, startFragment);
                // commitAllowingStateLoss lets the transaction run even after the activity state
                // was saved, where commit would throw.
                transaction.commitAllowingStateLoss();
            }
            else {
                newFragment = new ListFragment();
                transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.search_result_layout, newFragment);
                transaction.commitAllowingStateLoss();
            }
            return "Done";
        }
        @Override
        protected void onPostExecute(String result) {
            spinner.setVisibility(View.INVISIBLE);
            // Resets the error flag and re-enables clicks once the fragment transaction is done.
            HomeInfo.error = "false";
            HomeInfo.clickable = 1;
        }
    }
    private class NetworkTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected String doInBackground(String... params) {
            String netResult = "";
            try {
                // Runs the system ping once; exit code 0 counts as reachable, while any other code
                // or an exception gives "false".
                Process p1 = Runtime.getRuntime().exec("ping -c 1 " + ServiceAddress.pingHost());
                int returnVal = p1.waitFor();
                Boolean reachable = (returnVal==0);
                netResult = reachable.toString();
            }catch (Exception e) {
                e.printStackTrace();
                netResult = "false";
            }
            return netResult;
        }
        @Override
        protected void onPostExecute(String result) {
            // Stored before SearchTask starts, so SearchTask always reads the result of this ping.
            networkResult = result;
            new SearchTask().execute();
        }
    }
}
