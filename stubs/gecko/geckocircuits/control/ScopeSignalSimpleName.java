/*
 * Stand-in for a scope class of an external circuit simulator that cannot be had: a small working
 * replacement with only the members this program calls.
 */
package gecko.geckocircuits.control;

import gecko.geckocircuits.newscope.AbstractScopeSignal;

/**
 * A scope input signal that is known by its name alone.
 */
public class ScopeSignalSimpleName extends AbstractScopeSignal {

    private final String name;

    public ScopeSignalSimpleName(String name) {
        this.name = name;
    }

    @Override
    public String getSignalName() {
        return name;
    }
}
