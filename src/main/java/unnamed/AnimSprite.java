/*
 * Plays one sequence of an AnimationLoader: setFrame starts it, advance moves tick and step on
 * once per update, frame returns the current frame row, and drawInView draws that row's region of
 * its image set, mirrored for direction -1. Positions are in pixels, map pixels when a view is
 * given.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * A sprite that plays one sequence of an animation at a point, mirrored when its direction is -1.
 * Flag 4 is set when the sequence has played to its end; the sequence then starts over.
 */
public class AnimSprite
{
  public AnimationLoader animation;
  public int x;
  public int y;
  public int sequence;
  public int step;
  public int tick;
  public int flags;
  public int dir = 1;

  public AnimSprite(AnimationLoader animation, int x, int y, int sequence)
  {
    this.animation = animation;
    this.x = x;
    this.y = y;
    setFrame(sequence);
  }

  /** Releases the sprite. */
  public void release()
  {
    animation = null;
  }

  /** The current frame's row of the animation, or null when there is none. */
  public short[] frame()
  {
    // Null for a released sprite or a sequence out of range, so callers check before reading frame
    // columns.
    if (animation == null || animation.sequences == null || sequence < 0 || sequence >= animation.sequences.length)
    {
      return null;
    }
    return animation.frames[animation.sequences[sequence][step * 2]];
  }

  public void draw(Graphics g)
  {
    drawInView(g, null);
  }

  /**
   * Draws the current frame; with a view (left, top, ...) the point is a map point.
   */
  public void drawInView(Graphics g, short[] view)
  {
    short[] f = frame();
    if (f == null || AnimationLoader.imageSets[f[0]] == null || AnimationLoader.imageSets[f[0]].image == null)
    {
      return;
    }
    int px = view == null ? x : x - view[0];
    int py = view == null ? y : y - view[1];
    // Mirrored, the region flips across the point: offset 5 and width 3 lie to the left of it.
    int left = dir < 0 ? px - f[5] - f[3] : px + f[5];
    // The clip is reset to the full 240 by 320 screen before each draw.
    g.setClip(0, 0, 240, 320);
    // Anchor 20 is Graphics.TOP | Graphics.LEFT, so left and py plus offset 6 give the top left
    // corner.
    g.drawRegion(AnimationLoader.imageSets[f[0]].image, f[1], f[2], f[3], f[4], dir < 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, left, py + f[6], 20);
  }

  /** Steps the sequence one tick on. */
  public void advance()
  {
    if (frame() == null)
    {
      return;
    }
    short[] seq = animation.sequences[sequence];
    // Example: pairs {3,2, 4,1} show frame 3 for two ticks and frame 4 for one, then step wraps to
    // 0 and flag 4 is set.
    if (++tick >= seq[step * 2 + 1])
    {
      tick = 0;
      if (++step * 2 >= seq.length)
      {
        step = 0;
        flags |= 4;
      }
    }
  }

  /** Sets the direction: 1 right, -1 left. */
  public void setDir(int d)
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

  /** Starts a sequence from its first frame. */
  public void setFrame(int sequence)
  {
    this.sequence = sequence;
    step = tick = 0;
    flags &= ~4;
  }
}
