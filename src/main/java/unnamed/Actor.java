package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The shell every object of a scene lives in. MainCanvas keeps 80 of them and activates one per
 * actor record of EntityTypes.q. Positions and speeds are in 1/256 pixel. hasState, setState and
 * clearState take a word selector in the top bits: 0x80000000 names the flags word and 0x40000000
 * the events word; the low 30 bits are the bits of that word.
 */
public class Actor
{
  /** A scratch box: left, top, right, bottom in pixels. */
  public static short[] A = new short[4];
  /** Actors activated since the scene was reset. */
  public static int Z;
  /** Record offsets and stats indices that are saved for an actor, see saveActorStates. */
  private static final byte[][] SAVED = { {2, 8, 9, 7, 3}, {0} };

  public AnimSprite anim;
  /** The shell index, -1 while the shell is unused. */
  public int k = -1;
  /** The actor id of the record, -1 for spawned actors. */
  public int l_2 = -1;
  /** Draw layer; a negative layer is not drawn. */
  public int u_2;
  /** Order in the step sequence, -1 outside it, and the step state. */
  public int R = -1;
  public int S;
  /** Taking part in the first and the second battle mode. */
  public boolean E;
  public boolean H;
  public int type;
  public int flags;
  public int events;
  public short[] stats = new short[40];
  public int posX;
  public int posY;
  public int velX;
  public int velY;
  public int accelX;
  public int accelY;
  public int animation;
  public int action;
  public int facing = 1;
  public int frameCounter;
  public int frameId;
  public int lifetime;
  public int invincible;
  public boolean[] immune = new boolean[4];
  public short defense;
  public short[] extraParams = new short[4];
  public short sharedParam;
  public int spawnId;
  public boolean staggerPending;
  public boolean updating;
  public int[] vars = new int[4];
  public short[] boxA = new short[4];
  public short[] boxB = new short[4];
  public int pushback;
  public boolean blocked;
  public boolean landed;
  public boolean grounded;
  public boolean jumping;
  public boolean hitWall;
  public boolean hitCeiling;
  public boolean hitObstacle;
  public boolean atEdge;

  /**
   * Writes a value into the record of an actor id at the given offset.
   */
  public static void a(int actorId, short offset, int value)
  {
    EntityTypes.q[EntityTypes.r[actorId] + offset] = (short)value;
  }

  public static byte[][] z()
  {
    return SAVED;
  }

  /**
   * A stored direction, 0 for right and 1 for left, as the facing sign.
   */
  public static int h(int dir)
  {
    return dir == 1 ? -1 : 1;
  }

  /**
   * Sets the shell up for an actor id (or for a spawned actor with a negative id). It answers
   * whether the shell can be activated.
   */
  public boolean b(short shell, int actorId, boolean permanent)
  {
    k = shell;
    l_2 = actorId;
    if (actorId >= 0)
    {
      int at = EntityTypes.r[actorId];
      type = EntityTypes.q[at];
      flags = EntityTypes.q[at + 2] & 0xFFFF | 0x8;
      action = EntityTypes.q[at + 3];
      animation = EntityTypes.q[at + 7];
      posX = EntityTypes.q[at + 8] << 8;
      posY = EntityTypes.q[at + 9] << 8;
    }
    Z++;
    return true;
  }

  /** Called once an activated actor is on the active list. */
  public void a()
  {
  }

  /** Whether the actor may leave the active list now. */
  public boolean h()
  {
    return true;
  }

  /** Called after the actor left the active list. */
  public void i()
  {
    if (anim != null)
    {
      anim.a();
      anim = null;
    }
    k = -1;
  }

  public boolean update()
  {
    return true;
  }

  /** The step after update: animation. */
  public void o()
  {
  }

  /** The last step of a frame: boxes. */
  public void b()
  {
  }

  /** One step of the selection sequence. */
  public void m()
  {
  }

  /** One step of the first battle mode. */
  public void B()
  {
  }

  /** One step of the second battle mode. */
  public void C()
  {
  }

  public void a(Graphics g)
  {
  }

  /** Returns the actor to its resting state. */
  public void a(boolean restart)
  {
  }

  /** Points the camera at this actor. */
  public void n()
  {
  }

  /** A speaker sign from a dialog: plays that animation. */
  public void o(int n)
  {
    playAnimation(n);
  }

  public boolean onEvent(int signal)
  {
    action = signal;
    return true;
  }

  public void playAnimation(int id)
  {
    animation = id;
  }

  public void clearOutputs()
  {
  }

  public boolean hasState(int state)
  {
    int bits = state & 0x3FFFFFFF;
    return ((state < 0 ? flags : events) & bits) == bits;
  }

  public void setState(int state)
  {
    if (state < 0)
    {
      flags |= state & 0x3FFFFFFF;
    }
    else
    {
      events |= state & 0x3FFFFFFF;
    }
  }

  public void clearState(int state)
  {
    if (state < 0)
    {
      flags &= ~(state & 0x3FFFFFFF);
    }
    else
    {
      events &= ~(state & 0x3FFFFFFF);
    }
  }

  /**
   * Values 0x4000 + n read entry n of the parameters after the record's box; smaller values are
   * themselves.
   */
  public short readParam(int value)
  {
    if (value < 0x4000 || l_2 < 0)
    {
      return (short)value;
    }
    return EntityTypes.q[EntityTypes.r[l_2] + 14 + value - 0x4000];
  }

  public boolean hasKind(int kind)
  {
    return (EntityTypes.traits[type] & kind) != 0;
  }

  public static boolean isSolidTile(int tile)
  {
    return tile != 0;
  }

  public void activate()
  {
  }

  public boolean atTriggerFrame()
  {
    return false;
  }

  public void destroy(boolean keep)
  {
  }

  public int direction()
  {
    return facing;
  }

  public void faceTowards(Actor other)
  {
  }

  public boolean isFacing(Actor other)
  {
    return true;
  }

  public boolean isBlocking(Actor other, int side)
  {
    return false;
  }

  public boolean isOffscreen(int marginX, int marginY)
  {
    return false;
  }

  public void meleeAttack()
  {
  }

  public void move()
  {
  }

  public void pushAway()
  {
  }

  public void resetMotion()
  {
  }

  public void setHealth(short health)
  {
    stats[0] = stats[1] = health;
  }

  public void setSubState(int state)
  {
  }

  public void setupBody()
  {
  }

  public void setupCollision()
  {
  }

  public int speedFactor()
  {
    return 1;
  }

  public boolean touches(Actor other)
  {
    return false;
  }

  public void turnAround()
  {
    facing = -facing;
  }

  public boolean withinDistance(short distance, boolean vertical)
  {
    return false;
  }

  public boolean takeHit(int attack)
  {
    return false;
  }

  public void knockBack(int side)
  {
  }

  public Actor spawn(int type, int x, int y, boolean flip)
  {
    return null;
  }

  public void getBox(int kind, short[] box)
  {
  }

  public short[] frameBounds(int frame, short[] box)
  {
    return box;
  }
}
