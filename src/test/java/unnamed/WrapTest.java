/*
 * Checks Draw.wrapText with the emulator's default font after Game.start: lines fit the width
 * without losing a character, a newline always ends a line and blank lines are kept, and a glyph
 * wider than the width still gets a line.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Text wrapping on the emulator's fonts, as the help, about and loading screens use it.
 */
public class WrapTest
{
  private static Font font;

  @BeforeClass
  public static void fonts() throws Exception
  {
    Game.start();
    font = Font.getDefaultFont();
  }

  @Test
  public void linesFitTheWidthAndKeepEveryCharacter()
  {
    String text = "在跳跃过程中再按一次跳跃键为二段跳。暴击可以产生很高的攻击。";
    String[] lines = Draw.wrapText(text, font, 60);
    assertTrue(lines.length > 1);
    StringBuffer joined = new StringBuffer();
    for (int n = 0; n < lines.length; n++)
    {
      assertTrue(font.stringWidth(lines[n]) <= 60);
      joined.append(lines[n]);
    }
    // The Chinese text has no spaces, so joining the lines must give it back exactly.
    assertEquals(text, joined.toString());
  }

  @Test
  public void newlineEndsALineAndEmptyLinesStay()
  {
    String[] lines = Draw.wrapText("ab\n\ncd", font, 200);
    assertEquals(3, lines.length);
    assertEquals("ab", lines[0]);
    assertEquals("", lines[1]);
    assertEquals("cd", lines[2]);
  }

  @Test
  public void aGlyphWiderThanTheWidthStillGetsALine()
  {
    String[] lines = Draw.wrapText("国国", font, 1);
    // A width of 1 fits no glyph, yet each glyph gets its own line.
    assertEquals(2, lines.length);
  }
}
