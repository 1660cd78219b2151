import static org.junit.Assert.*;

import org.junit.Test;

public class GameStateTest {

    private GameState state = new GameState();

    // A letter of the alphabet that the secret word lacks, the n-th such.
    private String missing(int n) {
        for(char c = 'A' ; c <= 'Z' ; c++) {
            if(state.getHeader().indexOf(c) < 0 && n-- == 0) {
                return "" + c;
            }
        }
        throw new IllegalStateException("no letter missing from " + state.getHeader());
    }

    @Test
    public void rightWrongAndRepeatedLetters() {
        String word = state.getHeader();
        String first = word.substring(0, 1);
        state.appendName(first);
        assertEquals(first, state.getName().substring(0, 1));
        assertTrue(state.isMarked(first.charAt(0) - 'A'));
        int level = state.getLevel();
        assertTrue(level >= 1);
        state.appendName(missing(0));
        assertEquals(1, state.getLives());
        assertEquals("error.wav", state.pendingSound);
        // Guessing either letter again changes nothing.
        state.appendName(first);
        state.appendName(missing(0));
        assertEquals(level, state.getLevel());
        assertEquals(1, state.getLives());
    }

    @Test
    public void moreThanFiveWrongLettersEndTheGame() {
        for(int i = 0 ; i < 5 ; i++) {
            state.appendName(missing(i));
        }
        assertFalse(state.isExtended());
        state.appendName(missing(5));
        assertTrue(state.isExtended());
    }

    @Test
    public void solvedWordSetsId12AndSuccessSound() {
        String word = state.getHeader();
        for(int i = 0 ; i < word.length() ; i++) {
            state.appendName(word.substring(i, i + 1));
        }
        assertEquals(word, state.getName());
        assertEquals(word.length(), state.getLevel());
        assertEquals(12, state.getId());
        assertEquals("success.wav", state.pendingSound);
    }

    @Test
    public void hintCosts20AndDoesNothingUnder20() {
        state.setSide(2);
        state.setScore(19);
        state.action(10);
        state.advance();
        assertEquals(19, state.getScore());
        assertEquals(-1, state.getName().indexOf(state.getHeader().charAt(0)));
        state.setScore(25);
        state.action(10);
        state.advance();
        assertEquals(5, state.getScore());
        assertEquals(state.getHeader().charAt(0), state.getName().charAt(0));
    }

    @Test
    public void cursorWrapsAcrossTheLetterRowsAndTheHintRow() {
        state.action(2);                // left off row 0 goes to the hint row
        state.advance();
        assertEquals(2, state.getSide());
        state.action(4);                // down off the hint row goes to row 0
        state.advance();
        assertEquals(0, state.getSide());
        state.setSelected(12);
        state.action(1);                // right off row 0 goes to the start of row 1
        state.advance();
        assertEquals(0, state.getSelected());
        assertEquals(1, state.getSide());
        state.action(2);                // left off row 1 goes to the end of row 0
        state.advance();
        assertEquals(12, state.getSelected());
        assertEquals(0, state.getSide());
        state.setSelected(3);
        state.setSide(1);
        state.action(10);               // fire guesses the letter under the cursor, Q
        state.advance();
        assertTrue(state.isMarked('Q' - 'A'));
    }
}
