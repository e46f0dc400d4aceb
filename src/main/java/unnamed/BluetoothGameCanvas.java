/*
 * Runs a two-player game over a Bluetooth L2CAP link. It builds the level from text, draws a
 * camera view that follows the local ship, and turns the held key into a message for the peer.
 * Messages arriving from the peer drive a second ship. nextPacket and onData share one small
 * protocol: 8 bytes carry two ints giving a spawn position, a single byte 1 to 6 is a move, fire
 * or weapon change, and 7 reports that the sender's ship died. startThread runs run on a new
 * thread, but run is empty here, so any per-frame sending and drawing has to come from an
 * override.
 */
package unnamed;

import atlantis.Main;

import javax.bluetooth.L2CAPConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

class BluetoothGameCanvas extends GameCanvas
	implements Runnable, DataListener {
    
    private Main app;
    private int lastKey; //хранит нажатую клавишу
    private Graphics graphics;
    private final int width;
    private final int height;
    
    private Thread gameThread;
    protected volatile boolean running = false;
    //остановка работы графики
    protected final Object frameLock = new Object();
    protected GameWorld level;
    private PlayerShip localPlayer;
    private PlayerShip remotePlayer;
    protected L2CAPConnection connection;
    protected BtReader reader;
    
    protected BluetoothGameCanvas(Main app, String level, L2CAPConnection conn) {
	
	super(false);
	setFullScreenMode(true);
	// Taken after the mode change, which replaces the off-screen buffer.
	graphics = getGraphics();
	this.app = app;
	connection = conn;
	
	width = getWidth();
	height = getHeight();
	this.level = MapData.parseLevel(level);
	this.level.setDriftRange(width, height);
	
	// The 8-byte buffer fits the largest message, the spawn packet of two ints.
	reader = new BtReader(conn, this, new byte[8]);
    }
    
    protected final void startThread() {
	// The running check stops a second game thread from being started while one is active.
	if (running) {
	    System.out.println("поток уже запущен " + gameThread);
	    return;
	}
	running = true;
	gameThread = new Thread(this);
	gameThread.start();
    }
    
    //Отображение
    protected final void render() {
	graphics.setColor(0x0);
	graphics.fillRect(0, 0, width, height);
	
	if (localPlayer != null) {
	    
	    //вычисляем view, на котором отображается локальный игрок
	    int x = (int)localPlayer.posX - (int)localPlayer.posY - width / 2;
	    // The view origin is the ship's point (posX - posY, (posX + posY) / 2) minus half the
	    // screen; with posX 100, posY 40 on a 240x320 screen, x = 60 - 120 = -60 and y = 70 - 160
	    // = -90.
	    int y = ((int)localPlayer.posY + (int)localPlayer.posX) / 2 - height / 2;
	    level.setDriftDirection(localPlayer.direction);
	    //после чего устанавливаем ему привязку к этой камере, которая и рисуется на канвасе
	    level.setView(x, y, width, height);
	}
	
	synchronized (frameLock) { level.render(graphics); }
	graphics.setColor(0xff0000);
	graphics.drawString("fps " + FpsCounter.tick(), width, 0, Graphics.TOP | Graphics.RIGHT);
	flushGraphics();
    }
    
    //реагирование на нажатие клавиш
    protected void keyPressed(int key) {
	lastKey = key;
	// Code -7 stops the loop, switches to the main menu and closes the link, in that order; the
	// screen has already changed if close throws.
	if (key == -7) {
	    try {
		
		if (running) {
		    // Clearing running ends the loop without joining it, since it may wait in
		    // flushGraphics for this event thread; errors here are silently dropped.
		    running = false;
		    gameThread = null;
		} else {
		    System.out.println("поток уже остановлен");
		}
		app.setCurrent(app.getMenu());
		connection.close();
	    } catch (Exception exception) {}
	}
	// Every press, including the exit key, advances the local ship's animation frame once a ship
	// exists.
	if (localPlayer != null) localPlayer.nextFrame();
    }
    
   /**
    * Any release clears lastKey, so nextPacket sends a 0 byte until another key is held.
    */
   protected void keyReleased(int key) { lastKey = 0; }

   /**
    * Returns one message per call, by priority. The first call spawns the local ship and returns
    * its position. A dead ship is removed and 7 is returned, and because localPlayer becomes null
    * the next call respawns it. Otherwise the held key is applied locally and mirrored as one
    * byte.
    */
   protected final byte[] nextPacket() {
	byte[] nextPacket = null;

	if (localPlayer == null) {
	    int[] spawnPoint = level.getStartPoint();
	    localPlayer = new PlayerShip(spawnPoint[0], spawnPoint[1], level);
	    level.addEntity(localPlayer);
	    ByteBuffer buffer = new ByteBuffer(new byte[8]);
	    buffer.writeInt((int) localPlayer.posX);
	    buffer.writeInt((int) localPlayer.posY);
	    nextPacket = buffer.getData();
	}

	if (nextPacket == null && localPlayer.isDead()) {
	    level.removeEntity(localPlayer);
	    localPlayer = null;
	    nextPacket = new byte[]{7};
	}

	if (nextPacket == null)
	    try {
		byte pressedKey = 0;

		// Byte codes differ from action numbers: 3 means action 0, 4 means 1, 1 means 3 and 2
		// means 2; onData maps them back the same way.
		if (lastKey == KEY_NUM2 || lastKey == -1) {
		    localPlayer.setAction(0);
		    pressedKey = 3;
		} else if (lastKey == KEY_NUM8 || lastKey == -2) {
		    localPlayer.setAction(1);
		    pressedKey = 4;
		} else if (lastKey == KEY_NUM4 || lastKey == -3) {
		    localPlayer.setAction(3);
		    pressedKey = 1;
		} else if (lastKey == KEY_NUM6 || lastKey == -4) {
		    localPlayer.setAction(2);
		    pressedKey = 2;
		} else if (lastKey == KEY_NUM5 || lastKey == -5) {
		    localPlayer.fireWeapon();
		    pressedKey = 5;
		} else if (lastKey == KEY_NUM3) {
		    // Clearing lastKey makes key 3 change weapon once per press instead of on every call
		    // while it is held.
		    lastKey = 0;
		    localPlayer.nextWeapon();
		    pressedKey = 6;
		}

		nextPacket = new byte[]{pressedKey};

	    } catch (Exception e) {
		System.out.println("BTServerGameCanvas : ERROR in key " + e);
	    }
	return nextPacket;
    }
    
    
    //перезаписано в дочерних
    public void run() {}

    /**
     * Dispatches by length: 8 bytes add a peer ship at the two ints read, 1 byte applies a command
     * code, and other lengths are ignored.
     */
    public void onData(byte[] data, int length) {

	if (length == 8) {
	    remotePlayer = new PlayerShip(0, 0, level);
	    ByteBuffer b = new ByteBuffer(data);
	    remotePlayer.posX = b.readInt();
	    remotePlayer.posY = b.readInt();
	    level.addEntity(remotePlayer);
	}

	if (length == 1) {
	    try {
		byte key = data[0];
		if (key == 3) remotePlayer.setAction(0);
		if (key == 4) remotePlayer.setAction(1);
		if (key == 2) remotePlayer.setAction(2);
		if (key == 1) remotePlayer.setAction(3);
		if (key == 5) remotePlayer.fireWeapon();
		if (key == 6) remotePlayer.nextWeapon();
	    } catch (Exception e) { System.out.println("ERROR in acceptance " + e); }
	    // Code 7 is the death message from the peer's nextPacket; clearing remotePlayer leaves
	    // room for the next spawn message.
	    if (data[0] == 7) {
		level.removeEntity(remotePlayer);
		remotePlayer = null;
	    }
	}
    }
    
}
