package com.alvaza;

/**
 * Listeners of a player view.
 */
public class PlayerControl {

    /** Receives the player's info messages; true means the message was handled. */
    public interface OnInfoListener {
        boolean onInfo(int what, int extra, Object info);
    }

    /** Follows a player: ready, position (seconds), end and errors. */
    public interface PlayerListener {
        void onPlayerPrepared();

        void onGetCurrentPosition(float position);

        void onPlayerCompletion();

        boolean onPlayerError(int what, int extra);
    }
}
