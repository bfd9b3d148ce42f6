/*
 * Runs the per-frame behaviour of several actor kinds from one update method, which branches on
 * EntityTypes.classIds[type]. The kinds are: shots that hurt MainCanvas.player or other actors, a
 * fighter whose next action is drawn from weighted rolls on values it reads at start, a hovering
 * shooter that keeps an offset from the hero, a timed hazard, a multi-phase attacker that fires
 * spreads of shots, and a hazard that registers with the hero and can be worn down. Most branches
 * use the STARTED state once to load parameters. After that they react to the HIT state and to
 * animation flag 4 (animation finished) before moving. changeState passes an event to
 * Actor.onEvent and then plays the transitions entry for whatever action holds afterwards;
 * chooseAction decides which event to send. The static paused flag and the per-instance
 * rollPending carry state between frames.
 */
package unnamed;

/**
 * Actor subclass; apart from paused and timer, every field is per instance, and only the class-100
 * branch loads the tuning fields below.
 */
public class Player extends Actor {

    /**
     * Shared by every instance: while true, update still runs Actor.update but then returns false
     * before any class branch, so no class-specific motion, attack or death handling happens.
     */
    public static boolean paused;
    /**
     * Cumulative thresholds for a Draw.random(0, 100) roll, loaded in the class-100 start block.
     * chooseAction tests them in order from chance0 to chance7, and the first one the roll does
     * not exceed wins, so a slot is reachable only if its threshold is above the previous one.
     * Example: chance0 20 and chance1 30 send a roll of 25 to attack variant 1.
     */
    private short chance0, chance1, chance2, chance3;
    /**
     * chance3 selects action 1, chance4 action 2, chance5 action 9, chance6 action 0 and chance7
     * action 6. A roll above chance7 leaves the local action at -1, which matches no case, so the
     * current action continues.
     */
    private short chance4, chance5, chance6, chance7;
    /**
     * Percent chance, tested after the last hurt animation in the chain ends, of switching to
     * action 8; it is only tried when the retreat test fails.
     */
    private short dodgeChance;
    /**
     * chooseAction uses this when the hero is outside closeRange: on success the actor turns round
     * and starts action 1, otherwise it rerolls. The value 40 applies only until the class-100
     * start block overwrites it.
     */
    private short approachChance = 40;
    /**
     * Retreat to action 11 needs both a successful roll against this value and current health
     * stats[0] at or below retreatHealth. The roll is made first, so a roll is used up even when
     * health is too high.
     */
    private short retreatChance;
    private short retreatHealth;
    /**
     * Chance of breaking out of either of the first two hurt animations into attack action 3 with
     * invincible set to 10. It is rolled at most once per hurt animation through rollPending.
     */
    private short tauntChance;
    /**
     * Frame limits per action: A for action 1, B caps the airborne part of action 9, C for action
     * 2, D for idle action 0. Each limit is multiplied by speedFactor, the same amount
     * frameCounter gains per frame, so the factor cancels out.
     */
    private short cooldownA;
    private short cooldownB;
    private short cooldownC;
    private short cooldownD;
    /**
     * Attack variant 0, 1 or 2 chosen by chooseAction. It selects both the range stored in
     * currentRange and which of the three transitions[3] animations changeState plays for action
     * 3.
     */
    private short variant;
    /**
     * Set by setAttackRange from rangeNear, rangeMid or rangeFar. chooseAction commits to an
     * attack only when withinDistance(currentRange, true) holds; otherwise it rerolls.
     */
    private short currentRange;
    private short rangeNear;
    private short rangeMid;
    private short rangeFar;
    /**
     * Used both to decide when a non-facing actor turns towards the hero and, in chooseAction,
     * whether actions 2 and 9 go ahead or fall back to the approach roll.
     */
    private short closeRange;
    /**
     * When withinDistance(farRange, false) holds, a rolled action 1 or 2 becomes a jump (action 9)
     * instead.
     */
    private short farRange;
    // animation ids used by each action
    private static int[][] transitions = {
            {4, 5},
            {6},
            {7},
            {8, 9, 10},
            {21, 23},
            {0, 1, 2, 18, 20},
            {},
            {14},
            {19},
            {6},
            {-1}
    };
    /**
     * Starts true and is set back to true whenever an animation ends during action 5. The taunt
     * roll therefore happens once per hurt animation, not once per frame.
     */
    private boolean rollPending = true;
    public static short timer = 0;
    /**
     * Slots into the inherited vars array used by class 105: indexCount (1) counts volleys in
     * action 11, indexHits (2) counts hurt reactions in action 5, and indexFlee (3) counts bounces
     * of the bouncing shot form.
     */
    private static int indexIdle;
    private static int indexCount = 1;
    private static int indexHits = 2;
    private static int indexFlee = 3;

    /**
     * For actors with kind bit 8 this first rebuilds body and collision and sets flag bits
     * 0x1000001. Every stats entry is then zeroed, and Actor.clearOutputs runs only after the
     * zeroing.
     */
    public final void clearOutputs() {
        if (hasKind(8)) {
            setupBody();
            setupCollision();
            flags |= 0x1000001;
        }
        for (int i = 0; i < stats.length; i++) {
            stats[i] = 0;
        }
        super.clearOutputs();
    }

    /**
     * Forwards the signal to Actor.onEvent and always reports false, whatever the base returns.
     * The class branches and changeState call super.onEvent directly; the class-100 branch reaches
     * this override through Camera.pendingAction.
     */
    public final boolean onEvent(int signal) {
        super.onEvent(signal);
        return false;
    }

    @Override
    public final boolean update() {
        if (!super.update()) {
            return false;
        }
        if (paused) {
            return false;
        }
        // Class ids with no case here fall to default, so only the base update applies to them.
        switch (EntityTypes.classIds[type]) {
            // Shot behaviour. vars[0] of 0 is a shot that moves with collision and hurts only the
            // hero; any other value scans the active actor list and damages the actors it touches.
            case 4: {
                // The first frame only clears STARTED and skips all motion and hit tests, so a
                // freshly spawned shot stays where it spawned for one frame.
                if (hasState(STARTED)) {
                    clearState(STARTED);
                    break;
                }
                // Animation 4 is the impact animation: the shot stops moving and hitting and is
                // removed when that animation finishes.
                if (animation == 4) {
                    if (anim.hasFlag(4)) {
                        destroy(false);
                    }
                    break;
                }
                // Hero-only mode: it moves with collision, then is removed on touching the hero,
                // after dealing stats[4], or when the move reports blocked. The hero plays hurt
                // animation 0 only when takeHit returns true.
                if (vars[0] == 0) {
                    move();
                    if (touches(MainCanvas.player)) {
                        if (MainCanvas.player.takeHit(stats[4])) {
                            MainCanvas.player.playAnimation(0);
                        }
                        destroy(false);
                    }
                    if (blocked) {
                        destroy(false);
                    }
                } else {
                    // Walks the active-actor list from MainCanvas.activeHead through MainCanvas.actorNext
                    // until the -1 terminator.
                    for (int i = MainCanvas.activeHead; i != -1; i = MainCanvas.actorNext[i]) {
                        Actor projectile = MainCanvas.actors[i];
                        // Class-9 actors in animation 0 that this shot touches only get the HIT
                        // state set; no damage is dealt to them here.
                        if (EntityTypes.classIds[projectile.type] == 9 && projectile.animation == 0 &&
                                touches(projectile))
                            projectile.setState(HIT);
                        // Damage applies only when all five tests pass: trait bit 1, positive
                        // health, no invincibility frames left, the state bits tested by hasState,
                        // and contact.
                        if (((EntityTypes.traits[projectile.type] & 1) != 0) &&
                                projectile.stats[0] > 0 &&
                                projectile.invincible <= 0 &&
                                projectile.hasState(0x80000008) &&
                                touches(projectile)) {
                            if (projectile.takeHit(stats[4])) {
                                // Animations below 5 count as plain flight: the victim plays
                                // animation 0 unless it blocks from side 0 or its immune[0] is
                                // set.
                                if (animation < 5) {
                                    if (!isBlocking(projectile, 0) &&
                                            !projectile.immune[0])
                                        projectile.playAnimation(0);
                                }

                                // Animations 5 through 10 always knock the victim back and force
                                // animation 0, with no block or immunity test.
                                if (animation == 9 || animation == 10 ||
                                        (animation >= 5) &&
                                                (animation <= 8)) {
                                    projectile.knockBack(0);
                                    projectile.playAnimation(0);
                                }
                            }

                            // In flight animations (below 5, 9 or 10) the first qualifying contact
                            // switches the shot to impact animation 4 and ends the scan, even if
                            // takeHit returned false. In animations 5 to 8 the scan continues, so
                            // one frame can damage several actors.
                            if (animation < 5 ||
                                    animation == 9 ||
                                    animation == 10) {
                                playAnimation(4);
                                break;
                            }

                        }
                    }
                }

                // Animation 8 removes the shot when it finishes, and 5 to 7 chain to the next
                // animation number on finishing. Animations 9 and 10 move with collision and
                // switch to impact on blocked or hitObstacle. Any other animation moves
                // ballistically with no collision: acceleration is added to velocity, then
                // velocity to position.
                if (animation == 8) {
                    if (anim.hasFlag(4))
                        destroy(false);
                } else if ((animation == 5) || (animation == 6) || (animation == 7)) {
                    if (anim.hasFlag(4))
                        playAnimation(animation + 1);
                } else if ((animation != 9) && (animation != 10)) {
                    velX += accelX;
                    velY += accelY;
                    posX += velX;
                    posY += velY;
                } else {
                    move();
                    if ((blocked) || (hitObstacle)) {
                        playAnimation(4);
                        break;
                    }
                }
                // Shots that drift outside the view by more than the given margins are removed
                // here.
                if (isOffscreen(10, 20)) {
                    destroy(false);
                }
                break;
            }
            // Configurable fighter. The STARTED block loads health and tuning from readParam. On
            // later frames it reacts to HIT, runs the handler for the current action, moves, and
            // applies any event queued on Camera.
            case 100: {
                if (hasState(STARTED)) {
                    clearState(STARTED);
                    // activate runs first, and all fields are read before chooseAction, because
                    // chooseAction reads the chance and range fields.
                    activate();
                    short health = readParam(16410);
                    stats[37] = readParam(16411);
                    setHealth(health);
                    chance0 = readParam(16412);
                    chance1 = readParam(16413);
                    chance2 = readParam(16414);
                    chance3 = readParam(16415);
                    chance4 = readParam(16416);
                    chance5 = readParam(16417);
                    chance6 = readParam(16418);
                    chance7 = readParam(16419);
                    defense = readParam(16420);
                    tauntChance = readParam(16421);
                    dodgeChance = readParam(16422);
                    retreatChance = readParam(16423);
                    approachChance = readParam(16424);
                    retreatHealth = readParam(16425);
                    cooldownA = readParam(16426);
                    cooldownB = readParam(16427);
                    cooldownC = readParam(16428);
                    cooldownD = readParam(16429);
                    closeRange = readParam(16430);
                    rangeNear = readParam(16431);
                    rangeMid = readParam(16432);
                    rangeFar = readParam(16433);
                    farRange = readParam(16434);
                    extraParams[0] = readParam(16436);
                    sharedParam = readParam(16435);
                    // The first action is chosen on the start frame itself, using the values just
                    // loaded.
                    chooseAction();
                    // Spawn ids 5, 30 and 35 also drive Sfx: its maximum is the starting stats[1],
                    // and further down its value follows stats[0] every frame.
                    if ((spawnId == 5) || (spawnId == 30) || (spawnId == 35))
                        Sfx.setMax(stats[1]);
                    break;
                }
                // A HIT with no health left starts death action 4 and sets GameState.bossDying
                // when parameter 16437 is positive. With health left, a pending stagger starts
                // action 7 once and clears its flag; otherwise event 5 is sent.
                if (hasState(HIT)) {
                    if (stats[0] <= 0) {
                        changeState(4, true);
                        if (readParam(16437) > 0) {
                            GameState.bossDying = true;
                        }
                    } else {
                        if (staggerPending) {
                            staggerPending = false;
                            changeState(7, true);
                        } else {
                            super.onEvent(5);
                        }
                    }
                    // Clearing animation flag 4 stops the action handlers below from treating the
                    // newly started animation as finished on this same frame. Flag 8 set here is
                    // cleared only when action 5 ends.
                    clearState(HIT);
                    anim.clearFlag(4);
                    anim.setFlag(8);
                    // Every HIT, whether fatal or not, leaves the actor facing the hero.
                    if (!isFacing(MainCanvas.player)) {
                        turnAround();
                    }

                }

                if (spawnId == 5 || spawnId == 30 || spawnId == 35)
                    Sfx.setValue(stats[0]);
                setSubState(0);
                switch (action) {
                    // Idle. Example: speedFactor 2 and cooldownD 30 means the counter gains 2 per
                    // frame against a limit of 60, so from a counter of 0 the idle lasts 30
                    // frames. While idle the actor turns to the hero only when the hero is within
                    // closeRange.
                    case 0:
                        frameCounter += speedFactor();
                        if (!isFacing(MainCanvas.player) && withinDistance(closeRange, false)) {
                            turnAround();
                        }
                        if (frameCounter >= cooldownD * speedFactor()) {
                            chooseAction();
                        }
                        break;
                    // Walk: turnAround runs on each frame isFree reports true, and the action ends
                    // after cooldownA scaled frames.
                    case 1:
                        frameCounter += speedFactor();
                        if (isFree()) {
                            turnAround();
                        }
                        if (frameCounter >= cooldownA * speedFactor()) {
                            chooseAction();
                        }
                        break;
                    // Same as action 1, but limited by cooldownC.
                    case 2:
                        frameCounter += speedFactor();
                        if (isFree()) {
                            turnAround();
                        }
                        if (frameCounter >= cooldownC * speedFactor()) {
                            chooseAction();
                        }
                        break;
                    // Attack. When animation flag 4 is set, the next action is picked first and
                    // the rest of the handler still runs this frame. A non-negative parameter
                    // 16438 is the spawn type of a shot fired from box 2 on the trigger frame; a
                    // negative one makes meleeAttack run instead.
                    case 3:
                        if (anim.hasFlag(4)) {
                            chooseAction();
                        }
                        if (readParam(16438) >= 0) {
                            if (atTriggerFrame()) {
                                getBox(2, boxA);
                                Actor projectile;
                                // Box coordinates are pixels, and shifting left by 8 turns them
                                // into the fixed-point units of posX and posY (256 per pixel).
                                // Example: box x 100 becomes 25600.
                                if ((projectile = spawn(readParam(16438), boxA[0] << 8, boxA[1] << 8,
                                        direction() == -1)) != null) {
                                    System.arraycopy(stats, 0, projectile.stats, 0, stats.length);
                                    // The shot gets a copy of this actor's stats, so it carries
                                    // the damage in stats[4] that the shot branches read. Its
                                    // health stats[0] and stats[6] are zeroed.
                                    projectile.stats[6] = (projectile.stats[0] = 0);
                                }
                            }
                            break;
                        }
                        meleeAttack();
                        break;
                    // Death. When the first death animation ends, the second one starts, a state
                    // is set and bossDying is cleared if parameter 16437 is positive. Any later
                    // animation end in this action removes the actor.
                    case 4:
                        if (spawnId == 5 || spawnId == 30 || spawnId == 35) {
                            Sfx.play(0, 14);
                        }
                        if (anim.hasFlag(4)) {
                            if (animation == transitions[4][0]) {
                                playAnimation(transitions[4][1]);
                                setState(1075838976);
                                if (readParam(16437) > 0) {
                                    GameState.bossDying = false;
                                }
                                break;
                            }
                            destroy(false);
                        }
                        break;
                    case 5:
                        // Only the first two entries of transitions[5] (animations 0 and 1) can be
                        // cut short. A successful roll grants 10 invincible frames and starts
                        // attack action 3 at once.
                        if (animation == transitions[5][0] || animation == transitions[5][1]) {
                            // one counter roll per hurt animation
                            boolean countered = false;
                            if (rollPending) {
                                rollPending = false;
                                if (Draw.random(0, 100) <= tauntChance) {
                                    invincible = 10;
                                    countered = true;
                                }
                            }
                            if (countered) {
                                changeState(3, true);
                                break;
                            }
                        }
                        if (anim.hasFlag(4)) {
                            rollPending = true;
                            // Other hurt animations chain 2 to 20 to 18 (entries 2, 4, 3 of
                            // transitions[5]). Only when 18 ends does the actor choose retreat
                            // (action 11), dodge (action 8) or idle (action 0).
                            if (animation != transitions[5][0] && animation != transitions[5][1]) {
                                if (animation == transitions[5][2]) {
                                    playAnimation(transitions[5][4]);
                                } else if (animation == transitions[5][4]) {
                                    playAnimation(transitions[5][3]);
                                } else if (animation == transitions[5][3]) {
                                    if (rollChance(retreatChance) && stats[0] <= retreatHealth) {
                                        changeState(11, true);
                                    } else if (rollChance(dodgeChance)) {
                                        changeState(8, true);
                                    } else {
                                        changeState(0, true);
                                    }
                                }
                                break;
                            }
                            // The two interruptible hurt animations end directly in idle, and flag
                            // 8 set when the hit arrived is cleared here.
                            changeState(0, true);
                            anim.clearFlag(8);
                        }
                        break;
                    // Stagger lasts until its animation ends, then a new action is rolled.
                    case 7:
                        if (anim.hasFlag(4)) {
                            chooseAction();
                        }
                        break;
                    // Dodge ends on the first frame frameCounter, rising by 1 per frame, is no
                    // longer negative.
                    case 8:
                        frameCounter++;
                        if (frameCounter >= 0) {
                            chooseAction();
                        }
                        break;
                    // Jump. It stays in this action only while the counter is below the scaled
                    // cooldownB, the actor is not grounded and jumping is still set. Landing or
                    // the time limit leads to a new roll.
                    case 9:
                        frameCounter += speedFactor();
                        if (frameCounter < cooldownB * speedFactor() && !grounded && jumping) {
                            break;
                        }
                        chooseAction();
                        break;
                    // Retreat has no motion of its own here; the actor is removed once its frame
                    // bounds stop intersecting Camera.view.
                    case 11:
                        if (!Draw.intersects(Camera.view, frameBounds(frameId, boxA))) {
                            destroy(false);
                        }
                        break;
                    default:
                        break;
                }

                // Both movement and the camera-queued event are skipped while the state bits
                // tested here are set. The pending flag itself is not cleared in this class.
                if (!hasState(0x80000080)) {
                    move();
                }

                if (Camera.hasPendingAction && !hasState(0x80000080)) {
                    onEvent(Camera.pendingAction);
                }
                break;
            }
            // Hovering shooter. Animation 6 is its shot form. In any other animation it uses a
            // start frame that loads values, then steers to a point beside and above the hero and
            // fires aimed shots.
            case 101: {
                // Shot form: skips one frame on STARTED, then moves ballistically without
                // collision. It is removed on touching the hero, after dealing stats[4], or on
                // leaving the view by 10.
                if (animation == 6) {
                    if (!hasState(STARTED)) {
                        velX += accelX;
                        velY += accelY;

                        posX += velX;
                        posY += velY;
                        if (touches(MainCanvas.player)) {
                            if (MainCanvas.player.takeHit(stats[4])) {
                                MainCanvas.player.playAnimation(0);
                            }
                            destroy(false);
                        }
                        if (isOffscreen(10, 10))
                            destroy(false);
                    } else {
                        clearState(STARTED);
                    }
                } else if (!hasState(STARTED)) {
                    // A fatal HIT sends event 4 and plays animation 5. A non-fatal one sends event
                    // 5.
                    if (hasState(HIT)) {
                        if (stats[0] <= 0) {
                            super.onEvent(4);
                            playAnimation(5);
                        } else {
                            super.onEvent(5);
                        }
                        clearState(HIT);
                    }
                    Actor player = MainCanvas.player;

                    player.getBox(1, boxA);
                    // gx and gy are the centre of the hero's box 1 and by is its bottom, all in
                    // fixed point. The target is vars[2] pixels out from the centre on this
                    // actor's side and vars[3] pixels above the bottom. Example: box x 100..120,
                    // vars[2] 70, actor left of centre: gx = 110 << 8 = 28160, so tx = 28160 -
                    // 17920 = 10240, which is pixel 40.
                    int gx = (boxA[0] + boxA[2]) / 2 << 8;
                    int gy = (boxA[1] + boxA[3]) / 2 << 8;
                    int by = boxA[3] << 8;
                    int tx = gx + ((posX <= gx) ? (-vars[2] << 8) : (vars[2] << 8));
                    int ty = by - (vars[3] << 8);
                    setState(-2147483392);
                    // It stops turning towards the hero once its health reaches 0.
                    if (stats[0] > 0) {
                        faceTowards(player);
                    }
                    frameCounter++;
                    // Action handling and motion run only while isOffscreen(80, 80) is false, so
                    // far off screen the actor stays frozen, though frameCounter still counts.
                    if (!isOffscreen(80, 80)) {
                        switch (action) {
                            // Approach. While farther from the target than one frame's step plus
                            // one pixel (256 units), it heads there through Draw.angle with
                            // magnitude 4, shifted into fixed point. It freezes whenever the
                            // hero's posY exceeds its own while the hero's velY is negative. Once
                            // close, with the hero alive and at least 20 frames counted, it sends
                            // event 9 and stops.
                            case 0:
                                if (Draw.distance(tx - posX, ty - posY) > Draw.distance(velX, velY) + 256) {
                                    if (player.posY > posY && player.velY < 0) {
                                        accelX = 0;
                                        velX = 0;
                                        accelY = 0;
                                        velY = 0;
                                        break;
                                    }
                                    int heading = Draw.angle(tx - posX, ty - posY);
                                    velX = (Draw.cosine(4, heading) << 8);
                                    velY = (Draw.sine(4, heading) << 8);
                                } else if (player.stats[0] > 0 && frameCounter >= 20) {
                                    super.onEvent(9);
                                    velY = 0;
                                    velX = 0;
                                    accelY = 0;
                                    accelX = 0;
                                }
                                break;
                            // Fires on every frame that box 2 has non-zero width and height,
                            // aiming from the box corner at the hero's centre with magnitude 17.
                            // Each shot gets a lifetime of 100. When the animation ends the actor
                            // returns to event 0 and picks fresh offsets, so the next approach
                            // targets a new point.
                            case 3:
                                getBox(2, boxA);
                                if (boxA[0] != boxA[2] && boxA[1] != boxA[3]) {
                                    int heading = Draw.angle(gx - (boxA[0] << 8), gy - (boxA[1] << 8));
                                    Actor projectile;
                                    if ((projectile = spawn(readParam(16438), boxA[0] << 8, boxA[1] << 8,
                                            direction() == -1)) != null) {
                                        projectile.velX = (Draw.cosine(17, heading) << 8);
                                        projectile.velY = (Draw.sine(17, heading) << 8);
                                        projectile.lifetime = 100;
                                        System.arraycopy(stats, 0, projectile.stats, 0, stats.length);
                                        projectile.stats[6] = (projectile.stats[0] = 0);
                                    }
                                }
                                if (anim.hasFlag(4)) {
                                    super.onEvent(0);
                                    playAnimation(3);
                                    randomizeOffsets();
                                }
                                break;
                            // Death. The first time the animation ends, a state is set; on a later
                            // frame that state causes removal. Leaving the view by 10 also removes
                            // the actor. All three exits return early, so the motion below does
                            // not run.
                            case 4:
                                if (hasState(1075838976)) {
                                    destroy(false);
                                    updating = false;
                                    return true;
                                }
                                if (anim.hasFlag(4)) {
                                    setState(1075838976);
                                    updating = false;
                                    return true;
                                }
                                if (isOffscreen(10, 10)) {
                                    destroy(false);
                                    updating = false;
                                    return true;
                                }
                                break;
                            // Hurt recovery: when the animation ends the actor returns to event 0
                            // with animation 3.
                            case 5:
                                if (anim.hasFlag(4)) {
                                    super.onEvent(0);
                                    playAnimation(3);
                                }
                                break;
                            // After 15 counted frames it sends event 3 and switches to animation
                            // 4.
                            case 9:
                                if (frameCounter >= 15) {
                                    super.onEvent(3);
                                    playAnimation(4);
                                }
                                break;
                            default:
                                break;
                        }
                        // Motion runs after the handler and only inside the on-screen check.
                        // Velocity written by the approach step takes effect on this same frame.
                        velX += accelX;
                        velY += accelY;
                        posX += velX;
                        posY += velY;
                    }

                } else {
                    // Start frame: loads health, clears STARTED, sends event 0 and picks the first
                    // hover offsets, then sets stats[0] and stats[1] to 10 over whatever setHealth
                    // stored.
                    short health = readParam(16410);
                    stats[37] = readParam(16411);
                    setHealth(health);
                    clearState(STARTED);
                    super.onEvent(0);
                    randomizeOffsets();
                    stats[0] = (stats[1] = 10);
                }
                break;
            }
            // Two-animation hazard. Animation 0 only waits to end; animation 1 hurts the hero with
            // parameter 16399 on contact. Each animation end switches to the other, so the cycle
            // repeats as long as the actor exists.
            case 102: {
                if (animation == 0) {
                    if (anim.hasFlag(4))
                        playAnimation(1);
                } else if (animation == 1) {
                    if (touches(MainCanvas.player) && MainCanvas.player.takeHit(readParam(16399))) {
                        MainCanvas.player.playAnimation(0);
                    }
                    if (anim.hasFlag(4))
                        playAnimation(0);
                }
                break;
            }
            // Multi-phase attacker. Animations 33 and 32 are its two shot forms. Every other
            // animation runs the actor itself, which sends its health to Sfx every frame.
            case 105: {
                Hero player = MainCanvas.player;
                // Falling shot: skips its start frame, then hurts the hero on contact, moves with
                // collision and is removed on landing.
                if (animation == 33) {
                    if (!hasState(STARTED)) {
                        if (touches(player) && player.takeHit(stats[4])) {
                            player.playAnimation(0);
                        }
                        move();
                        if (landed) {
                            destroy(false);
                        }

                    } else {
                        clearState(STARTED);
                    }
                } else if (animation == 32) {
                    if (!hasState(STARTED)) {
                        if (touches(player) && player.takeHit(stats[4]))
                            player.playAnimation(0);
                        move();
                        getBox(1, boxA);
                        if (hitWall) {
                            velX = -velX;
                            vars[indexFlee]++;
                        } else if ((landed) || (hitCeiling) || (boxA[1] <= 1)) {
                            velY = -velY;
                            vars[indexFlee]++;
                        }
                        if (vars[indexFlee] > 4)
                            destroy(false);
                    } else {
                        clearState(STARTED);
                    }
                } else {
                    if (!hasState(STARTED)) {
                        if (hasState(HIT)) {
                            if (stats[0] <= 0) {
                                super.onEvent(4);
                                playAnimation(21);

                                if (readParam(16437) > 0)
                                    GameState.bossDying = true;
                            } else {
                                super.onEvent(5);
                            }
                            clearState(HIT);
                        }
                        // Holds animation flag 4 as read before the handlers, so handlers that
                        // clear or set the flag this frame do not change what later code sees.
                        boolean actionPressed = anim.hasFlag(4);
                        frameCounter++;
                        Sfx.setValue(stats[0]);
                        switch (action) {
                            // Idle. On each animation end it faces the hero and rolls: below 35
                            // starts event 1 with animation 6; 35 to 79 starts the event-10
                            // wind-up with animation 25 and a second roll; 80 or more only clears
                            // flag 4. A second roll above 50 sets vars[0] to 0, which makes the
                            // later dash aim at the hero's x and resets the volley count;
                            // otherwise vars[0] is 1 and the dash aims at the camera centre.
                            case 0:
                                if (actionPressed) {
                                    if (!isFacing(player))
                                        turnAround();

                                    int roll = Draw.random(0, 100);
                                    if (roll < 35) {
                                        super.onEvent(1);
                                        playAnimation(6);
                                    } else if (roll < 80) {
                                        super.onEvent(10);
                                        resetMotion();
                                        faceTowards(player);
                                        playAnimation(25);
                                        vars[indexHits] = 0;
                                        if (Draw.random(0, 100) > 50) {
                                            vars[0] = 0;
                                            vars[indexCount] = 0;
                                        } else {
                                            vars[0] = 1;
                                        }
                                    } else {
                                        anim.clearFlag(4);
                                    }
                                }
                                break;
                            // Charge. It sets invincible every frame and hurts on contact. Once it
                            // no longer faces the hero it sends event 9 and brakes with accelX =
                            // -velX / 15; for example, velX 3000 gives accelX -200.
                            case 1:
                                invincible = 1;
                                if (touches(player) && player.takeHit(stats[4]))
                                    player.playAnimation(0);
                                if (!isFacing(player)) {
                                    super.onEvent(9);
                                    accelX = (-velX / 15);
                                }
                                break;
                            // Only death animation 21, started by a fatal HIT, moves on to 34 with
                            // a state set, a sound played and bossDying cleared. Any other
                            // animation ending here removes the actor.
                            case 4:
                                if (actionPressed) {
                                    if (animation == 21) {
                                        playAnimation(34);
                                        setState(1075838976);
                                        Sfx.play(0, 14);

                                        if (readParam(16437) > 0)
                                            GameState.bossDying = false;
                                    } else {
                                        destroy(false);
                                    }
                                }
                                break;
                            // Hurt. Animation 2 leads to 20. The end of 20, or three counted
                            // hurts, starts the event-10 wind-up and resets the count. Otherwise
                            // the actor returns to event 0 with animation 4 and counts one more
                            // hurt.
                            case 5:
                                if (actionPressed)
                                    if (animation == 2) {
                                        playAnimation(20);
                                    } else if ((animation == 20) || (vars[indexHits] >= 3)) {
                                        super.onEvent(10);
                                        resetMotion();
                                        playAnimation(25);
                                        vars[indexHits] = 0;
                                        if (Draw.random(0, 100) > 50) {
                                            vars[0] = 0;
                                            vars[indexCount] = 0;
                                        } else {
                                            vars[0] = 1;
                                        }
                                    } else {
                                        super.onEvent(0);
                                        playAnimation(4);
                                        vars[indexHits]++;
                                    }
                                break;
                            // Slide: continues while the speed is above 300 units per frame and
                            // the actor is not blocked, then returns to event 0 with animation 4.
                            case 9:
                                if ((Math.abs(velX) > 300) && (!blocked)) {
                                    break;
                                } else {
                                    super.onEvent(0);
                                    playAnimation(4);
                                }
                                break;
                            // Wind-up. Animation 25 plays out, then 26 holds for 23 frames before
                            // event 11 starts dash animation 27. In hero mode i is a fixed-point
                            // distance compared with one frame's step; in centre mode it is a
                            // pixel distance compared with 15. Already close means volley
                            // animation 28 or centre animation 8; otherwise velX becomes 7 pixels
                            // per frame towards the target. Example: hero 40 pixels to the right
                            // gives i > 0, so velX = 7 << 8 = 1792.
                            case 10:
                                invincible = 1;
                                if (animation == 25) {
                                    if (actionPressed) {
                                        playAnimation(26);
                                        frameCounter = 0;
                                    }
                                } else if ((animation == 26) && (frameCounter >= 23)) {
                                    super.onEvent(11);
                                    playAnimation(27);
                                    int i;
                                    if (vars[0] == 0) {
                                        if (Math.abs(i = player.posX - posX) <= Math.abs(velX)) {
                                            playAnimation(28);
                                        } else {
                                            velX = ((i > 0) ? 7 : -7) << 8;
                                        }
                                    } else if (Math.abs(i = Camera.centerX - (posX >> 8)) < 15) {
                                        playAnimation(8);
                                    } else {
                                        velX = ((i > 0) ? 7 : -7) << 8;
                                    }
                                }
                                break;
                            // Dash and volleys. Animation 27 keeps steering at 7 pixels per frame
                            // until within one step of the hero, then plays 28. In centre mode
                            // velX is left as it is, and the actor switches to animation 8 once
                            // within 20 pixels of Camera.centerX or after 60 frames.
                            case 11:
                                invincible = 1;
                                if (animation == 27) {
                                    int i;
                                    if (vars[0] == 0) {
                                        if (Math.abs(i = player.posX - posX) <= Math.abs(velX)) {
                                            playAnimation(28);
                                        } else {
                                            velX = ((i > 0) ? 7 : -7) << 8;
                                        }
                                    } else {
                                        if ((Math.abs(Camera.centerX - (posX >> 8)) < 20) || (frameCounter > 60))
                                            playAnimation(8);
                                    }
                                } else if (animation == 28) {

                                    // On the trigger frame three falling shots spawn from box 2.
                                    // One has velY 4352 (17 pixels per frame) and no horizontal
                                    // speed; the other two have velY 3072 and velX of -3072 and
                                    // +3072, which is 12 pixels per frame on each axis.
                                    if (atTriggerFrame()) {
                                        getBox(2, boxA);
                                        Actor projectile;
                                        if ((projectile = spawn(readParam(16438), boxA[0] << 8, boxA[1] << 8, false)) != null) {
                                            projectile.playAnimation(33);
                                            projectile.velY = (4 * 1024 + 256);
                                            System.arraycopy(stats, 0, projectile.stats, 0, stats.length);
                                            projectile.stats[6] = (projectile.stats[0] = 0);
                                        }
                                        getBox(2, boxA);
                                        if ((projectile = spawn(readParam(16438), boxA[0] << 8, boxA[1] << 8, false)) != null) {
                                            projectile.playAnimation(33);
                                            projectile.velY = (3072);
                                            projectile.velX = (-3072);
                                            System.arraycopy(stats, 0, projectile.stats, 0, stats.length);
                                            projectile.stats[6] = (projectile.stats[0] = 0);
                                        }
                                        getBox(2, boxA);
                                        if ((projectile = spawn(readParam(16438), boxA[0] << 8, boxA[1] << 8, false)) != null) {
                                            projectile.playAnimation(33);
                                            projectile.velY = (3072);
                                            projectile.velX = (3072);
                                            System.arraycopy(stats, 0, projectile.stats, 0, stats.length);
                                            projectile.stats[6] = (projectile.stats[0] = 0);
                                        }

                                    }
                                    // Each end of animation 28 counts one volley. From a count of
                                    // 0, the fourth volley ends the phase with event 12 and
                                    // animation 29; earlier ones return to dash animation 27.
                                    if (actionPressed) {
                                        vars[indexCount]++;
                                        if (vars[indexCount] >= 4) {
                                            super.onEvent(12);
                                            faceTowards(player);
                                            playAnimation(29);
                                        } else {
                                            playAnimation(27);
                                        }
                                    }
                                } else if (animation == 8) {
                                    // Centre mode fires one bouncing shot (animation 32) on the
                                    // trigger frame. It is aimed at a point 30 pixels less than
                                    // the hero's posY with magnitude 18. The phase ends with event
                                    // 12 and animation 30 when animation 8 finishes.
                                    if (atTriggerFrame()) {
                                        getBox(2, boxA);
                                        Actor projectile;
                                        if ((projectile = spawn(readParam(16438), boxA[0] << 8, boxA[1] << 8, false)) != null) {
                                            projectile.playAnimation(32);
                                            int heading = Draw.angle(player.posX - posX, player.posY - (30 * 256) - posY);
                                            projectile.velX = (Draw.cosine(18, heading) << 8);
                                            projectile.velY = (Draw.sine(18, heading) << 8);
                                            System.arraycopy(stats, 0, projectile.stats, 0, stats.length);
                                            projectile.stats[6] = (projectile.stats[0] = 0);
                                        }

                                    }
                                    if (actionPressed) {
                                        super.onEvent(12);
                                        faceTowards(player);
                                        playAnimation(30);
                                    }
                                }
                                break;
                            // Recovery: animation 29 plays out into 30, which holds until landed,
                            // then 31. When 31 ends the actor returns to event 0 with animation 4.
                            // Invincibility is set every frame throughout.
                            case 12:
                                invincible = 1;
                                if (animation == 29) {
                                    if (actionPressed) {
                                        playAnimation(30);
                                    }
                                } else if (animation == 30) {
                                    if (landed)
                                        playAnimation(31);
                                } else if ((animation == 31) && (actionPressed)) {
                                    super.onEvent(0);
                                    playAnimation(4);
                                }
                                break;
                            default:
                                break;
                        }
                        // Collision movement is skipped while the tested state bits are set, the
                        // same rule the class-100 branch uses.
                        if (!hasState(0x80000080)) {
                            move();
                        }

                    } else {
                        // Start frame: loads health, sends event 0, clears flag bit 0, activates,
                        // and sets the Sfx maximum to the starting stats[1].
                        short health = readParam(16410);
                        stats[37] = readParam(16411);
                        setHealth(health);
                        clearState(STARTED);
                        super.onEvent(0);
                        flags &= ~1;
                        activate();
                        Sfx.setMax(stats[1]);
                    }
                }
                break;
            }
            // Hazard that registers itself with the hero through track every frame. Its start
            // frame loads damage stats[4] from parameter 16399 and health stats[0] from 16400.
            case 110: {
                MainCanvas.player.track(this);
                if (hasState(STARTED)) {
                    clearState(STARTED);
                    stats[4] = readParam(16399);
                    stats[0] = readParam(16400);
                }
                // When animation 4 or animation 3 ends, the actor goes to 1. Animations 0 and 1
                // alternate as in class 102. Animation 2 is the death animation, and its end
                // removes the actor and skips the rest of the branch.
                if ((animation == 4) &&
                        (anim.hasFlag(4))) {
                    playAnimation(1);
                }
                if (animation == 0) {
                    if (anim.hasFlag(4))
                        playAnimation(1);
                } else if (animation == 1) {
                    if (touches(MainCanvas.player) && MainCanvas.player.takeHit(stats[4])) {
                        MainCanvas.player.playAnimation(0);
                    }

                    if (anim.hasFlag(4))
                        playAnimation(0);
                }
                if (animation == 3) {
                    if (anim.hasFlag(4))
                        playAnimation(1);
                }
                if (animation == 2) {
                    if (anim.hasFlag(4)) {
                        destroy(false);

                        break;
                    }
                }
                // Box 2 overlapping the hero's box 1 deals stats[4] on every frame of overlap, in
                // any animation including death. Here the hero is not made to play a hurt
                // animation.
                Hero hero = MainCanvas.player;
                getBox(2, boxA);
                hero.getBox(1, boxB);
                if (Draw.intersects(boxB, boxA)) {
                    hero.takeHit(stats[4]);
                }
                // A HIT subtracts the hero's stats[4] from health directly, without takeHit.
                // Example: health 10 and hero damage 4 gives 6 (animation 3), then 2 (animation
                // 3), then -2 (death animation 2).
                if (hasState(HIT)) {
                    stats[0] -= hero.stats[4];
                    if (stats[0] <= 0) {
                        super.onEvent(4);
                        playAnimation(2);
                    } else {
                        playAnimation(3);
                    }
                    clearState(HIT);
                }
                break;
            }
            default:
                break;
        }
        // Every path that did not return earlier ends here, marking the update finished and
        // reporting true.
        updating = false;
        return true;
    }

    /**
     * Sends the event through Actor.onEvent, then starts the first transitions animation for
     * whatever action is current afterwards. For action 3 the variant chooses one of three attack
     * animations. Action 9 also reverses velX. Actions 5, 6 and 11 start no animation here.
     */
    private boolean changeState(int roll, boolean restart) {
        super.onEvent(roll);
        switch (action) {
            case 0:
                playAnimation(transitions[0][0]);
                break;
            case 1:
                playAnimation(transitions[1][0]);
                break;
            case 2:
                playAnimation(transitions[2][0]);
                break;
            case 3:
                if (variant == 0) {
                    playAnimation(transitions[3][0]);
                } else if (variant == 1) {
                    playAnimation(transitions[3][1]);
                } else if (variant == 2)
                    playAnimation(transitions[3][2]);
                break;
            case 4:
                playAnimation(transitions[4][0]);
                break;
            case 7:
                playAnimation(transitions[7][0]);
                break;
            case 8:
                playAnimation(transitions[8][0]);
                break;
            case 9:
                playAnimation(transitions[9][0]);
                velX = -velX;
                break;
            case 10:
                playAnimation(transitions[10][0]);
                break;
            default:
                break;
        }
        return true;
    }

    // picks the next action from the cumulative chance thresholds
    private void chooseAction() {
        // Example: chances 10, 20, 30, 50, 60, 70, 90, 100. A roll of 25 gives attack variant 2
        // with currentRange set to rangeFar; a roll of 65 gives action 9.
        int roll = Draw.random(0, 100);
        // This local shadows the inherited action field that update switches on. Only a
        // changeState call puts the choice into effect.
        int action = -1;
        if (isAtMost(roll, chance0)) {
            variant = 0;
            setAttackRange(variant);
            action = 3;
        } else if (isAtMost(roll, chance1)) {
            variant = 1;
            setAttackRange(variant);
            action = 3;
        } else if (isAtMost(roll, chance2)) {
            variant = 2;
            setAttackRange(variant);
            action = 3;
        } else {
            if (isAtMost(roll, chance3)) {
                action = 1;
            } else if (isAtMost(roll, chance4)) {
                action = 2;
            } else if (isAtMost(roll, chance5)) {
                action = 9;
            } else if (isAtMost(roll, chance6)) {
                action = 0;
            } else if (isAtMost(roll, chance7)) {
                action = 6;
            }
        }
        // When the chosen move does not suit the hero's distance, several cases reroll by calling
        // chooseAction again.
        switch (action) {
            // Walk: within farRange the actor jumps (action 9) instead of walking.
            case 1:
                if ((!isFacing(MainCanvas.player)) &&
                        (withinDistance(closeRange, false)))
                    turnAround();
                if (withinDistance(farRange, false)) {
                    changeState(9, true);
                } else
                    changeState(action, true);
                break;
            // Within farRange it jumps. Otherwise, within closeRange it takes action 2. Farther
            // away, approachChance decides between turning into a walk (action 1) and a reroll.
            case 2:
                if ((!isFacing(MainCanvas.player)) &&
                        (withinDistance(closeRange, false)))
                    turnAround();
                if (withinDistance(farRange, false))
                    changeState(9, true);
                else if (withinDistance(closeRange, false))
                    changeState(action, true);
                else if (rollChance(approachChance)) {
                    turnAround();
                    changeState(1, true);
                } else {
                    chooseAction();
                }
                break;
            // A jump happens only within closeRange; otherwise the same approach-or-reroll choice
            // applies.
            case 9:
                if (withinDistance(closeRange, false)) {
                    changeState(9, true);
                } else if (rollChance(approachChance)) {
                    turnAround();
                    changeState(1, true);
                } else {
                    chooseAction();
                }
                break;
            // An attack goes ahead only with the hero inside the chosen variant's currentRange,
            // tested with the second withinDistance argument true.
            case 3:
                if (withinDistance(currentRange, true)) {
                    changeState(3, true);
                } else
                    chooseAction();
                break;
            case 6:
                changeState(action, true);
                break;
            case 0:
                if ((!isFacing(MainCanvas.player)) &&
                        (withinDistance(closeRange, false)))
                    turnAround();
                changeState(action, true);
                break;
            default:
                break;
        }
    }

    /**
     * Succeeds when a fresh Draw.random(0, 100) roll is at or below p, so a roll equal to p counts
     * as a success.
     */
    private static boolean rollChance(int p) {
        return Draw.random(0, 100) <= p;
    }

    /**
     * Inclusive test, so a roll equal to a threshold takes that slot rather than the next one.
     */
    private static boolean isAtMost(int roll, int threshold) {
        return roll <= threshold;
    }

    /**
     * Finds the tile under the actor by shifting fixed point to pixels and dividing by 16; for
     * example, posX 51200 is pixel 200, tile column 12. Returns false only when the actor is not
     * blocked and is either at an edge or over a solid tile; a blocked actor always gets true.
     */
    private boolean isFree() {
        int tile = MainCanvas.currentMap.tileAt((posX >> 8) / 16, (posY >> 8) / 16);
        if (!(blocked)) {
            if ((atEdge) || (Actor.isSolidTile(tile))) return false;
        }
        return true;
    }

    /**
     * A mode other than 0, 1 or 2 leaves currentRange unchanged.
     */
    private void setAttackRange(int mode) {
        if (mode == 0) {
            currentRange = rangeNear;
        } else if (mode == 1) {
            currentRange = rangeMid;
        } else if (mode == 2) {
            currentRange = rangeFar;
        }
    }

    /**
     * New hover offsets for class 101: vars[2] is 70 plus a random value from -20 to 20 (50 to 90
     * pixels to the side), and vars[3] is 110 plus one (90 to 130 pixels above the hero's box
     * bottom).
     */
    private void randomizeOffsets() {
        int i = Draw.random(-20, 20);
        vars[2] = 50 + 20 + i;
        i = Draw.random(-20, 20);
        vars[3] = 90 + 20 + i;
    }

    /**
     * Walks the active actor list and calls pushAway once for each other actor that has kind bit
     * 32, so the number of calls depends on how many such actors are active.
     */
    public final void attackOthers() {
        for (int i = MainCanvas.activeHead; i != -1; i = MainCanvas.actorNext[i]) {
            Actor other;
            if (((other = MainCanvas.actors[i]) != this) &&
                    (other.hasKind(32))) {
                if (other != this) {
                    pushAway();
                } else {
                    if (pushback != 0) {
                        velX -= pushback;
                    }
                }
            }
        }
    }

}
