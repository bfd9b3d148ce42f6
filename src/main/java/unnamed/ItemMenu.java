package unnamed;

/**
 * The list behind every character-screen page. Compile-only until the character screen issue
 * fills it.
 */
public class ItemMenu
{
  public static ItemMenu instance = new ItemMenu();

  public void setMode(int mode, boolean fromStart)
  {
  }

  public boolean update()
  {
    return false;
  }

  public Attribute getSelected()
  {
    return null;
  }

  public Attribute getItem(int index)
  {
    return null;
  }

  public int getSelectedIndex()
  {
    return 0;
  }

  public int getCount()
  {
    return 0;
  }

  public int getCursorRow()
  {
    return 0;
  }

  public int getScrollOffset()
  {
    return 0;
  }

  public int getVisibleRows()
  {
    return 1;
  }

  public void select(short index)
  {
  }

  public void refresh()
  {
  }

  public void reset()
  {
  }
}
