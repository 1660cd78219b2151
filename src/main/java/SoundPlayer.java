import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays one wav resource once, on the thread that runs it. Where there is no sound device the
 * player throws; the sound is then skipped and the game goes on.
 */
public final class SoundPlayer implements Runnable {

    private MainCanvas canvas;
    private String     sound;

    public SoundPlayer(MainCanvas canvas, String sound) {
        this.canvas = canvas;
        this.sound  = sound;
    }

    public final void run() {
        try {
            // The leading "/" makes the name absolute among the resources.
            Player player = Manager.createPlayer(canvas.getClass().getResourceAsStream("/" + sound), "audio/x-wav");
            player.start();
        } catch(Exception e) {
            System.out.println("Unable to play " + sound + ": " + e);
        }
    }
}
