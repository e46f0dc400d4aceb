package unnamed;

/**
 * Implemented by objects that are shown through setArea when inside the view, advanced by update
 * and checked with isDead.
 */
public interface Updatable {

    void setArea(int x, int y, int w, int h);

    boolean isDead();

    void update();

}
