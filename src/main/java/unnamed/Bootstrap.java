/*
 * Holds only an empty constructor, so creating one does nothing.
 */
package unnamed;

/**
 * Start-up work the constructor of MainCanvas runs once.
 */
public class Bootstrap
{
  public Bootstrap()
  {
  }
}
