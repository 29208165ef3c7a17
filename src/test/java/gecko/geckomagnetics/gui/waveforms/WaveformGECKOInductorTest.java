/*
 * Runs a real circuit simulation of an inductor and checks the waveforms the card hands on to a
 * component. The card starts the simulator, and the shared GeckoRemoteHolder singleton gives the
 * running circuit, whose square-wave source U.1 is set to drive L.1 with its load R.1 at zero. The
 * card then sends the component, simulates, caches the simulator's waveforms and applies them to a
 * proxy that records each setter's argument. The test checks that exactly one period is loaded,
 * that the voltage swings to about ±uMax, and that the current swing matches the ideal-inductor
 * value with no DC offset.
 */
package gecko.geckomagnetics.gui.waveforms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gecko.GeckoRemoteObject;
import gecko.geckomagnetics.IWaveformCalculations;
import gecko.geckomagnetics.WorkspaceGlobalStuffImpl;
import gecko.geckomagnetics.gui.guielements.MagneticComponentTypes;
import gecko.geckomagnetics.waveforms.Waveform;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class WaveformGECKOInductorTest {

    /** A component that keeps the waveforms the card hands it. */
    private static IWaveformCalculations receiver(Map<String, Object> received) {
        return (IWaveformCalculations) Proxy.newProxyInstance(IWaveformCalculations.class.getClassLoader(),
                new Class<?>[]{IWaveformCalculations.class}, (proxy, method, args) -> {
                    if (args != null && args.length == 1) {
                        received.put(method.getName(), args[0]);
                    }
                    return method.getReturnType() == double.class ? 0.0 : null;
                });
    }

    private static float[] minMax(float[] data) {
        // -Float.MAX_VALUE is the lowest float, unlike Float.MIN_VALUE, which is the smallest
        // positive one; an empty array returns these two start values unchanged.
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (float v : data) {
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        return new float[]{min, max};
    }

    @Test
    void sendsItsInductanceRunsAndLoadsTheWaveformsOfThatInductance() {
        // With these numbers one period is 1 / 50 = 0.02 s, and the expected current swing is 10 /
        // (2 · 2e-3 · 50) = 50 A, checked to within 1 A.
        double inductance = 2e-3, uMax = 10, frequency = 50, dt = 1e-5;
        WaveformGECKOInductor card = new WaveformGECKOInductor();
        card.setGlobalParams(new WorkspaceGlobalStuffImpl.Builder().setNumPhases(1)
                .setType(MagneticComponentTypes.INDUCTOR).setModelMode(false).setInductance(inductance).build());
        card.disableErrorPopups(true);

        card.startGeckoCIRCUITS();
        // Only valid after startGeckoCIRCUITS, whose success this holder reports.
        GeckoRemoteHolder holder = GeckoRemoteHolder.getInstance();
        assertTrue(holder.isStartGeckoCircuits());
        GeckoRemoteObject circuit = holder.getGeckoCircuitsInstance();
        // the user's square-wave source straight across L.1 in the simulator's circuit: its load R.1 set to 0 ohm
        circuit.setParameter("U.1", "uMax", uMax);
        circuit.setParameter("U.1", "f", frequency);
        circuit.setParameter("R.1", "R", 0);

        // "L.1" must name the same element the source was set across above, and "VL" and "IL" must
        // name its signals in that circuit.
        card.setSimulationParameters("L.1", "VL", "IL", dt, 0.1, frequency, 1e4);
        card.setWaveformShape(WaveformWithComboShape.PIECEWISE_LINEAR_COMBO_INDEX);
        // The order matters: the component must be in the circuit before the run, and the run must
        // finish before its waveforms can be cached and then applied.
        card.sendMagComponentGeckoCIRCUITS();
        card.startSimulation();
        card.cacheWaveformsFromCircuits();
        Map<String, Object> received = new HashMap<>();
        card.applyCachedWaveform(receiver(received));

        Waveform current = (Waveform) received.get("setCurrentWaveform");
        Waveform voltage = (Waveform) received.get("setVoltageWaveform");
        assertNotNull(current);
        assertNotNull(voltage);
        double[] time = current.getTimeSeriesCopy();
        // Last minus first sample time must equal 0.02 s to within 3 · dt = 3e-5 s.
        assertEquals(1 / frequency, time[time.length - 1] - time[0], 3 * dt, "one period is loaded");
        float[] u = minMax(voltage.getDataSeriesOriginal());
        assertEquals(-uMax, u[0], 0.05 * uMax);
        assertEquals(uMax, u[1], 0.05 * uMax);
        // a square wave of +-uMax across L swings the current by uMax / (2 L f)
        float[] i = minMax(current.getDataSeriesOriginal());
        // Over each half period 1/(2f) = 0.01 s the constant voltage ±uMax changes the current by
        // uMax · 0.01 / L = 50 A.
        double swing = uMax / (2 * inductance * frequency);
        assertEquals(swing, i[1] - i[0], 0.02 * swing);
        // A steady-state current centred on zero has max and min of equal size and opposite sign,
        // for example +25 A and -25 A, so their sum is near 0.
        assertEquals(0, i[1] + i[0], 0.02 * swing, "no offset in the steady state");
        card.ButtonCloseGecko();
    }
}
