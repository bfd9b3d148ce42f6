package unnamed;

/**
 * The camera. Compile-only until the scene loading issue fills it.
 */
public class Camera
{
  /** A point to look at, in pixels. */
  public static int a;
  public static int b;
  /** The camera's top left corner in pixels. */
  public static int c;
  public static int d;
  /** The camera rectangle: left, top, right, bottom in pixels. */
  public static short[] view = new short[4];
  public static int centerX;
  public static Actor h;
  public static boolean hasPendingAction;
  public static int pendingAction;

  public static void a(boolean follow)
  {
  }

  public static void a(int x, int y)
  {
  }
}
