/*
 * Plays scene 0 through the Game helpers and checks the hero's movement, the camera, the actor
 * slots, the menus and screen pixels. Actor positions are fixed point with eight fraction bits, so
 * x and y shift them down to pixels, and a pixel on screen is the world position minus
 * Camera.originX or originY. Screen ids used here are 2 main menu, 3 loading, 4 play, 7 pause, 9
 * and 99 pause submenus and 20 reached by a tap. Every test starts from toMainMenu or newGame, as
 * the one emulator keeps whatever state the last test left.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A new game and play in scene 0, as a player goes through it.
 */
public class PlayTest
{
  private static int x(Object actor) throws Exception
  {
    // For example posX 6656 is 26 << 8 and gives 26.
    return Game.field(actor, "posX") >> 8;
  }

  private static int y(Object actor) throws Exception
  {
    return Game.field(actor, "posY") >> 8;
  }

  @Test
  public void newGameLoadsBehindTipsThenShowsThePlayScreen() throws Exception
  {
    Game.toMainMenu();
    // Up wraps the cursor to the new game entry and fire starts loading (screen 3) with tips
    // shown.
    Game.key(Game.UP);
    Game.key(Game.FIRE);
    assertEquals(3, Game.screen());
    assertNotNull(Game.get("MainCanvas", "tipLines"));
    Game.frames(30);
    // The bar has grown red from its left end.
    assertEquals(0xFF0000, Game.pixel(Game.getInt("MainCanvas", "loadBarX") + 2, 285));
    Game.waitScreen(4, 15000);
    Game.frames(5);
    assertTrue((Boolean)Game.get("MainCanvas", "transitionActive"));
    Object hero = Game.hero();
    int sx = x(hero) - Game.getInt("Camera", "originX");
    int sy = y(hero) - Game.getInt("Camera", "originY");
    // The two colours are the hero's picture 10 pixels above and 8 pixels below his position.
    assertEquals(0x3070FF, Game.pixel(sx, sy - 10));
    assertEquals(0x806040, Game.pixel(sx, sy + 8));
    // The gold picture and the start of the life bar next to the HUD picture.
    assertEquals(0xFFD700, Game.pixel(8, 55));
    assertEquals(0xD70820, Game.pixel(46, 5));
    short[] stats = (short[])hero.getClass().getField("stats").get(hero);
    // A new hero starts with stats[0] equal to stats[1], the full value.
    assertEquals(stats[1], stats[0]);
  }

  @Test
  public void heroWalksJumpsTwiceStopsAtWallsAndFallsOffLedges() throws Exception
  {
    Game.newGame();
    Object hero = Game.hero();
    assertEquals(288, y(hero));
    Game.hold(Game.LEFT, 20);
    // The wall is the first tile column: the standing body's left edge stops at 16.
    assertEquals(26, x(hero));
    Game.hold(Game.RIGHT, 10);
    assertTrue(x(hero) > 40);
    Game.key(Game.UP);
    Game.frames(3);
    // Height three frames after a single jump, to compare with the double jump below.
    int single = y(hero);
    Game.frames(30);
    assertEquals(288, y(hero));
    Game.key(Game.UP);
    Game.key(Game.UP);
    Game.frames(3);
    // Two presses in a row jump twice, so after the same three frames the hero is higher, which is
    // a smaller y.
    assertTrue(y(hero) < single);
    Game.frames(40);
    assertEquals(288, y(hero));
    // Under the low ceiling at 192 to 207 a jump is stopped by it.
    Game.set(hero, "posX", 360 << 8);
    Game.frames(3);
    Game.key(Game.UP);
    int top = y(hero);
    boolean bumped = false;
    // Samples every 10 ms for 400 ms, keeping the highest point and whether hitCeiling was ever
    // true.
    for (int n = 0; n < 40; n++)
    {
      Thread.sleep(10);
      top = Math.min(top, y(hero));
      bumped |= (Boolean)hero.getClass().getField("hitCeiling").get(hero);
    }
    // The body is 40 high: its head stops at the ceiling's underside.
    assertTrue(bumped);
    assertEquals(208, top - 40);
    Game.frames(30);
    // The pit at columns 30 to 32 is one tile deep.
    Game.set(hero, "posX", 500 << 8);
    Game.frames(30);
    // One tile below the floor at 288: 288 + 16 = 304.
    assertEquals(304, y(hero));
  }

  @Test
  public void cameraFollowsInsideTheMapAndActorsComeAndGo() throws Exception
  {
    Game.newGame();
    Object hero = Game.hero();
    assertEquals(0, Game.getInt("Camera", "originX"));
    // Read once: the checks below after moving the hero expect the game to write into this same
    // array.
    short[] slots = (short[])Game.get("MainCanvas", "actorSlots");
    assertTrue(slots[0] >= 0);
    assertEquals(-1, slots[3]);
    Game.set(hero, "posX", 1000 << 8);
    Game.frames(40);
    // The map is 1024 pixels wide and the screen 240, so the camera stops at 784.
    assertEquals(1024 - 240, Game.getInt("Camera", "originX"));
    assertEquals(0, Game.getInt("Camera", "originY"));
    // The exit at the far end is in view now, the save point near the start left it.
    assertTrue(slots[3] >= 0);
    assertEquals(-1, slots[2]);
    // Pushing right at the map's end moves the camera no further.
    Game.hold(Game.RIGHT, 10);
    assertEquals(1024 - 240, Game.getInt("Camera", "originX"));
    Game.set(hero, "posX", 300 << 8);
    Game.frames(40);
    assertTrue(slots[2] >= 0);
    assertEquals(-1, slots[3]);
  }

  @Test
  public void pauseMenuResumesAndReturnsToTheMainMenu() throws Exception
  {
    Game.newGame();
    // Left soft opens pause (7); fire on its first entry resumes play.
    Game.key(Game.LEFT_SOFT);
    assertEquals(7, Game.screen());
    Game.key(Game.FIRE);
    assertEquals(4, Game.screen());
    Game.key(Game.LEFT_SOFT);
    // Down and fire opens screen 9, right soft backs out to pause, up wraps to the last entry and
    // fire asks (99).
    Game.key(Game.DOWN);
    Game.key(Game.FIRE);
    assertEquals(9, Game.screen());
    Game.key(Game.RIGHT_SOFT);
    assertEquals(7, Game.screen());
    Game.key(Game.UP);
    Game.key(Game.FIRE);
    assertEquals(99, Game.screen());
    Game.key(Game.RIGHT_SOFT);
    assertEquals(7, Game.screen());
    Game.key(Game.UP);
    Game.key(Game.FIRE);
    Game.key(Game.FIRE);
    // Confirming the question leaves play for the main menu and drops the actor slots.
    assertEquals(2, Game.screen());
    assertEquals(null, Game.get("MainCanvas", "actorSlots"));
  }

  @Test
  public void tapsInPlayGoToTheHero() throws Exception
  {
    Game.newGame();
    // A tap at the bottom left acts like left soft and opens the pause menu; one at the bottom
    // right in play gives screen 20.
    Game.tap(10, 310);
    assertEquals(7, Game.screen());
    Game.key(Game.RIGHT_SOFT);
    assertEquals(4, Game.screen());
    Game.tap(230, 310);
    assertEquals(20, Game.screen());
  }
}
