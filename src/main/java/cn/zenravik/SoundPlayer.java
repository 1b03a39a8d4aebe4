/*
 * Wraps MMAPI players: loadPlayer builds an endlessly looping Player from a bundled resource,
 * choosing the MIME type from the file suffix, and the other helpers start, stop, deallocate or
 * close a player while swallowing every exception. The platform name given to the constructor
 * decides whether releasePlayer deallocates.
 */
package cn.zenravik;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer {
    private String userAgent;
    /**
     * MIME types indexed by loadPlayer: 0 wav, 1 midi, 2 mp3, 3 amr.
     */
    private String[] mimeTypes = {
        "audio/x-wav", "audio/midi", "audio/mpeg", "audio/amr"
    };

    /**
     * Constructs the player manager for the given platform name.
     */
    public SoundPlayer(String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * Creates a looping player from a resource stream based on the file suffix.
     */
    public final Player loadPlayer(String resourceName, int playOptions) {
        Player player = null;
        InputStream resourceStream = null;
        try {
            resourceStream = getClass().getResourceAsStream(resourceName);
            // The suffix is everything after the first dot, so a name such as a.b.mid yields b.mid
            // and is rejected.
            String suffix = resourceName.substring(resourceName.indexOf('.') + 1,
                resourceName.length());
            if (suffix.equals("mid")) {
                player = Manager.createPlayer(resourceStream, mimeTypes[1]);
            } else if (suffix.equals("wav")) {
                player = Manager.createPlayer(resourceStream, mimeTypes[0]);
            } else if (suffix.equals("mp3")) {
                player = Manager.createPlayer(resourceStream, mimeTypes[2]);
            } else if (suffix.equals("amr")) {
                player = Manager.createPlayer(resourceStream, mimeTypes[3]);
            } else {
                // Unknown suffixes close the stream and return null.
                resourceStream.close();
                return null;
            }
        } catch (Exception exception) {
            // A missing resource gives a null stream, so createPlayer fails and close throws too;
            // both are swallowed and the caller just gets null.
            try {
                resourceStream.close();
            } catch (Exception closeException) {
            }
            return null;
        }
        // A loop count of -1 makes the player repeat until stopped.
        player.setLoopCount(-1);
        return player;
    }

    /**
     * Starts a player if it is not already running.
     */
    public static void startPlayer(Player player) {
        try {
            if (player.getState() == Player.STARTED) {
                return;
            }
            player.start();
        } catch (Exception exception) {
        }
    }

    /**
     * Stops a started player and, except on NOKIA, deallocates it.
     */
    public final void releasePlayer(Player player) {
        try {
            if (player.getState() == Player.STARTED) {
                player.stop();
            }
            // On NOKIA the player is only stopped and keeps its acquired resources; elsewhere
            // deallocate releases them.
            if (userAgent.equals("NOKIA")) {
                return;
            }
            player.deallocate();
        } catch (Exception exception) {
        }
    }

    /**
     * Stops and closes a player.
     */
    public final void closePlayer(Player player) {
        try {
            // Stops and deallocates first, then close frees the player, which cannot be started
            // again afterwards.
            releasePlayer(player);
            player.close();
        } catch (Exception exception) {
        }
    }
}
