/*
 * Draws and drives a letter-guessing game on a GameCanvas: a menu, a play screen with a two-row
 * letter grid, a masked word and a figure drawn one piece per wrong guess, a high-score table, and
 * scrolling text pages. One GameState is shared by all the methods, and its id picks the view in
 * paint, the work done in handleState and the keys handled in handleInput. handleState applies
 * pending commands and repaints, and handleInput turns polled key states into GameState commands
 * or state changes. Pointer callbacks only record a position and flags; paint hit-tests the shapes
 * it has just drawn and, on a click, sets the cursor or menu selection and calls handleInput with
 * simulatedPress set, so the click counts as fire. Static fields hold the wrapped text, the scroll
 * position and the menu-label scrolling state that wrapText, paintList, paintScores and
 * handleInput share.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class MainCanvas extends GameCanvas {

    /**
     * Used only by show, which makes this canvas the current displayable.
     */
    private Display    display;
    /**
     * Its id selects the screen in paint, the branch in handleState and the key handling in
     * handleInput.
     */
    private GameState  state;
    private MenuList   menu;
    private Config     config = new Config();
    /**
     * Field initializers run in textual order, so config already exists when its language value is
     * read here.
     */
    private LocalStrings strings = new LocalStrings("canvas", config.get("language"));
    private Image      logo = null;
    private Image      arrowUp = null;
    private Image      arrowDown = null;
    private InputStream stream = null;
    /**
     * When false, paintMenu shows the credits line, the back command is added and removed with the
     * menu, and the first menu option can lead to state 16 instead of a game.
     */
    private boolean    licensed = true;
    /**
     * Always ten entries: the constructor fills them with string 2 and score 0, and copyScores
     * later overwrites their fields in place.
     */
    private ScoreEntry[] scores = new ScoreEntry[10];
    /**
     * Start index of the part of a long menu label now shown; one value is shared by every long
     * label.
     */
    private static int textOffset    = 0;
    /**
     * Counts paints of long labels; when it passes 100, textOffset moves on and the count
     * restarts.
     */
    private static int scrollTicks   = 0;
    /**
     * Widest label width seen so far; it only grows, so every highlight bar is as wide as the
     * widest label drawn yet.
     */
    private static int maxTextWidth  = 0;
    private static int spare         = 0;
    /**
     * Last polled key bitmask, used for edge detection; starting at -1 means the first poll counts
     * as a change unless the keys also read -1.
     */
    private static int lastKeys      = -1;
    private static int height;
    private static int width;
    /**
     * Characters per text line; 0 means not measured yet, and paintMenu measures it on its first
     * run.
     */
    private static int wrapWidth     = 0;
    /**
     * Filled by wrapText and read by paintList; the constructor gives it 50 slots, which caps the
     * number of wrapped lines.
     */
    private static String[] lines;
    /**
     * Number of filled rows: set by wrapText for text pages and to 10 by showScoreTable.
     */
    private static int lineCount     = 0;
    /**
     * Rows per page before the first menu paint recomputes it from the screen and logo heights.
     */
    private static int visibleRows   = 4;
    /**
     * Index of the first row drawn by paintScores and paintList; kept in range by the scroll keys
     * in handleInput.
     */
    private static int scrollPos     = 0;
    /**
     * Heading drawn by paintList; showHelp, showCredits and showMessage each replace it.
     */
    private String     title         = strings.get(1);
    /**
     * 1 when sound is on, 0 when off; toggled as 1 - soundOn and stored as a decimal string in the
     * options record store.
     */
    private static int soundOn       = 1;
    /**
     * When true, menu option 2 goes to state 20 instead of 10; only setLink changes it.
     */
    private static boolean linkSet   = false;    
    private static String linkUrl    = "";
    private static String linkTitle  = "";
    /**
     * Shown in the unlicensed menu line; the first menu option checks it for zero or less before
     * starting a game.
     */
    private int         credits      = 100;
    private String      menuSoundFile = "menu.wav";
    /**
     * pointerX and pointerY hold the last pointer position, and pointerDown is true between a
     * press or drag and the release.
     */
    private int         pointerX     = 0;
    private int         pointerY     = 0;
    private boolean     pointerDown  = false;
    /**
     * Set on release and cleared by whichever of paint or handleState consumes the click, so one
     * tap fires at most once.
     */
    private boolean     pointerClicked = false;    
    /**
     * While true, handleInput treats the call as a fire press even if the polled key state has not
     * changed.
     */
    private boolean     simulatedPress = false;    
    /**
     * paint draws only the splash screen while this is true.
     */
    private boolean     loading = true;
    
    public  Command     cancelCommand;
    public  Command     helpCommand;
    public  Command     playCommand;
    public  Command     noCommand;
    public  Command     okCommand;
    public  Command     yesCommand;
    public  Command     newGameCommand;
    public  Command     continueCommand;
    public  Command     quitCommand;
    public  Command     resumeCommand;
    public  Command     backCommand;
    public  Command     creditsCommand;
    public  Command     moreCommand;
    public  Command     exitCommand;

    public MainCanvas(Display display) {
        // false keeps key events flowing to keyPressed, which the play screen uses to read typed
        // letters.
        super(false);
        lines           = new String[50];
        height          = getHeight();
        width           = getWidth();
        this.display    = display;
        // Each image has its own try, so an IOException for one image leaves the others loading; a
        // failed image leaves its field null.
        try {
            stream  = getClass().getResourceAsStream("/wapfrog.png");
            logo    = Image.createImage(stream);
            stream.close();
        } catch(IOException ioe) {}
        try {
            stream  = getClass().getResourceAsStream("/cursor.png");
            Image.createImage(stream);
            stream.close();
        } catch(IOException ioe) {}
        try {            
            stream    = getClass().getResourceAsStream("/arrow_up.png");
            arrowUp   = Image.createImage(stream);
            stream.close();
        } catch(IOException ioe) {}
        try {            
            stream    = getClass().getResourceAsStream("/arrow_down.png");
            arrowDown = Image.createImage(stream);
            stream.close();
        } catch(IOException ioe) {}      
        // Placeholder rows so the score table has something to draw before copyScores supplies
        // real entries.
        for(int i = 0  ; i < 10 ; i ++) {
            try {
                scores[i] = new ScoreEntry();
                scores[i].set(strings.get(2), 0);
            } catch (Exception e) {}                
        }
        loading = true;
        repaint();
        state   = new GameState();
        loading = false;        
        // The canvas starts on the menu, state 1, with no time left.
        state.setId(1);
        state.setTimeLeft(0);
        menu    = new MenuList();
        // Must follow creation of the menu, because loadOptions ends in updateSoundMenu, which
        // relabels menu item 4.
        loadOptions();
    }

    final void show() {
        display.setCurrent(this);
        repaint();
    }
 
    /**
     * States 6 and 7 both draw the score table, and 7 adds the exit question on top; 8 draws a
     * text page, and every other id, apart from the splash, falls through to the play screen.
     */
    public final void paint(Graphics g) {
        g.setClip(0, 0, width, height);
        if(loading) {
            Font font = g.getFont();
            int fontHeight = font.getHeight();
            g.setColor(0);
            g.fillRect(0, 0, width, height);
            g.drawImage(logo, width / 2 - logo.getWidth() / 2, 0, 0);
            g.drawString(strings.get(17) + "...", (width - font.stringWidth(strings.get(17) + "...")) / 2, (height - fontHeight) / 2 + fontHeight, 20);
            g.drawString(strings.get(18) + "...", (width - font.stringWidth(strings.get(17) + "...")) / 2, (height - fontHeight) / 2 + fontHeight * 3, 20);
            return;
        }
        switch(state.getId()) {
            case 1: 
                paintMenu(g);
                break;
            case 6:
                paintScores(g);
                break;
            case 7:
                paintScores(g);
                break;
            case 8:
                paintList(g);
                break;
            default:
                // w is the drawable width with a one-pixel margin on each side, and y is the
                // bottom edge that every play-screen row is measured up from.
                int w       = width - 2;
                int y       = height;
                Font font = g.getFont();
                int f = font.getHeight();
                int option  = 0;
                // The alphabet is split into two rows of half the letters, each button getting
                // unit pixels; with width 178, w is 176, and 26 letters give 176 / 13 = 13.
                int unit = w / (state.getAlphabetSize() / 2);
                g.setColor(0);
                g.fillRect(0, 0, w + 1, y);
                // The width of "W" is used as the width of every button, so the buttons line up
                // whatever the letter.
                int width1 = font.stringWidth("W");
                // letter buttons, laid out in two rows
                for(int i = 0 ; i < state.getAlphabetSize() ; i ++) {
                    String item = state.getLetter(i);
                    int w2 = font.stringWidth(item);
                    g.setFont(font);
                    // The highlighted button index is cursor x plus cursor y times half the grid size;
                    // cursor row 2 means the bottom button has focus, so no letter is highlighted.
                    if(state.getCursorX() + state.getCursorY() * state.getGridSize() / 2 == i && state.getCursorY() < 2) {
                        g.setColor(0xffffff);
                        // The highlight is a box one pixel up and left of the button and two
                        // pixels wider, so it shows as a white edge around it.
                        g.fillRect(1 + i * unit - 1 - ((i + 1) * unit >= w ? w - unit : 0), y - 1 - ((i + 1) * unit >= w ? 4 : 6) * f / 2, width1 + 2, f);
                    }
                    // Guessed letters are grey with dark text and open ones green with white text;
                    // the text is centred in the button using the letter's own width.
                    if(state.isGuessed(i)) {
                        g.setColor(0xa8a8a8);
                        g.fillRect(1 + i * unit - ((i + 1) * unit >= w ? w - unit : 0), y - ((i + 1) * unit >= w ? 4 : 6) * f / 2, width1, f - 2);
                        g.setColor(0x111111);
                    } else {
                        g.setColor(0x7aaf24);
                        g.fillRect(1 + i * unit - ((i + 1) * unit >= w ? w - unit : 0), y - ((i + 1) * unit >= w ? 4 : 6) * f / 2, width1, f - 2);
                        g.setColor(0xffffff);
                    }
                    g.drawString(item, 1 + i * unit - ((i + 1) * unit >= w ? w - unit : 0) + width1 / 2 - w2 / 2, y - ((i + 1) * unit >= w ? 4 : 6) * f / 2, 20);
                    // A press or drag over a button only moves the cursor there, so the highlight
                    // follows the finger without making a guess.
                    if(pointerDown && pointerX >= 1 + i * unit - ((i + 1) * unit >= w ? w - unit : 0) && pointerX <= 1 + i * unit - ((i + 1) * unit >= w ? w - unit : 0) + width1 &&
                            pointerY >= y - ((i + 1) * unit >= w ? 4 : 6) * f / 2 && pointerY <= y - ((i + 1) * unit >= w ? 4 : 6) * f / 2 + f - 2) {
                        state.setCursorY(i < state.getAlphabetSize() / 2 ? 0 : 1);
                        // Cursor x is stored relative to its row, so half the count is removed for
                        // the second row.
                        state.setCursorX(i - state.getAlphabetSize() * (state.getCursorY() == 0 ? 0 : 1) / 2);
                    }
                    // A release over a button also fires: pointerClicked is cleared first so the
                    // same click is not handled again, then handleInput runs with simulatedPress,
                    // which in state 2 sets command 10.
                    if(pointerClicked && pointerX >= 1 + i * unit - ((i + 1) * unit >= w ? w - unit : 0) && pointerX <= 1 + i * unit - ((i + 1) * unit >= w ? w - unit : 0) + width1 &&
                            pointerY >= y - ((i + 1) * unit >= w ? 4 : 6) * f / 2 && pointerY <= y - ((i + 1) * unit >= w ? 4 : 6) * f / 2 + f - 2) {
                        state.setCursorY(i < state.getAlphabetSize() / 2 ? 0 : 1);
                        state.setCursorX(i - state.getAlphabetSize() * (state.getCursorY() == 0 ? 0 : 1) / 2);
                        simulatedPress = true;
                        pointerClicked = false;
                        handleInput();
                        simulatedPress = false;                        
                    }
                }
                // The bottom button uses string 15 and is focused when the cursor row is 2; it is
                // centred at one font height above the bottom edge.
                String item = strings.get(15);
                int w1 = font.stringWidth(item);
                if(state.getCursorY() == 2) {
                    g.setColor(0xffffff);
                    g.fillRect(1 + w / 2 - w1 / 2 - 1, y + 1 - f * 2 / 2, w1 + 4, f + 2);
                }
                // Only the button colour depends on the score: green above 20, grey otherwise.
                if(state.getScore() > 20) {
                    g.setColor(0x7aaf24);
                } else {
                    g.setColor(0xa8a8a8);
                }
                g.fillRect(1 + w / 2 - w1 / 2, y + 1 - f * 2 / 2 + 1, w1 + 2, f);
                g.setColor(0xffffff);
                g.drawString(item, 1 + w / 2 - w1 / 2 + 2, y + 1 - f * 2 / 2, 20);                        
                // As with the letters, a press focuses this button and a release over its
                // highlight box fires it.
                if(pointerDown && pointerX >= 1 + w / 2 - w1 / 2 - 1 && pointerX <= 1 + w / 2 - w1 / 2 - 1 + w1 + 4 &&
                   pointerY >= y + 1 - f * 2 / 2 && pointerY <= y + 1 - f * 2 / 2 + f + 2) {
                    state.setCursorY(2);                    
                }
                if(pointerClicked && pointerX >= 1 + w / 2 - w1 / 2 - 1 && pointerX <= 1 + w / 2 - w1 / 2 - 1 + w1 + 4 &&
                   pointerY >= y + 1 - f * 2 / 2 && pointerY <= y + 1 - f * 2 / 2 + f + 2) {
                    state.setCursorY(2);
                    simulatedPress = true;
                    pointerClicked = false;
                    handleInput();
                    simulatedPress = false;                                           
                }                
                g.setColor(0xffffff);
                // Words longer than 13 characters narrow the letter spacing so the whole word fits
                // across w.
                if(state.getMasked().length() > 13) {
                    unit = w / state.getMasked().length();
                }
                // The masked word is centred around w / 2; with 5 characters, unit 13 and w 176
                // the first starts at 1 + 88 - 32 = 57, then 70, 83, 96 and 109, four font heights
                // above the bottom.
                for(option = 0 ; option < state.getMasked().length() ; option ++) {                    
                    g.drawString("" + state.getMasked().charAt(option), 1 + w / 2 - state.getMasked().length() * unit / 2 + option * unit, y + 1 - f * 8 / 2, 20);
                }
                // figure drawn piece by piece as getWrongCount() grows
                option    = (y + 2 - f * 10 / 2 - (0 + (unit << 1) + 10)) / 4;
                // Base, beam, post and rope are always drawn; the pieces below add one at a time,
                // so a wrong count of 6 or more shows the whole figure.
                g.fillRect(1, y + 2 - f * 10 / 2, w, 5);
                g.fillRect(1 + w / 4, 0 + (unit << 1), (w << 1) / 4, 5);
                g.fillRect(1 + w * 3 / 4, 0 + (unit << 1), 5, y + 2 - f * 10 / 2 - (unit << 1));
                g.fillRect(1 + w / 3, 0 + (unit << 1), unit / 3, 10);
                if(state.getWrongCount() > 0) {
                    g.fillArc(1 + w / 3 - option / 2 + unit / 6, 0 + (unit << 1) + 10, option, option, 0, 360);
                }
                if(state.getWrongCount() > 1) {
                    g.fillRect(1 + w / 3, 0 + (unit << 1) + 10 + option, unit / 3, (option << 2) / 3);
                }
                if(state.getWrongCount() > 2) {
                    // Each limb is two lines one pixel apart, which makes it two pixels thick.
                    g.drawLine(1 + w / 3 + option / 6 - unit / 6, 0 + (unit << 1) + 10 + option, 1 + w / 3 - option + option / 6 - unit / 6, 0 + (unit << 1) + 10 + option * 3 / 2);
                    g.drawLine(1 + w / 3 + option / 6 - unit / 6, 0 + (unit << 1) + 11 + option, 1 + w / 3 - option + option / 6 - unit / 6, 0 + (unit << 1) + 11 + option * 3 / 2);
                }
                if(state.getWrongCount() > 3) {
                    g.drawLine(1 + w / 3 + option / 6 - unit / 6, 0 + (unit << 1) + 10 + option, 1 + w / 3 + option + option / 6 - unit / 6, 0 + (unit << 1) + 10 + option * 3 / 2);
                    g.drawLine(1 + w / 3 + option / 6 - unit / 6, 0 + (unit << 1) + 11 + option, 1 + w / 3 + option + option / 6 - unit / 6, 0 + (unit << 1) + 11 + option * 3 / 2);
                }
                if(state.getWrongCount() > 4) {
                    g.drawLine(1 + w / 3 + option / 6 - unit / 6, 0 + (unit << 1) + 5 + option * 7 / 3, 1 + w / 3 - option + option / 6 - unit / 6, 0 + (unit << 1) + 5 + option * 3 / 2 * 7 / 3);
                    g.drawLine(1 + w / 3 + option / 6 - unit / 6, 0 + (unit << 1) + 6 + option * 7 / 3, 1 + w / 3 - option + option / 6 - unit / 6, 0 + (unit << 1) + 6 + option * 3 / 2 * 7 / 3);                    
                }
                if(state.getWrongCount() > 5) {
                    g.drawLine(1 + w / 3 + option / 6 - unit / 6, 0 + (unit << 1) + 5 + option * 7 / 3, 1 + w / 3 + option + option / 6 - unit / 6, 0 + (unit << 1) + 5 + option * 3 / 2 * 7 / 3);
                    g.drawLine(1 + w / 3 + option / 6 - unit / 6, 0 + (unit << 1) + 6 + option * 7 / 3, 1 + w / 3 + option + option / 6 - unit / 6, 0 + (unit << 1) + 6 + option * 3 / 2 * 7 / 3);                    
                }
                g.setColor(0xffffff);
                item = strings.get(3) + state.getScore();
                int correct = state.getCorrectCount();
                // The bonus shown is the correct count times itself plus one, the same amount
                // handleInput adds on fire in state 12; a count of 3 shows "( + 12 )". A count of 0
                // gives 0 and 1 gives 2, but the hint only shows above 1.
                w1 = correct * (correct + 1);
                if(w1 > 1) {
                    item = item + " ( + " + w1 + " )";
                }
                // w1 becomes the smaller of w - 1 and y - f, and w2 centres it; with w 176, y 208
                // and f 16 that is 175 and 0, so the score line underlines the full width.
                if(w - 1 > y - f) {
                    w1 = y - f;
                } else {
                    w1 = w - 1;
                }
                int w2 = (w - 1 - w1) / 2;
                g.setColor(0xffffff);
                g.setFont(font);
                g.drawString(item, w2, 0, 20);
                g.setColor(0xffffff);
                g.drawLine(w2, f + 0, w2 + w1 * 1, f + 0);
                // State 12 shows string 16 in a white box three font heights below the middle.
                if(state.getId() == 12) {
                    g.setColor(0xffffff);
                    g.fillRect((w - 1 - font.stringWidth(strings.get(16))) / 2 - 2, (y - f) / 2 + f * 3 - 1, font.stringWidth(strings.get(16)) + 4, f + 2);
                    g.setColor(0);
                    g.drawString(strings.get(16), (w - 1 - font.stringWidth(strings.get(16))) / 2, (y - f) / 2 + f * 3, 20);
                }
                // The finished view stacks the word, string 4 and string 16 around the middle,
                // each on a white box.
                if(state.isFinished()) {
                    g.setColor(0xffffff);
                    g.fillRect((w - 1 - font.stringWidth(strings.get(4))) / 2 - 2, (y - f) / 2 + f - 1, font.stringWidth(strings.get(4)) + 4, f + 2);
                    g.fillRect((w - 1 - font.stringWidth(strings.get(16))) / 2 - 2, (y - f) / 2 + f * 3 - 1, font.stringWidth(strings.get(16)) + 4, f + 2);
                    g.fillRect((w - 1 - font.stringWidth(state.getWord())) / 2 - 2, (y - f) / 2 + -f - 1, font.stringWidth(state.getWord()) + 4, f + 2);
                    g.setColor(0);
                    g.drawString(strings.get(4), (w - 1 - font.stringWidth(strings.get(4))) / 2, (y - f) / 2 + f, 20);
                    g.drawString(strings.get(16), (w - 1 - font.stringWidth(strings.get(16))) / 2, (y - f) / 2 + f * 3, 20);
                    g.drawString(state.getWord(), (w - 1 - font.stringWidth(state.getWord())) / 2, (y - f) / 2 + -f, 20);
                }
                break;
        }
    }
    
    /**
     * Draws the logo, an optional credits line and the menu labels centred in rows of fontHeight +
     * 2 pixels, and turns pointer presses and clicks on a row into selection or a fire press.
     */
    private void paintMenu(Graphics graphics) {
        int itemWidth   = width;
        int itemHeight  = height;
        Font font       = graphics.getFont();
        int fontHeight  = font.getHeight();
        String stringbuffer = "";
                              
        // measure once how many characters fit on a line
        if(wrapWidth == 0) {
           graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
           font = graphics.getFont();
           for(int i = 1; i < 80; i++) {
              stringbuffer = stringbuffer + "O";
              if(font.stringWidth(stringbuffer) > width - 10) {                                        
                 wrapWidth = i - 1;
                 break;
              }
           }
           // Rows that fit below the logo, less one; with height 208, a 48-pixel logo and font
           // height 16 this is 160 / 18 - 1 = 7.
           visibleRows = (height - logo.getHeight()) / (fontHeight + 2) - 1;
        }
        int top       = 0;
        graphics.setColor(0);
        graphics.fillRect(0, 0, itemWidth, itemHeight);
        graphics.drawImage(logo, 0 + itemWidth / 2 - logo.getWidth() / 2, 0, 0);
        // The credits text sits in a black box one font height down, over the logo.
        if(licensed == false) {
           stringbuffer = strings.get(19) + ", " + credits + " " + strings.get(20);
           int item = font.stringWidth(stringbuffer);                
           graphics.setColor(0);
           graphics.fillRect(0 + (itemWidth) / 2 - item / 2, fontHeight + 0, item, fontHeight);
           graphics.setColor(0xffffff);
           graphics.drawString(stringbuffer, 0 + (itemWidth) / 2 - item / 2, fontHeight + 0, 20);
        }
        top += logo.getHeight();
        String label = ""; 
        for(int item = 0 ; item < menu.size() ; item ++) {
            label = menu.getItem(item);    
            // long entries scroll through in chunks
            if(label.length() > wrapWidth) {
                // Past the end of the label the window starts again from the beginning.
                if(textOffset >= label.length()) {
                   textOffset = 0;
                }
                try{
                    if(label.length() >= textOffset + wrapWidth) {
                        label = label.substring(textOffset, textOffset + wrapWidth);
                        if(label.lastIndexOf(' ') > 0) {
                           label = label.substring(0,label.lastIndexOf(' '));
                        }
                    } else {
                        label = label.substring(textOffset, label.length());
                    }
                } catch (Exception e) {
                    System.out.println("Exception (ad text length; " + textOffset + ", " + (textOffset + wrapWidth - 1) + ", " + label.length() + "); " + e.toString());
                }                        
                if(++scrollTicks > 100) {
                        textOffset += label.length();
                        scrollTicks = 0;
                }
            }
            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
            graphics.setFont(font);
            int labelWidth = graphics.getFont().stringWidth(label);
            maxTextWidth = maxTextWidth < labelWidth ? labelWidth : maxTextWidth;
            int left = itemWidth / 2 - labelWidth / 2; 
            if(menu.getSelected() == item) {
                graphics.setColor(0x7aaf24);
                graphics.fillRect(itemWidth / 2 - maxTextWidth / 2 - 5, top + item * (fontHeight + 2), maxTextWidth + 10, fontHeight);
                graphics.setColor(0xffffff);
            } else {
                graphics.setColor(0xdddddd);
            }
            // Hit boxes use maxTextWidth rather than this label's width, so they match the
            // highlight bar.
            if(pointerDown && pointerX >= itemWidth / 2 - maxTextWidth / 2 - 5 && pointerX <= itemWidth / 2 - maxTextWidth / 2 - 5 + maxTextWidth + 10 &&
                    pointerY >= top + item * (fontHeight + 2) && pointerY <= top + item * (fontHeight + 2) + fontHeight) {
                    menu.select(item);
            }
            if(pointerClicked && pointerX >= itemWidth / 2 - maxTextWidth / 2 - 5 && pointerX <= itemWidth / 2 - maxTextWidth / 2 - 5 + maxTextWidth + 10 &&
                    pointerY >= top + item * (fontHeight + 2) && pointerY <= top + item * (fontHeight + 2) + fontHeight) {
                    menu.select(item);
                    simulatedPress = true;
                    pointerClicked = false;
                    handleInput();
                    simulatedPress = false;
            }                    
            graphics.drawString(label, left, top + item * (fontHeight + 2), 20);
        }
    }
    
    /**
     * Draws the ten-entry score table on a green panel below the logo, with string 5 as header and
     * scroll arrows, and in state 7 overlays the exit question.
     */
    private void paintScores(Graphics graphics) {
        int fontHeight = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM).getHeight();
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        graphics.setColor(0);
        graphics.fillRect(0, 0, width, height);
        graphics.drawImage(logo, width / 2 - logo.getWidth() / 2, 0, 0);
        int top = logo.getHeight();
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        graphics.setColor(0x7aaf24);
        // The panel holds a header plus visibleRows + 1 rows, and the arrows mark that rows lie
        // above or below.
        graphics.fillRect(0, top, width, (fontHeight * (visibleRows + 2)) + 1);
        if(scrollPos > 0) {
           graphics.drawImage(arrowUp, width - arrowUp.getWidth() - 2, top + fontHeight + 2, 0);
        }
        // The down arrow shows while scrollPos <= lineCount - visibleRows - 2, the same bound the
        // down key uses; with 10 rows and visibleRows 7 it shows for scrollPos 0 and 1.
        if(scrollPos <= lineCount - visibleRows - 2) {
           graphics.drawImage(arrowDown, width - arrowDown.getWidth() - 2, top + fontHeight * (visibleRows + 2) + 2 - arrowDown.getHeight(), 0);
        }
        graphics.setColor(0);
        graphics.fillRect(1, top + 1, width - 2, fontHeight + 2);
        graphics.setColor(0xffffff);    
        graphics.drawString(strings.get(5), 5, top + 2, 20);        
        
        // Draws visibleRows + 1 rows starting at scrollPos, each one font height below the
        // previous; scrollPos 2 with visibleRows 7 shows rows 2 to 9.
        for(int row = scrollPos ; row < scrollPos + visibleRows + 1 && row < lineCount ; row++ ) {
            String rank = row + 1 + ". ";
            String scoreText = " " + scores[row].score;
            graphics.setColor(0xffffff);
            int scoreWidth = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM).stringWidth(scoreText);
            // The name column starts after the width of "10. ", so names line up for ranks 1 to
            // 10.
            int nameX = 5 + Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM).stringWidth("10. ");
            // Scores are right-aligned, leaving space for the arrow images at the right edge.
            int scoreX = width - scoreWidth - 5 - arrowUp.getWidth() - 2;
            graphics.drawString(rank, 5, top + 1 + (((row - scrollPos) + 1) * fontHeight), 20);
            graphics.drawString(scores[row].name, nameX, top + 1 + (((row - scrollPos) + 1) * fontHeight), 20);
            graphics.drawString(scoreText, scoreX, top + 1 + (((row - scrollPos) + 1) * fontHeight), 20);
        }
        if(state.getId() == 7) {
            String question = strings.get(7);
            int questionWidth = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM).stringWidth(question);
            graphics.setColor(0);
            // The question box is centred and two font heights tall: string 6 on the upper line,
            // string 7 below.
            graphics.fillRect(width / 2 - questionWidth / 2 - 5, height / 2 - fontHeight - 5, questionWidth + 10, (fontHeight << 1) + 10);
            graphics.setColor(0xffffff);            
            graphics.drawString(question, width / 2 - questionWidth / 2, height / 2, 20);
            graphics.drawString(strings.get(6), width / 2 - questionWidth / 2, height / 2 - fontHeight, 20);            
        } 

    }   
    
    /**
     * Same panel and scrolling layout as the score table, showing title and the lines filled by
     * wrapText.
     */
    private void paintList(Graphics graphics) {
        int fontHeight = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM).getHeight();
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        graphics.setColor(0);
        graphics.fillRect(0, 0, width, height);
        graphics.drawImage(logo, width / 2 - logo.getWidth() / 2, 0, 0);
        int top = logo.getHeight();
        graphics.setColor(0x7aaf24);
        graphics.fillRect(0, top, width, (fontHeight * (visibleRows + 2)) + 1);
        if(scrollPos > 0) {
           graphics.drawImage(arrowUp, width - arrowUp.getWidth() - 2, top + fontHeight + 2, 0);
        }
        if(scrollPos <= lineCount - visibleRows - 2) {
           graphics.drawImage(arrowDown, width - arrowDown.getWidth() - 2, top + fontHeight * (visibleRows + 2) + 2 - arrowDown.getHeight(), 0);
        }
        graphics.setColor(0);
        graphics.fillRect(1, top + 1, width - 2, fontHeight + 2);
        graphics.setColor(0xffffff);    
        graphics.drawString(title, 5, top + 2, 20);        
        for(int row = scrollPos ; row < scrollPos + visibleRows + 1 && row < lineCount ; row++ ) {
            graphics.drawString(lines[row], 5, top + 1 + (((row - scrollPos) + 1) * fontHeight), 20);
        }
    }   

    public final void handleState() {
        // A sound queued on the GameState is played and then reset, so the next call does not play
        // it again.
        if(state.pendingSound != "") {
           playSound(state.pendingSound);           
           state.pendingSound = "";
        }
        // States 1, 2, 6 and 14 apply the pending GameState command; 4, 5 and 12 route a pending
        // pointer click into handleInput as a fire press; 13 does both; 15 also plays the menu
        // sound on every call; 7 and 8 only repaint. Any other id does nothing here.
        switch(state.getId()) {
            case 1:        
                state.applyCommand();
                repaint();
                break;
                
            case 2:        
                state.applyCommand();
                repaint();
                break;
                
            case 4:
                if(pointerClicked) {
                   pointerClicked = false;
                   simulatedPress = true;
                   handleInput();
                   simulatedPress = false;
                }
                repaint();
                break;
                
            case 5:
                if(pointerClicked) {
                   pointerClicked = false;
                   simulatedPress = true;
                   handleInput();
                   simulatedPress = false;
                }
                repaint();
                break;
                
            case 6:
                state.applyCommand();
                repaint();
                break;
                
            case 7:
                repaint();
                break;
                
            case 8:
                repaint();
                break;
                
            case 12:
                if(pointerClicked) {
                   pointerClicked = false;
                   simulatedPress = true;
                   handleInput();
                   simulatedPress = false;
                }               
                repaint();
                break;
                
            case 13:
                if(pointerClicked) {
                   pointerClicked = false;
                   simulatedPress = true;
                   handleInput();
                   simulatedPress = false;
                }
                state.applyCommand();
                repaint();
                break;                
                
            case 14:
                state.applyCommand();
                repaint();
                break;
                
            case 15:   
                state.applyCommand();
                repaint();
                playSound(menuSoundFile);
                break;
        }
    }

    /**
     * Each state block polls getKeyStates and returns early when the bitmask is unchanged and the
     * call is not simulated, so a held key acts once. Because each block stores lastKeys, a block
     * reached after a state change in the same call sees no change and returns, unless the press
     * is simulated.
     */
    public final void handleInput() {
        if(state.getId() == 2) {
            int keyState = getKeyStates();
            if(lastKeys == keyState && simulatedPress == false) {
                lastKeys = keyState;
                return;
            }
            lastKeys = keyState;
            // Every matching key calls setCommand in turn, with fire checked last: right is 1,
            // left 2, up 3, down 4 and fire 10.
            if((keyState & LEFT_PRESSED) != 0)
                state.setCommand(2);
            if((keyState & RIGHT_PRESSED) != 0)
                state.setCommand(1);
            if((keyState & UP_PRESSED) != 0)
                state.setCommand(3);
            if((keyState & DOWN_PRESSED) != 0)
                state.setCommand(4);
            if((keyState & FIRE_PRESSED) != 0 ||
                simulatedPress) {
                state.setCommand(10);
            }
        }
        if(state.getId() == 12) {
            int keyState = getKeyStates();
            if(lastKeys == keyState && simulatedPress == false) {
                lastKeys = keyState;
                return;
            }
            lastKeys = keyState;
            // A correct count of 3 adds 12 here, the same figure paint shows as the bonus hint.
            if((keyState & FIRE_PRESSED) != 0 ||
                simulatedPress) {
                // The bonus is added before newRound and the return to state 2.
                state.setScore(state.getScore() + (state.getCorrectCount() * (state.getCorrectCount() + 1)));
                
                state.newRound();
                state.setId(2);
            }            
        }  
        if(state.getId() == 13) {
            int keyState = getKeyStates();
            if(lastKeys == keyState && simulatedPress == false) {
                lastKeys = keyState;
                return;
            }
            lastKeys = keyState;
            if((keyState & FIRE_PRESSED) != 0 ||
                simulatedPress) {
                // Returning stops the later blocks from treating the same press as a menu action.
                setState(1);                
                return;
            }            
        }  
        if(state.getId() == 5) {
            int keyState = getKeyStates();
            if(lastKeys == keyState && simulatedPress == false) {
                lastKeys = keyState;
                return;
            }
            lastKeys = keyState;
            if((keyState & FIRE_PRESSED) != 0 ||
                simulatedPress) {
                setState(13);
            }            
        }  
        if(state.getId() == 1) {
            int keyState = getKeyStates();
            if(lastKeys == keyState && simulatedPress == false) {
                lastKeys = keyState;
                return;
            }
            lastKeys = keyState;
            if((keyState & UP_PRESSED) != 0) {
                playSound(menuSoundFile);
                menu.moveUp();
            }
            if((keyState & DOWN_PRESSED) != 0) {
                playSound(menuSoundFile);
                menu.moveDown();
            }
            if((keyState & FIRE_PRESSED) != 0 ||
                simulatedPress) {
                playSound(menuSoundFile);
                // Menu rows by index: 0 starts a game, 1 goes to state 9, 2 to the link or state
                // 10, 3 shows the scores, 4 toggles sound, 5 shows help and 6 goes to state 3.
                switch(menu.getSelected()) {
                    case 0:
                        disableMainMenu();
                        state.setTimeLeft(50);
                        // An unlicensed copy whose shareware setting is not "no" and which has no
                        // credits left goes to state 16 instead of starting a game.
                        if(!licensed && !config.get("shareware").equals("no") && credits <= 0) {
                           setState(16);
                        } else {
                           startGame();   
                        }
                        break;

                    case 1:
                        setState(9);
                        break;

                    case 2:
                        if(linkSet) {
                           setState(20);
                        } else {
                           setState(10);
                        }
                        break;

                    case 3:
                        showScoreTable();
                        break;

                    case 4:
                        // The toggled value is written to record 1 of the options store, which is
                        // added on first use and overwritten after that. A store error is ignored:
                        // the in-memory toggle and the new menu label still apply.
                        soundOn = 1 - soundOn;
                        String options = "" + soundOn;
                        try
                        {
                            RecordStore recordstore;
                            byte abyte0[];
                            recordstore = RecordStore.openRecordStore("options", true);
                            abyte0 = options.getBytes();
                            if(recordstore.getNumRecords() == 0)
                                recordstore.addRecord(abyte0, 0, abyte0.length);
                            else
                                recordstore.setRecord(1, abyte0, 0, abyte0.length);
                            recordstore.closeRecordStore();
                        }
                        catch(RecordStoreException recordstoreexception) { }
                        updateSoundMenu();
                        break;
                        
                    case 5:
                        showHelp();
                        break;
                        
                    case 6:
                        setState(3);
                        state.setTimeLeft(0);
                        break;
                        
                }
            }
        }
        // Fire returns to the menu with 50 time units.
        if(state.getId() == 4) {
            int keyState = getKeyStates();
            if(lastKeys == keyState && simulatedPress == false) {
                lastKeys = keyState;
                return;
            }
            lastKeys = keyState;
            if((keyState & FIRE_PRESSED) != 0 ||
                    simulatedPress) {
                state.setId(1);
                state.setTimeLeft(50);
            }
        }  
        // Scroll states ignore simulated presses because they compare only the key state. Up stops
        // at 0, and down stops once scrollPos passes lineCount - visibleRows - 2; for 10 rows and
        // visibleRows 7 the last position is 2, showing rows 2 to 9.
        if(state.getId() == 8 || state.getId() == 6) {
            int keyState = getKeyStates();
            if(lastKeys == keyState) {
                lastKeys = keyState;
                return;
            }
            lastKeys = keyState;                  
            if((keyState & UP_PRESSED) != 0) {
                scrollPos -= scrollPos > 0 ? 1 : 0;                
            }
            if((keyState & DOWN_PRESSED) != 0) {
                scrollPos += scrollPos <= lineCount - visibleRows - 2 ? 1 : 0;
            }
            
        }
        // This final poll only records the key state; no action follows from it.
        int keyState = getKeyStates();
        if(lastKeys == keyState && simulatedPress == false) {
            lastKeys = keyState;
            return;
        }
        lastKeys = keyState;        
    }

    /**
     * In state 2 the key name is upper-cased and guessed as a letter; in states 4, 5, 12 and 13
     * any key counts as fire.
     */
    protected final void keyPressed(int key) {
        if(state.getId() == 2) {
            // The key name comes from the device, so what gets guessed depends on how it names the
            // key.
            String s = getKeyName(key).toUpperCase();
            state.guess(s);            
            // A key that solves the word must not also count as the key pressed in state 12.
            return;
        }
        // Checks run in the order 12, 13, 4, 5, so the state one block moves to (12 to 2, 13 to 1,
        // 4 to 1, 5 to 13) is never matched by a later block in the same key press.
        if(state.getId() == 12) {
            pointerClicked = false;
            simulatedPress = true;
            handleInput();
            simulatedPress = false;                
        }
        if(state.getId() == 13) {
            pointerClicked = false;
            simulatedPress = true;
            handleInput();
            simulatedPress = false;                
        }
        if(state.getId() == 4) {
            pointerClicked = false;
            simulatedPress = true;
            handleInput();
            simulatedPress = false;                
        }  
        if(state.getId() == 5) {
            pointerClicked = false;
            simulatedPress = true;
            handleInput();
            simulatedPress = false;          
        }        
    }        

    public final int getTimeLeft() {
        return state.getTimeLeft();
    }
    
    public final boolean isGameFinished() {
        return state.isFinished();
    }
    
    public final int getScore() {
        return state.getScore();
    }

    public final int getStateId() {
        return state.getId();
    }

    /**
     * Changes only the state id; the command set on screen stays as it is.
     */
    public final void setState(int id) {
        state.setId(id);
    }
    
    /**
     * Pairs with disableMainMenu: both add or remove the back command only for unlicensed copies.
     * Adding a command that is already on the screen has no effect in MIDP.
     */
    public final void enableMainMenu() {
        setState(1);
        addCommand(newGameCommand);
        if(!licensed) {
           addCommand(backCommand);
        }        
    }
    
    public final void disableMainMenu() {
        removeCommand(newGameCommand);
        if(!licensed) {
           removeCommand(backCommand);
        }
    }    
    
    /**
     * lineCount is fixed at 10 because the table always holds ten entries, and scrolling restarts
     * at the top.
     */
    public final void showScoreTable() {
        disableMainMenu();
        setState(6);
        lineCount = 10;
        scrollPos = 0;
        addCommand(playCommand);
        addCommand(helpCommand);
        addCommand(cancelCommand);
        addCommand(moreCommand);
        addCommand(exitCommand);                 
    }

    public final void hideScoreTable() {
        enableMainMenu();
        removeCommand(playCommand);
        removeCommand(helpCommand);
        removeCommand(cancelCommand);
        removeCommand(moreCommand);
        removeCommand(exitCommand);                 
    }    
    
    /**
     * State 7 draws the question over the score table.
     */
    public final void showExitQuestion() {
        disableMainMenu();
        setState(7);
        addCommand(yesCommand);
        addCommand(noCommand);                
    }

    /**
     * Removes only the yes and no commands; the state id is left unchanged.
     */
    public final void hideExitQuestion() {
        removeCommand(yesCommand);
        removeCommand(noCommand);
    }    
    
    /**
     * Copies each name and score into this canvas's own entries rather than keeping the caller's
     * array; the argument needs at least ten non-null entries.
     */
    public final void copyScores(ScoreEntry[] scores) {
        for(int i = 0 ; i < 10 ; i++) {
            this.scores[i].name = (scores[i]).name;
            this.scores[i].score = (scores[i]).score;
        }                
        
    }   
    
    /**
     * Sets 50 time units and then calls newRound followed by restart on the GameState.
     */
    public final void startGame() {
        addCommand(continueCommand);
        addCommand(quitCommand);
        state.setTimeLeft(50);
        state.newRound();
        state.restart();
    }    
      
    public final void hideGameCommands() {
        removeCommand(continueCommand);
        removeCommand(quitCommand);
    }      
    
    public final void showHelp() {
        disableMainMenu();
        title = strings.get(8);
        // wrapText uses wrapWidth as measured by the first menu paint.
        wrapText(strings.get(9));
        setState(8);
        addCommand(okCommand);
        if(!licensed) {
           addCommand(backCommand);
        }
        addCommand(resumeCommand);
        addCommand(moreCommand);
        addCommand(exitCommand);           
    }    
    
    public final void hideHelp() {
        enableMainMenu();
        removeCommand(okCommand);
        if(!licensed) {
           removeCommand(backCommand);
        }
        removeCommand(resumeCommand);
        removeCommand(moreCommand);
        removeCommand(exitCommand);           
    }
    
    /**
     * Clears the help commands first so only the credits set is shown afterwards.
     */
    public final void showCredits() {
        hideHelp();
        // hideHelp re-enables the main menu, so it is disabled again before the credits are shown.
        disableMainMenu();
        title = strings.get(10);
        wrapText(strings.get(11));
        setState(8);
        addCommand(creditsCommand);
        addCommand(moreCommand);
        addCommand(exitCommand);           
        
    }       
      
    public final void hideCredits() {
        enableMainMenu();
        removeCommand(creditsCommand);
        removeCommand(moreCommand);
        removeCommand(exitCommand);  
        
    }    
    
    /**
     * Shows the text as a page under string 12 without changing any commands.
     */
    public final void showMessage(String message) {
        title = strings.get(12);
        wrapText(message);
        setState(8);
    }    
    
    // Splits text into lines of at most wrapWidth characters, breaking at spaces and newlines.
    private static void wrapText(String original) {
            // Example: "ab\ncd" breaks at the newline into "ab", then the last character ends
            // "cd", giving lineCount 2; an empty string fills no lines and leaves lineCount 0.
            int offset = 0;
            int index = 0;
            int start = 0;
            int last_space = 0;

            for (int text_pos = 0; text_pos < original.length(); text_pos++) {
                    if (original.substring(text_pos, (text_pos + 1)).equals(" "))
                            last_space = text_pos;
                    if (original.substring(text_pos, (text_pos + 1)).equals("\n"))
                            last_space = text_pos;

                    // A line ends when it grows past wrapWidth characters, at a newline, or at the
                    // last character; it runs from start to the last space or newline seen, and
                    // the next line starts just after that.
                    if ((text_pos - start > wrapWidth) || (original.substring(text_pos, (text_pos + 1)).equals("\n")) || (text_pos == (original.length() - 1))) {
                            if (original.substring(text_pos, (text_pos + 1)).equals("\n"))
                                    text_pos++;

                            // At the last character, last_space moves past it so the substring
                            // includes it.
                            if (text_pos == (original.length() - 1))
                                    last_space = text_pos + 1;

                            lines[index] = original.substring(start, last_space);
                            last_space++;
                            start = text_pos = last_space;
                            index++;
                    }

                    // Text that needs more lines than the buffer holds is dropped, so lineCount
                    // never exceeds the buffer length.
                    if (index >= lines.length)
                            break;
            }
            lineCount = index;
            // A new text always opens at its first line.
            scrollPos = 0;
    }
    
    /**
     * Each call starts its own thread running a SoundPlayer, so playback does not block the
     * caller.
     */
    private void playSound(String sound) {
        if(soundOn == 0) {
           return;
        }
        Thread thread = new Thread(new SoundPlayer(this, sound));
        thread.start();
    } 
    
    // Reads the sound setting; if missing, stores the default and reads again once it is stored.
    private void loadOptions() {
        try {
            RecordStore recordstore;
            byte abyte0[];
            // Opening without create fails when the store does not exist yet, and reading record 1
            // fails when it is missing; both errors land in the catch below.
            recordstore = RecordStore.openRecordStore("options", false);
            abyte0 = recordstore.getRecord(1);
            recordstore.closeRecordStore();
            String options = new String(abyte0);
            soundOn    = Integer.parseInt(options);
            updateSoundMenu();
        }
        catch(RecordStoreException recordstoreexception) {
            String options = "" +  1;
            try
            {
                RecordStore recordstore1;
                byte abyte1[];
                recordstore1 = RecordStore.openRecordStore("options", true);
                abyte1 = options.getBytes();
                if(recordstore1.getNumRecords() == 0)
                    recordstore1.addRecord(abyte1, 0, abyte1.length);
                else
                    recordstore1.setRecord(1, abyte1, 0, abyte1.length);
                recordstore1.closeRecordStore();
                // The recursive call reads the stored default back through the normal path, which
                // sets soundOn and the menu label.
                loadOptions();
            }
            // The default can't be written either: the menu shows the in-memory value.
            catch(RecordStoreException recordstoreexception1) {
                updateSoundMenu();
            }
        }
    } 
    
    private void updateSoundMenu() {
        // Menu item 4 shows string 13 when sound is on and string 14 when it is off.
        menu.setItem(4, soundOn == 1 ? strings.get(13) : strings.get(14));
    }
    
    public final void endGame() {
        state.endGame();
    }
    
    /**
     * Pointer handlers only record position and flags; paint and handleState decide what a press
     * or click means.
     */
    public final void pointerPressed(int x, int y) {
        pointerX = x;
        pointerY = y;
        pointerDown = true;
    }
    
    public final void pointerDragged(int x, int y) {
        pointerX = x;
        pointerY = y;
        pointerDown = true;
    }    
    
    /**
     * A release marks one click for paint or handleState to consume and clears any simulated press
     * left over.
     */
    public final void pointerReleased(int x, int y) {
        pointerX = x;
        pointerY = y;
        pointerDown = false;
        pointerClicked = true;
        simulatedPress = false;
    }
    
    public final void setLicensed(boolean licensed) {
        this.licensed = licensed;
    }
    
    public final boolean isLicensed() {
        return licensed;
    }
    
    public final String lookupConfig(String attr) {
        return config.get(attr);
    }
    
    public final void setCredits(int credits) {
        this.credits = credits;
    }
    
    /**
     * Item 2 of the menu shows the link and linkSet stays true only if both values pass the check
     * below; otherwise linkSet is cleared again, and menu option 2 then leads to state 10 instead
     * of 20.
     */
    public final void setLink(String link, String title) {
        linkSet = true;
        linkUrl = link;
        linkTitle = title;
        if(linkUrl != "" && linkTitle != "") {
            menu.setItem(2, linkUrl);
        } else {
            linkSet  = false;
        }
        
    }
    
    /**
     * Static, so it returns the title from the last setLink call on any instance.
     */
    public static String getLinkTitle() {
        return linkTitle;
    }
}
