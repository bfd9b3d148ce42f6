/*
 * Loads one scene's tile map from a packed resource into the single instance that getInstance
 * returns, and loads the tile image once for all scenes. load skips whole earlier scenes by their
 * length prefixes, then reads the column and row counts and the tile bytes.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * The scene's map from /bin/map.bin: per scene its byte length, column and row counts, then one
 * byte per 16-pixel tile (0 empty, 1 solid). The tile image set is shared by every scene.
 */
public class ResourceBank
{
  /** Tile image sets, kept between scenes. */
  public static Effect[] tileSets = new Effect[1];
  public static short[] j;
  /** Map size in pixels. */
  public int pixelWidth;
  public int pixelHeight;
  /** Map size in tiles. */
  public int columns;
  public int rows;
  /** The tiles, row by row. */
  public byte[] tiles;
  public byte[] g;
  public byte[] h;
  /** Tile size in pixels. */
  public int tileSize;
  public short[] l;
  public short[] m;
  public short[] n;
  public int o;
  public short[] p;
  public short[] q;
  public short[] r;
  /**
   * The one instance shared through getInstance; each load overwrites its fields with the new
   * scene.
   */
  private static ResourceBank bank = new ResourceBank();

  public static ResourceBank getInstance()
  {
    return bank;
  }

  public void load(int sceneId, String path)
  {
    try
    {
      DataInputStream in = new DataInputStream(ResourceBank.class.getResourceAsStream(path));
      for (int s = 0; s < sceneId; s++)
      {
        // Each record starts with the count of bytes after it, so skipping that many lands on the
        // next record; scene 2 skips two records.
        in.skipBytes(in.readInt());
      }
      in.readInt();
      columns = in.readShort();
      rows = in.readShort();
      tiles = new byte[columns * rows];
      in.readFully(tiles);
      in.close();
    }
    catch (Exception ex)
    {
      // A failed read is only printed, and the sizes below are still computed from whatever
      // columns and rows hold.
      System.out.println("ResourceBank.load(" + sceneId + ") " + ex);
    }
    tileSize = 16;
    pixelWidth = columns * tileSize;
    pixelHeight = rows * tileSize;
    // The tile image is loaded on the first call only and kept in the static array for later
    // scenes.
    if (tileSets[0] == null)
    {
      tileSets[0] = new Effect(Draw.loadImage("tile"));
    }
  }
}
