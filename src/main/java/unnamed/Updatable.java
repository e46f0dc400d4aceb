package unnamed;

/**
 * Implemented by objects that are sized by setArea, advanced by update and checked with isDead.
 */
public interface Updatable {

    void setArea(int width, int height, int offsetX, int offsetY);

    boolean isDead();

    void update();

}
