package unnamed;

/**
 * The camera: a 240x320 view of the map that looks at the point (a, b), set by the actor it
 * follows (the hero, or h when set) or by a pan, and never shows past the map's edges.
 */
public class Camera
{
  /** The point to look at, in pixels. */
  public static int a;
  public static int b;
  /** The camera's top left corner in pixels. */
  public static int c;
  public static int d;
  /** The camera rectangle: left, top, right, bottom in pixels. */
  public static short[] view = new short[4];
  public static int centerX;
  /** An actor to follow instead of the hero. */
  public static Actor h;
  /** An action that the script hands to the actors, and whether one is waiting. */
  public static boolean hasPendingAction;
  public static int pendingAction;

  /**
   * Moves towards the point: a quarter of the way when smooth, at once otherwise.
   */
  public static void a(boolean smooth)
  {
    int x = clamp(a - 120, Level.a.a_2 - 240);
    int y = clamp(b - 160, Level.a.b - 320);
    if (smooth)
    {
      x = x - c > 3 || c - x > 3 ? c + (x - c) / 4 : x;
      y = y - d > 3 || d - y > 3 ? d + (y - d) / 4 : y;
    }
    c = x;
    d = y;
    view[0] = (short)c;
    view[1] = (short)d;
    view[2] = (short)(c + 240);
    view[3] = (short)(d + 320);
    centerX = c + 120;
  }

  /**
   * Looks at the point at once: the centre of a pan.
   */
  public static void a(int x, int y)
  {
    a = x;
    b = y;
    a(false);
  }

  private static int clamp(int v, int max)
  {
    return Math.max(0, Math.min(v, max));
  }
}
