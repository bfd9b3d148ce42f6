/*
 * Uses skills with the number keys in a new game: the hero and a monster (actor 4) are placed side
 * by side, '1' strikes for 10 mana and '3' heals for 15, and the test checks mana, the monster's
 * life and the hero's life against the damage and heal rules. In the hero's stats s[0] and s[1]
 * are life and its maximum, s[2] and s[3] mana and its maximum, and s[4] attack.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SkillTest
{
  @Test
  public void keysOneAndThreeStrikeAndHealForManaAndTooLittleManaSaysSo() throws Exception
  {
    Game.newGame();
    Object hero = Game.hero();
    short[] s = Fight.stats(hero);
    s[6] = 0;
    Fight.place(hero, 540, 288, 1);
    Game.frames(5);
    Object monster = Fight.actor(4);
    Fight.place(monster, 556, 288, -1);
    short[] health = Fight.stats(monster);
    int full = health[0];
    // Skill 0 strikes at 150% of the attack for 10 mana.
    Game.key('1');
    Game.frames(15);
    assertEquals(s[3] - 10, s[2]);
    // The monster's defence is its stats[5] plus its defense field.
    int defense = health[5] + (Short)Fight.get(monster, "defense");
    // For example attack 20 deals 30 minus defence, taken from the full life.
    assertEquals(full - (s[4] * 150 / 100 - defense), health[0]);
    // Skill 1 heals 20% of max life over the next frames for 15 mana.
    Fight.place(hero, 100, 288, 1);
    s[0] = 20;
    Game.key('3');
    // Right after the key the heal has begun but not finished.
    assertTrue(s[0] > 20 && s[0] < 20 + s[1] / 5);
    Game.frames(30);
    // 20 plus a fifth of max life: with a maximum of 100, life ends at 40.
    assertEquals(20 + s[1] / 5, s[0]);
    // Both skills together cost 10 plus 15 mana.
    assertEquals(s[3] - 25, s[2]);
    // 5 mana is less than the strike's 10, so it shows the too-little-mana message and takes
    // nothing.
    s[2] = 5;
    Game.key('1');
    assertEquals("魔法不足", Game.get("Hud", "message"));
    assertEquals(5, s[2]);
  }
}
