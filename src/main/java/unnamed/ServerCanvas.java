/*
 * The host side of a Bluetooth game. It lists the map names and starts a BtServerThread on
 * construction, drawing the spinner while it waits. When a client connects, it sends the selected
 * map index as one byte, switches to ServerLoop with the connection and shuts the listener. Back
 * shuts the listener and returns to the menu.
 */
package unnamed;

import atlantis.Main;

import javax.bluetooth.L2CAPConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class ServerCanvas extends Canvas implements ConnectionListener
{
    private Main main;
    private BtServerThread server = new BtServerThread(this);
    private MenuList mapList = new MenuList(this);
    
    ServerCanvas(Main main)
    {
        this.main = main;
        
        String[] maps = main.getMaps();
        
        // Row i is mapNames[i], so the selected row is a valid getLevel index and is the byte sent
        // to the client.
        for (int i = 0; i < maps.length; ++i)
        {
            this.mapList.addItem(maps[i]);
        }

        this.server.start();
    }
    
    public final void showNotify()
    {
        mapList.start();
    }

    public final void hideNotify()
    {
        try
        {
            mapList.stop(false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    //Paint the user interface
    protected final void paint(Graphics g)
    {
        mapList.drawBackground(g);
        main.paintLogo(g, getWidth());
        mapList.drawItems(g);

        g.setColor(0xFFFFFF);
        main.paintLoading(g, 15, getHeight() - 15);
    }
    
    //EVENT: process keypressed
    protected final void keyPressed(int key)
    {
        //UP
        if ( (key == KEY_NUM2 || key == -1) )
        {
            mapList.selectPrevious();
        }
        
        //DOWN
        if ( (key == KEY_NUM8 || key == -2) )
        {
            mapList.selectNext();
        }

        //BACK
        if ( (key == -7 || key == -6) )
        {
            try
            {
                this.server.shutdown();
                main.setCurrent(this.main.getMenu());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public final void onConnection(L2CAPConnection con)
    {
        try
        {
            // The map is read when the client connects, so the selection can change until then.
            String map = main.getLevel(mapList.getSelected());
            byte mapIndex = (byte) mapList.getSelected();
            // Sent before the game starts; the client is blocked in receive until this byte
            // arrives and then loads the same map.
            con.send(new byte[]{mapIndex});

            main.setCurrent(new ServerLoop(main, map, con));
            server.shutdown();
        }
        catch (Exception e)
        {
            System.out.println("ERROR in Server inConnection: " + e);
            // The game did not start, so the connection is closed here; the listener closes once
            // this returns, as it takes a single client.
            try
            {
                con.close();
            }
            catch (Exception x) {}
        }
    }
}
