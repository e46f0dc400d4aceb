package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Уровень игры из нескольких слоев тайлов.
 * Под "тайлом" понимается многокадровая картинка,
 * анимированная на месте.
 */
public final class TileMap
{
  /** Слои уровня */
  private IsoGrid[] layers;
  /**
   * Width and height are in tiles.
   */
  private int width;
  private int height;
  private AnimatedSprite[] tileTypes;

  /**
   * Создает уровень
   *
   * @param width    ширина в тайлах
   * @param height   высота в тайлах
   * @param layerCount   число слоев
   * @param tileTypes  набор анимированных тайлов
   */
  public TileMap(int width,
      int height,
      int layerCount,
      AnimatedSprite[] tileTypes)
  {
    this.width = width;
    this.height = height;
    this.layers = new IsoGrid[layerCount];
    this.tileTypes = tileTypes;
  }

  /** Прорисовывает слои с учетом перемещений экрана и анимации элементов */
  public final void draw(Graphics g, int visibleX, int visibleY, int visibleWidth, int visibleHeight)
  {
    // прорисовывает слои
    for (int i = 0; i < layers.length; i++)
    {
      // Every layer must be set before drawing. Layer 0 is painted first and higher layers over
      // it.
      layers[i].paint(g, visibleX, visibleY, visibleWidth, visibleHeight);
    }

    //////// анимация тайлов
    for (int i = 0; i < tileTypes.length; i++)
    {
      // Each tile type is advanced once per frame after painting, so every cell sharing a type
      // shows the same frame.
      tileTypes[i].update();
    }
  }

  public final int getWidth()
  {
    return width;
  }

  public final int getHeight()
  {
    return height;
  }

  public final IsoGrid getLayer(int layer)
  {
    return layers[layer];
  }

  public final void setLayer(IsoGrid grid, int layer)
  {
    layers[layer] = grid;
  }

  
}
