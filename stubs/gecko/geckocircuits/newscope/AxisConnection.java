/*
 * Stand-in for a scope class of an external circuit simulator that cannot be had: a small working
 * replacement with only the members this program calls.
 */
package gecko.geckocircuits.newscope;

/**
 * Where a curve is drawn in its diagram: nowhere (hidden) or against the y axis.
 */
public enum AxisConnection {
    ZUORDNUNG_NIX,
    ZUORDNUNG_Y
}
