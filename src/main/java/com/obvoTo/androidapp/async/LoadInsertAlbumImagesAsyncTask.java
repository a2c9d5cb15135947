package com.obvoTo.androidapp.async;

import android.content.Context;
import android.os.AsyncTask;

import com.obvoTo.androidapp.interfaces.AlbumMediaUpdateListener;
import com.obvoTo.androidapp.model.MediaContent;
import com.obvoTo.androidapp.utility.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds media to an album off the UI thread: creates the album when it is new (its cover is the first item's
 * thumbnail), inserts the members that are not in it yet and stores the album's count. Only the picker screens
 * (navType 64 and 65) are told when it is done, because their listener closes the screen.
 */
public class LoadInsertAlbumImagesAsyncTask extends AsyncTask<String, Void, Void> {

    private final Context context;
    private final ArrayList<MediaContent> media;
    private final int navType;
    private final AlbumMediaUpdateListener listener;

    public LoadInsertAlbumImagesAsyncTask(Context context, List<MediaContent> media, int navType,
                                          AlbumMediaUpdateListener listener) {
        this.context = context.getApplicationContext();
        // A copy, so the caller may clear its selection meanwhile.
        this.media = media == null ? new ArrayList<>() : new ArrayList<>(media);
        this.navType = navType;
        this.listener = listener;
    }

    /** Starts the insert into the album of that name. */
    public void addAlbum(String albumName) {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, albumName);
    }

    @Override
    protected Void doInBackground(String... names) {
        String albumName = names[0];
        if (albumName == null) {
            return null;
        }
        DatabaseHandler db = DatabaseHandler.getInstance(context);
        if (!db.checkIfAlbumNameAlreadyExitst(albumName)) {
            db.insertAlbum(albumName, media.isEmpty() ? null : media.get(0).getThumbImageUri());
        }
        db.insertAllAlbumMedia(media, albumName);
        db.updateAlbumCount(albumName, db.getAlbumMedia(albumName, 0).size());
        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        if (listener != null && (navType == 64 || navType == 65)) {
            listener.onAlbumMediaUpdated();
        }
    }
}
