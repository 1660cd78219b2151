/*
 * Launches the MIDlet inside MicroEmulator's headless host with an in-memory record store and
 * drives it as a user would, through key codes, pointer events and direct commandAction calls.
 * Private canvas fields, the game state, menu and score table, are reached by reflection. Because
 * the MIDlet's loop polls the canvas on its own thread every 50 ms, every step waits: key sleeps
 * 150 ms, about three ticks, and the wait helpers poll every 50 ms for up to 3 seconds before
 * asserting.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the real MIDlet in MicroEmulator's headless host and drives it by keys, taps and soft keys.
 */
public class MainMIDletTest {

    private MainMIDlet    midlet;
    private MainCanvas    canvas;
    private DisplayAccess display;

    @Before
    public void start() throws Exception {
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "MainMIDlet"});
        midlet  = (MainMIDlet) MIDletBridge.getCurrentMIDlet();
        display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        // The canvas becomes current only once the host has started the MIDlet, so this polls for
        // up to 3 seconds.
        for(int i = 0 ; i < 60 && !(display.getCurrent() instanceof MainCanvas) ; i++) {
            Thread.sleep(50);
        }
        canvas  = (MainCanvas) display.getCurrent();
        waitForState(1);
    }

    private Object field(Object owner, String name) throws Exception {
        // getDeclaredField finds only fields declared on the owner's own class, not inherited
        // ones.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private GameState game() throws Exception {
        return (GameState) field(canvas, "state");
    }

    private void waitForState(int id) throws InterruptedException {
        // 60 polls of 50 ms give a state up to 3 seconds to arrive; the assert then reports the
        // state actually reached.
        for(int i = 0 ; i < 60 && canvas.getStateId() != id ; i++) {
            Thread.sleep(50);
        }
        assertEquals(id, canvas.getStateId());
    }

    // Presses and releases a key, then waits for the loop to poll it.
    private void key(int code) throws InterruptedException {
        display.keyPressed(code);
        display.keyReleased(code);
        Thread.sleep(150);
    }

    private void press(int gameAction) throws InterruptedException {
        // Sends the key code the canvas maps to the game action, so the test does not depend on
        // the emulated keypad layout.
        key(canvas.getKeyCode(gameAction));
    }

    private void menuItem(int item) throws Exception {
        MenuList menu = (MenuList) field(canvas, "menu");
        // The menu wraps and has seven items, so fewer than seven down presses always reach the
        // target before fire.
        for(int i = 0 ; i < 7 && menu.getSelected() != item ; i++) {
            press(Canvas.DOWN);
        }
        press(Canvas.FIRE);
    }

    private void typeWord() throws Exception {
        String word = game().getWord();
        for(int i = 0 ; i < word.length() ; i++) {
            // A letter already shown is not typed again: in state 12 any key goes on.
            if(game().getMasked().indexOf(word.charAt(i)) < 0) {
                // Letters are sent as the character codes of their lowercase forms.
                key(Character.toLowerCase(word.charAt(i)));
            }
        }
        waitForState(12);
    }

    private void typeWrongLetters(int count) throws Exception {
        String word = game().getWord();
        // Only letters absent from the word are counted, so exactly count wrong guesses are made,
        // starting from a.
        for(char c = 'a' ; count > 0 ; c++) {
            if(word.indexOf(Character.toUpperCase(c)) < 0) {
                key(c);
                count--;
            }
        }
    }

    private boolean destroyed() throws InterruptedException {
        // The host's current MIDlet changes once this one is destroyed.
        for(int i = 0 ; i < 60 && MIDletBridge.getCurrentMIDlet() == midlet ; i++) {
            Thread.sleep(50);
        }
        return MIDletBridge.getCurrentMIDlet() != midlet;
    }

    @Test
    public void startShowsTheMenuAndATapStartsAGame() throws Exception {
        assertEquals(1, canvas.getStateId());
        // A tap at height 45 in the middle of the screen starts a game from the menu.
        canvas.pointerPressed(canvas.getWidth() / 2, 45);
        canvas.pointerReleased(canvas.getWidth() / 2, 45);
        waitForState(2);
    }

    @Test
    public void typedLettersSolveAWordForABonusAndANewWord() throws Exception {
        menuItem(0);
        waitForState(2);
        typeWord();
        int correct = game().getCorrectCount();
        // Any key leaves the solved screen, state 12, for a fresh hidden word. Example: correct =
        // 5 gives a score of 5 × 6 = 30.
        key('x');
        waitForState(2);
        assertEquals(correct * (correct + 1), canvas.getScore());
        assertTrue(game().getMasked().matches("_+"));
    }

    @Test
    public void cursorAndFireGuessTheLetterUnderTheCursor() throws Exception {
        menuItem(0);
        waitForState(2);
        press(Canvas.RIGHT);
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        // Right then down from the first letter lands on column 1 of row 1, index 13 + 1 = 14, the
        // letter O, which counts as wrong only if the word lacks O.
        assertTrue(game().isGuessed(14));
        assertEquals(game().getWord().indexOf('O') < 0 ? 1 : 0, game().getWrongCount());
    }

    @Test
    public void gameOverEntersAScoreAboveZeroAndAKeyOpensTheMenu() throws Exception {
        ScoreEntry[] scores = (ScoreEntry[]) field(canvas, "scores");
        menuItem(0);
        waitForState(2);
        // Quitting at once ends with score 0, which addScore drops, so the top row stays 0.
        midlet.commandAction(canvas.quitCommand, canvas);
        waitForState(4);
        assertEquals(0, scores[0].score);
        key('x');
        waitForState(1);
        // On screen 13 a key also leads to the menu, without picking its item.
        canvas.setState(13);
        key('x');
        assertEquals(1, canvas.getStateId());
        int[] played = new int[2];
        // Each game solves one word for a bonus, then six wrong letters end it and fire leaves the
        // result screen for the menu.
        for(int game = 0 ; game < 2 ; game++) {
            menuItem(0);
            waitForState(2);
            typeWord();
            key('x');
            waitForState(2);
            played[game] = canvas.getScore();
            typeWrongLetters(6);
            waitForState(4);
            assertTrue(canvas.isGameFinished());
            press(Canvas.FIRE);
            waitForState(1);
        }
        // Highest first: the two scores, then the empty rows.
        assertEquals(Math.max(played[0], played[1]), scores[0].score);
        assertEquals(Math.min(played[0], played[1]), scores[1].score);
        // A filed score takes the player name and untouched rows keep the placeholder, both from
        // the default language's texts.
        assertEquals("Player", scores[1].name);
        assertEquals("---", scores[2].name);
    }

    @Test
    public void hintCosts20AndShowsALetter() throws Exception {
        menuItem(0);
        waitForState(2);
        typeWord();
        key('x');
        waitForState(2);
        int score = canvas.getScore();
        press(Canvas.UP);
        press(Canvas.FIRE);
        assertEquals(score - 20, canvas.getScore());
        assertFalse(game().getMasked().matches("_+"));
    }

    @Test
    public void soundItemIsStoredAndReadBackByANewCanvas() throws Exception {
        // Selecting item 4 here turns sound off and writes "0" to record 1 of the options store.
        menuItem(4);
        assertEquals("Sound: off", ((MenuList) field(canvas, "menu")).getItem(4));
        assertEquals("0", new String(RecordStore.openRecordStore("options", false).getRecord(1)));
        Field soundOn = MainCanvas.class.getDeclaredField("soundOn");
        soundOn.setAccessible(true);
        // The static is forced back to 1, so a fresh canvas showing off proves it read the stored
        // record.
        soundOn.setInt(null, 1);
        MainCanvas fresh = new MainCanvas(Display.getDisplay(midlet));
        assertEquals("Sound: off", ((MenuList) field(fresh, "menu")).getItem(4));
        // Record 1 deleted: the default can't be written either, and the in-memory value stays.
        RecordStore store = RecordStore.openRecordStore("options", false);
        // The added record gets id 2, since record store ids are not reused, and record 1 is then
        // removed.
        store.addRecord(new byte[] {'1'}, 0, 1);
        store.deleteRecord(1);
        fresh = new MainCanvas(Display.getDisplay(midlet));
        assertEquals("Sound: off", ((MenuList) field(fresh, "menu")).getItem(4));
    }

    @Test
    public void scoreTableExitBoxNoThenYes() throws Exception {
        // Item 3 opens the score table, state 6, where exit first asks in state 7, no returns to 6
        // and yes destroys the MIDlet.
        menuItem(3);
        waitForState(6);
        midlet.commandAction(canvas.exitCommand, canvas);
        waitForState(7);
        midlet.commandAction(canvas.noCommand, canvas);
        waitForState(6);
        midlet.commandAction(canvas.exitCommand, canvas);
        midlet.commandAction(canvas.yesCommand, canvas);
        assertTrue(destroyed());
    }

    @Test
    public void helpCreditsAndInstructionsPagesLeadBack() throws Exception {
        // Items 5, 2 and 1 each show a page in state 8, and OK or the credits command lead back to
        // state 1.
        menuItem(5);
        waitForState(8);
        midlet.commandAction(canvas.okCommand, canvas);
        waitForState(1);
        menuItem(2);
        waitForState(8);
        midlet.commandAction(canvas.creditsCommand, canvas);
        waitForState(1);
        menuItem(1);
        waitForState(8);
        midlet.commandAction(canvas.okCommand, canvas);
        waitForState(1);
    }

    @Test
    public void menuItem6Exits() throws Exception {
        menuItem(6);
        assertTrue(destroyed());
    }

    @Test
    public void withoutLicenceOrCreditsItem0ShowsTheMessageInsteadOfAGame() throws Exception {
        // With no licence and no credits the new-game soft key leaves state 1 unchanged, while
        // item 0 shows a page in state 8 instead of a game.
        canvas.setLicensed(false);
        canvas.setCredits(0);
        midlet.commandAction(canvas.newGameCommand, canvas);
        Thread.sleep(150);
        assertEquals(1, canvas.getStateId());
        menuItem(0);
        waitForState(8);
        midlet.commandAction(canvas.okCommand, canvas);
        waitForState(1);
    }
}
