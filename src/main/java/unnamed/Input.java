/*
 * Turns key codes into bits and splits them into held keys and one-frame presses: setHeld latches
 * bits that are new since its last call, nextFrame moves them into pressed, and isPressed and
 * isHeld read the result. nextFrame must run once at the start of each frame, before any reader,
 * for a press to last exactly one frame.
 */
package unnamed;

/**
 * Key state as bit masks: 1 up, 2 down, 4 left, 8 right, 16 key 0, 1024 '*', 2048 '#', 4096 left
 * soft key, 8192 right soft key, 16384 fire. A press shows in isPressed for the one frame that
 * follows it; held keys show in isHeld until they are released.
 */
public class Input
{
  /** Keys held now. A bit set here by hand, and not by setHeld, also counts as a press. */
  public static int held;
  /** The mask last handed to setHeld. */
  private static int lastHeld;
  /** Presses since the last frame started. */
  private static int latched;
  /** Presses of this frame. */
  private static int pressed;

  public static void setHeld(int keys)
  {
    // Only bits absent from the previous mask latch, so a key kept down counts as one press:
    // calling setHeld(4) twice latches 4 once.
    latched |= keys & ~lastHeld;
    lastHeld = keys;
  }

  /**
   * Starts a frame: the presses since the last frame become this frame's presses.
   */
  public static void nextFrame()
  {
    // pressed is replaced, not merged, so a press lasts only the frame after it.
    pressed = latched;
    latched = 0;
  }

  public static boolean isPressed(int mask)
  {
    return ((pressed | held & ~lastHeld) & mask) != 0;
  }

  public static boolean isHeld(int mask)
  {
    return (held & mask) != 0;
  }

  public static boolean anyKeyPressed()
  {
    return (pressed | held & ~lastHeld) != 0;
  }

  /**
   * Forgets the held keys and this frame's presses. Presses made since the frame started have not
   * acted yet, so they stay for the next frame.
   */
  public static void clear()
  {
    held = lastHeld = pressed = 0;
  }

  /**
   * Key codes -1 to -7 (up, down, left, right, fire, left soft, right soft) and the touch
   * handlers' 1 to 7 name the same keys. Digits 2, 4, 6 and 8 act as arrows and 5 as fire; the
   * other digits have their own bits for the hero's actions.
   */
  public static int toBit(int keyCode)
  {
    // An unknown code gives 0, which no mask matches.
    switch (keyCode)
    {
    case -1: case 1: case '2':
      return 1;
    case -2: case 2: case '8':
      return 2;
    case -3: case 3: case '4':
      return 4;
    case -4: case 4: case '6':
      return 8;
    case -5: case 5: case '5':
      return 16384;
    case -6: case 6:
      return 4096;
    case -7: case 7:
      return 8192;
    case '0':
      return 16;
    case '1':
      return 32;
    case '3':
      return 64;
    case '7':
      return 128;
    case '9':
      return 256;
    case '*':
      return 1024;
    case '#':
      return 2048;
    }
    return 0;
  }
}
