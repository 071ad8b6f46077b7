/*
 * Shows the quiz result screen. It reads the score, full score, coupon text and share text and
 * link from the launching Intent, shows the coupon in a dialog, and prints the score over a win or
 * lose background scaled to the screen. A perfect score counts as a win and any other score as a
 * loss, and in both cases the updated tally is saved. The share button sets up Simple Facebook,
 * logs in and, after login succeeds, publishes a feed post while a progress dialog is showing. A
 * nested background task posts profile form fields to the server with a ten-second timeout.
 */
package com.talnenia.discoveryjapan;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.SessionDefaultAudience;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnPublishListener;
import com.sromku.simple.fb.utils.Logger;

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
import org.json.JSONObject;

public class ScoreActivity extends ActionBarActivity {

	int screenHeight, screenWidth;
	ImageView resultPic;
	ResizeImage resize = new ResizeImage();
	/**
	 * Screen size in pixels, measured in onCreate; used for button sizes, the score margin and
	 * background scaling.
	 */
	int width, height;
	TextView showScore,WinOrLose,winScore,loseScore;
	Dialog dialog;
	Button ok;
	DateDisplayPicker birthday;
	Drawable bgDrawAble;
	EditText firstname,lastname,homephone,mobilephone,address;
	Spinner gender;
	int gender_update;
	int gender_notselected = 0;
	Questions quiz = new Questions();
	private String json = "";
	private JSONObject jObj = null;
	/**
	 * Parsed from the "score" extra; checkScore sets it again in each branch with the same value.
	 */
	int totalScore;
	/**
	 * Score as a percentage of the full score; only exactly 100 counts as a win.
	 */
	float totalScoreFloat;
	public Context context;
	/**
	 * Facebook specific
	 */
	private static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	private static final String APP_NAMESPACE = "YOUR_APP_NAMESPACE";
	private static final String LOG_CAT = "ScoreActivity";
	private SimpleFacebook mSimpleFacebook;
	private ProgressDialog mProgressDialog;
	/**
	 * Holds the win and lose counters that checkScore increments and passes to
	 * SaveSharedPreference.setScore.
	 */
	ProfileInfo info = new ProfileInfo();
	/**
	 * Both come from Intent extras in checkScore and become the description and link of the feed
	 * post in shareFb.
	 */
	String share_detail;
	String share_link;
	Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = this.getWindow();
		// Makes the window draw the system bar backgrounds itself and turns off the translucent
		// status bar, so the status bar is drawn as a solid bar by this window.
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_score);

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		width= size.x;
		height= size.y;
		ImageButton back = (ImageButton) findViewById(R.id.back_Button);
		ImageButton shareFb = (ImageButton) findViewById(R.id.shareFB);
		ViewGroup.LayoutParams params = back.getLayoutParams();
		// Each button is 10% of the screen height and 40% of the width, so on a 1080x1920 screen
		// each is 192 px tall and 432 px wide.
		params.height = (int) (height*0.1);
		params.width = (int) (width*0.4);
		params = shareFb.getLayoutParams();
		params.height = (int) (height*0.1);
		params.width = (int) (width*0.4);

		//get the id
		showScore = (TextView) findViewById(R.id.showScore);
		winScore = (TextView) findViewById(R.id.win_score);
		loseScore = (TextView) findViewById(R.id.lose_score);

		//screen position
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) showScore.getLayoutParams();
		// Pushes the score text down to 24% of the screen height, so on a 1920 px tall screen the
		// margin is 460 px, because (int) truncates 460.8.
		mlp.topMargin = (int) (height*0.24);

		showScore.setLayoutParams(mlp);

		//check score
		checkScore();
	}
	public void checkScore(){
		Intent i = getIntent();
		context=getApplicationContext();
		String score = i.getStringExtra("score");
		String coupon = i.getStringExtra("coupon");
		String fullScore = i.getStringExtra("full_score");
		share_detail = i.getStringExtra("share_detail");
		share_link = i.getStringExtra("share_link");
		// Integer.parseInt throws NumberFormatException if the extra is missing or not a whole
		// number, and that would stop the activity here.
		totalScore = Integer.parseInt(score);
		//Dialog box show the coupon
		final Dialog coupon_dialog = new Dialog(this);
		coupon_dialog.setTitle("Message");
		coupon_dialog.setContentView(R.layout.coupon_dialog);
		TextView message  = (TextView) coupon_dialog.findViewById(R.id.message_coupon_dialog);
		message.setText(coupon);
		Button done = (Button) coupon_dialog.findViewById(R.id.done_coupon_dialog);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				coupon_dialog.dismiss();

			}

		});

		coupon_dialog.show();

		//calculate the grade
		totalScoreFloat = ((float) totalScore / Integer.parseInt(fullScore))*100.0f;
		if(totalScoreFloat==100.0f){
			totalScore = Integer.parseInt(score);
			showScore.setText(Integer.toString(totalScore)+"/"+fullScore);
			info.win += 1;
			// The whole win and lose tally is written, not only the counter that changed.
			SaveSharedPreference.setScore(context,info.win,info.lose);
			Bitmap icon = BitmapFactory.decodeResource(getResources(),
					R.drawable.bg_win);
			// The background is decoded from resources and scaled by ResizeImage to the screen
			// height and width measured in onCreate.
			Bitmap  iconResize = resize.getResizedBitmap(icon, height, width);
			bgDrawAble =  new BitmapDrawable(getResources(),iconResize);
			RelativeLayout background =(RelativeLayout) findViewById(R.id.scoreActivity) ;
			background.setBackground(bgDrawAble);
		}else{
			totalScore = Integer.parseInt(score);
			showScore.setText(Integer.toString(totalScore)+"/"+fullScore );
			info.lose += 1;
			SaveSharedPreference.setScore(context,info.win,info.lose);
			Bitmap icon = BitmapFactory.decodeResource(getResources(),
					R.drawable.bg_lose);
			Bitmap  iconResize = resize.getResizedBitmap(icon, height, width);
			bgDrawAble =  new BitmapDrawable(getResources(),iconResize);
			RelativeLayout background =(RelativeLayout) findViewById(R.id.scoreActivity) ;
			background.setBackground(bgDrawAble);
		}
	}
	/**
	 * Click handler that closes this screen and goes back to the previous activity.
	 */
	public void returnToSelect(View v) {
		finish();
	}
	public void onDestroy() {
		super.onDestroy();
		finish();
	}

	public void onStop() {
		super.onStop();
	}


	@Override
	public void onResume() {
		super.onResume();
		// get the most recent instance of the Simple Facebook
		mSimpleFacebook = SimpleFacebook.getInstance(this);

	}


	@Override
	public void onPause() {
		super.onPause();

	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_score, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * A new configuration is built and set globally on every click, before login is called on the
	 * instance fetched in onResume. Because setAskForAllPermissionsAtOnce is false, the profile
	 * permission and the publish permission are requested in separate steps.
	 */
	public void shareFb(View v){
		// set the configuration for the session
		Permission[] permissions = new Permission[] {
				Permission.PUBLIC_PROFILE,
				Permission.PUBLISH_ACTION,
		};


		SessionDefaultAudience defaultAudience = SessionDefaultAudience.FRIENDS;

		SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
				.setAppId(APP_ID)
				.setNamespace(APP_NAMESPACE)
				.setPermissions(permissions)
				.setDefaultAudience(defaultAudience)
				.setAskForAllPermissionsAtOnce(false)
				.build();

		SimpleFacebook.setConfiguration(configuration);

		Logger.DEBUG_WITH_STACKTRACE = true;
		OnLoginListener onLoginListener = new OnLoginListener() {

			@Override
			public void onFail(String reason) {
			}

			@Override
			public void onException(Throwable throwable) {
			}

			@Override
			public void onThinking() {
			}

			@Override
			public void onLogin() {
				// post the result to the user's wall
				final Feed feed = new Feed.Builder()
						.setMessage("Discovery Japan")
						.setName("Discovery Japan")
						.setCaption("Discovery Japan")
						.setDescription(share_detail)
						.setPicture("http://media.example/wp-content/uploads/2015/03/feature-graphic.png")
						.setLink(share_link)
						.build();
				// onThinking opens the progress dialog, and each of the three outcomes closes it
				// through hideDialog.
				mSimpleFacebook.publish(feed, new OnPublishListener() {
					@Override
					public void onThinking() {
						showDialog();
					}

					@Override
					public void onException(Throwable throwable) {
						hideDialog();
					}

					@Override
					public void onFail(String reason) {
						hideDialog();
					}

					@Override
					public void onComplete(String response) {
						hideDialog();
					}
				});
			}

			@Override
			public void onNotAcceptingPermissions(Permission.Type type) {
				// Tells the user which kind of permission was declined, using the Permission.Type
				// name.
				Toast.makeText(ScoreActivity.this, String.format("You didn't accept %s permissions", type.name()), Toast.LENGTH_SHORT).show();
			}

		};

		mSimpleFacebook.login(onLoginListener);

	}



	/**
	 * Creates the progress dialog on first use and reuses the same instance afterwards.
	 */
	protected void showDialog(){
		if (mProgressDialog == null) {
			setProgressDialog();

		}
		mProgressDialog.show();
	}
	/**
	 * The checks cover a publish that ends before the dialog was ever created, and a dialog that
	 * is already closed.
	 */
	protected void hideDialog(){
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	private void setProgressDialog(){
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle("Please Wait...");
		mProgressDialog.setMessage("Post to Wall...");
	}
	/**
	 * Takes a capture of the first child of the decor view from its drawing cache. The bitmap is
	 * copied before the cache is turned off, because turning the cache off releases the cached
	 * bitmap.
	 */
	public static Bitmap takeScreenshot(Activity mActivity) {
		ViewGroup parentView = (ViewGroup) mActivity.getWindow().getDecorView();
		ViewGroup decorChild = (ViewGroup) parentView.getChildAt(0);
		decorChild.setDrawingCacheEnabled(true);
		decorChild.buildDrawingCache();
		Bitmap drawingCache = decorChild.getDrawingCache(true);
		Bitmap bitmap = Bitmap.createBitmap(drawingCache);
		decorChild.setDrawingCacheEnabled(false);
		return bitmap;

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// pass the result on to Simple Facebook so its login and publish callbacks run
		mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Sends the profile fields and gender_update as a URL-encoded form POST to the "updateuser"
	 * endpoint of ServiceAddress.base(), with the stored API value in the Authorization header.
	 * The network_error flag is set on the background thread and read in onPostExecute on the UI
	 * thread.
	 */
	private class LoadingTask extends AsyncTask<String, Integer, String> {
		/**
		 * Used in milliseconds for both the connect timeout and the socket read timeout.
		 */
		int TIMEOUT_VALUE = 10000;
		int network_error=0;

		@Override
		protected void onPreExecute() {
			// Reset on each run so that an error from an earlier run does not carry over.
			network_error = 0;
			Toast.makeText(context, R.string.saved, Toast.LENGTH_SHORT)
					.show();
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
				httppost.addHeader("Authorization",SaveSharedPreference.getAPI(getApplicationContext()));
				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("platform","Android"));
				nameValuePairs.add(new BasicNameValuePair("firstname",firstname.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("lastname", lastname.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("birthday", birthday.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("gender", Integer.toString(gender_update)));
				nameValuePairs.add(new BasicNameValuePair("mobilephone", mobilephone.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("homephone", homephone.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("address", address.getText().toString()));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				// Execute HTTP Post Request
				httpclient.execute(httppost);

			} catch (ClientProtocolException e) {
			} catch (IOException e) {
				// Connection and read timeouts are IOExceptions, so they also end up here.
				network_error = 1;
			}
			// The result string is fixed; success or failure is passed to onPostExecute only
			// through network_error.
			return "Done";

		}

		@Override
		protected void onPostExecute(String result) {
			// On failure the form dialog stays open and a no-connection toast is shown; otherwise
			// the dialog is closed.
			if (network_error == 1) {
				Toast.makeText(context, R.string.no_connection,
						Toast.LENGTH_SHORT).show();
			} else {
				dialog.dismiss();
			}
		}

	}
}
