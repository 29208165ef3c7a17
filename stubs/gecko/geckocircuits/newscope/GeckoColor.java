/*
 * Stand-in for a scope class of an external circuit simulator that cannot be had: a small working
 * replacement with only the members this program calls.
 */
package gecko.geckocircuits.newscope;

import java.awt.Color;

/**
 * Curve colours.
 */
public enum GeckoColor {
    RED(Color.RED),
    GREEN(Color.GREEN),
    BLUE(Color.BLUE),
    CYAN(Color.CYAN),
    MAGENTA(Color.MAGENTA);

    final Color javaColor;

    GeckoColor(Color javaColor) {
        this.javaColor = javaColor;
    }
}
