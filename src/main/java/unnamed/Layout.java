package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The character screen's page layouts. Compile-only until the character screen issue fills it.
 */
public class Layout
{
  public static int offsetX;
  public static int offsetY;
  public static int textScroll;
  public static int idleTicks;
  public static short[][][] slots = new short[20][0][];

  public static short[] getRect(int page, int slot)
  {
    return new short[4];
  }

  public static void drawSlot(Graphics g, int page, int slot)
  {
  }

  public static void drawHighlight(Graphics g, int page, int slot)
  {
  }

  public static void drawText(Graphics g, String text, int page, int slot, int anchor, int color, int outline, int textId)
  {
  }

  public static void drawTextInRect(Graphics g, String text, Rect area, int color, int outline, int textId)
  {
  }

  public static int getAnchor(int page, int slot)
  {
    return 20;
  }

  public static short getActiveIcon(int page, int slot)
  {
    return -1;
  }

  public static short getActiveLabel(int page, int slot)
  {
    return -1;
  }

  public static void setIcon(int page, int slot, short icon)
  {
  }

  public static void setLabel(int page, int slot, short label)
  {
  }

  public static void selectText(int textId)
  {
  }
}
