package unnamed;

/**
 * The skill table. Compile-only until the character screen issue fills it.
 */
public class SkillData
{
  public static short[][] table = new short[0][];
}
