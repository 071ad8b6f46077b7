/*
 * Static win and lose counts copied from the login reply.
 */
package com.talnenia.discoveryjapan;

public class ProfileInfo {
 public static int win;
 public static int lose;
}
