package unnamed;

/**
 * The game data tables. Compile-only until the scene loading issue fills it.
 */
public class EntityTypes
{
  private static EntityTypes gameData;
  /** Animation count. */
  public static int a;
  public static AnimationLoader[] k = new AnimationLoader[0];
  public static Effect[] l = new Effect[0];
  /** The UI sprite set: dialog portraits and item icons. */
  public static short h_2 = -1;
  public static short[][] m;
  public static int o;
  /** Actor records, their offsets and their count. */
  public static short[] q;
  public static int[] r;
  public static int p;
  /** Class ids and traits by actor type. */
  public static short[] e = new short[0];
  public static short[] traits = new short[0];
  /** Step groups: count, steps, sizes, members and a spare table. */
  public static int s;
  public static short[] t;
  public static short[] u;
  public static short[][] v;
  public static short[][] w;
  /** Option texts, their markup, their answers' lines and the chosen answers. */
  public static String[] A = new String[0];
  public static short[][] B = new short[0][];
  public static String[][] y = new String[0][];
  public static int[] C = new int[0];
  /** Text styles: colour index and font index. */
  public static short[][] D = {{0, 0}};

  public static EntityTypes a()
  {
    if (gameData == null)
    {
      gameData = new EntityTypes();
    }
    return gameData;
  }

  public void b()
  {
  }

  public static void c()
  {
  }

  public static void d()
  {
  }

  public void a(int sceneId)
  {
  }
}
