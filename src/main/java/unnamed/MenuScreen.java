package unnamed;

import atlantis.Main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class MenuScreen extends Canvas
{
  /** Контейнер всех окошек */
  private Main app;

  /** Список пунктов меню */
  private MenuList menu;

  /** Игровой экран, на который возвращаемся */
  private Canvas gameCanvas;


  /**
   * @param gameCanvas    игровой экран с игроком
   */
  public MenuScreen( Main app, Canvas gameCanvas )
  {
    setFullScreenMode( true );

    this.app = app;
    this.gameCanvas = gameCanvas;

    // переносит курсор вверх и вниз
    menu = new MenuList( this );
    menu.addItem( "Продолжить" );
    menu.addItem( "Меню" );
  }


  /** Запускает меню */
  public final void showNotify()
  {
    // The menu is started each time it is shown and stopped each time it is hidden.
    menu.start();
  }

  public final void hideNotify()
  {
    try
    {
      menu.stop( false );
    }
    catch( Exception ex)
    {
      ex.printStackTrace();
    }
  }

  protected final void paint( Graphics g )
  {
    menu.drawBackground( g );

    // логотип
    app.paintLogo( g, getWidth() );

    menu.drawItems( g );
  }

  protected final void keyPressed( int p )
  {
    // Pending repaints finish before the key changes the selection.
    serviceRepaints();

    // цифровые клавиши и стрелки
    if( p == Canvas.KEY_NUM2 || p == -1)
    {
      menu.selectPrevious();
    }
    if( p == Canvas.KEY_NUM8 || p == -2)
    {
      menu.selectNext();
    }

    if( p == Canvas.KEY_NUM5 || p == -5 )
    {
      if( menu.getSelected() == 0 )
      {
        // продолжить = возращение на игровую доску
        try
        {
          // Showing the game canvas calls its showNotify, which restarts the loop stopped when
          // this menu opened.
          app.setCurrent( gameCanvas );
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
        }
      }

      if( menu.getSelected() == 1 )
      {
        // возврат в основное меню
        try
        {
          app.setCurrent( app.getMenu() );
        }
        catch( Exception ex )
        {
          ex.printStackTrace();
        }
      }
    }
  }
}
