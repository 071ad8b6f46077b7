/*
 * Holds one quiz's data in public fields written directly by other code, with no methods. There is
 * a group of lists for multiple entries, including bitmaps, and a group of single values; nothing
 * here ties the two groups together or keeps the lists the same length.
 */
package com.talnenia.discoveryjapan;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class Questions {
    /**
     * Static, so one flag is shared by every instance in the process.
     */
    public static boolean active = false;
    public ArrayList<String> title_array = new ArrayList<>();
    public ArrayList<Integer> id_array = new ArrayList<>();
    public ArrayList<Integer> type_array = new ArrayList<>();
    public ArrayList<Integer> timeCount_array = new ArrayList<>();
    public ArrayList<String> choice_array = new ArrayList<>();
    public ArrayList<Integer> right_array = new ArrayList<>();
    public ArrayList<Integer> choice_id_array = new ArrayList<>();
    public ArrayList<String> url_array = new ArrayList<>();
    public ArrayList<Bitmap> bitmapArray = new ArrayList<>();


    public String result;
    public int result_id;
    public String ans,ansString;
    public int id;
    public int answer_quiz_id;
    public int history_id;
    public int type;
    public String title;
    public String choice;
    public int right;
    public int timeCount;
    public String url;
    public String string;
}
