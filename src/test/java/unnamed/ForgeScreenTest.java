/*
 * Drives the character menu and the shop of a running game by keys and taps. Results are read from
 * ForgeScreen's and ItemMenu's static state and from the hero's stats, money and tables. The game
 * starts once and the hero is kept in a static field; before each test, play returns to screen 4
 * and resets the hero. Pages are reached through open, which expects ForgeScreen.state to be the
 * page's entry + 1, state 0 being the menu itself. roll fixes random outcomes, and textPixels
 * measures drawn text.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.util.Hashtable;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/**
 * The character screen and the shop as a player reaches them in play: the right soft key opens
 * the menu and the 0 key the shop. Each test starts in play with a new hero's belongings.
 */
public class ForgeScreenTest
{
  private static Object hero;

  @Before
  public void play() throws Exception
  {
    // The game starts only for the first test; later tests reuse it and the same hero.
    if (hero == null)
    {
      Game.newGame();
      hero = Game.hero();
    }
    // A test may end inside the menu or a page. Up to six right soft presses back out to screen 4,
    // and the test fails if they do not.
    for (int n = 0; n < 6 && Game.screen() != 4; n++)
    {
      Game.key(Game.RIGHT_SOFT);
    }
    assertEquals(4, Game.screen());
    // setupNewGame and startInventory give every test the same stats, 500 money and starting
    // items, which the tests' numbers assume.
    Game.call(hero, "setupNewGame");
    Game.call(hero, "startInventory");
  }

  private static int forge(String name) throws Exception
  {
    return Game.getInt("ForgeScreen", name);
  }

  private static boolean shown(String name) throws Exception
  {
    return (Boolean)Game.get("ForgeScreen", name);
  }

  private static int menu(String method) throws Exception
  {
    return (Integer)Game.call(Game.get("ItemMenu", "instance"), method);
  }

  private static short[] stats() throws Exception
  {
    return (short[])hero.getClass().getField("stats").get(hero);
  }

  private static Object owned(String table, int id) throws Exception
  {
    return ((Hashtable<?, ?>)hero.getClass().getField(table).get(hero)).get(String.valueOf(id));
  }

  private static int count(String table, int id) throws Exception
  {
    Object item = owned(table, id);
    // Gives 0 for an id not owned.
    return item == null ? 0 : (Integer)Game.call(item, "getCount");
  }

  private static long money() throws Exception
  {
    return hero.getClass().getField("money").getLong(hero);
  }

  /** Opens the menu and the page of an entry by keys. */
  private static void open(int entry) throws Exception
  {
    // Screen 20 holds the menu; RIGHT moves entry times and FIRE opens the page.
    Game.key(Game.RIGHT_SOFT);
    Game.waitScreen(20, 2000);
    for (int n = 0; n < entry; n++)
    {
      Game.key(Game.RIGHT);
    }
    Game.key(Game.FIRE);
    assertEquals(entry + 1, forge("state"));
  }

  /** Makes Draw.random give this roll from 1 to 100. */
  private static void roll(final int value) throws Exception
  {
    ForgeRulesTest.set("Draw", "rnd", new Random()
    {
      public int nextInt()
      {
        // The shift binds after the subtraction, so roll(1) makes nextInt give 0 and roll(100)
        // gives 198. Only nextInt() is replaced; the other methods of this Random stay random.
        return value - 1 << 1;
      }
    });
  }

  /**
   * Pixels of the text colour in a rectangle of the screen, the most of three looks a frame apart
   * (a look may fall while the frame is being drawn).
   */
  private static int textPixels(int x, int y, int w, int h) throws Exception
  {
    int most = 0;
    for (int look = 0; look < 3; look++)
    {
      // Reads the rectangle from MicroEmulator's display image and counts pixels whose RGB, with
      // alpha masked off, is 0x03ACFF.
      int[] rgb = new int[w * h];
      ((J2SEDeviceDisplay)DeviceFactory.getDevice().getDeviceDisplay()).getDisplayImage().getRGB(rgb, 0, w, x, y, w, h);
      int count = 0;
      for (int n = 0; n < rgb.length; n++)
      {
        count += (rgb[n] & 0xFFFFFF) == 0x03ACFF ? 1 : 0;
      }
      most = Math.max(most, count);
      // A frame passes between looks, so one torn read is outvoted by the others.
      Game.frames(1);
    }
    return most;
  }

  @Test
  public void menuOpensItsSixPagesAndGoesBackToPlay() throws Exception
  {
    // From the first entry LEFT wraps to 5 and RIGHT comes back to 0. Each of the six pages then
    // opens on FIRE with state entry + 1 and closes on the right soft key to state 0. Six RIGHTs
    // bring the index round to 0, and a last right soft key returns to play.
    Game.key(Game.RIGHT_SOFT);
    Game.waitScreen(20, 2000);
    Game.key(Game.LEFT);
    assertEquals(5, forge("selectedIndex"));
    Game.key(Game.RIGHT);
    for (int entry = 0; entry < 6; entry++)
    {
      assertEquals(entry, forge("selectedIndex"));
      Game.key(Game.FIRE);
      assertEquals(entry + 1, forge("state"));
      Game.key(Game.RIGHT_SOFT);
      assertEquals(0, forge("state"));
      Game.key(Game.RIGHT);
    }
    Game.key(Game.RIGHT_SOFT);
    Game.waitScreen(4, 2000);
  }

  @Test
  public void statsPageDrawsTheHerosValues() throws Exception
  {
    open(0);
    // the life value's slot shows 110/110
    int full = textPixels(104, 88, 100, 20);
    // Life 7 draws fewer text pixels in that slot than 110, and back at 110 the same count
    // returns.
    stats()[0] = 7;
    Game.frames(3);
    assertTrue(textPixels(104, 88, 100, 20) < full);
    stats()[0] = 110;
    Game.frames(3);
    assertEquals(full, textPixels(104, 88, 100, 20));
    // A count above 0 shows that the rectangle covers text, so the equality above is not 0 = 0.
    assertTrue(full > 0);
  }

  @Test
  public void equipmentPreviewsTheChangeAndEquipsWithinTheHerosLevel() throws Exception
  {
    open(1);
    // the weapon row lists a back row, the iron sword (attack 12) and the dark iron sword
    Game.key(Game.FIRE);
    // statDeltas[2] is the attack change, stats[4] in ForgeRulesTest's mapping: 12 − 5 for the
    // iron sword over a weapon of attack 5.
    Game.key(Game.DOWN);
    assertEquals(12 - 5, ((short[])Game.get("ForgeScreen", "statDeltas"))[2]);
    Game.key(Game.FIRE);
    // Equipping puts id 1 in s[20] and takes attack from 10 + 5 to 10 + 12.
    assertEquals(1, stats()[20]);
    assertEquals(10 + 12, stats()[4]);
    Game.key(Game.FIRE);
    Game.key(Game.DOWN);
    // With the iron sword worn, the row the cursor now reaches shows the opposite change, 5 − 12.
    assertEquals(5 - 12, ((short[])Game.get("ForgeScreen", "statDeltas"))[2]);
    Game.key(Game.DOWN);
    Game.key(Game.FIRE);
    // The dark iron sword is refused with showLevelTooLow and s[20] keeps 1; FIRE closes the
    // notice.
    assertTrue(shown("showLevelTooLow"));
    assertEquals(1, stats()[20]);
    Game.key(Game.FIRE);
    assertFalse(shown("showLevelTooLow"));
  }

  @Test
  public void bagUsesAndSellsAtHalfPriceButNotThePriceless() throws Exception
  {
    stats()[0] = 10;
    open(2);
    // three small medicines at 20: use one, then sell the other two
    Game.key(Game.FIRE);
    // Using one medicine raises life from 10 to 60 and leaves 2 of the 3.
    Game.key(Game.FIRE);
    assertEquals(60, stats()[0]);
    assertEquals(2, count("itemTable", 0x1000));
    Game.key(Game.FIRE);
    Game.key(Game.DOWN);
    Game.key(Game.FIRE);
    // sellCount runs from 1 to the 2 owned and wraps: LEFT goes to 2, RIGHT past 2 to 1, LEFT to 2
    // again. Selling 2 at half of 20 adds 20 to the 500.
    Game.key(Game.LEFT);
    assertEquals(2, forge("sellCount"));
    Game.key(Game.RIGHT);
    assertEquals(1, forge("sellCount"));
    Game.key(Game.LEFT);
    Game.key(Game.FIRE);
    assertEquals(500 + 2 * 20 / 2, money());
    assertEquals(0, count("itemTable", 0x1000));
    int[] sizes = { 3, 3, 1 };
    // RIGHT through tabs 1 to 3 shows 3, 3 and 1 entries. The single entry of the last tab,
    // 0x1010, cannot be sold and stays owned.
    for (int tab = 1; tab <= 3; tab++)
    {
      Game.key(Game.RIGHT);
      assertEquals(sizes[tab - 1], menu("getCount"));
    }
    Game.key(Game.FIRE);
    assertTrue(shown("showCannotSell"));
    assertEquals(1, count("itemTable", 0x1010));
  }

  @Test
  public void starAndHashKeysUseTheFirstMedicineAndWineOwned() throws Exception
  {
    stats()[0] = 10;
    stats()[2] = 0;
    // In play '*' uses the first medicine owned, taking life from 10 to 60 and three medicines to
    // two. '#' uses the first wine, taking s[2] from 0 to 30.
    Game.key('*');
    Game.key('#');
    assertEquals(10 + 50, stats()[0]);
    assertEquals(30, stats()[2]);
    assertEquals(2, count("itemTable", 0x1000));
    assertEquals(1, count("itemTable", 0x1004));
  }

  @Test
  public void inlayUsesAGemEitherWayAndRaisesTheItemOnSuccess() throws Exception
  {
    open(3);
    Object sword = owned("itemTable", 0);
    try
    {
      // A roll of 1 succeeds: the sword goes from one gem to two, attack gains the sword's 3 per
      // gem, and one of the two gems 0x1008 is spent.
      roll(1);
      Game.key(Game.FIRE);
      assertTrue(shown("showInlaySuccess"));
      assertEquals(2, Game.call(sword, "getInlaidCount"));
      assertEquals(10 + 5 + 3, stats()[4]);
      assertEquals(1, count("materials", 0x1008));
      Game.key(Game.FIRE);
      // A roll of 100 fails; the sword keeps 2 gems, and the last gem is spent anyway.
      roll(100);
      Game.key(Game.FIRE);
      assertTrue(shown("showInlayFailed"));
      assertEquals(2, Game.call(sword, "getInlaidCount"));
      assertEquals(0, count("materials", 0x1008));
    }
    finally
    {
      // A plain Random goes back in any case, so later tests do not get fixed rolls.
      ForgeRulesTest.set("Draw", "rnd", new Random());
    }
    // FIRE closes the notice, and FIRE again with no gems left shows showNoGems.
    Game.key(Game.FIRE);
    Game.key(Game.FIRE);
    assertTrue(shown("showNoGems"));
    Game.key(Game.FIRE);
    Object charm = owned("itemTable", 5);
    short[] data = (short[])charm.getClass().getField("data").get(charm);
    // Copying data[5] into data[1] makes the charm report full slots, so LEFT and FIRE then show
    // showSlotsFull.
    data[1] = data[5];
    Game.key(Game.LEFT);
    Game.key(Game.FIRE);
    assertTrue(shown("showSlotsFull"));
  }

  @Test
  public void skillPointsUpgradeASkillUntilItsTopOrThePointsRunOut() throws Exception
  {
    open(4);
    Object[] skills = (Object[])hero.getClass().getField("skills").get(hero);
    // skill 0 needs 2 points to become skill 2, which needs 3 to become the top skill 4; a held
    // confirm spends one
    Game.hold(Game.FIRE, 4);
    // s[36] at 5 after the hold means the new hero starts with 6 points. The next point completes
    // skill 0's cost of 2 and turns it into skill 2, and three more make it skill 4, leaving 1.
    assertEquals(5, stats()[36]);
    assertEquals(1, ((short[])skills[0].getClass().getField("data").get(skills[0]))[4]);
    Game.key(Game.FIRE);
    assertTrue(shown("showSkillUpgraded"));
    assertEquals(2, Game.call(skills[0], "getId"));
    Game.key(Game.FIRE);
    for (int n = 0; n < 3; n++)
    {
      Game.key(Game.FIRE);
    }
    assertEquals(4, Game.call(skills[0], "getId"));
    Game.key(Game.FIRE);
    Game.key(Game.FIRE);
    // At the top skill, confirm shows showSkillMaxed and spends nothing.
    assertTrue(shown("showSkillMaxed"));
    assertEquals(1, stats()[36]);
    Game.key(Game.FIRE);
    // DOWN moves to skill 1. The last point goes into it, and the next confirm finds none left.
    Game.key(Game.DOWN);
    Game.key(Game.FIRE);
    Game.key(Game.FIRE);
    assertTrue(shown("showNoSkillPoints"));
    assertEquals(1, ((short[])skills[1].getClass().getField("data").get(skills[1]))[4]);
    // four skills in three rows, scrolled to the last, still draw
    Game.key(Game.FIRE);
    // Skills 2 and 3 are filled through create, so the four rows need scrolling. After the page is
    // reopened, three DOWNs reach the last row with scroll offset 1.
    skills[2] = Game.call(skills[0], "create", (short)2, 1);
    skills[3] = Game.call(skills[0], "create", (short)2, 3);
    Game.key(Game.RIGHT_SOFT);
    Game.key(Game.FIRE);
    for (int n = 0; n < 3; n++)
    {
      Game.key(Game.DOWN);
    }
    assertEquals(1, menu("getScrollOffset"));
    // Painting ForgeScreen into a 240 × 320 image passes as long as no exception is thrown at that
    // offset.
    Object image = Game.cls("javax.microedition.lcdui.Image").getMethod("createImage", int.class, int.class).invoke(null, 240, 320);
    Game.cls("ForgeScreen").getMethod("paint", Game.cls("javax.microedition.lcdui.Graphics")).invoke(null, Game.call(image, "getGraphics"));
  }

  @Test
  public void questsListTheTakenOnesWithTheirStatus() throws Exception
  {
    Class<?> entry = Game.cls("ItemRegistry");
    Object before = Game.get("ItemRegistry", "quests");
    Object table = Array.newInstance(entry, 4);
    // Quests with status 1 and 99 are listed in table order, each with its own label, and 0 and
    // 100 are left out. The original table is put back afterwards.
    int[] status = { 1, 0, 99, 100 };
    for (int n = 0; n < 4; n++)
    {
      Object quest = entry.newInstance();
      entry.getField("status").setInt(quest, status[n]);
      entry.getField("name").set(quest, "Q" + n);
      entry.getField("description").set(quest, "about " + n);
      Array.set(table, n, quest);
    }
    ForgeRulesTest.set("ItemRegistry", "quests", table);
    try
    {
      open(5);
      String[][] lines = (String[][])Game.get("ForgeScreen", "questLines");
      assertArrayEquals(new String[] { "Q0(未完成)", "about 0" }, lines[0]);
      assertArrayEquals(new String[] { "Q2(未提交)", "about 2" }, lines[1]);
      assertEquals(2, lines.length);
      // DOWN moves questCursor to the second listed quest.
      Game.key(Game.DOWN);
      assertEquals(1, forge("questCursor"));
    }
    finally
    {
      ForgeRulesTest.set("ItemRegistry", "quests", before);
    }
  }

  @Test
  public void shopSellsACountWhileTheMoneyLasts() throws Exception
  {
    Game.key('0');
    Game.waitScreen(20, 2000);
    // The 0 key opens the shop as ForgeScreen state 11.
    assertEquals(11, forge("state"));
    // two small medicines at 20
    Game.key(Game.FIRE);
    // RIGHT raises the count to 2; buying takes 40 of the 500 and adds 2 to the 3 owned.
    Game.key(Game.RIGHT);
    Game.key(Game.FIRE);
    assertTrue(shown("showBuySuccess"));
    assertEquals(500 - 40, money());
    assertEquals(3 + 2, count("itemTable", 0x1000));
    Game.key(Game.FIRE);
    // a gem at 100 with 50
    Game.key(Game.RIGHT);
    // After RIGHT moves to the gems, money is cut to 50. The purchase is refused, leaving the
    // money and the 2 gems owned as they were.
    hero.getClass().getField("money").setLong(hero, 50);
    Game.key(Game.FIRE);
    Game.key(Game.FIRE);
    assertTrue(shown("showNoMoney"));
    assertEquals(50, money());
    assertEquals(2, count("materials", 0x1008));
  }

  @Test
  public void listsScrollWithTheSelectionAndWrap() throws Exception
  {
    // the shop's eight medicines and wines in five rows
    Game.key('0');
    Game.waitScreen(20, 2000);
    // Five rows show at a time, and the selection equals scroll offset plus cursor row. Six DOWNs
    // reach item 6 on row 4 at offset 2, and five UPs reach item 1 on row 0 at offset 1.
    for (int n = 0; n < 6; n++)
    {
      Game.key(Game.DOWN);
    }
    assertArrayEquals(new int[] { 6, 4, 2 }, new int[] { menu("getSelectedIndex"), menu("getCursorRow"), menu("getScrollOffset") });
    for (int n = 0; n < 5; n++)
    {
      Game.key(Game.UP);
    }
    assertArrayEquals(new int[] { 1, 0, 1 }, new int[] { menu("getSelectedIndex"), menu("getCursorRow"), menu("getScrollOffset") });
    // Two more UPs pass 0 and wrap to the last item, 7, on row 4 at offset 3. DOWN wraps back to
    // the top.
    Game.key(Game.UP);
    Game.key(Game.UP);
    assertArrayEquals(new int[] { 7, 4, 3 }, new int[] { menu("getSelectedIndex"), menu("getCursorRow"), menu("getScrollOffset") });
    Game.key(Game.DOWN);
    assertArrayEquals(new int[] { 0, 0, 0 }, new int[] { menu("getSelectedIndex"), menu("getCursorRow"), menu("getScrollOffset") });
  }

  @Test
  public void tapsSelectThenConfirmOnEveryPage() throws Exception
  {
    Game.key(Game.RIGHT_SOFT);
    Game.waitScreen(20, 2000);
    // A tap on a menu entry selects it first and opens it on a second tap. Here (128,230) selects
    // entry 3, and the repeat opens the inlay page.
    Game.tap(128, 230);
    assertEquals(0, forge("state"));
    assertEquals(3, forge("selectedIndex"));
    Game.tap(128, 230);
    // inlay: the right arrow
    Game.tap(143, 80);
    assertEquals(1, forge("inlayIndex"));
    // (190,253) leaves a page, and (72,230) twice opens the equipment page.
    Game.tap(190, 253);
    Game.tap(72, 230);
    Game.tap(72, 230);
    // equipment: row 1, then again to choose
    Game.tap(100, 170);
    assertEquals(1, menu("getSelectedIndex"));
    Game.tap(100, 170);
    assertTrue(shown("choosingEquipment"));
    Game.tap(190, 253);
    Game.tap(190, 253);
    Game.tap(100, 230);
    Game.tap(100, 230);
    // bag: the materials tab, a row past the list's end, row 1 and the sale's confirm button
    Game.tap(100, 80);
    assertEquals(1, forge("bagTab"));
    // A tap below the last row changes nothing, so the selection stays 0.
    Game.tap(100, 182);
    assertEquals(0, menu("getSelectedIndex"));
    Game.tap(100, 144);
    Game.tap(100, 144);
    assertTrue(shown("showSellDialog"));
    // (80,197) confirms the sale, adding half of a price of 100.
    Game.tap(80, 197);
    assertEquals(500 + 100 / 2, money());
    Game.tap(190, 253);
    Game.tap(156, 230);
    Game.tap(156, 230);
    // skills: row 1
    Game.tap(100, 163);
    assertEquals(1, menu("getSelectedIndex"));
    Game.tap(190, 253);
    assertEquals(0, forge("state"));
    // (220,305) leaves the menu for play.
    Game.tap(220, 305);
    Game.waitScreen(4, 2000);
    // shop: the materials tab
    Game.key('0');
    Game.waitScreen(20, 2000);
    Game.tap(100, 80);
    assertEquals(1, forge("shopTab"));
    assertEquals(3, menu("getCount"));
  }
}
