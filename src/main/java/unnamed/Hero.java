/*
 * Runs the player's character each frame: update turns latched keys into walking, a double jump, a
 * blow or a skill, then moves against the map, and on the blow's trigger frame meleeAttack damages
 * the foes it touches. defeated and levelUp turn kills into experience, gold and levels, while
 * equip, unequip and addStats fold the worn items' stats into the same stats array that life, mana
 * and attack are read from. Items and materials sit in two Hashtables keyed by the id as a String,
 * and each Attribute keeps its count in data[0]. write and read store everything in one fixed
 * order that must stay matched.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The hero: the player's keys move him, jump and strike; he levels up, carries the inventory of
 * the character screen and is saved with the game.
 */
public class Hero extends Actor
{
  /** Set when the hero has died. */
  public static boolean died;
  /**
   * While set, update reads no keys, but the hero still moves and can still finish a busy
   * animation.
   */
  public static boolean inputLocked;
  public long money;
  /** The level number as the HUD draws it. */
  public String levelText = "1";
  /**
   * Frames left of a heal: cast sets it to HEAL_FRAMES, and applyHeal divides the heal still owed
   * by healTimer + 1.
   */
  public int healTimer;

  /** Jumps made since the hero last stood on a floor. */
  private int jumps;
  /**
   * Speeds use 8 fraction bits, as setPosition's shift shows, so WALK is 3 pixels a frame and JUMP
   * 9 upward.
   */
  static final int WALK = 3 << 8;
  static final int JUMP = 9 << 8;
  /** Sequences of the hero's animation. */
  static final int HURT = 0, STAND = 1, WALKING = 2, JUMPING = 3, ATTACK = 4, DEAD = 5;
  /** Experience and gold a kill is worth per level of the enemy. */
  static final int EXPERIENCE = 20, GOLD = 5;
  /** The turret the hero's blows can reach; turrets are not among the actors he can hit. */
  private Actor tracked;
  /** The blow's damage in percent of the attack: a strike skill's power, else 100. */
  private int power = 100;
  /** Life a heal skill still gives, spread over the frames of healTimer. */
  private int heal;
  /** Frames a heal skill spreads its life over. */
  static final int HEAL_FRAMES = 20;
  /** The keys 1, 3, 7 and 9, which use skills[0] to skills[3]. */
  static final int[] SKILL_KEYS = { 32, 64, 128, 256 };

  public Hero()
  {
    // Gives max life, max mana and the experience need a value of 1 until setupNewGame or read
    // writes the real stats.
    stats[1] = stats[3] = stats[11] = 1;
  }

  /** Sets the hero up for a new game. */
  public void setupNewGame()
  {
    // Copied into stats[0] to stats[6]: life, max life, mana, max mana, attack, defense, then a
    // seventh stat of 5.
    short[] start = {100, 100, 50, 50, 10, 5, 5};
    System.arraycopy(start, 0, stats, 0, start.length);
    // The experience need is 100 times the current level, the rule levelUp keeps.
    stats[11] = 100;
    stats[19] = 1;
    // No weapon, armour or accessory is worn; equip reads these ids to find what to take off.
    stats[20] = stats[21] = stats[24] = -1;
    stats[35] = stats[36] = stats[37] = 0;
    levelText = "1";
    died = false;
    heal = 0;
    // Runs last, so equip adds the starting gear's stats onto these base stats before life and
    // mana are filled.
    startInventory();
  }

  /** Takes a form (stats[37]); restart puts him back to standing. */
  public void setForm(int form, boolean restart)
  {
    stats[37] = (short)form;
    if (restart)
    {
      // Action 0 with sequence -1 plays STAND, and update reads keys again only in action 0.
      startAction(0, -1, true);
    }
  }

  /** Starts an action with a sequence, -1 for the action's own. */
  public void startAction(int act, int sequence, boolean restart)
  {
    action = act;
    velX = velY = 0;
    // A restart replays even the running sequence; otherwise the sequence already playing keeps
    // running.
    if (restart || animation != sequence)
    {
      playAnimation(sequence < 0 ? STAND : sequence);
    }
  }

  /** Shows a message over the hero for some seconds: kind 0 a notice, 1 a gain. */
  public void showMessage(int kind, String text, byte seconds)
  {
    Hud.message = text;
    Hud.messageColor = kind == 0 ? 0xFFCC00 : 0x80FF80;
    // messageTime counts Hud draws, 20 per second here, so 1 second shows the message for 20
    // draws.
    Hud.messageTime = seconds * 20;
  }

  /**
   * A tap in play: the menu picture in the bottom left corner is the left soft key and the
   * attribute picture in the bottom right the right soft key; on the dialog and option screens a
   * tap confirms.
   */
  public void handleTouch(int x, int y)
  {
    int key = 0;
    // Coordinates are those of the 240 by 320 screen: the bottom 24-pixel band holds the soft-key
    // pictures, the first 40 pixels wide at the left and the second from x 200 at the right.
    if (y >= 296 && x < 40)
    {
      key = 4096;
    }
    else if (y >= 296 && x >= 200)
    {
      key = 8192;
    }
    else if (MainCanvas.screenId == 15 || MainCanvas.screenId == 18)
    {
      key = 16384;
    }
    // Goes through setHeld, so the tapped bit, which is absent from lastHeld, is latched and shows
    // in isPressed for one frame. held itself is not changed, so isHeld never sees a tap.
    Input.setHeld(Input.held | key);
  }

  public void setPosition(int x, int y)
  {
    // Takes pixels and stores them with 8 fraction bits: (10, 20) becomes 2560 and 5120.
    posX = x << 8;
    posY = y << 8;
  }

  public void setFacing(int dir)
  {
    facing = dir;
  }

  /**
   * Gravity and the map hold the hero from his first frame. A scene starts without a boss bar
   * or a tracked turret.
   */
  public void onActivated()
  {
    super.onActivated();
    setupBody();
    setupCollision();
    // Hud draws the boss bar only while Sfx.max is above 0, so this hides any bar left over from
    // the previous scene.
    Sfx.max = 0;
    tracked = null;
  }

  /**
   * Walks with left and right, jumps with up (a second jump in the air), attacks with fire, and
   * moves against the map. At no health he plays his death, then died tells the game he died.
   */
  public boolean update()
  {
    // When Actor.update returns false, the hero does nothing more this frame and passes the false
    // on.
    if (!super.update())
    {
      return false;
    }
    // While dying, the first frame switches to DEAD, and died is set only once that sequence shows
    // flag 4, the same flag that ends an attack or a hurt. Meanwhile he keeps falling with no
    // sideways speed.
    if (stats[0] <= 0)
    {
      if (animation != DEAD)
      {
        playAnimation(DEAD);
      }
      else if (anim != null && anim.hasFlag(4))
      {
        died = true;
      }
      velX = 0;
      move();
      return true;
    }
    boolean busy = animation == ATTACK || animation == HURT;
    // An attack or hurt ends on flag 4, and control comes back in that same frame.
    if (busy && anim != null && anim.hasFlag(4))
    {
      playAnimation(STAND);
      busy = false;
    }
    if (!inputLocked && !busy && action == 0)
    {
      // Cleared first, so a released arrow stops him at once.
      velX = 0;
      if (Input.isHeld(4))
      {
        velX = -WALK;
        facing = -1;
      }
      else if (Input.isHeld(8))
      {
        velX = WALK;
        facing = 1;
      }
      // jumps allows one jump from the ground and one in the air; landing resets it and walking
      // off a ledge sets it to 1.
      if (Input.isPressed(1) && jumps < 2)
      {
        velY = -JUMP;
        jumps++;
      }
      // A plain blow at 100 percent power; a skill key pressed in the same frame can still replace
      // power below.
      if (Input.isPressed(16384))
      {
        velX = 0;
        power = 100;
        playAnimation(ATTACK);
        busy = true;
      }
      // cast returns true only for a strike, so a heal leaves the hero free to move.
      for (int n = 0; n < skills.length; n++)
      {
        if (Input.isPressed(SKILL_KEYS[n]) && skills[n] != null && cast(SkillData.table[skills[n].id]))
        {
          velX = 0;
          busy = true;
        }
      }
    }
    else if (busy && grounded)
    {
      // While busy on the ground he stands still; in the air he keeps his speed.
      velX = 0;
    }
    move();
    if (animation == ATTACK)
    {
      meleeAttack();
    }
    if (landed)
    {
      jumps = 0;
    }
    else if (!grounded && jumps == 0)
    {
      // Walking off a ledge uses up the first jump.
      jumps = 1;
    }
    if (!busy)
    {
      // Chosen after move, so the animation follows this frame's grounded flag and speed.
      int sequence = !grounded ? JUMPING : velX != 0 ? WALKING : STAND;
      if (sequence != animation)
      {
        playAnimation(sequence);
      }
    }
    return true;
  }

  /**
   * Uses a skill, a SkillData.table row, paying its mana: a strike is the hero's blow at the
   * skill's power, a heal gives its power in percent of max life over HEAL_FRAMES frames. True
   * when the strike starts; without the mana a message tells so.
   */
  private boolean cast(short[] skill)
  {
    // skill[1] is the mana cost, skill[3] the power, and skill[5] equal to 1 marks a heal.
    if (stats[2] < skill[1])
    {
      showMessage(0, "魔法不足", (byte)1);
      return false;
    }
    stats[2] -= skill[1];
    if (skill[5] == 1)
    {
      // Power is a percent of max life: at 200 max life a power of 30 adds 60, stacked onto any
      // heal still owed.
      heal += stats[1] * skill[3] / 100;
      healTimer = HEAL_FRAMES;
      return false;
    }
    power = skill[3];
    playAnimation(ATTACK);
    return true;
  }

  /** Uses the hero's timed effect one frame on: a heal's share of life, while he lives. */
  public void applyHeal()
  {
    // Gives an even share of what is owed for each remaining frame, rounded down: a heal of 60
    // with healTimer 20 gives 60 / 21 = 2, and at healTimer 0 the whole rest is given.
    int share = heal / (healTimer + 1);
    heal -= share;
    // A dead hero's share is still taken off the owed heal, so it is not paid out later.
    if (stats[0] > 0)
    {
      stats[0] = (short)Math.min(stats[0] + share, stats[1]);
    }
  }

  /** Leaves the role the hero had in a step sequence. */
  public void leaveSequence()
  {
    stepOrder = -1;
  }

  /** Keeps the turret within reach of the hero's blows. */
  public void track(Actor turret)
  {
    tracked = turret;
  }

  /**
   * The hero's blow: on its trigger frame the attack box hits every enemy it touches that can be
   * hit (trait 1), and the tracked turret. A guarding enemy staggers instead; a blow struck in
   * the air knocks down and back, any other makes the enemy flinch unless it is immune.
   */
  public void meleeAttack()
  {
    if (!atTriggerFrame())
    {
      return;
    }
    // Walks the live actors as a linked list from activeHead through actorNext and stops at a
    // negative index.
    for (int i = MainCanvas.activeHead; i >= 0; i = MainCanvas.actorNext[i])
    {
      Actor foe = MainCanvas.actors[i];
      // Skips the hero himself, actors without kind 1, the dead, those not in a state of mask
      // 0x80000008, and any the attack box does not touch.
      if (foe == this || !foe.hasKind(1) || foe.stats[0] <= 0 || !foe.hasState(0x80000008) || !touches(foe))
      {
        continue;
      }
      if (isBlocking(foe, facing))
      {
        foe.setSubState(1);
        foe.setState(HIT);
        continue;
      }
      // Set before takeHit, so the foe can tell who struck it.
      striker = this;
      // Damage is attack times power in percent: attack 10 at a power of 150 deals 15.
      if (foe.takeHit(stats[4] * power / 100))
      {
        if (!grounded)
        {
          foe.knockBack(0);
          foe.playAnimation(2);
        }
        else if (!foe.immune[0])
        {
          foe.playAnimation(0);
        }
      }
    }
    // The turret counts only while its shellIndex is not negative and it has life left.
    if (tracked != null && tracked.shellIndex >= 0 && tracked.stats[0] > 0 && touches(tracked))
    {
      tracked.setState(HIT);
    }
  }

  /**
   * Takes the experience and gold of a defeated enemy, more for a higher level (stats[37]), and
   * goes up a level each time the experience reaches the next level's need: more health, mana,
   * attack and defense, healed in full, and a skill point.
   */
  void defeated(Actor foe)
  {
    // A foe at level 0 or below counts as level 1; a level 3 foe gives 15 gold and 60 experience.
    int level = Math.max(1, foe.stats[37]);
    money += GOLD * level;
    stats[35] += EXPERIENCE * level;
    String text = "经验+" + EXPERIENCE * level + " 金+" + GOLD * level;
    if (levelUp())
    {
      text = "升到" + levelText + "级";
    }
    showMessage(1, text, (byte)1);
  }

  /** Goes up a level while the experience reaches the next level's need; true if it did. */
  boolean levelUp()
  {
    boolean up = false;
    // Can raise several levels at once: at level 1 with a need of 100, 330 experience reaches
    // level 2 with 230 left, then level 3 with 30 left and a need of 300.
    while (stats[35] >= stats[11])
    {
      stats[35] -= stats[11];
      stats[19]++;
      stats[11] = (short)(100 * stats[19]);
      stats[36]++;
      // Max life rises by 20 and life is set to the new max; mana likewise rises by 10.
      stats[0] = stats[1] += 20;
      stats[2] = stats[3] += 10;
      stats[4] += 2;
      stats[5]++;
      levelText = String.valueOf(stats[19]);
      up = true;
    }
    return up;
  }

  /** Draws the hero, blinking while a blow leaves him invincible. */
  public void draw(javax.microedition.lcdui.Graphics g)
  {
    // Drawing is skipped while bit 1 of invincible is set, so as the value steps by one the hero
    // shows and hides in runs of two.
    if ((invincible & 2) == 0)
    {
      super.draw(g);
    }
  }

  /** Takes the hero loaded from a save; MainCanvas places him itself. */
  public void loadFrom(Hero saved)
  {
    // Only the stats array is copied; the tables and the skills array become the very objects
    // saved holds, so a change through either hero shows in both.
    System.arraycopy(saved.stats, 0, stats, 0, stats.length);
    money = saved.money;
    levelText = saved.levelText;
    itemTable = saved.itemTable;
    materials = saved.materials;
    skills = saved.skills;
    facing = saved.facing;
    died = false;
    heal = 0;
  }

  /**
   * Writes the hero's save record: stats, money, position, level text, then the items and the
   * materials by their keys (an Integer or a String) and the skills, each as type, id and data.
   */
  public void write(DataOutputStream out) throws IOException
  {
    // The order of these writes is the save format, and read takes the fields back in that same
    // order.
    for (int n = 0; n < stats.length; n++)
    {
      out.writeShort(stats[n]);
    }
    out.writeLong(money);
    out.writeInt(posX);
    out.writeInt(posY);
    out.writeByte(facing);
    out.writeUTF(levelText);
    writeTable(out, itemTable);
    writeTable(out, materials);
    for (int n = 0; n < skills.length; n++)
    {
      writeItem(out, skills[n]);
    }
  }

  private static void writeTable(DataOutputStream out, Hashtable table) throws IOException
  {
    // Each entry is written as a flag that tells an Integer key from a String one, then the key as
    // text, then the item.
    out.writeShort(table.size());
    for (Enumeration keys = table.keys(); keys.hasMoreElements();)
    {
      Object key = keys.nextElement();
      out.writeBoolean(key instanceof Integer);
      out.writeUTF(key.toString());
      writeItem(out, (Attribute)table.get(key));
    }
  }

  private static void writeItem(DataOutputStream out, Attribute item) throws IOException
  {
    // Type -1 stands for no item and ends the record there; otherwise the id, the data length and
    // the data follow.
    out.writeShort(item == null ? -1 : item.type);
    if (item != null)
    {
      out.writeShort(item.id);
      out.writeShort(item.data.length);
      for (int n = 0; n < item.data.length; n++)
      {
        out.writeShort(item.data[n]);
      }
    }
  }

  /** Reads what write wrote. */
  public void read(DataInputStream in) throws IOException
  {
    for (int n = 0; n < stats.length; n++)
    {
      stats[n] = in.readShort();
    }
    money = in.readLong();
    posX = in.readInt();
    posY = in.readInt();
    facing = in.readByte();
    levelText = in.readUTF();
    // Entries are put into the tables the hero already has; those tables are not emptied first.
    readTable(in, itemTable);
    readTable(in, materials);
    for (int n = 0; n < skills.length; n++)
    {
      skills[n] = readItem(in);
    }
  }

  private static void readTable(DataInputStream in, Hashtable table) throws IOException
  {
    for (int n = in.readShort(); n > 0; n--)
    {
      boolean number = in.readBoolean();
      String key = in.readUTF();
      // A flagged key is parsed back into an Integer, so every key keeps its type across a save.
      table.put(number ? Integer.valueOf(key) : key, readItem(in));
    }
  }

  private static Attribute readItem(DataInputStream in) throws IOException
  {
    short type = in.readShort();
    if (type < 0)
    {
      return null;
    }
    Attribute item = Attribute.create(type, in.readShort());
    item.data = EntityTypes.shorts(in, in.readShort());
    return item;
  }

  /** Items (equipment, medicines, wines, quest items) and materials (gems) by id. */
  public Hashtable itemTable = new Hashtable();
  public Hashtable materials = new Hashtable();
  public Attribute[] skills = new Attribute[4];

  /**
   * The new hero's belongings: a worn sword, coat and charm, a sword and an armour to change to, a
   * sword above his level, medicines, wines, a quest item, gems, the two starting skills of
   * EventLog.startSkills with six skill points, and 500 money.
   */
  public void startInventory()
  {
    // Fresh tables, so no items from an earlier game carry over.
    itemTable = new Hashtable();
    materials = new Hashtable();
    skills = new Attribute[] { EventLog.startSkills[0], EventLog.startSkills[1], null, null };
    // A repeated id raises one entry's count through put instead of adding another entry.
    int[] items = { 0, 1, 2, 3, 4, 5, 0x1000, 0x1000, 0x1000, 0x1001, 0x1004, 0x1004, 0x1010 };
    for (int n = 0; n < items.length; n++)
    {
      addItem(Attribute.create((short)1, items[n]));
    }
    for (int n = 0; n < 6; n++)
    {
      // n % 3 cycles through the ids 0x1008, 0x1009 and 0x100A, adding each of them twice.
      addMaterial(Attribute.create((short)0, 0x1008 + n % 3));
    }
    // Wears ids 0, 3 and 5; equip refuses any of them needing more than level 1, and that item
    // stays in the bag.
    equip(get(itemTable, 0));
    equip(get(itemTable, 3));
    equip(get(itemTable, 5));
    // Comes after equipping, so life and mana fill the maxima the gear raised.
    stats[0] = stats[1];
    stats[2] = stats[3];
    stats[36] = 6;
    money = 500;
  }

  private static Attribute get(Hashtable table, int id)
  {
    return (Attribute)table.get(String.valueOf(id));
  }

  /** Uses the owned item of this id (a medicine or wine); false when there is none. */
  public boolean useItemById(int itemId)
  {
    Attribute item = get(itemTable, itemId);
    if (item == null)
    {
      return false;
    }
    useItem(item);
    return true;
  }

  /**
   * Wears an item in place of the one of its kind, adding its stats; false, wearing nothing new,
   * when the item needs a higher level than the hero has.
   */
  public boolean equip(Attribute item)
  {
    // stats[19] is the hero's level, so an item needing level 2 returns false at level 1.
    if (item.getLevel() > stats[19])
    {
      return false;
    }
    // stats[20 + type] holds the worn id of that type; taking the old item off first removes its
    // stats before the new ones are added.
    Attribute worn = get(itemTable, stats[20 + item.getType()]);
    if (worn != null)
    {
      unequip(worn);
    }
    addStats(item.getStats(), 1);
    stats[20 + item.getType()] = item.id;
    return true;
  }

  /** Takes a worn item off, with its stats. */
  public void unequip(Attribute item)
  {
    if (stats[20 + item.getType()] == item.id)
    {
      addStats(item.getStats(), -1);
      stats[20 + item.getType()] = -1;
    }
  }

  /** Adds stats times sign to the hero's, keeping life and mana within their maximums. */
  private void addStats(short[] gain, int sign)
  {
    for (int n = 0; n < gain.length; n++)
    {
      // gain[n] adds to stats[n], so an item's stats must use the hero's stat indices.
      stats[n] += sign * gain[n];
    }
    // A lowered maximum can leave life or mana above it, so both are cut back.
    stats[0] = (short)Math.min(stats[0], stats[1]);
    stats[2] = (short)Math.min(stats[2], stats[3]);
  }

  /** Uses up count of an item or material, such as an inlaid gem. */
  public void consume(int id, int count)
  {
    // Looks in materials first; the id must be owned in one of the two tables.
    take(materials.containsKey(String.valueOf(id)) ? materials : itemTable, id, count);
  }

  private static void take(Hashtable table, int id, int count)
  {
    Attribute owned = get(table, id);
    // data[0] is the owned count; at 0 or below the entry is removed, and get returns null for
    // that id afterwards.
    owned.data[0] -= count;
    if (owned.data[0] <= 0)
    {
      table.remove(String.valueOf(id));
    }
  }

  /** Drinks a medicine (life) or wine (mana), up to the maximum. */
  public void useItem(Attribute item)
  {
    // Type 2 restores life (stats[0], capped by stats[1]) and any other type restores mana
    // (stats[2], capped by stats[3]): 80 of 100 life with a heal of 50 ends at 100.
    int stat = item.getType() == 2 ? 0 : 2;
    stats[stat] = (short)Math.min(stats[stat] + item.getHeal(), stats[stat + 1]);
    take(itemTable, item.id, 1);
  }

  /** Gives up sold items; ForgeScreen pays for them. */
  public void sellItem(Attribute item, int count)
  {
    take(itemTable, item.id, count);
  }

  public void sellMaterial(Attribute item, int count)
  {
    take(materials, item.id, count);
  }

  public void addMoney(int amount)
  {
    money += amount;
  }

  /** Adds one of an item, such as a shop's goods. */
  public void addItem(Attribute item)
  {
    put(itemTable, item);
  }

  public void addMaterial(Attribute item)
  {
    put(materials, item);
  }

  private static void put(Hashtable table, Attribute item)
  {
    // A new id is stored as a fresh Attribute of item's type and id, not as item itself, so its
    // count starts from what create sets; an id already owned gets data[0] raised by one.
    Attribute owned = get(table, item.id);
    if (owned == null)
    {
      table.put(String.valueOf(item.id), Attribute.create(item.type, item.id));
      return;
    }
    owned.data[0]++;
  }

  /** The worn items, which gems are inlaid into; null when nothing is worn. */
  public Attribute[] getInlayableItems()
  {
    // Weapon, armour and accessory come from stats[20], stats[21] and stats[24]; the loop packs
    // the non-null ones to the front of the same array.
    Attribute[] worn = { get(itemTable, stats[20]), get(itemTable, stats[21]), get(itemTable, stats[24]) };
    int count = 0;
    for (int n = 0; n < worn.length; n++)
    {
      if (worn[n] != null)
      {
        worn[count++] = worn[n];
      }
    }
    if (count == 0)
    {
      return null;
    }
    Attribute[] items = new Attribute[count];
    System.arraycopy(worn, 0, items, 0, count);
    return items;
  }

  /** How many gems the hero has that fit the item. */
  public int getGemCount(Attribute item)
  {
    // The gem's material id is 0x1000 combined with the item's gem id; a missing entry counts as
    // 0.
    Attribute gems = get(materials, 0x1000 | item.getGemId());
    return gems == null ? 0 : gems.getCount();
  }
}
