package gecko.geckomagnetics.gui.results;

import gecko.geckomagnetics.gui.plots.Plot2DPanel;
import gecko.geckomagnetics.magcomponent.MagneticComponent;

import java.awt.GridLayout;

import javax.swing.JPanel;

/**
 * Waveforms tab of the detail dialog and of the single-component results window. It plots the
 * waveforms of the component that are meant to be plotted.
 */
@SuppressWarnings("serial")
public class DetailDialogWaveforms extends JPanel {

    Plot2DPanel waveforms = new Plot2DPanel();

    /**
     * @param model true in the single-component results window, false in the detail dialog of a
     *              design
     */
    public DetailDialogWaveforms(boolean model) {
        // One cell, so the plot fills the tab.
        setLayout(new GridLayout(1, 1, 10, 10));
        add(waveforms);
    }

    public void refreshWaveforms(MagneticComponent comp) {
        waveforms.plot(comp.getPlottableWaveforms());
    }
}
