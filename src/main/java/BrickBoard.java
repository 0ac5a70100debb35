/**
 * 8x14 grid of falling LEGO bricks.
 */
public class BrickBoard {

    // Grid: [col][row] — 8 columns, 14 rows
    public SpriteData[][] grid;

    // Active falling pieces
    public SpriteData current;       // first piece of 3-stack, or the single special piece
    /**
     * Middle brick of the three-stack and the pivot for rotate. It is null while the single
     * special piece is active or nothing is falling.
     */
    public SpriteData pieceSecond;   // 2nd piece of 3-stack
    /**
     * Brick that rotate swings opposite current around pieceSecond. Like pieceSecond, it is null
     * outside an active three-stack.
     */
    public SpriteData pieceThird;    // 3rd piece of 3-stack

    // Scratch array for match detection
    private SpriteData[] candidates;

    /**
     * spawnRow sets this to 30 after each queue refill. update lowers it by 10 on each 35 ms tick,
     * floored at 0, so it reaches 0 three ticks after a refill.
     */
    public byte dropDelay;
    /**
     * Orientation of the three-stack, cycling 0 to 3: 0 and 2 are horizontal, 1 and 3 vertical.
     * Going 0, 1, 2, 3, current sits left, above, right and below pieceSecond in turn.
     */
    private byte rotation;

    // Saved types while moving pieces
    private short savedFirstType;
    private short savedSecondType;
    private short savedThirdType;

    /**
     * lastMoveTime paces the auto-drop in update, and lastTickTime paces the 35 ms gravity and
     * animation tick. reset and the debug branch of update set both to the same moment.
     */
    public long lastMoveTime;
    public long lastTickTime;
    /**
     * Set when a run is marked, a piece lands, or placement has to wait for moving bricks. While
     * it is true, update does not try to place a piece.
     */
    public boolean landed;

    /**
     * Counts placement calls. stepPlacement zeroes it when the queue head is the special piece.
     */
    private int idleCounter;
    /**
     * Ordinary rows still to be queued before spawnRow queues the next special piece. Each
     * ordinary row lowers it by one.
     */
    private int spawnCountdown;

    // Queued pieces (5-deep)
    public short[] queueType1;
    public byte[] queueFlag1;
    public short[] queueType2;
    public byte[] queueFlag2;
    public short[] queueType3;
    public byte[] queueFlag3;

    /**
     * Set when update tries to place a piece, and cleared when it moves an active piece. This
     * class only writes it.
     */
    public boolean spawnPending = false;
    /**
     * While set, every update call with an active piece drops it one row without waiting for key
     * 102 or a tick.
     */
    public static boolean forceDrop;

    // Garbage state
    private boolean garbagePending = false;

    /**
     * Score factor for the latest run. checkRowRun sets it to 1 and adds 1 for a run of four or
     * more and 1 more for five or more. checkColumnRun then adds on top with the same thresholds.
     */
    public int bonusMultiplier = 0;

    /**
     * Each cell holds a fixed column and a fixed row for its whole life. Pieces move by copying
     * type and height between cells, never by moving objects.
     */
    public void initBoard() {
        grid = new SpriteData[8][14];
        for (byte c = 0; c < 8; c++) {
            for (byte r = 0; r < 14; r++) {
                grid[c][r] = new SpriteData();
                // Type 10 marks an empty cell throughout this class.
                grid[c][r].type = 10;
                grid[c][r].column = c;
                grid[c][r].row = r;
            }
        }
        // 14 is the longest run a scan can collect, a full column; a row run holds at most 8
        // cells. The row and column checks share this one array.
        int matchSize = 14;
        candidates = new SpriteData[matchSize];
        for (int i = 0; i < matchSize; i++) candidates[i] = new SpriteData();

        queueType1 = new short[5];
        queueFlag1 = new byte[5];
        queueType2 = new short[5];
        queueFlag2 = new byte[5];
        queueType3 = new short[5];
        queueFlag3 = new byte[5];

        // reset writes into grid and the queues, so it must run after they are allocated.
        reset();
    }

    /**
     * Empties every cell, drops any active piece and refills the queue, reusing the cell objects,
     * so initBoard must have run once before.
     */
    public void reset() {
        for (int c = 0; c < 8; c++) {
            for (int r = 0; r < 14; r++) {
                grid[c][r].type = 10;
                grid[c][r].width = 0;
                grid[c][r].height = 0;
                grid[c][r].phase = 0;
            }
        }
        rotation = 0;
        long now = GameScreen.currentMillis();
        lastTickTime = now;
        lastMoveTime = now;
        current = null;
        pieceSecond = null;
        pieceThird = null;
        landed = false;
        // Each pass moves slots 1 to 4 down by one and writes a fresh row into slot 4, so five
        // passes replace all five slots. spawnRow reads spawnCountdown as it stood before the new
        // value set just below.
        for (int i = 0; i < 5; i++) {
            shiftQueue();
            spawnRow();
        }
        // At least ten ordinary rows, plus a random extra from GameUtil.randomInt(10), are queued
        // before the next special piece.
        spawnCountdown = 10 + GameUtil.randomInt(10);
    }

    /**
     * Types 4 to 7 are the marked forms of colors 0 to 3 given to a completed run. gravityStep
     * leaves them in place, and placement waits until updateTimers clears them.
     */
    private boolean isFrozen(SpriteData s) {
        return s.type == 4 || s.type == 5 || s.type == 6 || s.type == 7;
    }

    /**
     * Drops slot 0 and moves the rest down. Slot 4 keeps its old values until spawnRow overwrites
     * it, which is why every caller runs the two as a pair.
     */
    private void shiftQueue() {
        for (int i = 0; i < 4; i++) {
            queueType1[i] = queueType1[i + 1];
            queueFlag1[i] = queueFlag1[i + 1];
            queueType2[i] = queueType2[i + 1];
            queueFlag2[i] = queueFlag2[i + 1];
            queueType3[i] = queueType3[i + 1];
            queueFlag3[i] = queueFlag3[i + 1];
        }
        // Every caller runs spawnRow next, which sets dropDelay to 30.
        dropDelay = 0;
    }

    private void spawnRow() {
        if (spawnCountdown <= 0) {
            // Queue the single special piece
            queueType1[4] = 8;
            queueType2[4] = 10;
            queueType3[4] = 10;
            // Example: speed 3 and strength 2 give minDelay 7 and a random bound of 20 - 2 - 7 =
            // 11, so at least 7 ordinary rows come before the next special piece.
            int minDelay = 10 - GameUtil.speed;
            spawnCountdown = minDelay + GameUtil.randomInt(
                    20 - GameUtil.strength - minDelay);
        } else {
            // Each brick of an ordinary row gets one of the colors 0 to 3 and no bomb flags.
            short v1 = (short) GameUtil.randomInt(4);
            queueType1[4] = v1;
            queueFlag1[4] = 0;
            short v2 = (short) GameUtil.randomInt(4);
            queueType2[4] = v2;
            queueFlag2[4] = 0;
            short v3 = (short) GameUtil.randomInt(4);
            queueType3[4] = v3;
            queueFlag3[4] = 0;

            // Bomb chance
            if (GameUtil.randomInt(100) > 90 - GameUtil.energy) {
                int mask;
                if (GameUtil.randomInt(2) == 0) mask = 8;
                else mask = 16;

                // At most one of the three bricks carries the bomb.
                int slot = GameUtil.randomInt(3);
                if (slot == 0) queueFlag1[4] |= mask;
                else if (slot == 1) queueFlag2[4] |= mask;
                else queueFlag3[4] |= mask;
            }
            spawnCountdown--;
        }
        dropDelay = 30;
    }

    /**
     * Places the queue head: a type-8 head goes to placeSingle, anything else to placePiece. It
     * returns false only when the spawn cells are occupied.
     */
    private boolean stepPlacement(GameEngine engine) {
        idleCounter++;
        boolean result;
        if (queueType1[0] == 8) {
            idleCounter = 0;
            result = placeSingle(engine);
        } else {
            result = placePiece(engine);
        }
        return result;
    }

    /**
     * Spawns the three-stack horizontally in row 0 at columns 3, 4 and 5. It returns false if any
     * of those cells is occupied, which update turns into engine.setState(3). It returns true both
     * when it spawns and when it has to wait.
     */
    private boolean placePiece(GameEngine engine) {
        int mid = 4;
        if (grid[mid - 1][0].type != 10
                || grid[mid][0].type != 10
                || grid[mid + 1][0].type != 10) {
            return false;
        }

        // Wait while any brick is still settling or clearing
        for (int c = 0; c < 8; c++) {
            for (int r = 0; r < 14; r++) {
                SpriteData brick = grid[c][r];
                if (brick.type != 10) {
                    if ((brick.height & 2) != 0 || isFrozen(brick)) {
                        landed = true;
                        return true;
                    }
                    if (r < 13 && grid[c][r].type != 10
                            && grid[c][r].type != 9
                            && grid[c][r + 1].type == 10) {
                        landed = true;
                        return true;
                    }
                }
            }
        }

        // Garbage counts down only on placement calls that find the whole board at rest.
        if (garbagePending) tickGarbage(engine);

        // A garbage row clearing in tickGarbage sets redrawAll, which defers this spawn. The call
        // still returns true.
        if (!engine.gameView.redrawAll) {
            current = grid[mid - 1][0];
            pieceSecond = grid[mid][0];
            pieceThird = grid[mid + 1][0];

            current.type = queueType1[0];
            // Bit 1 marks a brick of the active falling piece, and the queued bomb bits are OR-ed
            // onto it.
            current.height = 1;
            current.height |= queueFlag1[0];
            savedFirstType = current.type;

            pieceSecond.type = queueType2[0];
            pieceSecond.height = 1;
            pieceSecond.height |= queueFlag2[0];
            savedSecondType = pieceSecond.type;

            pieceThird.type = queueType3[0];
            pieceThird.height = 1;
            pieceThird.height |= queueFlag3[0];
            savedThirdType = pieceThird.type;

            // The queue advances only after a real spawn. rotation restarts at 0 because the stack
            // enters horizontal with current on the left.
            shiftQueue();
            spawnRow();
            rotation = 0;
        }
        return true;
    }

    /**
     * Spawns the type-8 piece alone at column 4 of row 0. The blocked and waiting rules match
     * placePiece, but garbage is not ticked here.
     */
    public boolean placeSingle(GameEngine engine) {
        int mid = 4;
        if (grid[mid][0].type != 10) return false;

        for (int c = 0; c < 8; c++) {
            for (int r = 0; r < 14; r++) {
                SpriteData brick = grid[c][r];
                if (brick.type != 10) {
                    if ((brick.height & 2) != 0 || isFrozen(brick)) {
                        landed = true;
                        return true;
                    }
                    if (r < 13 && grid[c][r].type != 10
                            && grid[c][r].type != 9
                            && grid[c][r + 1].type == 10) {
                        landed = true;
                        return true;
                    }
                }
            }
        }

        if (!engine.gameView.redrawAll) {
            current = grid[mid][0];
            current.type = 8;
            current.height = 1;
            savedFirstType = current.type;
            // Null partners together with type 8 are how update, the slides and stepFall tell the
            // single piece from the stack.
            pieceSecond = null;
            pieceThird = null;
            rotation = 0;
            shiftQueue();
            spawnRow();
        }
        return true;
    }

    /**
     * Counts down each garbage brick that is not already clearing. stepFall starts a row at 6, so
     * the row clears on the sixth call. Bricks of one row start together, so they normally reach 0
     * in the same pass, each adding 100 to the score.
     */
    private void tickGarbage(GameEngine engine) {
        for (int c = 0; c < 8; c++) {
            for (int r = 0; r < 14; r++) {
                SpriteData brick = grid[c][r];
                if (brick.type == 9 && !isClearing(brick)) {
                    brick.width--;
                    if (brick.width <= 0) {
                        // A cleared brick becomes an empty cell in the clearing state (bit 4,
                        // phase 1), which updateTimers animates and then resets.
                        engine.gameView.redrawAll = true;
                        // Clearing any brick drops garbagePending, so garbage that has not reached
                        // 0 by then stops counting until stepFall lays another row.
                        garbagePending = false;
                        engine.score += 100;
                        brick.type = 10;
                        brick.width = 1;
                        brick.height |= 4;
                        brick.phase = 1;
                    }
                }
            }
        }
    }

    /**
     * Bit 4 marks a cell whose clear animation is running.
     */
    private boolean isClearing(SpriteData s) {
        return (s.height & 4) != 0;
    }

    /**
     * Runs once per frame in three steps. First comes a gravity and animation tick at most every
     * 35 ms. Then the auto-drop or spawn step every 600 - GameUtil.points ms. Last, the key acts
     * on the active piece.
     */
    public void update(GameEngine engine, int key) {
        boolean didMove = false;
        long now = GameScreen.currentMillis();

        // The debug flag skips one frame and moves both clocks to now, so no tick or drop fires
        // late on the next frame. The flag is cleared after one use.
        if (LegoBricksMIDlet.debugMode) {
            lastMoveTime = now;
            lastTickTime = now;
            LegoBricksMIDlet.debugMode = false;
            return;
        }

        // When redrawAll is set, the tick runs gravity twice with the timers advanced between;
        // otherwise it runs one gravity pass. landed takes gravityStep's result, which is false on
        // every path, so each tick leaves landed false.
        if (now > lastTickTime + 35L) {
            lastTickTime = now;
            if (engine.gameView.redrawAll) {
                landed = gravityStep(engine);
                updateTimers(engine);
            }
            landed = gravityStep(engine);
            didMove = true;
            // From 30 after a refill, three ticks bring dropDelay to 0, and the floor stops it
            // going negative.
            if (dropDelay > 0) dropDelay -= 10;
            if (dropDelay < 0) dropDelay = 0;
        }

        // Auto-drop
        if (!engine.gameView.redrawAll && now > lastMoveTime + 600L - GameUtil.points) {
            lastMoveTime = now;
            // A piece is active when current is the single type-8 piece or all three stack bricks
            // are set. stepFall clears these references on landing.
            if ((current != null && current.type == 8)
                    || (current != null && pieceSecond != null && pieceThird != null)) {
                stepFall(engine);
                spawnPending = false;
            } else if (!landed) {
                spawnPending = true;
                if (!stepPlacement(engine)) {
                    engine.setState(3);
                    return;
                }
            }
        }

        // Key input (only when piece is active)
        if ((current != null && current.type == 8)
                || (current != null && pieceSecond != null && pieceThird != null)) {
            if (key == 103) slideLeft();
            if (key == 104) slideRight();
            if ((key == 102 && didMove) || forceDrop) stepFall(engine);
            if (key == 100) rotate();
        }
    }

    /**
     * A cell counts as free if it is empty or holds a brick of the falling piece (bit 1), so the
     * stack's own cells do not block it. Example: a horizontal stack at columns 3, 4 and 5 sliding
     * left needs column 2 empty. pieceSecond's target, column 3, is current's own cell.
     */
    private boolean isOpen(SpriteData target) {
        return (target.height & 1) != 0 || target.type == 10;
    }

    private void slideLeft() {
        boolean single = current.type == 8;
        if (single) {
            if (current.column == 0) return;
        } else {
            if (current.column == 0 || pieceSecond.column == 0 || pieceThird.column == 0) return;
        }

        // Each brick's target one column to the left must pass isOpen, and any failure cancels the
        // slide with nothing changed.
        if (!isOpen(grid[current.column - 1][current.row])) return;
        if (!single) {
            if (!isOpen(grid[pieceSecond.column - 1][pieceSecond.row])) return;
            if (!isOpen(grid[pieceThird.column - 1][pieceThird.row])) return;
        }

        savedFirstType = current.type;
        if (!single) {
            savedSecondType = pieceSecond.type;
            savedThirdType = pieceThird.type;
        }

        short savedFlags2 = 0, savedFlags3 = 0;

        // Empty the old cells
        current.type = 10;
        // The flags, meaning the falling bit and any bomb bits, travel with the brick, so they are
        // saved before the cell is zeroed.
        short savedFlags = current.height;
        current.height = 0;
        if (!single) {
            pieceSecond.type = 10;
            savedFlags2 = pieceSecond.height;
            pieceSecond.height = 0;
            pieceThird.type = 10;
            savedFlags3 = pieceThird.height;
            pieceThird.height = 0;
        }

        // All old cells are emptied before any new one is written. In the isOpen example, column 3
        // loses current and then receives pieceSecond, which the opposite order would wipe out.
        // Cells keep their coordinates, so current.column still gives the old position here.
        current = grid[current.column - 1][current.row];
        current.type = savedFirstType;
        current.height = savedFlags;
        if (!single) {
            pieceSecond = grid[pieceSecond.column - 1][pieceSecond.row];
            pieceSecond.type = savedSecondType;
            pieceSecond.height = savedFlags2;
            pieceThird = grid[pieceThird.column - 1][pieceThird.row];
            pieceThird.type = savedThirdType;
            pieceThird.height = savedFlags3;
        }
    }

    /**
     * Mirror of slideLeft toward column 7, with the same order of emptying then writing. A
     * horizontal stack at columns 3 to 5 needs column 6 empty; columns 4 and 5 pass isOpen as its
     * own cells.
     */
    private void slideRight() {
        boolean single = current.type == 8;
        if (single) {
            if (current.column == 7) return;
        } else {
            if (current.column == 7 || pieceSecond.column == 7 || pieceThird.column == 7) return;
        }

        if (!isOpen(grid[current.column + 1][current.row])) return;
        if (!single) {
            if (!isOpen(grid[pieceSecond.column + 1][pieceSecond.row])) return;
            if (!isOpen(grid[pieceThird.column + 1][pieceThird.row])) return;
        }

        savedFirstType = current.type;
        if (!single) {
            savedSecondType = pieceSecond.type;
            savedThirdType = pieceThird.type;
        }

        short savedFlags2 = 0, savedFlags3 = 0;

        current.type = 10;
        short savedFlags = current.height;
        current.height = 0;
        if (!single) {
            pieceSecond.type = 10;
            savedFlags2 = pieceSecond.height;
            pieceSecond.height = 0;
            pieceThird.type = 10;
            savedFlags3 = pieceThird.height;
            pieceThird.height = 0;
        }

        current = grid[current.column + 1][current.row];
        current.type = savedFirstType;
        current.height = savedFlags;
        if (!single) {
            pieceSecond = grid[pieceSecond.column + 1][pieceSecond.row];
            pieceSecond.type = savedSecondType;
            pieceSecond.height = savedFlags2;
            pieceThird = grid[pieceThird.column + 1][pieceThird.row];
            pieceThird.type = savedThirdType;
            pieceThird.height = savedFlags3;
        }
    }

    /**
     * Turns the stack a quarter around pieceSecond, which stays in place, by moving current and
     * pieceThird to the two cells on the other axis.
     */
    private void rotate() {
        if (current.type == 8) return; // No rotation for single piece

        if (rotation == 0 || rotation == 2) {
            // Horizontal -> Vertical
            if (pieceSecond.row >= 13 || pieceSecond.row == 0) return;
            if (grid[pieceSecond.column][pieceSecond.row - 1].type != 10) return;
            if (grid[pieceSecond.column][pieceSecond.row + 1].type != 10) return;

            if (rotation == 0) {
                // Shift up: current above second, third below
                short tx = current.type; short tf = current.height;
                current.type = 10; current.height = 0;
                current = grid[pieceSecond.column][pieceSecond.row - 1];
                current.type = tx; current.height = tf;
                tx = pieceThird.type; tf = pieceThird.height;
                pieceThird.type = 10; pieceThird.height = 0;
                pieceThird = grid[pieceSecond.column][pieceSecond.row + 1];
                pieceThird.type = tx; pieceThird.height = tf;
            } else {
                // Shift down
                short tx = current.type; short tf = current.height;
                current.type = 10; current.height = 0;
                current = grid[pieceSecond.column][pieceSecond.row + 1];
                current.type = tx; current.height = tf;
                tx = pieceThird.type; tf = pieceThird.height;
                pieceThird.type = 10; pieceThird.height = 0;
                pieceThird = grid[pieceSecond.column][pieceSecond.row - 1];
                pieceThird.type = tx; pieceThird.height = tf;
            }
        } else {
            // Vertical -> Horizontal
            if (pieceSecond.column >= 7 || pieceSecond.column == 0) return;
            if (grid[pieceSecond.column - 1][pieceSecond.row].type != 10) return;
            if (grid[pieceSecond.column + 1][pieceSecond.row].type != 10) return;

            if (rotation == 1) {
                // Shift right
                short tx = current.type; short tf = current.height;
                current.type = 10; current.height = 0;
                current = grid[pieceSecond.column + 1][pieceSecond.row];
                current.type = tx; current.height = tf;
                tx = pieceThird.type; tf = pieceThird.height;
                pieceThird.type = 10; pieceThird.height = 0;
                pieceThird = grid[pieceSecond.column - 1][pieceSecond.row];
                pieceThird.type = tx; pieceThird.height = tf;
            } else {
                // Shift left
                short tx = current.type; short tf = current.height;
                current.type = 10; current.height = 0;
                current = grid[pieceSecond.column - 1][pieceSecond.row];
                current.type = tx; current.height = tf;
                tx = pieceThird.type; tf = pieceThird.height;
                pieceThird.type = 10; pieceThird.height = 0;
                pieceThird = grid[pieceSecond.column + 1][pieceSecond.row];
                pieceThird.type = tx; pieceThird.height = tf;
            }
        }

        // Advances only after a successful turn, since every blocked case returned above.
        rotation++;
        if (rotation > 3) rotation = 0;
    }

    private void stepFall(GameEngine engine) {
        if (current.type == 8) {
            // Single piece fall; on landing it fills its row with garbage
            int row = current.row + 1;
            // This is tested before moveDown moves the piece. It tells whether the piece stopped
            // in place or dropped one row before landing.
            boolean hitBlock = grid[current.column][row].type != 10;
            current = moveDown(engine, current);
            if (current == null) {
                engine.gameView.redrawAll = true;
                landed = true;
                // Example: a piece at row 5 over a brick in row 6 stays put, and row 5 becomes
                // garbage. Over an empty row 6 with row 7 filled, it moves to row 6, and row 6
                // becomes garbage.
                if (hitBlock) {
                    if (--row < 0) row = 0;
                }
                // The whole landing row turns into garbage (type 9) with a countdown of 6 for
                // tickGarbage, replacing every brick and flag in it, the piece itself included.
                for (int c = 0; c < 8; c++) {
                    garbagePending = true;
                    grid[c][row].height = 0;
                    grid[c][row].type = 9;
                    grid[c][row].width = 6;
                }
            }
        } else {
            // Three-piece fall
            if (rotation == 1) {
                pieceThird = moveDown(engine, pieceThird);
                pieceSecond = moveDown(engine, pieceSecond);
                current = moveDown(engine, current);
            } else {
                current = moveDown(engine, current);
                pieceSecond = moveDown(engine, pieceSecond);
                pieceThird = moveDown(engine, pieceThird);
            }
            // Once any brick stops, the others lose the falling bit and gain the settling bit 2,
            // so gravityStep carries them down alone. With all three references null, update sees
            // no active piece.
            if (current == null || pieceSecond == null || pieceThird == null) {
                engine.gameView.redrawAll = true;
                if (current != null) {
                    current.height &= ~1; current.height |= 2; current = null;
                }
                if (pieceSecond != null) {
                    pieceSecond.height &= ~1; pieceSecond.height |= 2; pieceSecond = null;
                }
                if (pieceThird != null) {
                    pieceThird.height &= ~1; pieceThird.height |= 2; pieceThird = null;
                }
                landed = true;
            }
        }
    }

    /**
     * Moves one brick down a row and returns its new cell while it can keep falling. Once it lands
     * it returns null, after checking runs at the landing cell.
     */
    private SpriteData moveDown(GameEngine engine, SpriteData s) {
        // The flags from before the move are what checkRuns receives.
        short savedFlags = s.height;
        short col = (short) s.column;
        short row = (short) s.row;

        // Room below: empty cell or a cell of a falling piece
        if (row != 13 && (grid[col][row + 1].type == 10
                || (grid[col][row + 1].height & 1) != 0
                || (grid[col][row + 1].height & 2) != 0)) {
            if (row < 13) {
                SpriteData below = grid[col][row + 1];
                // The brick moves only into an empty or falling cell. A cell that is only settling
                // leaves it where it is, with no run check.
                if (below.type == 10 || (below.height & 1) != 0) {
                    // Move down one row
                    below.type = s.type;
                    below.height = s.height;
                    // The moved brick keeps its flags and is marked falling. The old cell becomes
                    // empty with both motion bits cleared.
                    below.height |= 1;
                    below.height &= ~2;
                    s.type = 10;
                    s.height &= ~1;
                    s.height &= ~2;
                    // The brick keeps falling only if the cell two rows down also has room. Moving
                    // from row 12 puts it on the bottom row, so it lands.
                    if (row != 12 && (grid[col][row + 2].type == 10
                            || (grid[col][row + 2].height & 1) != 0
                            || (grid[col][row + 2].height & 2) != 0)) {
                        // Still falling
                        return below;
                    }
                    // Landed
                    below.height &= ~1;
                    below.height &= ~2;
                    checkRuns(engine, col, (short) (row + 1), below.type, savedFlags);
                    return null;
                }
            }
            return null;
        }

        // At bottom or blocked
        s.height &= ~1;
        s.height &= ~2;
        checkRuns(engine, col, row, s.type, savedFlags);
        return null;
    }

    /**
     * Lets loose bricks drop one row per call. Each column is scanned from the bottom up, so a
     * brick moved into row r + 1 has already been visited and never falls twice in one pass.
     */
    private boolean gravityStep(GameEngine engine) {
        boolean stopped = false;
        for (short c = 0; c < 8; c++) {
            for (short r = 13; r >= 0; r--) {
                SpriteData brick = grid[c][r];
                // Skips empty cells, garbage, marked run bricks and bricks of the active piece.
                // Any other brick, settling or fixed, drops when the cell below is empty.
                if (brick.type != 10 && brick.type != 9
                        && brick.type != 4 && brick.type != 5 && brick.type != 6 && brick.type != 7
                        && (brick.height & 1) == 0) {
                    if (r < 13) {
                        SpriteData below = grid[c][r + 1];
                        if (below.type == 10) {
                            below.type = brick.type;
                            below.height = brick.height;
                            brick.type = 10;
                            brick.height = 0;
                            // The brick keeps falling if the next cell down is empty or settling.
                            // Otherwise it lands, loses bit 2 and is checked for runs.
                            if (r != 12 && (grid[c][r + 2].type == 10
                                    || (grid[c][r + 2].height & 2) != 0)) {
                                // Keep falling
                            } else {
                                below.height &= ~2;
                                checkRuns(engine, (short) c, (short) (r + 1),
                                        below.type, (short) 1);
                            }
                        }
                    }
                }
            }
        }
        return stopped;
    }

    /**
     * Advances clear animations, clears marked run bricks, fires bombs and keeps the combo count.
     * update calls it only on ticks where redrawAll is set.
     */
    private void updateTimers(GameEngine engine) {
        int matchCount = 0;

        // bonus counts down once per call and is set to 10 whenever a brick clears.
        if (engine.bonus > 0) engine.bonus--;

        for (int c = 0; c < 8; c++) {
            for (int r = 13; r >= 0; r--) {
                SpriteData brick = grid[c][r];

                // A phase set to 1 reaches 4 on the third call after it was set. Then the cell's
                // marks and width reset and engine.timer goes up by one.
                if (brick.phase > 0) {
                    engine.gameView.pendingRepaint = true;
                    brick.phase++;
                    if (brick.phase >= 4) {
                        engine.gameView.pendingRepaint = false;
                        brick.width = 0;
                        brick.phase = 0;
                        brick.height &= ~4; // clear MATCHED
                        brick.height &= ~0x20; // clear ROW_MATCHED
                        brick.height &= ~0x40; // clear COL_MATCHED
                        engine.timer++;
                    }
                }

                // Marked run bricks that are not falling count width up from the 0 the run checks
                // gave them. When width passes 1, on the second call, the brick becomes an empty
                // cell playing the clear animation. Bricks a bomb marks start at width 1 and clear
                // on the next visit.
                if (brick.type != 10 && (brick.height & 1) == 0) {
                    if (brick.type == 4 || brick.type == 5 || brick.type == 6 || brick.type == 7) {
                        brick.width++;
                        if (brick.width > 1) {
                            brick.height &= ~2;
                            brick.height |= 4;
                            brick.type = 10;
                            brick.width = 1;
                            brick.phase = 1;
                            engine.gameView.pendingRepaint = true;
                            engine.bonus = 10;
                            matchCount++;
                            // Row bomb: a clearing brick with bit 8 marks every cell of its row
                            // that is not falling or already marked, adding 100 per occupied cell.
                            // Occupied cells take their marked form (garbage becomes type 4), and
                            // empty cells only play the clear animation. Bit 0x20 on the swept
                            // cells keeps another bomb among them from sweeping that row again.
                            if ((brick.height & 8) != 0 && (brick.height & 0x20) == 0) {
                                for (int cc = 0; cc < 8; cc++) {
                                    SpriteData adj = grid[cc][r];
                                    if ((adj.height & 1) == 0
                                            && adj.type != 4 && adj.type != 5 && adj.type != 6 && adj.type != 7) {
                                        if (adj.type != 10) engine.score += 100;
                                        adj.width = 1;
                                        adj.phase = 1;
                                        engine.gameView.pendingRepaint = true;
                                        switch (adj.type) {
                                            case 0: case 9: adj.type = 4; break;
                                            case 1: adj.type = 5; break;
                                            case 2: adj.type = 6; break;
                                            case 3: adj.type = 7; break;
                                        }
                                        adj.height |= 4;  // MATCHED
                                        adj.height |= 0x20; // ROW_MATCHED
                                    }
                                }
                            } else if ((brick.height & 0x10) != 0 && (brick.height & 0x40) == 0) {
                                for (int rr = 0; rr < 14; rr++) {
                                    SpriteData adj = grid[c][rr];
                                    if ((adj.height & 1) == 0
                                            && adj.type != 4 && adj.type != 5 && adj.type != 6 && adj.type != 7) {
                                        if (adj.type != 10) engine.score += 100;
                                        adj.width = 1;
                                        adj.phase = 1;
                                        engine.gameView.pendingRepaint = true;
                                        switch (adj.type) {
                                            case 0: case 9: adj.type = 4; break;
                                            case 1: adj.type = 5; break;
                                            case 2: adj.type = 6; break;
                                            case 3: adj.type = 7; break;
                                        }
                                        adj.height |= 4;
                                        adj.height |= 0x40; // COL_MATCHED
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Each call that clears bricks adds their count to combo, since the clear itself sets
        // bonus to 10. combo resets once ten calls pass without a clear.
        if (engine.bonus > 0) {
            engine.combo += matchCount;
        } else {
            if (engine.combo > 0) engine.combo = 0;
        }
    }

    /**
     * The row check must run first: it resets bonusMultiplier to 1, and the column check
     * only adds to it.
     */
    private void checkRuns(GameEngine engine, short col, short row, short type, short flags) {
        checkRowRun(engine, col, row, type, flags);
        checkColumnRun(engine, col, row, type, flags);
    }

    /**
     * Counts the unbroken run of the landed color through the cell, scanning left from col and
     * then right from col + 1, and marks the run if it has three or more bricks.
     */
    private void checkRowRun(GameEngine engine, short col, short row, short type, short flags) {
        bonusMultiplier = 1;
        int matchCount = 0;
        int c = col;
        boolean match = true;
        // altType is the marked form of the color, so bricks already marked by an earlier run
        // still join. Other types map to 10, so only cells of the very same type can join.
        int altType = 10;
        if (type == 0) altType = 4;
        else if (type == 1) altType = 5;
        else if (type == 2) altType = 6;
        else if (type == 3) altType = 7;

        // Scan left
        for (c = col; c >= 0 && match; c--) {
            SpriteData s = grid[c][row];
            // A scan ends at the first empty, settling, other-colored or falling cell.
            if (s.type == 10 || (s.height & 2) != 0) match = false;
            if (s.type != type && s.type != altType) match = false;
            if ((s.height & 1) != 0) match = false;
            if (match) { candidates[matchCount] = s; matchCount++; }
        }

        // Scan right
        match = true;
        for (c = col + 1; c < 8 && match; c++) {
            SpriteData s = grid[c][row];
            if (s.type == 10 || (s.height & 2) != 0) match = false;
            if (s.type != type && s.type != altType) match = false;
            if ((s.height & 1) != 0) match = false;
            if (match) { candidates[matchCount] = s; matchCount++; }
        }

        // Example: three in a row score 30. Four raise the multiplier to 2 and score 4 × 20 = 80.
        // Five raise it to 3 and score 5 × 30 = 150.
        if (matchCount > 3) {
            bonusMultiplier++;
            if (matchCount > 4) bonusMultiplier++;
        }

        if (matchCount >= 3) {
            for (c = 0; c < matchCount; c++) {
                // Marked bricks keep their place until updateTimers clears them, and width 0
                // starts that countdown.
                candidates[c].type = (short) altType;
                candidates[c].width = 0;
                engine.score += bonusMultiplier * 10;
            }
            landed = true;
        }
    }

    /**
     * Same count up and down the landing column, from row upward and then from row + 1 downward.
     * Unlike the row scan, it does not stop at falling bricks. Types outside 0 to 3 keep their own
     * type as the marked form.
     */
    private void checkColumnRun(GameEngine engine, int col, int row, short type, short flags) {
        // candidates is reused from the row check, whose marks were already applied, so only the
        // column run's bricks are marked below.
        int matchCount = 0;
        int r = row;
        boolean match = true;
        short altType;
        if (type == 0) altType = 4;
        else if (type == 1) altType = 5;
        else if (type == 2) altType = 6;
        else if (type == 3) altType = 7;
        else altType = type;

        // Scan up
        for (r = row; r >= 0 && match; r--) {
            SpriteData s = grid[col][r];
            if (s.type == 10 || (s.height & 2) != 0) match = false;
            // A cell already marked by the row run still matches through altType, so a brick at
            // the crossing counts in both runs.
            if (s.type != type && s.type != altType) match = false;
            if (match) { candidates[matchCount] = s; matchCount++; }
        }

        // Scan down
        match = true;
        for (r = row + 1; r < 14 && match; r++) {
            SpriteData s = grid[col][r];
            if (s.type == 10 || (s.height & 2) != 0) match = false;
            if (s.type != type && s.type != altType) match = false;
            if (match) { candidates[matchCount] = s; matchCount++; }
        }

        // Column scoring ignores the multiplier: 10 per brick, plus 10 for a run of four and 10
        // more for five. Example: five bricks score 50 + 20 = 70. bonusMultiplier still rises on
        // top of the row value.
        if (matchCount > 3) {
            bonusMultiplier++;
            engine.score += 10;
            if (matchCount > 4) { bonusMultiplier++; engine.score += 10; }
        }

        if (matchCount >= 3) {
            for (int c = 0; c < matchCount; c++) {
                candidates[c].type = altType;
                candidates[c].width = 0;
                engine.score += 10;
            }
            landed = true;
        }
    }
}
