/*
 * Plays short sounds through one shared MediaPlayer held by a singleton. Each play call resets or
 * creates the player, sets a data source and prepares it synchronously. The prepared listener then
 * starts playback. release frees the player, and the next play call builds a new one.
 */
package com.weldania.chesstime.common;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;

public class MediaManager {

    private static String TAG = "MediaManager";
    private static MediaManager instance = new MediaManager();

    public static MediaManager getInstance() {
        return instance;
    }

    private MediaPlayer player = null;

    /**
     * An existing player is reset to the idle state that setDataSource requires. Listeners are
     * attached only when a new player is created.
     */
    private void preparePlayer() {
        if (player != null) {
            player.reset();
            return;
        }

        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            public void onCompletion(MediaPlayer player) {
                player.stop();
            }
        });

        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            public void onPrepared(MediaPlayer player) {
                // Playback begins here, once prepare() in playRawResource or playUri has
                // completed.
                player.start();
            }
        });

    }

    public void playRawResource(int id, Context context) {
        preparePlayer();

        try {
            AssetFileDescriptor afd = context.getResources().openRawResourceFd(id);
            // Returns after the reset, leaving the player idle with no source.
            if (afd == null) {
                return;
            }
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            player.prepare();
        } catch (Exception e) {
            Logger.logError(TAG, "Error:" + e.getMessage(), e);
        }
    }

    public void playUri(Uri uri, Context context) {
        preparePlayer();

        try {
            player.setDataSource(context, uri);
            player.prepare();
        } catch (Exception e) {
            Logger.logError(TAG, "Error:" + e.getMessage(), e);
        }
    }

    /**
     * The field is cleared so that a later play call creates a new player rather than using a
     * released one.
     */
    public void release() {
        if (player != null) {
            player.release();
        }
        player = null;
    }

}
