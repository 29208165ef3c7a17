/*
 * Starts a remote circuit instance with a voltage source across the terminals of one winding and
 * lets a modeler draw a reluctance model of that winding into the circuit three times. A
 * confirmation listener counts how often the modeler asks before replacing an existing model and
 * can refuse by throwing a veto. The peak-to-peak winding current after each update shows which
 * model the circuit holds: the first drawing is made without asking, a confirmed replacement with
 * doubled reluctances doubles the current, and a refused one leaves the previous current
 * unchanged.
 */
package gecko.geckomagnetics.gui.waveforms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gecko.GeckoRemoteObject;
import gecko.geckomagnetics.cores.UniqueLeg;
import gecko.geckomagnetics.gui.waveforms.GeckoCircuitMultiphaseModeler.MetaReluctance;
import gecko.geckomagnetics.gui.waveforms.GeckoCircuitMultiphaseModeler.MetaWinding;

import java.beans.PropertyVetoException;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class GeckoCircuitMultiphaseModelerTest {

    /**
     * Gives every leg the same linear reluctance.
     */
    private static Map<UniqueLeg, MetaReluctance> legs(double reluctance) {
        Map<UniqueLeg, MetaReluctance> legs = new EnumMap<>(UniqueLeg.class);
        for (UniqueLeg leg : UniqueLeg.values()) {
            legs.put(leg, MetaReluctance.createLinear(reluctance));
        }
        return legs;
    }

    /** Peak-to-peak current of the winding over the last 50 Hz period. */
    private static double currentSpan(GeckoRemoteObject circuit) {
        // Simulates 60 ms with a 10 µs step; the window from 40 ms to 60 ms read below is exactly
        // one 50 Hz period.
        circuit.initSimulation(1e-5, 0.06);
        circuit.runSimulation();
        float[] current = circuit.getSignalData("w1 Amp", 0.04, 0.06, 0);
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (float i : current) {
            min = Math.min(min, i);
            max = Math.max(max, i);
        }
        return max - min;
    }

    @Test
    void sendingTheModelAgainAsksBeforeOverwritingIt() {
        // A new remote instance on port 43901; it is shut down at the end of the test.
        GeckoRemoteObject circuit = GeckoRemoteObject.startNewRemoteInstance(43901);
        // the user's source across the winding's terminals
        circuit.createComponent("U", "U.in", 0, 0);
        // The source's nodes are named like the winding terminals, so the modeler's drawn winding
        // connects across it.
        circuit.setInputNodeName("U.in", 0, "1_in");
        circuit.setOutputNodeName("U.in", 0, "1_out");
        circuit.setParameter("U.in", "uMax", 10);

        List<MetaWinding> windings = List.of(MetaWinding.linear("w1", 10, UniqueLeg.CENTER, 0));
        GeckoCircuitMultiphaseModeler modeler = new GeckoCircuitMultiphaseModeler(circuit, "L", windings);
        AtomicInteger asked = new AtomicInteger();
        AtomicBoolean veto = new AtomicBoolean(false);
        // The listener counts each request for confirmation and refuses it while veto is set, by
        // throwing a PropertyVetoException.
        modeler.registerConfirmationListener(event -> {
            asked.incrementAndGet();
            if (veto.get()) {
                throw new PropertyVetoException("keep", event);
            }
        });

        // No model exists yet, so no confirmation may be asked for.
        modeler.updateCreateIdeal(windings, legs(1e6));
        assertEquals(0, asked.get(), "a new model is drawn without asking");
        double first = currentSpan(circuit);
        assertTrue(first > 0, "the source drives the winding");

        modeler.updateCreateIdeal(windings, legs(2e6));
        assertEquals(1, asked.get(), "the existing model is only replaced once confirmed");
        // With N turns the inductance is N²/R, so doubling every reluctance halves it, and the
        // same voltage drives twice the current span.
        assertEquals(2 * first, currentSpan(circuit), first * 1e-3, "the replacement carries the doubled reluctances");

        veto.set(true);
        // This time the overwrite is refused, so the model with 2e6 reluctances must stay in
        // place.
        modeler.updateCreateIdeal(windings, legs(4e6));
        assertEquals(2, asked.get());
        // The current span is still twice the first one, which shows that the refused update did
        // not change the circuit.
        assertEquals(2 * first, currentSpan(circuit), first * 1e-3, "a refused overwrite keeps the model");
        // Shuts down the remote circuit instance that the test started.
        circuit.shutdown();
    }
}
