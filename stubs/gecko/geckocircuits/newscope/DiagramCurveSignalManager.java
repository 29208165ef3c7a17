/*
 * Stand-in for a scope class of an external circuit simulator that cannot be had: a small working
 * replacement with only the members this program calls.
 */
package gecko.geckocircuits.newscope;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the scope's input signals and its diagrams. Every diagram holds one curve per input
 * signal.
 */
public class DiagramCurveSignalManager {

    private final GraferV4 grafer;
    private final List<AbstractScopeSignal> inputSignals = new ArrayList<>();
    private final List<AbstractDiagram> diagrams = new ArrayList<>();
    private int curveNumber = 0;

    DiagramCurveSignalManager(GraferV4 grafer) {
        this.grafer = grafer;
    }

    public void setInputSignals(List<AbstractScopeSignal> signals) {
        inputSignals.clear();
        inputSignals.addAll(signals);
        updateCurveNumber(signals.size());
    }

    List<AbstractScopeSignal> getInputSignals() {
        return inputSignals;
    }

    public void updateCurveNumber(int number) {
        curveNumber = number;
        for (AbstractDiagram diagram : diagrams) {
            diagram.setCurveNumber(number);
        }
        grafer.refresh();
    }

    public int getNumberDiagrams() {
        return diagrams.size();
    }

    public void addDiagram(AbstractDiagram diagram) {
        diagram.setCurveNumber(curveNumber);
        diagrams.add(diagram);
        grafer.refresh();
    }

    public void deleteDiagram(AbstractDiagram diagram) {
        diagrams.remove(diagram);
        grafer.refresh();
    }

    public List<AbstractDiagram> getDiagrams() {
        return diagrams;
    }
}
