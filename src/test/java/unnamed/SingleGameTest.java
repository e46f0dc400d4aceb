/*
 * Plays single games through the program's own screens. Setup makes the main menu current before
 * each test, so the tests do not depend on order, and play takes the first item of each menu.
 * Between them the tests cover the map menu, movement, firing, weapons, bats, cheat codes, the
 * pause menu, the score screen and music.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import atlantis.Main;

import java.util.Vector;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The single game's jobs, each from the main menu through the program's own screens. */
public class SingleGameTest
{
    static Main app;

    @BeforeClass
    public static void start() throws Exception
    {
        app = Host.start();
    }

    @Before
    public void backToTheMainMenu() throws Exception
    {
        // Set directly so a test that left a game or a pause menu behind still starts here.
        app.setCurrent(app.getMenu());
        Host.await(MainMenuCanvas.class);
    }

    /** Opens the map menu and starts the game on the first map. */
    static GameScreen play() throws Exception
    {
        Host.press(53);
        Host.await(MapMenuCanvas.class);
        Host.press(53);
        return Host.await(GameScreen.class);
    }

    static PlayerShip player(GameScreen game) throws Exception
    {
        return (PlayerShip) Host.field(game, "player");
    }

    static Vector entities(GameScreen game, Class<?> type) throws Exception
    {
        return Host.of((GameWorld) Host.field(game, "level"), type);
    }

    @Test
    public void mapMenuMovesGoesBackAndOpensTheChosenMap() throws Exception
    {
        Host.press(53);
        MenuList maps = (MenuList) Host.field(Host.await(MapMenuCanvas.class), "menu");
        // 56 and -2 both go down, to index 2, and 50 goes up, to 1. -6 goes back. On the reopened
        // menu, -1 wraps to the last map and -5 starts it.
        Host.press(56, -2);
        assertEquals(2, maps.getSelected());
        Host.press(50);
        assertEquals(1, maps.getSelected());
        Host.press(-6);
        Host.await(MainMenuCanvas.class);
        Host.press(53);
        maps = (MenuList) Host.field(Host.await(MapMenuCanvas.class), "menu");
        Host.press(-1);
        Host.press(-5);
        GameScreen game = Host.await(GameScreen.class);
        // Map 3 starts on cell (3, 3).
        assertEquals(70, (int) player(game).posX);
        // -7 leaves the game for the pause menu, and the next test's setup returns to the main
        // menu.
        Host.press(-7);
    }

    @Test
    public void gameDrawsMovesFiresSwitchesAndBatsBite() throws Exception
    {
        GameScreen game = play();
        PlayerShip player = player(game);
        // The ship's blue and the HUD's red.
        Host.shows(game, 0x285AE6, 0xFF0000);
        float x = player.posX, y = player.posY;
        // Key 54 moves the ship only right, and -1 moves it up.
        Host.hold(54, 300);
        assertTrue(player.posX > x);
        assertEquals(y, player.posY, 0);
        Host.hold(-1, 300);
        assertTrue(player.posY < y);

        // Fire is held until a bullet is in the level. Key 51 switches between two weapons, 1 and
        // then back to 0.
        Host.keys().keyPressed(53);
        Host.until("a bullet flies", () -> !entities(game, Bullet.class).isEmpty());
        Host.keys().keyReleased(53);
        Host.hold(51, 150);
        assertEquals(1, Host.field(player, "weaponIndex"));
        Host.hold(51, 150);
        assertEquals(0, Host.field(player, "weaponIndex"));

        Host.until("six bats", () -> entities(game, BatMonster.class).size() == 6);
        // Each poll refills the ship and waits 200 ms, so health below the maximum means a bite
        // landed in that window.
        Host.until("a bite", () -> {
            player.refill();
            Thread.sleep(200);
            return player.health < player.maxHealth;
        });
        Host.press(-7);
    }

    @Test
    public void cheatCodesRefillDrainAndSpillBlood() throws Exception
    {
        GameScreen game = play();
        PlayerShip player = player(game);
        Host.until("bats", () -> !entities(game, BatMonster.class).isEmpty());
        // After 50 damage, # * 0 # refills health past 75. # 1 2 3 leaves every bat at 1 or less.
        // # 3 2 1 puts a back-layer sprite on every cell without collision.
        player.takeDamage(50, player);
        Host.press(35, 42, 48, 35);
        assertTrue(player.health > 75);

        Vector bats = entities(game, BatMonster.class);
        Host.press(35, 49, 50, 51);
        for (int i = 0; i < bats.size(); i++) assertTrue(((Walker) bats.elementAt(i)).health <= 1);

        GameWorld level = (GameWorld) Host.field(game, "level");
        Host.press(35, 51, 50, 49);
        for (int i = 0; i < level.getCollisionMap().length; i++)
        {
            if (level.getCollisionAt(i) == 0) assertNotNull(level.getBackLayer().getCell(i));
        }
        Host.press(-7);
    }

    @Test
    public void pauseMenuContinuesTheSameGameOrLeavesIt() throws Exception
    {
        GameScreen game = play();
        // -7 pauses and stops the loop. 53 resumes the same screen with its thread still alive. 56
        // then 53 picks the second item, which leaves for the main menu.
        Host.press(-7);
        Host.await(MenuScreen.class);
        assertFalse((Boolean) Host.field(game, "running"));
        Host.press(53);
        assertSame(game, Host.await(GameScreen.class));
        Thread thread = (Thread) Host.field(game, "gameThread");
        assertTrue(thread.isAlive());
        Host.press(-7);
        Host.await(MenuScreen.class);
        Host.press(56, 53);
        Host.await(MainMenuCanvas.class);
    }

    @Test
    public void gameOverCountsTheScoreThenReturnsToTheMenu() throws Exception
    {
        PlayerShip player = player(play());
        player.takeDamage(1000, player);
        // 53 is ignored until the count sets ready; after that it returns to the main menu.
        ScoreCanvas score = Host.await(ScoreCanvas.class);
        Host.press(53);
        assertSame(score, Host.current());
        Host.until("the count ends", () -> (Boolean) Host.field(score, "ready"));
        Host.press(53);
        Host.await(MainMenuCanvas.class);
    }

    @Test
    public void musicPlaysWhileTheGameShowsAndOnlyWithSoundOn() throws Exception
    {
        play();
        // The MIDI player is started while the game shows. Pausing drops it, and with sound off
        // none is made. Sound is switched back on at the end.
        MidiPlayer music = (MidiPlayer) Host.field(app, "audioPlayer");
        assertEquals(Player.STARTED, ((Player) Host.field(music, "player")).getState());
        Host.press(-7);
        Host.await(MenuScreen.class);
        assertNull(Host.field(app, "audioPlayer"));
        Host.press(56, 53);
        Host.await(MainMenuCanvas.class);

        app.setSound(false);
        play();
        assertNull(Host.field(app, "audioPlayer"));
        Host.press(-7);
        app.setSound(true);
    }
}
