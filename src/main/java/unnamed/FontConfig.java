/*
 * Builds the fonts once, when the class loads, through MIDP's Font.getFont(face, style, size),
 * where style 1 is bold and size 16 is large. The line height and glyph width below all come from
 * the plain medium main font.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Fonts and text metrics: the main font, its bold form, the large one and the bold large one of
 * the place-name banner; the line height, the width of one CJK glyph, the line heights by font
 * index and the text colours by style index.
 */
public class FontConfig
{
  public static Font mainFont = Font.getFont(0, 0, 0);
  public static Font boldFont = Font.getFont(0, 1, 0);
  public static Font largeFont = Font.getFont(0, 0, 16);
  public static Font boldLargeFont = Font.getFont(0, 1, 16);
  public static int lineHeight = mainFont.getHeight();
  public static int glyphWidth = mainFont.charWidth('\u56fd');
  /**
   * Indexed 0 main, 1 bold, 2 large, in the order the fonts are declared above.
   */
  public static int[] fontHeights = {mainFont.getHeight(), boldFont.getHeight(), largeFont.getHeight()};
  public static int[] textColors = {0xFFFFFF, 0xFF4040, 0xFFCC00, 0x40FF40, 0x40C0FF};
  /** Soft-key labels: confirm and back. */
  public static String[] softKeyLabels = {"\u786e\u5b9a", "\u8fd4\u56de"};
}
