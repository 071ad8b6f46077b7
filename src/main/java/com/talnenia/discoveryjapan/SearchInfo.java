/*
 * Holds search state as static fields shared by every class in the process: scalars for one parsed
 * item, one list per item field, and int flags for click state and whether the search screen is
 * open. SearchActivity sets list_in_search to 1 in onCreate and back to 0 in onStop and onDestroy,
 * so the value reflects whether that screen is currently shown.
 */
package com.talnenia.discoveryjapan;

import java.util.ArrayList;

public class SearchInfo {
    static public String error = "false";
    static public int length;
    static public int id;
    static public String string;
    static public String topic_name;
    static public String topic_comment;
    static public String url;
    static public int category_id;
    static public String result;
    static public String challenge_time;
    static public int question_id;

    static public ArrayList<String> name_array = new ArrayList<String>();
    static public ArrayList<Integer> id_array = new ArrayList<Integer>();
    static public ArrayList<String> url_array = new ArrayList<String>();
    static public ArrayList<Integer> question_id_array = new ArrayList<Integer>();
    static public ArrayList<String> comment_array = new ArrayList<String>();
    // store challenge_time
    static public ArrayList<String> challengetime_array = new ArrayList<String>();
    static public ArrayList<Integer> category_id_array = new ArrayList<Integer>();

    // determine click is OK
    static public int clickable = 1;
    // determine click is complete
    static public int isClick = 0;
    // determine if search activity is opened
    static public int list_in_search = 0;
}
