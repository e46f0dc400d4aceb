/*
 * Checks bats on an 8 by 8 level whose only pickup, a counting one, lies at row 3, column 1 (cell
 * 25). The tests cover damage and target choice, chasing, biting, the nearest-entity search, and
 * where a killed bat leaves blood.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** How bats take damage, choose and chase targets, bite and bleed. */
public class CreatureRulesTest
{
    static GameWorld level;

    @BeforeClass
    public static void start() throws Exception
    {
        Host.start();
        level = Host.level("........", "........", "........", ".c......", "........", "........", "........", "........");
    }

    @Test
    public void damageRecoilsAndTurnsTheBatOnALivingAttacker()
    {
        // Health starts at 10, so 3 damage leaves 7 and sets the recoil to 6. A later hit leaves
        // the recoil at 6 and takes the new attacker as target. A dead attacker is ignored, and 10
        // more damage kills, so takeDamage returns true.
        BatMonster bat = new BatMonster(50, 50, level);
        PlayerShip first = new PlayerShip(10, 10, level), second = new PlayerShip(10, 10, level),
            dead = new PlayerShip(10, 10, level);
        dead.health = 0;
        assertFalse(bat.takeDamage(3, first));
        assertEquals(7, bat.health);
        assertEquals(6, bat.recoilTimer);
        assertSame(first, bat.target);
        bat.takeDamage(1, second);
        assertEquals(6, bat.recoilTimer);
        assertSame(second, bat.target);
        bat.takeDamage(1, dead);
        assertSame(second, bat.target);
        assertTrue(bat.takeDamage(10, second));
        assertTrue(bat.isDead());
    }

    @Test
    public void chaseReachesMovesTowardOrAwayAndDropsADeadTarget()
    {
        BatMonster bat = new BatMonster(50, 50, level);
        PlayerShip prey = new PlayerShip(55, 45, level);
        bat.setTarget(prey);
        // Prey 5 pixels right and up counts as reached (1). With the prey at x 150 the bat steps
        // 1.5 toward it, from 50 to 51.5, faces 2 and returns 0. Fleeing turns it to 3. A dead
        // target gives -1 and is cleared.
        assertEquals(1, bat.chase(true));

        prey.posX = 150;
        assertEquals(0, bat.chase(true));
        assertEquals(2, bat.direction);
        assertEquals(51.5f, bat.posX, 0);
        bat.chase(false);
        assertEquals(3, bat.direction);

        prey.health = 0;
        assertEquals(-1, bat.chase(true));
        assertNull(bat.target);
    }

    @Test
    public void aBatNextToItsTargetTurnsAndBites()
    {
        // The prey is 8 pixels below. One update turns the bat to direction 1 and bites for 1,
        // from 100 to 99.
        BatMonster bat = new BatMonster(50, 30, level);
        PlayerShip prey = new PlayerShip(50, 38, level);
        bat.setTarget(prey);
        bat.update();
        assertEquals(99, prey.health);
        assertEquals(1, bat.direction);
    }

    @Test
    public void findNearestSkipsItselfAndReturnsNullWhenAlone()
    {
        GameWorld world = Host.level("....", "....", "....", "....");
        BatMonster bat = new BatMonster(10, 10, world);
        world.addEntity(bat);
        // Alone, the bat finds nothing. Of the ships 30 and 10 pixels away, the nearer one is
        // chosen.
        assertNull(bat.findNearest(bat));
        PlayerShip far = new PlayerShip(40, 10, world), near = new PlayerShip(10, 20, world);
        world.addEntity(far);
        world.addEntity(near);
        assertSame(near, bat.findNearest(bat));
    }

    @Test
    public void aKilledBatBleedsOnAnEmptyCellOnly()
    {
        // With 20-pixel cells, (90, 90) is cell 4 * 8 + 4 = 36, which is empty and gets blood.
        // (30, 70) is cell 25, whose pickup stays.
        BatMonster onFloor = new BatMonster(90, 90, level), onPickup = new BatMonster(30, 70, level);
        AnimatedSprite pickup = level.getBackLayer().getCell(25);
        onFloor.takeDamage(10, onFloor);
        onPickup.takeDamage(10, onPickup);
        assertSame(Creature.bloodSprite, level.getBackLayer().getCell(36));
        assertSame(pickup, level.getBackLayer().getCell(25));
    }
}
