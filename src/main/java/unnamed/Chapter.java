/*
 * Static table of chapters, filled by Battle.loadQuests from quest.bin.
 */
package unnamed;

/**
 * A chapter's quests: the count questCount and the quest ids questIds.
 */
public class Chapter
{
  public static Chapter[] chapters = new Chapter[0];
  public int questCount;
  public int[] questIds;
}
