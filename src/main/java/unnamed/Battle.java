package unnamed;

/**
 * The scene script. Compile-only until the scene script issue fills it.
 */
public class Battle
{
  /** The script is running. */
  public static boolean a;
  public static short[] b_2;
  public static short[] c;
  /** Dialog texts and their markup. */
  public static String[] d;
  public static short[][] e_2;
  /** Script variables and their reset rule (2: cleared on every load). */
  public static int[] f = new int[0];
  public static int[] g = new int[0];
  /** The battle that is running. */
  public static Battle h;
  /** The battle modes. */
  public static int i;
  public static int j_2;
  /** The battle has ended. */
  public boolean Y;

  public static void a()
  {
  }

  public static void a(int sceneId)
  {
  }

  public static Actor b(short id)
  {
    return null;
  }

  public static boolean b()
  {
    return true;
  }

  public static boolean c()
  {
    return true;
  }

  public static void c(int questId)
  {
  }

  public static void d()
  {
    MainCanvas.setScreen(4);
  }
}
