package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class ScrollingText
{
  private String text; // просто текст
  private int scrollX; // смещение по OX

  /** Создать новую "бегущую строку" */
  ScrollingText( String text )
  {
    this.text = text;
    scrollX   = 10;
  }

  /** Текст бегущей строки */
  final void setText( String text )
  {
    this.text = text;
  }

  /** Рисует бегущую строку */
  final void draw( Graphics g, int y, boolean left, int w, int h )
  {
    Font f = g.getFont();

    // двигаем бегущую строку влево или вправо до края
    if( left )
    {
      // The text moves 3 px per draw call and stops within w/10 of the edge. For w = 240 the
      // margin is 24 px on each side.
      if( scrollX > w/10 )
         scrollX -= 3;
    }
    else
    {
      if( scrollX < (w - f.stringWidth( text ) - w/10) )
         scrollX += 3;
    }

    // Text is drawn only when it lies fully inside 1..h vertically.
    if( y > 0 &&
        y + f.getHeight() < h )
    {
      g.drawString( text, scrollX, y, 0 );
    }
  }
}
