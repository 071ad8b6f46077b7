/*
 * A profile form that opens filled from the values kept by SaveSharedPreference and LoginInfo.
 * Pressing OK runs LoadingTask. Its onPreExecute copies every field into the activity's string
 * fields on the main thread, doInBackground posts those copies as a form to the updateuser
 * endpoint with the stored key, and onPostExecute either shows a connection toast or stores the
 * same copies locally and closes the screen.
 */
package com.talnenia.discoveryjapan;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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

/**
 * Edits the signed-in user's profile: opens with the stored one, OK sends it (updateuser) and
 * stores it.
 */
public class EditProfileActivity extends ActionBarActivity {

	/**
	 * The views are bound in onCreate and read only on the main thread. The _s strings and
	 * gender_update hold the snapshot the task sends and then stores.
	 */
	EditText firstname,lastname,homephone,mobilephone,address;
	DateDisplayPicker birthday;
	Spinner gender;
	Button ok;
	int gender_update;
	String firstname_s,lastname_s,birthday_s,homephone_s,mobilephone_s,address_s;
	public Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_profile);
		// The application context is kept so the task can still show toasts and reach preferences
		// after finish() has closed this activity.
		context = getApplicationContext();

		firstname = (EditText) findViewById(R.id.firstname);
		lastname = (EditText) findViewById(R.id.lastname);
		birthday = (DateDisplayPicker) findViewById(R.id.birthday);
		gender = (Spinner) findViewById(R.id.gender);
		mobilephone = (EditText) findViewById(R.id.mobilephone);
		homephone = (EditText) findViewById(R.id.homephone);
		address = (EditText) findViewById(R.id.address);
		ok = (Button) findViewById(R.id.ok);

		firstname.setText(SaveSharedPreference.getFirstName(this));
		lastname.setText(SaveSharedPreference.getLastName(this));
		birthday.setText(SaveSharedPreference.getBirthday(this));
		mobilephone.setText(SaveSharedPreference.getMobile(this));
		homephone.setText(SaveSharedPreference.getHomephone(this));
		address.setText(SaveSharedPreference.getAddress(this));
		// the spinner's position is the gender number the service uses
		if (LoginInfo.gender >= 0 && LoginInfo.gender < gender.getCount()) {
			gender.setSelection(LoginInfo.gender);
		}

		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click starts a new task, but onPreExecute disables OK at once, so a second
				// click cannot start another request while one is running.
				new LoadingTask().execute();
			}
		});
	}

	private class LoadingTask extends AsyncTask<String, Integer, String> {
		/**
		 * Ten seconds, used both as the connect timeout and as the read timeout.
		 */
		int TIMEOUT_VALUE = 10000;
		int network_error=0;

		@Override
		protected void onPreExecute() {
			// Reset on each run so an error from an earlier run does not block saving.
			network_error = 0;
			ok.setEnabled(false);
			// Views may only be read on the main thread, so the values are copied here for
			// doInBackground to use.
			firstname_s = firstname.getText().toString();
			lastname_s = lastname.getText().toString();
			birthday_s = birthday.getText().toString();
			gender_update = gender.getSelectedItemPosition();
			mobilephone_s = mobilephone.getText().toString();
			homephone_s = homephone.getText().toString();
			address_s = address.getText().toString();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						TIMEOUT_VALUE);
				HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_VALUE);
				HttpClient httpclient = new DefaultHttpClient(httpParameters);
				HttpPost httppost = new HttpPost(ServiceAddress.base() + "updateuser");
				// The stored API key identifies the user to the service; the header is sent as it
				// is stored.
				httppost.addHeader("Authorization",SaveSharedPreference.getAPI(context));
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("platform","Android"));
				nameValuePairs.add(new BasicNameValuePair("firstname", firstname_s));
				nameValuePairs.add(new BasicNameValuePair("lastname", lastname_s));
				nameValuePairs.add(new BasicNameValuePair("birthday", birthday_s));
				// The spinner position is sent as the gender number, matching how onCreate selects
				// it.
				nameValuePairs.add(new BasicNameValuePair("gender", Integer.toString(gender_update)));
				nameValuePairs.add(new BasicNameValuePair("mobilephone", mobilephone_s));
				nameValuePairs.add(new BasicNameValuePair("homephone", homephone_s));
				nameValuePairs.add(new BasicNameValuePair("address", address_s));
				// The form is URL-encoded as UTF-8, so names or addresses with non-ASCII letters
				// keep their characters.
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				// The reply is not read; success is judged only by whether an IOException was
				// thrown.
				httpclient.execute(httppost);

			} catch (ClientProtocolException e) {
			} catch (IOException e) {
				// A timeout or an unreachable host lands here and turns the result into the toast
				// path.
				network_error = 1;
			}
			return "Done";
		}

		@Override
		protected void onPostExecute(String result) {
			// OK comes back in both outcomes, so after a failed send the user can press it again.
			ok.setEnabled(true);
			if (network_error == 1) {
				Toast.makeText(context, R.string.no_connection, Toast.LENGTH_SHORT).show();
			} else {
				// Local state changes only after a send that did not fail, so the stored profile
				// and LoginInfo.gender match what was sent, and reopening the screen shows these
				// values.
				LoginInfo.gender = gender_update;
				SaveSharedPreference.setName(context, firstname_s, lastname_s);
				SaveSharedPreference.setUserInfo(context, birthday_s, address_s, homephone_s, mobilephone_s);
				Toast.makeText(context, R.string.saved, Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}
}
