/*
 * Static counters and checks: incrementActive counts activations and prints the count when logging
 * is on, and check throws IllegalStateException on a false condition.
 */
package unnamed;

/**
 * The actor pool's bookkeeping: the count of active actors, the debug log switch and the
 * assertions MainCanvas makes on its lists.
 */
public class ActorPool
{
  /** Logging on. */
  public static boolean logging = false;
  /** Active actors. */
  public static int activeCount;

  /** Counts one more active actor. */
  public static void incrementActive()
  {
    activeCount++;
    if (logging)
    {
      log(" ++ _active_actors_count " + activeCount);
    }
  }

  public static void log(String message)
  {
    System.out.println(message);
  }

  public static void check(boolean condition, String message)
  {
    if (!condition)
    {
      throw new IllegalStateException(message);
    }
  }
}
