/*
 * Checks PlayingListModel's navigation over a fixed three-song list. Plain next and previous
 * return null at the ends and leave the index where it was. The looping variants wrap around.
 * Random picks come from the list and move the index to the picked song. JUnit 4 builds a new test
 * instance for each test, so every test starts from the list the constructor sets.
 */
package com.zalvizo.animemusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.zalvizo.animemusic.models.PlayingListModel;
import com.zalvizo.animemusic.models.entity.Song;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The next, previous, loop and random rules the service plays by. */
public class PlayingListModelTest {

    private final List<Song> songs = new ArrayList<>();
    private final PlayingListModel model = new PlayingListModel();

    public PlayingListModelTest() {
        // Each Song is a distinct object, so assertSame identifies a list position by identity
        // rather than by content.
        for (int i = 0; i < 3; i++) songs.add(new Song());
        model.setPlayingSongs(songs);
    }

    @Test
    public void nextAndPreviousStopAtTheEndsAndLeaveTheIndex() {
        model.setCurrentPlaying(1);
        assertSame(songs.get(2), model.getNextSong());
        assertEquals(2, model.getCurrentPlaying());
        // At index 2 there is no next song, so null comes back and the index stays at 2.
        assertNull(model.getNextSong());
        assertEquals(2, model.getCurrentPlaying());

        model.setCurrentPlaying(0);
        assertNull(model.getPreviousSong());
        assertEquals(0, model.getCurrentPlaying());
    }

    @Test
    public void loopingWrapsAroundBothEnds() {
        model.setCurrentPlaying(2);
        assertSame(songs.get(0), model.getNextSongWithLoop());
        assertEquals(0, model.getCurrentPlaying());
        assertSame(songs.get(2), model.getPreviousSongWithLoop());
        assertEquals(2, model.getCurrentPlaying());
    }

    @Test
    public void randomPicksASongOfTheListAndMovesToIt() {
        for (int i = 0; i < 20; i++) {
            Song song = model.getRandomSong();
            assertSame(song, songs.get(model.getCurrentPlaying()));
        }
        // An empty list makes both random and looping next give null rather than throwing.
        model.setPlayingSongs(new ArrayList<>());
        assertNull(model.getRandomSong());
        assertNull(model.getNextSongWithLoop());
    }
}
