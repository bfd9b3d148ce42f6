/*
 * Holds the six skills as fixed rows indexed by skill id. Each strike leads to the next strike two
 * ids on, and each heal leads to the next heal likewise, ending at -1.
 */
package unnamed;

/**
 * The skill table, by skill id: icon, mana cost, the id of the skill it becomes (-1 at the top),
 * power in percent (of attack for a strike, of max life for a heal), level, kind (0 strike, 1
 * heal) and the points it needs to become the next one. The hero starts with skills 0 and 1.
 */
public class SkillData
{
  /**
   * Skill 0, for example, costs 10 mana, hits for 150% of attack and becomes skill 2 after 2
   * points.
   */
  public static short[][] table =
  {
    { 20, 10, 2, 150, 1, 0, 2 },
    { 21, 15, 3, 20, 1, 1, 2 },
    { 22, 14, 4, 200, 2, 0, 3 },
    { 23, 20, 5, 30, 2, 1, 3 },
    { 24, 18, -1, 260, 3, 0, 0 },
    { 25, 26, -1, 45, 3, 1, 0 },
  };
  /** Name and description by skill id. */
  static final String[][] texts =
  {
    { "烈焰斩", "挥出带火的一刀，伤害为攻击的150%。" },
    { "回春术", "恢复最大生命的20%。" },
    { "烈焰斩·贰", "火势更猛，伤害为攻击的200%。" },
    { "回春术·贰", "恢复最大生命的30%。" },
    { "烈焰斩·叁", "烈焰冲天，伤害为攻击的260%。" },
    { "回春术·叁", "恢复最大生命的45%。" },
  };
}
