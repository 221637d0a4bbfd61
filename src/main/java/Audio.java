import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays /res/ID.wav while sound is on.
 */
public final class Audio {

    public final void play(int id) {
        if (!Game.soundOn) {
            return;
        }
        // A missing or unplayable file only logs here; play never throws to its caller.
        try {
            Player player = Manager.createPlayer(getClass().getResourceAsStream("/res/" + id + ".wav"), "audio/x-wav");
            player.start();
        } catch (Exception e) {
            Game.log("sound " + id + " error");
        }
    }
}
