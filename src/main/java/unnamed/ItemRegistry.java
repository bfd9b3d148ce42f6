/*
 * Plain data for one quest; the whole quest list is held in the static quests array.
 */
package unnamed;

/**
 * The quest table. Each entry has its status (0 not taken, 1 taken, 99 done, 100 handed in), kind
 * (0 main, 1 side), name, description, accept and done texts, and rewards: two stat rewards, then
 * an item and a material with their counts (-32768 means none).
 */
public class ItemRegistry
{
  /**
   * Starts as an empty array, so a loop over it does nothing until it is assigned.
   */
  public static ItemRegistry[] quests = new ItemRegistry[0];
  public int status;
  public int kind;
  public String name;
  public String description;
  public String acceptText;
  public String doneText;
  public short rewardStat1 = -32768;
  public short rewardAmount1;
  public short rewardStat2 = -32768;
  public short rewardAmount2;
  public short rewardItem = -32768;
  public short rewardItemCount;
  public short rewardMaterial = -32768;
  public short rewardMaterialCount;
}
