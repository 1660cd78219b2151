/**
 * One row of the score table.
 */
public final class ScoreEntry {

    public String name  = "";
    public int    score = 0;

    /**
     * addScore shifts rows through set, so each row stays its own object.
     */
    public final void set(String name, int score) {
        this.name  = name;
        this.score = score;
    }
}
