package unnamed;

import java.util.Hashtable;

/**
 * The hero. Compile-only until the scene loading, fighting and character screen issues fill it.
 */
public class Player2 extends Actor
{
  /** Set when the hero has died. */
  public static boolean d_3;
  public static boolean b;
  public long money;
  /** The level number as the HUD draws it. */
  public String ay = "1";
  public int j_3;

  public Player2()
  {
    stats[1] = stats[3] = stats[11] = 1;
  }

  /** Sets the hero up for a new game. */
  public void c()
  {
  }

  /** Takes the hero loaded from a save. */
  public void a(Player2 saved)
  {
  }

  public void a(int action, boolean restart)
  {
  }

  public void a(int state, int anim, boolean restart)
  {
  }

  /** Shows a message over the hero. */
  public void a(int kind, String text, byte seconds)
  {
  }

  public void b(int x, int y)
  {
  }

  public void c(int x, int y)
  {
    posX = x << 8;
    posY = y << 8;
  }

  public void g(int dir)
  {
    facing = dir;
  }

  public void f()
  {
  }

  public void r()
  {
  }

  public void track(Actor turret)
  {
  }

  // ---- Inventory: items, materials, equipment and skills for the character screen ----

  public Hashtable itemTable = new Hashtable();
  public Attribute[] skills = new Attribute[4];

  /** Uses the smallest owned item of this id; false when there is none. */
  public boolean e(int itemId)
  {
    return false;
  }

  public boolean equip(Attribute item)
  {
    return false;
  }

  public void unequip(Attribute item)
  {
  }

  public void consume(int id, int count)
  {
  }

  public void useItem(Attribute item)
  {
  }

  public void sellItem(Attribute item, int count)
  {
  }

  public void sellMaterial(Attribute item, int count)
  {
  }

  public void addMoney(int amount)
  {
    money += amount;
  }

  public void addItem(Attribute item)
  {
  }

  public void addMaterial(Attribute item)
  {
  }

  public Attribute[] getInlayableItems()
  {
    return null;
  }

  public int getGemCount(Attribute item)
  {
    return 0;
  }
}
