/*
 * Implements many kinds of level actor in one class, choosing the behaviour each tick from the
 * actor's type code in Resources.types: moving hazards, thrown projectiles, moving platforms,
 * pickups, doors, camera zones, a selection menu, timers and breakable spawners. Positions,
 * velocities and accelerations are fixed point with 8 fractional bits, so a value shifted left by
 * 8 is a whole pixel. Most behaviours begin with a setup branch guarded by checkFlags(0x40080000),
 * which loads settings from param() into fields or params and calls setFlags with the same mask.
 * Static fields hold state shared by every instance and across actors: visited doors, the chosen
 * exit, the active camera zone, the menu cursor and the unlock flags.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Actor2 extends Actor {
    
    /**
     * stage picks a row of animOffsets and frame picks an x/y pair within that row, so frame must
     * stay below the row's pair count (3, 4 or 5 for rows 0, 1 and 2).
     */
    public int stage, frame;
    
    // Motion lookup used by this actor for different movement behaviors.
    private static int[][] animOffsets = {{ -1280, 2048, 0, 2560, 1280, 2048 }, { -1792, 1792, -662, 2472, 662, 2472, 1792, 1792 }, { -2048, 1280, -1280, 2048, 0, 2560, 1280, 2048, 2048, 1280 }};
    
    // Per-frame actor counters used for motion and scheduling.
    private int driftSpeed, idleTimer;
    
    // Item and drop identifiers to spawn or grant to the player.
    public int pickupId;
    
    // Latch flag armed when the actor is first triggered by the player.
    private boolean triggered;
    
    /**
     * Indexed by a door actor's subState, so a door's subState must be 0 to 3; a value of 1 makes
     * that door remove itself.
     */
    public static int[] visitFlags; /* stores only 4 values */
    /**
     * Written by enterDoor just before it switches to screen 20: exitId holds the door's
     * param(16399) and exitState holds its subState.
     */
    public static int exitId, exitState;
    
    /**
     * Zone id of the camera zone now applied; -1 means none yet, and then the next setCameraZone
     * call applies its box whether or not the hero is inside it.
     */
    public static int activeZone;
    /**
     * While true, setCameraZone still loads its settings and updates maxMenuIndex but skips all
     * camera changes.
     */
    public static boolean zoneLocked;
    
    // Currency reward amount used by coin-style actors.
    public int coins;
    
    // Primary item identifier for the actor or reward.
    public int itemId;
    
    // Secondary parameter used by actor behavior or rewards.
    public int itemAmount;
    
    public static int[] lookupTable;
    
    // Maximum menu index to check against when a bounded choice is needed.
    public static int maxMenuIndex, menuIndex;
    /**
     * Set by menuInput when the confirm key is pressed or held in menu mode; nothing in this class
     * sets it back to false.
     */
    public static boolean confirmed;
    
    // Frame counter used by timed actor effects.
    public int timer;
    
    // Limit threshold used to compare against a script or gameplay value.
    private int timerLimit;
    
    // Flags used by certain actors to track one-time interactions or spawned state.
    public static boolean[] unlockedFlags;
    
    /**
     * Index into unlockedFlags from param(16399), so it must be 0 to 49.
     */
    private int flagIndex;
    
    // Effect id shown when the actor is hit.
    private int spawnType;
    
    static {
        // visitFlags and unlockedFlags start all zero or false, so at first no door counts as
        // visited and no spell as cast.
        visitFlags = new int[4];
        
        exitId = exitState = 0;
        
        // -1 lets the first camera zone that runs take over the camera unconditionally.
        activeZone = -1;
        zoneLocked = false;
        
        lookupTable = new int[]{ 0x04, 0x22, 0x05, 0x22, 0x07, 0x37, 0xE9, 0x22, 0xF9, 0x0F, 0xF8, 0x0E, 0x06, 0x36, 0xF7, 0x4A, 0xE9, 0x4A };
        
        maxMenuIndex = menuIndex = 0;
        confirmed = false;
        
        unlockedFlags = new boolean[50];
    }
    
    /**
     * itemAmount defaults to 1, so a drop gives one item unless setup or a spawner overrides it.
     */
    public Actor2() {
        driftSpeed = idleTimer = pickupId = 0;
        
        coins = 0;
        itemId = 0;
        itemAmount = 1;
        
        timer = timerLimit = 0;
        
        flagIndex = spawnType = 0;
    }
    
    /**
     * When flag 8 is present, all flags are cleared and 0x1000001 is set before the base update
     * runs, so the base update sees only those bits.
     */
    public final void update() {
        if (hasFlag(8)) {
            clearFlags();
            flags |= 0x1000001;
        }
        
        super.update();
    }
    
    /**
     * Returns false only when the base behave does, and then no type-specific behaviour runs; type
     * codes not listed fall through and only the base behaviour applies.
     */
    public final boolean behave() {
        if (!super.behave()) return false;
        
        // The case labels are type codes taken from Resources.types, not from typeId directly.
        switch (Resources.types[typeId]) {
            case 126:
                floatAlongPath();
                break;
                
            case 121:
                driftDiagonal();
                break;
                
            case 4:
                swoop();
                break;
                
            case 109:
                menuInput();
                break;
                
            case 202:
                guard();
                break;
                
            case 211:
                chasePlayer();
                break;
                
            case 204:
                fallWhenTouched();
                break;
                
            case 300:
                enterDoor();
                break;
                
            case 3:
                setCameraZone();
                break;
                
            case 1000:
                waitForAnimationEnd();
                break;
                
            case 7:
                giveItem();
                break;
                
            case 8:
                rewardCoins();
                break;
                
            case 108:
                timedAction();
                break;
                
            case 107:
                useMagic();
                break;
                
            case 9:
                breakOpen();
                break;
                
            case 213:
                bobVertical();
                break;
                
            case 214:
                patrolRoute();
                break;
        }
        
        return true;
    }
    
    /**
     * Moves by a fixed step from animOffsets each tick and hurts the hero on contact while
     * subState is 0.
     */
    private void floatAlongPath() {
        if (checkFlags(0x40080000)) {
            setFlags(0x40080000);
        }
        
        // compute moving step to fly along an arc
        velX = animOffsets[stage][frame << 1];
        velY = animOffsets[stage][(frame << 1) + 1];
        
        posX += velX;
        posY += velY;
        
        // remove the object after it has flown through the map
        if (withinRange(200, 200)) {
            // Removal returns at once, so a removed actor never runs the contact check below.
            deactivate(false);
            return;
        }
        
        // Contact damage applies only in subState 0, so other subStates let the actor pass through
        // the hero harmlessly.
        if (subState == 0) {
            // check collisions with the player
            getBounds(1, hitBox);
            GameCanvas.hero.getBounds(1, areaBox);
            
            if (Painter.intersects(hitBox, areaBox))
                GameCanvas.hero.hurt(values[4]);
        }
    }
    
    // Moves in a diagonal line.
    private void driftDiagonal() {
        if (checkFlags(0x40080000)) {
            setFlags(0x40080000);
            setSubState(0);

            // The speed is drawn in whole pixels and then shifted into fixed point, so each axis
            // moves between 10 and 20 pixels per tick for this actor's whole life.
            driftSpeed = Painter.random(10, 20);
            driftSpeed <<= 8;
        }
        
        // calculate moving step
        if (facing() == 1) {
            posX += -driftSpeed;
            posY += driftSpeed;
        }  else {
            posX += driftSpeed;
            posY += driftSpeed;
        }
        
        // remove the object once it is out of range
        if (withinRange(200, 200)) {
            deactivate(false);
            return;
        }
        
        if (subState == 0) {
            // check collisions with the player
            getBounds(1, hitBox);
            GameCanvas.hero.getBounds(1, areaBox);
            
            if (Painter.intersects(hitBox, areaBox))
                GameCanvas.hero.hurt(values[4]);
        }
    }
    
    // Performs a ballistic arc.
    private void swoop() {
        // Setup resets the idle counter and returns, so movement starts on the next tick.
        if (checkFlags(0x40080000)) {
            setFlags(0x40080000);
            
            setState(0);
            idleTimer = 0;
            
            return;
        }
        
        // Mode 1 is the finished state after a hit or a landing; the actor waits for
        // controls.testFlag(4) and then removes itself.
        if (mode == 1) {
            if (controls.testFlag(4))
                deactivate(false);
            
            return;
        } //if
        
        // update movements
        posX += velX;
        posY += velY;
        velX += accX;
        velY += accY;
        
        // applyPhysics and slideWithin run after the manual integration, so they can correct the
        // new position against the world.
        applyPhysics();
        
        getBounds(1, hitBox);
        slideWithin(hitBox, facing(), 0);
        
        // handling the bouncing effect
        if (bodyType == 3 && velY > 0 && grounded)
            velY /= -4;
        
        // Landing while a wall is also hit stops the projectile: it takes jumpForce as subState
        // and enters mode 1.
        if (hitWall && velY >= 0 && grounded) {
            setSubState(jumpForce);
            setState(1);
        }
        
        // Only subStates 36 to 40 can hit; outside that window the actor ticks its timers instead,
        // when values[4] is positive.
        if (subState >= 36 && subState <= 40) {
            // check collisions with creeps
            getBounds(2, hitBox);
            
            Actor a;
            
            // Walks the active actor list from GameCanvas.activeHead through actorNext until the
            // -1 end marker, so every active actor, this one included, is tested.
            for (int i = GameCanvas.activeHead; i != -1; i = GameCanvas.actorNext[i]) {
                a = GameCanvas.actors[i];
                
                // A nearby type 9 actor in subState 0 gets the 0x40100000 flag; breakOpen
                // reacts to that flag by breaking open.
                if (Resources.types[a.typeId] == 9 && a.subState == 0 && isNear(a))
                    a.addFlags(0x40100000);
                
                // check if a creep is hit
                if ((Resources.typeFlags[a.typeId] & 1) != 0 && a.values[0] > 0 && a.cooldown <= 0 && a.checkFlags(0x80000008) && isNear(a)) {
                    // hit the target
                    addFlags(0x40010000);
                    a.addFlags(0x40800000);
                    
                    // canReceive runs before the effect is spawned because its result picks the
                    // effect's subState: 0 to 6 when it returns false and 8 or 9 when it returns
                    // true.
                    boolean response = a.canReceive(this);
                    
                    // The target's bounds overwrite hitBox, so hitBox now gives the impact point
                    // and no longer describes this actor.
                    a.getBounds(1, hitBox);
                    
                    // create effect at the impact
                    Actor fx = null;
                    
                    // (a + b) << 7 equals the midpoint (a + b) / 2 shifted into fixed point, so
                    // the effect appears at the centre between the two box coordinates on each
                    // axis.
                    if (param(16399) >= 0)
                        fx = Actor.spawn(GameCanvas.hero.param(16399), ((hitBox[0] + hitBox[2]) << 7), ((hitBox[3] + hitBox[1]) << 7), false);
                        
                    if (fx != null) {
                        fx.lifetime = 100;
                        
                        if (!response)
                            fx.setSubState(Painter.random(0, 6));
                        else
                            fx.setSubState(Painter.random(8, 9));
                    } //if
                    
                    setSubState(jumpForce);
                    setState(1);
                    
                    // Returning after the first hit means a projectile damages at most one target
                    // per tick.
                    return;
                } //if
            } //for
        } else if (values[4] > 0)
            tickTimers();
        
        // Unless invincible, the projectile is removed as soon as controls.testFlag(4) holds.
        if (controls.testFlag(4) && !invincible) {
            deactivate(false);
            return;
        }
        
        // remove the object after it has flown through the map
        if (withinRange(100, 100)) {
            deactivate(false);
            return;
        }
        
        // idleTimer counts ticks since setup; with no damage left (values[4] <= 0) the actor is
        // removed after 50 ticks.
        idleTimer++;
        
        if (values[4] <= 0 && idleTimer >= 50)
            deactivate(false);
    }
    
    /**
     * A platform that rises while the hero stands on it and sinks back to its start when the hero
     * leaves.
     */
    private void bobVertical() {
        if (checkFlags(0x40080000)) {
            setFlags(0x40080000);
            
            // params holds the settings: 0 wait mode, 1 speed, 2 travel distance in pixels, 3 axis
            // and direction, 4 wait length; 5 and 6 are pixel bounds and 7 is the current
            // direction, -1 or 1.
            params[0] = param(16403);
            params[1] = param(16399);
            params[2] = param(16400);
            params[3] = param(16401);
            params[4] = param(16402);
            
            // Bounds are computed only for axis 0; params[5] is the start row and params[6] lies
            // params[2] pixels above it, for example startY 100 pixels and distance 40 give 100
            // and 60.
            if (params[3] == 0) {
                params[7] = -1;
                
                // start position
                params[5] = startY >> 8;
                // end position
                params[6] = (startY >> 8) + params[2] * params[7];
            }
            
            setState(1);
            return;
        }
        
        // check collision with the player
        GameCanvas.hero.applyTouch(this);
        
        elapsed += frameDelta();
        
        // In mode 1 the clamp stops the platform at the start row when moving down and at the top
        // bound when moving up; with axis values other than 0 or 1 nothing clamps.
        switch (mode) {
            case 1: // the platform is moving around
                if (params[7] == 1) {
                    // moving in the positive direction
                    if (params[3] == 1 || params[3] == 0) {
                        if (posY >= (params[5] << 8)) {
                            posY = params[5] << 8;
                        } //if
                    }
                } else {
                    // moving in the negative direction
                    if (params[3] == 1 || params[3] == 0) {
                        if (posY <= (params[6] << 8)) {
                            posY = params[6] << 8;
                        } //if
                    }
                }
                break;
        } //switch
        
        // Direction is set again every tick from whether the hero is carried: -1 (up) while
        // carried and 1 (down) otherwise.
        if (GameCanvas.hero.carriedActor != null && GameCanvas.hero.carriedActor == this) {
            setSubState(1);
            
            params[7] = -1;
            
            // Multiplication binds tighter than the shift, so with params[1] = 3 and direction -1,
            // velY is (3 * -1) << 8 = -768, three pixels per tick upward.
            velY = (Math.abs(params[1])) * params[7] << 8;
            
            stepPath();
            
            // Pins the hero to the platform using the vertical offset held in controls.offsets[1],
            // so the hero rides along instead of falling through.
            GameCanvas.hero.posY = posY + (controls.offsets[1] << 8);
            
            if (params[3] == 2 || params[3] == 3)
                GameCanvas.hero.carryVelX = velX;
            
            if (mode == 0)
                GameCanvas.hero.carryVelX = 0;
        } else {
            setSubState(0);
            
            params[7] = 1;
            
            velY = (Math.abs(params[1])) * params[7] << 8;
            
            stepPath();
        } //if
    }
    
    /**
     * A platform that shuttles between two bounds along one axis, pausing at each end.
     */
    private void patrolRoute() {
        if (checkFlags(0x40080000)) {
            setFlags(0x40080000);
            
            params[0] = param(16403);
            params[1] = param(16399);
            params[2] = param(16400);
            params[3] = param(16401);
            params[4] = param(16402);
            
            // params[3] picks the axis and first direction: 0 vertical starting upward, 1 vertical
            // starting downward, 2 horizontal starting left, 3 horizontal starting right. In every
            // case params[5] is the bound for direction 1 and params[6] the bound for direction
            // -1, so the moving code can compare the same slots whichever way it goes.
            if (params[3] == 0) {
                params[7] = -1;
                
                // start position
                params[5] = startY >> 8;
                // end position
                params[6] = (startY >> 8) + params[2] * params[7];
            } else if (params[3] == 1) {
                // For axis 1 with startY 100 pixels and distance 40, params[6] is 100 and
                // params[5] is 140, and the platform first moves down to 140.
                params[7] = 1;
                
                // start position
                params[6] = startY >> 8;
                // end position
                params[5] = (startY >> 8) + params[2] * params[7];
            } else if (params[3] == 2) {
                params[7] = -1;
                
                // start position
                params[5] = startX >> 8;
                // end position
                params[6] = (startX >> 8) + params[2] * params[7];
            } else if (params[3] == 3) {
                params[7] = 1;
                
                // start position
                params[6] = startX >> 8;
                // end position
                params[5] = (startX >> 8) + params[2] * params[7];
            }
            
            setState(0);
            return;
        }
        
        // check collision with the player
        GameCanvas.hero.applyTouch(this);
        
        elapsed += frameDelta();
        
        switch (mode) {
            case 0: // the platform is waiting for its move
                // Wait mode 1 leaves the wait once elapsed exceeds params[4] frame deltas; wait
                // mode 0 waits until the hero stands on the platform or the platform has been
                // moved from its start position.
                if (params[0] == 1) {
                    // wait for a fixed time
                    if (elapsed > params[4] * frameDelta()) {
                        setState(1);
                        
                        // decide the direction to move
                        if (params[3] == 1 || params[3] == 0)
                            velY = (Math.abs(params[1])) * params[7] << 8;
                        else
                            velX = (Math.abs(params[1])) * params[7] << 8;
                    }
                } else if (params[0] == 0) {
                    // wait until the hero stands on it or it has been moved
                    if (GameCanvas.hero.carriedActor == this || startY != posY || startX != posX) {
                        setState(1);
                        
                        // decide the direction to move
                        if (params[3] == 1 || params[3] == 0) {
                            velY = (Math.abs(params[1])) * params[7] << 8;
                        } else
                            velX = (Math.abs(params[1])) * params[7] << 8;
                    } //if
                } //if
                break;
                
            case 1: // the platform is moving around
                // The wait after each leg counts from the arrival.
                elapsed = 0;
                stepPath();
                
                // On reaching a bound the position is clamped to it, the direction flips and the
                // platform goes back to waiting, so each leg ends exactly on the bound.
                if (params[7] == 1) {
                    // moving in the positive direction
                    if (params[3] == 1 || params[3] == 0) {
                        if (posY >= (params[5] << 8)) {
                            posY = params[5] << 8;
                            params[7] *= -1;
                            setState(0);
                        } //if
                    } else {
                        if (posX >= (params[5] << 8)) {
                            posX = params[5] << 8;
                            params[7] *= -1;
                            setState(0);
                        }
                    }
                } else {
                    // moving in the negative direction
                    if (params[3] == 1 || params[3] == 0) {
                        if (posY <= (params[6] << 8)) {
                            posY = params[6] << 8;
                            params[7] *= -1;
                            setState(0);
                        } //if
                    } else {
                        if (posX <= (params[6] << 8)) {
                            posX = params[6] << 8;
                            params[7] *= -1;
                            setState(0);
                        }
                    }
                }
                
                break;
        } //switch
        
        // set the position of the hero if they are carried by the platform
        if (GameCanvas.hero.carriedActor != null && GameCanvas.hero.carriedActor == this) {
            GameCanvas.hero.posY = posY + (controls.offsets[1] << 8);
            
            if (params[3] == 2 || params[3] == 3)
                GameCanvas.hero.carryVelX = velX;
            
            if (mode == 0)
                GameCanvas.hero.carryVelX = 0;
        } // if
    }
    
    // move to the player
    public final void chasePlayer() {
        // Setup returns at once, so the first movement happens on the next tick.
        if (checkFlags(0x40080000)) {
            setState(0);
            setFlags(0x40080000);
            
            return;
        } //if
        
        switch (mode) {
            // Mode 0 moves with its own velocity and acceleration; any downward velocity is
            // zeroed, so the actor only ever rises or stays still while waiting.
            case 0: // vertical movement
                // update movements
                posX += velX;
                posY += velY;
                velX += accX;
                velY += accY;
                
                if (velY >= 0) {
                    velY = velX = 0;
                }
                
                int dx = posX - GameCanvas.hero.posX >> 8;
                int dy = posY - GameCanvas.hero.posY >> 8;
                
                // Both deltas are in whole pixels, so the squares cannot overflow, and the chase
                // begins once the hero is within 100 pixels.
                int dist2 = dx * dx + dy * dy;
                
                if (dist2 <= 10000) {
                    setState(1);
                    return;
                }
                break;
                
            case 1: // moving to the player
                int desX = GameCanvas.hero.posX;
                // Aims 32 pixels above the hero's position.
                int desY = GameCanvas.hero.posY - (32 << 8);
                // Each tick covers a fifth of the remaining distance with at least 5 pixels per
                // axis; for example a gap of 2000 units gives 400, which is raised to 1280. A gap
                // of exactly 0 counts as positive, so the actor keeps stepping 5 pixels and can
                // overshoot a little.
                int velXDelta = (desX - posX) / 5;
                
                // clamp deltaX to a minimum movement
                if (velXDelta < 5 << 8 && velXDelta >= 0)
                    velXDelta = 5 << 8;
                if (velXDelta > -5 << 8 && velXDelta < 0)
                    velXDelta = -5 << 8;
                
                // compute dy as the difference between desY and posY
                int velYDelta = (desY - posY) / 5;
                
                // clamp dy to a minimum movement
                if (velYDelta < 5 << 8 && velYDelta >= 0)
                    velYDelta = 5 << 8;
                if (velYDelta > -5 << 8 && velYDelta < 0)
                    velYDelta = -5 << 8;
                
                posX += velXDelta;
                posY += velYDelta;
                
                getBounds(1, hitBox);
                GameCanvas.hero.getBounds(1, areaBox);
                
                // On touching the hero the actor stops in mode 2. Sprite 12 uses the first
                // inventory slot; any other sprite passes pickupId to describeRewardItem.
                if (Painter.intersects(hitBox, areaBox)) {
                    setState(2);
                    setSubState(1);
                    
                    if (animIndex == 12) {
                        Inventory.slots[0].use(1);
                    } else {
                        GameCanvas.hero.describeRewardItem(pickupId);
                    }
                }
                break;
                
            case 2:
                if (controls.testFlag(4)) {
                    deactivate(false);
                }
                break;
        } //switch
    }
    
    // Starts moving after touching the hero.
    public final void fallWhenTouched() {
        // Setup clears the trigger, so a freshly set up actor stays still until touched.
        if (checkFlags(0x40080000)) {
            setFlags(0x40080000);
            
            triggered = false;
            
            return;
        } // if
        
        // check collision with the player
        moveRect(zoneId, hitBox);
        GameCanvas.hero.getBounds(1, areaBox);
        
        // triggered latches: after the first touch the actor keeps moving with its velocity and
        // acceleration every tick, even after the hero leaves, until controls.testFlag(4) removes
        // it.
        if (Painter.intersects(hitBox, areaBox) && !triggered) {
            setSubState(1);
            triggered = true;
        } //if
        
        // update movements
        if (triggered) {
            posX += velX;
            posY += velY;
            velX += accX;
            velY += accY;
        }
        
        if (triggered && controls.testFlag(4)) {
            deactivate(false);
        }
    }
    
    // Transitions the hero to another screen when touching a doorway.
    public final void enterDoor() {
        if (checkFlags(0x40080000)) {
            params[0] = param(16399);
            
            setFlags(0x40080000);
        }
        
        // The door's subState indexes visitFlags, so a door marked visited removes itself before
        // it can be used.
        if (visitFlags[subState] == 1) {
            // already visited
            deactivate(false);
            return;
        }
        
        getBounds(1, hitBox);
        GameCanvas.hero.getBounds(1, areaBox);
        
        if (Painter.intersects(hitBox, areaBox)) {
            // Needs both overlap and key 16384. The exit values are written before the screen
            // switch, and the input is cleared afterwards so the same press is not seen again.
            if (KeyInput.isPressed(16384)) {
                exitId = params[0];
                exitState = subState;
                
                GameCanvas.setScreen(20);
                GameMenu.open(20);
                KeyInput.clear();
            }
        }
    }
    
    public final void setCameraZone() {
        if (checkFlags(0x40080000)) {
            params[0] = param(16399);
            params[1] = param(16400);
            params[2] = param(16401);
            params[3] = param(16402);
            
            setFlags(0x40080000);
        }
        
        // Runs before the zoneLocked check, so maxMenuIndex can rise to GameCanvas.mapId - 2 even
        // while zones are locked; it only grows, never shrinks.
        if (activeZone == zoneId && param(16403) == 1) {
            System.out.println("\u01a0\u0309 \u0111\u00e2y");
            maxMenuIndex = maxMenuIndex > GameCanvas.mapId - 2 ? maxMenuIndex : GameCanvas.mapId - 2;
        }
        
        // check if the player is in this camera
        int x = GameCanvas.hero.posX + GameCanvas.hero.velX >> 8;
        int y = GameCanvas.hero.posY + GameCanvas.hero.velY >> 8;
        
        // is the x coordinate in or out the viewing box?
        boolean compareX = x >= params[0] * 240
                && x <= (params[0] + params[2]) * 240 - 1;
                
        // is the y coordinate in or out the viewing box?
        boolean compareY = y >= params[1] * 320
                && y <= (params[1] + params[3]) * 320 - 1;
                
        // zone switching is locked
        if (zoneLocked)
            return;
        
        // The box is applied when no zone is active yet or when the hero's next position is inside
        // it; several overlapping zones would each apply theirs in turn.
        if (activeZone == -1 || (compareX && compareY)) {
            Camera.locked = true;
            Camera.bounds[0] = (short) (params[0] * 240);
            Camera.bounds[1] = (short) (params[1] * 320);
            Camera.bounds[2] = (short) (Camera.bounds[0] + params[2] * 240);
            Camera.bounds[3] = (short) (Camera.bounds[1] + params[3] * 320);
            
            Camera.update(false);
            
            // fadeFrames is set only when a different zone takes over, so staying in the same zone
            // does not fade again.
            if (activeZone != zoneId)
                GameCanvas.fadeFrames = 2;
            
            activeZone = zoneId;
        }
    }
    
    // Behavior used by collectible coin pickups.
    public final void rewardCoins() {
        if (checkFlags(0x40080000)) {
            setFlags(0x40080000);
            setState(0);
            
            params[0] = param(16399);
            return;
        }
        
        Hero h = GameCanvas.hero;
        
        // do physics
        // integrate moves the coin; once it is grounded both velocity and acceleration are zeroed,
        // so it stays where it landed.
        integrate();
        
        if (grounded) {
            accY = velY = accX = velX = 0;
        }
        
        // check if the player picks it up
        if (touchesHero(h)) {
            int bonus = Inventory.skillLevels[10];
            
            // The reward is scaled by skill level 10 as a percentage with truncation, for example
            // 50 coins and a bonus of 20 give 50 * 120 / 100 = 60.
            coins = coins * (100 + bonus) / 100;
            h.showText(coins, "Ti\u00ea\u0300n +" + coins, (byte) 1);
            h.gainCoins(coins);
            
            deactivate(false);
            // The 0x80000080 flag is added after pickup; the timeout below is skipped whenever
            // that flag is present.
            addFlags(0x80000080);
        } else if (zoneId < 0 && elapsed++ > 300 && !checkFlags(0x80000080))
            deactivate(false);
    }
    
    public final void guard() {
        if (checkFlags(0x40080000)) {
            // The setup value is copied into values[4] and the method returns, so the guard's
            // timers start ticking on the next call.
            values[4] = param(16399);
            
            setFlags(0x40080000);
            
            return;
        }
        
        // react when hit
        if (checkFlags(0x40100000)) {
            if (subState == 0 || subState == 1) {
                setSubState(4);
                
                if (canHit(GameCanvas.hero))
                    hitTarget();
            }
            
            setFlags(0x40100000);
        }
        
        Hero h = GameCanvas.hero;
        
        tickTimers();
        
        // subState steps: 0 waits for the hero to come near, 1 waits for controls.testFlag(4), 2
        // falls until grounded, and 3 or 4 wait for controls.testFlag(4) again and then remove
        // the actor.
        switch (subState) {
            case 0:
                if (heroNear(h))
                    setSubState(1);
                break;
                
            case 1:
                if (controls.testFlag(4))
                    setSubState(2);
                break;
                
            case 2:
                integrate();
                
                if (grounded)
                    setSubState(3);
                break;
                
            case 3:
            case 4:
                if (controls.testFlag(4))
                    deactivate(false);
                break;
        } //switch
    }
    
    private void giveItem() {
        if (checkFlags(0x40080000)) {
            setFlags(0x40080000);
            
            // Amount and id come from params 16400 and 16399; a breakOpen drop sets itemId and
            // itemAmount itself, and its own setup later replaces them with param values.
            itemAmount = param(16400);
            itemId = param(16399);
            return;
        } // if
        
        integrate();
        
        if (grounded) {
            velX = 0;
        }
        
        // check collision with the player and give the item
        if (touchesHero(GameCanvas.hero)) {
            // The item is added and a Card is built from the same id and amount only to get the
            // text shown to the hero.
            Inventory.addItem(itemId, itemAmount, 1);
            Card c = Card.create(itemId, itemAmount);
            GameCanvas.hero.showText(0, c.getText(0), (byte) 0);
            
            deactivate(false);
        } //if
        
        // remove the object
        if (zoneId < 0 && elapsed++ > 300 && !checkFlags(0x80000080)) {
            deactivate(false);
        } //if
    }
    
    private void menuInput() {
        if (checkFlags(0x40080000)) {
            setFlags(0x40080000);
            
            setState(0);
        } //if
        
        moveRect(zoneId, hitBox);
        GameCanvas.hero.getBounds(1, areaBox);
        
        // Opening needs overlap, mode 0 and key 16384; the input is cleared so the same press does
        // not also confirm in mode 1.
        if (Painter.intersects(hitBox, areaBox) && mode == 0 && KeyInput.isPressed(16384)) {
            setState(1);
            KeyInput.clear();
            return;
        } //if
        
        if (mode == 1) {
            if (KeyInput.isPressed(1)) {
                // The cursor is clamped to 0 through maxMenuIndex; each move clears input and
                // returns, so one press moves one row.
                menuIndex--;
                if (menuIndex < 0) menuIndex = 0;
                KeyInput.clear();
                return;
            } else if (KeyInput.isPressed(2)) {
                menuIndex++;
                if (menuIndex > maxMenuIndex) menuIndex = maxMenuIndex;
                KeyInput.clear();
                return;
            } else if (KeyInput.isPressed(8192)) {
                setState(0);
                KeyInput.clear();
                return;
            } else if (KeyInput.isPressed(16384) || KeyInput.held(16384)) {
                confirmed = true;
            }
        }
    }
    
    /**
     * Runs a countdown from param(16399) and then enters mode 1, showing an effect each visible
     * tick.
     */
    private void timedAction() {
        if (checkFlags(0x40080000)) {
            timerLimit = param(16399);
            
            timer = 0;
            setState(0);
            setFlags(0x40080000);
        }
        
        // Setup does not return, so a limit of 0 fires on the setup tick; with a limit of 30 it
        // fires on the 31st call. timer keeps rising afterwards, so the switch happens once, and a
        // negative limit never fires.
        if (timer == timerLimit) {
            setState(1);
            setSubState(0);
        }
        
        timer++;
        
        if (mode == 1 && isVisible()) {
            // Shows the effect from the actor's current frame at its position and facing every
            // tick while in mode 1 and visible.
            Effects.show(posX, posY, currentFrame(), facing(), 0);
        }
    }
    
    private void useMagic() {
        if (checkFlags(0x40080000)) {
            flagIndex = param(16399);
            
            // A flag set by an earlier cast puts a new actor with the same flagIndex straight into
            // the cast state, mode 1 subState 2, so the spell stays in effect.
            if (unlockedFlags[flagIndex] == true) {
                // magic already cast
                setState(1);
                setSubState(2);
                
                controls.lock(8);
            } else {
                setState(0);
            }
            
            setFlags(0x40080000);
            return;
        }
        
        // waiting for the hero's magic and cast a magic if any
        if (mode == 0 && Math.abs(GameCanvas.hero.posX - posX >> 8) <= 20 && GameCanvas.hero.canInteract(this)) {
            if (KeyInput.isPressed(16384)) {
                KeyInput.clear();
                
                // Only the first card whose text ends with the matching suffix is used up; the
                // method returns right after removing it, so the loop never continues past a
                // removed index.
                for (int idx = 0; idx < Inventory.items.size(); idx++) {
                    Card c = (Card) Inventory.items.elementAt(idx);
                    if (c.getText(0).endsWith("Phi\u0301m ")) {
                        Inventory.removeItem(idx);
                        
                        setState(1);
                        setSubState(1);
                        
                        controls.lock(8);
                        unlockedFlags[flagIndex] = true;
                        GameCanvas.hero.showText(0, "S\u01b0\u0309 du\u0323ng phi\u0301m ma thu\u00e2\u0323t.", (byte) 0);
                        return;
                    }
                }
                
                // Reached only when no inventory card matched.
                GameCanvas.hero.showText(0, "Phi\u0301m pha\u0309i ma thu\u00e2\u0323t.", (byte) 0);
            }
        } //if
    }
    
    /**
     * A breakable object: when hit it shows an effect, and when controls.testFlag(4) holds later
     * it removes itself and spawns coin and item actors.
     */
    public final void breakOpen() {
        if (checkFlags(0x40080000)) {
            spawnType = param(16408);
            setFlags(0x40080000);
        } //if
        
        // The hit flag is raised by swoop on nearby type 9 actors; handling it moves to mode 4
        // subState 1 and returns, so the drops come on a later tick.
        if (checkFlags(0x40100000)) {
            addFlags(0x40200000);
            setState(4);
            setSubState(1);
            
            addFlags(0x80000100);
            setFlags(0x40100000);
            
            Effects.show(posX, posY, spawnType, GameCanvas.hero.facing(), 0);
            return;
        }
        
        if (subState == 1 && controls.testFlag(4)) {
            deactivate(false);
            
            // create items when the actor is destroyed
            short spawnId = param(16406);
            short dropId = param(16407);
            
            Actor2 b;
            
            // The loop runs at most once, and only when param(16400), the coin amount, is
            // positive.
            for (int i = 0; i < 1 && param(16400) > 0; i++) {
                b = (Actor2) Actor.spawn(spawnId, posX, posY, facing() == -1);
                
                if (b != null) {
                    b.coins = param(16400);
                    // Coins burst out with a sideways speed of -5 to 5 pixels, an upward speed of
                    // 9 to 16 pixels and a downward acceleration of 2 pixels per tick.
                    b.velX = Painter.random(-5, 5) << 8;
                    b.velY = Painter.random(-16, -9) << 8;
                    b.accY = 0x02 << 8;
                }
            } //for
            
            // The item drop goes to an actor of type param(16407), carrying item id param(16402)
            // and amount param(16403); the cast needs the spawned actor to be an Actor2.
            if (param(16401) > 0) {
                b = (Actor2) Actor.spawn(dropId, posX, posY, facing() == -1);
                
                if (b != null) {
                    b.itemId = param(16402);
                    b.itemAmount = param(16403);
                }
            } //if
        } //if
    }
    
    public final void paint(Graphics g) {
        // draw the menu
        if (Resources.types[typeId] == 109) {
            // Type 109 actors draw only the open menu in mode 1; in mode 0 they draw nothing, and
            // other types use the base paint.
            if (mode == 1) {
                int y = 80;
                // The panel grows 25 pixels per row, for example maxMenuIndex 2 gives height 55 +
                // 50 = 105, with rows at y 80, 105 and 130.
                Gauge.drawPanel(g, 70, 60, 100, 55 + maxMenuIndex * 25, Integer.MIN_VALUE, 0);
                g.setColor(0xFFFFFF);
                
                if (subState != 9) {
                    setSubState(9);
                }
                
                // The cursor's y uses the same 80 plus 25 per row step as the rows, so it lines up
                // with row menuIndex.
                controls.setPosition(120, 80 + 25 * menuIndex);
                controls.paint(g);
                
                applyPhysics();
                AnimSprite r = new AnimSprite(Resources.sprites[animIndex]);
                
                // One sprite frame per row, frames 0 through maxMenuIndex, so the sprite needs at
                // least maxMenuIndex + 1 frames.
                for (int j = 0; j <= maxMenuIndex; j++) {
                    r.setFrame(j);
                    r.setPosition(120, y);
                    r.paint(g);
                    y += 25;
                } // for
            } // if
        } // if
        else
            super.paint(g);
    }
    
    /**
     * Does nothing until controls.testFlag(4) holds, then removes the actor.
     */
    public final void waitForAnimationEnd() {
        if (controls.testFlag(4)) {
            deactivate(false);
        }
    }
    
}
