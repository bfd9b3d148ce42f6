package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The game data. b() reads the tables of /bin/data.bin: the class id and traits of each actor
 * type, the animation and image-set counts, the UI sprite set and the animation ids of each
 * scene. a(sceneId) reads the scene's actor records and step groups from /bin/scene.bin.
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
  /** Animation ids of each scene. */
  public static short[][] m;
  public static int o;
  /**
   * Actor records, their start offsets and their count. A record holds: 0 type, 1 animation id, 2
   * flags, 3 action, 4 layer, 5 facing (1 left), 6 talk id, 7 sequence, 8 and 9 position in
   * pixels, 10 to 13 reach box, then its parameters, read as 0x4000 + n.
   */
  public static short[] q;
  public static int[] r;
  public static int p;
  /** Class ids and traits by actor type. Trait bits: 1 can be hit, 2 flies, 8 has a body. */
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

  static DataInputStream open(String path)
  {
    return new DataInputStream(EntityTypes.class.getResourceAsStream(path));
  }

  /** Reads count shorts. */
  static short[] shorts(DataInputStream in, int count) throws IOException
  {
    short[] values = new short[count];
    for (int n = 0; n < count; n++)
    {
      values[n] = in.readShort();
    }
    return values;
  }

  public void b()
  {
    try
    {
      DataInputStream in = open("/bin/data.bin");
      e = new short[in.readShort()];
      traits = new short[e.length];
      for (int n = 0; n < e.length; n++)
      {
        e[n] = in.readShort();
        traits[n] = in.readShort();
      }
      a = in.readShort();
      k = new AnimationLoader[a];
      l = new Effect[in.readShort()];
      h_2 = in.readShort();
      m = new short[in.readShort()][];
      for (int n = 0; n < m.length; n++)
      {
        m[n] = shorts(in, in.readShort());
      }
      o = in.readShort();
      in.close();
    }
    catch (Exception ex)
    {
      System.out.println("EntityTypes.b() " + ex);
    }
  }

  /**
   * Loads the option texts of /bin/option.bin (after its text styles): each text, its markup and
   * its answer lines; the answers start at 0.
   */
  public static void c()
  {
    try
    {
      DataInputStream in = open("/bin/option.bin");
      in.skipBytes(in.readShort() * 4);
      A = new String[in.readShort()];
      B = new short[A.length][];
      y = new String[A.length][];
      C = new int[A.length];
      for (int n = 0; n < A.length; n++)
      {
        A[n] = in.readUTF();
        B[n] = shorts(in, in.readShort());
        y[n] = new String[in.readShort()];
        for (int i = 0; i < y[n].length; i++)
        {
          y[n][i] = in.readUTF();
        }
      }
      in.close();
    }
    catch (Exception ex)
    {
      System.out.println("EntityTypes.c() " + ex);
    }
  }

  /**
   * Loads the text styles D, each a colour index and a font index, from /bin/option.bin.
   */
  public static void d()
  {
    try
    {
      DataInputStream in = open("/bin/option.bin");
      D = new short[in.readShort()][];
      for (int n = 0; n < D.length; n++)
      {
        D[n] = new short[] {in.readShort(), in.readShort()};
      }
      in.close();
    }
    catch (Exception ex)
    {
      System.out.println("EntityTypes.d() " + ex);
    }
  }

  /**
   * Loads the scene's actor records and step groups, and sizes MainCanvas's tables for them.
   */
  public void a(int sceneId)
  {
    try
    {
      DataInputStream in = open("/bin/scene.bin");
      for (int n = 0; n < sceneId; n++)
      {
        in.skipBytes(in.readInt());
      }
      in.readInt();
      p = in.readShort();
      r = new int[p];
      short[][] records = new short[p][];
      int total = 0;
      for (int n = 0; n < p; n++)
      {
        records[n] = shorts(in, in.readShort());
        r[n] = total;
        total += records[n].length;
      }
      q = new short[total];
      for (int n = 0; n < p; n++)
      {
        System.arraycopy(records[n], 0, q, r[n], records[n].length);
      }
      s = in.readShort();
      t = new short[s];
      u = new short[s];
      v = new short[s][];
      for (int n = 0; n < s; n++)
      {
        t[n] = in.readShort();
        u[n] = in.readShort();
        v[n] = shorts(in, u[n]);
      }
      in.close();
    }
    catch (Exception ex)
    {
      System.out.println("EntityTypes.a(" + sceneId + ") " + ex);
    }
    MainCanvas.actorSlots = new short[p];
    MainCanvas.actorMasks = new long[p];
  }
}
