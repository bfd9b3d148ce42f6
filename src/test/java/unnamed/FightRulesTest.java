/*
 * Exercises the fight rules directly on the actors of one game, started once and left on screen 7.
 * Each test sets stats, positions and flags through the Fight and Game helpers, then calls the
 * actors' own methods (takeHit, onEvent, meleeAttack, move) or advances one actor at a time with
 * Fight.step. Positions are given in pixels when placed, but posX and posY hold 8.8 fixed point,
 * hence the shifts by 8. Tests share the hero and the game's actors, so heroReady restores the
 * hero before each one, and a test that needs one actor moves the other to x 300.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules fights rest on, tried on the actors of a paused game: damage, kills and levels, the
 * monster's choices, the hero's blows and moving against the map.
 */
public class FightRulesTest
{
  /**
   * State flag passed to hasState; a blow that lands sets it on the actor that took it.
   */
  static final int HIT = 0x40100000;
  static Object hero;

  @BeforeClass
  public static void pausedAmongTheEnemies() throws Exception
  {
    // The hero stands at x 620 on the floor row y 288 before actors 4 and 7 are fetched. After
    // five frames the left soft key must bring screen 7 before any test runs.
    Game.newGame();
    hero = Game.hero();
    Fight.place(hero, 620, 288, 1);
    Fight.actor(4);
    Fight.actor(7);
    Game.frames(5);
    Game.key(Game.LEFT_SOFT);
    Game.waitScreen(7, 1000);
  }

  @Before
  public void heroReady() throws Exception
  {
    // Restores what tests change on the shared hero: life and max life to 100, s[6] to 0 so no
    // blow of the hero is doubled (the damage test sets it to 100), and invincible to 0 so the
    // hero can be hit at once.
    short[] s = Fight.stats(hero);
    s[0] = s[1] = 100;
    s[6] = 0;
    Fight.set(hero, "invincible", 0);
  }

  static Object monster() throws Exception
  {
    // A new MonsterActor from its no-argument constructor, so each test gets stats of its own to
    // set.
    return Game.cls("MonsterActor").getConstructor().newInstance();
  }

  static boolean hit(Object actor, int attack) throws Exception
  {
    // takeHit answers whether the blow landed: false while invincible, at life 0, or for the hero
    // while bossDying is set.
    return (Boolean)Game.call(actor, "takeHit", attack);
  }

  @Test
  public void damageIsAttackLessDefenseAtLeastOneDoubledOnCriticalsAndStopsAtZero() throws Exception
  {
    Object foe = monster();
    short[] s = Fight.stats(foe);
    // With life 50, s[5] at 2 and defense at 1, every expected value fits attack less 3. A blow of
    // 10 leaves 43, and a blow of 2 still takes the least amount, 1.
    s[0] = 50;
    s[5] = 2;
    Fight.set(foe, "defense", (short)1);
    assertTrue(hit(foe, 10));
    assertEquals(43, s[0]);
    assertTrue((Boolean)Game.call(foe, "hasState", HIT));
    // The blow leaves it invincible for a while.
    assertFalse(hit(foe, 10));
    assertEquals(43, s[0]);
    // Each later hit first clears invincible so the blow can land.
    Fight.set(foe, "invincible", 0);
    hit(foe, 2);
    assertEquals(42, s[0]);
    Fight.set(foe, "invincible", 0);
    // With the hero as striker and its s[6] at 100 the blow is doubled: 2 × (20 − 3) = 34, leaving
    // 8.
    Fight.stats(hero)[6] = 100;
    Fight.setStatic("Actor", "striker", hero);
    hit(foe, 20);
    assertEquals(42 - 34, s[0]);
    Fight.set(foe, "invincible", 0);
    // 30 against 8 stops life at 0 rather than going below it, and a foe at 0 takes no further
    // hit.
    hit(foe, 30);
    assertEquals(0, s[0]);
    Fight.set(foe, "invincible", 0);
    assertFalse(hit(foe, 30));
    // While a boss dies the hero takes no hits.
    Fight.setStatic("GameState", "bossDying", true);
    assertFalse(hit(hero, 50));
    // bossDying is static, so it is cleared before the assertion; otherwise later tests would find
    // the hero unhittable.
    Fight.setStatic("GameState", "bossDying", false);
    assertEquals(100, Fight.stats(hero)[0]);
  }

  @Test
  public void aKillGivesExperienceAndGoldAndEnoughExperienceRaisesTheLevel() throws Exception
  {
    // Level 1, s[11] 100, s[35] 90 and s[36] 0 on the hero. The expected s[35] of 10 fits the
    // reward of 20 that FightTest sees: 90 + 20 = 110, less the 100 in s[11].
    short[] s = Fight.stats(hero);
    s[19] = 1;
    s[11] = 100;
    s[35] = 90;
    s[36] = 0;
    s[0] = 37;
    s[4] = 10;
    s[5] = 5;
    Fight.set(hero, "money", 0L);
    Object foe = monster();
    // The foe's s[37] is set to 1 before onEvent(4). That event must leave it in action 4 and pay
    // the hero 5.
    Fight.stats(foe)[37] = 1;
    Game.call(foe, "onEvent", 4);
    assertEquals(4, Fight.i(foe, "action"));
    assertEquals(5L, Fight.get(hero, "money"));
    // The level up gives level 2 in s[19] and in levelText, and doubles s[11] to 200. It adds one
    // point to s[36] and raises max life from 100 to 120, refilling life from 37 to that max. It
    // also raises s[4] from 10 to 12 and s[5] from 5 to 6, and puts a HUD message naming level 2.
    assertEquals(2, s[19]);
    assertEquals("2", Fight.get(hero, "levelText"));
    assertEquals(10, s[35]);
    assertEquals(200, s[11]);
    assertEquals(1, s[36]);
    assertEquals(120, s[1]);
    assertEquals(120, s[0]);
    assertEquals(12, s[4]);
    assertEquals(6, s[5]);
    assertEquals("升到2级", Game.get("Hud", "message"));
  }

  @Test
  public void monsterChasesTheHeroItSeesStrikesInReachAndTurnsAtAnEdgeOtherwise() throws Exception
  {
    // Actor 7 goes to x 300 so only actor 4 and the hero matter. onEvent(1) is sent once actor 4
    // faces left at 600.
    Object m = Fight.actor(4);
    Fight.set(Fight.actor(7), "posX", 300 << 8);
    Fight.place(m, 600, 288, -1);
    Game.call(m, "onEvent", 1);
    // With the hero 80 pixels to its right, one step must turn the monster to face right and move
    // it that way.
    Fight.place(hero, 680, 288, 1);
    Fight.step(m);
    assertEquals(1, Fight.i(m, "facing"));
    assertTrue(Fight.i(m, "velX") > 0);
    // At 20 pixels the monster takes action 3, and within 20 steps its strike must lower the
    // hero's life from 100.
    Fight.place(hero, 620, 288, -1);
    Fight.step(m);
    assertEquals(3, Fight.i(m, "action"));
    for (int n = 0; n < 20 && Fight.stats(hero)[0] == 100; n++)
    {
      Fight.step(m);
    }
    assertTrue(Fight.stats(hero)[0] < 100);
    // With the hero 446 pixels away, the monster walking left from 546 must turn right within 30
    // steps without passing x 528.
    Fight.place(hero, 100, 288, 1);
    Fight.place(m, 546, 288, -1);
    Game.call(m, "onEvent", 1);
    for (int n = 0; n < 30 && Fight.i(m, "facing") < 0; n++)
    {
      Fight.step(m);
    }
    assertEquals(1, Fight.i(m, "facing"));
    assertTrue(Fight.i(m, "posX") >> 8 > 528);
  }

  @Test
  public void heroBlowMakesAFoeFlinchKnocksItDownFromTheAirAndOnlyStaggersAGuard() throws Exception
  {
    // Actor 4 is moved aside, and the hero stands 20 pixels left of actor 7, facing it.
    Object f = Fight.actor(7);
    Fight.set(Fight.actor(4), "posX", 300 << 8);
    Fight.place(f, 650, 288, -1);
    Fight.place(hero, 630, 288, 1);
    Fight.set(f, "action", 0);
    Fight.set(f, "defense", (short)2);
    short[] s = Fight.stats(f);
    s[0] = 80;
    // Damage is read from the hero's s[4] at run time because the level test raises it. With s[6]
    // at 0 no blow is doubled, so each costs s[4] − 2 for the defense of 2.
    int damage = Fight.stats(hero)[4] - 2;
    blow(f, true);
    assertEquals(80 - damage, s[0]);
    // A grounded blow plays animation 0 on the foe. An airborne one plays animation 2 and throws
    // the foe to the right, away from the hero.
    assertEquals(0, Fight.i(f, "animation"));
    blow(f, false);
    assertEquals(80 - 2 * damage, s[0]);
    assertEquals(2, Fight.i(f, "animation"));
    assertTrue(Fight.i(f, "velX") > 0);
    // In action 6 with its events cleared, the foe loses no life but is marked staggerPending and
    // carries HIT.
    Fight.set(f, "action", 6);
    Fight.set(f, "events", 0);
    blow(f, true);
    assertEquals(80 - 2 * damage, s[0]);
    assertTrue((Boolean)Fight.get(f, "staggerPending"));
    assertTrue((Boolean)Game.call(f, "hasState", HIT));
  }

  @Test
  public void hoverShooterAimsItsShotAtTheHero() throws Exception
  {
    // Actor 6 is placed 80 pixels left of the hero and 88 above, in action 3 and animation 4. The
    // actors already active are noted so the shot can be found as the newcomer.
    Object s = Fight.actor(6);
    Fight.place(s, 540, 200, 1);
    Fight.place(hero, 620, 288, -1);
    Fight.set(s, "action", 3);
    Game.call(s, "playAnimation", 4);
    List<Object> before = active();
    Object shot = null;
    for (int n = 0; n < 30 && shot == null; n++)
    {
      Fight.step(s);
      for (Object a : active())
      {
        // Keeps the last active actor not in before; the loop stops at the step that creates one.
        shot = before.contains(a) ? shot : a;
      }
    }
    short[] box = new short[4];
    // The box's first and third values are averaged for x and its second and fourth for y, then
    // shifted into posX units.
    Game.call(hero, "getBox", 1, box);
    double dx = ((box[0] + box[2]) / 2 << 8) - Fight.i(shot, "posX");
    double dy = ((box[1] + box[3]) / 2 << 8) - Fight.i(shot, "posY");
    double vx = Fight.i(shot, "velX"), vy = Fight.i(shot, "velY");
    // the flight's heading is the hero's, within the rounding of whole pixels
    assertTrue(dx > 0 && dy > 0 && vx * dx + vy * dy > 0);
    // The cross product over both lengths is the sine of the angle between flight and target, so
    // 0.06 allows about 3.4 degrees.
    assertEquals(0, (vx * dy - vy * dx) / Math.hypot(vx, vy) / Math.hypot(dx, dy), 0.06);
    // Destroying the shot takes it off the active list used by later tests.
    Game.call(shot, "destroy", false);
  }

  static List<Object> active() throws Exception
  {
    List<Object> list = new ArrayList<>();
    // The active actors form a linked list through index arrays. activeHead gives the first slot,
    // actorNext[i] gives the slot after i, and a negative index ends the list; the result keeps
    // that order.
    Object[] shells = (Object[])Game.get("MainCanvas", "actors");
    int[] next = (int[])Game.get("MainCanvas", "actorNext");
    for (int i = Game.getInt("MainCanvas", "activeHead"); i >= 0; i = next[i])
    {
      list.add(shells[i]);
    }
    return list;
  }

  /** The hero swings to the frame that strikes, standing or in the air. */
  static void blow(Object foe, boolean grounded) throws Exception
  {
    // Clearing the foe's invincible lets back-to-back blows each land. grounded is set before the
    // swing because the outcome depends on it. Two animate calls after playAnimation(4) reach the
    // striking frame, and meleeAttack then delivers the blow.
    Fight.set(foe, "invincible", 0);
    Fight.set(hero, "grounded", grounded);
    Game.call(hero, "playAnimation", 4);
    Game.call(hero, "animate");
    Game.call(hero, "animate");
    Game.call(hero, "meleeAttack");
  }

  @Test
  public void movingAgainstTheMapKeepsSpeedButGravityStopsOnAFloorAndBrakingEndsAtRest() throws Exception
  {
    // A bare Actor with only collision set up; in 8.8 units a velX of −1024 is 4 pixels to the
    // left.
    Object a = Game.cls("Actor").getConstructor().newInstance();
    Game.call(a, "setupCollision");
    Fight.place(a, 26, 288, -1);
    Fight.set(a, "velX", -1024);
    // From x 26 the move stops at the wall at 24, setting hitWall and leaving velX as it was.
    Game.call(a, "move");
    assertTrue((Boolean)Fight.get(a, "hitWall"));
    assertEquals(-1024, Fight.i(a, "velX"));
    assertEquals(24, Fight.i(a, "posX") >> 8);
    Fight.place(a, 100, 282, 1);
    Fight.set(a, "velX", 0);
    Fight.set(a, "velY", 2048);
    // Falling 8 pixels from 282 crosses the floor at 288. landed is set, but without setupBody
    // velY stays 2048.
    Game.call(a, "move");
    assertTrue((Boolean)Fight.get(a, "landed"));
    assertEquals(2048, Fight.i(a, "velY"));
    // After setupBody the actor falls from 250 by its own moves, within 40 steps. It must end
    // exactly on 288 with velY cleared.
    Game.call(a, "setupBody");
    Fight.place(a, 100, 250, 1);
    Fight.set(a, "velY", 0);
    Fight.set(a, "landed", false);
    for (int n = 0; n < 40 && !(Boolean)Fight.get(a, "landed"); n++)
    {
      Game.call(a, "move");
    }
    assertEquals(288 << 8, Fight.i(a, "posY"));
    assertEquals(0, Fight.i(a, "velY"));
    // Braking by 300 per move takes 700 to 400 and then to 100. The third move ends at 0 with
    // accelX cleared, rather than going on to −200.
    Fight.set(a, "velX", 700);
    Fight.set(a, "accelX", -300);
    for (int n = 0; n < 3; n++)
    {
      Game.call(a, "move");
    }
    assertEquals(0, Fight.i(a, "velX"));
    assertEquals(0, Fight.i(a, "accelX"));
  }
}
