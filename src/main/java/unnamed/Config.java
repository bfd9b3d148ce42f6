/*
 * init fills startTables with fixed rows: row 0 empty and row 1 of six entries.
 */
package unnamed;

/**
 * Start-up tables. startTables[1] is the new hero's row: entries 3 and 5 are his two starting skills.
 */
public class Config
{
  public static short[][] startTables;

  public static void init()
  {
    startTables = new short[][] { {}, {0, 0, 0, 0, 0, 1} };
  }
}
