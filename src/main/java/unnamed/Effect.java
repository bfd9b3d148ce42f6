/*
 * Wraps one Image; release drops it and clears every slot of EntityTypes.imageSets that holds this
 * object.
 */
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
  public void release()
  {
    image = null;
    // Scans every slot, since the same object may sit in more than one.
    for (int n = 0; n < EntityTypes.imageSets.length; n++)
    {
      if (EntityTypes.imageSets[n] == this)
      {
        EntityTypes.imageSets[n] = null;
      }
    }
  }
}
