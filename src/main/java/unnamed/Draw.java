/*
 * Static helpers that share one random source and one cache of translucent strips. drawMessage
 * builds on wrapText, fillAlpha and drawText, and drawLines draws on MainCanvas.screenGraphics.
 * Every helper that sets a clip resets it to the whole 240x320 screen, not to the clip that was
 * there before.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing helpers (images by name, outlined and wrapped text, number strips, message boxes and
 * alpha fills) and the game's integer math (random, angles in degrees, distance, boxes given as
 * left, top, right and bottom).
 */
public class Draw
{
  private static Random rnd = new Random();
  /** Translucent strips by colour, for fillAlpha. */
  private static Hashtable alphaStrips = new Hashtable();

  /**
   * Loads /pic/name.png, or gives null when the image is absent.
   */
  public static Image loadImage(String name)
  {
    try
    {
      // Any failure gives null, so callers must check before drawing.
      return Image.createImage("/pic/" + name + ".png");
    }
    catch (Exception ex)
    {
      return null;
    }
  }

  /**
   * Draws text at the anchor, first stamped at four 1-pixel offsets in outline unless it is -1.
   */
  public static void drawText(Graphics g, String text, int x, int y, int anchor, int color, int outline)
  {
    // The outline goes first so the main text lands on top of it.
    if (outline != -1)
    {
      g.setColor(outline);
      g.drawString(text, x + 1, y, anchor);
      g.drawString(text, x - 1, y, anchor);
      g.drawString(text, x, y + 1, anchor);
      g.drawString(text, x, y - 1, anchor);
    }
    g.setColor(color);
    g.drawString(text, x, y, anchor);
  }

  /**
   * Outlined text centred at the top of a box, clipped to it.
   */
  public static void drawTextInBox(Graphics g, String text, int x, int y, int w, int h, int color, int outline)
  {
    g.setClip(x, y, w, h);
    // Anchor 17 is HCENTER|TOP.
    drawText(g, text, x + w / 2, y, 17, color, outline);
    g.setClip(0, 0, 240, 320);
  }

  /**
   * Splits text into lines no wider than width in font; a '\n' also ends a line.
   */
  public static String[] wrapText(String text, Font font, int width)
  {
    Vector lines = new Vector();
    int start = 0;
    int lineWidth = 0;
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      if (c == '\n')
      {
        // A '\n' ends the line even when it is empty, so two in a row give an empty line; a
        // trailing '\n' adds no empty last line.
        lines.addElement(text.substring(start, i));
        start = i + 1;
        lineWidth = 0;
        continue;
      }
      int w = font.charWidth(c);
      // Breaks before the character that would overflow, but only when the line already holds one;
      // e.g. width 10 and 4-pixel characters turn "abcd" into "ab" and "cd". A character wider
      // than the width gets a line of its own.
      if (lineWidth + w > width && i > start)
      {
        lines.addElement(text.substring(start, i));
        start = i;
        lineWidth = 0;
      }
      lineWidth += w;
    }
    if (start < text.length())
    {
      lines.addElement(text.substring(start));
    }
    String[] result = new String[lines.size()];
    lines.copyInto(result);
    return result;
  }

  /**
   * Draws lines one line height apart on the screen's graphics.
   */
  public static void drawLines(String[] lines, int x, int y, int color, int outline, int anchor)
  {
    for (int i = 0; i < lines.length; i++)
    {
      drawText(MainCanvas.screenGraphics, lines[i], x, y + FontConfig.lineHeight * i, anchor, color, outline);
    }
  }

  /**
   * Draws text with glyphs cut from an image strip of that many equal cells; a digit picks its
   * cell and anything else is skipped.
   */
  public static void drawNumber(Graphics g, Image digits, String text, int x, int y, int anchor, int glyphs)
  {
    if (digits == null)
    {
      return;
    }
    // The strip is split into equal cells by integer division of its width.
    int w = digits.getWidth() / glyphs;
    int h = digits.getHeight();
    int total = w * text.length();
    // drawRegion is given a top-left anchor (20), so centring and right or bottom alignment are
    // applied here by hand.
    if ((anchor & Graphics.HCENTER) != 0)
    {
      x -= total / 2;
    }
    else if ((anchor & Graphics.RIGHT) != 0)
    {
      x -= total;
    }
    if ((anchor & Graphics.BOTTOM) != 0)
    {
      y -= h;
    }
    else if ((anchor & Graphics.VCENTER) != 0)
    {
      y -= h / 2;
    }
    for (int i = 0; i < text.length(); i++)
    {
      // Skipped characters still use a cell's width, so "1,000" leaves a gap where the comma is.
      int cell = text.charAt(i) - '0';
      if (cell >= 0 && cell < glyphs)
      {
        g.drawRegion(digits, cell * w, 0, w, h, 0, x + i * w, y, 20);
      }
    }
  }

  /**
   * A message box in the middle of the screen: a dark panel, the optional background and icon,
   * and the text wrapped inside in outlined letters.
   */
  public static void drawMessage(Graphics g, String text, Image background, Image icon, int color, int outline)
  {
    // Wrapped to 180 pixels in the current font and centred on y 160; e.g. 3 lines of height 15
    // give a box 61 high with its top at 130.
    String[] lines = wrapText(text, g.getFont(), 180);
    int h = lines.length * FontConfig.lineHeight + 16;
    int y = 160 - h / 2;
    fillAlpha(g, 20, y, 200, h, 0xC0000000);
    if (background != null)
    {
      g.drawImage(background, 120, 160, 3);
    }
    if (icon != null)
    {
      g.drawImage(icon, 24, y + 8, 20);
    }
    for (int i = 0; i < lines.length; i++)
    {
      drawText(g, lines[i], 120, y + 8 + FontConfig.lineHeight * i, 17, color, outline);
    }
  }

  /**
   * Fills a rectangle with a colour whose top byte is its alpha, by tiling a translucent image of
   * that colour (drawRGB on the emulator's screen replaces pixels instead of blending them).
   */
  public static void fillAlpha(Graphics g, int x, int y, int w, int h, int argb)
  {
    Image strip = (Image)alphaStrips.get(new Integer(argb));
    if (strip == null)
    {
      // Alpha processing is on, so the top byte of each pixel is kept as its alpha.
      int[] rgb = new int[240 * 16];
      for (int i = 0; i < rgb.length; i++)
      {
        rgb[i] = argb;
      }
      strip = Image.createRGBImage(rgb, 240, 16, true);
      alphaStrips.put(new Integer(argb), strip);
    }
    // The clip trims the last row and column of tiles to the rectangle.
    g.setClip(x, y, w, h);
    for (int top = y; top < y + h; top += 16)
    {
      for (int left = x; left < x + w; left += 240)
      {
        g.drawImage(strip, left, top, 20);
      }
    }
    g.setClip(0, 0, 240, 320);
  }

  /**
   * A whole number from min to max, both included.
   */
  public static int random(int min, int max)
  {
    // The unsigned shift makes the value non-negative, so the remainder runs from 0 to max - min;
    // e.g. random(3, 5) gives 3, 4 or 5.
    return min + (rnd.nextInt() >>> 1) % (max - min + 1);
  }

  /**
   * The direction of (dx, dy) in degrees, 0 to 359, with y growing downwards.
   */
  public static int angle(int dx, int dy)
  {
    // atan2 gives -180 to 180, and the shift maps e.g. -90 to 270, which is up on screen.
    int deg = (int)Math.round(Math.toDegrees(Math.atan2(dy, dx)));
    return (deg + 360) % 360;
  }

  /**
   * Rounded, e.g. cosine(10, 60) gives 5.
   */
  public static int cosine(int length, int degrees)
  {
    return (int)Math.round(length * Math.cos(Math.toRadians(degrees)));
  }

  public static int sine(int length, int degrees)
  {
    return (int)Math.round(length * Math.sin(Math.toRadians(degrees)));
  }

  /**
   * The length of the vector (dx, dy).
   */
  public static int distance(int dx, int dy)
  {
    // Squares are taken in double so large values don't overflow; the root is truncated, e.g. (1,
    // 1) gives 1.
    return (int)Math.sqrt((double)dx * dx + (double)dy * dy);
  }

  /**
   * Whether two boxes (left, top, right, bottom) overlap.
   */
  public static boolean intersects(short[] a, short[] b)
  {
    // Strict comparisons, so boxes that only share an edge do not overlap, unlike contains.
    return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
  }

  /**
   * Whether the point lies in the box, edges included.
   */
  public static boolean contains(int x, int y, short[] box)
  {
    return x >= box[0] && x <= box[2] && y >= box[1] && y <= box[3];
  }
}
