/*
 * Maps answer names to values through two parallel lists kept at matching indexes, inserting at
 * the given position.
 */
package com.talnenia.discoveryjapan;

import java.util.ArrayList;

public class checkAnswer {
    ArrayList<String> stringName = new ArrayList<String>();
    ArrayList<String> stringAns = new ArrayList<String>();

    public void setAnswer(String name, String value, int i) {
        stringName.add(i, name);
        stringAns.add(i, value);
    }
    /**
     * Returns the value for the first matching name; an unknown name gives index -1, and get then
     * throws.
     */
    public String getAnswer(String value) {
        int i = stringName.indexOf(value);
        return stringAns.get(i);
    }

}
