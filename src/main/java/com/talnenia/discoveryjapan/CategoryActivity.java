/*
 * Shows one category's items as a list that grows page by page as the user scrolls and reloads on
 * a downward swipe, and opens a quiz screen for a tapped item. onCreate takes the category id from
 * HomeInfo at the position passed in the intent, then starts GetTask. GetTask fetches a page,
 * appends its rows to CategoryInfo's shared static lists, copies the new rows into the activity's
 * display lists through setList and rebuilds the adapter. The field total marks where the newest
 * page begins in the shared lists, and currentPage, isLoadMore and connection_error tie the
 * background task to the scroll and refresh listeners. A tap runs PostTask, which fetches the
 * item's full detail and starts QuizActivity with it.
 */
package com.talnenia.discoveryjapan;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.IOException;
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

public class CategoryActivity extends ActionBarActivity {
    private SwipeRefreshLayout swipeContainer;
    /**
     * Display lists handed to CategoryList by reference; they grow with each page and are emptied
     * only by a swipe refresh.
     */
    ArrayList<String> name = new ArrayList<String>();
    ArrayList<String> challenge_time = new ArrayList<String>();
    ArrayList<String> comment = new ArrayList<String>();
    ArrayList<Integer> category_id = new ArrayList<Integer>();
    ArrayList<String> imageId = new ArrayList<String>();
    /**
     * currentPosition and visibleItem keep the last scroll report; total is the row count before
     * the page being loaded, which setList uses as its start offset into the shared lists;
     * goods_id_temp carries the tapped item's id into PostTask.
     */
    int currentPosition = 0, visibleItem = 0, total = 0, position, goods_id_temp, category;
    /**
     * currentPage is the page number put in the category URL, starting at 1; connection_error is
     * set by GetTask on failure and read and reset in its onPostExecute; refreshing is 1 while a
     * swipe refresh runs.
     */
    int currentPage = 1, connection_error = 0, refreshing = 0;
    ProgressBar progress;
    String name_temp, full_detail;
    /**
     * True while a load-more request runs, so further scroll reports at the list end do not start
     * overlapping requests.
     */
    private boolean isLoadMore = false;
    ListView list;
    /**
     * Every CategoryInfo member is static, so this instance reads and writes the same lists as any
     * other use of the class.
     */
    CategoryInfo cat = new CategoryInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int x = size.x;
        int y = size.y;

        // The list takes 70% of the screen height; on a 1920-pixel-tall display that is 1344
        // pixels.
        double heightCategorySize = y * 0.7;

        progress = (ProgressBar)findViewById(R.id.progressBar_cat);
        progress.getIndeterminateDrawable().setColorFilter(0xFF303030,
                android.graphics.PorterDuff.Mode.MULTIPLY);

        SwipeRefreshLayout category_list = (SwipeRefreshLayout)findViewById(R.id.category_swipeContainer);
        ViewGroup.LayoutParams paramsThree = category_list.getLayoutParams();
        // Set before the first layout, so the view is measured with this height.
        paramsThree.height = (int) heightCategorySize;

        // The static lists may still hold rows from an earlier visit, so they are emptied before
        // the first page is fetched.
        cat.name_array.clear();
        cat.challengetime_array.clear();
        cat.comment_array.clear();
        cat.fee_array.clear();
        cat.url_array.clear();
        cat.id_array.clear();

        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.category_swipeContainer);

        //Getting category from home page list
        Intent intent = getIntent();
        // Defaults to 0 when the extra is absent; the position indexes HomeInfo.category_id_array
        // to get the id used in the request URL.
        position = intent.getIntExtra("category_position", 0);
        category = HomeInfo.category_id_array.get(position);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh starts over at page 1 and offset 0 with every shared and display list
                // emptied, so the new first page lands at index 0 in both.
                total = 0;
                currentPage=1;
                refreshing = 1;
                cat.name_array.clear();
                cat.fee_array.clear();
                cat.comment_array.clear();
                cat.id_array.clear();
                cat.url_array.clear();
                cat.challengetime_array.clear();
                cat.category_id_array.clear();
                name.clear();
                challenge_time.clear();
                comment.clear();
                category_id.clear();
                imageId.clear();
                new GetTask().execute();
                // The spinner is hidden at once, not when the task finishes.
                swipeContainer.setRefreshing(false);
            }
        });
        new GetTask().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_category, menu);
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
     * Appends the newest page, which sits at indexes total to total + cat.length - 1 of the shared
     * lists. Example: with 10 rows shown, total is 10 and a 10-row second page is read from
     * indexes 10 to 19.
     */
    public void setList() {
        for(int i=0; i< cat.length; i++){
            if(!"true".equals(cat.error)) {
                name.add(cat.name_array.get(total + i));
                comment.add(cat.comment_array.get(total + i));
                challenge_time.add(cat.challengetime_array.get(total + i));
                imageId.add(cat.url_array.get(total + i));
            }
        }
    }

    /**
     * Fetches the tapped item's full detail and, on success, opens QuizActivity; the list is
     * disabled while it runs, so a second tap cannot start another request.
     */
    private class PostTask extends AsyncTask<String, Integer, String> {
        /**
         * Timeouts are in milliseconds; this connection_error hides the activity's field, so the
         * task's onPostExecute sees only this task's failure.
         */
        int TIMEOUT_VALUE = 10000, connection_error=0;
        @Override
        protected void onPreExecute() {
            list.setEnabled(false);
            //progress bar to show the processing
            progress.setVisibility(View.VISIBLE);
        }
        @Override
        protected String doInBackground(String ... params) {
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_VALUE);
            HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_VALUE);
            // Set the timeout in milliseconds until a connection is established.
            // The default value is zero, that means the timeout is not used.
            HttpClient httpclient = new DefaultHttpClient(httpParameters);
            // The current time in milliseconds is appended, so every request URL differs.
            HttpGet httppost = new HttpGet(ServiceAddress.base() + "goods/"+goods_id_temp+"/"+System.currentTimeMillis());
            try {
                // Authorization uses the logged-in user's key when a user name is saved, else a
                // saved anonymous key, else a fresh anonymous registration whose key is saved for
                // later requests.
                if(SaveSharedPreference.getUserName(getApplicationContext()).length() != 0){
                    httppost.setHeader("Authorization", SaveSharedPreference.getAPI(getApplicationContext()));
                }
                else if(SaveSharedPreference.getUnknownAPI(getApplicationContext()).length() != 0){
                    httppost.setHeader("Authorization", SaveSharedPreference.getUnknownAPI(getApplicationContext()));
                }
                else{
                    String unknown_api = UnknownRegister.getUnknownRegister(getApplicationContext());
                    SaveSharedPreference.setUnknownAPIKey(getApplicationContext(), unknown_api);
                    httppost.setHeader("Authorization", unknown_api);
                }
                HttpResponse response = httpclient.execute(httppost);
                String responseStr = EntityUtils.toString(response.getEntity());
                JSONObject jObject = new JSONObject(responseStr);
                // The result member is text holding a JSON array; only the fulldetail of its first
                // element is used.
                String result = (jObject.getString("result")); //array
                Boolean error = jObject.getBoolean("error"); //boolean
                JSONArray jObjectResult = new JSONArray(result);
                String string = jObjectResult.getString(0);
                JSONObject elements = new JSONObject(string);
                full_detail = elements.getString("fulldetail");
            } catch (ClientProtocolException e) {
                connection_error = 1;
            } catch (IOException e) {
                connection_error = 1;
            } catch (JSONException e) {
                e.printStackTrace();
                connection_error = 1;
            }
            // The return value is ignored; success is judged by connection_error.
            return "false";
        }

        @Override
        protected void onPostExecute(String result) {
            // On failure the list is enabled again, a no-connection message shows and the flag is
            // reset, so the next tap starts clean.
            if(connection_error == 1){
                progress.setVisibility(View.INVISIBLE);
                list.setEnabled(true);
                Toast.makeText(getApplicationContext(),R.string.no_connection, Toast.LENGTH_SHORT).show();
                connection_error = 0;
            }
            else {
                progress.setVisibility(View.INVISIBLE);
                list.setEnabled(true);
                Intent intent;
                // Passes the item name, id and detail to the quiz screen.
                intent = new Intent(getApplicationContext(), QuizActivity.class);
                intent.putExtra("quiz_name", name_temp);
                intent.putExtra("quiz_id", goods_id_temp);
                intent.putExtra("full_detail", full_detail);
                startActivity(intent);
            }
        }
    }

    /**
     * Fetches one page of the category, appends its items to the shared CategoryInfo lists, then
     * rebuilds the list view from them.
     */
    private class GetTask extends AsyncTask<String, Integer, String> {
        int TIMEOUT_VALUE = 10000;

        @Override
        protected void onPreExecute() {
        }
        @Override
        protected String doInBackground(String ... params) {
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_VALUE);
            HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_VALUE);
            // Set the timeout in milliseconds until a connection is established.
            // The default value is zero, that means the timeout is not used.
            HttpClient httpclient = new DefaultHttpClient(httpParams);
            // The page number comes from currentPage, which the scroll listener raises before each
            // load-more.
            HttpGet httppost = new HttpGet(ServiceAddress.base() + "category/"+ category+"/"+currentPage);
            try {
                HttpResponse response = httpclient.execute(httppost);
                String responseStr = EntityUtils.toString(response.getEntity());
                JSONObject jObject = new JSONObject(responseStr);
                cat.result = (jObject.getString("result")); //array
                // error is read as text and compared with "false"; any other value adds no rows
                // and sets length to 1.
                cat.error = (jObject.getString("error")); //boolean
                if("false".equals(cat.error)) {
                    JSONArray jObjectResult = new JSONArray(cat.result);
                    cat.length = jObjectResult.length();
                    for (int i = 0; i < jObjectResult.length(); i++) {
                        cat.string = jObjectResult.getString(i);
                        JSONObject elements = new JSONObject(cat.string);
                        cat.topic_name = elements.getString("name");
                        cat.id = elements.getInt("goods_id");
                        // An empty url is replaced with "none", so url_array keeps one entry per
                        // item like the other lists.
                        if(!elements.getString("url").isEmpty())
                            cat.url = elements.getString("url");
                        else
                            cat.url = "none";
                        cat.topic_comment = elements.getString("info");
                        cat.challenge_time = elements.getString("challengetime");
                        cat.fee = elements.getInt("fee");
                        // All six lists get one entry per item in the same order, so one index
                        // names the same item in each.
                        cat.name_array.add(cat.topic_name);
                        cat.fee_array.add(cat.fee);
                        cat.comment_array.add(cat.topic_comment);
                        cat.id_array.add(cat.id);
                        cat.url_array.add(cat.url);
                        cat.challengetime_array.add(cat.challenge_time);
                    }
                }
                else{
                    cat.length = 1;
                }
            } catch (ClientProtocolException e) {
                // Each caught failure sets the activity's connection_error, which onPostExecute
                // reads on the UI thread.
                connection_error = 1;
            } catch (IOException e) {
                connection_error = 1;
            } catch (JSONException e) {
                e.printStackTrace();
                connection_error = 1;
            }
            return "false";
        }

        @Override
        protected void onPostExecute(String result) {
            if(connection_error == 1){
                // Ends a failed refresh; onRefresh has already hidden the spinner.
                if(refreshing == 1){
                    swipeContainer.setRefreshing(false);
                    refreshing = 0;
                }
                // the page that failed is asked for again at the next scroll to the end
                if (isLoadMore) currentPage--;
                // Clearing the flag lets the next scroll to the end try again.
                isLoadMore = false;
                connection_error = 0;
            }
            else {
                // A new adapter over the same display lists is built each time a page arrives.
                if("false".equals(cat.error)) {
                    setList();
                    final CategoryList adapter = new CategoryList(CategoryActivity.this, name,
                            challenge_time, comment, category_id, imageId);
                    list = (ListView) findViewById(R.id.category_listView);
                    list.setAdapter(adapter);

                    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, final View view,
                                                int position, long id) {
                            // position indexes the shared lists directly, which works because
                            // setList keeps the display lists in step with them. Free items (fee
                            // 0) open at once; paid ones need a saved email.
                            if(cat.fee_array.get(position) == 0) {
                                goods_id_temp = cat.id_array.get(position);
                                name_temp = name.get(position);
                                new PostTask().execute();
                            }
                            else{
                                if(SaveSharedPreference.getEmail(getApplicationContext()).isEmpty()){
                                    Toast.makeText(getApplicationContext(), R.string.login_register_first, Toast.LENGTH_SHORT).show();
                                }
                                else {
                                    goods_id_temp = cat.id_array.get(position);
                                    name_temp = name.get(position);
                                    new PostTask().execute();
                                }
                            }
                        }
                    });

                    list.setOnScrollListener(new AbsListView.OnScrollListener() {

                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                        }

                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem,
                                             int visibleItemCount, int totalItemCount) {
                            // Example: first visible 12, 8 visible and 20 in total give
                            // lastInScreen 20, so the end is reached.
                            int lastInScreen = firstVisibleItem + visibleItemCount;
                            currentPosition = firstVisibleItem;
                            visibleItem = visibleItemCount;

                            // Because firstVisibleItem must be nonzero, no further page loads
                            // while the whole list fits on screen without scrolling.
                            if ((lastInScreen == totalItemCount) && !(isLoadMore) && firstVisibleItem != 0) {
                                if(!"true".equals(cat.error)) {
                                    // The current count becomes the offset at which setList reads
                                    // the next page.
                                    total = totalItemCount;
                                    isLoadMore = true;
                                    currentPage++;
                                    new GetTask().execute();
                                }
                            }
                        }
                    });
                }
                //Get last position that make sure continue read from last
                if (list != null) {
                    // A new adapter resets the scroll, so the list goes back to the first item
                    // that was visible before the load.
                    list.setSelectionFromTop(currentPosition,0);
                }
                // Cleared after a successful load, so the next scroll to the end can fetch another
                // page.
                isLoadMore = false;
            }
        }
    }

}
