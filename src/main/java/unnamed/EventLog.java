/*
 * Stores the game in MIDP record stores. save serialises the scene save or the hero into a byte
 * array and writes it as record id. load reads it back in the same field order, so the two methods
 * must change together. The scene save is a scene id, the quest statuses, the script variables,
 * then each saved-state key with its shorts; the hero is left to Hero.write and Hero.read.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;

import javax.microedition.rms.RecordStore;

/**
 * The saves: "CL_GAME_TL" holds the scene, quest and script state and "CL_GAME_RL" the hero.
 * loadedHero holds the hero loaded from a save and startSkills the starting skills of a new game.
 */
public class EventLog
{
  public static Hero loadedHero;
  /**
   * Two slots, both empty until filled elsewhere.
   */
  public static Attribute[] startSkills = new Attribute[2];

  /**
   * Whether a save exists.
   */
  public static boolean hasSave()
  {
    // listRecordStores gives null when no store exists; only the scene save is looked for.
    String[] stores = RecordStore.listRecordStores();
    if (stores != null)
    {
      for (int n = 0; n < stores.length; n++)
      {
        if ("CL_GAME_TL".equals(stores[n]))
        {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Writes record id of the named save: "CL_GAME_TL" the scene, quest states, script variables
   * and saved actor states (the scene's actors are saved first), "CL_GAME_RL" the hero.
   */
  public static void save(String name, int id)
  {
    Hero hero = MainCanvas.player;
    // Without a hero nothing is written to either store.
    if (hero == null)
    {
      return;
    }
    try
    {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      if (name.equals("CL_GAME_TL"))
      {
        // Actors go back into their records and the scene's states are saved first, so savedStates
        // already holds the current scene when it is written.
        keepActors();
        MainCanvas.saveActorStates(MainCanvas.sceneId);
        out.writeShort(MainCanvas.sceneId);
        out.writeShort(ItemRegistry.quests.length);
        for (int n = 0; n < ItemRegistry.quests.length; n++)
        {
          out.writeShort(ItemRegistry.quests[n].status);
        }
        out.writeShort(Battle.variables.length);
        for (int n = 0; n < Battle.variables.length; n++)
        {
          out.writeInt(Battle.variables[n]);
        }
        out.writeShort(MainCanvas.savedStates.size());
        for (Enumeration keys = MainCanvas.savedStates.keys(); keys.hasMoreElements();)
        {
          String key = (String)keys.nextElement();
          short[] entries = (short[])MainCanvas.savedStates.get(key);
          out.writeUTF(key);
          out.writeShort(entries.length);
          for (int n = 0; n < entries.length; n++)
          {
            out.writeShort(entries[n]);
          }
        }
      }
      else
      {
        hero.write(out);
      }
      byte[] data = bytes.toByteArray();
      RecordStore store = RecordStore.openRecordStore(name, true);
      // Record ids start at 1, so empty records are added until id exists; e.g. a new store and id
      // 1 gets one empty record that setRecord then fills.
      while (store.getNumRecords() < id)
      {
        store.addRecord(new byte[0], 0, 0);
      }
      store.setRecord(id, data, 0, data.length);
      store.closeRecordStore();
    }
    catch (Exception ex)
    {
      System.out.println("EventLog.save(" + name + ") " + ex);
    }
  }

  /**
   * Writes the fields of the scene's kept actors (flags 0x4 and 0x10) back into their records,
   * as a scene switch does.
   */
  private static void keepActors()
  {
    // Walks the active actor list through actorNext until a negative index.
    for (int n = MainCanvas.activeHead; n >= 0; n = MainCanvas.actorNext[n])
    {
      Actor actor = MainCanvas.actors[n];
      if (actor.sceneActorId >= 0 && actor.hasState(0x80000014))
      {
        Actor.writeRecord(actor.sceneActorId, (short)2, actor.flags);
        // Positions are stored in whole pixels, so the 8 fraction bits are dropped.
        Actor.writeRecord(actor.sceneActorId, (short)8, actor.posX >> 8);
        Actor.writeRecord(actor.sceneActorId, (short)9, actor.posY >> 8);
        Actor.writeRecord(actor.sceneActorId, (short)7, actor.animation);
        Actor.writeRecord(actor.sceneActorId, (short)3, actor.action);
      }
    }
  }

  /**
   * Reads record id of the named save into the game ("CL_GAME_TL") or into loadedHero; false
   * when there is none.
   */
  public static boolean load(String name, int id)
  {
    try
    {
      RecordStore store = RecordStore.openRecordStore(name, false);
      // A missing store or record throws here, and the catch turns that into false.
      byte[] data = store.getRecord(id);
      store.closeRecordStore();
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
      if (name.equals("CL_GAME_TL"))
      {
        MainCanvas.sceneId = in.readShort();
        int count = in.readShort();
        for (int n = 0; n < count; n++)
        {
          // Statuses come back in the order save wrote them.
          ItemRegistry.quests[n].status = in.readShort();
        }
        count = in.readShort();
        for (int n = 0; n < count; n++)
        {
          Battle.variables[n] = in.readInt();
        }
        // Cleared first so states from the running game don't mix with the save's.
        MainCanvas.savedStates.clear();
        for (int n = in.readShort(); n > 0; n--)
        {
          String key = in.readUTF();
          MainCanvas.savedStates.put(key, EntityTypes.shorts(in, in.readShort()));
        }
      }
      else
      {
        // Assigned before reading, so a failed read leaves a partly read hero in loadedHero.
        loadedHero = new Hero();
        loadedHero.read(in);
      }
      return true;
    }
    catch (Exception ex)
    {
      return false;
    }
  }
}
