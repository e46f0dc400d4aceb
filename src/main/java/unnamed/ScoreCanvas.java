/*
 * Shows end-of-level results. The first showNotify starts a background thread that adds score and
 * kill lines one second apart. That thread then adds a total line and counts it up by one every 50
 * ms, first through the score and then through the kills. ready stays false until the thread ends,
 * whether it finishes or fails, and until then the select key does nothing. The scroll keys work
 * at any time, and paint draws the list background, the logo and the items.
 */
package unnamed;

import atlantis.Main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * игровой счет в конце уровня
 * реализация пошагового отображения очков
 */
final class ScoreCanvas extends Canvas
        implements Runnable {
    private Main main;
    private PlayerShip player;
    private MenuList messageBox;
    private Thread thread;
    /**
     * Set true only in run's finally, so returning to the menu works even if counting threw.
     */
    private boolean ready;

    ScoreCanvas(PlayerShip player, Main main) {
        super();

        setFullScreenMode(true);

        this.main = main;
        this.player = player;

        this.messageBox = new MenuList(this);
    }

    public final void showNotify() {
        messageBox.start();

        // thread is never reset, so the counting runs once per canvas even if it is shown again.
        if (thread == null) {
            ready = false;
            
            thread = new Thread(this);
            thread.start();
        }
    }

    public final void hideNotify() {
        try {
            messageBox.stop(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected final void paint(Graphics g) {
        messageBox.drawBackground(g);
        main.paintLogo(g, getWidth());
        messageBox.drawItems(g);
    }

    protected final void keyPressed(int key) {
        // Either KEY_NUM5 or the raw code -5 confirms.
        if (key == KEY_NUM5 || key == -5) {
            try {
                if (!ready) {
                    return;
                }
                
                //возврат в меню
                main.setCurrent(main.getMenu());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //прокрутка вниз
        if (key == KEY_NUM8 || key == -2) {
            messageBox.selectNext();
        }

        //прокрутка вверх
        if (key == KEY_NUM2 || key == -1) {
            messageBox.selectPrevious();
        }
    }

    /**
     * отображение очков по мере их начисления
     */
    public final void run() {
        try {
            int score = player.getScore();
            int kills = player.getKills();

            //текущее количество очков
            int total = 0;

            //вывод счета
            messageBox.addItem("счет: " + score);
            messageBox.selectNext();
            Thread.sleep(1000);

            //количество убитых
            messageBox.addItem("убито: " + kills);
            messageBox.selectNext();
            Thread.sleep(1000);

            //итог
            messageBox.addItem("итог: " + 0);
            messageBox.selectNext();
            Thread.sleep(1000);

            //начисление очков
            for (int q = 0; q < score; q++) {
                total++;
                // Index 2 is the third line added, the total; with score 3 and kills 2 it shows 1
                // to 5 over about 250 ms.
                messageBox.setItemText(2, "итог: " + total);
                Thread.sleep(50);
            }

            //начисление очков
            for (int q = 0; q < kills; q++) {
                total++;
                messageBox.setItemText(2, "итог: " + total);
                Thread.sleep(50);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after the counting loops or after an interrupted sleep, so the menu is always
            // reachable afterwards.
            ready = true;
        }
    }
}
