/*
 * Builds the list for one mode from the hero's tables and keeps a selection and a scroll offset
 * for each mode, so a page left and opened again finds the same row. setMode and refresh rebuild
 * the list, while update and select move the selection through choose, which keeps the selected
 * row inside the visible window and tells Layout which text scrolls. Drawing code reads the list
 * through getItem, getCursorRow and getScrollOffset.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The list behind every character-screen page. Modes: 0 the worn weapon, armour and accessory
 * (null where none); 1 to 3 a back row (null) and the other weapons, armours or accessories; 4 to
 * 7 the bag's medicines and wines, materials, equipment not worn and quest items; 8 and 9 the
 * shop's medicines and wines and its gems; 10 the skills. Each mode keeps its own selection.
 */
public class ItemMenu
{
  public static ItemMenu instance = new ItemMenu();
  /** Rows each mode shows at once. */
  private static final byte[] ROWS = { 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 3 };
  /** Item kinds each mode lists, as bits 1 << kind. */
  private static final byte[] KINDS = { 0, 1, 2, 16, 12, 64, 19, 32, 12, 64, 0 };
  private int mode;
  private Vector items = new Vector();
  /**
   * Indexed by mode, 0 to 10, like ROWS and KINDS.
   */
  private int[] selected = new int[11];
  private int[] scroll = new int[11];

  /** Shows a mode's list, at its first row when fromStart and else where it was left. */
  public void setMode(int mode, boolean fromStart)
  {
    this.mode = mode;
    if (fromStart)
    {
      selected[mode] = scroll[mode] = 0;
      Layout.selectText(0);
    }
    refresh();
  }

  /** Moves the selection with up and down, wrapping at the ends; true when it moved. */
  public boolean update()
  {
    int count = items.size();
    // Mask 3 is up or down; an empty list never moves.
    if (count == 0 || !Input.isPressed(3))
    {
      return false;
    }
    // Up adds count - 1, which is minus one modulo count: with 5 entries, up from 0 gives 4 and
    // down from 4 gives 0.
    int n = selected[mode] + (Input.isPressed(1) ? count - 1 : 1);
    choose(n % count);
    return true;
  }

  private void choose(int index)
  {
    selected[mode] = index;
    // Scrolls just far enough to show index: with 4 rows and scroll 0, index 5 gives scroll 2,
    // showing rows 2 to 5.
    scroll[mode] = Math.max(Math.min(scroll[mode], index), index - ROWS[mode] + 1);
    Layout.selectText(index);
  }

  public Attribute getSelected()
  {
    return getItem(selected[mode]);
  }

  /** The entry at an index of the list, null past its end. */
  public Attribute getItem(int index)
  {
    return index < items.size() ? (Attribute)items.elementAt(index) : null;
  }

  public int getSelectedIndex()
  {
    return selected[mode];
  }

  public int getCount()
  {
    return items.size();
  }

  /** The selected row among those shown. */
  public int getCursorRow()
  {
    return selected[mode] - scroll[mode];
  }

  public int getScrollOffset()
  {
    return scroll[mode];
  }

  public int getVisibleRows()
  {
    return ROWS[mode];
  }

  /** Selects a shown row, as a touch does; a row past the list's end is ignored. */
  public void select(short row)
  {
    if (scroll[mode] + row < items.size())
    {
      choose(scroll[mode] + row);
    }
  }

  /** Builds the list again from the hero's belongings, keeping the selection inside it. */
  public void refresh()
  {
    Hero hero = MainCanvas.player;
    Vector list = new Vector();
    // Mode 0 also runs the table loop below, but KINDS[0] is 0, so only the three worn entries
    // remain.
    if (mode == 0)
    {
      list.addElement(hero.itemTable.get(String.valueOf(hero.stats[20])));
      list.addElement(hero.itemTable.get(String.valueOf(hero.stats[21])));
      list.addElement(hero.itemTable.get(String.valueOf(hero.stats[24])));
    }
    else if (mode <= 3)
    {
      // A leading null row; add never moves an item past a null, so this row stays first.
      list.addElement(null);
    }
    if (mode == 10)
    {
      for (int n = 0; n < hero.skills.length; n++)
      {
        if (hero.skills[n] != null)
        {
          list.addElement(hero.skills[n]);
        }
      }
    }
    else if (mode >= 8)
    {
      for (int n = 0; n < Attribute.ITEMS.length; n++)
      {
        // The type is 9 - mode, so mode 8 makes type 1 items and mode 9 type 0 materials, one for
        // each row of Attribute.ITEMS.
        add(list, Attribute.create((short)(9 - mode), Attribute.ITEMS[n][0]), hero);
      }
    }
    else
    {
      Hashtable table = mode == 5 ? hero.materials : hero.itemTable;
      for (Enumeration e = table.elements(); e.hasMoreElements();)
      {
        add(list, (Attribute)e.nextElement(), hero);
      }
    }
    // built aside, so that a frame drawn meanwhile sees the whole old list or the whole new one
    items = list;
    // last is 0 for an empty list, so the selection falls back to 0.
    int last = Math.max(items.size() - 1, 0);
    // Clamps the scroll for a shorter list: 6 items in 4 rows allow a scroll of at most 2.
    scroll[mode] = Math.min(scroll[mode], Math.max(items.size() - ROWS[mode], 0));
    choose(Math.min(selected[mode], last));
  }

  /** Adds an item of the mode's kinds that is not worn, in the order of ids. */
  private void add(Vector list, Attribute item, Hero hero)
  {
    int kind = item.getType();
    // The item's kind must be one of the mode's bits, and a piece of equipment the hero is wearing
    // is left out.
    if ((KINDS[mode] & 1 << kind) == 0 || item.isEquipment() && hero.stats[20 + kind] == item.id)
    {
      return;
    }
    int n = list.size();
    // Inserts from the end in order of ascending id and stops at a null, so the back row stays on
    // top.
    while (n > 0 && list.elementAt(n - 1) != null && ((Attribute)list.elementAt(n - 1)).id > item.id)
    {
      n--;
    }
    list.insertElementAt(item, n);
  }

  /** Empties the list and forgets every mode's selection. */
  public void reset()
  {
    mode = 0;
    items = new Vector();
    selected = new int[11];
    scroll = new int[11];
  }
}
