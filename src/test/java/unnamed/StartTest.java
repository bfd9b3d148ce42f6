/*
 * Launches the game and checks the logo (screen 0) by two pixels, the sound question (22), and
 * that left soft answers yes and leads to the main menu with sound on, the cursor on new game and
 * the menu's colours at two points; the first checks need a fresh launch, since start returns at
 * once when the game already runs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest
{
  @Test
  public void logoFramesThenSoundQuestionThenMainMenu() throws Exception
  {
    Game.start();
    assertEquals(0, Game.screen());
    Game.frames(3);
    assertEquals(0x3060C0, Game.pixel(120, 160));
    assertEquals(0xFFFFFF, Game.pixel(5, 5));
    Game.waitScreen(22, 5000);
    Game.key(Game.LEFT_SOFT);
    assertEquals(2, Game.screen());
    assertTrue((Boolean)Game.get("SoundControl", "soundOn"));
    // No save: the cursor stands on the new game entry.
    assertEquals(0, Game.getInt("MainCanvas", "menuIndex"));
    assertEquals(0xFF6010, Game.pixel(33, 290));
    assertEquals(0xE0B040, Game.pixel(120, 280));
  }
}
