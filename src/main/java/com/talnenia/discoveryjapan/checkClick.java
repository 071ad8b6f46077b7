package com.talnenia.discoveryjapan;

// Set to 1 while the start/login flow is active; TabActivity uses it to pick its first fragment
public class checkClick {
    /**
     * Static and shared by every screen in the process. It is 0 until first set.
     */
    public static int dialog_check;
    public checkClick(){
    }
}
