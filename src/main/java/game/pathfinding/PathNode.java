/*
 * Search record for one grid cell, linked to its predecessor.
 */
package game.pathfinding;

final class PathNode {

    short x;
    short y;

    int steps;

    int heuristicCost;

    int totalCost;
    int key;
    byte dir;

    byte pattern;

    PathNode parent;
}
