/*
 * Wraps text to a width and draws it clipped to a box, starting from a given line.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text wrapped inside a box; '&' as well as '\n' ends a line.
 */
public class TextBox
{
  public static String[] lines(String text, Font font, int w)
  {
    return Draw.wrapText(text.replace('&', '\n'), font, w);
  }

  public static void drawWrapped(Graphics g, String text, int firstLine, int x, int y, int w, int h, int anchor, int color, int outline)
  {
    String[] lines = lines(text, g.getFont(), w);
    g.setClip(x, y, w, h);
    // With HCENTER in the anchor each line is drawn at the box's middle, otherwise at its left
    // edge. Lines step down by FontConfig.lineHeight, and lines past the box's height are cut off
    // by the clip.
    int lx = (anchor & Graphics.HCENTER) != 0 ? x + w / 2 : x;
    for (int n = firstLine; n < lines.length; n++)
    {
      Draw.drawText(g, lines[n], lx, y + (n - firstLine) * FontConfig.lineHeight, anchor, color, outline);
    }
    // The clip goes back to the full 240x320 screen for the drawing that follows.
    g.setClip(0, 0, 240, 320);
  }
}
