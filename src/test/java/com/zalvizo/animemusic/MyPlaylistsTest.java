/*
 * Covers adding songs to local playlists from the playlist screen, the ranking tab and the player,
 * along with the rate-dialog counting and the My playlists tab. The last test also checks the
 * database rules directly without any UI. The db field seeds playlists and reads back what the app
 * stored. Small helpers open "Anime Openings", type a name into the select-playlist dialog and
 * confirm it, or click a row of its playlist list. Both dialog helpers run Host.idle afterwards,
 * so posted work has finished before any assertion. Stored songs are compared as one ';'-joined
 * title string, which checks their order and content together.
 */
package com.zalvizo.animemusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvizo.animemusic.models.entity.Playlist;
import com.zalvizo.animemusic.models.entity.Song;
import com.zalvizo.animemusic.utils.SharedPreferenceHelper;
import com.zalvizo.animemusic.utils.database.DatabaseHelper;
import com.zalvizo.animemusic.views.dialogs.CommonDialog;
import com.zalvizo.animemusic.views.dialogs.RateDialog;
import com.zalvizo.animemusic.views.dialogs.SelectPlaylistDialog;
import com.zalvizo.animemusic.views.main.MainActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J9 add to my playlist and J10 my playlists, with the database and rate-dialog rules. */
public class MyPlaylistsTest extends AppTest {

    /**
     * Opened on the application context the app runs in. Playlists inserted here are the ones the
     * dialogs and the My playlists tab show in these tests.
     */
    private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

    private static RecyclerView shownList(MainActivity main) {
        return list(main.findViewById(R.id.container_main));
    }

    /**
     * Linear search by exact name. It returns the first match in getAllPlaylists order, or null
     * when no playlist has that name.
     */
    private Playlist storedPlaylist(String name) {
        for (Playlist playlist : db.getAllPlaylists()) {
            if (playlist.getName().equals(name)) return playlist;
        }
        return null;
    }

    /**
     * The songs "Blue Bird" and "Silhouette" give "Blue Bird;Silhouette;", and an empty list gives
     * an empty result.
     */
    private static String titles(List<Song> songs) {
        StringBuilder titles = new StringBuilder();
        for (Song song : songs) titles.append(song.getTitle()).append(';');
        return titles.toString();
    }

    private MainActivity openPlaylistOne() throws Exception {
        MainActivity main = launchMain();
        assertTrue(waitFor(() -> shows(main, "Anime Openings")));
        clickRow(shownList(main), "Anime Openings");
        assertTrue(waitFor(() -> shows(main, "Blue Bird")));
        return main;
    }

    private static void createInDialog(String name) {
        // Casts whatever dialog is showing, so it throws ClassCastException if another dialog is
        // on top.
        SelectPlaylistDialog dialog = (SelectPlaylistDialog) Host.shownDialog();
        ((EditText) dialog.findViewById(R.id.edt_playlist_name)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
    }

    private static void pickInDialog(int position) {
        ListView playlists = Host.shownDialog().findViewById(R.id.lv_playlist);
        // getChildAt needs the row to be laid out. The position doubles as the item id.
        playlists.performItemClick(playlists.getChildAt(position), position, position);
        Host.idle();
    }

    @Test
    public void addSongToANewPlaylistThenToAnExistingOneFromRankingAndThePlayer() throws Exception {
        MainActivity main = openPlaylistOne();
        // Picks the add-to-playlist menu item on the Blue Bird row. With no playlists stored yet,
        // the dialog offers to create one.
        rowMenu(shownList(main), "Blue Bird", R.id.menu_add_playlist);
        createInDialog("Road trip");
        Playlist roadTrip = storedPlaylist("Road trip");
        assertEquals("Blue Bird;", titles(db.getSongsByPlaylistId(roadTrip.getId())));
        assertEquals("Success!", ShadowToast.getTextOfLatestToast());
        // Adding a song also reports a favourite to the backend for that song's ranking id.
        assertTrue(waitFor(() -> backend.requests.contains("PUT /api/v2xyz/ranking/101/increase-favorite-count?client_id=backend-token")));

        click(main, R.id.tab_ranking);
        assertTrue(waitFor(() -> shows(main, "Silhouette")));
        rowMenu(shownList(main), "Silhouette", R.id.menu_add_playlist);
        // Road trip is the only stored playlist, so it is row 0.
        pickInDialog(0);
        assertEquals("Blue Bird;Silhouette;", titles(db.getSongsByPlaylistId(roadTrip.getId())));

        clickRow(shownList(main), "Again");
        // Tapping a ranking row plays it. The wait ensures the player shows Again before its add
        // button is used.
        assertTrue(waitFor(() -> "Again".equals(text(main.findViewById(R.id.extra_player), R.id.tv_title))));
        click(main, R.id.btn_add_library);
        pickInDialog(0);
        assertEquals("Blue Bird;Silhouette;Again;", titles(db.getSongsByPlaylistId(roadTrip.getId())));
    }

    @Test
    public void rateDialogIsDueFromTheFourthAddUntilPutOff() throws Exception {
        SharedPreferenceHelper prefs = SharedPreferenceHelper.getInstance(RuntimeEnvironment.getApplication());
        Playlist mine = new Playlist();
        mine.setName("Mine");
        db.insertPlaylist(mine);
        MainActivity main = openPlaylistOne();
        // Seeded so that adds count up from 2. The first add makes 3 with no dialog, the second
        // makes 4 and shows the rate dialog, and after that is put off the third makes 5 with no
        // dialog.
        prefs.saveKeyRateDialogFavoriteCount(2);
        prefs.saveNumberOfAppOpen(2);

        rowMenu(shownList(main), "Blue Bird", R.id.menu_add_playlist);
        pickInDialog(0);
        assertNull(Host.shownDialog());

        rowMenu(shownList(main), "Silhouette", R.id.menu_add_playlist);
        pickInDialog(0);
        Dialog rate = Host.shownDialog();
        assertTrue(rate instanceof RateDialog);
        ((AlertDialog) rate).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Host.idle();
        assertTrue(prefs.getKeyRateDialogShowAt() > System.currentTimeMillis());

        rowMenu(shownList(main), "Again", R.id.menu_add_playlist);
        pickInDialog(0);
        // The counter still rises while the dialog is put off.
        assertNull(Host.shownDialog());
        assertEquals(5, prefs.getKeyRateDialogFavoriteCount());
    }

    @Test
    public void myPlaylistsRenameRemoveOpenAndRemoveASong() throws Exception {
        // Morning is inserted first and becomes row 0 of the pick dialog, which is why the songs
        // later end up in Morning.
        for (String name : new String[]{"Morning", "Evening"}) {
            Playlist playlist = new Playlist();
            playlist.setName(name);
            db.insertPlaylist(playlist);
        }
        MainActivity main = openPlaylistOne();
        rowMenu(shownList(main), "Blue Bird", R.id.menu_add_playlist);
        pickInDialog(0);
        rowMenu(shownList(main), "Again", R.id.menu_add_playlist);
        pickInDialog(0);

        click(main, R.id.tab_my_playlists);
        assertTrue(waitFor(() -> shows(main, "Morning") && shows(main, "Evening")));
        rowMenu(shownList(main), "Evening", R.id.menu_edit);
        AlertDialog rename = (AlertDialog) Host.shownDialog();
        // The rename dialog's text field is found as the first EditText in its view tree.
        EditText name = Host.findView(rename.getWindow().getDecorView(), EditText.class);
        name.setText("Night");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> shows(main, "Night") && !shows(main, "Evening")));

        // Removing a playlist needs no confirmation and deletes it from the database.
        rowMenu(shownList(main), "Night", R.id.menu_remove);
        assertTrue(waitFor(() -> !shows(main, "Night")));
        assertNull(storedPlaylist("Night"));

        clickRow(shownList(main), "Morning");
        assertTrue(waitFor(() -> shows(main, "Blue Bird") && shows(main, "Again")));
        // Removing a song from a playlist first asks for confirmation in a CommonDialog.
        rowMenu(shownList(main), "Again", R.id.menu_remove);
        CommonDialog confirm = (CommonDialog) Host.shownDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> !shows(main, "Again")));
        assertEquals("Blue Bird;", titles(db.getSongsByPlaylistId(storedPlaylist("Morning").getId())));

        // Back leaves the playlist's songs and returns to the playlist list without finishing the
        // activity.
        main.onBackPressed();
        assertTrue(waitFor(() -> shows(main, "Morning") && !shows(main, "Blue Bird")));
        assertFalse(main.isFinishing());
    }

    @Test
    public void songIdIsTheKeySoAddingMovesItAndPlaylistsRenameAndDelete() {
        Playlist first = new Playlist();
        first.setName("First");
        db.insertPlaylist(first);
        Playlist second = new Playlist();
        second.setName("Second");
        db.insertPlaylist(second);
        int firstId = storedPlaylist("First").getId();
        int secondId = storedPlaylist("Second").getId();

        Song song = new Song();
        song.setId(7);
        // The title and the new name below contain apostrophes, to prove quotes survive storage.
        song.setTitle("It's a quote");
        song.setPlaylistId(firstId);
        db.insertSong(song);
        // The same song id is inserted again with another playlist id. Because the id is the key,
        // the song moves to Second and leaves First.
        song.setPlaylistId(secondId);
        db.insertSong(song);
        assertTrue(db.getSongsByPlaylistId(firstId).isEmpty());
        assertEquals("It's a quote;", titles(db.getSongsByPlaylistId(secondId)));

        // Renaming keeps the playlist's id.
        db.updatePlaylistNameById(firstId, "O'Brien's");
        assertEquals(firstId, storedPlaylist("O'Brien's").getId());
        db.deletePlaylistById(secondId);
        assertNull(storedPlaylist("Second"));
        // Deleting a playlist leaves its songs stored.
        assertEquals(1, db.getSongsByPlaylistId(secondId).size());
    }
}
