/*
 * Checks the script's branches, the quest status rules and the save records in one game, each
 * method going on from the last in name order, with the helpers of ScriptPlayTest. Branches are
 * reached by writing Battle.variables and quest states directly, and EventLog.save and load are
 * called by name with the record names CL_GAME_TL and CL_GAME_RL and record 1. A loaded hero lands
 * in EventLog.loadedHero, so what was written can be compared with what comes back, while
 * MainCanvas.savedStates holds the actors' kept states keyed by a string.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.ScriptPlayTest.actor;
import static unnamed.ScriptPlayTest.field;
import static unnamed.ScriptPlayTest.fire;
import static unnamed.ScriptPlayTest.get;
import static unnamed.ScriptPlayTest.press;
import static unnamed.ScriptPlayTest.quest;
import static unnamed.ScriptPlayTest.waitOpen;
import static unnamed.ScriptPlayTest.walkTo;

import java.lang.reflect.Array;
import java.util.Hashtable;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The script's branches, the quest status rules, the save record and the saved actor states, in
 * one game that goes on from method to method in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScriptRulesTest
{
  @Test
  public void a_withoutASaveContinueSaysSo() throws Exception
  {
    Game.toMainMenu();
    // With no save, loading the record answers false.
    assertFalse((Boolean)call("EventLog", "load", "CL_GAME_TL", 1));
    press(Game.DOWN, () -> Game.getInt("MainCanvas", "menuIndex") == 1);
    // Continue without a save shows screen 9999, and fire goes back to the main menu.
    press(Game.FIRE, () -> Game.screen() == 9999);
    press(Game.FIRE, () -> Game.screen() == 2);
    ScriptPlayTest.startNewGame();
  }

  @Test
  public void b_theScriptBranchesOnVariablesAnswersAndQuestStates() throws Exception
  {
    // Past the first talk: the NPC greets once per scene load, then asks at once.
    Array.setInt(Game.get("Battle", "variables"), 0, 1);
    talk();
    assertEquals(1, Game.getInt("MainCanvas", "dialogIndex"));
    fire();
    Game.waitScreen(18, 2000);
    answer(1);
    // The side quest is not taken, so the right answer does not complete it.
    assertEquals(0, quest(1));
    toBoard();
    // The cursor moves to the second quest before it is taken (status 1).
    press(Game.DOWN, () -> Game.getInt("MainCanvas", "questCursor") == 1);
    press(Game.FIRE, () -> (Boolean)Game.get("MainCanvas", "askingQuest"));
    press(Game.FIRE, () -> quest(1) == 1);
    waitOpen();
    press(Game.FIRE, () -> !(Boolean)Game.get("MainCanvas", "showQuestAccepted"));
    press(Game.RIGHT_SOFT, () -> Game.screen() == 4);

    talk();
    // With the greeting done in this scene load, talking goes straight to the options.
    assertEquals(18, Game.screen());
    answer(2);
    // The third answer leads to text 4 and leaves quest 1 accepted.
    assertEquals(4, Game.getInt("MainCanvas", "dialogIndex"));
    assertEquals(1, quest(1));
    toBoard();
    press(Game.RIGHT_SOFT, () -> Game.screen() == 4);

    talk();
    answer(1);
    // The second answer now completes quest 1 (99), which stays the only active quest id.
    assertEquals(99, quest(1));
    assertArrayEquals(new int[] {1}, (int[])Game.cls("QuestLog").getMethod("getActiveIds").invoke(null));
  }

  @Test
  public void c_aQuestIsHandedInOnceAndPaysItsRewards() throws Exception
  {
    Object hero = Game.get("MainCanvas", "player");
    // Experience is stats[35]; handing in quest 1 adds 50.
    int experience = ((short[])get(hero, "stats"))[35];
    toBoard();
    press(Game.DOWN, () -> Game.getInt("MainCanvas", "questCursor") == 1);
    press(Game.FIRE, () -> quest(1) == 100);
    press(Game.FIRE, () -> (Boolean)Game.get("MainCanvas", "showQuestRewards"));
    press(Game.FIRE, () -> ((short[])get(hero, "stats"))[35] == experience + 50);
    waitOpen();
    // Choosing it again only says it is already done, and no quest id is active any more.
    press(Game.FIRE, () -> (Boolean)Game.get("MainCanvas", "questAlreadyDone"));
    assertEquals(0, ((int[])Game.cls("QuestLog").getMethod("getActiveIds").invoke(null)).length);
    press(Game.FIRE, () -> !(Boolean)Game.get("MainCanvas", "questAlreadyDone"));
    press(Game.RIGHT_SOFT, () -> Game.screen() == 4);
  }

  @Test
  public void d_theSaveRecordsComeBackAsWritten() throws Exception
  {
    Object hero = Game.get("MainCanvas", "player");
    ((short[])get(hero, "stats"))[4] = 77;
    hero.getClass().getField("money").setLong(hero, 1234567890123L);
    // Attribute.create with short 1 and int 5 makes an item whose id the loaded copy must show as
    // 5.
    Object item = Game.cls("Attribute").getMethod("create", short.class, int.class).invoke(null, (short)1, 5);
    ((short[])get(item, "data"))[2] = 9;
    ((Hashtable)get(hero, "itemTable")).put(7, item);
    ((short[])get(((Hashtable)get(hero, "materials")).get("4105"), "data"))[0] = 3;
    Object skills = get(hero, "skills");
    // An empty skill slot must come back empty, while slot 0 keeps its id.
    Array.set(skills, 1, null);
    Array.setInt(Game.get("Battle", "variables"), 1, 42);
    call("EventLog", "save", "CL_GAME_TL", 1);
    call("EventLog", "save", "CL_GAME_RL", 1);
    // The NPC's kept x as saved, under key "1".
    short npcX = ((short[])((Hashtable)Game.get("MainCanvas", "savedStates")).get("1"))[1];

    // Everything saved is changed or cleared before loading, so the checks below can only pass by
    // the load; quest 1 is put back to 1 so that 100 must come from the record.
    Array.setInt(Game.get("Battle", "variables"), 1, 0);
    ((Hashtable)Game.get("MainCanvas", "savedStates")).clear();
    Game.cls("ItemRegistry").getField("status").setInt(Array.get(Game.get("ItemRegistry", "quests"), 1), 1);
    assertTrue((Boolean)call("EventLog", "load", "CL_GAME_TL", 1));
    assertTrue((Boolean)call("EventLog", "load", "CL_GAME_RL", 1));
    assertEquals(42, Array.getInt(Game.get("Battle", "variables"), 1));
    assertEquals(100, quest(1));
    assertEquals(npcX, ((short[])((Hashtable)Game.get("MainCanvas", "savedStates")).get("1"))[1]);
    Object loaded = Game.get("EventLog", "loadedHero");
    assertEquals(77, ((short[])get(loaded, "stats"))[4]);
    assertEquals(1234567890123L, get(loaded, "money"));
    assertEquals(field(hero, "posX"), field(loaded, "posX"));
    Object back = ((Hashtable)get(loaded, "itemTable")).get(7);
    assertEquals(5, field(back, "id"));
    assertEquals(9, ((short[])get(back, "data"))[2]);
    assertEquals(3, ((short[])get(((Hashtable)get(loaded, "materials")).get("4105"), "data"))[0]);
    assertEquals(null, Array.get(get(loaded, "skills"), 1));
    assertEquals(field(Array.get(skills, 0), "id"), field(Array.get(get(loaded, "skills"), 0), "id"));
  }

  @Test
  public void e_savedStatesAreKeyedByTypeSceneAndActor() throws Exception
  {
    ((Hashtable)Game.get("MainCanvas", "savedStates")).clear();
    ScriptPlayTest.useExit(3);
    // Only scene 0's NPC is kept (flags 0x4 and 0x10): type 0, scene 0, actor 1.
    Hashtable states = (Hashtable)Game.get("MainCanvas", "savedStates");
    assertEquals(1, states.size());
    short[] npc = (short[])states.get("1");
    assertEquals(0x9C, npc[0]);
    // The kept x is 180, the NPC's start position in a new game.
    assertEquals(180, npc[1]);
  }

  static void talk() throws Exception
  {
    walkTo(actor(1));
    // Talking can open a dialog (15) or go straight to options (18), depending on what the script
    // has seen.
    press(Game.FIRE, () -> Game.screen() == 15 || Game.screen() == 18);
    waitOpen();
  }

  static void answer(int n) throws Exception
  {
    waitOpen();
    // Moves the cursor down n times, waiting each time for it to reach the next option, then
    // confirms; n = 0 confirms the first option.
    for (int i = 1; i <= n; i++)
    {
      int at = i;
      press(Game.DOWN, () -> Game.getInt("MainCanvas", "optionCursor") == at);
    }
    press(Game.FIRE, () -> Game.screen() == 15);
  }

  /** From the answer's reply on to the quest board. */
  static void toBoard() throws Exception
  {
    // From play, talk and take the first answer so that its reply leads to the board.
    if (Game.screen() == 4)
    {
      talk();
      answer(0);
    }
    fire();
    Game.waitScreen(14, 2000);
    waitOpen();
  }

  static Object call(String cls, String method, Object... args) throws Exception
  {
    // Static methods only, found by name and argument count; the first match is invoked.
    for (java.lang.reflect.Method m : Game.cls(cls).getMethods())
    {
      if (m.getName().equals(method) && m.getParameterTypes().length == args.length)
      {
        return m.invoke(null, args);
      }
    }
    throw new NoSuchMethodException(method);
  }
}
