package unnamed;

/**
 * The actor pool's bookkeeping: the count of active actors, the debug log switch and the
 * assertions MainCanvas makes on its lists.
 */
public class ActorPool
{
  /** Logging on. */
  public static boolean a = false;
  /** Active actors. */
  public static int f;

  /** Counts one more active actor. */
  public static void a()
  {
    f++;
    if (a)
    {
      a(" ++ _active_actors_count " + f);
    }
  }

  public static void a(String message)
  {
    System.out.println(message);
  }

  public static void a(boolean condition, String message)
  {
    if (!condition)
    {
      throw new IllegalStateException(message);
    }
  }
}
