/*
 * Stand-in for a scope class of an external circuit simulator that cannot be had: a small working
 * replacement with only the members this program calls.
 */
package gecko.geckocircuits.newscope;

import java.util.ArrayList;
import java.util.List;

/**
 * One of the diagrams stacked over the common x axis. It holds one curve per input signal of the
 * scope; the curves' axis connections choose which signals it shows.
 */
public abstract class AbstractDiagram {

    final GraferV4 grafer;
    public final DiagramSettings _diagramSettings;
    private final List<AbstractCurve> curves = new ArrayList<>();

    AbstractDiagram(GraferV4 grafer) {
        this.grafer = grafer;
        this._diagramSettings = new DiagramSettings(grafer);
    }

    abstract AbstractCurve createCurve(int signalIndex);

    public List<AbstractCurve> getCurves() {
        return curves;
    }

    /**
     * Keeps the settings of the first curves, adds new ones or drops the last ones.
     */
    void setCurveNumber(int number) {
        while (curves.size() < number) {
            curves.add(createCurve(curves.size()));
        }
        while (curves.size() > number) {
            curves.remove(curves.size() - 1);
        }
    }
}
