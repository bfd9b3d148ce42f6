/*
 * Keeps the boss bar's health values for the HUD, and plays effect sounds together with a flash
 * frame counter.
 */
package unnamed;

/**
 * Sound effects with their flash, and the boss health bar that the HUD draws.
 */
public class Sfx
{
  /** The boss bar's full and current health; max 0 hides the bar. */
  public static int max;
  public static int value;
  /** Frames the effect's flash still shows. */
  static int effect;

  /**
   * Plays effect sound n and flashes the screen for the given frames. Called again while the
   * effect runs, it only makes the flash last.
   */
  public static void play(int n, int frames)
  {
    // The sound starts only when no flash is running, so repeated calls during a flash add no new
    // sound; each call resets the count.
    if (effect <= 0)
    {
      SoundControl.play(n, false);
    }
    effect = frames;
  }

  public static void setMax(int health)
  {
    max = value = health;
  }

  public static void setValue(int health)
  {
    value = health;
  }
}
