package unnamed;

/**
 * The scene's map data from /bin/map.bin. Compile-only until the scene loading issue fills it.
 */
public class ResourceBank
{
  /** Image sets the map tiles are cut from, shared between scenes. */
  public static Effect[] i = new Effect[0];
  public static short[] j;
  /** Map size in pixels. */
  public int a_2;
  public int b;
  public int c;
  public int d;
  public byte[] f;
  public byte[] g;
  public byte[] h;
  public int k;
  public short[] l;
  public short[] m;
  public short[] n;
  public int o;
  public short[] p;
  public short[] q;
  public short[] r;
  private static ResourceBank bank = new ResourceBank();

  public static ResourceBank a()
  {
    return bank;
  }

  public void a(int sceneId, String path)
  {
  }
}
