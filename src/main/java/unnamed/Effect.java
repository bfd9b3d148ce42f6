package unnamed;

import javax.microedition.lcdui.Image;

/**
 * An image set that animation frames are cut from.
 */
public class Effect
{
  public Image image;

  public Effect(Image image)
  {
    this.image = image;
  }

  /** Releases the image, and its place in the game's image sets. */
  public void a()
  {
    image = null;
    for (int n = 0; n < EntityTypes.l.length; n++)
    {
      if (EntityTypes.l[n] == this)
      {
        EntityTypes.l[n] = null;
      }
    }
  }
}
