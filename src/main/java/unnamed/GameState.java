/*
 * One static flag, read and written by other classes between frames.
 */
package unnamed;

/**
 * Shared game flags: bossDying is set while a boss plays its death, and the hero takes no hits
 * meanwhile.
 */
public class GameState
{
  public static boolean bossDying;
}
