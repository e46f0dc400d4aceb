package unnamed;

import atlantis.Main;

import javax.bluetooth.L2CAPConnection;

/**
 * сервер игровых событий
 */
public final class ServerLoop
        extends BluetoothGameCanvas {

    /**
     * создание нового игрового потока
     */
    public ServerLoop(Main main, String level, L2CAPConnection con) {
        super(main, level, con);

        //запуск потока получения данных от клиента
        reader.start();
        //запускаем бесконечный цикл
        startThread();

        System.gc();
    }

    /**
     * бесконечный основной цикл
     * работает на протяжении всей игры
     */
    public final void run() {
        while (running) {
            long t0 = System.currentTimeMillis();

            //обработка ввода пользователя
            synchronized (frameLock) {
                //кодируем данные, нажатые пользователем
                byte[] data = nextPacket();
                //отправка данных клиенту
                try {
                    // Packet building and map actions share frameLock with onData, so received
                    // input is never applied in the middle of an update.
                    connection.send(data);
                } catch (Exception e) {
                    System.out.println("ERROR in send " + e);
                }
                
                // On the server, map actions run once per frame here, while onData only merges
                // input.
                try {
                    //события карты
                    level.updateEntities();
                } catch (Exception e) {
                    System.out.println("ERROR in MapObjectAction: " + e);
                }
            }

            try {
                render();
            } catch (Exception e) {
                System.out.println("ERROR in paint: " + e);
            }
            
            //стабилизация кадров в секунду
            long delay = 50l - (System.currentTimeMillis() - t0);
            // The target frame is 50 ms, and the sleep never drops below 1 ms.
            if (delay < 1l) {
                delay = 1l;
            }
            try {
                Thread.sleep(delay);
            } catch (Exception e) {
            }
        }
    }

    /**
     * функция, позволяющая обрабатывать данные,
     * полученные от клиента
     */
    public final void onData(byte[] data, int length) {
        // Called from the reader thread. Holding frameLock keeps it out of the packet and action
        // step in run.
        synchronized (frameLock) {
            super.onData(data, length);
        }
    }
}
