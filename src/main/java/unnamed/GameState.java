package unnamed;

/**
 * Shared game flags: bossDying is set while a boss plays its death.
 */
public class GameState
{
  public static boolean bossDying;
}
