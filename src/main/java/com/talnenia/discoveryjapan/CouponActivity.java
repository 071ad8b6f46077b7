/*
 * Shows a list of coupons fetched from the service's "couponlist" endpoint and opens a detail
 * screen for the one tapped. LoadingTask reads the JSON on a background thread and appends each
 * coupon's fields to four parallel lists held by the activity. Back on the UI thread, setList
 * wraps those lists in a CouponList adapter. A tap stores an Intent carrying the coupon id in the
 * field i, and NetworkTask pings a host before starting it. The pause flag set in onPause makes
 * onResume clear the lists and load them again, so coming back to the screen refreshes the
 * coupons.
 */
package com.talnenia.discoveryjapan;

import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponActivity extends ActionBarActivity {

    HomeInfo home = new HomeInfo();
    CouponInfo coupon = new CouponInfo();
    ListView list;
    public CouponList adapter;
    ProgressBar spinner;
    Button refresh;
    /**
     * Set by the item click handler and read later by NetworkTask.onPostExecute, so it holds the
     * Intent for the most recent tap.
     */
    Intent i;
    String networkResult;

    String jsonStr;

    /**
     * Parallel lists: index n in each list describes the same coupon, and CouponList reads them by
     * row position, so entries are added to all four together and cleared together.
     */
    ArrayList<Integer> coupon_id = new ArrayList<Integer>();
    ArrayList<String> brand_name = new ArrayList<String>();
    ArrayList<String> brand_img = new ArrayList<String>();
    ArrayList<String> detail = new ArrayList<String>();

    /**
     * Becomes 1 once the activity has been paused; onResume uses it to tell a return to the screen
     * from the first start, where onCreate has already started a load.
     */
    int pause = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);



        //Assign localized sizes
        int x;
        int height;
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        x = size.x;
        height = size.y;
        // The list gets 77% of the screen height; for a 1920 pixel tall display that is 1478.4,
        // truncated to 1478 pixels.
        double heightSize = height * 0.77;

        list = (ListView) findViewById(R.id.listView_coupon);
        ViewGroup.LayoutParams params = list.getLayoutParams();
        // The params object is edited in place during onCreate, before the first layout pass reads
        // it.
        params.height = (int) heightSize;

        refresh = (Button) findViewById(R.id.coupon_refresh_button);
        // Hidden until a load fails; LoadingTask.onPostExecute shows it after an IOException and
        // hides it again after a load without one.
        refresh.setVisibility(View.INVISIBLE);

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries the whole load; the button stays visible until a load completes without
                // an IOException.
                new LoadingTask().execute();
            }
        });

        new LoadingTask().execute();
    }

    /**
     * Builds a new adapter over the activity's own lists each time a load finishes, so the adapter
     * sees the same list objects that LoadingTask fills and onResume clears.
     */
    public void setList() {
        adapter = new
                CouponList(CouponActivity.this, coupon_id, brand_name, brand_img, detail);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The Intent is only built here; NetworkTask starts it once the ping finishes,
                // which keeps the network check off the UI thread.
                i =new Intent(getApplicationContext(), CouponDetailActivity.class);
                // position indexes coupon_id directly because the adapter rows come from the same
                // parallel lists in the same order.
                i.putExtra("coupon_id", coupon_id.get(position));
                new NetworkTask().execute();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        pause = 0;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pause == 1) {
            // the list lets go of the rows before they are cleared and loaded again
            list.setAdapter(null);
            coupon_id.clear();
            brand_name.clear();
            brand_img.clear();
            detail.clear();

            // Runs after the lists are emptied, so the new load starts from empty lists instead of
            // adding to the old rows.
            new LoadingTask().execute();

        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Tells the next onResume to reload the list.
        pause = 1;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_coupon, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the coupon list and fills the parallel lists on a background thread;
     * connection_error records a failed read so that onPostExecute, on the UI thread, can choose
     * between showing the refresh button and building the list.
     */
    private class LoadingTask extends AsyncTask<String, Integer, String> {
        /**
         * In milliseconds, used for both the connect timeout and the read timeout.
         */
        int TIMEOUT_VALUE = 10000;
        int connection_error = 0;

        protected void onPreExecute() {
            connection_error = 0;
        }

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection connection = null;

            try {
                URL myUrl = new URL(ServiceAddress.base() + "couponlist");
                connection = (HttpURLConnection)
                        myUrl.openConnection();
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(TIMEOUT_VALUE);
                connection.setReadTimeout(TIMEOUT_VALUE);

                // Picks the Authorization value in this order: a registered user's key when a user
                // name is stored, else a stored anonymous key, else a new anonymous key registered
                // now and saved.
                if ((SaveSharedPreference.getUserName(getApplicationContext())).length() != 0) {
                    connection.setRequestProperty("Authorization", SaveSharedPreference.getAPI(getApplicationContext()));
                }

                else {
                    if ((SaveSharedPreference.getUnknownAPI(getApplicationContext())).length() != 0) {
                        connection.setRequestProperty("Authorization", SaveSharedPreference.getUnknownAPI(getApplicationContext()));

                    }
                    else  {
                        String unknown_api = UnknownRegister.getUnknownRegister(getApplicationContext());
                        // Saved before use so that the next request, here or in
                        // CouponDetailActivity, takes the stored-key branch instead of registering
                        // again.
                        SaveSharedPreference.setUnknownAPIKey(getApplicationContext(), unknown_api);
                        connection.setRequestProperty("Authorization", unknown_api);

                    }
                }

                InputStream iStream = connection.getInputStream();

                InputStreamReader isr = new InputStreamReader(iStream);

                BufferedReader r = new BufferedReader(isr);

                StringBuilder total = new StringBuilder();
                String line;
                // readLine drops line breaks, so the lines are joined with nothing between them;
                // this does not change what the JSON means.
                while ((line = r.readLine()) != null) {
                    total.append(line);
                }

                jsonStr = total.toString();

                try{
                    JSONObject jObject = new JSONObject(jsonStr);

                    // "error" is read as text and compared with "false", so a JSON boolean false,
                    // which getString turns into the text false, also matches.
                    coupon.error_coupon = jObject.getString("error");
                    coupon.result_coupon  = jObject.getString("result");

                    if ("false".equals(coupon.error_coupon)) {

                        // The result is parsed again as an array from its text form; getString on
                        // an array value gives its JSON text.
                        JSONArray jObjectResult = new JSONArray(coupon.result_coupon);

                        // Each element is read as text and parsed again into an object; coupon is
                        // only scratch space that is overwritten on every pass, while the lists
                        // keep the values.
                        for (int i = 0; i < jObjectResult.length(); i++) {
                            coupon.string_coupon = jObjectResult.getString(i);
                            JSONObject object = new JSONObject(coupon.string_coupon);

                            coupon.brand_name = object.getString("brand_name");
                            coupon.coupon_id = object.getInt("coupon_id");
                            coupon.brand_image = object.getString("brand_image");
                            coupon.detail = object.getString("detail");


                            coupon_id.add(coupon.coupon_id);

                            if (coupon.brand_name == null)
                                brand_name.add("none");
                            brand_name.add(coupon.brand_name);

                            if (brand_img == null)
                                brand_img.add("none");
                            else
                                brand_img.add(coupon.brand_image);

                            if (coupon.detail == null)
                                detail.add("none");
                            else
                                detail.add(coupon.detail);
                        }

                    }

                } catch (JSONException e) {
                    // A parse failure is only logged; connection_error stays 0, so onPostExecute
                    // still calls setList with whatever rows were added before the failure.
                    e.printStackTrace();
                }
            } catch (MalformedURLException e) {

            } catch (IOException e) {
                // Only this branch marks the run as failed; the malformed-address branch above
                // leaves connection_error at 0.
                connection_error = 1;
            }

            finally {
                if (connection != null)
                {
                    // Runs on every path, including after an exception, so the connection is
                    // released whether or not the body was read.
                    connection.disconnect();
                }
            }
            // The return value is fixed; results reach the UI through the activity's lists and
            // connection_error, not through this string.
            return "Done";



        }

        @Override
        protected void onPostExecute(String result) {
            if (connection_error == 1) {
                refresh.setVisibility(View.VISIBLE);
            }
            else {
                refresh.setVisibility(View.INVISIBLE);
                // Runs on the UI thread, so building the adapter and setting the click listener
                // here is allowed.
                setList();
            }


        }
    }

    /**
     * Checks reachability by running one ping to ServiceAddress.pingHost(), then on the UI thread
     * either opens the pending detail screen or shows a no-connection toast.
     */
    private class NetworkTask extends AsyncTask<String, Integer, String> {
        protected void onPreExecute (){
        }

        @Override
        protected String doInBackground(String... params) {
            String output;
            try {
                Process p = Runtime.getRuntime().exec("ping -c 1 " + ServiceAddress.pingHost());
                int returnVal = p.waitFor();
                // ping exits with 0 when a reply arrives, so any other exit code gives "false", as
                // does any failure to start or wait for the process.
                Boolean reachable = (returnVal==0);

                output = reachable.toString();

            } catch (Exception e) {
                e.printStackTrace();
                output = "false";
            }
            return output;
        }

        @Override
        protected void onPostExecute(String result) {
            networkResult = result;

            if (networkResult != "false"){
                // Starts the Intent stored by the most recent tap.
                startActivity(i);}
            else
            {
                Toast.makeText(getApplicationContext(), R.string.no_connection, Toast.LENGTH_SHORT).show();
            }
        }

    }
}
