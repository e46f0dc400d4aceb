package unnamed;

import atlantis.Main;

import javax.bluetooth.L2CAPConnection;

/**
 * бесконечный цикл "клиента"
 * обработка ввода пользователя и
 * передача данных серверу
 */
public final class ClientLoop
        extends BluetoothGameCanvas {
    /**
     * создание нового игрового потока
     */
    public ClientLoop(Main main, String level, L2CAPConnection con) {
        super(main, level, con);

        //запуск потока получения данных от сервера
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

            //кодируем данные, нажатые пользователем
            synchronized (frameLock) {
                // Building and sending the packet under frameLock keeps it from interleaving with
                // onData on the reader thread.
                byte[] data = nextPacket();
                //отправка данных серверу              
                try {
                    connection.send(data);
                } catch (Exception e) {
                    System.out.println("ERROR in send " + e);
                }
            }

            try {
                // Rendering runs outside the lock, so received data can be applied while a frame
                // is being drawn.
                render();
            } catch (Exception e) {
                System.out.println("ERROR in paint: " + e);
            }

            //стабилизация кадров в секунду
            long delay = 50l - (System.currentTimeMillis() - t0);
            // The target frame is 50 ms, about 20 per second. For example, 35 ms of work leaves a
            // 15 ms sleep. An overrun still sleeps at least 1 ms.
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
     * полученные от сервера
     */
    public final void onData(byte[] data, int length) {
        //полученные данные могут изменять данные,
        //используемые методом run
        //синхронизируем их
        synchronized (frameLock) {
            // On the client, map actions run here after each received packet, not in run.
            super.onData(data, length);

            try {
                //события карты
                level.updateEntities();
            } catch (Exception e) {
                System.out.println("ERROR in MapObjectAction: " + e);
            }
        }
    }
}
