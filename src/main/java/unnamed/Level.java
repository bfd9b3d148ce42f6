package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The scene's tile map, drawn for the camera. Compile-only until the scene loading issue fills
 * it.
 */
public class Level
{
  public static ResourceBank a;
  /** Asks for a full redraw. */
  public static boolean d;

  public Level(ResourceBank bank)
  {
    a = bank;
  }

  public static void a()
  {
    a = ResourceBank.a();
  }

  public static void a(int sceneId)
  {
  }

  public void a(int camX, int camY, boolean first)
  {
  }

  public void a(Graphics g, int camX, int camY)
  {
  }

  public int tileAt(int col, int row)
  {
    return 0;
  }
}
