/*
 * Shows the signed-in user's name, email and win/lose score from SaveSharedPreference, along with
 * a spinner whose entries are Profile, Edit and Coupon. Choosing Edit runs LoadingTask, which
 * fetches the user's details with the stored API key and saves them into LoginInfo and
 * SaveSharedPreference. It then opens EditProfileActivity, while choosing Coupon opens
 * CouponActivity. NetworkTask pings a host and then starts LoadingTask, passing its outcome
 * through the networkResult field. The progress bar and the enabled state of rootView bracket each
 * fetch.
 */
package com.talnenia.discoveryjapan;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends Fragment{

	ResizeImage resize = new ResizeImage();
	/**
	 * Written by NetworkTask.onPostExecute as "true" or "false" and read by
	 * LoadingTask.doInBackground before it contacts the server.
	 */
	String networkResult;
	Fragment newFragment = new Fragment();
	int width,height;
	String error = "";
	RelativeLayout background;
	private Context context;
	Spinner setting;
	ProgressBar profile_spinner;
	/**
	 * Kept as a field so that LoadingTask can disable and re-enable it around the request.
	 */
	View rootView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_profile, container,false);
		context = this.getActivity();
		LoginInfo info = new LoginInfo();
    	TextView winScore = (TextView) rootView.findViewById(R.id.win_score);
    	TextView loseScore = (TextView) rootView.findViewById(R.id.lose_score);
    	TextView user_id = (TextView) rootView.findViewById(R.id.user_id);
    	TextView user_email = (TextView) rootView.findViewById(R.id.user_email);
    	TextView user_id_overflow = (TextView) rootView.findViewById(R.id.user_id_overflow);
    	TextView user_email_overflow = (TextView) rootView.findViewById(R.id.user_email_overflow);
    	profile_spinner = (ProgressBar) rootView.findViewById(R.id.progressBar_profile);
    	// The tabActivity view is looked up without a fallback, so the host activity's layout must
    	// contain it.
    	background = (RelativeLayout) getActivity().findViewById(R.id.tabActivity);
    	background.setBackgroundResource(R.drawable.bg_profile);
    	
    	setting = (Spinner) rootView.findViewById(R.id.spinner_profile);
    	LinearLayout linearlayout_4 = (LinearLayout) rootView.findViewById(R.id.linearLayout4);
      	
      	
      	// Tints the indeterminate progress drawable dark grey by multiplying it with an opaque
      	// colour.
      	profile_spinner.getIndeterminateDrawable().setColorFilter(0xFF303030, PorterDuff.Mode.MULTIPLY);
    	
    	String[] array_en = { "Profile", "Edit", "Coupon" };
    	String[] array_th = { "โปรไฟล์", "แก้ไข", "คูปอง" };

    	// Both arrays must keep the same entry order, because the listener below acts on positions
    	// 1 and 2.
    	if (Locale.getDefault().getLanguage().equals("th")){
    		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_profile , array_th);
    		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    		setting.setAdapter(adapter);
    	}else{
    		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_profile , array_en);
    		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    		setting.setAdapter(adapter);
    	}
    	RelativeLayout win_lose = (RelativeLayout) rootView.findViewById(R.id.Container);
    	winScore.setText(String.valueOf(SaveSharedPreference.getWin(getActivity())));// set score win from shareprefference
    	loseScore.setText(String.valueOf(SaveSharedPreference.getLose(getActivity()))); // set score lose from shareprefference
    	Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		width = size.x;
		height = size.y;
		// The score panel's height is 55% of the screen height. On a 1920-pixel screen that is
		// 1056, and the bottom margin of linearLayout4 becomes 422 (1056 * 0.4 = 422.4,
		// truncated).
		double doubleSize = height * 0.55;
		int editTextSize = (int) doubleSize;
		ViewGroup.LayoutParams paramsThree = win_lose.getLayoutParams();
		paramsThree.height = editTextSize;
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) linearlayout_4.getLayoutParams();
		params.bottomMargin = (int) (doubleSize * 0.4); 
		linearlayout_4.setLayoutParams(params);
		ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) winScore.getLayoutParams();
		// The win and lose scores are pushed apart by margins of 55% of the screen width, for
		// example 594 pixels on a 1080-pixel screen.
		params2.rightMargin = (int) (width * 0.55); 
		winScore.setLayoutParams(params2);
		ViewGroup.MarginLayoutParams params3 = (ViewGroup.MarginLayoutParams) loseScore.getLayoutParams();
		params3.leftMargin = (int) (width * 0.55); 
		loseScore.setLayoutParams(params3);
		
		// The lengths decide only the overflow marker; both branches install the same 15-character
		// LengthFilter, which TextView also applies to setText. A 20-character name shows its
		// first 15 characters, followed by "..." in the overflow view.
		int user_id_length = SaveSharedPreference.getUserName(getActivity()).length();
		int user_email_length = SaveSharedPreference.getEmail(getActivity()).length();
		if(user_id_length>15){
			InputFilter[] FilterArray = new InputFilter[1];
			FilterArray[0] = new InputFilter.LengthFilter(15);
			user_id.setFilters(FilterArray);
			user_id.setText(SaveSharedPreference.getUserName(getActivity()));
			user_id_overflow.setText("...");
		}else{
			InputFilter[] FilterArray = new InputFilter[1];
			FilterArray[0] = new InputFilter.LengthFilter(15);
			user_id.setFilters(FilterArray);
			user_id.setText(SaveSharedPreference.getUserName(getActivity()));
			user_id_overflow.setText(null);
		}
			
		// The same rule applies to the email: more than 15 characters shows the "..." marker,
		// while 15 or fewer clears it.
		if(user_email_length>15){
			InputFilter[] FilterArray = new InputFilter[1];
			FilterArray[0] = new InputFilter.LengthFilter(15);
			user_email.setFilters(FilterArray);
			user_email.setText(SaveSharedPreference.getEmail(getActivity()));
			user_email_overflow.setText("...");
		}else{
			InputFilter[] FilterArray = new InputFilter[1];
			FilterArray[0] = new InputFilter.LengthFilter(15);
			user_email.setFilters(FilterArray);
			user_email.setText(SaveSharedPreference.getEmail(getActivity()));
			user_email_overflow.setText(null);
		}
			
		
  
		setting.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				// Each action resets the selection to 0 first. A Spinner reports only changes of
				// selection, so this lets the user pick the same entry again, and the resulting
				// call with position 0 does nothing.
				public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

					if (position == 1) {
						// Without a connection, the fetch is skipped and only a toast appears.
						if(isNetworkConnected()){
					        setting.setSelection(0);
							new LoadingTask().execute();
						}else{
					        setting.setSelection(0);
							Toast.makeText(context, R.string.no_connection, Toast.LENGTH_SHORT).show();
						}
					}else if(position == 2){
				        setting.setSelection(0);
						Intent i = new Intent(context, CouponActivity.class);
						startActivity(i);
					}

					
				}
		

				public void onNothingSelected(AdapterView<?> parentView) {

				}

			});
		
    	return rootView;
	}
	


	/**
	 * Same test as in LoginFragment: true if Wi-Fi, mobile or the active network reports
	 * connected.
	 */
	private boolean isNetworkConnected() {
		  ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		  NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		  NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		  NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		  if ((wifiNetwork != null && wifiNetwork.isConnected()) || (mobileNetwork != null && mobileNetwork.isConnected())
		      || (activeNetwork != null && activeNetwork.isConnected())) {
		    return true;
		  }
		  return false;
		}
	
	/**
	 * Checks reachability by running one ping to ServiceAddress.pingHost(). An exit code of 0
	 * yields "true", any other code or any exception yields "false", and onPostExecute stores that
	 * text in networkResult before starting LoadingTask.
	 */
	private class NetworkTask extends AsyncTask<String, Integer, String>{

	    @Override
	    protected void onPreExecute() {
	    	
	   
	    	
	    }

		@Override
		protected String doInBackground(String... arg0) {
		    
		    String text = null;
		    try {
		        //"www.google.com" etc.. URL you want to ping
		        Process p1 = java.lang.Runtime.getRuntime().exec("ping -c 1 " + ServiceAddress.pingHost());    
		        int returnVal = p1.waitFor();
		        boolean reachable = (returnVal==0);

		        text = String.valueOf(reachable);
		    } catch (Exception e) {        
		    	text = "false";
		        e.printStackTrace();        
		    }

		    return text;
		}
	    
		 @Override
		    protected void onPostExecute(String result) {
			networkResult = result;
			new LoadingTask().execute();
			
		 }
	}
	
	/**
	 * Fetches the user record for the edit screen; network_error becomes 1 on an I/O failure, an
	 * unparseable reply, or a reply whose error flag is true.
	 */
	private class LoadingTask extends AsyncTask<String, Integer, String>
	{
		
		int network_error = 0;
		int TIMEOUT_VALUE = 10000;
		@Override
		protected void onPreExecute() {
			profile_spinner.setVisibility(View.VISIBLE);
			rootView.setEnabled(false);
		}
		
		@Override
		protected String doInBackground(String... params) {
			
			if (networkResult != "false"){
			URL myUrlA = null;
			HttpURLConnection connectionA = null;
			try {
				// A GET to the user endpoint, authenticated by the API key that LoginFragment
				// saved after login.
				myUrlA = new URL(ServiceAddress.base() + "user");
			
				connectionA = (HttpURLConnection) myUrlA.openConnection();
				
				// The value from SaveSharedPreference.getAPI goes into the Authorization header
				// exactly as stored.
				connectionA.setRequestProperty("Authorization", SaveSharedPreference.getAPI(context));
				connectionA.setConnectTimeout(TIMEOUT_VALUE);
				connectionA.setReadTimeout(TIMEOUT_VALUE);
				
				InputStream iStreamA = connectionA.getInputStream();
				InputStreamReader isrA = new InputStreamReader(iStreamA);
				BufferedReader rA = new BufferedReader(isrA);
				StringBuilder totalA = new StringBuilder();
				String lineA;
				// Lines are joined without separators, which leaves valid JSON intact since JSON
				// strings cannot contain raw line breaks.
				while ((lineA = rA.readLine()) != null) {
					totalA.append(lineA);
				}
				String jsonStr = totalA.toString();
				try {
					// The reply mirrors the login call but uses the key result: a string holding a
					// JSON array of user objects. Each object is stored into LoginInfo and
					// SaveSharedPreference, with the last entry winning.
					JSONObject jObject = new JSONObject(jsonStr);
					LoginInfo.error_edit = jObject.getBoolean("error");
					LoginInfo.result_edit = jObject.getString("result");
					
					if(!LoginInfo.error_edit){
						JSONArray array  = new JSONArray(LoginInfo.result_edit);
			            for(int n =0;n <array.length();n++){
			            	String string = array.getString(n);
			            	JSONObject object = new JSONObject(string);
			            	LoginInfo.birthday = object.getString("birthday");
			            	LoginInfo.homephone = object.getString("homephone");
			            	LoginInfo.address = object.getString("address");
			            	LoginInfo.mobile = object.getString("mobilephone");
			            	LoginInfo.firstname = object.getString("firstname");
			            	LoginInfo.lastname = object.getString("lastname");
			            	LoginInfo.gender = object.getInt("gender");
			            	SaveSharedPreference.setName(context, LoginInfo.firstname, LoginInfo.lastname);
			            	SaveSharedPreference.setUserInfo(context, LoginInfo.birthday, LoginInfo.address, LoginInfo.homephone, LoginInfo.mobile);
			            }
						

					} else {
						// A server-side error is reported to the user the same way as a network
						// failure.
						network_error = 1;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					network_error = 1;
				}
			} catch (MalformedURLException e) {

			} catch (IOException e) {
				network_error =1 ;
			} finally {
				// Disconnecting in finally releases the connection after both success and failure.
				if (connectionA != null) {
					connectionA.disconnect();
				}
			}
			}
		return "Done";
	}
	
	@Override
	protected void onPostExecute(String result) {
		// In both branches the spinner is hidden and the view re-enabled before the outcome is
		// shown.
		if(network_error == 1){
			profile_spinner.setVisibility(View.INVISIBLE);
			rootView.setEnabled(true);
			Toast.makeText(context, R.string.no_connection, Toast.LENGTH_SHORT).show();
			network_error = 0;
		}else{

		profile_spinner.setVisibility(View.INVISIBLE);
		rootView.setEnabled(true);
		// the user may have left this screen while the profile was fetched
		if(isAdded()){
		Intent in = new Intent(getActivity(), EditProfileActivity.class);
		startActivity(in);
		}
		}
	}
	}
	
}// end profileFragment
