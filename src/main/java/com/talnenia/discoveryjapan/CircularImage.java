/*
 * An empty public class with no fields or methods, so nothing in it runs.
 */
package com.talnenia.discoveryjapan;

public class CircularImage {
}
