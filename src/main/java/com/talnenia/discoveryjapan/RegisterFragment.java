/*
 * Shows a registration form with email, password and confirmation fields, and sends it to the
 * server's register endpoint. Two text watchers compare the password fields on every edit and set
 * pwd_error, which the submit button checks before it copies the field text into fields and starts
 * LoadingTask. The task posts the form off the UI thread and stores the server's error and message
 * strings in this fragment's fields. onPostExecute reads them back to show either a no-connection
 * toast or a notice dialog, and an error of "false" leads through a second dialog to
 * LoginFragment.
 */
package com.talnenia.discoveryjapan;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends Fragment {
    EditText password,email,confirm_password;
    ImageButton submit;
    TextView error_edit;
    private Context context;
    ResizeImage resize = new ResizeImage();
    RelativeLayout background;
    Drawable bgDrawAble;
    String password_s,email_s,confirm_password_s;
    private ProgressDialog pDialog;
    private AlertDialog.Builder alertDialogBuilder;
    private EditText edt;
    private String json = "";
    /**
     * jsonStr, error and message are written by LoadingTask.doInBackground on a worker thread and
     * read afterwards in onPostExecute and its dialog listener; device_id is set once in
     * onCreateView and sent as the udid field.
     */
    String jsonStr,
            error,
            message,
            device_id;
    /**
     * 0 when password and confirmation matched at the last edit, 1 otherwise. Starting at 1 means
     * submit does nothing until a watcher has seen a match, and two empty fields count as a match
     * once either watcher has run.
     */
    int pwd_error = 1;

    private JSONObject jObj = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        rootView = inflater.inflate(
                R.layout.fragment_register, container, false);

        context = getActivity();

        password = (EditText) rootView.findViewById (R.id.password_r);
        email = (EditText) rootView.findViewById (R.id.email_r);
        confirm_password = (EditText) rootView.findViewById (R.id.con_password_r);
        submit = (ImageButton) rootView.findViewById (R.id.submit);
        // A static flag read from checkClick picks which host layout gets the register background:
        // 0 selects the tabActivity view and any other value the startDialogActivity view. The
        // cast and the call below assume that view exists in the current activity.
        if(checkClick.dialog_check == 0) {
            background = (RelativeLayout) getActivity ().findViewById (R.id.tabActivity);
        } else {
            background = (RelativeLayout) getActivity ().findViewById (R.id.startDialogActivity);
        }
        background.setBackgroundResource (R.drawable.bg_register);
        error_edit = (TextView) rootView.findViewById (R.id.password_check);

        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE ));
        device_id = telephonyManager.getDeviceId();
        TextView login = (TextView) rootView.findViewById(R.id.register_login_button);
        TextView email_tag = (TextView) rootView.findViewById(R.id.email_tag);
        TextView password_tag = (TextView) rootView.findViewById(R.id.password_tag);
        TextView con_pass_tag = (TextView) rootView.findViewById(R.id.con_password_tag);

        // The screen size in pixels drives the label margins below, so the form is placed relative
        // to screen height rather than at fixed offsets.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int x = size.x;
        int y = size.y;

        ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) email_tag.getLayoutParams();
        // A quarter of the height, truncated by the int cast: on a screen 1920 px tall, the email
        // label sits 480 px from the top.
        params2.topMargin = (int) (y*0.25);
        email_tag.setLayoutParams(params2);

        ViewGroup.MarginLayoutParams params3 = (ViewGroup.MarginLayoutParams) password_tag.getLayoutParams();
        // Three percent of the height: 1920 * 0.03 = 57.6, which the cast cuts down to 57 px.
        params3.topMargin = (int) (y*0.03);
        password_tag.setLayoutParams(params3);

        ViewGroup.MarginLayoutParams params4 = (ViewGroup.MarginLayoutParams) con_pass_tag.getLayoutParams();
        con_pass_tag.setLayoutParams(params4);

        // The login link swaps this fragment for LoginFragment inside whichever container holds
        // this fragment's root view, found through the id of the root view's parent.
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment newFragment = new LoginFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(((ViewGroup)getView().getParent()).getId(), newFragment);
                transaction.commit();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // The field text is copied here on the UI thread, so the background task reads
                // plain strings and never touches the views.
                if (pwd_error ==0) {
                    password_s = password.getText().toString();
                    email_s = email.getText().toString();
                    confirm_password_s = confirm_password.getText().toString();
                    new LoadingTask().execute();
                }
            }
        });

        // Both watchers run the same comparison, so editing either field refreshes the match
        // message and pwd_error. A match is shown in 12 sp text and a mismatch in 10 sp.
        confirm_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                String strPass1 = password.getText().toString();
                String strPass2 = confirm_password.getText().toString();
                if (strPass1.equals(strPass2) ) {
                    error_edit.setText(getString(R.string.password_match));
                    error_edit.setTextSize(12);
                    pwd_error = 0;
                    password_s = strPass1;
                }
                else {
                    error_edit.setText(getString(R.string.password_unmatch));
                    error_edit.setTextSize(10);
                    pwd_error = 1;
                }
            }
        });

        // Mirrors the confirmation watcher, because changing the first password after the
        // confirmation was typed can make or break the match.
        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                String strPass1 = password.getText().toString();
                String strPass2 = confirm_password.getText().toString();
                if ( strPass2.equals(strPass1) ) {
                    error_edit.setText(getString(R.string.password_match));
                    error_edit.setTextSize(12);
                    pwd_error = 0;
                    password_s = strPass1;
                }
                else {
                    error_edit.setText(getString(R.string.password_unmatch));
                    error_edit.setTextSize(10);
                    pwd_error = 1;
                }
            }
        });

        return rootView;
    }

    /**
     * Returns true at the first connected network it finds, checking Wi-Fi, then mobile, then the
     * active network. It returns false when all three give null or unconnected info.
     */
    private boolean isNetworkConnected() {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetwork != null && wifiNetwork.isConnected()) {
            return true;
        }
        NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileNetwork != null && mobileNetwork.isConnected()) {
            return true;
        }
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        }

        return false;
    }

    /**
     * Runs the registration request in three steps. onPreExecute shows a progress dialog,
     * doInBackground makes the HTTP call and parses the reply, and onPostExecute dismisses the
     * dialog and reports the outcome using network_error, error and message.
     */
    private class LoadingTask extends AsyncTask<String, Integer, String> {
        /**
         * 10 * 1000 ms = 10 seconds, used for both the connection timeout and the socket read
         * timeout.
         */
        int TIMEOUT_VALUE = 10*1000;
        int network_error = 0;

        @Override
        protected void onPreExecute() {
            network_error = 0;
            pDialog = new ProgressDialog(context);
            pDialog.setTitle("Contacting Servers");
            pDialog.setMessage("Registering ...");
            pDialog.setIndeterminate(false);
            // Cancelling the dialog only closes it; the task itself is not cancelled, so the
            // request still completes and onPostExecute still runs.
            pDialog.setCancelable(true);
            pDialog.show();

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_VALUE);
                HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_VALUE);

                HttpClient httpclient = new DefaultHttpClient(httpParameters);
                HttpPost httppost;
                httppost = new HttpPost(ServiceAddress.base() + "register");

                // Only platform, udid, email and password come from the device or the user; the
                // other profile fields are sent as fixed values, "-" for most and "1" for gender.
                List<NameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("platform", "Android"));
                nameValuePairs.add(new BasicNameValuePair("udid", device_id));
                nameValuePairs.add(new BasicNameValuePair("email", email_s));
                nameValuePairs.add(new BasicNameValuePair("password", password_s));
                nameValuePairs.add(new BasicNameValuePair("firstname", "-"));
                nameValuePairs.add(new BasicNameValuePair("lastname", "-"));
                nameValuePairs.add(new BasicNameValuePair("gender", "1"));
                nameValuePairs.add(new BasicNameValuePair("birthday", "-"));
                nameValuePairs.add(new BasicNameValuePair("mobilephone", "-"));
                nameValuePairs.add(new BasicNameValuePair("homephone", "-"));
                nameValuePairs.add(new BasicNameValuePair("address", "-"));

                // Encodes the pairs as an application/x-www-form-urlencoded request body.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                InputStream is = entity.getContent();
                StringBuffer buffer = new StringBuffer();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));

                String line = null;
                // Reads the whole response body line by line, adding a newline back after each
                // line, before any parsing starts.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");
                }
                if (buffer.length() == 0) {

                }
                jsonStr = buffer.toString();
                // The body must be a JSON object with "error" and "message" keys. A missing key or
                // a reply that is not JSON throws JSONException, which is handled like a network
                // failure, so the user sees the no-connection toast.
                JSONObject jObject = new JSONObject(jsonStr);
                error = jObject.getString("error");
                message = jObject.getString("message");
            } catch (ClientProtocolException e) {
                network_error = 1;
            } catch (IOException e) {
                network_error = 1;
            } catch (JSONException e) {
                e.printStackTrace();
                network_error = 1;
            }

            return "Done";
        }

        @Override
        protected void onPostExecute(String result) {
            // Any caught exception leads here; otherwise the server's message is shown whatever
            // its error value is.
            if ( network_error == 1) {
                pDialog.dismiss();
                Toast.makeText(context,R.string.no_connection, Toast.LENGTH_SHORT).show();
            } else {
                pDialog.dismiss();
                alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setTitle(R.string.notice);
                alertDialogBuilder
                        .setMessage(message);
                // The Done button checks the server's error string. Only the exact value "false"
                // leads on to the edit-profile notice; any other value, including null, just
                // closes the dialog.
                alertDialogBuilder.setNeutralButton(R.string.done, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if ("false".equals(error)) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                            alertDialog.setTitle(R.string.notice);
                            alertDialog.setMessage(R.string.edit_profile);
                            alertDialog.setNeutralButton(R.string.done, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                    // Replaces this fragment with LoginFragment in the same way as
                                    // the login link. This relies on the fragment's view still
                                    // existing when the second Done is pressed.
                                    transaction.replace(((ViewGroup)getView().getParent()).getId(), new LoginFragment());
                                    transaction.commit();
                                }
                            });
                            alertDialog.setCancelable(true);
                            alertDialog.show();
                        }
                    }
                });
                alertDialogBuilder.setCancelable(true);

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                super.onPostExecute(result);
            }
        }
    }
}
