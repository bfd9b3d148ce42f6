package unnamed;

/**
 * A chapter's quests: the count b and the quest ids c.
 */
public class Chapter
{
  public static Chapter[] chapters = new Chapter[0];
  public int questCount;
  public int[] questIds;
}
