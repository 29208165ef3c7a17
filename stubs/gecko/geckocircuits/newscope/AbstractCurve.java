/*
 * Stand-in for a scope class of an external circuit simulator that cannot be had: a small working
 * replacement with only the members this program calls.
 */
package gecko.geckocircuits.newscope;

/**
 * How one input signal is shown in one diagram: axis, colour and point symbols. Every change
 * redraws the scope.
 */
public abstract class AbstractCurve {

    private final AbstractDiagram diagram;
    AxisConnection axisConnection = AxisConnection.ZUORDNUNG_Y;
    GeckoColor color;
    boolean symbolEnabled = false;

    AbstractCurve(AbstractDiagram diagram, int signalIndex) {
        this.diagram = diagram;
        this.color = GeckoColor.values()[signalIndex % GeckoColor.values().length];
    }

    public void setAxisConnection(AxisConnection axisConnection) {
        this.axisConnection = axisConnection;
        diagram.grafer.refresh();
    }

    public void setColor(GeckoColor color) {
        this.color = color;
        diagram.grafer.refresh();
    }

    public void setSymbolEnabled(boolean symbolEnabled) {
        this.symbolEnabled = symbolEnabled;
        diagram.grafer.refresh();
    }
}
