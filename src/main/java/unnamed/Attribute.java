/*
 * Wraps a catalogue row with owned state: create finds the ITEMS row by id, or the SkillData row
 * for a skill, with its name and description, and the getters read columns of that row. getStatsAt
 * turns the row and a gem level into hero stat bonuses, while addGem and isSlotsFull track
 * inlaying against data[5].
 */
package unnamed;

/**
 * An item, material or skill the hero owns, or a shop's goods. type is 0 for a material, 1 for an
 * item and 2 for a skill; id names a row of ITEMS (or of SkillData.table for a skill). data holds
 * the owned state: 0 the count, 1 the gem level (1 while no gem is inlaid), 4 the skill points
 * spent and 5 the top gem level (the gem slots plus one).
 */
public class Attribute
{
  /**
   * Items and materials: id, kind (0 weapon, 1 armour, 2 life medicine, 3 wine, 4 accessory, 5
   * quest item, 6 gem), level needed, price, icon, gem slots, gem id, then max life, max mana,
   * attack, defense and critical %, and last the gain per gem (equipment) or the amount healed.
   */
  static final short[][] ITEMS =
  {
    { 0, 0, 1, 40, 0, 3, 8, 0, 0, 5, 0, 0, 3 },
    { 1, 0, 1, 160, 1, 4, 8, 0, 0, 12, 0, 0, 4 },
    { 2, 0, 5, 600, 2, 6, 8, 0, 0, 30, 0, 2, 6 },
    { 3, 1, 1, 30, 3, 3, 9, 10, 0, 0, 3, 0, 2 },
    { 4, 1, 1, 120, 4, 4, 9, 30, 0, 0, 8, 0, 3 },
    { 5, 4, 1, 50, 5, 3, 10, 0, 10, 0, 0, 2, 1 },
    { 6, 4, 3, 240, 6, 4, 10, 0, 20, 0, 0, 5, 2 },
    { 0x1000, 2, 1, 20, 8, 0, 0, 0, 0, 0, 0, 0, 50 },
    { 0x1001, 2, 1, 50, 9, 0, 0, 0, 0, 0, 0, 0, 120 },
    { 0x1002, 2, 1, 120, 10, 0, 0, 0, 0, 0, 0, 0, 300 },
    { 0x1003, 2, 1, 300, 11, 0, 0, 0, 0, 0, 0, 0, 800 },
    { 0x1004, 3, 1, 20, 12, 0, 0, 0, 0, 0, 0, 0, 30 },
    { 0x1005, 3, 1, 50, 13, 0, 0, 0, 0, 0, 0, 0, 80 },
    { 0x1006, 3, 1, 120, 14, 0, 0, 0, 0, 0, 0, 0, 200 },
    { 0x1007, 3, 1, 300, 15, 0, 0, 0, 0, 0, 0, 0, 500 },
    { 0x1008, 6, 1, 100, 16, 0, 0, 0, 0, 0, 0, 0, 0 },
    { 0x1009, 6, 1, 100, 17, 0, 0, 0, 0, 0, 0, 0, 0 },
    { 0x100A, 6, 1, 150, 18, 0, 0, 0, 0, 0, 0, 0, 0 },
    { 0x1010, 5, 1, 0, 19, 0, 0, 0, 0, 0, 0, 0, 0 },
  };
  /** Name and description of each ITEMS row. */
  private static final String[][] TEXTS =
  {
    { "木剑", "练习用的木剑。" },
    { "铁剑", "铁匠打造的长剑。" },
    { "玄铁剑", "玄铁铸成，沉重锋利。" },
    { "布衣", "粗布缝制的衣服。" },
    { "皮甲", "兽皮制成的护甲。" },
    { "护身符", "保平安的符。" },
    { "玉佩", "温润的玉佩。" },
    { "小还丹", "恢复生命50。" },
    { "金创药", "恢复生命120。" },
    { "大还丹", "恢复生命300。" },
    { "九转丹", "恢复生命800。" },
    { "米酒", "恢复魔法30。" },
    { "黄酒", "恢复魔法80。" },
    { "女儿红", "恢复魔法200。" },
    { "竹叶青", "恢复魔法500。" },
    { "力量石", "镶嵌在武器上，提升攻击。" },
    { "金刚石", "镶嵌在护甲上，提升防御。" },
    { "必杀石", "镶嵌在饰品上，提升暴击。" },
    { "旧信笺", "一封旧信，要交给村长。" },
  };
  /** Success rate in percent of inlaying the gem that reaches each gem level. */
  private static final int[] RATES = { 100, 100, 90, 85, 80, 75, 65, 60, 50, 40, 30 };
  /** The hero stats that ITEMS columns 7 to 11 add to. */
  private static final byte[] STATS = { 1, 3, 4, 5, 6 };

  public short type;
  public short id;
  public short[] data = new short[8];
  /** The ITEMS row, or the SkillData.table row of a skill. */
  private short[] row;
  private String[] text;

  public static Attribute create(short type, int id)
  {
    Attribute item = new Attribute();
    item.type = type;
    item.id = (short)id;
    // A new item counts one and sits at gem level 1, no gem inlaid.
    item.data[0] = 1;
    item.data[1] = 1;
    if (type == 2)
    {
      // Skills take their row and texts from SkillData and return before the gem setup, so data[5]
      // stays 0 for them.
      item.row = SkillData.table[id];
      item.text = SkillData.texts[id];
      return item;
    }
    for (int n = 0; n < ITEMS.length; n++)
    {
      if (ITEMS[n][0] == id)
      {
        item.row = ITEMS[n];
        item.text = TEXTS[n];
      }
    }
    // Example: the iron sword row has 4 slots, so data[5] is 5 and isSlotsFull turns true once
    // four gems raise data[1] from 1 to 5.
    item.data[5] = (short)(item.row[5] + 1);
    return item;
  }

  public String getName()
  {
    return text[0];
  }

  public int getId()
  {
    return id;
  }

  /** The description; equipment tells the level it needs. */
  public String getDescription()
  {
    // Only equipment gets its needed level appended to the text.
    return isEquipment() ? text[1] + "需要等级" + getLevel() : text[1];
  }

  /** The kind: 0, 1 and 4 are the equipment worn in hero stats 20, 21 and 24. */
  public short getType()
  {
    // Skills give -1, which matches no kind, so they are never equipment.
    return type == 2 ? -1 : row[1];
  }

  public boolean isEquipment()
  {
    return getType() == 0 || getType() == 1 || getType() == 4;
  }

  /** The hero level an item needs. */
  public int getLevel()
  {
    return row[2];
  }

  public int getCount()
  {
    return data[0];
  }

  public int getPrice()
  {
    return row[3];
  }

  public int getIcon()
  {
    // A skill keeps its icon in column 0 of its row.
    return type == 2 ? row[0] : row[4];
  }

  /** Life or mana a medicine or wine gives back. */
  public int getHeal()
  {
    return row[12];
  }

  /** What the item adds to the hero stats while worn, at its gem level. */
  public short[] getStats()
  {
    return getStatsAt(data[1]);
  }

  /**
   * What the item adds to the hero stats at a gem level: its own stats, and each gem past level 1
   * adds the gain to attack on a weapon, defense on armour and critical % on an accessory.
   */
  public short[] getStatsAt(short level)
  {
    short[] stats = new short[8];
    for (int n = 0; n < STATS.length; n++)
    {
      // Columns 7 to 11 go to hero stats 1, 3, 4, 5 and 6 through STATS.
      stats[STATS[n]] = row[7 + n];
    }
    // Weapons add the gem gain to stat 4, armour to 5, anything else to 6.
    int main = getType() == 0 ? 4 : getType() == 1 ? 5 : 6;
    // Example: the iron sword at level 3 has attack 12 plus 2 gems times 4, so stats[4] is 20.
    stats[main] += (level - 1) * row[12];
    return stats;
  }

  public int getInlaidCount()
  {
    return data[1];
  }

  public boolean isSlotsFull()
  {
    // data[1] starts at 1, so with data[5] at slots + 1 exactly the slot count of gems fits.
    return data[1] >= data[5];
  }

  public void addGem()
  {
    data[1]++;
  }

  public int getGemId()
  {
    return row[6];
  }

  public int getSuccessRate(int level)
  {
    // Indexed by the gem level to reach: level 2 succeeds 90 percent of the time, level 8 50.
    return RATES[level];
  }

  /** The skill this one becomes when its points are full, -1 at the top. */
  public int getNextLevel()
  {
    // Reads column 2 of the row, which for a skill names the next one and for an item is its
    // needed level.
    return row[2];
  }
}
