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

  /** Releases the image. */
  public void a()
  {
    image = null;
  }
}
