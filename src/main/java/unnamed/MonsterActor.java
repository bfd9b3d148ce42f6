/*
 * Runs one monster per frame as a state machine on action. The first frame reads its stats and
 * starts walking, and a hit leads to death or a flinch. The action then picks walking, striking,
 * recovering or removal, and every frame that is not removed ends with pushAway and move.
 */
package unnamed;

/**
 * The fighting kinds that are not Player's six (class ids 3, 7, 8, 9, 103, 104, 202, 203, 204 and
 * 1000). It walks and turns at walls and at the end of its floor; once it sees the hero it faces
 * him, walks up and strikes when he is in reach, but waits at an edge or a wall. A hit makes it
 * flinch (or lie down), turned to the hero; at no health it dies. Its record's parameters, read as
 * 0x4000 + n: 17 speed, 26 health, 27 level, 36 defense, 46 sight and 47 reach in pixels. Its
 * animation's sequences: 0 hurt, 1 stand, 2 knocked down, 3 walk, 4 attack, 5 dead.
 */
public class MonsterActor extends Actor
{
  static final int WALK = 3, ATTACK = 4, DEAD = 5;

  public boolean update()
  {
    // When super.update returns false, the frame ends before any behaviour or movement.
    if (!super.update())
    {
      return false;
    }
    Hero hero = MainCanvas.player;
    if (hasState(STARTED))
    {
      clearState(STARTED);
      activate();
      setupBody();
      setupCollision();
      // stats[0] is the value the hit check below compares with 0 to choose death.
      stats[37] = readParam(0x4000 + 27);
      setHealth(readParam(0x4000 + 26));
      defense = readParam(0x4000 + 36);
      walk();
    }
    if (hasState(HIT))
    {
      clearState(HIT);
      if (stats[0] <= 0)
      {
        onEvent(4);
        playAnimation(DEAD);
      }
      else
      {
        onEvent(5);
        if (!isFacing(hero))
        {
          turnAround();
        }
      }
    }
    switch (action)
    {
    case 1:
      // The hero counts as seen only while his stats[0] is above 0 and he is within sight. The
      // monster turns first, so velX takes the new facing.
      boolean sees = hero.stats[0] > 0 && withinDistance(readParam(0x4000 + 46), true);
      if (sees && !isFacing(hero))
      {
        turnAround();
      }
      velX = facing * readParam(0x4000 + 17);
      if (sees && withinDistance(readParam(0x4000 + 47), true))
      {
        onEvent(3);
        playAnimation(ATTACK);
      }
      else if (blocked || atEdge)
      {
        // At a wall or an edge, a monster that sees the hero stops and waits there; one that does
        // not turns back, which keeps it walking to and fro on its floor.
        if (sees)
        {
          velX = 0;
        }
        else
        {
          turnAround();
        }
      }
      break;
    case 3:
      meleeAttack();
      // falls through: the blow, like a flinch, ends with its sequence
    case 5:
      if (anim.hasFlag(4))
      {
        walk();
      }
      break;
    case 4:
      if (anim.hasFlag(4))
      {
        destroy(false);
        return true;
      }
      break;
    default:
      break;
    }
    pushAway();
    move();
    return true;
  }

  private void walk()
  {
    onEvent(1);
    playAnimation(WALK);
  }
}
