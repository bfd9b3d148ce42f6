package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A sprite that plays one animation at a point. Compile-only until the scene loading issue fills
 * it.
 */
public class AnimSprite
{
  public AnimationLoader animation;
  public int x;
  public int y;
  public int frame;
  public int flags;
  public int dir = 1;

  public AnimSprite(AnimationLoader animation, int x, int y, int frame)
  {
    this.animation = animation;
    this.x = x;
    this.y = y;
    this.frame = frame;
  }

  /** Releases the sprite. */
  public void a()
  {
    animation = null;
  }

  public void a(Graphics g)
  {
  }

  public void a(Graphics g, short[] clip)
  {
  }

  /** Steps the animation one frame. */
  public void e()
  {
  }

  /** Sets the direction: 1 right, -1 left. */
  public void e(int d)
  {
    dir = d;
  }

  public boolean hasFlag(int f)
  {
    return (flags & f) != 0;
  }

  public void setFlag(int f)
  {
    flags |= f;
  }

  public void clearFlag(int f)
  {
    flags &= ~f;
  }

  public void setX(int x)
  {
    this.x = x;
  }

  public void setY(int y)
  {
    this.y = y;
  }

  public void setFrame(int frame)
  {
    this.frame = frame;
  }
}
