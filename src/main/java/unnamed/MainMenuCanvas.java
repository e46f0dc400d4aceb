/*
 * Top-level menu: it opens the level list for single play or the host/join screen for two players,
 * toggles sound, or ends the MIDlet. The menu's repaint thread follows visibility through
 * showNotify and hideNotify.
 */
package unnamed;

import atlantis.Main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Главное вертикальное меню с выбором нескольких стандартных действий.
 */
public final class MainMenuCanvas extends Canvas {

    private Main app;
    private MenuList menu;

    public MainMenuCanvas(Main app) {
	setFullScreenMode(true);
	//Загружаем данные
	this.app = app;
	menu = new MenuList(this);
	menu.addItem("Одиночная игра");
	menu.addItem("Два игрока");
	// The sound label is chosen from the stored setting once, at construction; later toggles
	// rewrite the same item.
	if (app.getSound()) menu.addItem("Звук вкл");
	else menu.addItem("Звук выкл");	
	menu.addItem("Выход");
    }

    public final void showNotify() {
	menu.start();
    }

    public final void hideNotify() {
	try {
	    menu.stop(false);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    protected final void paint(Graphics g) {
	//меню рисует +анимация
	menu.drawBackground(g);
	app.paintLogo(g, getWidth());
	menu.drawItems(g);
    }

    protected final void keyPressed(int key) {
	// serviceRepaints finishes any pending frame before the selection changes.
	serviceRepaints();
	if (key == Canvas.KEY_NUM2 || key == -1) menu.selectPrevious();
	if (key == Canvas.KEY_NUM8 || key == -2) menu.selectNext();
	if (key == Canvas.KEY_NUM5 || key == -5) {
	    try {
		//при выборе пунктов меню
		if (menu.getSelected() == 0) app.setCurrent(new MapMenuCanvas(app));
		if (menu.getSelected() == 1) app.setCurrent(new HostJoinCanvas(app));
		// Selection 2 flips the sound flag and relabels the item in place, so the menu stays on
		// screen.
		if (menu.getSelected() == 2) {
		    if (app.getSound()) {
			app.setSound(false);
			menu.setItemText(menu.getSelected(), "Звук выкл");
		    } else {
			app.setSound(true);
			menu.setItemText(menu.getSelected(), "Звук вкл");
		    }
		}
		// Selection 3 ends the whole application through notifyDestroyed.
		if (menu.getSelected() == 3) app.notifyDestroyed();
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
    }
}
