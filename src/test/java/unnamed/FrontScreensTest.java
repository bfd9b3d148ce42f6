/*
 * Drives the screens before play by keys and taps, reading MainCanvas's screen, menuIndex and tip
 * page fields and SoundControl's static soundOn. Each test starts from Game.toMainMenu on screen
 * 2. moveTo presses DOWN until menuIndex reaches the wanted entry and relies on the wrap through
 * six entries, so an index outside 0 to 5 would never end its loop.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The screens before play, each test starting and ending on the main menu.
 */
public class FrontScreensTest
{
  @Before
  public void menu() throws Exception
  {
    Game.toMainMenu();
  }

  private static int menuIndex() throws Exception
  {
    return Game.getInt("MainCanvas", "menuIndex");
  }

  private static void moveTo(int index) throws Exception
  {
    while (menuIndex() != index)
    {
      Game.key(Game.DOWN);
    }
  }

  @Test
  public void mainMenuMovesThroughSixEntriesWithWrap() throws Exception
  {
    // UP from 0 wraps to 5 and DOWN comes back; the digit keys '8' and '2' also move down and up.
    moveTo(0);
    Game.key(Game.UP);
    assertEquals(5, menuIndex());
    Game.key(Game.DOWN);
    assertEquals(0, menuIndex());
    Game.key('8');
    assertEquals(1, menuIndex());
    Game.key('2');
    assertEquals(0, menuIndex());
  }

  @Test
  public void settingsSwitchSoundAndReturn() throws Exception
  {
    // Settings is screen 21 and reuses menuIndex, starting at 0. UP and FIRE return to screen 2
    // with sound still on, and the right soft key leaves without choosing. DOWN and FIRE turn
    // sound off.
    moveTo(2);
    Game.key(Game.FIRE);
    assertEquals(21, Game.screen());
    Game.key(Game.UP);
    Game.key(Game.FIRE);
    assertEquals(2, Game.screen());
    assertTrue((Boolean)Game.get("SoundControl", "soundOn"));
    moveTo(2);
    Game.key(Game.FIRE);
    assertEquals(0, menuIndex());
    Game.key(Game.DOWN);
    Game.key(Game.RIGHT_SOFT);
    assertEquals(2, Game.screen());
    assertTrue((Boolean)Game.get("SoundControl", "soundOn"));
    moveTo(2);
    Game.key(Game.FIRE);
    Game.key(Game.DOWN);
    Game.key(Game.FIRE);
    assertFalse((Boolean)Game.get("SoundControl", "soundOn"));
  }

  @Test
  public void helpAndAboutPageThroughTheirText() throws Exception
  {
    for (int entry = 3; entry <= 4; entry++)
    {
      // Entries 3 and 4 open screens 9 and 10. RIGHT goes to page 1, and two LEFTs stop at page 0
      // rather than wrapping.
      moveTo(entry);
      Game.key(Game.FIRE);
      assertEquals(entry + 6, Game.screen());
      assertTrue(Game.getInt("MainCanvas", "tipPageCount") > 1);
      Game.key(Game.RIGHT);
      assertEquals(1, Game.getInt("MainCanvas", "tipPage"));
      Game.key(Game.LEFT);
      Game.key(Game.LEFT);
      assertEquals(0, Game.getInt("MainCanvas", "tipPage"));
      Game.key(Game.RIGHT_SOFT);
      assertEquals(2, Game.screen());
    }
  }

  @Test
  public void continueWithoutSaveSaysSoUntilAnyKey() throws Exception
  {
    moveTo(1);
    // With no save, continue shows screen 9999, which any key, here '7', leaves.
    Game.key(Game.FIRE);
    assertEquals(9999, Game.screen());
    Game.key('7');
    assertEquals(2, Game.screen());
  }

  @Test
  public void hiddenAppShowsPauseUntilRightSoftKey() throws Exception
  {
    // After hideNotify, pixel (120,160) must read 0x606060, and FIRE leaves both hiddenPause and
    // screen 2 unchanged. Only the right soft key clears the pause, after which pixel (33,290)
    // reads 0xFF6010.
    Game.call(Game.canvas, "hideNotify");
    Game.frames(3);
    assertEquals(0x606060, Game.pixel(120, 160));
    Game.key(Game.FIRE);
    assertTrue((Boolean)Game.get("MainCanvas", "hiddenPause"));
    assertEquals(2, Game.screen());
    Game.key(Game.RIGHT_SOFT);
    assertFalse((Boolean)Game.get("MainCanvas", "hiddenPause"));
    Game.frames(2);
    assertEquals(0xFF6010, Game.pixel(33, 290));
  }

  @Test
  public void tapsActAsTheirKeys() throws Exception
  {
    moveTo(0);
    // Taps at y 257 act as arrows and confirm: x 60 moves up to 5, x 175 moves down three times to
    // 2, and x 120 opens settings.
    Game.tap(60, 257);
    assertEquals(5, menuIndex());
    Game.tap(175, 257);
    Game.tap(175, 257);
    Game.tap(175, 257);
    assertEquals(2, menuIndex());
    Game.tap(120, 257);
    assertEquals(21, Game.screen());
    // In settings the first tap at (120,136) selects entry 1 and the second confirms it, turning
    // sound off.
    Game.tap(120, 136);
    assertEquals(1, menuIndex());
    Game.tap(120, 136);
    assertEquals(2, Game.screen());
    assertFalse((Boolean)Game.get("SoundControl", "soundOn"));
    moveTo(3);
    // (120,278) opens help from entry 3. (135,305) and (100,305) then turn the page forward and
    // back, and (230,310) returns to the menu.
    Game.tap(120, 278);
    assertEquals(9, Game.screen());
    Game.tap(135, 305);
    assertEquals(1, Game.getInt("MainCanvas", "tipPage"));
    Game.tap(100, 305);
    assertEquals(0, Game.getInt("MainCanvas", "tipPage"));
    Game.tap(230, 310);
    assertEquals(2, Game.screen());
  }
}
