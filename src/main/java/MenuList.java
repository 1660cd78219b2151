/**
 * The main menu: seven labels from the "menu" text file and the highlighted one. Items, in the
 * order MainCanvas.handleInput acts on them: new game, instructions, credits, high scores, sound,
 * help, exit.
 */
public final class MenuList {

    private String[] items = new String[7];
    private int      selected = 0;

    public MenuList() {
        // Reads the language from its own Config, the same config.txt.
        LocalStrings strings = new LocalStrings("menu", new Config().get("language"));
        for(int i = 0 ; i < items.length ; i++) {
            items[i] = strings.get(i + 1);
        }
    }

    public final int size() {
        return items.length;
    }

    public final String getItem(int i) {
        return items[i];
    }

    public final void setItem(int i, String s) {
        items[i] = s;
    }

    public final int getSelected() {
        return selected;
    }

    public final void select(int i) {
        selected = i;
    }

    // Both moves wrap at the ends.
    public final void moveUp() {
        // Adding the length first keeps the value non-negative: from 0, up gives 6.
        selected = (selected + items.length - 1) % items.length;
    }

    public final void moveDown() {
        // From 6, down gives 0.
        selected = (selected + 1) % items.length;
    }
}
