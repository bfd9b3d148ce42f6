/*
 * Drives the game inside the headless emulator for the tests: start launches it once and polls
 * until the midlet and its canvas exist, and every other helper either reads static or public
 * fields through reflection or calls the canvas's key and pointer handlers by name. The static
 * midlet and canvas fields are shared by all tests in a run, so start must have run before cls,
 * call on the canvas, key, hold or tap. Timing rests on 50 ms frames: key and tap wait until
 * Input's latched and pressed fields are both zero and then one frame more, while waitScreen polls
 * MainCanvas.screenId against a deadline.
 */
package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/**
 * Starts the game in the headless emulator, as the README does, and reaches into it. The emulator
 * loads the game with its own class loader, so the game's classes are reached by name.
 */
final class Game
{
  /**
   * Key codes as the canvas's keyPressed receives them; InputTest shows Input.toBit turning -1 to
   * -7 into the game's key bits.
   */
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
  /**
   * Null until start has seen the emulator's current midlet; cls needs it set.
   */
  static MIDlet midlet;
  /**
   * The canvas object read from game.CMIDlet's static field canvas; all key and pointer calls go
   * to it.
   */
  static Object canvas;

  static void start() throws Exception
  {
    // A second call returns at once, so every test in one run shares one emulator and one game,
    // and its state carries over.
    if (midlet != null)
    {
      return;
    }
    // The record store is kept in memory, so saves last only as long as this process; the 240 by
    // 320 screen is the size the pixel checks assume.
    Headless.main(new String[] {"--rms", "memory", "--resizableDevice", "240", "320", "game.CMIDlet"});
    // At most 100 polls of 50 ms, about five seconds; if the game is still not up, start returns
    // with a null field and the next helper fails.
    for (int n = 0; n < 100 && (midlet == null || canvas == null); n++)
    {
      Thread.sleep(50);
      midlet = MIDletBridge.getCurrentMIDlet();
      canvas = midlet == null ? null : get("game.CMIDlet", "canvas");
    }
  }

  /**
   * Starts the game and answers the sound question with no, which leads to the main menu; from
   * play it goes back through the pause menu.
   */
  static void toMainMenu() throws Exception
  {
    start();
    // Right soft is pressed up to five times until the screen is 2, 4, 0 or 22; on the sound
    // question (22) right soft answers no.
    for (int n = 0; n < 5 && screen() != 2 && screen() != 4 && screen() != 0 && screen() != 22; n++)
    {
      key(RIGHT_SOFT);
    }
    // On the play screen (4) left soft opens the pause menu, up wraps to its last entry, the first
    // fire asks and the second confirms the way back to the main menu.
    if (screen() == 4)
    {
      key(LEFT_SOFT);
      key(UP);
      key(FIRE);
      key(FIRE);
    }
    if (screen() == 2)
    {
      return;
    }
    // Otherwise the logo (0) may still run: wait up to five seconds for the sound question, answer
    // it with right soft, then expect the main menu.
    waitScreen(22, 5000);
    key(RIGHT_SOFT);
    waitScreen(2, 1000);
  }

  /** From the main menu (without a save) starts a new game and waits for the play screen. */
  static void newGame() throws Exception
  {
    toMainMenu();
    // Moves the cursor up to the first entry; the loop ends only once menuIndex reads 0.
    while (getInt("MainCanvas", "menuIndex") != 0)
    {
      key(UP);
    }
    key(FIRE);
    // Loading may take up to 15 seconds before screen 4 shows.
    waitScreen(4, 15000);
    // The loading screen's last frame clears the keys after it switched to play.
    frames(5);
  }

  static Class<?> cls(String name) throws Exception
  {
    // A name without a dot gets the package prefix, so "MainCanvas" becomes unnamed.MainCanvas;
    // the class is loaded and initialized through the midlet's loader, so midlet must be set.
    return Class.forName(name.indexOf('.') < 0 ? "unnamed." + name : name, true, midlet.getClass().getClassLoader());
  }

  static Object get(String cls, String field) throws Exception
  {
    // Before the midlet exists the name is resolved as given with the test's own loader; only
    // static fields can be read, as the field is read from null.
    Field f = (midlet == null ? Class.forName(cls) : cls(cls)).getDeclaredField(field);
    f.setAccessible(true);
    return f.get(null);
  }

  static int getInt(String cls, String field) throws Exception
  {
    return ((Number)get(cls, field)).intValue();
  }

  static Object call(Object target, String method, Object... args) throws Exception
  {
    // Only public methods are searched, matched by name and argument count, and the first match is
    // invoked; boxed ints such as key codes are unboxed for int parameters.
    for (Method m : target.getClass().getMethods())
    {
      if (m.getName().equals(method) && m.getParameterTypes().length == args.length)
      {
        return m.invoke(target, args);
      }
    }
    throw new NoSuchMethodException(method);
  }

  /** An instance field of a game object, as an int when it is a number. */
  static int field(Object obj, String name) throws Exception
  {
    // Only public fields, looked up on the object's runtime class.
    return ((Number)obj.getClass().getField(name).get(obj)).intValue();
  }

  static void set(Object obj, String name, Object value) throws Exception
  {
    obj.getClass().getField(name).set(obj, value);
  }

  static Object hero() throws Exception
  {
    return get("MainCanvas", "player");
  }

  /** Holds a key down for some frames. */
  static void hold(int code, int n) throws Exception
  {
    // The key stays down for n frames of 50 ms, and two frames after the release let the game see
    // it go up.
    call(canvas, "keyPressed", code);
    frames(n);
    call(canvas, "keyReleased", code);
    frames(2);
  }

  static int screen() throws Exception
  {
    return getInt("MainCanvas", "screenId");
  }

  /** Presses and releases a key, and waits until the game has taken it. */
  static void key(int code) throws Exception
  {
    // Both calls happen at once; InputTest shows a press and release within one frame still counts
    // as a press.
    call(canvas, "keyPressed", code);
    call(canvas, "keyReleased", code);
    settle();
  }

  static void tap(int x, int y) throws Exception
  {
    // Settling after the press and again after the release lets the game take each event before
    // the next one arrives.
    call(canvas, "pointerPressed", x, y);
    settle();
    call(canvas, "pointerReleased", x, y);
    settle();
  }

  /**
   * Waits until the game has taken the keys pressed so far, and a frame more: under load a frame can
   * take longer than the 50 ms it aims at.
   */
  static void settle() throws Exception
  {
    // Polls every 5 ms for at most 400 times, about two seconds, then sleeps one 50 ms frame.
    for (int n = 0; n < 400 && (getInt("Input", "latched") != 0 || getInt("Input", "pressed") != 0); n++)
    {
      Thread.sleep(5);
    }
    frames(1);
  }

  static void frames(int n) throws InterruptedException
  {
    // Time only, not the game's frame count: frames(30) sleeps 1.5 seconds.
    Thread.sleep(50L * n);
  }

  static void waitScreen(int id, long ms) throws Exception
  {
    long end = System.currentTimeMillis() + ms;
    // Polls every 20 ms; a screen that is reached and left again between polls can be missed.
    while (screen() != id && System.currentTimeMillis() < end)
    {
      Thread.sleep(20);
    }
    // The screen is read again after the deadline, so the error names the screen actually shown.
    if (screen() != id)
    {
      throw new AssertionError("screen " + screen() + " instead of " + id);
    }
  }

  /** The colour of a pixel of the emulator's screen, without alpha. */
  static int pixel(int x, int y)
  {
    // Reads a single pixel of the display image into a one-element array.
    Image img = ((J2SEDeviceDisplay)DeviceFactory.getDevice().getDeviceDisplay()).getDisplayImage();
    int[] rgb = new int[1];
    img.getRGB(rgb, 0, 1, x, y, 1, 1);
    // The mask keeps the low 24 bits, so 0xFF3060C0 compares as 0x3060C0.
    return rgb[0] & 0xFFFFFF;
  }
}
