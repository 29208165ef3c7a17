/*
 * Opens a dialog that shows a magnetic component's simulation results in tabs. The constructor
 * sets a provisional title, builds the tabbed pane in initComponents, prepares the losses-per-turn
 * panel and then calls init. init adds the overall results, waveforms, losses, L vs. current and
 * design tabs, fills each from the component and sets the final title. The order matters: init
 * uses jTabbedPane1 and windingLossesPanel, so both must exist before it runs. Inductor,
 * InductorThreePhase, Transformer and CMChoke instances are handled; any other type makes the
 * constructor throw.
 */
package gecko.geckomagnetics.gui.results;

import gecko.geckodb.gui.GeckoDialog;
import gecko.geckomagnetics.magcomponent.CMChoke;
import gecko.geckomagnetics.magcomponent.Inductor;
import gecko.geckomagnetics.magcomponent.InductorThreePhase;
import gecko.geckomagnetics.magcomponent.MagneticComponent;
import gecko.geckomagnetics.magcomponent.ToroidInductorOnePhase;
import gecko.geckomagnetics.magcomponent.Transformer;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class DetailDialog extends GeckoDialog {

    MagneticComponent inductor;
    MagneticComponent transformer;
    DetailDialogOverallResults overallResults;
    DetailDialogWaveforms waveforms;
    JPanel windingLossesPanel;
    LvsCurrentPanel lvsCurrent;
    InductorDesignPanel inductordesign;
    private JTabbedPane jTabbedPane1;

    public DetailDialog(Frame parent, boolean modal, MagneticComponent inductor) {
        super(parent, modal);
        // This title is provisional: any type that is neither an Inductor nor a Transformer, such
        // as InductorThreePhase, is labelled CM Choke here, and init then replaces the title with
        // the one for its actual branch.
        if (inductor instanceof Inductor){
            this.setTitle("Inductor in Detail");
        } else if (inductor instanceof Transformer) {
            this.setTitle("Transformer in Detail");
        } else {
            this.setTitle("CM Choke in Detail");
        }

        initComponents();

        // A modal dialog keeps the modality set by the superclass constructor; only the non-modal
        // case is switched explicitly to MODELESS.
        if (!modal) {
            this.setModalityType(Dialog.ModalityType.MODELESS);
        }

        // Toroids get a placeholder panel with a message instead of a WindingLossesPanel; either
        // way, init adds this panel as the losses tab.
        if (!(inductor instanceof ToroidInductorOnePhase)) {
            windingLossesPanel = new WindingLossesPanel(inductor);
        } else {
            this.windingLossesPanel = new JPanel();
            windingLossesPanel.add(new JLabel("Losses per Turn is not yet supported for toroids"));
        }

        init(inductor);
    }

    /**
     * Each branch stores the component in either inductor or transformer, leaving the other field
     * null. Tabs are added in a fixed order, and the design tab title depends on the type. The
     * waveform, L vs. current and design panels are filled only after they sit in the tab pane.
     */
    private void init(MagneticComponent magneticComponent) {
        if (magneticComponent instanceof Inductor || magneticComponent instanceof InductorThreePhase)
        {
            inductor = magneticComponent;
            overallResults = new DetailDialogOverallResults(this);
            waveforms = new DetailDialogWaveforms(false);
            lvsCurrent = new LvsCurrentPanel(false);

            jTabbedPane1.add("Overall Results", overallResults);
            jTabbedPane1.add("Waveforms", waveforms );
            jTabbedPane1.add("Losses per Turn", windingLossesPanel );
            jTabbedPane1.add("L vs. Current", lvsCurrent );

            // The results text and model plot data come from the same component that the later
            // waveform, L vs. current and design panels read.
            overallResults.resultsOutputPanel.showResults(inductor);
            overallResults.resultsPlotPanel.initDataForModelPlot(inductor);

            inductordesign = new InductorDesignPanel();

            jTabbedPane1.add("Inductor design", inductordesign );

            waveforms.refreshWaveforms(inductor);
            lvsCurrent.refreshWaveform(inductor);
            inductordesign.setText(inductor);

            this.setTitle("Inductor in Detail");
        }
        else if (magneticComponent instanceof  Transformer)
        {
            transformer = magneticComponent;
            overallResults = new DetailDialogOverallResults(this);
            waveforms = new DetailDialogWaveforms(false);
            lvsCurrent = new LvsCurrentPanel(false);

            jTabbedPane1.add("Overall Results", overallResults);
            jTabbedPane1.add("Waveforms", waveforms );
            jTabbedPane1.add("Losses per Turn", windingLossesPanel );
            jTabbedPane1.add("L vs. Current", lvsCurrent );

            overallResults.resultsOutputPanel.showResults(transformer);
            overallResults.resultsPlotPanel.initDataForModelPlot(transformer);

            inductordesign = new InductorDesignPanel();

            jTabbedPane1.add("Transformer design", inductordesign );

            waveforms.refreshWaveforms(transformer);
            lvsCurrent.refreshWaveform(transformer);
            inductordesign.setText(transformer);

            this.setTitle("Transformer in Detail");
        }
        else if (magneticComponent instanceof  CMChoke)
        {
            inductor = magneticComponent;
            overallResults = new DetailDialogOverallResults(this);
            waveforms = new DetailDialogWaveforms(false);
            lvsCurrent = new LvsCurrentPanel(false);

            jTabbedPane1.add("Overall Results", overallResults);
            jTabbedPane1.add("Waveforms", waveforms );
            jTabbedPane1.add("Losses per Turn", windingLossesPanel );
            jTabbedPane1.add("L vs. Current", lvsCurrent );

            overallResults.resultsOutputPanel.showResults(inductor);
            overallResults.resultsPlotPanel.initDataForModelPlot(inductor);

            inductordesign = new InductorDesignPanel();

            jTabbedPane1.add("CM Choke design", inductordesign );

            waveforms.refreshWaveforms(inductor);
            lvsCurrent.refreshWaveform(inductor);
            inductordesign.setText(inductor);

            this.setTitle("CM Choke in Detail");
        }

        else {
            // Reached for any other MagneticComponent subtype; the dialog is already partly built
            // when this throws, so the constructor fails and no dialog is returned.
            throw new UnsupportedOperationException(magneticComponent.getClass().getName() + " not implemented");
        }
    }

    private void initComponents() {
        // The tab pane must be created here, before init adds tabs to it.
        this.jTabbedPane1 = new JTabbedPane();

        // Closing frees the dialog instead of only hiding it.
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // pack below sizes the dialog to this preferred size, 1150 by 750; the 586 and 371 in the
        // layout are only the tab pane's own preferred size.
        this.setPreferredSize(new Dimension(1150, 750));

        GroupLayout layout = new GroupLayout(this.getContentPane());
        this.getContentPane().setLayout(layout);

        // Container gaps give a margin on every side, and a maximum of Short.MAX_VALUE lets the
        // tab pane grow with the dialog in both directions.
        layout.setHorizontalGroup(layout
                .createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(
                        layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jTabbedPane1, GroupLayout.DEFAULT_SIZE, 586, Short.MAX_VALUE)
                                .addContainerGap()
                )
        );
        layout.setVerticalGroup(layout
                .createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(
                        layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jTabbedPane1, GroupLayout.DEFAULT_SIZE, 371, Short.MAX_VALUE)
                                .addContainerGap()
                )
        );
        this.pack();
    }
}
