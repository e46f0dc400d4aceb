/*
 * Menu screen for a two-player game: item 0 opens a ServerCanvas to host and item 1 a ClientCanvas
 * to join, while the soft keys return to the main menu. The MenuList animation thread runs only
 * while the canvas is shown: showNotify starts it and hideNotify stops it without joining.
 */
package unnamed;

import atlantis.Main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class HostJoinCanvas extends Canvas {
    
    private Main app;
    private MenuList menu;
    
    HostJoinCanvas(Main app) {
	this.app = app;
	menu = new MenuList(this);
	menu.addItem("Создать");
	menu.addItem("Присоединиться");
    }

    public final void showNotify() { menu.start(); }
    
    public final void hideNotify() {
	try {
	    menu.stop(false);
	} catch (Exception e) { e.printStackTrace(); }
    }
    
    protected final void paint(Graphics g) {
	menu.drawBackground(g);
	app.paintLogo(g, getWidth());
	menu.drawItems(g);
    }
    
    protected final void keyPressed(int key) {
	if (key == Canvas.KEY_NUM2 || key == -1) menu.selectPrevious();
	if (key == Canvas.KEY_NUM8 || key == -2) menu.selectNext();
	// Codes -6 and -7 both go back to the main menu.
	if (key == -7 || key == -6)
	    try {
		app.setCurrent(app.getMenu());
	    } catch (Exception e) { e.printStackTrace(); }
	// Each screen is created inside its own try, so a failing constructor only prints and this
	// menu stays current.
	if (key == Canvas.KEY_NUM5 || key == -5)
	try {
	    if (menu.getSelected() == 0) {
		try {
		    app.setCurrent(new ServerCanvas(app));
		} catch (Exception e) { System.out.println("ERROR in new Server: " + e); }
	    }
	    if (menu.getSelected() == 1) {
		try {
		    app.setCurrent(new ClientCanvas(app));
		} catch (Exception e) { System.out.println("ERROR in new Client: " + e); }
	    }
	} catch (Exception e) { e.printStackTrace(); }
    }
}
