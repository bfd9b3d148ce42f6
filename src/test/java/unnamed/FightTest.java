/*
 * Plays one fight end to end from a new game. The hero is placed at x 540 near actor 4, and the
 * fire key is pressed, at most 40 times, until the hero's s[35] becomes non-zero.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FightTest
{
  @Test
  public void heroStrikesTheMonsterDownAndTakesItsReward() throws Exception
  {
    Game.newGame();
    Object hero = Game.hero();
    Fight.place(hero, 540, 288, 1);
    Game.frames(5);
    Object monster = Fight.actor(4);
    short[] health = Fight.stats(monster);
    int full = health[1];
    long money = (Long)Fight.get(hero, "money");
    for (int n = 0; n < 40 && Fight.stats(hero)[35] == 0; n++)
    {
      Game.key(Game.FIRE);
    }
    // Then the monster's life must be 0, s[35] 20 and money 5 higher, and 20 frames later index 4
    // of actorSlots must be negative.
    assertTrue(full > 0 && health[0] == 0);
    assertEquals(20, Fight.stats(hero)[35]);
    assertEquals(money + 5, Fight.get(hero, "money"));
    Game.frames(20);
    assertTrue(((short[])Game.get("MainCanvas", "actorSlots"))[4] < 0);
  }
}
