/*
 * Holds, in static fields, the home list state shared by the fragment that downloads it and by
 * other classes: seven parallel lists where index i of each describes one entry, scratch values
 * used while parsing, the clickable flag gating tab clicks, and the selected tab.
 */
package com.talnenia.discoveryjapan;

import java.util.ArrayList;

public class HomeInfo {

    public static int id, fee, question_id, category_id;
    public static String result, error = "false", string, topic_name, url, topic_comment, nextURL, challenge_time;
    public static ArrayList<String> name_array = new ArrayList<String>();
    public static ArrayList<Integer> id_array = new ArrayList<Integer>();
    public static ArrayList<Integer> fee_array = new ArrayList<Integer>();
    public static ArrayList<String> url_array = new ArrayList<String>();
    public static ArrayList<Integer> question_id_array = new ArrayList<Integer>();
    public static ArrayList<String> comment_array = new ArrayList<String>();
    public static ArrayList<String> challengetime_array = new ArrayList<String>();
    public static ArrayList<Integer> category_id_array = new ArrayList<Integer>();
    public static int length;
    public static int clickable = 1;
    public static int current_tab = 1;
}
