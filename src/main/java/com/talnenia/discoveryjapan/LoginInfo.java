/*
 * Process-wide static holder for the login reply and the profile details, written by both
 * fragments' background tasks.
 */
package com.talnenia.discoveryjapan;

public class LoginInfo {
	static boolean error_edit;
	static String result_edit,birthday,homephone,address,mobile,firstname,lastname;
	static int gender;
	static boolean error;
	static String username,platform, message,apikey,email_s;
	static int win,lose;
	static int ticket,point;
	static String string;
	
}
