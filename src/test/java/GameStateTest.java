/*
 * Unit tests of GameState without a display. JUnit makes a new instance for each test, so each
 * test starts from a fresh state and its own secret word. Commands are set as numbers and applied,
 * and the tests read the mask, counts, score, cursor and pending sound back.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class GameStateTest {

    private GameState state = new GameState();

    // A letter of the alphabet that the secret word lacks, the n-th such.
    private String missing(int n) {
        // The short-circuit decrements n only for absent letters. Example with word CAT and n = 1:
        // A is skipped, B leaves n at 0, C is skipped and D is returned.
        for(char c = 'A' ; c <= 'Z' ; c++) {
            if(state.getWord().indexOf(c) < 0 && n-- == 0) {
                return "" + c;
            }
        }
        throw new IllegalStateException("no letter missing from " + state.getWord());
    }

    @Test
    public void rightWrongAndRepeatedLetters() {
        String word = state.getWord();
        String first = word.substring(0, 1);
        state.guess(first);
        assertEquals(first, state.getMasked().substring(0, 1));
        assertTrue(state.isGuessed(first.charAt(0) - 'A'));
        int correct = state.getCorrectCount();
        assertTrue(correct >= 1);
        state.guess(missing(0));
        assertEquals(1, state.getWrongCount());
        // pendingSound is read directly; a wrong guess queues error.wav.
        assertEquals("error.wav", state.pendingSound);
        // Guessing either letter again changes nothing.
        state.guess(first);
        state.guess(missing(0));
        assertEquals(correct, state.getCorrectCount());
        assertEquals(1, state.getWrongCount());
    }

    @Test
    public void moreThanFiveWrongLettersEndTheGame() {
        // missing(i) gives a different absent letter each time, so every guess counts as a new
        // wrong one.
        for(int i = 0 ; i < 5 ; i++) {
            state.guess(missing(i));
        }
        assertFalse(state.isFinished());
        state.guess(missing(5));
        assertTrue(state.isFinished());
    }

    @Test
    public void solvedWordSetsId12AndSuccessSound() {
        String word = state.getWord();
        // Guessing each position's letter in turn, repeats included, uncovers the whole word.
        for(int i = 0 ; i < word.length() ; i++) {
            state.guess(word.substring(i, i + 1));
        }
        assertEquals(word, state.getMasked());
        assertEquals(word.length(), state.getCorrectCount());
        assertEquals(12, state.getId());
        assertEquals("success.wav", state.pendingSound);
    }

    @Test
    public void hintCosts20AndDoesNothingUnder20() {
        // Row 2 is the hint row and command 10 fires. At 19 points the hint is refused and no
        // letter appears; at 25 it costs 20 and uncovers the first letter.
        state.setCursorY(2);
        state.setScore(19);
        state.setCommand(10);
        state.applyCommand();
        assertEquals(19, state.getScore());
        assertEquals(-1, state.getMasked().indexOf(state.getWord().charAt(0)));
        state.setScore(25);
        state.setCommand(10);
        state.applyCommand();
        assertEquals(5, state.getScore());
        assertEquals(state.getWord().charAt(0), state.getMasked().charAt(0));
    }

    @Test
    public void cursorWrapsAcrossTheLetterRowsAndTheHintRow() {
        state.setCommand(2);                // left off row 0 goes to the hint row
        state.applyCommand();
        assertEquals(2, state.getCursorY());
        state.setCommand(4);                // down off the hint row goes to row 0
        state.applyCommand();
        assertEquals(0, state.getCursorY());
        // Row 0 holds columns 0 to 12, A to M, and row 1 starts at N.
        state.setCursorX(12);
        state.setCommand(1);                // right off row 0 goes to the start of row 1
        state.applyCommand();
        assertEquals(0, state.getCursorX());
        assertEquals(1, state.getCursorY());
        state.setCommand(2);                // left off row 1 goes to the end of row 0
        state.applyCommand();
        assertEquals(12, state.getCursorX());
        assertEquals(0, state.getCursorY());
        // The letter index is 13 × row + column: 13 + 3 = 16, which is Q.
        state.setCursorX(3);
        state.setCursorY(1);
        state.setCommand(10);               // fire guesses the letter under the cursor, Q
        state.applyCommand();
        assertTrue(state.isGuessed('Q' - 'A'));
    }
}
