/*
 * Level picker listing the names from app.getMaps. Confirming loads the level at the selected
 * index and shows a GameScreen for it, and the soft keys go back to the main menu.
 */
package unnamed;

import atlantis.Main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class MapMenuCanvas extends Canvas {
    
    private Main app;
    private MenuList menu;

    MapMenuCanvas(Main app) {
	this.app = app;
	menu = new MenuList(this);
	String[] maps = app.getMaps();
	// Items keep the array order, so menu index i matches getLevel(i).
	for (int i = 0; i < maps.length; i++)
	    menu.addItem(maps[i]);
    }

    public final void showNotify() { menu.start(); }
    
    public final void hideNotify() {
	try {
	    // stop(false) does not join: the menu thread may wait in serviceRepaints for this event
	    // thread.
	    menu.stop(false);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
    
    protected final void paint(Graphics g) {
	menu.drawBackground(g);
	app.paintLogo(g, getWidth());
	menu.drawItems(g);
    }
    
    public final void keyPressed(int key) {
	serviceRepaints();
	if (key == Canvas.KEY_NUM2 || key == -1) menu.selectPrevious();
	if (key == Canvas.KEY_NUM8 || key == -2) menu.selectNext();
	if (key == -7 || key == -6)
	    try {
		app.setCurrent(app.getMenu());
	    } catch (Exception e) { e.printStackTrace(); }
	if (key == Canvas.KEY_NUM5 || key == -5)
	    try {
		String level = app.getLevel(menu.getSelected());
		// If loading or building the screen throws, the error is printed and this list stays
		// current.
		app.setCurrent(new GameScreen(app, level));
	    } catch (Exception e) {
		System.out.println("ошибка при создании уровня " + e);
	    }
    }
}
