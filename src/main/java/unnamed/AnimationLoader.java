/*
 * Reads animations from a resource: load reads the image set names, then skips by byte length
 * every animation that is already loaded or not asked for and builds frames and sequences for the
 * rest. Each image set is loaded the first time a frame uses it and shared afterwards. release
 * clears the animation and its slots in EntityTypes.animations, and markImageSets reports which
 * sets an animation uses.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * An animation from /bin/animation.bin: frames cut from image sets, each with its draw offset,
 * body box and attack box relative to the actor's point (the bottom centre), and sequences of
 * frames with their ticks. The file holds the image set names, then each animation behind its
 * byte length.
 */
public class AnimationLoader
{
  /** The image sets sprites draw with. */
  public static Effect[] imageSets;
  private static String[] setNames;
  /** Per frame: image set, source x, y, width, height, draw offset x, y, body box, attack box. */
  short[][] frames;
  /** Per sequence: frame index and ticks, in pairs. */
  short[][] sequences;

  /** The animation ids a scene needs. */
  public static int[] getSceneAnimIds(int sceneId)
  {
    short[] ids = EntityTypes.sceneAnimIds[sceneId];
    int[] result = new int[ids.length];
    for (int n = 0; n < ids.length; n++)
    {
      result[n] = ids[n];
    }
    return result;
  }

  /**
   * Loads the animations of the given ids that are not loaded yet, and the image sets they use.
   */
  public static void load(String path, int[] ids, AnimationLoader[] animations, Effect[] sets)
  {
    try
    {
      DataInputStream in = new DataInputStream(AnimationLoader.class.getResourceAsStream(path));
      setNames = new String[in.readShort()];
      for (int n = 0; n < setNames.length; n++)
      {
        setNames[n] = in.readUTF();
      }
      int count = in.readShort();
      for (int id = 0; id < count; id++)
      {
        int length = in.readInt();
        // The length prefix lets unwanted animations be skipped without parsing, and an id already
        // loaded is never read twice.
        if (animations[id] != null || !contains(ids, id))
        {
          in.skipBytes(length);
          continue;
        }
        AnimationLoader anim = new AnimationLoader();
        // Each frame is exactly 15 shorts, in the column order the frames field lists.
        anim.frames = new short[in.readShort()][15];
        for (int f = 0; f < anim.frames.length; f++)
        {
          for (int i = 0; i < 15; i++)
          {
            anim.frames[f][i] = in.readShort();
          }
          int set = anim.frames[f][0];
          if (sets[set] == null)
          {
            sets[set] = new Effect(Draw.loadImage(setNames[set]));
          }
        }
        anim.sequences = new short[in.readShort()][];
        for (int s = 0; s < anim.sequences.length; s++)
        {
          // The stored count is of pairs, so it is doubled to read frame and tick shorts.
          anim.sequences[s] = EntityTypes.shorts(in, in.readShort() * 2);
        }
        animations[id] = anim;
      }
      in.close();
    }
    catch (Exception ex)
    {
      // Errors are printed and swallowed; animations completed before the failure stay loaded.
      System.out.println("AnimationLoader.load() " + ex);
    }
  }

  private static boolean contains(int[] ids, int id)
  {
    for (int n = 0; n < ids.length; n++)
    {
      if (ids[n] == id)
      {
        return true;
      }
    }
    return false;
  }

  /** Releases the animation. */
  public void release()
  {
    frames = null;
    sequences = null;
    // Every slot holding this animation is cleared, not only the first.
    for (int n = 0; n < EntityTypes.animations.length; n++)
    {
      if (EntityTypes.animations[n] == this)
      {
        EntityTypes.animations[n] = null;
      }
    }
  }

  /** Marks the image sets this animation uses. */
  public void markImageSets(long[] mask)
  {
    for (int f = 0; f < frames.length; f++)
    {
      // One bit per image set, 64 per long. Example: set 70 sets bit 6 of mask[1].
      mask[frames[f][0] / 64] |= 1L << frames[f][0] % 64;
    }
  }
}
