package unnamed;

/**
 * The quest table. Each entry has its status b (0 not taken, 1 taken, 99 done, 100 handed in),
 * kind c (0 main, 1 side), name d, description e, accept and done texts f and g, and rewards: two
 * stat rewards h/i and j/k, then an item l with count m and a material n with count o (-32768
 * means none).
 */
public class ItemRegistry
{
  public static ItemRegistry[] a = new ItemRegistry[0];
  public int b;
  public int c;
  public String d;
  public String e;
  public String f;
  public String g;
  public short h = -32768;
  public short i;
  public short j = -32768;
  public short k;
  public short l = -32768;
  public short m;
  public short n = -32768;
  public short o;
}
