/*
 * Stores playlists and their tracks in a local SQLite file through SQLiteOpenHelper, which calls
 * onCreate for a new database and onUpgrade when it finds an older schema version. The two tables
 * are linked only by the track table's playlist_id column, which holds a playlist id, and no
 * constraint ties them together. Read methods run a query, copy each cursor row into a Playlist or
 * Song and return a new list. Write methods each fetch their own writable handle, and the delete
 * and update methods close it afterwards, so no handle is kept in a field.
 */
package com.zalvizo.animemusic.utils.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalvizo.animemusic.models.entity.Playlist;
import com.zalvizo.animemusic.models.entity.Song;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "music.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version for
     * existing databases, so version 1 files get their new columns there.
     */
    private static final int DATABASE_VERSION = 2;

    private static final String TABLE_PLAYLIST = "playlist";
    private static final String KEY_PLAYLIST_ID = "id";
    private static final String KEY_PLAYLIST_NAME = "name";
    private static final String KEY_PLAYLIST_THUMBNAIL = "thumbnail";
    private static final String KEY_PLAYLIST_CREATE_AT = "created_at";

    private static final String TABLE_SONG = "track";
    private static final String KEY_SONG_ID = "id";
    private static final String KEY_SONG_PLAYLIST_ID = "playlist_id";
    private static final String KEY_SONG_TITLE = "title";
    private static final String KEY_SONG_ARTWORK_URL = "artwork_url";
    private static final String KEY_SONG_STREAM_URL = "stream_url";
    private static final String KEY_SONG_STREAM_URL_V2 = "stream_url_v2";
    private static final String KEY_SONG_PLAYBACK_COUNT = "playback_count";
    private static final String KEY_SONG_FAVORITINGS_COUNT = "favoritings_count";
    /**
     * Added only in onUpgrade, and no method here reads or writes it.
     */
    private static final String KEY_SONG_TRACK_SC_ID = "track_sc_id";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLite fills id when an insert leaves it out, and created_at defaults to the insert
        // time, so insertPlaylist supplies only name and thumbnail.
        final String CREATE_PLAYLIST_TABLE = "CREATE TABLE " + TABLE_PLAYLIST +
                " (" +
                KEY_PLAYLIST_ID + " INTEGER PRIMARY KEY AUTOINCREMENT ," +
                KEY_PLAYLIST_NAME + " VARCHAR, " +
                KEY_PLAYLIST_THUMBNAIL + " VARCHAR, " +
                KEY_PLAYLIST_CREATE_AT + " DATETIME DEFAULT CURRENT_TIMESTAMP" +
                ")";
        // Track ids are not generated by SQLite here, because insertSong always supplies the id
        // from the Song. Since id is the primary key, a track sits in at most one row, and so in
        // one playlist at a time.
        final String CREATE_SONG_TABLE = "CREATE TABLE " + TABLE_SONG +
                " (" +
                KEY_SONG_ID + " INTEGER PRIMARY KEY UNIQUE," +
                KEY_SONG_PLAYLIST_ID + " INTEGER, " +
                KEY_SONG_TITLE + " VARCHAR, " +
                KEY_SONG_ARTWORK_URL + " VARCHAR, " +
                KEY_SONG_STREAM_URL + " VARCHAR, " +
                KEY_SONG_STREAM_URL_V2 + " VARCHAR, " +
                KEY_SONG_PLAYBACK_COUNT + " INTEGER, " +
                KEY_SONG_FAVORITINGS_COUNT + " INTEGER " +
                ")";
        db.execSQL(CREATE_PLAYLIST_TABLE);
        db.execSQL(CREATE_SONG_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Timber.tag("SQLITE").i("Updating table from " + oldVersion + " to " + newVersion);
        // Each ALTER has its own try, so if the first one fails, for example because the column
        // already exists, the second one still runs.
        if (oldVersion < 2) {
            try {
                sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_SONG + " ADD COLUMN " + KEY_SONG_STREAM_URL_V2 + " VARCHAR;");
                Timber.i(KEY_SONG_STREAM_URL_V2 + " created");
            } catch (Exception ex) {
                Timber.e("Do nothing");
            }
            try {
                sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_SONG + " ADD COLUMN " + KEY_SONG_TRACK_SC_ID + " VARCHAR;");
                Timber.i(KEY_SONG_TRACK_SC_ID + " created");
            } catch (Exception ex) {
                // the column may already exist
            }
        }
    }

    public List<Playlist> getAllPlaylists() {
        List<Playlist> playlists = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + TABLE_PLAYLIST;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        // On an empty result moveToFirst leaves the cursor after the last row, so the loop body
        // never runs and an empty list is returned.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            Playlist playlist = new Playlist();
            playlist.setId(c.getInt(c.getColumnIndex(KEY_PLAYLIST_ID)));
            playlist.setName(c.getString(c.getColumnIndex(KEY_PLAYLIST_NAME)));
            playlist.setThumbnail(c.getString(c.getColumnIndex(KEY_PLAYLIST_THUMBNAIL)));
            // created_at comes back as the text SQLite stored from CURRENT_TIMESTAMP, in the form
            // YYYY-MM-DD HH:MM:SS in UTC.
            playlist.setCreatedAt(c.getString(c.getColumnIndex(KEY_PLAYLIST_CREATE_AT)));
            playlists.add(playlist);
            c.moveToNext();
        }
        c.close();
        return playlists;
    }

    /**
     * The true it returns does not depend on the insert: SQLiteDatabase.insert reports a failure
     * with -1 instead of throwing, and that value is dropped here.
     */
    public boolean insertPlaylist(Playlist playlist) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_PLAYLIST_NAME, playlist.getName());
        values.put(KEY_PLAYLIST_THUMBNAIL, playlist.getThumbnail());
        db.insert(TABLE_PLAYLIST, null, values);
        return true;
    }

    /**
     * Removes only the playlist row, and tracks whose playlist_id held this id stay in the track
     * table. The id is put into the SQL as a quoted literal. For example, id 5 gives WHERE id='5',
     * which still matches the integer 5 because the column's INTEGER affinity converts the text
     * before comparing.
     */
    public boolean deletePlaylistById(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_PLAYLIST + " WHERE " + KEY_PLAYLIST_ID + "='" + id + "'");
        db.close();
        return true;
    }

    public boolean updatePlaylistNameById(int id, String name) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The new name is passed as a bind argument for the ? placeholder, so quotes inside it
        // need no escaping, while the id is put into the text as in deletePlaylistById.
        db.execSQL("UPDATE " + TABLE_PLAYLIST + " SET " + KEY_PLAYLIST_NAME + "=? WHERE " + KEY_PLAYLIST_ID + "='" + id + "'", new Object[]{name});
        db.close();
        return true;
    }

    /**
     * No ORDER BY is given, so the playlist's tracks come back in whatever order SQLite returns
     * them. An id with no tracks gives an empty list, as in getAllPlaylists.
     */
    public List<Song> getSongsByPlaylistId(int playlist_id) {
        List<Song> songs = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + TABLE_SONG + " WHERE " + KEY_SONG_PLAYLIST_ID + "='" + playlist_id + "'";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            Song song = new Song();
            song.setId(c.getInt(c.getColumnIndex(KEY_SONG_ID)));
            song.setPlaylistId(c.getInt(c.getColumnIndex(KEY_SONG_PLAYLIST_ID)));
            song.setTitle(c.getString(c.getColumnIndex(KEY_SONG_TITLE)));
            song.setArtworkUrl(c.getString(c.getColumnIndex(KEY_SONG_ARTWORK_URL)));
            song.setStreamUrl(c.getString(c.getColumnIndex(KEY_SONG_STREAM_URL)));
            song.setStreamUrlV2(c.getString(c.getColumnIndex(KEY_SONG_STREAM_URL_V2)));
            song.setPlaybackCount(c.getInt(c.getColumnIndex(KEY_SONG_PLAYBACK_COUNT)));
            song.setFavoritingsCount(c.getInt(c.getColumnIndex(KEY_SONG_FAVORITINGS_COUNT)));
            songs.add(song);
            c.moveToNext();
        }
        c.close();
        return songs;
    }

    /**
     * Works as an insert-or-replace keyed on the track id. Deleting first means a track already
     * stored, even under another playlist, is replaced, so insertOrThrow does not fail on the
     * duplicate primary key.
     */
    public boolean insertSong(Song song) {
        deleteSong(song);
        // Fetched after deleteSong because that call closes the database, so a handle taken before
        // it would already be closed; getWritableDatabase opens a new one.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_SONG_ID, song.getId());
        values.put(KEY_SONG_PLAYLIST_ID, song.getPlaylistId());
        values.put(KEY_SONG_TITLE, song.getTitle());
        values.put(KEY_SONG_ARTWORK_URL, song.getArtworkUrl());
        values.put(KEY_SONG_STREAM_URL, song.getStreamUrl());
        values.put(KEY_SONG_STREAM_URL_V2, song.getStreamUrlV2());
        values.put(KEY_SONG_PLAYBACK_COUNT, song.getPlaybackCount());
        values.put(KEY_SONG_FAVORITINGS_COUNT, song.getFavoritingsCount());
        // Unlike insertPlaylist, a failed insert reaches the caller as an SQLException.
        db.insertOrThrow(TABLE_SONG, null, values);
        return true;
    }

    /**
     * Matches on the id alone and ignores the song's playlist id, so the row is deleted whichever
     * playlist it belongs to.
     */
    public boolean deleteSong(Song song) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_SONG + " WHERE " + KEY_SONG_ID + "='" + song.getId() + "'");
        db.close();
        return true;
    }
}
