/*
 * getInstance creates the single Engine on the first call and returns the same one afterwards.
 */
package unnamed;

/**
 * The one engine object MainCanvas keeps.
 */
public class Engine
{
  private static Engine engine;

  public static Engine getInstance()
  {
    if (engine == null)
    {
      engine = new Engine();
    }
    return engine;
  }
}
