/*
 * Starts and stops looping background music through SoundControl, which also cuts any effect
 * sound.
 */
package unnamed;

/**
 * The background music: start(n) plays sound n in a loop when sound is on, stop() stops it.
 */
public class Vibrator
{
  public static void start(int n)
  {
    SoundControl.play(n, true);
  }

  public static void stop()
  {
    SoundControl.stop();
  }
}
