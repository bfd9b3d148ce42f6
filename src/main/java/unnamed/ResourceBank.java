package unnamed;

import java.io.DataInputStream;

/**
 * The scene's map from /bin/map.bin: per scene its byte length, column and row counts, then one
 * byte per 16-pixel tile (0 empty, 1 solid). The tile image set is shared by every scene.
 */
public class ResourceBank
{
  /** Tile image sets, kept between scenes. */
  public static Effect[] i = new Effect[1];
  public static short[] j;
  /** Map size in pixels. */
  public int a_2;
  public int b;
  /** Map size in tiles. */
  public int c;
  public int d;
  /** The tiles, row by row. */
  public byte[] f;
  public byte[] g;
  public byte[] h;
  /** Tile size in pixels. */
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
    try
    {
      DataInputStream in = new DataInputStream(ResourceBank.class.getResourceAsStream(path));
      for (int s = 0; s < sceneId; s++)
      {
        in.skipBytes(in.readInt());
      }
      in.readInt();
      c = in.readShort();
      d = in.readShort();
      f = new byte[c * d];
      in.readFully(f);
      in.close();
    }
    catch (Exception ex)
    {
      System.out.println("ResourceBank.a(" + sceneId + ") " + ex);
    }
    k = 16;
    a_2 = c * k;
    b = d * k;
    if (i[0] == null)
    {
      i[0] = new Effect(Draw.a("tile"));
    }
  }
}
