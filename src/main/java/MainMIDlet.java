/*
 * Builds the canvas once, labels its fourteen commands in the chosen language, fills a ten-row
 * score table and then polls the canvas from its own thread every 50 ms. Each tick runs the
 * canvas's input and state handling, then acts on the few state ids that need the MIDlet: filing a
 * finished game's score, exiting, showing the message pages and credits, and opening the
 * configured link. Soft keys arrive separately in commandAction, which maps each command to canvas
 * calls. pauseApp and destroyApp stop the loop by clearing the thread field that run checks.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Starts MainCanvas, gives it its commands and runs its loop, acting on the states that only a
 * MIDlet can: the score table's entry, exit, text pages and the link.
 */
public final class MainMIDlet extends MIDlet implements CommandListener, Runnable {

    private MainCanvas   canvas;
    private LocalStrings strings;
    /**
     * Owned here and copied into the canvas after each finished game. Rows are changed in place
     * through set and only created in startApp, so each slot keeps its own object.
     */
    private ScoreEntry[] scores = new ScoreEntry[10];
    /**
     * The thread allowed to run the loop. run compares itself with this field, so clearing or
     * replacing it ends the running loop after its current tick.
     */
    private Thread       loop;

    protected final void startApp() {
        // startApp runs again after each pauseApp, so the setup happens once while show and a
        // fresh loop thread come with every start.
        if(canvas == null) {
            canvas  = new MainCanvas(Display.getDisplay(this));
            strings = new LocalStrings("midlet", canvas.lookupConfig("language"));
            canvas.cancelCommand   = new Command(strings.get(1), Command.CANCEL, 1);
            canvas.helpCommand     = new Command(strings.get(2), Command.HELP, 1);
            canvas.playCommand     = new Command(strings.get(3), Command.SCREEN, 1);
            canvas.noCommand       = new Command(strings.get(4), Command.CANCEL, 1);
            canvas.okCommand       = new Command(strings.get(5), Command.OK, 1);
            canvas.yesCommand      = new Command(strings.get(6), Command.OK, 1);
            canvas.newGameCommand  = new Command(strings.get(7), Command.SCREEN, 1);
            canvas.continueCommand = new Command(strings.get(8), Command.SCREEN, 1);
            canvas.quitCommand     = new Command(strings.get(9), Command.STOP, 1);
            canvas.resumeCommand   = new Command(strings.get(10), Command.SCREEN, 1);
            canvas.backCommand     = new Command(strings.get(11), Command.BACK, 1);
            canvas.creditsCommand  = new Command(strings.get(12), Command.BACK, 1);
            // Priority 2 ranks this command below the others, which all use 1.
            canvas.moreCommand     = new Command(strings.get(13), Command.SCREEN, 2);
            canvas.exitCommand     = new Command(strings.get(14), Command.EXIT, 1);
            canvas.setCommandListener(this);
            canvas.setLink(canvas.lookupConfig("link"), canvas.lookupConfig("linkTitle"));
            for(int i = 0 ; i < scores.length ; i++) {
                scores[i] = new ScoreEntry();
                // Every row starts with the same placeholder name and 0, which only a score above
                // 0 can displace.
                scores[i].set(strings.get(15), 0);
            }
            canvas.enableMainMenu();
        }
        canvas.show();
        loop = new Thread(this);
        loop.start();
    }

    protected final void pauseApp() {
        loop = null;
    }

    protected final void destroyApp(boolean unconditional) {
        loop = null;
    }

    // Runs until pauseApp or destroyApp clears loop, or a later startApp starts another.
    public final void run() {
        while(loop == Thread.currentThread()) {
            canvas.handleInput();
            canvas.handleState();
            switch(canvas.getStateId()) {
                case 2:
                    // State 2 is only acted on once the game is finished: the score is filed, the
                    // table handed to the canvas, its menu restored and the state moved to 4.
                    if(canvas.isGameFinished()) {
                        addScore(canvas.getScore());
                        canvas.copyScores(scores);
                        canvas.hideGameCommands();
                        canvas.enableMainMenu();
                        canvas.setState(4);
                    }
                    break;
                case 3:
                    exit();
                    break;
                case 9:
                    canvas.showMessage(strings.get(17));
                    canvas.addCommand(canvas.okCommand);
                    break;
                case 10:
                    canvas.showCredits();
                    break;
                case 16:
                    canvas.showMessage(strings.get(18));
                    canvas.addCommand(canvas.okCommand);
                    break;
                case 20:
                    try {
                        // A failed request is only logged; either way the state goes back to 1, so
                        // the link is requested once rather than on every tick.
                        platformRequest(canvas.lookupConfig("link"));
                    } catch(ConnectionNotFoundException e) {
                        System.out.println("Unable to open the link: " + e);
                    }
                    canvas.setState(1);
                    break;
            }
            try {
                Thread.sleep(50);
            } catch(InterruptedException e) {}
        }
    }

    // Keeps the ten best scores, highest first; an equal score goes below the one already there.
    private void addScore(int score) {
        // A score of 0 or less never enters the table.
        if(score <= 0) {
            return;
        }
        for(int i = 0 ; i < scores.length ; i++) {
            if(score > scores[i].score) {
                // Example: rows 50, 30, 0 and a new 40. At i = 1, 40 > 30, so rows 1 to 8 move
                // down one, the last row drops out and 40 takes row 1. Names and scores are
                // copied, not entries, so no two rows share an object.
                for(int j = scores.length - 1 ; j > i ; j--) {
                    scores[j].set(scores[j - 1].name, scores[j - 1].score);
                }
                scores[i].set(strings.get(16), score);
                return;
            }
        }
    }

    private void exit() {
        // Clearing loop first lets a run loop that called exit end after its current tick.
        destroyApp(true);
        notifyDestroyed();
    }

    public final void commandAction(Command c, Displayable d) {
        // Read once, before any branch changes the state.
        int id = canvas.getStateId();
        if(c == canvas.newGameCommand || c == canvas.continueCommand || c == canvas.playCommand) {
            if(c == canvas.playCommand) {
                canvas.hideScoreTable();
            }
            // Unlicensed, a game starts only through menu item 0 and its credit check.
            if(canvas.isLicensed()) {
                canvas.disableMainMenu();
                canvas.startGame();
            }
        } else if(c == canvas.quitCommand) {
            canvas.endGame();
        } else if(c == canvas.helpCommand) {
            canvas.hideScoreTable();
            canvas.showHelp();
        } else if(c == canvas.cancelCommand) {
            canvas.hideScoreTable();
        } else if(c == canvas.moreCommand) {
            if(id == 6 || id == 7) {
                canvas.hideScoreTable();
            }
            canvas.showCredits();
        } else if(c == canvas.exitCommand && (id == 6 || id == 7)) {
            canvas.showExitQuestion();
        } else if(c == canvas.exitCommand || c == canvas.yesCommand) {
            exit();
        } else if(c == canvas.noCommand) {
            // No always returns to state 6, whatever state the question was opened from.
            canvas.hideExitQuestion();
            canvas.setState(6);
        } else if(c == canvas.okCommand || c == canvas.resumeCommand || c == canvas.backCommand) {
            canvas.hideHelp();
        } else if(c == canvas.creditsCommand) {
            canvas.hideCredits();
        }
    }
}
