package unnamed;

import java.util.Vector;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.lcdui.Form;

/************************************************************
 * Клиент ищет Bluetooth-устройства, затем на каждом из них
 * ищет сервис с заданным UUID и сообщает найденные
 * записи владельцу.
 ***********************************************************/
public final class BluetoothScanner extends Thread implements DiscoveryListener
{
  // получатель найденных сервисов
  private ServiceListener owner;

  private Form form;

  private DiscoveryAgent agent;
  private Vector devices = new Vector();
  // set by wakeUp and cleared by sleepUntilNotified, so an event that comes before the wait is kept
  private boolean notified;
  // the running service search, for cancelScan
  private int transId;

  /**
   * run() releases the owner and the device list at the end, so one instance serves a single scan.
   */
  public BluetoothScanner( ServiceListener owner )
  {
    this.owner = owner;
  }

  //////////    ожидание асинхронных событий поиска  /////////////////////////////

  private synchronized void wakeUp()
  {
    // This wakes the run thread blocked in sleepUntilNotified. It is called once per inquiry and
    // once per service search, or once for a service search that could not start.
    notified = true;
    notify();
  }

  private synchronized void sleepUntilNotified()
    throws InterruptedException
  {
    // wait() requires the monitor, which the synchronized method holds.
    while( !notified ) wait();
    notified = false;
  }

  //////////  поиск ус-в и сервис на них   /////////////////////////////


  /** Главный сервис поиска устройств и сервисов */
  public final void run()
  {
    try
    {
      // If any exception escapes this outer try, owner.onSearchDone is not called.
      agent = LocalDevice.getLocalDevice().getDiscoveryAgent();

      // 1. Выполняем асинхронный поиск устройств
      agent.startInquiry( DiscoveryAgent.GIAC, this ); // обрабатываем events
      System.out.println( "BTClient: start of searching for device" );
      sleepUntilNotified(); // выполняем ожидание окончания поиска

      System.out.println( "BTClient: searching for device is finished" );

      // 2. Выполняем поиск сервиса на найденных устройствах
      System.out.println( "BTClient: start of searching for service" );
      // The false flag selects the 128-bit form of the UUID. Servers must advertise the same
      // value.
      UUID[] uuids = { new UUID( "F0E0D0C0B0A000908070605040302010", false ) };

      // цикл поиска сервиса для всех найденных устройств
      for( int i = 0; i < devices.size(); i++ )
      {
        try
        {
          RemoteDevice dev = (RemoteDevice)devices.elementAt( i );
          // A null attribute set requests only the default attributes of each record.
          transId = agent.searchServices( null, uuids, dev, this );
        }
        catch( Exception e )
        {
          System.out.println( "BTClient: ERROR in searchServices: " + e );
          // No serviceSearchCompleted follows a search that did not start, so the wait below ends here.
          wakeUp();
        }
        // поиск сервиса у данного устройства
        finally
        {
          // The thread waits for serviceSearchCompleted before moving to the next device, so only
          // one search runs at a time.
          sleepUntilNotified(); // выполняем ожидание окончания поиска
        }
      }

      System.out.println( "BTClient: searching for service is finished" );

      // сообщаем об окончании поиска владельцу
      owner.onSearchDone();
    }
    catch( Exception e )
    {
      System.out.println( "BTClient: ERROR in BTClient run: " + e );
    }
    finally
    {
      // This cleanup runs after both success and failure.
      form  = null;
      owner = null;

      agent = null;
      devices.removeAllElements();
      devices = null;
    }
  }

  /** Останавливает клиент */
  public final void cancelScan()
  {
    // agent is null before run obtains it and after run finishes, so there is then nothing to
    // cancel.
    if( agent != null )
    {
      try
      {
        agent.cancelInquiry( this );
        agent.cancelServiceSearch( transId );
      }
      catch( Exception e )
      {
        System.out.println( "BTClient: ERROR in client stop: " + e );
      }
    }
  }

  /** Events при поиске устройств */
  public final void deviceDiscovered( RemoteDevice dev,
                                      DeviceClass devClass )
  {
    // An inquiry may report the same device more than once. indexOf compares with equals.
    if( devices.indexOf( dev ) != -1 )
    {
       return;
    }

    devices.addElement( dev );
    System.out.println( "BTClient: discovered device" );
  }

  /** Events при поиске устройств */
  public final void inquiryCompleted( int discType )
  {
    try
    {
      // discType is not checked: a finished, cancelled or failed inquiry all let run continue with
      // the devices found so far.
      wakeUp();
    }
    catch( Exception e )
    {
       // ничего не делать
    }
  }
  
  /** Events при поиске сервиса: каждая найденная запись передается владельцу */
  public final void servicesDiscovered( int transId, ServiceRecord[] serRec )
  {
    for( int i = 0; i < serRec.length; i++ )
    {
      System.out.println( "BTClient: discovered services" );
      // The owner is called once per record, from the listener callback.
      owner.onServiceFound( serRec[ i ] );
    }
  }

  /** Event при окончании поиска сервиса */
  public final void serviceSearchCompleted( int transId, int respCode )
  {
    try
    {
      // respCode is not checked, so an error or an empty result still moves run on to the next
      // device.
      wakeUp();
    }
    catch( Exception e )
    {
       // ничего не делать
    }
  }
}
