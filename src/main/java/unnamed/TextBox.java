package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Text wrapped inside a box.
 */
public class TextBox
{
  public static void drawWrapped(Graphics g, String text, int firstLine, int x, int y, int w, int h, int anchor, int color, int outline)
  {
    String[] lines = Draw.a(text, g.getFont(), w);
    g.setClip(x, y, w, h);
    int lx = (anchor & Graphics.HCENTER) != 0 ? x + w / 2 : x;
    for (int n = firstLine; n < lines.length; n++)
    {
      Draw.a(g, lines[n], lx, y + (n - firstLine) * FontConfig.e, anchor, color, outline);
    }
    g.setClip(0, 0, 240, 320);
  }
}
