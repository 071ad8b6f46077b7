/*
 * Shows the login form, sends the entered email and password to the server's login endpoint on a
 * background task, and on success stores the returned user data in LoginInfo, ProfileInfo and
 * SaveSharedPreference. onCreateView sizes the views from the screen size and wires up the
 * register link and the login button. The button copies the field text into password_s and email_s
 * before starting LoadingTask, which reads them on the background thread. Results travel through
 * network_error and the static LoginInfo fields to onPostExecute. That method shows a notice and,
 * on success, moves on to the profile screen.
 */
package com.talnenia.discoveryjapan;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment{
	EditText email,password,confirm_password,name;
	private EditText edt;
	Button login;
	RelativeLayout background;
	String username,login_name,password_s,confirm_password_s,name_s,email_s,login_password,notice;
	TextView register;
	private AlertDialog.Builder alertDialogBuilder;
	Drawable bgDrawAble;
	Display display;
	Point size;
	int width,height,intWidthSize,intHeightSize;
	private Context context;
	/**
	 * Created anew in each LoadingTask.onPreExecute and dismissed in its onPostExecute.
	 */
	private ProgressDialog pDialog;
	ResizeImage resize = new ResizeImage();
	private String json = "";
	private JSONObject jObj = null;
	String jsonStr = null;

	/**
	 * Holds the user object parsed last in doInBackground; with several array entries, only the
	 * final one remains here.
	 */
	JSONObject object;
	double widthSize,heightSize;
	LoginInfo info = new LoginInfo();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_login, container,false );
		
		context = this.getActivity();
		// The screen size in pixels drives the layout below; for example, a 1080 x 1920 display
		// gives width 1080 and height 1920.
		display = getActivity().getWindowManager().getDefaultDisplay();
		size = new Point();
		display.getSize(size);
		width = size.x;
		height = size.y;
		heightSize = height * 0.5;
		widthSize = width * 0.2;
		intWidthSize = (int) widthSize;
		intHeightSize = (int) heightSize;
		login = (Button) rootView.findViewById(R.id.login_user);
		// The button's height comes from 20% of the screen width and its width from 50% of the
		// screen height, so a 1080 x 1920 screen gives a button 216 high and 960 wide.
		ViewGroup.LayoutParams paramsThree = login.getLayoutParams();
		paramsThree.height = intWidthSize;
		paramsThree.width = intHeightSize;
		password = (EditText) rootView.findViewById(R.id.password_edit);
		email = (EditText) rootView.findViewById(R.id.email_edit);
		TextView email_txt = (TextView) rootView.findViewById(R.id.email_txt);
		TextView password_txt = (TextView) rootView.findViewById(R.id.password_txt);
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) email_txt.getLayoutParams();
		// Top margins scale with screen height: on a 1920-pixel screen the email label sits 422
		// pixels down (1920 * 0.22 = 422.4, truncated) and the password label gets 19 (19.2,
		// truncated).
		params.topMargin = (int) (height * 0.22); 
		email_txt.setLayoutParams(params);
		ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) password_txt.getLayoutParams();
		params2.topMargin = (int) (height * 0.01); 
		password_txt.setLayoutParams(params2);
		
		// The host activity differs by flow. When checkClick.dialog_check is 0, the background
		// belongs to the tabActivity layout, otherwise to startDialogActivity, and the same flag
		// decides where a successful login leads.
		if(checkClick.dialog_check ==0){
    		background = (RelativeLayout) getActivity().findViewById(R.id.tabActivity);
		}else{
			background = (RelativeLayout) getActivity().findViewById(R.id.startDialogActivity);
		}
		background.setBackgroundResource(R.drawable.bg_login);


		register = (TextView) rootView.findViewById(R.id.register);
		register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Fragment newFragment = new RegisterFragment(); //create object of fragment
				// The container id is read from this view's parent, so RegisterFragment takes the
				// slot this fragment occupies.
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				//  framelayout replace with object fragmentified
				transaction.replace(((ViewGroup) (LoginFragment.this.getView().getParent())).getId(), newFragment);
				transaction.commit(); // commit the fragment file

			}
		});
		
		login.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				
				// Field text is copied here on the UI thread so that doInBackground reads plain
				// strings instead of touching views.
				password_s = password.getText().toString();
				email_s = email.getText().toString();
				
				new LoadingTask().execute();


			}
			
		});
		
		return rootView;
	}

		
	private class LoadingTask extends AsyncTask<String, Integer, String>
	{
		/**
		 * Set to 1 by any HTTP, I/O or JSON failure in doInBackground; onPostExecute reads it to
		 * choose between the toast and the notice dialog.
		 */
		int network_error = 0;
		/**
		 * Ten seconds, applied both to establishing the connection and to waiting for data.
		 */
		int TIMEOUT_VALUE = 10000;
		@Override
		protected void onPreExecute() {
			network_error = 0;
			pDialog = new ProgressDialog(context);
			pDialog.setTitle("Contacting Servers");
			pDialog.setMessage("Logging In ...");
			pDialog.setIndeterminate(false);
			// Cancelling only hides the dialog; the request keeps running and onPostExecute still
			// reports its outcome.
			pDialog.setCancelable(true);
			pDialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) {
			try {

			HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			// The default value is zero, that means the timeout is not used.
			
			HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_VALUE);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_VALUE);
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpPost httppost = new HttpPost(ServiceAddress.base() + "login"); // make sure the url is correct.
			//add your data
	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	        // The request is a form-encoded POST with three fields: platform, email and password.
	        nameValuePairs.add(new BasicNameValuePair("platform","Android"));
	        nameValuePairs.add(new BasicNameValuePair("email", email_s));
	        nameValuePairs.add(new BasicNameValuePair("password", password_s));
	     
	          httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	         //Execute HTTP Post Request
	          	HttpResponse response = httpclient.execute(httppost);
				
				HttpEntity en = response.getEntity();	
				InputStream is = en.getContent();
	            String line = null;
	            StringBuffer sb = new StringBuffer();
	            InputStreamReader isr = new InputStreamReader(is);
	            BufferedReader br = new BufferedReader(isr);
	            // The appended newlines are whitespace to the JSON parser and do not change the
	            // result.
	            while ((line = br.readLine()) != null) {
	                sb.append(line+"\n");
	            }
				 
	            jsonStr = sb.toString();
	            
	            // The expected reply is an object with a boolean error and a string message. On
	            // error, message is text for the user; on success it holds a JSON array encoded as
	            // a string, each element itself a JSON object string.
	            JSONObject jObject = new JSONObject(jsonStr);
	            LoginInfo.error = jObject.getBoolean("error");
	            LoginInfo.message = jObject.getString("message");
	            if(!LoginInfo.error){
            
		            JSONArray array  = new JSONArray(LoginInfo.message);
		            // Every element overwrites the same static fields and preferences, so with
		            // several entries the last one wins, and an empty array leaves earlier values
		            // in place.
		            for(int n =0;n <array.length();n++){
		            	LoginInfo.string = array.getString(n);
		            	object = new JSONObject(LoginInfo.string);
		            	LoginInfo.username = object.getString("username");
		            	LoginInfo.email_s = object.getString("email");
		            	LoginInfo.win = object.getInt("win");
		            	LoginInfo.lose = object.getInt("lose");
		            	LoginInfo.apikey = object.getString("apikey");
		            	ProfileInfo.win = LoginInfo.win;
		            	ProfileInfo.lose = LoginInfo.lose;
		            	// Persists the credentials, score and API key, which ProfileFragment later
		            	// reads back through SaveSharedPreference.
		            	SaveSharedPreference.setUserName(context, LoginInfo.username, password_s,email_s);
		            	SaveSharedPreference.setScore(context, ProfileInfo.win, ProfileInfo.lose);
		            	SaveSharedPreference.setAPIKey(context, LoginInfo.apikey);
		            }
	            } 
		     	
			} catch (ClientProtocolException e) {
				network_error = 1;
			} catch (IOException e) {
				network_error =1 ;
			} catch (JSONException e) {
				e.printStackTrace();
				network_error = 1;
			}
			// The return value is fixed; the outcome travels through network_error and LoginInfo
			// instead.
			return "Done";
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Any failure, including a reply that is not the expected JSON, shows only the
			// no-connection toast.
			if(network_error == 1){
			 pDialog.dismiss();
			 Toast.makeText(context, R.string.no_connection, Toast.LENGTH_SHORT).show();
			}else{
			
			pDialog.dismiss();
				
		   		alertDialogBuilder = new AlertDialog.Builder(context);
				 // set title
				alertDialogBuilder.setTitle(R.string.notice);
				// On a rejected login, the server's own message text is shown.
				if(LoginInfo.error){
					alertDialogBuilder.setMessage(LoginInfo.message);
				}else
				{						
					alertDialogBuilder.setMessage(R.string.login_success);
				}
				
				// Click
				alertDialogBuilder.setNeutralButton(R.string.ok,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						// isAdded guards against the user having left the fragment before pressing
						// OK, since getFragmentManager and getView need an attached fragment with
						// a view.
						if(!LoginInfo.error && isAdded()){
							if(checkClick.dialog_check == 0){
					    		Fragment newFragment = new ProfileFragment(); //create object of fragment
								FragmentTransaction transaction = getFragmentManager().beginTransaction();
								//  framelayout replace with object fragmentified
								transaction.replace(((ViewGroup) (LoginFragment.this.getView().getParent())).getId(), newFragment);
								transaction.commit(); // commit the fragment file
					    	}else{
					    		// In the dialog flow, success opens TabActivity with the extra
					    		// check = 1 and finishes the current activity.
					    		Intent i = new Intent(context, TabActivity.class);
								i.putExtra("check", 1);
								startActivity(i);
								getActivity().finish();
					    	}
						}
											
					}
				  });
		    				
				// create alert dialog
				alertDialogBuilder.setCancelable(true);
				alertDialogBuilder.show();
			super.onPostExecute(result);
			}
		}
	}


	

	/**
	 * Returns true if Wi-Fi, mobile or the active network reports connected; the null checks cover
	 * each NetworkInfo that may be absent on the device.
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
   

}// end LoginFragment
