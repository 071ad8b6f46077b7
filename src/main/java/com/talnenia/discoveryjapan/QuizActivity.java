/*
 * Runs one timed multiple-choice quiz, from download to score submission. LoadingTask fetches the
 * questions for the quiz id passed in the launching intent, along with each question's image and
 * up to four answers, into resultRow and then reveals the start button. startQuiz shows the first
 * question, and each answer click or timer expiry records a line in msg and calls setNextQuestion.
 * That method either shows the next question or, after the last one, starts PostTask. PostTask
 * sends the score and answer log and, on success, hands the returned coupon and share data to
 * ScoreActivity.
 */
package com.talnenia.discoveryjapan;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import android.os.CountDownTimer;
import android.support.v7.app.ActionBarActivity;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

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

public class QuizActivity extends ActionBarActivity{
	/**
	 * Answer buttons in the order of idArray, so button j shows slot j of the current question's
	 * four-entry block in resultRow's choice lists.
	 */
	Button bt[]=new Button[4];
	TextView  questionView,timerView,quizDetail;
	private static final String LOG_CAT = "QuizActivity";
	String jsonStr="";
	/**
	 * Parsed quiz data. Each question appends one entry to the per-question lists and exactly four
	 * to the choice lists, so question q's answers sit at indexes 4q to 4q+3.
	 */
	Questions resultRow = new Questions();
	/**
	 * Created only by setQuiz, so it stays null until startQuiz runs; onDestroy relies on
	 * startCountdown to avoid cancelling a null timer.
	 */
	CountDown countDownTimer;
	/**
	 * Index of the question on screen; the two offsets below are always four times it, e.g. the
	 * third question gives index 2 and offsets 8.
	 */
	int currentQuestion = 0;
	int currentChoice = 0;
	int currentRightChoice = 0;
	/**
	 * Incremented once per clicked answer whose correct flag is 1; fullScore is set to the number
	 * of questions parsed.
	 */
	int score = 0;
	int fullScore = 0;
	int quizid = 0;
	/**
	 * Set to 1 by startQuiz, which marks that countDownTimer exists.
	 */
	int startCountdown = 0;
	int height,width;
	/**
	 * halfHeight is actually a third of the screen height and quarterHeight a quarter, both from
	 * integer division before widening to double.
	 */
	double halfHeight,quarterHeight;
	String[] choice_quiz = new String[4];
	int[] right_quiz = new int[4];
	/**
	 * Maps each shown choice text to its correct flag so onClickAnswer can score a click from the
	 * button's text.
	 */
	checkAnswer check = new checkAnswer();
	HomeInfo home = new HomeInfo();
	ResizeImage resize = new ResizeImage();
	ImageView urlImage;
	ArrayList<String> title_array = new ArrayList<String>();
	ArrayList<Integer> type_array = new ArrayList<Integer>();
	/**
	 * Slot order of the four answer buttons; index i here becomes bt[i].
	 */
	private static final int[] idArray={R.id.choice_1,R.id.choice_2,R.id.choice_3,R.id.choice_4};
	String buttonText;
	ViewSwitcher switcher;
	Button refresh_quiz,start;
	LinearLayout no_conn_layout;
	Button refresh_internet;
	Dialog error_dialog;
	String quiztitle;
	String quiz_detail;
	Drawable bgDrawAble;
	ProgressBar spinner;
	Intent intent;
	String coupon,share_link,share_detail;
	Context context;
	/**
	 * Answer log sent as "data" by PostTask: one "questionId,buttonNumber,correctValue#" entry per
	 * question, with "id,0,0#" when time ran out.
	 */
	StringBuilder msg = new StringBuilder();
	int screenWidth;
	int screenHeight;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_quiz);
	    Window w = getWindow();
	    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	    
	    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	    context = this.getApplicationContext();
	    switcher = (ViewSwitcher) findViewById(R.id.profileSwitcher);
	   
	    //no_connection_layout
	    no_conn_layout = (LinearLayout) findViewById(R.id.no_connection_dialog);
	    //ดูขนาดหน้าจอ
	    ImageView timer = (ImageView)findViewById(R.id.timer_icon);
	    // Screen size drives every later size; on a 1080x1920 display halfHeight is 640 and
	    // quarterHeight is 480.
	    Display display = getWindowManager().getDefaultDisplay();
	    Point size = new Point();
	    display.getSize(size);
		width = size.x;
		height = size.y;
		halfHeight = (height/3);
		quarterHeight = (height/4);
	    //Resize bg ตามหน้าจอ
	    double heightButtonSize = height*0.5;
	    double widthButtonSize = width*0.2;
	    Bitmap icon = BitmapFactory.decodeResource(this.getResources(),R.drawable.bg_info);
	    // The info background is scaled to the full screen so it fills the switcher before the
	    // quiz starts.
	    Bitmap iconResize = resize.getResizedBitmap(icon,height,width);
	    bgDrawAble = new BitmapDrawable(this.getResources(), iconResize);
	    switcher.setBackground(bgDrawAble);
	    //Detail
	    quizDetail = (TextView)findViewById(R.id.quizDetail);
	    questionView=(TextView)findViewById(R.id.questionView);
	    urlImage = (ImageView) findViewById(R.id.urlImage);
	    start = (Button)findViewById(R.id.start_quiz);
	    // The start button's height comes from widthButtonSize and its width from
	    // heightButtonSize, so on 1080x1920 it is 216 tall and 960 wide.
	    ViewGroup.LayoutParams params = start.getLayoutParams();
	    params.height = (int)widthButtonSize;
	    params.width = (int)heightButtonSize;
	    //Resize timer icon
	    ViewGroup.LayoutParams params1 = timer.getLayoutParams();
	    params1.height = (int) (height*0.15);
	    params1.width = (int) (height*0.15);
	    //Resize URL Image
	    ViewGroup.LayoutParams params2 = urlImage.getLayoutParams();
	    params2.height = (int) (height*0.3);
	    params2.width = (int) (width*0.3);
	    //margin
	    ViewGroup.MarginLayoutParams params3 = (ViewGroup.MarginLayoutParams) quizDetail.getLayoutParams();
	    params3.topMargin = (int) (height*0.3);
	    quizDetail.setLayoutParams(params3);
	    
	    for (int i=0; i<4;++i){
	        bt[i]=(Button)findViewById(idArray[i]);               
	    }
	    refresh_quiz = (Button) findViewById(R.id.quiz_refresh);
	    refresh_quiz.setVisibility(View.INVISIBLE);
	    spinner = (ProgressBar) findViewById(R.id.progressBar);
	    timerView=(TextView)findViewById(R.id.timerView);
	    Intent intent=getIntent();
	    // Quiz id defaults to 0 when the extra is absent; the name and full detail text are shown
	    // later once loading ends.
	    quizid=intent.getIntExtra("quiz_id", 0);
	    quiztitle = intent.getStringExtra("quiz_name");
	    quiz_detail = intent.getStringExtra("full_detail");
	    //***step button to refresh again***//
	    refresh_quiz.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Retry after a failed load only when a network is up; the button is hidden again
				// so it cannot start a second load at the same time.
				if(isNetworkConnected()){
					new LoadingTask().execute();
					refresh_quiz.setVisibility(View.INVISIBLE);
				}else{
					Toast.makeText(context, R.string.no_connection, Toast.LENGTH_SHORT).show();
				}
				
			}
	    	
	    });	
	    // First load starts right away; the start button is revealed only by
	    // LoadingTask.onPostExecute on success.
	    new LoadingTask().execute();
	    
		
		}

	//ตรวจสอบการเชื่อมต่อ
	private boolean isNetworkConnected() {
		ConnectivityManager cm =
		        (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		 NetworkInfo WiFiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	        NetworkInfo _3GInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	        NetworkInfo activeInfo = cm.getActiveNetworkInfo();
	        // Counts as connected if Wi-Fi, mobile or the active network reports connected; any of
	        // them may be null when the device lacks that network.
	        return ((WiFiInfo != null && WiFiInfo.isConnected())
	        		|| (_3GInfo != null && _3GInfo.isConnected())
	        		|| (activeInfo != null && activeInfo.isConnected()));
	}
	
	/**
	 * Submits the finished quiz. A failure of any kind only sets network_error, and onPostExecute
	 * then offers a retry dialog instead of moving to the score screen.
	 */
	private class PostTask extends AsyncTask<String,Integer,String>{
		//ตั้งค่า timeout
		int TIMEOUT_VALUE = 10000;
		 int network_error = 0;
		@Override
		protected void onPreExecute(){
			// Buttons are disabled so no click can append to msg or call setNextQuestion again
			// while the submission is in flight.
			bt[0].setEnabled(false);
			bt[1].setEnabled(false);
			bt[2].setEnabled(false);
			bt[3].setEnabled(false);
		}
		@Override
		protected String doInBackground(String... params) {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_VALUE);
			HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_VALUE);
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			// Both connection and socket timeouts are 10 seconds; a timeout surfaces as an
			// IOException and takes the error path.
			HttpPost httppost = new HttpPost(ServiceAddress.base() + "endquiz");
			//Set header รายละเอียด authorization

			httppost.addHeader("Authorization",SaveSharedPreference.getAPI(context));	        
			try {
			    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			    nameValuePairs.add(new BasicNameValuePair("goods_id", Integer.toString(quizid)));
			    nameValuePairs.add(new BasicNameValuePair("score", Integer.toString(score)));
			    // result_id holds the value from the last question parsed, since LoadingTask
			    // overwrites it for each question.
			    nameValuePairs.add(new BasicNameValuePair("result_id", Integer.toString(resultRow.result_id)));
			    // The whole answer log goes in one form field; the quiz id is sent under the name
			    // goods_id.
			    nameValuePairs.add(new BasicNameValuePair("data", msg.toString()));
			    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			    HttpResponse response = httpclient.execute(httppost);
				InputStream is = response.getEntity().getContent();
				//Read the content of an object as a string
		        InputStreamReader isr = new InputStreamReader(is);
		        BufferedReader r = new BufferedReader(isr);
		        StringBuilder total = new StringBuilder();
		        String line;
		        while ((line = r.readLine()) != null) {
		            total.append(line);
		        }
		        jsonStr = total.toString();
		        // All three keys must exist; a missing key throws JSONException, which shows the
		        // error dialog rather than opening ScoreActivity with null extras.
		        JSONObject jObject = new JSONObject(jsonStr);
		        //ดึงค่าคูปอง share_link share_detail ออกจาก Json
		        coupon = jObject.getString("message");
		        share_link = jObject.getString("share_link");
		        share_detail = jObject.getString("share_detail");
			} catch (ClientProtocolException e) {
				 network_error = 1;
			} catch (IOException e) {
				 network_error = 1;
			}
			catch(JSONException e){
				 network_error = 1;
			 }
			// The returned string is unused; success or failure is carried by network_error.
			return "Done";
			
		}
		@Override
		protected void onPostExecute(String result) {
			// The dialog cannot be dismissed by an outside touch, so the retry button is the way
			// onward.
			if(network_error == 1){
				error_dialog = new Dialog(QuizActivity.this);
				error_dialog.setTitle(R.string.error);
				error_dialog.setContentView(R.layout.no_connection_dialog);
				error_dialog.setCanceledOnTouchOutside(false);
				error_dialog.show();
				refresh_internet = (Button) error_dialog.findViewById(R.id.refresh_internet_button);
				refresh_internet.setEnabled(true);
				refresh_internet.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						// A new PostTask is needed because an AsyncTask instance can execute only
						// once; disabling the button first stops a double tap from submitting
						// twice.
						refresh_internet.setEnabled(false);
						error_dialog.dismiss();
						new PostTask().execute();
						
					}
					
				});
				
			}else{
				// Score and full score travel as strings, not ints.
				intent = new Intent(QuizActivity.this,ScoreActivity.class);
				String s = Integer.toString(score);
				String ss = Integer.toString(fullScore);
				intent.putExtra("coupon", coupon);
				intent.putExtra("score", s);
				intent.putExtra("full_score", ss);
				intent.putExtra("share_link", share_link);
				intent.putExtra("share_detail", share_detail);
				startActivity(intent);
				// Finishing removes the quiz from the back stack so Back does not return to a
				// completed quiz.
				finish();
			 }
		}
	}
	
	/**
	 * Downloads and parses the quiz on a background thread. Any IOException, including an image
	 * download, or a JSONException marks the whole load failed.
	 */
	private class LoadingTask extends AsyncTask<String, Integer,String > {
		int TIMEOUT_VALUE = 10000;
		 int network_error = 0;
		 byte [] encodedBytes ;
		@Override
		protected void onPreExecute(){
			
			network_error = 0;
			// a retry starts from empty lists, not after a load that failed partway
			resultRow = new Questions();
		}
		 
	    protected String doInBackground(String... param ) {
	            HttpURLConnection connection = null;
	            try {
	                  // The current time in milliseconds is appended as the last path segment,
	                  // which makes every request URL distinct.
	                  URL url = new URL( ServiceAddress.base() + "quiz/"+(quizid)+"/" + System.currentTimeMillis());
	                  connection = (HttpURLConnection) url.openConnection();
	                  connection.setConnectTimeout(TIMEOUT_VALUE);
	                  connection.setReadTimeout(TIMEOUT_VALUE);
	                  // Authorization precedence: a logged-in user's key first, then a stored
	                  // anonymous key, and only when both are empty a newly registered anonymous
	                  // key, which is saved for later runs.
	                  if(SaveSharedPreference.getUserName(context).length() != 0){
	  					connection.setRequestProperty("Authorization",SaveSharedPreference.getAPI(context));
	  				}else if(SaveSharedPreference.getUnknownAPI(context).length() != 0){
	  					connection.setRequestProperty("Authorization",SaveSharedPreference.getUnknownAPI(context));
	  				}else{
	  					String unknown_api = UnknownRegister.getUnknownRegister(context);
	  					SaveSharedPreference.setUnknownAPIKey(context, unknown_api);
	  					connection.setRequestProperty("Authorization",unknown_api);
	  				}
	                  InputStream iStream = connection.getInputStream();
	                  
			  	        //Read the content of an object as a string
				        InputStreamReader isr = new InputStreamReader(iStream);
				        BufferedReader r = new BufferedReader(isr);
				        StringBuilder total = new StringBuilder();
				        String line;
				        while ((line = r.readLine()) != null) {
				            total.append(line);
				        }
				        jsonStr = total.toString();
				        JSONObject jObject;
					try {
						jObject = new JSONObject(jsonStr);
						// "result" is read as text and parsed again as an array; getString on an
						// array value returns its JSON text.
						resultRow.result = jObject.getString("result");
						JSONArray jObjectResult = new JSONArray(resultRow.result);
				          for (int i = 0; i < jObjectResult.length(); i++) {
					        if (i < jObjectResult.length()) {
					        	// Set on every pass to the array length, so it ends as the
					        	// question count.
					        	fullScore = jObjectResult.length();
					        	resultRow.string = jObjectResult.getString(i);
					          JSONObject object;
						      object = new JSONObject(resultRow.string);
								//get each object from Json Array
								resultRow.title = object.getString("question");
								resultRow.timeCount = object.getInt("timecount");
								resultRow.result_id = object.getInt("result_id");
								resultRow.id = object.getInt("quiz_id");
								resultRow.ans = object.getString("answer");
								resultRow.history_id = object.getInt("history_id");
								// An empty url becomes the sentinel "none", which both the image
								// download below and setQuiz test.
								if(!object.getString("url").isEmpty()){
									resultRow.url = object.getString("url");
								}else{
									resultRow.url = "none";
								}
						    }else {
						    	resultRow.title = "none";
						    	 resultRow.id = 0;
					    		 resultRow.type = 0;
					    		 resultRow.ans = "none";
					    		 resultRow.history_id = 0;
						    	 resultRow.url = "none";
					         }	
							   resultRow.title_array.add(resultRow.title);
							  
							   resultRow.id_array.add(resultRow.id);
							   resultRow.url_array.add(resultRow.url);
							   // questions without an image get no bitmap
							   Bitmap myBitmap = null;
							   // The image is fetched here in the background so setQuiz can show
							   // it without network access; the bitmap list stays aligned with the
							   // other per-question lists.
							   if(!resultRow.url.equals("none")){
								URL url_img = new URL(resultRow.url);
								HttpURLConnection connection_img = (HttpURLConnection) url_img.openConnection();
								connection_img.setDoInput(true);
								connection_img.connect();
								myBitmap = BitmapFactory.decodeStream(connection_img.getInputStream());
							   }
								resultRow.bitmapArray.add(myBitmap);
							   resultRow.type_array.add(resultRow.type);
							   resultRow.timeCount_array.add(resultRow.timeCount);
							   // Always four answer slots per question: with three answers the
							   // fourth becomes "none", 0, 0, and answers beyond four are dropped,
							   // which keeps the stride setQuiz and onClickAnswer use.
							   int ii = 0;
							   //Answers
							   do{
								   JSONArray answerArray = new JSONArray(resultRow.ans);
								   if(ii < answerArray.length()){
									   resultRow.ansString = answerArray.getString(ii);
									   JSONObject ansObject = new JSONObject(resultRow.ansString);
									   resultRow.choice = ansObject.getString("choice");
									   resultRow.right = ansObject.getInt("correct");
									   resultRow.answer_quiz_id = ansObject.getInt("answer_id");
									   resultRow.choice_array.add(resultRow.choice);
									   resultRow.right_array.add(resultRow.right);
									   resultRow.choice_id_array.add(resultRow.answer_quiz_id);
								   }else {
									   resultRow.choice = "none";
									   resultRow.right = 0;
									   resultRow.answer_quiz_id = 0;
									   resultRow.choice_array.add(resultRow.choice);
									   resultRow.right_array.add(resultRow.right);
									   resultRow.choice_id_array.add(resultRow.answer_quiz_id);
						         }
						         ii++;
							   }while(ii < 4);
					      }
					} catch (JSONException e) {
						e.printStackTrace();
						// A malformed response is treated like a network failure, so the refresh
						// button appears.
						network_error = 1;
					} 
					}
	              catch (MalformedURLException e) {
	  		   } catch (IOException e) {
	  		       // Covers connection, read and image download failures alike.
	  		       network_error = 1;
	  		   } finally {
	  		          // Runs on every path so the quiz connection is released even when parsing
	  		          // fails.
	  		          if(connection != null) {
	  		             connection.disconnect();
	  		         }
	  		   }
	  		   return "Done";
	           
	    }

	    protected void onPostExecute(String result ) {
	       super.onPostExecute(result);
	       // On failure only the refresh button appears; the start button stays hidden.
	       if(network_error == 1){
	    	   refresh_quiz.setVisibility(View.VISIBLE);
	       }else{
	    	spinner.getIndeterminateDrawable().setColorFilter(0xFF303030, PorterDuff.Mode.MULTIPLY);
	        spinner.setVisibility(View.VISIBLE);
	    	// Shows the spinner for 3 seconds at 1-second ticks, then reveals the description and
	    	// enables start.
	    	CountDownTimer showWait =new CountDownTimer(3000, 1000) {

	   		     public void onTick(long millisUntilFinished) {
	   		     }
	
	   		     public void onFinish() {
	   		         spinner.setVisibility(View.INVISIBLE);
	   		         quizDetail.setText(quiz_detail);
	   		         start.setVisibility(View.VISIBLE);
	   		         start.setEnabled(true);
	   		     }
	   		}.start();
	       	}
	    	
	    }
	}
	//สร้าง Quiz
	public void setQuiz(int quizNo,int choiceNo,int rightChoice){
			// Shows question quizNo and its answer block beginning at choiceNo and rightChoice,
			// which callers keep equal to 4 times quizNo.
			questionView.setText(resultRow.title_array.get(quizNo));
		  	timerView.setText(Integer.toString(resultRow.timeCount_array.get(quizNo)));
			// One second is added so the count starts at the full value, e.g. timecount 10 gives
			// 11000 ms and ticks showing about 10 down to 1 before onFinish.
			countDownTimer = new CountDown(1000*(resultRow.timeCount_array.get(quizNo))+1000,1000);
			countDownTimer.start();
			// A question with an image gets a square box a third of the screen tall; one without
			// gets a transparent quarter-height box that keeps the layout spacing.
			if(resultRow.url_array.get(quizNo) != "none"){
				urlImage.getLayoutParams().height = (int)halfHeight;
				urlImage.getLayoutParams().width = (int)halfHeight;
				urlImage.setVisibility(View.VISIBLE);
				urlImage.setImageBitmap(resultRow.bitmapArray.get(quizNo));
			}else{
				urlImage.setImageResource(android.R.color.transparent);
				urlImage.getLayoutParams().height = (int)quarterHeight;
				urlImage.getLayoutParams().width = (int)quarterHeight;
			}
			ArrayList<String> Array = new ArrayList<String>();
			ArrayList<String> ArrayRight = new ArrayList<String>();
					// Copies the four slots into choice_quiz and right_quiz, reading both with the
					// same offset.
					for(int i = 0; i < 4; ++i){
						choice_quiz[i] = resultRow.choice_array.get(choiceNo+i);
						right_quiz[i] = resultRow.right_array.get(rightChoice+i);
						Array.add(choice_quiz[i]);
						ArrayRight.add(Integer.toString(right_quiz[i]));
								}				

					for(int j = 0;j < 4; ++j){
						// Padded slots are hidden and cleared, so only real answers can be clicked
						// and registered in check.
						if(choice_quiz[j] != "none"){
							check.setAnswer(Array.get(j), ArrayRight.get(j), j);
							bt[j].setVisibility(View.VISIBLE);
							bt[j].setText(Array.get(j));
						}else{
							bt[j].setVisibility(View.INVISIBLE);
							bt[j].setText(null);
						}
					}
						
	}
	
	//สร้าง onClick
	public void startQuiz(View v){
		// Click handler that switches to the quiz background, marks the timer as created and flips
		// the switcher to the question view.
		Bitmap icon = BitmapFactory.decodeResource(this.getResources(),R.drawable.bg_quiz);
		Bitmap iconResize = resize.getResizedBitmap(icon,height,width);
		bgDrawAble = new BitmapDrawable(this.getResources(), iconResize);
		switcher.setBackground(bgDrawAble);
		// Set before setQuiz creates the timer; onDestroy reads it to decide whether a timer
		// exists.
		startCountdown = 1;
		setQuiz(0, 0, 0);
		switcher.showNext();
	}
	public void onDestroy() {
        	super.onDestroy();
        	// Drops references to the downloaded question images; the timer is cancelled only if
        	// startQuiz ever created it.
        	resultRow.bitmapArray.clear();
            if(startCountdown == 1){
            	countDownTimer.cancel();
            }
        }
	public void onStop() {
        	super.onStop();
        	// Shared static flag kept false while this screen is stopped and true after resume.
        	Questions.active = false;
        }
	
	public void onResume() {
        	super.onResume();
        	Questions.active = true;
        }
	public void onPause() {
        	super.onPause();

        }
	
	public void onClickAnswer(View view) {
		 // Each branch differs only in button index k (0 to 3): it scores by the clicked text and
		 // logs the question id, button number k+1 and the correct flag at offset
		 // currentRightChoice+k.
		 switch (view.getId()) {
		 case R.id.choice_1:
			 	buttonText = bt[0].getText().toString();
			 	String s = check.getAnswer(buttonText);
			 	// The stored flag is a string from setQuiz and is parsed back; a value of 1 adds
			 	// one point.
			 	int temp = Integer.parseInt(s);
			 	msg.append(resultRow.id_array.get(currentQuestion));
			 	msg.append(",");
			 	msg.append(1);
			 	msg.append(",");
			 	msg.append(resultRow.right_array.get(currentRightChoice));
			 	msg.append("#");
			 	
			 	if(temp == 1){
			 		score+=1;
			 	}
		        break;
	        case R.id.choice_2:
	        		buttonText = bt[1].getText().toString();
	        		String ss = check.getAnswer(buttonText);
	        		int temp2 = Integer.parseInt(ss);
				 	msg.append(resultRow.id_array.get(currentQuestion));
				 	msg.append(",");
				 	msg.append(2);
				 	msg.append(",");
				 	msg.append(resultRow.right_array.get(currentRightChoice+1));
				 	msg.append("#");
				 	if(temp2 == 1){
				 		score+=1;
				 	}
	        		break;
	        case R.id.choice_3:
	        		buttonText = bt[2].getText().toString();
	        		String sss = check.getAnswer(buttonText);
	        		int temp3 = Integer.parseInt(sss);
				 	msg.append(resultRow.id_array.get(currentQuestion));
				 	msg.append(",");
				 	msg.append(3);
				 	msg.append(",");
				 	msg.append(resultRow.right_array.get(currentRightChoice+2));
				 	msg.append("#");
				 	if(temp3 == 1){
				 		score+=1;
				 	}
	            break;        
	        case R.id.choice_4:
	        		buttonText = bt[3].getText().toString();
	        		String ssss = check.getAnswer(buttonText);
	        		int temp4 = Integer.parseInt(ssss);
				 	msg.append(resultRow.id_array.get(currentQuestion));
				 	msg.append(",");
				 	msg.append(4);
				 	msg.append(",");
				 	msg.append(resultRow.right_array.get(currentRightChoice+3));
				 	msg.append("#");
				 	if(temp4 == 1){
				 		score+=1;
				 	}
	            break;        
		    default:
	            // Only the four choice ids reach this handler; any other view fails loudly.
	            throw new RuntimeException("Unknown button ID");
	    }
		// Every answered click moves on, so each question takes exactly one log entry.
		setNextQuestion();
	}
	
	public void setNextQuestion(){
		
		// Any question but the last advances by one index and four answer slots; the last one, or
		// an empty list, goes to submission. The timer is cancelled first in both branches so it
		// cannot fire onFinish for a question already handled.
		if(currentQuestion < resultRow.title_array.size()-1){
			countDownTimer.cancel();
			currentQuestion = currentQuestion+1;
			currentChoice += 4;
			currentRightChoice += 4;
			setQuiz(currentQuestion,currentChoice,currentRightChoice);
		}else{
			countDownTimer.cancel();
			new PostTask().execute();
		}
	}

	/**
	 * Per-question countdown; expiry acts as an unanswered click that records no choice and moves
	 * on.
	 */
	public class CountDown extends CountDownTimer{
		 public CountDown(long milliseconds, long interval)
	     {
	            super(milliseconds, interval);
	     }
		
		 @Override
	     public void onFinish()
	     {
			// Logs the timed-out question with button 0 and correct flag 0; the score is left
			// unchanged.
			msg.append(resultRow.id_array.get(currentQuestion));
		 	msg.append(",");
		 	msg.append(0);
		 	msg.append(",");
		 	msg.append(0);
		 	msg.append("#");
			setNextQuestion();
	     }

	     @Override
	     public void onTick(long millisUntilFinished)
	     {
	    	 // Shows whole seconds left, truncated, e.g. 9400 ms shows 9.
	    	 timerView.setText(""+millisUntilFinished/1000);
	         
	     }
	   }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_quiz, menu);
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
			// The settings item is consumed without further action.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
