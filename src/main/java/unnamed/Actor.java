/*
 * Every scene object is an Actor shell. Shells are filled from actor records through setupShell
 * and setup, or from a template record through spawn, then run each frame through update, animate
 * and syncSprite and drawn with the camera view. Motion is integer 1/256-pixel arithmetic in move
 * against the 16-pixel tiles of MainCanvas.currentMap, and body and attack boxes come from the
 * current animation frame. Combat runs through onEvent, takeHit, meleeAttack and knockBack, with
 * the static striker carrying the attacker from a blow to its damage. Record data lives in
 * EntityTypes.actorRecords, so destroy can keep a record's actor away until the records are loaded
 * again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The shell every object of a scene lives in. MainCanvas keeps 80 of them and activates one per
 * actor record of EntityTypes.actorRecords. Positions and speeds are in 1/256 pixel. hasState, setState and
 * clearState take a word selector in the top bits: 0x80000000 names the flags word and 0x40000000
 * the events word; the low 30 bits are the bits of that word.
 */
public class Actor
{
  /** A scratch box: left, top, right, bottom in pixels. */
  public static short[] scratchBox = new short[4];
  /** Actors activated since the scene was reset. */
  public static int activatedCount;
  /** Record offsets that are saved for an actor (see saveActorStates), and no stats. */
  private static final byte[][] SAVED = { {2, 8, 9, 7, 3}, null };

  /**
   * Created by setup from the record's animation and released in onDeactivated; it is null for a
   * spawned shell until setup runs.
   */
  public AnimSprite anim;
  /** The shell index, -1 while the shell is unused. */
  public int shellIndex = -1;
  /** The actor id of the record, -1 for spawned actors. */
  public int sceneActorId = -1;
  /** Draw layer; a negative layer is not drawn. */
  public int layer;
  /** Order in the step sequence, -1 outside it, and the step state. */
  public int stepOrder = -1;
  public int stepState;
  /** Taking part in the first and the second battle mode. */
  public boolean inBattleWalk;
  public boolean inBattleAnim;
  public int type;
  /**
   * Persistent bits from record offset 2, masked to 16 bits; state values with the top bit set
   * address this word.
   */
  public int flags;
  /**
   * One-shot bits such as HIT and STARTED; clearOutputs zeroes them, so anything raised before a
   * reset is lost.
   */
  public int events;
  /**
   * Index 0 is current health, set together with 1 by setHealth; 4 is attack, 5 defence, 6
   * critical chance, and 37 the level setHealth reads.
   */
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
  /**
   * Frame index the sprite shows after the last animate, -1 when the sequence has no frame.
   */
  public int frameId;
  /**
   * Updates until the actor destroys itself; 0 means no limit, because update only counts a
   * positive value down.
   */
  public int lifetime;
  /**
   * Updates left in which takeHit refuses blows; update lowers it by one each frame.
   */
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
  /** Solid tiles stop the actor. */
  public boolean collides;
  /**
   * Added to velY on every move while gravity is on, so the fall speed grows by 160/256 pixel per
   * update until MAX_FALL, 8 pixels per update.
   */
  static final int GRAVITY = 160;
  static final int MAX_FALL = 8 << 8;
  /**
   * Used when a frame has no body box: 16 pixels wide centred on the point and 32 tall above it.
   */
  private static final short[] DEFAULT_BODY = {-8, -32, 8, 0};
  /**
   * The last shove from pushAway in 1/256 pixel: 0, -256 or 256.
   */
  public int pushback;
  public boolean blocked;
  public boolean landed;
  /**
   * grounded and atEdge are only recomputed by move on the colliding path, so a non-colliding
   * actor keeps their old values.
   */
  public boolean grounded;
  public boolean jumping;
  public boolean hitWall;
  public boolean hitCeiling;
  public boolean hitObstacle;
  public boolean atEdge;

  /**
   * Writes a value into the record of an actor id at the given offset.
   */
  public static void writeRecord(int actorId, short offset, int value)
  {
    // The record is addressed by its start in recordStarts plus the offset, and the value is
    // truncated to a short.
    EntityTypes.actorRecords[EntityTypes.recordStarts[actorId] + offset] = (short)value;
  }

  public static byte[][] getSavedFields()
  {
    // Returns the shared array itself, not a copy.
    return SAVED;
  }

  /**
   * A stored direction, 0 for right and 1 for left, as the facing sign.
   */
  public static int toFacing(int dir)
  {
    // Any value other than 1 counts as right, so 0 gives 1.
    return dir == 1 ? -1 : 1;
  }

  /**
   * Sets the shell up for an actor id, or for a spawned actor with a negative id. A record that is
   * removed (flag 0x100) or only a template for spawning (0x200) is not activated.
   */
  public boolean setupShell(short shell, int actorId, boolean permanent)
  {
    // Mask 0x300 tests both bits at once, so a record removed by destroy (0x100) or marked 0x200
    // is refused before the shell is touched.
    if (actorId >= 0 && (EntityTypes.actorRecords[EntityTypes.recordStarts[actorId] + 2] & 0x300) != 0)
    {
      return false;
    }
    shellIndex = shell;
    sceneActorId = actorId;
    // spawnId equals the record id so readParam reads this record's own parameters; spawn replaces
    // it with the template id.
    spawnId = actorId;
    if (actorId >= 0)
    {
      // A negative id skips setup; spawn calls setup itself with the template after the shell is
      // handed out.
      setup(actorId);
    }
    activatedCount++;
    return true;
  }

  /** Takes type, animation, flags, action, layer, facing and position from a record. */
  void setup(int recordId)
  {
    // Record layout read here: 0 type, 1 animation id, 2 flags, 3 action, 4 layer, 5 direction, 7
    // sequence, 8 and 9 position in pixels.
    int at = EntityTypes.recordStarts[recordId];
    type = EntityTypes.actorRecords[at];
    flags = EntityTypes.actorRecords[at + 2] & 0xFFFF;
    action = EntityTypes.actorRecords[at + 3];
    layer = EntityTypes.actorRecords[at + 4];
    facing = EntityTypes.actorRecords[at + 5] == 1 ? -1 : 1;
    animation = EntityTypes.actorRecords[at + 7];
    // Record positions are whole pixels and are shifted into 1/256 pixel; the sprite below gets
    // them shifted back.
    posX = EntityTypes.actorRecords[at + 8] << 8;
    posY = EntityTypes.actorRecords[at + 9] << 8;
    anim = new AnimSprite(EntityTypes.animations[EntityTypes.actorRecords[at + 1]], posX >> 8, posY >> 8, animation);
  }

  /** Called once an activated actor is on the active list: it starts from rest. */
  public void onActivated()
  {
    // reset must run before setState because clearOutputs zeroes events; in the other order
    // STARTED would be lost at once.
    reset(true);
    setState(STARTED);
  }

  /** Whether the actor may leave the active list now. */
  public boolean canDeactivate()
  {
    return true;
  }

  /** Called after the actor left the active list. */
  public void onDeactivated()
  {
    if (anim != null)
    {
      anim.release();
      anim = null;
    }
    shellIndex = -1;
  }

  /**
   * The common part of a frame: timers. It answers whether the actor goes on with its frame.
   */
  public boolean update()
  {
    updating = true;
    if (invincible > 0)
    {
      invincible--;
    }
    // A lifetime of 1 expires on this update: it drops to 0 and destroy(false) also marks a record
    // actor removed.
    if (lifetime > 0 && --lifetime == 0)
    {
      destroy(false);
      return false;
    }
    // Only an exact Actor, not a subclass, runs scriptRole, so plain talkers and exits react to
    // fire while subclasses do their own work.
    if (getClass() == Actor.class)
    {
      scriptRole();
    }
    // False once the shell was freed during this update, which tells the caller to skip the rest
    // of the frame.
    return shellIndex >= 0;
  }

  /** The step after update: the animation moves one tick on. */
  public void animate()
  {
    if (anim != null)
    {
      anim.advance();
      // Sequences hold frame index and tick count in pairs, so step * 2 picks the frame index of
      // the current step.
      frameId = anim.frame() == null ? -1 : anim.animation.sequences[anim.sequence][anim.step * 2];
    }
  }

  /** The last step of a frame: the sprite takes the actor's place and facing. */
  public void syncSprite()
  {
    if (anim != null)
    {
      anim.x = posX >> 8;
      anim.y = posY >> 8;
      anim.dir = facing;
    }
  }




  public void draw(Graphics g)
  {
    if (anim != null)
    {
      // Camera.view turns the sprite's map position into a screen position relative to the view's
      // top left.
      anim.drawInView(g, Camera.view);
    }
  }

  /** Returns the actor to rest in its current animation. */
  public void reset(boolean restart)
  {
    clearOutputs();
    if (restart)
    {
      // Restarting plays the current sequence from its first frame and clears its end flag.
      playAnimation(animation);
    }
  }

  /** Points the camera at this actor. */
  public void focusCamera()
  {
    Camera.targetX = posX >> 8;
    // The target is 40 pixels above the actor's feet.
    Camera.targetY = (posY >> 8) - 40;
  }



  public void playAnimation(int id)
  {
    animation = id;
    if (anim != null)
    {
      anim.setFrame(id);
    }
  }

  /** Stops the actor and forgets its events and timers; the gravity of its body stays. */
  public void clearOutputs()
  {
    // accelY is left alone, so gravity or lift keeps acting after a reset.
    velX = velY = accelX = 0;
    events = 0;
    invincible = frameCounter = 0;
    blocked = landed = hitWall = hitCeiling = hitObstacle = atEdge = false;
  }

  public boolean hasState(int state)
  {
    // The two selector bits are masked off and a negative state (bit 31) chooses flags; every
    // requested bit must be set. Example: HIT 0x40100000 is positive, so it tests bit 0x100000 of
    // events.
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
   * Values 0x4000 + n read entry n of the parameters after the record's box (a spawned actor's
   * template record); smaller values are themselves.
   */
  public short readParam(int value)
  {
    // A record actor's spawnId is its own id, so only a negative spawnId returns the raw value.
    // Example: 0x4011 reads offset 14 + 17 = 31 of the record.
    if (value < 0x4000 || spawnId < 0)
    {
      return (short)value;
    }
    return EntityTypes.actorRecords[EntityTypes.recordStarts[spawnId] + 14 + value - 0x4000];
  }

  public boolean hasKind(int kind)
  {
    // traits is indexed by type and tested as a bit set; setupBody checks bit 2 for flyers.
    return (EntityTypes.traits[type] & kind) != 0;
  }

  public static boolean isSolidTile(int tile)
  {
    // Tile 0 is the only empty tile; every other value blocks.
    return tile != 0;
  }

  /** Whether any tile under the pixel rectangle is solid. */
  static boolean solid(int left, int top, int right, int bottom)
  {
    // Tiles are 16 pixels, so shifting by 4 turns the inclusive pixel bounds into rows and
    // columns. Example: left 100 and right 120 cover columns 6 and 7.
    for (int row = top >> 4; row <= bottom >> 4; row++)
    {
      for (int col = left >> 4; col <= right >> 4; col++)
      {
        if (isSolidTile(MainCanvas.currentMap.tileAt(col, row)))
        {
          return true;
        }
      }
    }
    return false;
  }

  /** Turns gravity on, unless the type flies (trait 2). */
  public void setupBody()
  {
    accelY = hasKind(2) ? 0 : GRAVITY;
  }

  /** Makes the map's solid tiles stop the actor. */
  public void setupCollision()
  {
    collides = true;
  }

  /**
   * Moves by the speed, which the acceleration changes first; braking brings it to rest and no
   * further. An actor that collides is stopped by solid tiles: blocked and hitWall sideways,
   * landed on a floor, hitCeiling above. It keeps its speed, so it can turn or bounce, except that
   * one under gravity or lift loses its vertical speed against a floor or ceiling. grounded tells
   * that a floor is right under it, and atEdge that the floor ends just ahead.
   */
  public void move()
  {
    int was = velX;
    velX += accelX;
    // A sign change means braking went past zero, so speed and braking stop together. Example:
    // velX 100 with accelX -48 gives 52, then 4, then would be -44 and is set to 0.
    if (was != 0 && (was ^ velX) < 0)
    {
      velX = accelX = 0;
    }
    velY += accelY;
    if (accelY > 0)
    {
      // Only a downward acceleration is capped; rising under lift is not.
      velY = Math.min(velY, MAX_FALL);
    }
    // These are cleared every move so they describe this update only.
    blocked = hitWall = landed = hitCeiling = false;
    if (!collides)
    {
      posX += velX;
      posY += velY;
      return;
    }
    short[] body = body();
    int x = posX + velX >> 8;
    int y = posY >> 8;
    // The sideways test uses the old y and the whole body with exclusive right and bottom edges;
    // vertical motion is resolved afterwards from the settled x.
    if (velX != 0 && solid(x + body[0], y + body[1], x + body[2] - 1, y + body[3] - 1))
    {
      // The edge that went into a solid column is put back beside it.
      if (velX > 0)
      {
        // The right edge is put just left of the blocking column. Example: x 100 with body right 8
        // puts the edge pixel 107 in the column starting at 96, so x becomes 88 and the edge ends
        // at 95.
        x = (x + body[2] - 1 >> 4 << 4) - body[2];
      }
      else
      {
        // The left edge is put at the start of the next column. Example: x 100 with body left -8
        // puts edge pixel 92 in the column 80 to 95, so x becomes 104.
        x = ((x + body[0] >> 4) + 1 << 4) - body[0];
      }
      blocked = hitWall = true;
      posX = x << 8;
    }
    else
    {
      posX += velX;
    }
    x = posX >> 8;
    y = posY + velY >> 8;
    // Falling tests only the feet row, so landing depends on the bottom line of the body alone.
    if (velY > 0 && solid(x + body[0], y + body[3] - 1, x + body[2] - 1, y + body[3] - 1))
    {
      // The feet snap to the top of the tile row that was hit, the same way the walls snap.
      posY = ((y + body[3] - 1 >> 4 << 4) - body[3]) << 8;
      // With no vertical acceleration the speed is kept, so a drifting actor can bounce; under
      // gravity or lift it is cleared.
      velY = accelY == 0 ? velY : 0;
      landed = true;
    }
    else if (velY < 0 && solid(x + body[0], y + body[1], x + body[2] - 1, y + body[1]))
    {
      posY = (((y + body[1] >> 4) + 1 << 4) - body[1]) << 8;
      velY = accelY == 0 ? velY : 0;
      hitCeiling = true;
    }
    else
    {
      posY += velY;
    }
    y = posY >> 8;
    // grounded looks at the pixel row just under the feet, one row below the landing test.
    grounded = solid(x + body[0], y + body[3], x + body[2] - 1, y + body[3]);
    // The front column is one pixel outside the body on the facing side; atEdge means floor under
    // the feet but none under that column.
    int front = facing > 0 ? x + body[2] : x + body[0] - 1;
    atEdge = grounded && !solid(front, y + body[3], front, y + body[3]);
  }

  /** The current frame's body box relative to the actor's point, or a small default one. */
  short[] body()
  {
    short[] f = anim == null ? null : anim.frame();
    // Frame columns 7 to 10 are the body's left, top, right and bottom relative to the point;
    // equal left and right means the frame has none.
    if (f == null || f[7] == f[9])
    {
      return DEFAULT_BODY;
    }
    // A new array each call; DEFAULT_BODY is shared by every actor and must not be changed by a
    // caller.
    return new short[] {f[7], f[8], f[9], f[10]};
  }

  /**
   * Kind 1 is the body box, kind 2 the attack box (a spawn point in its top left), in map pixels
   * and turned by the facing. A frame without such a box gives an empty box at the actor's point.
   */
  public void getBox(int kind, short[] box)
  {
    short[] f = anim == null ? null : anim.frame();
    int x = posX >> 8;
    int y = posY >> 8;
    if (kind == 1)
    {
      short[] b = body();
      place(box, x, y, b[0], b[1], b[2], b[3]);
    }
    else if (f == null || f[11] == f[13])
    {
      box[0] = box[2] = (short)x;
      box[1] = box[3] = (short)y;
    }
    else
    {
      place(box, x, y, f[11], f[12], f[13], f[14]);
    }
  }

  private void place(short[] box, int x, int y, int left, int top, int right, int bottom)
  {
    // Facing left mirrors across the point, left becoming -right, so the box keeps left <= right.
    // Example: attack 4..30 at x 100 facing left gives 70..96.
    box[0] = (short)(x + (facing > 0 ? left : -right));
    box[2] = (short)(x + (facing > 0 ? right : -left));
    box[1] = (short)(y + top);
    box[3] = (short)(y + bottom);
  }

  /** The drawn bounds of a frame of this actor's animation, in map pixels. */
  public short[] frameBounds(int frame, short[] box)
  {
    if (anim == null || anim.animation == null || frame < 0)
    {
      getBox(1, box);
      return box;
    }
    short[] f = anim.animation.frames[frame];
    // Columns 5 and 6 are the draw offset and 3 and 4 the width and height, so this is the drawn
    // rectangle, mirrored by place.
    place(box, posX >> 8, posY >> 8, f[5], f[6], f[5] + f[3], f[6] + f[4]);
    return box;
  }

  /** Whether this actor's attack box overlaps the other's body. */
  public boolean touches(Actor other)
  {
    getBox(2, scratchBox);
    // An empty attack box falls back to the body box, so plain body contact counts.
    if (scratchBox[0] == scratchBox[2])
    {
      getBox(1, scratchBox);
    }
    // Copied because scratchBox is overwritten by the other actor's box on the next line.
    short[] mine = new short[] {scratchBox[0], scratchBox[1], scratchBox[2], scratchBox[3]};
    other.getBox(1, scratchBox);
    return Draw.intersects(mine, scratchBox);
  }

  /** Whether the body is farther than the margins outside the camera. */
  public boolean isOffscreen(int marginX, int marginY)
  {
    getBox(1, scratchBox);
    // Compared in map pixels against Camera.view as left, top, right, bottom, widened by the
    // margins.
    return scratchBox[2] < Camera.view[0] - marginX || scratchBox[0] > Camera.view[2] + marginX
        || scratchBox[3] < Camera.view[1] - marginY || scratchBox[1] > Camera.view[3] + marginY;
  }

  /**
   * Takes the actor out of the scene. A record's actor stays away until the scene is loaded
   * again, unless keep is set.
   */
  public void destroy(boolean keep)
  {
    // A freed shell is ignored, so a second destroy does nothing.
    if (shellIndex < 0)
    {
      return;
    }
    if (sceneActorId >= 0 && !keep)
    {
      // Bit 0x100 at record offset 2 makes setupShell refuse this record until the records are
      // loaded again.
      writeRecord(sceneActorId, (short)2, EntityTypes.actorRecords[EntityTypes.recordStarts[sceneActorId] + 2] | 0x100);
    }
    // onDeactivated only runs when MainCanvas actually removed the shell.
    if (MainCanvas.deactivateActor(shellIndex) != null)
    {
      onDeactivated();
    }
  }

  public int direction()
  {
    return facing;
  }

  public void turnAround()
  {
    // Speed and braking flip with the facing, so the motion carries on mirrored.
    facing = -facing;
    velX = -velX;
    accelX = -accelX;
  }

  public void faceTowards(Actor other)
  {
    // Equal positions count as the other being to the right.
    facing = other.posX >= posX ? 1 : -1;
  }

  public boolean isFacing(Actor other)
  {
    return (other.posX >= posX) == (facing > 0);
  }

  /**
   * Whether the hero is within the distance in pixels sideways and, with level set, also on about
   * the same height.
   */
  public boolean withinDistance(short distance, boolean level)
  {
    Actor hero = MainCanvas.player;
    // Distances are compared in whole pixels; the level test allows up to 48 pixels of height
    // difference.
    return Math.abs(hero.posX - posX) >> 8 <= distance && (!level || Math.abs(hero.posY - posY) >> 8 <= 48);
  }

  /** How many ticks of its timers pass per update: always 1. */
  public int speedFactor()
  {
    return 1;
  }

  public void resetMotion()
  {
    // accelY is kept, as in clearOutputs.
    velX = velY = accelX = 0;
  }

  /** Makes the actor take part in the scene: visible and collidable. */
  public void activate()
  {
    // Bit 0x8 of flags; hasState(0x80000008) tests it.
    flags |= 0x8;
  }

  /** Full health; an enemy also takes the attack of its level (stats[37]). */
  public void setHealth(short health)
  {
    stats[0] = stats[1] = health;
    // Example: stats[37] 3 gives attack 16; levels 0 and 1 both give 8.
    stats[4] = (short)(4 + 4 * Math.max(1, stats[37]));
  }

  /**
   * Starts a new actor from a template record at a point in 1/256 pixel, facing left when flip is
   * set. Null when no shell is free.
   */
  public Actor spawn(int templateId, int x, int y, boolean flip)
  {
    MainCanvas.setActorClass(templateId);
    // Id -1 makes setupShell skip the record, so setup runs just below with the template.
    Actor actor = MainCanvas.activateActor(-1, true);
    if (actor != null)
    {
      actor.setup(templateId);
      // Points readParam at the template's parameters instead of the raw -1.
      actor.spawnId = templateId;
      // Position and facing are set after setup, overriding the template's own position and
      // direction.
      actor.posX = x;
      actor.posY = y;
      actor.facing = flip ? -1 : 1;
      actor.onActivated();
      // The template's action gives the new actor its motion, such as a shot's flight.
      actor.onEvent(actor.action);
      // Moves the sprite to the spawn point before it is first drawn.
      actor.syncSprite();
    }
    return actor;
  }

  /** Whether the animation has just reached a frame with an attack box. */
  public boolean atTriggerFrame()
  {
    short[] f = anim == null ? null : anim.frame();
    // tick is 0 only in the first update a frame shows, since advance resets it on each step, so a
    // blow lands once per attack frame.
    return f != null && f[11] != f[13] && anim.tick == 0;
  }

  /** Events: the actor was hit, and the actor was just activated. */
  static final int HIT = 0x40100000, STARTED = 0x40080000;
  /** Speeds in 1/256 pixel: a knock-back and its braking, and the lift of a flyer. */
  static final int KNOCK = 3 << 8, KNOCK_BRAKE = 48, LIFT = 80;
  /** Updates a dodge lasts. */
  static final int DODGE = 10;
  /** The actor whose melee blow is being dealt: its stat 6 is the chance of a critical hit. */
  static Actor striker;

  /**
   * Starts an action and sets the motion it brings; only a hurt keeps the braking of a knock-back.
   * Parameter 17 is the actor's speed and 18 its jump speed. 0 idle, 3 attack and 6 block stand
   * still; 1 advances and 2 backs off facing the same way; 4 dies and gives the hero its reward;
   * 5 hurt keeps what the blow left; 7 staggers back; 8 dodges: a hop back, untouchable until
   * frameCounter counts up to 0; 9 jumps forward (a leap only from the ground); 10 flies up;
   * 11 flees from the hero (a flyer stops rising); 12 falls back to the ground.
   */
  public boolean onEvent(int signal)
  {
    // action is stored before the switch, so even a hurt or death records its state.
    action = signal;
    frameCounter = 0;
    jumping = signal == 9;
    if (signal != 5)
    {
      accelX = 0;
    }
    switch (signal)
    {
    case 1:
    case 2:
    case 7:
      // Example: speed 256 facing left gives velX -256 when advancing, and 256 when backing off or
      // staggering, moving away while still facing left.
      velX = (signal == 1 ? facing : -facing) * readParam(0x4000 + 17);
      break;
    case 4:
      stop();
      // The hero's own death gives no reward.
      if (this != MainCanvas.player)
      {
        MainCanvas.player.defeated(this);
      }
      break;
    case 5:
      break;
    case 8:
      frameCounter = -DODGE;
      invincible = DODGE;
      // The hop back runs at double speed; it rises at half the jump speed only from the ground,
      // otherwise velY is kept.
      velX = -2 * facing * readParam(0x4000 + 17);
      velY = grounded ? -readParam(0x4000 + 18) / 2 : velY;
      break;
    case 9:
      velX = facing * readParam(0x4000 + 17);
      velY = grounded ? -readParam(0x4000 + 18) : velY;
      break;
    case 10:
      resetMotion();
      // Rising speeds up every move without a cap, since MAX_FALL only applies when accelY is
      // positive.
      accelY = -LIFT;
      break;
    case 11:
      // A rising flyer stops rising; an actor under gravity keeps falling.
      if (accelY < 0)
      {
        accelY = velY = 0;
      }
      // Flees at double speed: with the hero to the right velX is negative.
      velX = (MainCanvas.player.posX > posX ? -2 : 2) * readParam(0x4000 + 17);
      break;
    case 12:
      velX = 0;
      // setupBody puts gravity back, except for a flyer.
      setupBody();
      break;
    default:
      stop();
    }
    return true;
  }

  /** Stops the actor's own motion; a flyer (no vertical acceleration) also stops vertically. */
  void stop()
  {
    velX = accelX = 0;
    // Under gravity velY is kept, so the actor still falls.
    if (accelY == 0)
    {
      velY = 0;
    }
  }

  /**
   * Whether the target guards against this actor's blow: it is in the block action and faces
   * against the blow. side is the way the blow travels (1 right, -1 left); 0 judges it by where
   * this actor stands.
   */
  public boolean isBlocking(Actor target, int side)
  {
    if (side == 0)
    {
      // With side 0 the blow is taken to travel from this actor toward the target; equal positions
      // count as right.
      side = target.posX >= posX ? 1 : -1;
    }
    // A blow moving right (1) is blocked only by a target facing left (-1).
    return target.action == 6 && target.facing == -side;
  }

  /** An enemy's blow: on its trigger frame the attack box hurts the hero it touches. */
  public void meleeAttack()
  {
    Hero hero = MainCanvas.player;
    if (atTriggerFrame() && touches(hero))
    {
      // takeHit reads and clears striker, so this attacker's critical chance applies to this blow
      // only.
      striker = this;
      if (hero.takeHit(stats[4]))
      {
        // A hit the hero took switches him to animation 0.
        hero.playAnimation(0);
      }
    }
  }

  /** Keeps this actor's body out of the hero's: an overlap pushes it a pixel away from him. */
  public void pushAway()
  {
    Actor hero = MainCanvas.player;
    getBox(1, scratchBox);
    short[] mine = {scratchBox[0], scratchBox[1], scratchBox[2], scratchBox[3]};
    hero.getBox(1, scratchBox);
    // The shove is one pixel away from the hero; equal x pushes right.
    pushback = !Draw.intersects(mine, scratchBox) ? 0 : posX < hero.posX ? -256 : 256;
    short[] b = body();
    int x = posX + pushback >> 8;
    int y = posY >> 8;
    // The shove is skipped when it would put a colliding body into a solid tile.
    if (!collides || !solid(x + b[0], y + b[1], x + b[2] - 1, y + b[3] - 1))
    {
      posX += pushback;
    }
  }

  /**
   * Sets the sub state that the next hit reaction takes: a stagger (staggerPending) for any
   * state but 0. The fighter calls it with 0 each update, so a stagger answers only the blow
   * that came with it.
   */
  public void setSubState(int state)
  {
    staggerPending = state != 0;
  }

  /**
   * Takes a blow of the given attack. Nothing happens while the actor is invincible or dead, nor
   * to the hero while a boss dies. The damage is the attack less the defense (stat 5 and the
   * defense field), at least 1, doubled on a critical hit: the striker's stat 6 is its chance in
   * percent. Health stops at 0; the blow stops the actor, leaves it invincible for a while (the
   * hero longer) and raises the hit event that its update answers.
   */
  public boolean takeHit(int attack)
  {
    // striker is cleared even when the blow is refused, so it never carries over to a later blow.
    Actor by = striker;
    striker = null;
    boolean hero = this == MainCanvas.player;
    if (invincible > 0 || stats[0] <= 0 || hero && GameState.bossDying)
    {
      return false;
    }
    // Example: attack 20 against stat 5 of 5 and defense 3 deals 12, or 24 on a critical; attack 5
    // against 10 still deals 1.
    int damage = Math.max(1, attack - stats[5] - defense);
    if (by != null && Draw.random(1, 100) <= by.stats[6])
    {
      damage *= 2;
    }
    stats[0] = (short)Math.max(0, stats[0] - damage);
    // The hero gets 30 updates of protection, other actors 6.
    invincible = hero ? 30 : 6;
    stop();
    setState(HIT);
    return true;
  }

  /**
   * Knocks the actor back, braking to rest: side 0 pushes it backwards from the way it faces,
   * otherwise towards side (1 right, -1 left).
   */
  public void knockBack(int side)
  {
    int dir = side == 0 ? -facing : side;
    // KNOCK starts at three pixels per update and is braked by 48/256 pixel per update until move
    // stops it past zero.
    velX = dir * KNOCK;
    accelX = -dir * KNOCK_BRAKE;
  }

  /**
   * What a plain actor (a talker, a save point, an exit) does for the scene script each frame:
   * fire pressed while the hero touches it starts the script of its talk id (record offset 6).
   */
  void scriptRole()
  {
    // Only record actors have a talk id, so spawned plain actors never start a script.
    if (sceneActorId >= 0 && Input.isPressed(16384) && touches(MainCanvas.player))
    {
      Battle.start(EntityTypes.actorRecords[EntityTypes.recordStarts[sceneActorId] + 6]);
    }
  }

  /**
   * One step of the selection sequence: the actor moves by its parameter 16 (1/256 pixel a
   * frame) and faces that way.
   */
  public void stepSequence()
  {
    // 0x4010 is parameter 16; a negative value moves left. Example: -128 moves half a pixel left
    // per step.
    int speed = readParam(0x4010);
    facing = speed < 0 ? -1 : 1;
    posX += speed;
  }

  /** One step of the first battle mode: walks two pixels a frame to Battle's goal. */
  public void stepBattleWalk()
  {
    int dx = (Battle.goal << 8) - posX;
    facing = dx < 0 ? -1 : 1;
    // facing << 9 is two pixels; within two pixels the exact rest is taken, so posX lands on the
    // goal and the check below fires once.
    posX += Math.abs(dx) <= 2 << 8 ? dx : facing << 9;
    if (posX == Battle.goal << 8)
    {
      inBattleWalk = false;
      // inBattleWalk is cleared here, so each actor lowers Battle.busy only once.
      Battle.busy--;
    }
    animate();
    syncSprite();
  }

  /** One step of the second battle mode: the animation plays to its end, then rest. */
  public void stepBattleAnim()
  {
    animate();
    syncSprite();
    // Flag 4 is set when the sequence wraps; playing animation 0 restarts it and clears the flag.
    if (anim.hasFlag(4))
    {
      inBattleAnim = false;
      Battle.busy--;
      playAnimation(0);
    }
  }

  /** A speaker sign from a dialog: plays that animation unless it plays already. */
  public void changeAnimation(int n)
  {
    // Avoids restarting a sequence that is already playing.
    if (animation != n)
    {
      playAnimation(n);
    }
  }
}
