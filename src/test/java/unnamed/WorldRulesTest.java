/*
 * Plays one new game and checks rules the rest of play relies on, reaching the game's static
 * fields and methods through Game by class and member name. The tests check the tables loaded from
 * the data tools/DataGen.java writes, that the 80 actor shells stay split between the active and
 * free lists as the hero moves, and that a fall lands on a tile top while a template record never
 * gets a shell.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules play rests on, on the committed data: the loaders, the actor lists and the map.
 */
public class WorldRulesTest
{
  @BeforeClass
  public static void play() throws Exception
  {
    // Runs once for the class, so all tests share one game; each test sets the hero position it
    // needs instead of relying on another test.
    Game.newGame();
  }

  @Test
  public void loadersReadEveryTableOfTheCommittedData() throws Exception
  {
    short[] classes = (short[])Game.get("EntityTypes", "classIds");
    short[] records = (short[])Game.get("EntityTypes", "actorRecords");
    int[] starts = (int[])Game.get("EntityTypes", "recordStarts");
    int count = Game.getInt("EntityTypes", "actorCount");
    // Scene 0 of the generated data has ten records, ids 0 to 9.
    assertEquals(10, count);
    for (int n = 0; n < count; n++)
    {
      int type = records[starts[n]];
      assertTrue(type >= 0 && type < classes.length);
      // A record runs to the next record's start; the last runs to the end of the shared array.
      int end = n + 1 < count ? starts[n + 1] : records.length;
      // Fighting kinds carry the parameters Player reads, up to 0x4000 + 54.
      assertTrue(classes[type] < 3 || classes[type] == 5 || end - starts[n] >= 14 + 55);
    }
    Object map = Game.get("Level", "map");
    // 64 columns and 20 rows of 16-pixel tiles give 1024 by 320.
    assertEquals(1024, Game.field(map, "pixelWidth"));
    assertEquals(320, Game.field(map, "pixelHeight"));
    // Every animation of the scene is loaded, with the image sets its frames are cut from.
    Object[] anims = (Object[])Game.get("EntityTypes", "animations");
    Object[] sets = (Object[])Game.get("EntityTypes", "imageSets");
    for (short id : ((short[][])Game.get("EntityTypes", "sceneAnimIds"))[0])
    {
      assertNotNull(anims[id]);
    }
    for (Object set : sets)
    {
      assertTrue(set == null || set.getClass().getField("image").get(set) != null);
    }
    // Entries may be null, but set 0 must be loaded.
    assertNotNull(sets[0]);
  }

  @Test
  public void everyShellIsOnExactlyOneListAsActorsComeAndGo() throws Exception
  {
    Object hero = Game.hero();
    for (int x = 100; x <= 1000; x += 300)
    {
      // Positions are in 1/256 pixel, hence the shift by 8; x takes 100, 400, 700 and 1000.
      Game.set(hero, "posX", x << 8);
      Game.frames(8);
      int[] next = (int[])Game.get("MainCanvas", "actorNext");
      int[] seen = new int[80];
      int active = 0;
      for (int i = Game.getInt("MainCanvas", "activeHead"); i >= 0; i = next[i])
      {
        seen[i]++;
        active++;
      }
      // The free list is linked through the same actorNext array and also ends at a negative
      // index.
      for (int i = Game.getInt("MainCanvas", "freeHead"); i >= 0; i = next[i])
      {
        seen[i]++;
      }
      for (int i = 0; i < 80; i++)
      {
        // A count of zero means a shell was lost, two means it is on both lists.
        assertEquals(1, seen[i]);
      }
      assertEquals(active, Game.getInt("ActorPool", "activeCount"));
      // Each active record's slot names a shell that holds that record.
      short[] slots = (short[])Game.get("MainCanvas", "actorSlots");
      Object[] shells = (Object[])Game.get("MainCanvas", "actors");
      for (int id = 0; id < slots.length; id++)
      {
        assertTrue(slots[id] < 0 || Game.field(shells[slots[id]], "sceneActorId") == id);
      }
    }
  }

  @Test
  public void fallsLandOnTheTileTopAndTemplatesNeverActivate() throws Exception
  {
    Object hero = Game.hero();
    // From high above the platform at row 13 (y 208), falling at full speed.
    Game.set(hero, "posX", 200 << 8);
    Game.set(hero, "posY", 60 << 8);
    Game.frames(40);
    // Row 13 starts at 13 * 16 = 208, so the bottom-centre point must rest on the tile top, not
    // inside it.
    assertEquals(208, Game.field(hero, "posY") >> 8);
    assertTrue((Boolean)hero.getClass().getField("grounded").get(hero));
    assertFalse((Boolean)hero.getClass().getField("atEdge").get(hero));
    short[] slots = (short[])Game.get("MainCanvas", "actorSlots");
    // Record 9 is the fighter's shot template, placed at -100, -100.
    assertEquals(-1, slots[9]);
    // A spawn from no template has no class.
    Game.cls("MainCanvas").getMethod("setActorClass", int.class).invoke(null, 9);
    Game.cls("MainCanvas").getMethod("setActorClass", int.class).invoke(null, -1);
    assertEquals(-1, Game.getInt("MainCanvas", "pendingClassId"));
  }
}
