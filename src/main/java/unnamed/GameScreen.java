package unnamed;

import atlantis.Main;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The game canvas runs its own loop thread at about 20 frames per second.
 */
public final class GameScreen extends GameCanvas implements Runnable
{
  /** Рабочая область */
  private Graphics graphics;

  /** Главный контейнер */
  private Main app;

  /** Скрытое меню */
  private MenuScreen menu;

  /** Размеры экрана */
  private final int screenWidth, screenHeight;

  /** Поток с анимацией */
  private Thread gameThread;

  /** Продолжает работу*/
  private volatile boolean running = false;

  /** Игроовой мир, состоящий из блоков и объектов */
  private GameWorld level;

  /** Игрок */
  private PlayerShip player;

  /** Последняя нажатая клавиша */
  private int lastKey;

  /** Для случайного поведения новых монстров */
  private Random random = new Random();

  /** Последние нажатые клавиши для проверки кодов */
  private StringBuffer keyBuffer = new StringBuffer();
  
  
 
  /**
   * Приложение, рисовалка и данные - все рядом
   *
   * @param levelData   текстовый файл с номерами тайлов и их адресами
   */
  public GameScreen( Main app, String levelData )
  {
    // false keeps key events flowing to keyPressed and keyReleased.
    super( false );
    setFullScreenMode( true );
    // The off-screen buffer is fetched once, after the mode change that replaces it. Nothing drawn
    // to it shows until flushGraphics.
    graphics = getGraphics();

    // контейнер приложения - для вызова тоненьких методов (show, hide)
    this.app = app;

    screenWidth  = getWidth();
    screenHeight = getHeight();

    //////////   разбираем данные и загружаем игроовой мир
    level = MapData.parseLevel( levelData );

    // передаем размеры экрана
    level.setDriftRange( screenWidth, screenHeight );
    
    // добавляем Игрока в точке старта
    int[] pnt = level.getStartPoint();
    player = new PlayerShip( pnt[0],
                             pnt[1],
                             level );
    level.addEntity( player );

    // Скрытое меню: продолжение и возврат
    menu = new MenuScreen( app, this );

    System.gc();
  }

  /** Запускает музыку и игровой поток */
  public final void showNotify()
  {
    // поток музыки
    app.audioStart( "/res/music.mid" );

    // и если "выполняющего потока" нет - создаем его
    if( running )
    {
      // hideNotify does not stop the thread. If the screen was hidden some other way, the loop is
      // still running and must not be started twice.
      System.out.println( "поток уже запущен " + gameThread );
      return;
    }

    running = true;

    // стартует анимация
    gameThread = new Thread( this );
    gameThread.start();
  }

  /** Останавливает музыку */
  public final void hideNotify()
  {
    // Останавливается только музыка, игровой поток - нет
    app.audioStop();
  }

  /** Приостанавливает игру */
  private void stopGame( boolean waitThread )
  {
    if( running )
    {
      running = false;

      if( waitThread )
      {
        try
        {
          // join is only safe from another thread. The loop itself calls stopGame(false), because
          // joining its own thread would never return.
          gameThread.join();
        }
        catch( InterruptedException ex )
        {
          ex.printStackTrace();
        }
      }

      // потом стоп выполняющий поток
      gameThread = null;
    }
    else
    {
      System.out.println( "поток уже остановлен" );
    }
  }


  /** Перехват клавиши и запись их в буфер */
  protected final void keyPressed( int keyCode )
  {
    this.lastKey = keyCode;

    // правая софт-клавиша
    if( keyCode == -7 )
    {
       // The loop is stopped but not joined: it may sit in flushGraphics, which waits for this
       // event thread. Once the menu is shown, its last frame no longer reaches the display.
       // Showing this screen again restarts the loop.
       stopGame( false );

       // переключается на меню
       app.setCurrent( menu );
    }

    player.nextFrame();

      // Each number key, # or * appends a two-digit code. Trimming two chars past 8 keeps the last
      // four codes, so each cheat string is four codes.
      keyBuffer.append( keyCode );
      if( keyBuffer.length() > 8 )
      {
        keyBuffer.delete( 0, 2 );
      }

      // код "#*0#" - пополнение жизни Игрока
      if( keyBuffer.toString().endsWith( "35424835" ) )
      {
        player.refill();
      }
      // код "#123" - опустошение жизни всех монстров
      if( keyBuffer.toString().endsWith( "35495051" ) )
      {
        Vector list = level.getEntities();
        // Holding the list's lock keeps the game thread from adding or removing entities meanwhile.
        synchronized( list )
        {
          for( int i = 0; i < list.size(); i++ )
          {
            Object obj = list.elementAt( i );
            if( obj instanceof Creature )
            {
              Creature monster = (Creature)obj;
              monster.drain();
            }
          }
        }
      }
      // код "#321" - действие над первым монстром
      if( keyBuffer.toString().endsWith( "35515049" ) )
      {
        Vector list = level.getEntities();
        synchronized( list )
        {
          for( int i = 0; i < list.size(); i++ )
          {
            Object obj = list.elementAt( i );
            if( obj instanceof Creature )
            {
              Creature monster = (Creature)obj;
              monster.fillBlood();
              break;
            }
          }
        }
      }
    
  }

  protected final void keyReleased( int keyCode )
  {
    // Releasing any key clears the held key, so movement and fire stop.
    lastKey = 0;
  }


  ///////////////    Реализация Runnable  ///////////////////////////////////
  
  /** Добавляет в игровой мир нужное количество монстров на свободные площадки */

  private void spawnEnemies()
  {
    // подсчитываем сколько монстров есть в игровом мире
    Vector    list = level.getEntities();
    int monster = 0;
    for( int i = 0; i < list.size(); i++ )
    {
      Object obj = list.elementAt( i );
      if( obj instanceof Creature )
      {
        monster++;
      }
    }

    // дополняем мир до нужного количества
    for( ; monster < 6; monster++ )
    {
      // A null result adds no monster this frame, and the next frame tries again. The population
      // is topped up to 6.
      int[] pos = level.findFreeSpot( (int)player.posX, (int)player.posY, 10 );

      if( pos != null )
      {
        // с вероятностью 2/3 новый монстр сразу ринется за Игроком
        BatMonster newbie = new BatMonster( pos[0], pos[1] , level );
        if( random.nextInt( 3 ) != 0 )
        {
          newbie.setTarget( player );
        }

        list.addElement( newbie );
      }
    }
  }


  /** Обрабатывает клавиши, обновляет мир, рисует кадр,
   * ждет до конца интервала (50мс)
   */
  public final void run()
  {
    while( running )
    {
      // замечаем время начала кадра
      long t0 = System.currentTimeMillis();
      // Each stage has its own try block, so a failure in one does not skip the rest or end the
      // thread.
      try
      {
        // направление движения по цифровым клавишам и джойстику
        if( lastKey == KEY_NUM2 || lastKey == -1 )
        {
          player.setAction( 0 );
        }
        if( lastKey == KEY_NUM8 || lastKey == -2 )
        {
          player.setAction( 1 );
        }
        if( lastKey == KEY_NUM4 || lastKey == -3 )
        {
          player.setAction( 3 );
        }
        if( lastKey == KEY_NUM6 || lastKey == -4 )
        {
          player.setAction( 2 );
        }
        if( lastKey == KEY_NUM5 || lastKey == -5 )
        {
          player.fireWeapon();
        }
        if( lastKey == KEY_NUM3 )
        {
          // Clearing lastKey makes a held key switch weapons once, while the other keys repeat
          // every frame.
          lastKey = 0;
          player.nextWeapon();
        }
      }
      catch( Exception ex )
      {
        System.out.println( "ERROR in key: " + ex );
      }


      try
      {
        spawnEnemies();
      }
      catch( Exception e )
      {
        System.out.println( "ERROR in createBots: " + e );
      }


      // действия игровых сущностей
      try
      {
        level.updateEntities();
      }
      catch( Exception e )
      {
        System.out.println( "ERROR in MapObjectAction: " + e );
      }




      /*
       * Рисование кадра
       */
      try
      {
      // фон
      graphics.setColor( 0 );
      graphics.fillRect( 0, 0, screenWidth, screenHeight );

      // вычисление левого верхнего угла камеры из мировой
      // позиции Игрока
      int   cameraX = (int) player.posX  - (int) player.posY - screenWidth  / 2;
      int   cameraY = ((int) player.posY + (int) player.posX) / 2 - screenHeight / 2;

      level.setDriftDirection( player.direction );
      level.setView( cameraX, cameraY, screenWidth, screenHeight );
      level.render( graphics );

      // вывод FPS
      graphics.setColor( 0xFF0000 );
      graphics.drawString( "fps " + FpsCounter.tick(), screenWidth, 0, Graphics.TOP|Graphics.RIGHT );

       // вывод счета и числа убитых
      graphics.drawString( "счет: " + player.getScore(),
                         0, 0, 0 );

      graphics.drawString( "убито: " + player.getKills(),
                         0, graphics.getFont().getHeight(), 0 );

      // This copies the off-screen buffer to the display.
      flushGraphics();

      }



      catch( Exception ex )
      {
        System.out.println( "ERROR in paint: " + ex );
      }



      // Игрок погиб - конец игры
      if( player.isDead() )
      {
        try
        {
          // небольшая пауза перед экраном окончания игры
          Thread.sleep( 500 );
        }
        catch( Exception ex )
        {
          ex.printStackTrace();
        }
        // false is passed because this code runs on the game thread itself.
        stopGame( false );
        app.setCurrent( new ScoreCanvas( player, app ) );
        return;
      }

      // кадр длится не меньше 50 мс (20 fps)
      long ms = 50 - (System.currentTimeMillis() - t0);
      if( ms < 1 )
      {
         ms = 1;
      }

      // уступаем место другим
      try
      {
        Thread.sleep( ms );
      }
      catch( Exception ex )
      {
        ex.printStackTrace();
      }
    }
  }
}
