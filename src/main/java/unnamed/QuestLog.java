/*
 * Collects the indices of quests with status 1 or 99 in two passes: the first counts them to size
 * the array, and the second fills it in index order. Null slots are skipped, and no match gives an
 * empty array.
 */
package unnamed;

/**
 * The quests the hero has taken and not handed in.
 */
public class QuestLog
{
  public static int[] getActiveIds()
  {
    int count = 0;
    for (int n = 0; n < ItemRegistry.quests.length; n++)
    {
      if (ItemRegistry.quests[n] != null && (ItemRegistry.quests[n].status == 1 || ItemRegistry.quests[n].status == 99))
      {
        count++;
      }
    }
    int[] ids = new int[count];
    count = 0;
    for (int n = 0; n < ItemRegistry.quests.length; n++)
    {
      if (ItemRegistry.quests[n] != null && (ItemRegistry.quests[n].status == 1 || ItemRegistry.quests[n].status == 99))
      {
        ids[count++] = n;
      }
    }
    return ids;
  }
}
