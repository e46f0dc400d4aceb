package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PlayerShip extends Walker {

    //анимационные кадры, 2х мерный массив для всех действий
    private static Image[][] sprites;
    //количество собранных очков
    private int score = 0;
    //количество убийств
    private int kills = 0;
    //индекс оружия для смены
    private int weaponIndex = 0;
    //оружие игрока, массив из пушки и бура
    private Effect[] weapons;

    public PlayerShip(int x, int y, GameWorld level) {
	super(x, y, level);
	// The same (14, -5) offset is used to place the weapon in draw().
	setOffset(14, -5);
	setFrames(sprites);
	setFramePeriod(6);
	maxHealth = 100;
	health = maxHealth;
	//создаем массив из двух объектов оружия
	weapons = new Effect[]{new WeaponController(level, this), new DrillTurret(level, this)};
    }

    public static void loadSprites() throws IOException {
	//загрузка картинки с анимациями из папки res/sprites
	sprites = loadFrames("/res/sprites/player.png");
    }

    public final void setArea(int x, int y, int w, int h) {
	super.setArea(x, y, w, h);
    }

    public final void draw(Graphics g, int x, int y) {
	// With weapon 0 nothing is drawn besides the ship itself.
	if (weaponIndex == 0)  super.draw(g, x, y);
	if (weaponIndex == 1) {
	    // For actions 3 and 0 the drill is drawn first, so it is behind the ship; otherwise it is
	    // drawn on top.
	    if (direction == 3 || direction == 0) {
		weapons[weaponIndex].draw(g, direction, x + 14, y - 5);
		super.draw(g, x, y);
	    } else {
		super.draw(g, x, y);
		weapons[weaponIndex].draw(g, direction, x + 14, y - 5);
	    }
	}
	drawBar(g, x, y);
    }

    public final void setAction(int action) {
	this.direction = action;
	boolean moved =  tryMove(2.0F);
	if (moved) {
	    // Cell pickups are applied only when the move succeeded.
	    int cell = cellIndex(map);
	    int unit = level.getOverlayAt(cell);
	    if (unit == 1) score++;
	    // A type 2 pickup refills health only when it is below maxHealth; otherwise unit becomes 0
	    // and the pickup stays on the map.
	    if (unit == 2) {
		if (health < maxHealth) {
		    health = maxHealth;
		} else unit = 0;
	    }
	    if (unit != 0) {
		// The overlay map and the back layer are cleared together so the two stay in step.
		level.getOverlayMap()[cell] = 0;
		level.getBackLayer().setCell(cell, null);
	    }
	}
    }

    public final boolean takeDamage(int damage, Walker at) {
	// Returns true once health reaches zero or below, and marks the ship finished at the same time.
	health -= damage;
	boolean isDead = health <= 0;
	if (isDead) finished = true;
	return isDead;
    }

    public final void addKills(int kills) {
	this.kills += kills;
    }

    public final void fireWeapon() {
	weapons[weaponIndex].update(direction, (int)posX, (int)posY);
    }

    public final int getScore() {
	return score;
    }

    public final int getKills() {
	return kills;
    }

    public final void nextWeapon() {
	// With two weapons this cycles 0, 1, 0.
	weaponIndex++;
	weaponIndex %= weapons.length;
    }
}
