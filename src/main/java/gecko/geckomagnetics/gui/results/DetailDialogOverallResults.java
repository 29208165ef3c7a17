package gecko.geckomagnetics.gui.results;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * Overview tab of the detail dialog and of the single-component results window: the result values
 * on the left and the loss charts on the right. The owner fills both through the two fields.
 */
@SuppressWarnings("serial")
public class DetailDialogOverallResults extends JPanel {

    ResultsOutputPanel resultsOutputPanel;
    ResultsPlotPanel resultsPlotPanel;

    /**
     * @param parent the dialog or frame that holds this tab
     */
    public DetailDialogOverallResults(Window parent) {
        initComponents();
    }

    private void initComponents() {
        jSplitPane1 = new JSplitPane();
        resultsOutputPanel = new ResultsOutputPanel(this);
        resultsPlotPanel = new ResultsPlotPanel();

        // Same start position as the results tab of the main window.
        jSplitPane1.setDividerLocation(500);
        jSplitPane1.setLeftComponent(resultsOutputPanel);
        jSplitPane1.setRightComponent(resultsPlotPanel);

        setLayout(new BorderLayout());
        add(jSplitPane1, BorderLayout.CENTER);
    }

    private JSplitPane jSplitPane1;
}
