package unnamed;

/**
 * The fighting kinds that are not Player's six. Compile-only until the fighting issue fills it.
 */
public class MonsterActor extends Actor
{
}
