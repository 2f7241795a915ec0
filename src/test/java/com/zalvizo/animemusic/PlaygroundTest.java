/*
 * Runs Playground.main with System.out swapped for an in-memory buffer and expects exactly the
 * greeting, the sample track id and one line separator.
 */
package com.zalvizo.animemusic;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** J18: Playground pulls the track id out of a stream URL. */
public class PlaygroundTest {

    @Test
    public void printsTheTrackIdOfTheSampleUrl() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            Playground.main(new String[0]);
        } finally {
            // Restored in finally, so a main that throws still leaves later tests printing to the
            // console.
            System.setOut(out);
        }
        assertEquals("Hello World 91017101" + System.lineSeparator(), printed.toString());
    }
}
