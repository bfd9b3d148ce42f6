package unnamed;

/**
 * An item, material or skill. Compile-only until the character screen issue fills it.
 */
public class Attribute
{
  public short type;
  public short id;
  public short[] data = new short[8];

  public static Attribute create(short type, int id)
  {
    Attribute item = new Attribute();
    item.type = type;
    item.id = (short)id;
    return item;
  }

  public String getName()
  {
    return "";
  }

  public int getId()
  {
    return id;
  }

  public String getDescription()
  {
    return "";
  }

  public short getType()
  {
    return type;
  }

  public int getCount()
  {
    return 1;
  }

  public int getPrice()
  {
    return 0;
  }

  public int getIcon()
  {
    return -1;
  }

  public short[] getStats()
  {
    return new short[8];
  }

  public short[] getStatsAt(short level)
  {
    return new short[8];
  }

  public int getInlaidCount()
  {
    return 0;
  }

  public boolean isSlotsFull()
  {
    return false;
  }

  public void addGem()
  {
  }

  public int getGemId()
  {
    return 0;
  }

  public int getSuccessRate(int level)
  {
    return 0;
  }

  public int getNextLevel()
  {
    return -1;
  }
}
