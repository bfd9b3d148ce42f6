/*
 * Follows the scene script of one game through dialogs, options, camera pans, a step sequence, the
 * quest board, scene exits, saving and the countdown, each method starting where the one before
 * left the game. The helpers send a key and then poll a condition: press waits up to three seconds
 * for its test, until polls every 20 ms, and waitOpen waits for WindowManager.windowsOpen before a
 * key is sent. walkTo and useExit move the hero by writing posX instead of walking. Screen ids
 * used are 15 dialog, 18 options, 17 and 19 the pan and steps, 14 quest board, 3 loading, 4 play,
 * 2 main menu, 100 the new game question and 23 the end; quest status goes 0, 1, 99, 100.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.util.Hashtable;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The scene script as a new player meets it, one job after the other in one game: the methods
 * run in name order and each goes on from where the last one left the game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScriptPlayTest
{
  @BeforeClass
  public static void newGame() throws Exception
  {
    Game.toMainMenu();
    startNewGame();
  }

  @Test
  public void a_talkShowsTheDialogWithMarkupAndPages() throws Exception
  {
    walkTo(actor(1));
    // Fire beside actor 1 opens its dialog (15).
    press(Game.FIRE, () -> Game.screen() == 15);
    waitOpen();
    String text = (String)Game.get("MainCanvas", "dialogText");
    assertTrue(text.startsWith("年轻人"));
    // The speaker sign plays the NPC's talking sequence; the page is cut before the text's end.
    until(() -> field(actor(1), "animation") == 1, 1000);
    // The current page ends before the last character, so the text needs more than one page.
    until(() -> Game.getInt("MainCanvas", "dialogEndChar") < text.length(), 1000);
    assertEquals(32, Game.getInt("MainCanvas", "dialogAnimId"));
    // The coloured word is drawn in style 1's red, somewhere in the dialog window.
    assertTrue(anyPixel(10, 242, 230, 306, 0xFF4040));
    // Fire on a page that is not the last moves the page start on and keeps the dialog; the next
    // fire gets to the options (18).
    press(Game.FIRE, () -> Game.getInt("MainCanvas", "dialogStartChar") > 0);
    assertEquals(15, Game.screen());
    press(Game.FIRE, () -> Game.screen() == 18);
  }

  @Test
  public void b_optionsTakeUpDownAndConfirmAndTheScriptBranches() throws Exception
  {
    waitOpen();
    // five options in three rows: down to the last, then up to the first, which is shown again
    Object lines = Game.get("MainCanvas", "optionLines");
    ForgeRulesTest.set("MainCanvas", "optionLines", new String[] { "1", "2", "3", "4", "5" });
    ForgeRulesTest.set("MainCanvas", "optionLastLine", (byte)5);
    // Four downs reach the fifth option and four ups come back to the first, with the rows
    // scrolled back to the top.
    for (int key : new int[] { Game.DOWN, Game.DOWN, Game.DOWN, Game.DOWN, Game.UP, Game.UP, Game.UP, Game.UP })
    {
      Game.key(key);
    }
    assertEquals(0, Game.getInt("MainCanvas", "optionCursor"));
    assertEquals(0, Game.getInt("MainCanvas", "optionScroll"));
    ForgeRulesTest.set("MainCanvas", "optionLines", lines);
    ForgeRulesTest.set("MainCanvas", "optionLastLine", (byte)3);
    // Up from the first option wraps to the third, and down from the third wraps to the first.
    press(Game.UP, () -> Game.getInt("MainCanvas", "optionCursor") == 2);
    press(Game.DOWN, () -> Game.getInt("MainCanvas", "optionCursor") == 0);
    press(Game.DOWN, () -> Game.getInt("MainCanvas", "optionCursor") == 1);
    press(Game.FIRE, () -> Game.screen() == 15);
    // The second option (index 1) is stored as the first chosen answer, and the script goes on
    // with its reply.
    assertEquals(1, Array.getInt(Game.get("EntityTypes", "chosenAnswers"), 0));
    assertEquals("好！我正需要你这样的勇士。", Game.get("MainCanvas", "dialogText"));
  }

  @Test
  public void c_theCameraPansAndReturns() throws Exception
  {
    // The hero answers on the right with his own portrait.
    say(5);
    assertEquals(1, Game.getInt("MainCanvas", "dialogWidthFlag"));
    say(6);
    fire();
    Game.waitScreen(17, 2000);
    // The camera pans at least to 700 and, by screen 19, is back under 100; each wait allows ten
    // seconds.
    until(() -> Game.getInt("Camera", "originX") >= 700, 10000);
    until(() -> Game.screen() == 19, 10000);
    assertTrue(Game.getInt("Camera", "originX") < 100);
  }

  @Test
  public void d_theStepSequenceRunsAndHandsControlBack() throws Exception
  {
    Object npc = actor(1);
    until(() -> (Boolean)Game.get("WindowManager", "barsIn"), 2000);
    until(() -> Game.screen() != 19, 10000);
    // While the bars come in, the NPC has walked past 200 pixels.
    assertTrue(field(npc, "posX") > 200 << 8);
    // Then the NPC walks back (battle mode 1) and bows (mode 2) before the quest board.
    Game.waitScreen(14, 10000);
    assertEquals(150 << 8, field(npc, "posX"));
    // The quest board (14) shows once the NPC is back at 150 and no slot is selected.
    assertEquals(-1, Game.getInt("MainCanvas", "selectedSlot"));
  }

  @Test
  public void e_theQuestBoardTakesAQuestOnce() throws Exception
  {
    waitOpen();
    // First fire asks about the quest, the second accepts quest 0 (status 1), and closing the
    // notice ends showQuestAccepted.
    press(Game.FIRE, () -> (Boolean)Game.get("MainCanvas", "askingQuest"));
    press(Game.FIRE, () -> quest(0) == 1);
    waitOpen();
    press(Game.FIRE, () -> !(Boolean)Game.get("MainCanvas", "showQuestAccepted"));
    waitOpen();
    // Choosing the same quest again only says it was already taken.
    press(Game.FIRE, () -> (Boolean)Game.get("MainCanvas", "questAlreadyAccepted"));
    press(Game.FIRE, () -> !(Boolean)Game.get("MainCanvas", "questAlreadyAccepted"));
    press(Game.RIGHT_SOFT, () -> Game.screen() == 4);
    // Leaving the board hands control back to the hero.
    assertFalse((Boolean)Game.get("Hero", "inputLocked"));
  }

  @Test
  public void f_anExitLeadsToTheOtherSceneAndBackWithTheActorsAsLeft() throws Exception
  {
    // Exit slot 3 leads to scene 1, which shows the clock.
    useExit(3);
    assertEquals(1, Game.getInt("MainCanvas", "sceneId"));
    assertTrue((Boolean)Game.get("MainCanvas", "showClock"));
    // In scene 1 actor 1 is the way back: fire loads scene 0 again.
    walkTo(actor(1));
    Game.key(Game.FIRE);
    Game.waitScreen(3, 2000);
    Game.waitScreen(4, 15000);
    assertEquals(0, Game.getInt("MainCanvas", "sceneId"));
    // The NPC comes back where it was left (150), not at its start (180), and the hero stands near
    // the far end, past 900.
    assertEquals(150 << 8, field(actor(1), "posX"));
    assertTrue(field(Game.get("MainCanvas", "player"), "posX") > 900 << 8);
    assertFalse((Boolean)Game.get("MainCanvas", "showClock"));
    // Coming back completed the main quest.
    assertEquals(99, quest(0));
  }

  @Test
  public void g_aCompletedQuestIsHandedInForItsRewards() throws Exception
  {
    Object hero = Game.get("MainCanvas", "player");
    // Attack is stats[4]; the reward below adds 5 to it and 100 to money.
    int attack = ((short[])get(hero, "stats"))[4];
    long money = (Long)get(hero, "money");
    walkTo(actor(1));
    press(Game.FIRE, () -> Game.screen() == 15);
    fire();
    Game.waitScreen(18, 2000);
    fire();
    Game.waitScreen(15, 2000);
    fire();
    Game.waitScreen(14, 2000);
    waitOpen();
    // Handing in moves quest 0 from 99 to 100 before the rewards show.
    press(Game.FIRE, () -> quest(0) == 100);
    press(Game.FIRE, () -> (Boolean)Game.get("MainCanvas", "showQuestRewards"));
    press(Game.FIRE, () -> ((short[])get(hero, "stats"))[4] == attack + 5);
    assertEquals(money + 100, (long)(Long)get(hero, "money"));
    press(Game.RIGHT_SOFT, () -> Game.screen() == 4);
  }

  @Test
  public void h_continueBringsBackTheSave() throws Exception
  {
    Object hero = Game.get("MainCanvas", "player");
    // Actor 2 is the save point; its dialog saves the game and returns to play.
    walkTo(actor(2));
    press(Game.FIRE, () -> Game.screen() == 15);
    fire();
    Game.waitScreen(4, 2000);
    int x = field(hero, "posX");
    short attack = ((short[])get(hero, "stats"))[4];
    int gems = ((Hashtable)get(hero, "materials")).size();
    toMenu();
    ((short[])get(hero, "stats"))[4] = 1;
    ((Hashtable)get(hero, "materials")).clear();
    // After toMenu the cursor stands on continue, so fire loads the save; the checks read the hero
    // object taken before, so the load writes into it.
    Game.key(Game.FIRE);
    Game.waitScreen(4, 15000);
    assertEquals(0, Game.getInt("MainCanvas", "sceneId"));
    assertEquals(x, field(hero, "posX"));
    assertEquals(attack, ((short[])get(hero, "stats"))[4]);
    assertEquals(gems, ((Hashtable)get(hero, "materials")).size());
    assertEquals(100, quest(0));
    assertEquals(150 << 8, field(actor(1), "posX"));
  }

  @Test
  public void i_aNewGameOverTheSaveAsksFirst() throws Exception
  {
    toMenu();
    // Up to the first entry; with a save, starting asks first (100) and fire confirms.
    press(Game.UP, () -> Game.getInt("MainCanvas", "menuIndex") == 0);
    press(Game.FIRE, () -> Game.screen() == 100);
    Game.key(Game.FIRE);
    Game.waitScreen(4, 15000);
    Game.frames(3);
    assertEquals(0, quest(0));
    assertEquals(180 << 8, field(actor(1), "posX"));
    // The new game resets quest 0, the NPC's start at 180 and the first script variable.
    assertEquals(0, Array.getInt(Game.get("Battle", "variables"), 0));
  }

  @Test
  public void j_theCountdownEndsTheGame() throws Exception
  {
    useExit(3);
    int left = Game.getInt("MainCanvas", "elapsedTime");
    // A fresh countdown in scene 1 lies above 80000 and at most 90000.
    assertTrue(left > 80000 && left <= 90000);
    // With only 300 left the countdown runs out within three seconds and ends the game (23).
    Game.cls("MainCanvas").getField("elapsedTime").setInt(null, 300);
    Game.waitScreen(23, 3000);
  }

  static void startNewGame() throws Exception
  {
    // Up only when needed: a press when already on 0 would move the cursor away and never come
    // back to 0 in time.
    if (Game.getInt("MainCanvas", "menuIndex") != 0)
    {
      press(Game.UP, () -> Game.getInt("MainCanvas", "menuIndex") == 0);
    }
    Game.key(Game.FIRE);
    Game.waitScreen(4, 15000);
    // A new game shows screen 4 before it sets the scene up.
    Game.frames(3);
  }

  /** From play to the main menu, where the cursor stands on "继续游戏". */
  static void toMenu() throws Exception
  {
    // Pause (7), up to entry 3, fire asks (99), fire confirms back to the main menu (2).
    press(Game.LEFT_SOFT, () -> Game.screen() == 7);
    press(Game.UP, () -> Game.getInt("MainCanvas", "menuIndex") == 3);
    press(Game.FIRE, () -> Game.screen() == 99);
    press(Game.FIRE, () -> Game.screen() == 2);
  }

  /** Goes to an exit of scene 0, uses it past its warning, and waits for scene 1. */
  static void useExit(int id) throws Exception
  {
    Object hero = Game.get("MainCanvas", "player");
    // 990 pixels puts the hero at the far end, where the exit's actor slot fills; the id is only
    // used as that slot's index.
    Game.cls("Actor").getField("posX").setInt(hero, 990 << 8);
    until(() -> Array.getShort(Game.get("MainCanvas", "actorSlots"), id) >= 0, 3000);
    // Fire opens the exit's warning dialog and the second fire confirms it, which starts loading.
    press(Game.FIRE, () -> Game.screen() == 15);
    fire();
    Game.waitScreen(3, 2000);
    Game.waitScreen(4, 15000);
  }

  static Object actor(int id) throws Exception
  {
    // Calls the static MainCanvas.getActor with the actor id.
    return Game.cls("MainCanvas").getMethod("getActor", int.class).invoke(null, id);
  }

  static Object get(Object o, String name) throws Exception
  {
    // Public fields only, of any type.
    return o.getClass().getField(name).get(o);
  }

  static void walkTo(Object target) throws Exception
  {
    // Beside the target, touching it, as the hero stops at a wall; the camera follows.
    Game.cls("Actor").getField("posX").setInt(Game.get("MainCanvas", "player"), field(target, "posX") + (12 << 8));
    Game.frames(10);
  }

  static int field(Object o, String name) throws Exception
  {
    // Field.getInt widens byte, short and char values; other types throw.
    return o.getClass().getField(name).getInt(o);
  }

  static int quest(int id) throws Exception
  {
    // The status of quest id in ItemRegistry.quests: 0 not taken, 1 accepted, 99 complete, 100
    // handed in.
    return field(Array.get(Game.get("ItemRegistry", "quests"), id), "status");
  }

  /** Presses a key and waits for what it does. */
  static void press(int key, Callable<Boolean> done) throws Exception
  {
    Game.key(key);
    until(done, 3000);
  }

  /** Confirms a dialog and waits for the next one, text n. */
  static void say(int n) throws Exception
  {
    fire();
    // Waits for dialog text n, such as text 5 or 6 for the hero's replies, with the dialog screen
    // showing.
    until(() -> Game.screen() == 15 && Game.getInt("MainCanvas", "dialogIndex") == n, 3000);
    waitOpen();
  }

  /** Confirms once the screen's window is open. */
  static void fire() throws Exception
  {
    waitOpen();
    Game.key(Game.FIRE);
  }

  static void waitOpen() throws Exception
  {
    until(() -> (Boolean)Game.get("WindowManager", "windowsOpen"), 2000);
  }

  static boolean anyPixel(int x0, int y0, int x1, int y1, int rgb)
  {
    // The upper bounds are exclusive; the scan stops at the first match, so a missing colour reads
    // every pixel, 220 by 64 in the dialog check.
    for (int y = y0; y < y1; y++)
    {
      for (int x = x0; x < x1; x++)
      {
        if (Game.pixel(x, y) == rgb)
        {
          return true;
        }
      }
    }
    return false;
  }

  static void until(Callable<Boolean> test, long ms) throws Exception
  {
    long end = System.currentTimeMillis() + ms;
    // A test that holds at the first call returns without sleeping; the deadline is checked only
    // after a failed test.
    while (!test.call())
    {
      if (System.currentTimeMillis() > end)
      {
        throw new AssertionError("timed out");
      }
      Thread.sleep(20);
    }
  }
}
