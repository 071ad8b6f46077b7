/*
 * Holds a category page's parsed rows as static parallel lists, plus the scalar fields used while
 * each JSON item is read. Because every member is static, all code using the class shares one
 * copy, which is why CategoryActivity empties the lists before loading.
 */
package com.talnenia.discoveryjapan;

import java.util.ArrayList;

public class CategoryInfo {
    public static String result;
    /**
     * Starts as "false", so a check made before the first response sees no error.
     */
    public static String error = "false";
    public static int question_id, category_id;
    public static int length, clickable = 1, current_tab = 1;
    public static String topic_name, string, topic_comment, url, challenge_time;
    public static int id, fee;
    /**
     * Parallel lists: index i in each refers to the same item, in the order the server sent them.
     */
    public static ArrayList<String> name_array = new ArrayList<String>();
    public static ArrayList<Integer> id_array = new ArrayList<Integer>();
    public static ArrayList<Integer> fee_array = new ArrayList<Integer>();
    public static ArrayList<String> url_array = new ArrayList<String>();
    public static ArrayList<Integer> question_id_array = new ArrayList<Integer>();
    public static ArrayList<String> comment_array = new ArrayList<String>();
    public static ArrayList<String> challengetime_array = new ArrayList<String>();
    public static ArrayList<Integer> category_id_array = new ArrayList<Integer>();
}
