/*
 * Draws the scene's tile map each frame and answers tile queries, both from the shared
 * ResourceBank held in map. That bank must be set by the constructor or attachBank before draw or
 * tileAt runs. draw clears the 240x320 screen to the sky colour. It then draws the tile image at
 * every non-empty cell that the camera's view touches, while tileAt answers 1 beyond the map's
 * edges.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The scene's tile map, drawn for the camera and asked for tiles by the actors. Tiles outside the
 * map count as solid, so nothing leaves it.
 */
public class Level
{
  /**
   * Static, so the last constructor call or attachBank call decides the bank for every instance.
   */
  public static ResourceBank map;
  /** Asks for a full redraw; draw fills the whole background every frame and clears it. */
  public static boolean fullRedraw;
  private static final int SKY = 0x182838;

  public Level(ResourceBank bank)
  {
    map = bank;
  }

  public static void attachBank()
  {
    map = ResourceBank.getInstance();
  }

  /**
   * Called once the scene's actors are loaded: the map asks for a full redraw.
   */
  public static void sceneLoaded(int sceneId)
  {
    fullRedraw = true;
  }

  /**
   * Follows the camera; the first frame of a scene is drawn in full.
   */
  public void followCamera(int camX, int camY, boolean first)
  {
    if (first)
    {
      fullRedraw = true;
    }
  }

  public void draw(Graphics g, int camX, int camY)
  {
    g.setClip(0, 0, 240, 320);
    g.setColor(SKY);
    g.fillRect(0, 0, 240, 320);
    fullRedraw = false;
    int size = map.tileSize;
    int firstCol = Math.max(0, camX / size);
    int firstRow = Math.max(0, camY / size);
    // With camX 40 and 16-pixel tiles the view covers columns 40/16 = 2 through (40+239)/16 = 17,
    // clamped to the map's last column.
    int lastCol = Math.min(map.columns - 1, (camX + 239) / size);
    int lastRow = Math.min(map.rows - 1, (camY + 319) / size);
    Image tiles = ResourceBank.tileSets[0].image;
    for (int row = firstRow; row <= lastRow; row++)
    {
      for (int col = firstCol; col <= lastCol; col++)
      {
        if (map.tiles[row * map.columns + col] != 0)
        {
          // Anchor 20 is TOP|LEFT, and every non-zero tile draws the same whole tile image.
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
    if (col < 0 || row < 0 || col >= map.columns || row >= map.rows)
    {
      return 1;
    }
    return map.tiles[row * map.columns + col];
  }
}
