/*
 * Test helpers that reach game state by reflection. field walks up the class chain so an actor's
 * inherited fields resolve, and the get, set and number helpers build on it. actor waits for the
 * camera to fill a record's slot, and step runs update, animate and syncSprite in that order as
 * one frame.
 */
package unnamed;

import java.lang.reflect.Field;

/**
 * Reaches the fighting actors of a running game: fields by name, actors by record id, a new game
 * and manual steps of an actor while the game is paused.
 */
final class Fight
{
  static Field field(Class<?> c, String name) throws Exception
  {
    // Each class's private fields are opened with setAccessible; a name that no class in the chain
    // declares raises NoSuchFieldException.
    for (; c != null; c = c.getSuperclass())
    {
      try
      {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
      }
      catch (NoSuchFieldException ex)
      {
      }
    }
    throw new NoSuchFieldException(name);
  }

  static Object get(Object o, String name) throws Exception
  {
    return field(o.getClass(), name).get(o);
  }

  static int i(Object o, String name) throws Exception
  {
    return ((Number)get(o, name)).intValue();
  }

  static void set(Object o, String name, Object value) throws Exception
  {
    field(o.getClass(), name).set(o, value);
  }

  static void setStatic(String cls, String name, Object value) throws Exception
  {
    field(Game.cls(cls), name).set(null, value);
  }

  static short[] stats(Object o) throws Exception
  {
    return (short[])get(o, "stats");
  }

  /** The actor of a record of the scene, once the camera has brought it in. */
  static Object actor(int id) throws Exception
  {
    short[] slots = (short[])Game.get("MainCanvas", "actorSlots");
    // Waits at most 60 frames while the slot is negative; a slot still negative after that makes
    // the array lookup below throw.
    for (int n = 0; n < 60 && slots[id] < 0; n++)
    {
      Game.frames(1);
    }
    return ((Object[])Game.get("MainCanvas", "actors"))[slots[id]];
  }

  /** Puts an actor at a point in pixels, facing 1 (right) or -1. */
  static void place(Object a, int x, int y, int facing) throws Exception
  {
    set(a, "posX", x << 8);
    set(a, "posY", y << 8);
    set(a, "facing", facing);
  }

  /** One frame of an actor as MainCanvas runs it. */
  static void step(Object a) throws Exception
  {
    Game.call(a, "update");
    Game.call(a, "animate");
    Game.call(a, "syncSprite");
  }
}
