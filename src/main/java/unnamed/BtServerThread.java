/*
 * Runs a Bluetooth L2CAP server on its own thread: run makes the local device discoverable, opens
 * a connection notifier, passes each accepted connection to the listener and finally closes the
 * notifier. shutdown may be called from another thread to close the notifier, which makes a
 * waiting acceptAndOpen fail and ends run through its catch and finally.
 */
package unnamed;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.L2CAPConnectionNotifier;
import javax.bluetooth.LocalDevice;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Form;

/**
 * создает сервер bluetooth
 * обратный вызов передает объект, производящий окончательное создание потока
 * bluetooth-соединения, клиент-сервер
*/
public final class BtServerThread
    extends Thread {
    private L2CAPConnectionNotifier notifier;
    private ConnectionListener handler;
    
    /**
     * With the value 1 the loop accepts a single client and the server then finishes and closes
     * the notifier.
     */
    private int maxClients = 1; //количество одновременно поддерживаемых клиентов
    private Form form;
    
    public BtServerThread(ConnectionListener handler) {
        this.handler = handler;
    }
    
    public final void run() {
        try {
          System.out.println("BTServer: server start");
          LocalDevice local = LocalDevice.getLocalDevice();

          //оставаться в режиме видимости
          local.setDiscoverable(DiscoveryAgent.GIAC);

          notifier =
              (L2CAPConnectionNotifier) Connector.open("btl2cap://localhost:F0E0D0C0B0A000908070605040302010;TransmitMTU=672");

          L2CAPConnection conn;

          //ожидание входящих подключений
          for (int i = 0; i < maxClients; i++) {
            // Blocks until a client connects.
            conn = notifier.acceptAndOpen();

            // The listener takes the connection; this thread closes only the notifier, never the
            // connection.
            handler.onConnection(conn);

            System.out.println("BTServer: client joined");
          }
        }
        //проблемы с bluetooth (нет подключения?)
        catch (Exception e) {
          System.out.println("BTServer: ERROR in BTServer run: " + e);
        }
        finally {
            System.out.println("BTServer: server finished");
          //больше не нужен
          handler = null;
          form = null;

          // notifier stays null if getting the device, setting discoverability or opening the URL
          // failed.
          if (notifier != null) {
            try {
              notifier.close();
            } catch (Exception x) {
            }
          }

          notifier = null;
        }
    }

    /**
     * закрытие сервера с отключением клиента
     */
    public final void shutdown() {
        try {
            // Any exception is ignored, including the one thrown when the notifier is null before
            // run opens it or after run clears it.
            notifier.close();
        } catch (Exception e) {}
    }
}
