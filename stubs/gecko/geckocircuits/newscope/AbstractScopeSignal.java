/*
 * Stand-in for a scope class of an external circuit simulator that cannot be had: a small working
 * replacement with only the members this program calls.
 */
package gecko.geckocircuits.newscope;

/**
 * One input signal of a scope; its name labels the curves that show it.
 */
public abstract class AbstractScopeSignal {

    public abstract String getSignalName();
}
