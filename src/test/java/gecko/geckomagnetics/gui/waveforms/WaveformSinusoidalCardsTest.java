package gecko.geckomagnetics.gui.waveforms;

import gecko.geckomagnetics.ThermalData;
import gecko.geckomagnetics.Workspace;
import gecko.geckomagnetics.WorkspaceGlobalStuffImpl;
import gecko.geckomagnetics.gui.cores.CorePanel;
import gecko.geckomagnetics.gui.events.MagneticComponentChangeEvent;
import gecko.geckomagnetics.gui.guielements.MagneticComponentTypes;
import gecko.geckomagnetics.gui.plots.Plot2DPanel;
import gecko.geckomagnetics.gui.windings.WindingSinglePanel;
import gecko.geckomagnetics.magcomponent.Inductor;
import gecko.geckomagnetics.waveforms.HarmonicMagnitude;
import gecko.geckomagnetics.waveforms.SinusoidalBaseWaveform;
import gecko.geckomagnetics.waveforms.Waveform;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The sinusoidal waveform cards as WaveformPanel joins them: values set on the selected card
 * reach the component of the last MagneticComponentChangeEvent as its flux and current waveforms.
 */
class WaveformSinusoidalCardsTest {

    @TempDir
    Path tmp;

    private Inductor inductor;
    private WaveformPanel panel;

    @BeforeEach
    void inductorOnTheWaveformPanel() throws Exception {
        File dir = tmp.resolve("MagDB_database").toFile();
        Files.createDirectories(dir.toPath());
        // the default core, winding and cooling of the panels
        inductor = (Inductor) new Workspace(dir).createNewSinglePhaseInductor(
                new CorePanel(MagneticComponentTypes.INDUCTOR, 1).getModelContexts(),
                new WindingSinglePanel().getWindingContexts(), ThermalData.getDefault());

        panel = new WaveformPanel(WorkspaceGlobalStuffImpl.createDefault(), new Plot2DPanel());
        panel.listenForComponentChangeEvent(new MagneticComponentChangeEvent(null, inductor));
    }

    /**
     * The default card of the inductor, set to 100 kHz and 0.1 T, gives the component a sinusoidal
     * flux of that period and peak; a DC bias current shifts the current by that bias.
     */
    @Test
    void sinusoidalCardGivesTheFluxOfItsFrequencyAndPeak() {
        assertEquals(WaveformPanel.WaveformComboBoxModel.SINUSOIDAL_INDEX, panel.getSelectedIndex());
        panel.setWaveformParameter("magneticParam", 0);
        panel.setWaveformParameter("freq", 100e3);
        panel.setWaveformParameter("peak", 0.1);

        Waveform flux = inductor.getFluxDensityWaveform();
        assertTrue(flux instanceof SinusoidalBaseWaveform);
        assertEquals(SinusoidalBaseWaveform.HFRipple.NO_HF_RIPPLE, ((SinusoidalBaseWaveform) flux).hasHFRipple);
        assertEquals(1e-5, flux.getPeriod(), 1e-12);
        assertEquals(0.1, flux.getMax(), 1e-6);
        assertEquals(-0.1, flux.getMin(), 1e-6);
        assertEquals(0.1, ((SinusoidalBaseWaveform) flux).getBaseAmplitude(), 1e-3);

        double averageCurrent = inductor.getCurrentWaveform().getAverage();
        panel.setWaveformParameter("dcBias", 2);
        assertEquals(averageCurrent + 2, inductor.getCurrentWaveform().getAverage(), 0.05);
        assertEquals(inductor.calculateDCBiasFluxDensity(2), inductor.getFluxDensityWaveform().getAverage(), 1e-4);
    }

    /**
     * The LF sine with HF triangular ripple gives a flux with the sine at its first harmonic and the
     * ripple at the harmonic of the ripple frequency.
     */
    @Test
    void lfSineWithHfTriangleHasBothInItsHarmonics() {
        panel.selectCard(3);
        panel.setWaveformParameter("magneticParam", 0);
        panel.setWaveformParameter("freq", 50);
        panel.setWaveformParameter("peak", 0.2);
        panel.setWaveformParameter("hfFreq", 5000);
        panel.setWaveformParameter("peakToPeak", 0.05);
        panel.setWaveformParameter("dutyCycle", 0.5);

        Waveform flux = inductor.getFluxDensityWaveform();
        assertEquals(SinusoidalBaseWaveform.HFRipple.HAS_HF_RIPPLE, ((SinusoidalBaseWaveform) flux).hasHFRipple);
        assertEquals(0.02, flux.getPeriod(), 1e-9);
        HarmonicMagnitude[] harmonics = flux.getHarmonicMagnitudes();
        assertEquals(0.2, harmonics[1].amp, 2e-3);
        // the fundamental of a symmetric triangle of peak-to-peak d is 4d/pi^2
        assertEquals(4 * 0.05 / (Math.PI * Math.PI), harmonics[100].amp, 1e-3);
        assertEquals(0, harmonics[50].amp, 1e-3);
    }

    /**
     * The harmonics card at a 50 Hz base: a 10 mV fundamental gives the flux of 10 mV / (2 pi 50 Hz),
     * and a harmonic-0 current row gives the flux its DC part.
     */
    @Test
    void harmonicsCardGivesTheFluxOfItsVoltageAndDcRows() {
        WaveformContext rows = new WaveformContext();
        rows.setWaveformCardIndex(6);
        rows.setParams(Map.of("basefrequency", "50", "item0", "Current;2.0;0;0.0", "item1", "Voltage;0.01;1;0.0"));
        panel.loadFromWorkspace(rows);

        Waveform flux = inductor.getFluxDensityWaveform();
        double dc = 2 * inductor.getLinitial() / inductor.getLinkedArea();
        double peak = inductor.calculatePeakToPeakFluxDensity(0.01 / (2 * Math.PI * 50));
        assertEquals(dc, flux.getAverage(), 1e-3 * peak);
        assertEquals(dc + peak, flux.getMax(), 1e-3 * peak);
    }
}
