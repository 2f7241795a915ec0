/*
 * Searches a fixed stream URL with a regular expression and prints each numeric track id captured
 * between the tracks and stream path segments.
 */
package com.zalvizo.animemusic;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Playground {

    public static void main(String args[]) {
        final String ptn = "\\/tracks\\/(\\d+)\\/stream";

        String song_url = "https://api.soundcloud.com/tracks/91017101/stream";
        Matcher m = Pattern.compile(ptn)
                .matcher(song_url);
        while (m.find()) {
            String s = m.group(1);
            System.out.println("Hello World " + s);
        }
    }
}
