/*
 * Runs an A* search between two grid cells, avoiding cells flagged in TileMap, and fills a Vector
 * with Points from the first step after the start through the goal. Open and closed nodes sit in
 * two KeyValueCursor maps keyed by packed coordinates, and each round the open node with the
 * lowest totalCost is expanded to its eight neighbours. In half scale the search runs on coarse
 * cells of 2x2 fine cells. A coarse move is allowed only when an adjacent pair of fine cells
 * across the border is passable, and the path is mapped back to fine cells, with extra points
 * where it changes corner inside a coarse cell.
 */
package game.pathfinding;

import app.net.Timeout;

import java.util.Vector;

import pmsj.work.tables.KeyValueCursor;
import game.work.skill.TileMap;

public final class PathFinder {

    /**
     * Index i gives the step (DX[i], DY[i]): 0 is +y, 2 is -x, 4 is -y, 6 is +x, and the odd
     * indices are the diagonals between them, for example 1 is (-1,+1). The half-scale probe
     * switch in findPath is written for exactly this order, so reordering either table breaks it.
     */
    private static byte[] DX = {0, -1, -1, -1, 0, 1, 1, 1};

    private static byte[] DY = {1, 1, 0, -1, -1, -1, 0, 1};
    /**
     * Size of the grid the search runs on: the map size, or in half scale the map size halved and
     * rounded up, so a width of 7 gives 4 coarse columns.
     */
    private short scaledWidth;
    private short scaledHeight;
    /**
     * Size of the fine map; upscaled positions are clamped to it and isPassable checks against it.
     */
    private short mapWidth;
    private short mapHeight;
    private boolean halfScale;
    /**
     * Nodes waiting to be expanded, keyed by PathNode.key; created on first use, then reused
     * across calls and cleared at the start and at every return of findPath.
     */
    private KeyValueCursor openList;

    /**
     * Nodes already expanded, under the same keys as openList; a cell found here is not added to
     * openList again.
     */
    private KeyValueCursor closedList;
    /**
     * Start and goal in search coordinates, which are the halved fine coordinates in half scale.
     */
    private Point start;
    private Point goal;

    /**
     * Written by the half-scale probe in findPath as the corner of the current coarse cell that
     * the move leaves from, in the PathNode.dir encoding, and read in the same loop pass when the
     * neighbour node is created or updated.
     */
    private byte pendingPattern;

    /**
     * Written together with pendingPattern as the corner of the next coarse cell that the move
     * enters by; it becomes that node's dir.
     */
    private byte pendingStep;

    /**
     * Weighted distance to the goal: the larger axis gap times 10 plus the smaller gap times 6, so
     * gaps of 5 and 2 give 62. Each move adds only 1 to steps, so totalCost is led mostly by this
     * estimate.
     */
    private int heuristic(Point p) {
        int dx = Math.abs(goal.x - p.x);
        int dy = Math.abs(goal.y - p.y);
        if (dx > dy) {
            return dx * 10 + dy * 6;
        }
        return dx * 6 + dy * 10;
    }

    /**
     * findPath treats a null result as no node stored under that key.
     */
    private static PathNode getNode(KeyValueCursor cursor, int key) {
        return (PathNode) cursor.get(key);
    }

    /**
     * Maps a coarse node to the fine cell at its dir corner: 0 adds nothing, 1 adds 1 to y, 2 adds
     * 1 to x, 3 adds 1 to both, so (3,4) with dir 3 becomes (7,9). The node is changed in place.
     */
    private void upscaleNode(PathNode node) {
        node.x <<= 1;
        node.y <<= 1;
        switch (node.dir) {
            case 1:
                node.y++;
                break;
            case 2:
                node.x++;
                break;
            case 3:
                node.x++;
                node.y++;
                break;
            default:
                break;
        }
        // With an odd map size the last coarse column or row covers only one fine cell, so a
        // corner past the edge is pulled back onto the map; a mapWidth of 7 turns x = 7 into 6.
        if (node.x >= mapWidth) {
            node.x = (short) (mapWidth - 1);
        }
        if (node.y >= mapHeight) {
            node.y = (short) (mapHeight - 1);
        }
    }

    /**
     * Stores the node under its own key, which replaces any node already stored under it.
     */
    private static void putNode(KeyValueCursor cursor, PathNode node) {
        cursor.put(node.key, node);
    }

    /**
     * The search only moves onto cells for which this returns true, which means the cell lies on
     * the map and its TileMap flag is clear.
     */
    private boolean isPassable(Point p) {
        // No lower bound is checked here; every caller in findPath passes only cells with
        // non-negative coordinates.
        return p.x < this.mapWidth && p.y < this.mapHeight && !TileMap.getInstance().isFlagSet(p.x, p.y);
    }

    /**
     * Returns true when resultPath holds a path, and also when start and goal are the same cell,
     * in which case the path is empty. Returns false when the open list runs out or the timer
     * expires first. width and height are the fine map size. The start and goal cells are never
     * probed for passability.
     */
    public final boolean findPath(Point startPoint, Point goalPoint, int width, int height, int timeoutMs, boolean useHalfScale, Vector resultPath) {
        int startCorner;
        int goalCorner;
        // Cleared first, so every false return leaves resultPath empty.
        resultPath.removeAllElements();
        if (startPoint.x == goalPoint.x && startPoint.y == goalPoint.y) {
            return true;
        }
        // The cursors are kept between calls, so the same instance must not run two searches at
        // once.
        if (this.openList == null) {
            this.openList = new KeyValueCursor();
        } else {
            this.openList.clear();
        }
        if (this.closedList == null) {
            this.closedList = new KeyValueCursor();
        } else {
            this.closedList.clear();
        }
        this.mapWidth = (short) width;
        this.mapHeight = (short) height;
        this.halfScale = useHalfScale;
        if (this.halfScale) {
            // Rounds up, so an odd size keeps its last fine row or column: a width of 7 gives 3 +
            // 1 = 4.
            this.scaledWidth = (short) ((width / 2) + (width % 2));
            this.scaledHeight = (short) ((height / 2) + (height % 2));
        } else {
            this.scaledWidth = (short) width;
            this.scaledHeight = (short) height;
        }
        if (this.halfScale) {
            // The parity of the fine cell picks its corner inside the coarse cell: 0 is even x and
            // even y, 1 is even x and odd y, 2 is odd x and even y, 3 is both odd. For example
            // fine (7,4) becomes coarse (3,2) with corner 2.
            this.start = new Point(startPoint.x / 2, startPoint.y / 2);
            if (startPoint.x % 2 == 0 && startPoint.y % 2 == 0) {
                startCorner = 0;
            } else if (startPoint.x % 2 == 0 && startPoint.y % 2 == 1) {
                startCorner = 1;
            } else if (startPoint.x % 2 == 1 && startPoint.y % 2 == 0) {
                startCorner = 2;
            } else {
                startCorner = 3;
            }
            this.goal = new Point(goalPoint.x / 2, goalPoint.y / 2);
            if (goalPoint.x % 2 == 0 && goalPoint.y % 2 == 0) {
                goalCorner = 0;
            } else if (goalPoint.x % 2 == 0 && goalPoint.y % 2 == 1) {
                goalCorner = 1;
            } else if (goalPoint.x % 2 == 1 && goalPoint.y % 2 == 0) {
                goalCorner = 2;
            } else {
                goalCorner = 3;
            }
        } else {
            // In full scale the caller's Point objects are used as start and goal directly.
            this.start = startPoint;
            this.goal = goalPoint;
            startCorner = 0;
            goalCorner = 0;
        }
        // steps keeps its default of 0 and parent stays null, so totalCost is the heuristic alone
        // and the null parent stops the walk back from the goal.
        PathNode startNode = new PathNode();
        startNode.x = this.start.x;
        startNode.y = this.start.y;
        startNode.heuristicCost = heuristic(this.start);
        startNode.totalCost = startNode.steps + startNode.heuristicCost;
        // x goes in the upper 16 bits and y in the lower, so non-negative coordinates give each
        // cell its own key; (3,5) gives 196613.
        startNode.key = (this.start.x << 16) | this.start.y;
        if (this.halfScale) {
            // The start node's dir records the corner of its coarse cell where the walk begins, so
            // path rebuilding can tell whether the first move leaves from another corner.
            startNode.dir = (byte) startCorner;
        }
        this.openList.put(startNode.key, startNode);
        Timeout timer = new Timeout(timeoutMs);
        // Each pass expands one node; the loop also ends through the break on an empty open list
        // and through the return when the goal is reached.
        while (!timer.isExpired()) {
            PathNode current;
            if (this.openList.isEmpty()) {
                current = null;
            } else {
                // Linear scan of the open list for the lowest totalCost, remembering the key of
                // the winner; the strict comparison keeps the node met first on ties.
                this.openList.open();
                Object bestIndex = this.openList.key();
                current = (PathNode) this.openList.nextKey();
                int count = this.openList.open();
                for (int i = 0; i < count; i++) {
                    Object candidateIndex = this.openList.key();
                    PathNode candidate = (PathNode) this.openList.nextKey();
                    if (candidate.totalCost < current.totalCost) {
                        current = candidate;
                        bestIndex = candidateIndex;
                    }
                }
                // Removes the winner by its key, which the cursor hands back as an Integer.
                this.openList.remove(((Integer) bestIndex).intValue());
            }
            // An empty open list means every reachable cell has been expanded; the loop ends and
            // the method returns false.
            if (current == null) {
                break;
            }
            // In half scale this compares coarse cells, so the goal's fine corner is handled
            // below.
            if (current.x == this.goal.x && current.y == this.goal.y) {
                // The walk reached the goal's coarse cell by another corner, so the goal's own
                // fine cell is added as the last point.
                if (this.halfScale && goalCorner != current.dir) {
                    PathNode tail = new PathNode();
                    tail.x = this.goal.x;
                    tail.y = this.goal.y;
                    tail.dir = (byte) goalCorner;
                    upscaleNode(tail);
                    resultPath.addElement(new Point(tail.x, tail.y));
                }
                if (this.halfScale) {
                    // Walks from the goal back to the start, inserting at the front so the list
                    // ends up in walking order; the start node itself is never added.
                    while (true) {
                        if (current.parent == null) {
                            break;
                        }
                        PathNode parent = current.parent;
                        // upscaleNode overwrites the node's coordinates, which matters no more
                        // because the search ends on this branch.
                        upscaleNode(current);
                        resultPath.insertElementAt(new Point(current.x, current.y), 0);
                        byte pattern = current.pattern;
                        // pattern is the corner this node's parent left by, and parent.dir the
                        // corner the parent was entered by. When they differ, the walk crosses the
                        // parent cell, so the exit corner is added as well. For example, a parent
                        // entered at corner 0 and left at corner 3 gives both fine cells.
                        if (pattern != parent.dir) {
                            PathNode tail2 = new PathNode();
                            tail2.x = parent.x;
                            tail2.y = parent.y;
                            tail2.dir = pattern;
                            upscaleNode(tail2);
                            resultPath.insertElementAt(new Point(tail2.x, tail2.y), 0);
                        }
                        current = parent;
                    }
                } else {
                    // Full scale: each node but the start is added, so the path begins one move
                    // after the start and ends at the goal.
                    while (current.parent != null) {
                        resultPath.insertElementAt(new Point(current.x, current.y), 0);
                        current = current.parent;
                    }
                }
                // Cleared before returning, so the cursors drop the nodes until the next call.
                this.openList.clear();
                this.closedList.clear();
                return !resultPath.isEmpty();
            }
            // Marked as expanded before its neighbours are looked at.
            putNode(this.closedList, current);
            if (current != null) {
                Point neighbor = new Point(current.x, current.y);
                // One Point reused for all eight directions; only its coordinates change each
                // round.
                Point next = new Point(0, 0);
                for (int dirIndex = 0; dirIndex < 8; dirIndex++) {
                    next.x = (short) (neighbor.x + DX[dirIndex]);
                    next.y = (short) (neighbor.y + DY[dirIndex]);
                    // Bounds are checked on the search grid, which is the coarse grid in half
                    // scale.
                    if (next.x >= 0 && next.y >= 0 && next.x < this.scaledWidth && next.y < this.scaledHeight) {
                        if (this.halfScale) {
                            byte dir = current.dir;
                            Point cornerPos = new Point(0, 0);
                            cornerPos.x = (short) (neighbor.x << 1);
                            cornerPos.y = (short) (neighbor.y << 1);
                            switch (dir) {
                                case 1:
                                    cornerPos.y++;
                                    break;
                                case 2:
                                    cornerPos.x++;
                                    break;
                                case 3:
                                    cornerPos.x++;
                                    cornerPos.y++;
                                    break;
                                default:
                                    break;
                            }
                            // fine-grid cells probed in the current and in the next coarse cell
                            Point fineOrigin = new Point(0, 0);
                            Point fineTarget = new Point(0, 0);
                            // Top-left fine cells of the current and of the next coarse cell. For
                            // current (3,4) moving down, these are (6,8) and (6,10).
                            Point fineStart = new Point(neighbor.x << 1, neighbor.y << 1);
                            Point fineEnd = new Point(next.x << 1, next.y << 1);
                            boolean canStep;
                            // Each case probes pairs of fine cells that are 8-neighbours across
                            // the border with the next coarse cell. The first pair where both
                            // cells pass isPassable sets pendingPattern and pendingStep and allows
                            // the move. The probe order decides which corners are preferred.
                            switch (dirIndex) {
                                // Move down: leave from the bottom row of the current cell (corner
                                // 1, then 3) into the top row of the next cell (corner 0, then 2).
                                // With the cells from the example above the pairs tried are
                                // (6,9)-(6,10), (6,9)-(7,10), (7,9)-(6,10) and (7,9)-(7,10).
                                case 0:
                                    fineOrigin.x = fineStart.x;
                                    fineOrigin.y = (short) (fineStart.y + 1);
                                    fineTarget.x = fineEnd.x;
                                    fineTarget.y = fineEnd.y;
                                    // The first target is range-checked here. Later targets
                                    // shift by +1 on one axis, and isPassable checks their range.
                                    if (fineTarget.x < this.mapWidth && fineTarget.y < this.mapHeight) {
                                        if (isPassable(fineOrigin)) {
                                            if (isPassable(fineTarget)) {
                                                this.pendingPattern = (byte) 1;
                                                this.pendingStep = (byte) 0;
                                                canStep = true;
                                                break;
                                            }
                                            // Same origin, target moved to odd x, so the pair
                                            // still touches diagonally.
                                            fineTarget.x = (short) (fineEnd.x + 1);
                                            if (isPassable(fineTarget)) {
                                                this.pendingPattern = (byte) 1;
                                                this.pendingStep = (byte) 2;
                                                canStep = true;
                                                break;
                                            }
                                        }
                                        // First origin failed both pairs; retry from the
                                        // bottom-right corner 3.
                                        fineOrigin.x = (short) (fineStart.x + 1);
                                        fineTarget.x = fineEnd.x;
                                        if (isPassable(fineOrigin)) {
                                            if (isPassable(fineTarget)) {
                                                this.pendingPattern = (byte) 3;
                                                this.pendingStep = (byte) 0;
                                                canStep = true;
                                                break;
                                            }
                                            fineTarget.x = (short) (fineEnd.x + 1);
                                            if (isPassable(fineTarget)) {
                                                this.pendingPattern = (byte) 3;
                                                this.pendingStep = (byte) 2;
                                                canStep = true;
                                                break;
                                            }
                                        }
                                        canStep = false;
                                        break;
                                    }
                                    // The first target lies off the map, so this direction is
                                    // rejected without probing.
                                    canStep = false;
                                    break;
                                // Diagonal move down-left: only corner 1 of the current cell
                                // touches the next cell, at its corner 2, so a single pair is
                                // tried.
                                case 1:
                                    fineOrigin.x = fineStart.x;
                                    fineOrigin.y = (short) (fineStart.y + 1);
                                    fineTarget.x = (short) (fineEnd.x + 1);
                                    fineTarget.y = fineEnd.y;
                                    if (fineTarget.x < this.mapWidth && fineTarget.y < this.mapHeight) {
                                        if (isPassable(fineOrigin) && isPassable(fineTarget)) {
                                            this.pendingPattern = (byte) 1;
                                            this.pendingStep = (byte) 2;
                                            canStep = true;
                                            break;
                                        }
                                        canStep = false;
                                        break;
                                    }
                                    canStep = false;
                                    break;
                                // Move left: leave from the left column of the current cell
                                // (corner 0, then 1) into the right column of the next cell
                                // (corner 2, then 3).
                                case 2:
                                    fineOrigin.x = fineStart.x;
                                    fineOrigin.y = fineStart.y;
                                    fineTarget.x = (short) (fineEnd.x + 1);
                                    fineTarget.y = fineEnd.y;
                                    if (fineTarget.x < this.mapWidth && fineTarget.y < this.mapHeight) {
                                        if (isPassable(fineOrigin)) {
                                            if (isPassable(fineTarget)) {
                                                this.pendingPattern = (byte) 0;
                                                this.pendingStep = (byte) 2;
                                                canStep = true;
                                                break;
                                            }
                                            fineTarget.y = (short) (fineEnd.y + 1);
                                            if (isPassable(fineTarget)) {
                                                this.pendingPattern = (byte) 0;
                                                this.pendingStep = (byte) 3;
                                                canStep = true;
                                                break;
                                            }
                                        }
                                        fineOrigin.y = (short) (fineStart.y + 1);
                                        fineTarget.y = fineEnd.y;
                                        if (isPassable(fineOrigin)) {
                                            if (isPassable(fineTarget)) {
                                                this.pendingPattern = (byte) 1;
                                                this.pendingStep = (byte) 2;
                                                canStep = true;
                                                break;
                                            }
                                            fineTarget.y = (short) (fineEnd.y + 1);
                                            if (isPassable(fineTarget)) {
                                                this.pendingPattern = (byte) 1;
                                                this.pendingStep = (byte) 3;
                                                canStep = true;
                                                break;
                                            }
                                        }
                                        canStep = false;
                                        break;
                                    }
                                    canStep = false;
                                    break;
                                // Diagonal move up-left: only corner 0 touches the next cell's
                                // corner 3.
                                case 3:
                                    fineOrigin.x = fineStart.x;
                                    fineOrigin.y = fineStart.y;
                                    fineTarget.x = (short) (fineEnd.x + 1);
                                    fineTarget.y = (short) (fineEnd.y + 1);
                                    if (fineTarget.x < this.mapWidth && fineTarget.y < this.mapHeight) {
                                        if (isPassable(fineOrigin) && isPassable(fineTarget)) {
                                            this.pendingPattern = (byte) 0;
                                            this.pendingStep = (byte) 3;
                                            canStep = true;
                                            break;
                                        }
                                        canStep = false;
                                        break;
                                    }
                                    canStep = false;
                                    break;
                                // Move up: leave from the top row of the current cell (corner 0,
                                // then 2) into the bottom row of the next cell (corner 1, then 3).
                                case 4:
                                    fineOrigin.x = fineStart.x;
                                    fineOrigin.y = fineStart.y;
                                    fineTarget.x = fineEnd.x;
                                    fineTarget.y = (short) (fineEnd.y + 1);
                                    if (fineTarget.x < this.mapWidth && fineTarget.y < this.mapHeight) {
                                        if (isPassable(fineOrigin)) {
                                            if (isPassable(fineTarget)) {
                                                this.pendingPattern = (byte) 0;
                                                this.pendingStep = (byte) 1;
                                                canStep = true;
                                                break;
                                            }
                                            fineTarget.x = (short) (fineEnd.x + 1);
                                            if (isPassable(fineTarget)) {
                                                this.pendingPattern = (byte) 0;
                                                this.pendingStep = (byte) 3;
                                                canStep = true;
                                                break;
                                            }
                                        }
                                        fineOrigin.x = (short) (fineStart.x + 1);
                                        fineTarget.x = fineEnd.x;
                                        if (isPassable(fineOrigin)) {
                                            if (isPassable(fineTarget)) {
                                                this.pendingPattern = (byte) 2;
                                                this.pendingStep = (byte) 1;
                                                canStep = true;
                                                break;
                                            }
                                            fineTarget.x = (short) (fineEnd.x + 1);
                                            if (isPassable(fineTarget)) {
                                                this.pendingPattern = (byte) 2;
                                                this.pendingStep = (byte) 3;
                                                canStep = true;
                                                break;
                                            }
                                        }
                                        canStep = false;
                                        break;
                                    }
                                    canStep = false;
                                    break;
                                // Diagonal move up-right: only corner 2 touches the next cell's
                                // corner 1.
                                case 5:
                                    fineOrigin.x = (short) (fineStart.x + 1);
                                    fineOrigin.y = fineStart.y;
                                    fineTarget.x = fineEnd.x;
                                    fineTarget.y = (short) (fineEnd.y + 1);
                                    if (fineTarget.x < this.mapWidth && fineTarget.y < this.mapHeight) {
                                        if (isPassable(fineOrigin) && isPassable(fineTarget)) {
                                            this.pendingPattern = (byte) 2;
                                            this.pendingStep = (byte) 1;
                                            canStep = true;
                                            break;
                                        }
                                        canStep = false;
                                        break;
                                    }
                                    canStep = false;
                                    break;
                                // Move right: leave from the right column of the current cell
                                // (corner 2, then 3) into the left column of the next cell (corner
                                // 0, then 1).
                                case 6:
                                    fineOrigin.x = (short) (fineStart.x + 1);
                                    fineOrigin.y = fineStart.y;
                                    fineTarget.x = fineEnd.x;
                                    fineTarget.y = fineEnd.y;
                                    if (fineTarget.x < this.mapWidth && fineTarget.y < this.mapHeight) {
                                        if (isPassable(fineOrigin)) {
                                            if (isPassable(fineTarget)) {
                                                this.pendingPattern = (byte) 2;
                                                this.pendingStep = (byte) 0;
                                                canStep = true;
                                                break;
                                            }
                                            fineTarget.y = (short) (fineEnd.y + 1);
                                            if (isPassable(fineTarget)) {
                                                this.pendingPattern = (byte) 2;
                                                this.pendingStep = (byte) 1;
                                                canStep = true;
                                                break;
                                            }
                                        }
                                        fineOrigin.y = (short) (fineStart.y + 1);
                                        fineTarget.y = fineEnd.y;
                                        if (isPassable(fineOrigin)) {
                                            if (isPassable(fineTarget)) {
                                                this.pendingPattern = (byte) 3;
                                                this.pendingStep = (byte) 0;
                                                canStep = true;
                                                break;
                                            }
                                            fineTarget.y = (short) (fineEnd.y + 1);
                                            if (isPassable(fineTarget)) {
                                                this.pendingPattern = (byte) 3;
                                                this.pendingStep = (byte) 1;
                                                canStep = true;
                                                break;
                                            }
                                        }
                                        canStep = false;
                                        break;
                                    }
                                    canStep = false;
                                    break;
                                // Diagonal move down-right: only corner 3 touches the next cell's
                                // corner 0.
                                case 7:
                                    fineOrigin.x = (short) (fineStart.x + 1);
                                    fineOrigin.y = (short) (fineStart.y + 1);
                                    fineTarget.x = fineEnd.x;
                                    fineTarget.y = fineEnd.y;
                                    if (fineTarget.x < this.mapWidth && fineTarget.y < this.mapHeight) {
                                        if (isPassable(fineOrigin) && isPassable(fineTarget)) {
                                            this.pendingPattern = (byte) 3;
                                            this.pendingStep = (byte) 0;
                                            canStep = true;
                                            break;
                                        }
                                        canStep = false;
                                        break;
                                    }
                                    canStep = false;
                                    break;
                                default:
                                    canStep = false;
                                    break;
                            }
                            // No fine pair crosses this border, so the neighbour is skipped and
                            // pendingPattern and pendingStep are not read.
                            if (!canStep) {
                                continue;
                            }
                        } else if (!isPassable(next)) {
                            continue;
                        }
                        // Packed like the start key, so the lookups below find a node already
                        // stored for this cell.
                        int nextKey = (next.x << 16) | next.y;
                        // Every move costs 1, whether it is straight or diagonal.
                        int nextSteps = current.steps + 1;
                        PathNode existing = getNode(this.openList, nextKey);
                        if (existing != null) {
                            // A shorter route to an open node moves it under the current node and,
                            // in half scale, takes the corners from the probe just made.
                            if (nextSteps < existing.steps) {
                                existing.parent = current;
                                existing.steps = nextSteps;
                                existing.totalCost = existing.heuristicCost + nextSteps;
                                if (this.halfScale) {
                                    existing.dir = this.pendingStep;
                                    existing.pattern = this.pendingPattern;
                                }
                            }
                            Point candidate = new Point(existing.x, existing.y);
                            if (this.halfScale) {
                                candidate.x = (short) (existing.x << 1);
                                candidate.y = (short) (existing.y << 1);
                                switch (existing.dir) {
                                    case 1:
                                        candidate.y++;
                                        break;
                                    case 2:
                                        candidate.x++;
                                        break;
                                    case 3:
                                        candidate.x++;
                                        candidate.y++;
                                        break;
                                    default:
                                        break;
                                }
                                if (candidate.x >= this.mapWidth) {
                                    candidate.x = (short) (this.mapWidth - 1);
                                }
                                if (candidate.y >= this.mapHeight) {
                                    candidate.y = (short) (this.mapHeight - 1);
                                }
                            }
                        } else {
                            // A shorter route to an expanded node is written in place, but the
                            // node stays closed and is not expanded again.
                            PathNode closed = getNode(this.closedList, nextKey);
                            if (closed != null) {
                                if (nextSteps < closed.steps) {
                                    closed.parent = current;
                                    closed.steps = nextSteps;
                                    closed.totalCost = closed.heuristicCost + nextSteps;
                                    if (this.halfScale) {
                                        closed.dir = this.pendingStep;
                                        closed.pattern = this.pendingPattern;
                                    }
                                }
                            } else {
                                // A new cell goes into the open list with its cost, its parent
                                // and, in half scale, the corners from the probe.
                                PathNode node = new PathNode();
                                node.x = next.x;
                                node.y = next.y;
                                node.steps = nextSteps;
                                node.heuristicCost = heuristic(next);
                                node.totalCost = nextSteps + node.heuristicCost;
                                node.parent = current;
                                node.key = nextKey;
                                if (this.halfScale) {
                                    node.dir = this.pendingStep;
                                    node.pattern = this.pendingPattern;
                                }
                                putNode(this.openList, node);
                            }
                        }
                    }
                }
            }
        }
        // Reached only on timeout or an empty open list; resultPath is still empty here, so this
        // returns false.
        this.openList.clear();
        this.closedList.clear();
        return !resultPath.isEmpty();
    }
}
