/*
 * Stand-in for a scope class of an external circuit simulator that cannot be had: a small working
 * replacement with only the members this program calls.
 */
package gecko.geckocircuits.newscope;

/**
 * A diagram of curves over the x axis (time or, for characteristics, another quantity).
 */
public class DiagramCurve extends AbstractDiagram {

    public DiagramCurve(GraferV4 grafer) {
        super(grafer);
    }

    @Override
    AbstractCurve createCurve(int signalIndex) {
        return new Curve(this, signalIndex);
    }

    private static class Curve extends AbstractCurve {

        Curve(AbstractDiagram diagram, int signalIndex) {
            super(diagram, signalIndex);
        }
    }
}
