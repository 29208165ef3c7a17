/*
 * Stand-in for a scope class of an external circuit simulator that cannot be had: a small working
 * replacement with only the members this program calls.
 */
package gecko.geckocircuits.newscope;

import java.awt.Color;

/**
 * Defaults of a scope: the background and grid colours its diagrams are drawn with.
 */
public class ScopeSettings {

    final Color background = Color.WHITE;
    final Color grid = Color.LIGHT_GRAY;
}
