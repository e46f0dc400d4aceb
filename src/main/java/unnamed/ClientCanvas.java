/*
 * The client side of a Bluetooth game. The constructor starts a service search. Each record found
 * adds a row named after its host device, with the record stored at the same index. On start, a
 * worker thread opens an L2CAP connection to the selected record, receives one byte holding the
 * map index, loads that map and switches to ClientLoop with the open connection. If the search
 * ends with nothing found, the menu returns. The spinner shows until the search ends.
 */
package unnamed;

import atlantis.Main;

import java.util.Vector;

import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class ClientCanvas extends Canvas implements ServiceListener, Runnable
{
    private Main main;
    private MenuList deviceList = new MenuList(this);
    private BluetoothScanner scanner = new BluetoothScanner(this);
    private Vector services = new Vector();
    private boolean searching = true;
    
    ClientCanvas(Main main)
    {
        this.main = main;
        this.scanner.start();
    }
    
    public final void showNotify()
    {
        // The list is started only while this canvas is visible and stopped in hideNotify.
        deviceList.start();
    }
    
    public final void hideNotify()
    {
        try
        {
            deviceList.stop(false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    //Paint the user interface
    protected final void paint(Graphics g)
    {
        deviceList.drawBackground(g);
        main.paintLogo(g, getWidth());
        deviceList.drawItems(g);

        // searching turns false only in onSearchDone.
        if (searching)
        {
            g.setColor(0xFFFFFF);
            main.paintLoading(g, 15, getHeight() - 15);
        }
    }

    //EVENT: process keypressed
    protected final void keyPressed(int key)
    {
        //UP
        if ( (key == KEY_NUM2 || key == -1) )
        {
            deviceList.selectPrevious();
        }

        //DOWN
        if ( (key == KEY_NUM8 || key == -2) )
        {
            deviceList.selectNext();
        }

        //BACK
        if ( (key == -7 || key == -6) )
        {
            try
            {
                // The search is stopped before the menu is shown again.
                scanner.cancelScan();
                main.setCurrent(main.getMenu());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        //START
        if ( (key == KEY_NUM5 || key == -5) && !services.isEmpty() )
        {
            new Thread(this).start();
        }
    }

    public final void run()
    {
        L2CAPConnection con = null;
        try
        {
            // services and deviceList are filled in the same order in onServiceFound, so the
            // selected row index is also the record index.
            ServiceRecord service = (ServiceRecord) services.elementAt(deviceList.getSelected());
            // Asks for an authenticated and encrypted link. false means this side does not insist
            // on being master.
            String connectionURL = service.getConnectionURL(ServiceRecord.AUTHENTICATE_ENCRYPT, false);
            con = (L2CAPConnection) Connector.open(connectionURL);
            
            // the server answers with the index of the chosen map
            byte[] buffer = new byte[1];
            // Blocks until the server sends its one-byte packet. A byte outside the map range
            // makes getLevel throw, which lands in the catch below.
            con.receive(buffer);
            byte mapIndex = buffer[0];
            
            String map = main.getLevel(mapIndex);
            main.setCurrent(new ClientLoop(main, map, con));
            // Cancelled only after the game screen is set, and skipped if anything above throws.
            scanner.cancelScan();
        }
        catch (Exception e)
        {
            System.out.println("ERROR in Client run: " + e);
            // A connection opened before the failure is closed, so that a retry leaks none.
            try
            {
                if (con != null) con.close();
            }
            catch (Exception x) {}
        }
    }

    public final void onServiceFound(ServiceRecord service)
    {
        String deviceName;
        
        try
        {
            RemoteDevice device = service.getHostDevice();
            // false reuses the cached name instead of querying the remote device.
            deviceName = device.getFriendlyName(false);
        }
        catch (Exception e)
        {
            // The device is still listed under a placeholder name, which keeps list rows and
            // services aligned.
            deviceName = "???";
        }
        
        deviceList.addItem(deviceName);
        services.addElement(service);
    }

    public final void onSearchDone()
    {
        searching = false;
        
        // With no services found there is nothing to choose, so the menu returns.
        if (services.isEmpty())
        {
            main.setCurrent(main.getMenu());
        }
    }
}
