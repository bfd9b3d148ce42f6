package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The scene's tile map, drawn for the camera and asked for tiles by the actors. Tiles outside the
 * map count as solid, so nothing leaves it.
 */
public class Level
{
  public static ResourceBank a;
  /** Asks for a full redraw: the background is filled again before the tiles. */
  public static boolean d;
  private static final int SKY = 0x182838;

  public Level(ResourceBank bank)
  {
    a = bank;
  }

  public static void a()
  {
    a = ResourceBank.a();
  }

  /**
   * Called once the scene's actors are loaded: the map asks for a full redraw.
   */
  public static void a(int sceneId)
  {
    d = true;
  }

  /**
   * Follows the camera; the first frame of a scene is drawn in full.
   */
  public void a(int camX, int camY, boolean first)
  {
    if (first)
    {
      d = true;
    }
  }

  public void a(Graphics g, int camX, int camY)
  {
    g.setClip(0, 0, 240, 320);
    g.setColor(SKY);
    g.fillRect(0, 0, 240, 320);
    d = false;
    int size = a.k;
    int firstCol = Math.max(0, camX / size);
    int firstRow = Math.max(0, camY / size);
    int lastCol = Math.min(a.c - 1, (camX + 239) / size);
    int lastRow = Math.min(a.d - 1, (camY + 319) / size);
    Image tiles = ResourceBank.i[0].image;
    for (int row = firstRow; row <= lastRow; row++)
    {
      for (int col = firstCol; col <= lastCol; col++)
      {
        if (a.f[row * a.c + col] != 0)
        {
          g.drawImage(tiles, col * size - camX, row * size - camY, 20);
        }
      }
    }
  }

  /**
   * The tile at a column and row, 1 (solid) outside the map.
   */
  public int tileAt(int col, int row)
  {
    if (col < 0 || row < 0 || col >= a.c || row >= a.d)
    {
      return 1;
    }
    return a.f[row * a.c + col];
  }
}
