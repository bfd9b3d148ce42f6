package unnamed;

/**
 * The quests the hero has taken and not handed in.
 */
public class QuestLog
{
  public static int[] getActiveIds()
  {
    int count = 0;
    for (int n = 0; n < ItemRegistry.a.length; n++)
    {
      if (ItemRegistry.a[n] != null && (ItemRegistry.a[n].b == 1 || ItemRegistry.a[n].b == 99))
      {
        count++;
      }
    }
    int[] ids = new int[count];
    count = 0;
    for (int n = 0; n < ItemRegistry.a.length; n++)
    {
      if (ItemRegistry.a[n] != null && (ItemRegistry.a[n].b == 1 || ItemRegistry.a[n].b == 99))
      {
        ids[count++] = n;
      }
    }
    return ids;
  }
}
