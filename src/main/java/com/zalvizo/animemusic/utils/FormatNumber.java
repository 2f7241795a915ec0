/*
 * Shortens a long into a number with a metric suffix, showing one decimal place only for values
 * below 10 of a unit. For example, 1,500,000 becomes "1.5M" and 12,345 becomes "12k".
 */
package com.zalvizo.animemusic.utils;

import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

public class FormatNumber {
    private static final NavigableMap<Long, String> suffixes = new TreeMap<>();
    static {
        suffixes.put(1_000L, "k");
        suffixes.put(1_000_000L, "M");
        suffixes.put(1_000_000_000L, "G");
        suffixes.put(1_000_000_000_000L, "T");
        suffixes.put(1_000_000_000_000_000L, "P");
        suffixes.put(1_000_000_000_000_000_000L, "E");
    }

    public static String format(long value) {
        //Long.MIN_VALUE == -Long.MIN_VALUE so we need an adjustment here
        if (value == Long.MIN_VALUE) return format(Long.MIN_VALUE + 1);
        if (value < 0) return "-" + format(-value);
        if (value < 1000) return Long.toString(value); //deal with easy case

        // floorEntry picks the largest threshold not above the value, for example 1,000,000 with
        // "M" for 1,500,000.
        Map.Entry<Long, String> e = suffixes.floorEntry(value);
        Long divideBy = e.getKey();
        String suffix = e.getValue();


        // For 1,500,000 this gives 1,500,000 / 100,000 = 15, which is below 100 and 1.5 != 1, so
        // the result is "1.5M"; for 12,345 it gives 123, so "12k".
        long truncated = value / (divideBy /10); //the number part of the output times 10
        boolean hasDecimal = (truncated < 100) && ((double) truncated / 10d) != (truncated / 10);

        if(hasDecimal){
            return ( ((double) truncated / 10) ) + suffix;

        } else {
            return (truncated / 10) + suffix;

        }
    }
}
