package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Fonts and text metrics: a is the main font, b its bold form, c the large one and d the bold
 * large one of the place-name banner. e is the line height, f the width of one CJK glyph, g the
 * line heights by font index and h the text colours by style index.
 */
public class FontConfig
{
  public static Font a = Font.getFont(0, 0, 0);
  public static Font b = Font.getFont(0, 1, 0);
  public static Font c = Font.getFont(0, 0, 16);
  public static Font d = Font.getFont(0, 1, 16);
  public static int e = a.getHeight();
  public static int f = a.charWidth('\u56fd');
  public static int[] g = {a.getHeight(), b.getHeight(), c.getHeight()};
  public static int[] h = {0xFFFFFF, 0xFF4040, 0xFFCC00, 0x40FF40, 0x40C0FF};
  /** Soft-key labels: confirm and back. */
  public static String[] l = {"\u786e\u5b9a", "\u8fd4\u56de"};
}
