/*
 * Checks the item, gem and skill rules by calling game methods on a Hero built directly after
 * Game.start, without play. Fields and methods are reached by reflection: set writes static
 * fields, forge calls static methods, create builds items through Attribute.create, and owned
 * looks up the hero's Hashtables. ForgeScreen and MainCanvas read the hero through their static
 * player fields, so tests that use them set it first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules the character screen rests on, on a hero of level 3 outside play: equipping, stacks of
 * items bought, sold and used, gems and their rates, and the skills' upgrades.
 */
public class ForgeRulesTest
{
  private Object hero;
  private short[] stats;

  @Before
  public void hero() throws Exception
  {
    Game.start();
    hero = Game.cls("Hero").newInstance();
    stats = (short[])hero.getClass().getField("stats").get(hero);
    // The first seven stats come from base, and s[19] is 3, the level the equip test checks
    // against. s[20], s[21] and s[24] start at −1; ForgeScreenTest sees s[20] take the id of an
    // equipped weapon.
    short[] base = { 100, 100, 50, 50, 10, 5, 5 };
    System.arraycopy(base, 0, stats, 0, base.length);
    stats[19] = 3;
    stats[20] = stats[21] = stats[24] = -1;
  }

  static void set(String cls, String name, Object value) throws Exception
  {
    // Works on static fields only, private ones too, since the target object is null.
    Field f = Game.cls(cls).getDeclaredField(name);
    f.setAccessible(true);
    f.set(null, value);
  }

  private static Object create(int type, int id) throws Exception
  {
    return forge("Attribute", "create", (short)type, id);
  }

  /** Calls a static method of a game class, private ones too. */
  private static Object forge(String cls, String name, Object... args) throws Exception
  {
    // Matches by name and argument count alone, so the first fitting method in getDeclaredMethods
    // order is the one invoked. Arguments must already be of the parameter's boxed type, as with
    // (short)type in create. If none fits, NoSuchMethodException is thrown.
    for (Method m : Game.cls(cls).getDeclaredMethods())
    {
      if (m.getName().equals(name) && m.getParameterTypes().length == args.length)
      {
        m.setAccessible(true);
        return m.invoke(null, args);
      }
    }
    throw new NoSuchMethodException(name);
  }

  private Object owned(String table, int id) throws Exception
  {
    // The tables are keyed by String.valueOf(id), so 0x1000 is looked up as "4096"; an id not
    // owned gives null.
    return ((Hashtable<?, ?>)hero.getClass().getField(table).get(hero)).get(String.valueOf(id));
  }

  @Test
  public void equipChangesTheStatsByThePreviewWithinTheHerosLevel() throws Exception
  {
    set("ForgeScreen", "player", hero);
    short[] base = stats.clone();
    // Ids 0 to 6 are equipped in turn, then 0 and 3 again. Before each equip, computeStatDeltas
    // fills statDeltas with the change equipping would bring.
    int[] order = { 0, 1, 2, 3, 4, 5, 6, 0, 3 };
    for (int id : order)
    {
      Game.call(hero, "addItem", create(1, id));
      Object item = owned("itemTable", id);
      forge("ForgeScreen", "computeStatDeltas", item);
      short[] deltas = (short[])Game.get("ForgeScreen", "statDeltas");
      short[] before = stats.clone();
      boolean worn = (Boolean)Game.call(hero, "equip", item);
      // only the dark iron sword needs more than level 3
      assertEquals(id != 2, worn);
      // statDeltas[n] belongs to stats[index[n]], so delta 2 is stats[4]. A refused item must
      // leave every stat as it was.
      int[] index = { 1, 3, 4, 5, 6 };
      for (int n = 0; n < index.length; n++)
      {
        assertEquals(worn ? deltas[n] : 0, stats[index[n]] - before[index[n]]);
      }
    }
    // off with the armour, life keeps within the max
    stats[0] = stats[1];
    Game.call(hero, "unequip", owned("itemTable", 3));
    Game.call(hero, "unequip", owned("itemTable", 0));
    Game.call(hero, "unequip", owned("itemTable", 6));
    // Restoring base in full needs the three unequips to leave nothing worn that moves a stat, and
    // life must come down from the raised max to 100.
    for (int n = 0; n < base.length; n++)
    {
      assertEquals(base[n], stats[n]);
    }
  }

  @Test
  public void stacksOwnTheirCountsAndEmptyWhenSoldOrUsed() throws Exception
  {
    // Adding the same item twice builds a separate stack of count 2 in itemTable, while the added
    // item keeps its count of 1.
    Object goods = create(1, 0x1000);
    Game.call(hero, "addItem", goods);
    Game.call(hero, "addItem", goods);
    Object stack = owned("itemTable", 0x1000);
    assertNotSame(goods, stack);
    assertEquals(2, Game.call(stack, "getCount"));
    assertEquals(1, Game.call(goods, "getCount"));
    // Selling the whole count removes the stack, and useItemById then answers false.
    Game.call(hero, "sellItem", stack, 2);
    assertNull(owned("itemTable", 0x1000));
    assertFalse((Boolean)Game.call(hero, "useItemById", 0x1000));
    // a medicine of 800 with 10 of 100 life left fills it to 100
    stats[0] = 10;
    // The only medicine is used up, so its entry goes as well.
    Game.call(hero, "addItem", create(1, 0x1003));
    assertTrue((Boolean)Game.call(hero, "useItemById", 0x1003));
    assertEquals(100, stats[0]);
    assertNull(owned("itemTable", 0x1003));
    // One gem 0x1008 held as material counts once for the sword, and consuming it brings the count
    // to 0.
    Game.call(hero, "addMaterial", create(0, 0x1008));
    Object sword = create(1, 0);
    assertEquals(1, Game.call(hero, "getGemCount", sword));
    Game.call(hero, "consume", 0x1008, 1);
    assertEquals(0, Game.call(hero, "getGemCount", sword));
  }

  @Test
  public void gemsRaiseTheKindsStatAtTheShownRateUntilTheSlotsAreFull() throws Exception
  {
    set("MainCanvas", "player", hero);
    // sword, coat and charm: attack +3, defense +2, critical +1 per gem, three slots each
    int[] ids = { 0, 3, 5 };
    // stat holds the stats index each item raises, and gain holds the rise per gem.
    int[] stat = { 4, 5, 6 };
    int[] gain = { 3, 2, 1 };
    for (int k = 0; k < 3; k++)
    {
      Object item = create(1, ids[k]);
      // inlayItems gets a one-element array of the item's own runtime class, with inlayIndex 0
      // pointing at it.
      Object items = Array.newInstance(item.getClass(), 1);
      Array.set(items, 0, item);
      set("ForgeScreen", "inlayItems", items);
      set("ForgeScreen", "inlayIndex", 0);
      for (int gems = 0; gems < 3; gems++)
      {
        // Before each gem the shown rate must be the item's getSuccessRate for level inlaid count
        // + 1, at the end of inlayInfo. The sword's attack then gains 3, 6 and 9 over its three
        // gems.
        int level = (Integer)Game.call(item, "getInlaidCount") + 1;
        forge("ForgeScreen", "refreshGemInfo");
        assertTrue(((String)Game.get("ForgeScreen", "inlayInfo")).endsWith("\uff1a" + Game.call(item, "getSuccessRate", level) + "%"));
        short before = ((short[])Game.call(item, "getStats"))[stat[k]];
        Game.call(item, "addGem");
        assertEquals(before + gain[k], ((short[])Game.call(item, "getStats"))[stat[k]]);
      }
      assertTrue((Boolean)Game.call(item, "isSlotsFull"));
    }
  }

  @Test
  public void eachStartingSkillUpgradesWithPointsUpToATopSkill() throws Exception
  {
    // table[n][2] is the id a skill upgrades to, negative at the top. The walk from each of skills
    // 0 and 1 must take exactly two steps, each with a positive table[n][6]. Because each next id
    // is larger than n, the walk always ends.
    short[][] table = (short[][])Game.get("SkillData", "table");
    for (int id = 0; id < 2; id++)
    {
      int steps = 0;
      for (int n = id; table[n][2] >= 0; n = table[n][2])
      {
        assertTrue(table[n][6] > 0 && table[n][2] > n);
        steps++;
      }
      assertEquals(2, steps);
    }
  }
}
