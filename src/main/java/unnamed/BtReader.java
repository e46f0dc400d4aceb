package unnamed;

import javax.bluetooth.L2CAPConnection;

/**
 * класс, производящий прием сообщений от определенного клиента
 * объект делегируется для создание нового потока и дальнейшего получения от
 * него данных
 * вызов метода, производящего обработку полученных от сервера данных
 */
public final class BtReader
    extends Thread {
  private L2CAPConnection connection;
  private DataListener listener;
  
  /**
   * Handed to the listener on every call and overwritten by the next receive, so the listener must
   * consume the data before returning.
   */
  private byte[] buffer;

  public BtReader(final L2CAPConnection connection,
      DataListener handler,
      final byte[] buffer) {
    this.connection = connection;

    this.listener = handler;

    //отдельно от контроллера передачи данных свой буфер для получения данных
    //(работают по отдельности)
    this.buffer = buffer;
  }

  public final void run() {
      try {
        // Loops until receive or the listener throws; that is the only way out.
        for (;;) {
          //получение данных
          int count = connection.receive(buffer);
          
          listener.onData(buffer, count);
        }
      }
      //ошибка приема (например, разрыв соединения)
      catch (Exception e) {
        System.out.println("BTAccept: ERROR in receive of data " + e);
        System.out.println("receive of data is finished");

        try {
          // The thread then closes the connection and drops its references before ending.
          connection.close();
        } catch (Exception x) {
        }

        buffer = null;
        listener = null;
        connection = null;
    }
  }
}
