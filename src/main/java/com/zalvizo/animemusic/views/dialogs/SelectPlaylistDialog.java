/*
 * Builds the pick-a-playlist dialog from one DatabaseHelper read. The list's names and the
 * Playlist objects handed out on tap come from the same list, so a row position maps straight to
 * its playlist. Create inserts a row, reloads all playlists to find it, and passes that to the
 * listener.
 */
package com.zalvizo.animemusic.views.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.models.entity.Playlist;
import com.zalvizo.animemusic.utils.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user's playlists from DatabaseHelper. Tapping one selects it; Create stores a new
 * playlist with the typed name and selects that one. Cancel, or Back, calls onCancel.
 */
public class SelectPlaylistDialog extends AlertDialog {

    public interface DialogListener {
        void onSelectPlaylist(Playlist playlist);

        void onCancel();
    }

    private DialogListener listener;

    public SelectPlaylistDialog(Context context) {
        super(context);
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        // Read once when the dialog is built; playlists added elsewhere while it is open are not
        // shown.
        List<Playlist> playlists = databaseHelper.getAllPlaylists();
        List<String> names = new ArrayList<>();
        for (Playlist playlist : playlists) {
            names.add(playlist.getName());
        }

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_select_playlist, null);
        ListView lvPlaylist = view.findViewById(R.id.lv_playlist);
        EditText edtName = view.findViewById(R.id.edt_playlist_name);
        lvPlaylist.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
        lvPlaylist.setOnItemClickListener((parent, itemView, position, id) -> {
            // dismiss() rather than cancel(), so picking a row does not also fire onCancel.
            dismiss();
            select(playlists.get(position));
        });
        setView(view);
        setTitle(R.string.dialog_select_playlist_title);

        setButton(BUTTON_POSITIVE, context.getString(R.string.dialog_create_button), (dialog, which) -> {
            String name = edtName.getText().toString().trim();
            // An empty or whitespace-only name counts as cancelling, which reaches onCancel
            // through the cancel listener.
            if (name.isEmpty()) {
                cancel();
                return;
            }
            Playlist playlist = new Playlist();
            playlist.setName(name);
            databaseHelper.insertPlaylist(playlist);
            // The new row has the highest id, since ids only grow.
            Playlist created = null;
            // With stored ids 3, 7 and 4, created ends as the row with id 7; if the reload
            // returned no rows, the listener would receive null.
            for (Playlist stored : databaseHelper.getAllPlaylists()) {
                if (created == null || stored.getId() > created.getId()) created = stored;
            }
            select(created);
        });
        setButton(BUTTON_NEGATIVE, context.getString(R.string.dialog_cancel_button), (dialog, which) -> cancel());
        setOnCancelListener(dialog -> {
            if (listener != null) listener.onCancel();
        });
    }

    private void select(Playlist playlist) {
        if (listener != null) listener.onSelectPlaylist(playlist);
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }
}
