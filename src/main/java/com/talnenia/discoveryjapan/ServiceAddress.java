package com.talnenia.discoveryjapan;

/**
 * Where the quiz service and the reachability check point. A device build keeps the defaults;
 * runs and tests set the system properties quiz.service.base and quiz.ping.host.
 */
public class ServiceAddress {

    public static String base() {
        return System.getProperty("quiz.service.base", "https://203.0.113.10/service/quiz/v1/");
    }

    public static String pingHost() {
        return System.getProperty("quiz.ping.host", "www.google.com");
    }
}
