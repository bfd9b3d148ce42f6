package unnamed;

/**
 * The background music: a(n) starts sound n in a loop when sound is on, a() stops it.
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
