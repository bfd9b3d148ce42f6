/*
 * Holds the sound setting's two row labels, indexed by row.
 */
package unnamed;

/**
 * The settings screen's rows: row 0 turns sound on and row 1 turns it off.
 */
public class MenuText
{
  public static String[] soundItems = {"\u5f00\u542f\u58f0\u97f3", "\u5173\u95ed\u58f0\u97f3"};
}
