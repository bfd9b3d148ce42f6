package unnamed;

/**
 * An animation: frames cut from image sets, with the boxes actors need. Compile-only until the
 * scene loading issue fills it.
 */
public class AnimationLoader
{
  /** The image sets sprites draw with. */
  public static Effect[] r;

  /** The animation ids a scene needs. */
  public static int[] a(int sceneId)
  {
    return new int[0];
  }

  /** Loads the animations of the given ids, and the image sets they use, from the resource. */
  public static void a(String path, int[] ids, AnimationLoader[] animations, Effect[] sets)
  {
  }

  /** Releases the animation. */
  public void a()
  {
  }

  /** Marks the image sets this animation uses. */
  public void a(long[] mask)
  {
  }
}
