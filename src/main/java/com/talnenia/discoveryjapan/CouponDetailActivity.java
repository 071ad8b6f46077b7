/*
 * Shows one coupon, fetched by id from the "coupondetail" endpoint, and lets the user invalidate
 * it through "invalidatecoupon". onCreate reads the id from the Intent extra, hides and greys the
 * validate button, and starts LoadingTask. LoadingTask stores the parsed fields in activity
 * fields, and its onPostExecute copies them into the views and then enables the button.
 * ValidateTask posts the id together with the coupon_code that LoadingTask stored, so it relies on
 * a load having finished first; the button stays disabled until then. Both tasks choose the
 * Authorization header the same way: a registered user's key, else a stored anonymous key, else a
 * newly registered anonymous key that is saved.
 */
package com.talnenia.discoveryjapan;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponDetailActivity extends ActionBarActivity {

    String jsonStr;

    /**
     * Taken from the "coupon_id" extra; 0 when the extra is missing, and then sent as "0" to both
     * endpoints.
     */
    int coupon_id;
    String string;
    /**
     * Boxed Boolean set from the response's "error" field; the check in LoadingTask unboxes it, so
     * it must be set before that comparison.
     */
    Boolean error;
    String result;

    TextView brandname;
    CircleImageView imageView;
    TextView coupon;
    TextView description;
    TextView expire_date;
    TextView  fb_coupon, www_coupon, twitter_coupon, ig_coupon;
    ImageButton validate_coupon;

    ImageLoader imgLoader;

    /**
     * Filled by LoadingTask from the last element of the result array and read by its
     * onPostExecute; ValidateTask also sends coupon_code.
     */
    String brand_name;
    String coupon_code;
    String brand_img;
    String detail;
    String website;
    String twitter;
    String instagram;
    String facebook;
    String expire;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_detail);

        imgLoader = new ImageLoader(CouponDetailActivity.this);

        coupon_id = getIntent().getIntExtra("coupon_id", 0);

        coupon = (TextView) findViewById(R.id.couponcode_coupondetail);
        brandname = (TextView) findViewById(R.id.name_coupondetail);
        description = (TextView) findViewById(R.id.detail_coupondetail);
        fb_coupon = (TextView) findViewById(R.id.fb_coupon);
        ig_coupon = (TextView) findViewById(R.id.ig_coupon);
        www_coupon = (TextView) findViewById(R.id.www_coupon);
        twitter_coupon = (TextView) findViewById(R.id.twitter_coupon);
        imageView = (CircleImageView) findViewById(R.id.img_coupondetail);
        expire_date = (TextView) findViewById(R.id.expire_date);
        validate_coupon = (ImageButton) findViewById(R.id.validate_coupon);
        // Disabled, hidden and greyed until LoadingTask has filled coupon_code, so ValidateTask
        // cannot be started from the button before the code is known.
        validate_coupon.setEnabled(false);
        validate_coupon.setVisibility(View.INVISIBLE);
        validate_coupon.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);

        //Assign localized sizes
        int width;
        int height;
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;
        // The button is 12% of the screen height tall and 70% of the screen width wide; on a 1080
        // by 1920 display that is 230.4 and 756, set as 230 and 756 pixels.
        double heightSearchSize = height*0.12;
        double heightThreeSize = width * 0.7;
        ViewGroup.LayoutParams params = validate_coupon.getLayoutParams();
        params.height = (int) heightSearchSize;
        params.width = (int) heightThreeSize;

        validate_coupon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Runs the invalidate request off the UI thread.
                new ValidateTask().execute();
            }
        });

        new LoadingTask().execute();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_coupon_detail, menu);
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
     * Posts the coupon id and code as a form; network_error holds 0 for success, 1 for a transport
     * failure, and 2 when the server reports an error or the reply is not valid JSON;
     * onPostExecute turns each value into its own toast.
     */
    private class ValidateTask extends AsyncTask<String, Integer, String> {
        int network_error = 0;
        protected void onPreExecute (){
        }

        @Override
        protected String doInBackground(String... params) {
            try{
                String url =  ServiceAddress.base() + "invalidatecoupon";
                //creating POST data
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("coupon_id", Integer.toString(coupon_id)));
                nameValuePairs.add(new BasicNameValuePair("coupon_code", coupon_code));

                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
                // Connect and socket read timeouts of 5000 milliseconds each.
                HttpConnectionParams.setSoTimeout(httpParameters, 5000);

                HttpClient httpClient = new DefaultHttpClient(httpParameters);

                //set http POST method
                HttpPost httpPost = new HttpPost(url);
                // UrlEncodedFormEntity encodes the pairs as a form body; for id 12 the body starts
                // with coupon_id=12, followed by &coupon_code= and the code.
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                //If user has already register, set the authorization as the generated API Key
                if ((SaveSharedPreference.getUserName(getApplicationContext())).length() != 0)
                    httpPost.addHeader("Authorization", SaveSharedPreference.getAPI(getApplicationContext()));
                //If register for unknown user
                 else {
                    if ((SaveSharedPreference.getUnknownAPI(getApplicationContext())).length() != 0)
                        httpPost.addHeader("Authorization", SaveSharedPreference.getUnknownAPI(getApplicationContext()));
                    //First run by an unknown user: register and store the key
                    else  {
                        String unknown_api = UnknownRegister.getUnknownRegister(getApplicationContext());
                        SaveSharedPreference.setUnknownAPIKey(getApplicationContext(), unknown_api);
                        // The header value is read back from the preferences just written rather
                        // than taken from unknown_api.
                        httpPost.addHeader("Authorization", SaveSharedPreference.getUnknownAPI(getApplicationContext()));
                    }
                }

                //Execute http POST
                HttpResponse httpResponse = httpClient.execute(httpPost);
                // The body is read whatever the HTTP status, so an error response with a JSON body
                // still reaches the "error" check below.
                InputStream iStream = httpResponse.getEntity().getContent();

                InputStreamReader isr = new InputStreamReader(iStream);

                BufferedReader r = new BufferedReader(isr);

                StringBuilder total = new StringBuilder();
                String line;
                while ((line = r.readLine()) != null) {
                    total.append(line);
                }

                jsonStr = total.toString();
                // getBoolean accepts a JSON boolean or the text true or false; a missing key or
                // any other value throws JSONException, which also maps to 2.
                if (new JSONObject(jsonStr).getBoolean("error"))
                    network_error = 2;

            } catch (ClientProtocolException e) {
                // ClientProtocolException is a subclass of IOException, so it has to be caught
                // first; both map to 1.
                network_error = 1;
            } catch (IOException e) {
                network_error = 1;
            } catch (JSONException e) {
                network_error = 2;
            }

            return "Done";
        }

        @Override
        protected void onPostExecute(String result) {
            if (network_error == 1) {
                Toast.makeText(getApplicationContext(), R.string.no_connection, Toast.LENGTH_SHORT).show();
            }
            else if (network_error == 2) {
                Toast.makeText(getApplicationContext(), "Coupon could not be invalidated", Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(getApplicationContext(), "Coupon has been invalidated! Thank you", Toast.LENGTH_SHORT).show();
                // Hides the button after success, so the same coupon cannot be submitted again
                // from this screen.
                validate_coupon.setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * Fetches the coupon's details with a GET and keeps them in the activity's fields; only I/O
     * failures set network_error, so after a JSON failure onPostExecute still fills the views.
     */
    private class LoadingTask extends AsyncTask<String, Integer, String> {
        int network_error = 0;
        protected void onPreExecute (){
        }

        @Override
        protected String doInBackground(String... params) {
            HttpClient httpClient = new DefaultHttpClient();
            try {
                String url =  ServiceAddress.base() + "coupondetail";
                //creating GET query parameters
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                nameValuePairs.add(new BasicNameValuePair("coupon_id", Integer.toString(coupon_id)));
                HttpClient httpClientGet = new DefaultHttpClient();
                // URLEncodedUtils.format builds the query string; for id 12 the request URL ends
                // in coupondetail?coupon_id=12.
                String paramsString = URLEncodedUtils.format(nameValuePairs, "UTF-8");
                HttpGet httpGet = new HttpGet(url+"?"+paramsString);

                //If user has already register, set the authorization as the generated API Key
                if ((SaveSharedPreference.getUserName(getApplicationContext())).length() != 0)
                        httpGet.addHeader("Authorization", SaveSharedPreference.getAPI(getApplicationContext()));
                    //If register for unknown user
                else {
                    if ((SaveSharedPreference.getUnknownAPI(getApplicationContext())).length() != 0)
                            httpGet.addHeader("Authorization", SaveSharedPreference.getUnknownAPI(getApplicationContext()));
                        //First run by an unknown user: register and store the key
                    else  {
                            String unknown_api = UnknownRegister.getUnknownRegister(getApplicationContext());
                            SaveSharedPreference.setUnknownAPIKey(getApplicationContext(), unknown_api);
                            httpGet.addHeader("Authorization", SaveSharedPreference.getUnknownAPI(getApplicationContext()));
                    }
                }

                HttpResponse httpResponse = httpClientGet.execute(httpGet);

                InputStream iStream = httpResponse.getEntity().getContent();

                InputStreamReader isr = new InputStreamReader(iStream);

                BufferedReader r = new BufferedReader(isr);

                StringBuilder total = new StringBuilder();
                String line;
                while ((line = r.readLine()) != null) {
                    total.append(line);
                }

                jsonStr = total.toString();
                try{
                    JSONObject jObject = new JSONObject(jsonStr);

                    // Unlike in CouponActivity, "error" is read here with getBoolean, not as text.
                    error = jObject.getBoolean("error");
                    result  = jObject.getString("result");

                    if (error == false) {
                        JSONArray jObjectResult = new JSONArray(result);
                        // Every element overwrites the same fields, so with several elements the
                        // last one wins; with an empty array the fields stay null.
                        for (int i = 0; i < jObjectResult.length(); i++){
                            string = jObjectResult.getString(i);
                            JSONObject object = new JSONObject(string);

                           brand_name = object.getString("brand_name");
                           coupon_code = object.getString("coupon_code");
                            brand_img = object.getString("brand_image");
                           detail = object.getString("detail");
                            website = object.getString("website");
                            twitter = object.getString("twitter");
                            instagram = object.getString("instagram");
                            facebook = object.getString("facebook");
                            expire = object.getString("usable_date");

                        }
                    }

                } catch (JSONException e) {
                    // Only logged; network_error stays 0, so onPostExecute still runs, and string
                    // concatenation shows any field left null as the text null, e.g. "Facebook:
                    // null".
                    e.printStackTrace();
                }
            } catch (ClientProtocolException e) {
                network_error = 1;
            } catch (IOException e) {
                network_error = 1;
            }
            return "Done";
        }

        @Override
        protected void onPostExecute(String result) {
            if (network_error == 1) {
                Toast.makeText(getApplicationContext(), R.string.no_connection, Toast.LENGTH_SHORT).show();
                // Returns before touching the views, so the button stays disabled and hidden when
                // the load fails.
                return;
            }
            brandname.setText(getString(R.string.name_coupon_detail) + brand_name);
            coupon.setText(getString(R.string.code_coupon_detail) + coupon_code);
            description.setText(detail);
            imgLoader.DisplayImage(brand_img, imageView);
            expire_date.setText(getString(R.string.expire_date) + expire);
            fb_coupon.setText("Facebook: " + facebook);
            www_coupon.setText("Website: " + website);
            twitter_coupon.setText("Twitter: " + twitter);
            ig_coupon.setText("Instagram: " + instagram);
            // Enabling, showing and clearing the grey filter make the button usable now that
            // LoadingTask has finished.
            validate_coupon.setEnabled(true);
            validate_coupon.setVisibility(View.VISIBLE);
            validate_coupon.getBackground().setColorFilter(null);
        }
    }
}
