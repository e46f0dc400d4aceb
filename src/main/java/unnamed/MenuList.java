package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Вертикальное меню с анимационным скроллингом при смене пунктов.
 */
public final class MenuList implements Runnable {
    
    //пункты меню
    private Vector items = new Vector();
    
    //элемент перед которым стоит курсор
    private int selected = 0;
    private Canvas canvas;
    private int scrollY;
    private Thread thread;
    private volatile boolean running = false;
    
    public MenuList(Canvas canvas) {
	this.canvas = canvas;
    }
    
    /**
     * start and stop share the object lock, so running and thread change together.
     */
    public final synchronized void start() {
	if (running) {
	    System.out.println("List: поток уже запущен");
	    return;
	}
	running = true;
	thread = new Thread(this);
	//Возврат управления к run()
	thread.start();
    }
    
    public final synchronized void stop(boolean joinThread)
	    throws InterruptedException {
	if (running) {
	    running = false;
		//присоединяем поток, ожидаем "завершения" потока меню
	    if (joinThread) thread.join();
	    thread = null;
	} else { System.out.println("List: поток уже остановлен"); }
    }
	
    //метод addItem имеет один параметр text, тип String
    public final void addItem(String text) {
	//ScrollingText - объект пункта меню
	items.addElement(new ScrollingText(text));
    }
	
    public final void setItemText(int index, String text) {
	((ScrollingText)items.elementAt(index)).setText(text);
    }
    
    public final void selectNext() {
	if (items.isEmpty()) return;
	selected++;
	// Moving past the last item wraps to 0.
	selected %= items.size();
    }
    
    public final void selectPrevious() {
	if (items.isEmpty()) return;
	selected--;
	// Moving before the first item wraps to the last.
	if (selected < 0) selected = items.size() - 1;
    }

    public final int getSelected() {
	return selected;
    }

    public final void drawBackground(Graphics g) {
	//ширина
	int width = canvas.getWidth();
	//высота
	int height = canvas.getHeight();
	
	//цвет по умолчанию
	int c = 0x0;
	// Bands 10 px tall get 3 lighter each: the band at y=100 is (30,30,30).
	for (int y = 0; y <= height; y += 10, c += 3) {
	    //цвет R=c G=c B=c
	    g.setColor(c, c, c);
	    g.fillRect(0, y, width, 10);
	}
    }
    
    public final void drawItems(Graphics g) {
			/*если вектор пуст*/
	if (items.isEmpty()) return;
	//шрифт 
	Font f = g.getFont();
	
	//целевое смещение, при котором выбранный пункт оказывается в центре
	int offset = canvas.getHeight() / 2 - selected * f.getHeight();
	//плавное приближение к целевому смещению
	scrollY -= (scrollY - offset) / 5;
	int y = scrollY;
	g.setColor(0xff0000);
	//положение курсора
	g.fillRect(0, selected * f.getHeight() + y, canvas.getWidth(), 20);
	g.setColor(0xffffff);
	for (int i = 0; i < items.size(); i++) {
	    ScrollingText item = (ScrollingText)items.elementAt(i);
	    //рисуем разные элементы меню
	    item.draw(g, y, i == selected, canvas.getWidth(), canvas.getHeight());
	    y += f.getHeight();
	}
    }
    
    public final void run() {
	while (running) {
	    if (canvas.isShown()){
		// Pending paints are flushed before the next repaint is queued, and only while the canvas
		// is shown.
		canvas.serviceRepaints();
		canvas.repaint();
	    }
	    try { 
		// This caps the loop at about 50 repaints a second.
		Thread.sleep(20);
	    } catch (Exception e) { 
		e.printStackTrace(); 
	    }
	}
    }
}
