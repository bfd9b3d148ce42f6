package unnamed;

/**
 * Sound effects and the boss health bar that the HUD draws.
 */
public class Sfx
{
  /** The boss bar's full and current health; max 0 hides the bar. */
  public static int max;
  public static int value;

  /**
   * Plays effect sound n; the second value is the effect's sound-bank entry.
   */
  public static void play(int n, int entry)
  {
    SoundControl.play(n, false);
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
