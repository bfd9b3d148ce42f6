/*
 * update turns targetX and targetY into a top-left origin clamped to the map, optionally easing
 * towards it, and refreshes view and centerX from that origin. lookAt sets the target and jumps
 * there at once.
 */
package unnamed;

/**
 * The camera: a 240x320 view of the map that looks at the point (targetX, targetY), set by the
 * actor it follows (the hero, or followActor when set) or by a pan, and never shows past the map's edges.
 */
public class Camera
{
  /** The point to look at, in pixels. */
  public static int targetX;
  public static int targetY;
  /** The camera's top left corner in pixels. */
  public static int originX;
  public static int originY;
  /** The camera rectangle: left, top, right, bottom in pixels. */
  public static short[] view = new short[4];
  public static int centerX;
  /** An actor to follow instead of the hero. */
  public static Actor followActor;
  /** An action that the script hands to the actors, and whether one is waiting. */
  public static boolean hasPendingAction;
  public static int pendingAction;

  /**
   * Moves towards the point: a quarter of the way when smooth, at once otherwise.
   */
  public static void update(boolean smooth)
  {
    // Centres the 240x320 view on the target and then clamps it; e.g. a target x of 50 gives -70,
    // clamped to 0. On a map narrower than 240 the limit is negative and the origin stays 0.
    int x = clamp(targetX - 120, Level.map.pixelWidth - 240);
    int y = clamp(targetY - 160, Level.map.pixelHeight - 320);
    if (smooth)
    {
      // While the gap exceeds 3 pixels a quarter of it is covered, then the origin snaps; e.g.
      // from 0 to 100 it goes 25, 43 and so on.
      x = x - originX > 3 || originX - x > 3 ? originX + (x - originX) / 4 : x;
      y = y - originY > 3 || originY - y > 3 ? originY + (y - originY) / 4 : y;
    }
    originX = x;
    originY = y;
    view[0] = (short)originX;
    view[1] = (short)originY;
    view[2] = (short)(originX + 240);
    view[3] = (short)(originY + 320);
    centerX = originX + 120;
  }

  /**
   * Looks at the point at once: the centre of a pan.
   */
  public static void lookAt(int x, int y)
  {
    targetX = x;
    targetY = y;
    update(false);
  }

  private static int clamp(int v, int max)
  {
    return Math.max(0, Math.min(v, max));
  }
}
