/*
 * Drives SongsPresenter against the test backend. Every list its view receives, whether as an
 * update or an insert, is recorded in pages, so a test can wait for a given number of deliveries.
 * One test traces playlist paging and the offsets it requests. The other checks how search results
 * are mapped to Song fields, including the stream URL taken from the transcodings.
 */
package com.zalvizo.animemusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalvizo.animemusic.models.entity.Song;
import com.zalvizo.animemusic.views.songs.SongsContract;
import com.zalvizo.animemusic.views.songs.SongsPresenter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Paging offsets and the mapping of search results, against the backend stand-in. */
public class SongsPresenterTest extends AppTest {

    private final List<List<Song>> pages = new ArrayList<>();

    /**
     * The view stub ignores the loading and load-more callbacks; only list deliveries are counted.
     */
    private SongsPresenter presenter() throws Exception {
        launchMain();
        SongsPresenter presenter = new SongsPresenter(RuntimeEnvironment.getApplication());
        presenter.setView(new SongsContract.View() {
            @Override public void updatePlayList(List<Song> list) { pages.add(list); }
            @Override public void insertPlaylist(List<Song> list) { pages.add(list); }
            @Override public void showLoading() { }
            @Override public void hideLoading() { }
            @Override public void showLoadmore() { }
            @Override public void hideLoadmore() { }
        });
        return presenter;
    }

    /**
     * Fails the test if the expected number of deliveries has not arrived by the time waitFor
     * gives up.
     */
    private void awaitPages(int count) throws Exception {
        assertTrue(waitFor(() -> pages.size() == count));
    }

    @Test
    public void offsetGrowsByTwentyOnlyAfterANonEmptyPage() throws Exception {
        SongsPresenter presenter = presenter();
        presenter.getSongOnlineFirst(1);
        awaitPages(1);
        presenter.getSongOnlineNext(1);
        awaitPages(2);
        presenter.getSongOnlineNext(1);
        awaitPages(3);
        presenter.getSongOnlineNext(1);
        awaitPages(4);
        assertEquals(20, pages.get(0).size());
        assertEquals(5, pages.get(1).size());
        assertTrue(pages.get(2).isEmpty());
        // Trace: the full first page of 20 moves the offset to 20. The 5-song page at 20 moves it
        // to 40. The page at 40 is empty, so the offset stays there and the fourth call asks for
        // 40 again, which is why 60 is never requested.
        String page = "GET /api/v2xyz/playlist/1?client_id=backend-token&limit=20&offset=";
        assertTrue(backend.requests.contains(page + "20"));
        assertEquals(2, backend.requests.stream().filter(r -> r.equals(page + "40")).count());
        assertTrue(backend.requests.stream().noneMatch(r -> r.equals(page + "60")));
    }

    @Test
    public void searchTakesTheStreamFromTheSecondTranscodingOrLeavesItEmpty() throws Exception {
        SongsPresenter presenter = presenter();
        presenter.getSongSearchFirst("o");
        awaitPages(1);
        Song first = pages.get(0).get(0);
        // The mapped id and the track id are the same value, one past the sample track id.
        assertEquals(91017101 + 1, first.getId());
        assertEquals(first.getId(), first.getTrackScId());
        assertEquals("Silhouette", first.getTitle());
        // The track lists two transcodings, and the second, progressive URL becomes the stream
        // URL.
        assertEquals("https://api-v2.soundcloud.com/media/soundcloud:tracks:91017102/progressive", first.getStreamUrlV2());

        presenter.getSongSearchFirst("Kimi no");
        awaitPages(2);
        assertEquals("Kimi no Shiranai Monogatari", pages.get(1).get(0).getTitle());
        // This result has no second transcoding, so the stream URL is left empty rather than null.
        assertEquals("", pages.get(1).get(0).getStreamUrlV2());
        // The query is sent URL-encoded, with the space as %20, and paging starts at offset 0.
        assertTrue(backend.requests.contains("GET /search/tracks?q=Kimi%20no&limit=20&offset=0&client_id=sc-client-id"));
    }
}
