/*
 * Drives the launched main activity through its tabs, playlist screens, radio list and search, and
 * checks what the views show, which requests the fake backend received and what the preferences
 * hold. Four helpers read the state: the toolbar title, the list inside the main container, the
 * count of rows whose view type is 0, and the adapter's insert notifications recorded as
 * "start+count". Each test launches the main activity, sometimes after first changing the backend
 * configs. It then clicks, awaits each asynchronous result with waitFor, and only after that
 * asserts. Request assertions compare whole strings, so the path, the query values and the
 * parameter order must all match exactly.
 */
package com.zalvizo.animemusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvizo.animemusic.interfaces.PlayerType;
import com.zalvizo.animemusic.utils.SharedPreferenceHelper;
import com.zalvizo.animemusic.views.best.BestFragment;
import com.zalvizo.animemusic.views.best.BestPresenter;
import com.zalvizo.animemusic.views.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** J3 main screen, J4 playlists, J5 playlist songs, J6 ranking and new songs, J7 radio, J8 search. */
public class MainScreenTest extends AppTest {

    /**
     * Reads the toolbar title as a string; it fails with a NullPointerException if the title was
     * never set.
     */
    private static String title(MainActivity main) {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString();
    }

    /**
     * Returns the list found inside the main container. Callers check it against null while a tab
     * is still loading.
     */
    private static RecyclerView shownList(MainActivity main) {
        return list(main.findViewById(R.id.container_main));
    }

    /**
     * Counts only rows of view type 0, the song rows. Rows of any other type, such as the
     * load-more row the paging test expects, are left out.
     */
    private static int songRows(RecyclerView list) {
        int songs = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == 0) songs++;
        }
        return songs;
    }

    /** The rows that the list's adapter reports inserted, as "start+count". */
    private static List<String> inserts(RecyclerView list) {
        // Watches only the adapter attached when this is called, so inserts made earlier are not
        // recorded. Register it before the action that loads more rows.
        List<String> inserts = new ArrayList<>();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                // A call onItemRangeInserted(20, 5) records "20+5".
                inserts.add(start + "+" + count);
            }
        });
        return inserts;
    }

    @Test
    public void mainScreenHasTitleTabsAndMiniPlayerAndBackClosesChildFirst() throws Exception {
        // Set before launchMain, so the config is already in place when the screen first reads it.
        backend.configs().addProperty("featured_playlist_name", "Top picks");
        MainActivity main = launchMain();
        assertEquals("Anime Music", title(main));
        assertTrue(shows(main, "Top picks"));
        assertTrue(shows(main, "Genres"));
        assertTrue(shows(main, "My playlists"));
        // Before anything has played, the mini player's first visible text is the app name.
        assertEquals("Anime Music", Host.visibleTexts(main.findViewById(R.id.normal_player)).get(0));
        // Featured playlists arrive from the backend asynchronously, so the row is awaited before
        // it is clicked.
        assertTrue(waitFor(() -> shows(main, "Anime Openings")));

        clickRow(shownList(main), "Anime Openings");
        assertTrue(waitFor(() -> shows(main, "Blue Bird")));
        // Back first closes the open playlist and returns to the tabs. It does not finish the
        // activity, which isFinishing confirms.
        main.onBackPressed();
        assertTrue(waitFor(() -> !shows(main, "Blue Bird")));
        assertEquals("Anime Music", title(main));
        assertFalse(main.isFinishing());
    }

    @Test
    public void genresTabFollowsTheConfigs() throws Exception {
        // A value of 0 hides the Genres tab entirely.
        backend.configs().addProperty("is_non_featured_playlist_show", 0);
        MainActivity main = launchMain();
        assertFalse(shows(main, "Genres"));
    }

    @Test
    public void featuredAndGenrePlaylistsOpenTheirSongsWithTheTitle() throws Exception {
        MainActivity main = launchMain();
        assertTrue(waitFor(() -> shows(main, "Golden Collection")));
        // Featured rows also show a count and a date text. Genre playlists stay hidden until their
        // tab is chosen.
        assertTrue(shows(main, "1.2M"));
        assertTrue(shows(main, "2026-11-02"));
        assertFalse(shows(main, "Lo-fi Study"));

        click(main, R.id.tab_genres);
        assertTrue(waitFor(() -> shows(main, "Lo-fi Study")));
        clickRow(shownList(main), "Lo-fi Study");
        assertTrue(waitFor(() -> shows(main, "Yoru ni Kakeru")));
        // Opening a playlist puts its name in the toolbar.
        assertEquals("Lo-fi Study", title(main));
    }

    @Test
    public void playlistSongsComeTwentyAPageAndReturnGoesBack() throws Exception {
        MainActivity main = launchMain();
        assertTrue(waitFor(() -> shows(main, "Anime Openings")));
        clickRow(shownList(main), "Anime Openings");
        assertTrue(waitFor(() -> shows(main, "Blue Bird")));
        RecyclerView songs = shownList(main);
        // The first page holds 20 songs.
        assertEquals(20, songRows(songs));
        // Registered after the first page, so only the rows added by the scroll below are
        // recorded.
        List<String> inserts = inserts(songs);

        // Scrolling far past the end asks for the next page at offset 20 with limit 20. The
        // backend returns 5 songs, so the count goes from 20 to 25. The load-more row is inserted
        // at position 20 first, then the 5 songs are inserted at 20.
        songs.scrollBy(0, 100_000);
        assertTrue(waitFor(() -> songRows(songs) == 25));
        // The load-more row, then the page, where the list ends.
        assertEquals(List.of("20+1", "20+5"), inserts);
        assertTrue(backend.requests.contains("GET /api/v2xyz/playlist/1?client_id=backend-token&limit=20&offset=20"));

        // The return button leaves the songs list and brings back the featured list.
        main.findViewById(R.id.btn_return).performClick();
        assertTrue(waitFor(() -> shows(main, "Golden Collection") && !shows(main, "Blue Bird")));
    }

    @Test
    public void rankingAndNewSongsShowTheirEndpoints() throws Exception {
        MainActivity main = launchMain();
        click(main, R.id.tab_ranking);
        // Ranking asks for up to 100 songs from offset 0, and this backend returns 45 rows.
        assertTrue(waitFor(() -> shownList(main) != null && shownList(main).getAdapter().getItemCount() == 45));
        assertTrue(backend.requests.contains("GET /api/v2xyz/app/11/ranking?client_id=backend-token&limit=100&offset=0"));
        // The first row's visible texts are the rank "1" at index 0 and the title at index 1.
        assertEquals("Blue Bird", Host.visibleTexts(shownList(main).getChildAt(0)).get(1));
        assertEquals("1", Host.visibleTexts(shownList(main).getChildAt(0)).get(0));

        // A next page starts after the songs shown; there is none.
        RecyclerView ranking = shownList(main);
        List<String> inserts = inserts(ranking);
        // Picks the first BestFragment among the attached fragments; get() throws if none is
        // attached.
        BestFragment best = (BestFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof BestFragment).findFirst().get();
        ((BestPresenter) Host.field(best, "presenter")).getNextPlaylist();
        // The empty page inserts nothing. Only the load-more row was inserted, at 45, and the
        // count is back to 45 once that row has gone.
        assertTrue(waitFor(() -> backend.requests.contains("GET /api/v2xyz/app/11/ranking?client_id=backend-token&limit=100&offset=45")
                && ranking.getAdapter().getItemCount() == 45));
        assertEquals(List.of("45+1"), inserts);

        // The new-songs tab shows 45 rows as well, but with a different first song.
        click(main, R.id.tab_new);
        assertTrue(waitFor(() -> shownList(main) != null && shownList(main).getAdapter().getItemCount() == 45
                && Host.visibleTexts(shownList(main).getChildAt(0)).contains("Zankyou Sanka")));
    }

    @Test
    public void radioListsStationsAndPlaysOneInRadioMode() throws Exception {
        MainActivity main = launchMain();
        click(main, R.id.tab_radio);
        // Stations show their name and a location line.
        assertTrue(waitFor(() -> shows(main, "Tokyo Anime Radio") && shows(main, "Seoul, Korea")));
        clickRow(shownList(main), "J-Pop Powerplay");
        // ON_PREPARED arrives once the station's audio stream is ready.
        assertTrue(waitFor(() -> playerEvents.contains(com.zalvizo.animemusic.models.event.PlayerEvent.PlayerAction.ON_PREPARED)));
        // Playing a station switches the saved player type to radio mode.
        assertEquals(PlayerType.PLAY_RADIO, SharedPreferenceHelper.getInstance(main).getPlayerType());
        assertTrue(backend.requests.contains("GET /audio/station-1002.wav"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.extra_player).getVisibility());
        // In radio mode the shuffle, repeat and add buttons are INVISIBLE rather than GONE, so
        // they keep their place in the layout, and seeking is disabled.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.btn_shuffle).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.btn_repeat).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.btn_add_library).getVisibility());
        assertFalse(main.findViewById(R.id.seek_bar).isEnabled());
    }

    @Test
    public void searchShowsResultsPagesOnScrollAndPlaysAResult() throws Exception {
        MainActivity main = launchMain();
        EditText search = main.findViewById(R.id.edt_search);
        search.setText("a");
        // The IME search action starts a search for the current text.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Search results come 20 per page, and search uses its own client_id rather than the
        // backend token.
        assertTrue(waitFor(() -> shownList(main) != null && songRows(shownList(main)) == 20));
        assertTrue(backend.requests.contains("GET /search/tracks?q=a&limit=20&offset=0&client_id=sc-client-id"));
        RecyclerView results = shownList(main);
        // Scrolling past the end requests offset 20 for the same query.
        results.scrollBy(0, 100_000);
        assertTrue(waitFor(() -> songRows(results) > 20));
        assertTrue(backend.requests.contains("GET /search/tracks?q=a&limit=20&offset=20&client_id=sc-client-id"));

        search.setText("lemon");
        // An Enter key-down starts a search too. The new query replaces the results with its
        // single match.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(waitFor(() -> shows(main, "Lemon") && songRows(shownList(main)) == 1));
        clickRow(shownList(main), "Lemon");
        assertTrue(waitFor(() -> playerEvents.contains(com.zalvizo.animemusic.models.event.PlayerEvent.PlayerAction.ON_PREPARED)));
        // Playing a result requests that track's progressive media route.
        assertTrue(backend.requests.contains("GET /media/soundcloud:tracks:91017134/progressive?client_id=sc-client-id"));
    }
}
