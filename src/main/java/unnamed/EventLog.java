package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * The saves: "CL_GAME_TL" holds the scene, quest and script state and "CL_GAME_RL" the hero. a
 * holds the hero loaded from a save and b the starting skills of a new game.
 */
public class EventLog
{
  public static Player2 a;
  public static Attribute[] b = new Attribute[2];

  /**
   * Whether a save exists.
   */
  public static boolean a()
  {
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
   * Writes record id of the named save. Compile-only until the scene script issue fills it.
   */
  public static void a(String name, int id)
  {
  }

  /**
   * Reads record id of the named save; false when there is none. Compile-only until the scene
   * script issue fills it.
   */
  public static boolean b(String name, int id)
  {
    return false;
  }
}
