/*
 * Gun weapon for a player ship: each fifth update call adds a Bullet at the given position to the
 * world, so holding fire shoots once every five calls.
 */
package unnamed;

import java.io.IOException;

public final class WeaponController extends Effect {

    private GameWorld world;
    private PlayerShip player;
    private int shotCount = 0;

    public WeaponController(GameWorld world, PlayerShip player) {
	this.world = world;
	this.player = player;
    }

    public static void loadAssets() throws IOException {
	Bullet.loadSprites();
    }

    public final void update(int dir, int x, int y) {
	if (++shotCount % 5 == 0)
	    world.addEntity(new Bullet(x, y, player, world));
    }

}
