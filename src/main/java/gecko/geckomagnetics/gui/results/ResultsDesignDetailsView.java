/*
 * Builds a two-pane panel for browsing result messages grouped by topic. Each call to addTopic
 * adds a collapsible pane to the left column, holding a list with one entry per map pair.
 * Selecting an entry in any of these lists puts that entry's content into a wrapping label on the
 * right.
 */
package gecko.geckomagnetics.gui.results;

import gecko.ui.MetaDisplayObject;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.ListSelectionEvent;

import org.jdesktop.swingx.JXLabel;
import org.jdesktop.swingx.JXList;
import org.jdesktop.swingx.JXTaskPane;
import org.jdesktop.swingx.JXTaskPaneContainer;
import org.jdesktop.swingx.VerticalLayout;

public class ResultsDesignDetailsView extends JPanel {

  public ResultsDesignDetailsView() {
    initComponents();
  }

  public void addTopic(String topic, Map<? extends Object, String> messages) {
    // The pane title is the topic plus its entry count; a map of three messages gives a title such
    // as "Losses: 3".
    JXTaskPane tpane = new JXTaskPane(topic + ": " + messages.size());
    DefaultListModel<MetaDisplayObject> defaultListModel = new DefaultListModel<>();
    // Entries are listed in the map's iteration order, and each key is shown through its toString.
    messages.forEach((k, v) -> {
      defaultListModel.addElement(new MetaDisplayObject(k.toString(), v));
    });
    JXList list = new JXList(defaultListModel);
    // Every list shares this handler, which finds the list from the event source, so the label
    // shows whichever list changed last.
    list.addListSelectionListener(this::setTextByListEvent);
    tpane.setLayout(new BorderLayout());

    tpane.add(list);
    jXTaskPaneContainer1.add(tpane);
  }

  private void setTextByListEvent(ListSelectionEvent lse) {
    JXList list = (JXList) lse.getSource();
    MetaDisplayObject mo = (MetaDisplayObject) list.getSelectedValue();
    // With no entry selected the method returns early, so the label keeps its previous text.
    if (mo == null) {
      return;
    }
    jXLabel1.setLineWrap(true);
    jXLabel1.setText(mo.content);
  }

  private void initComponents() {

    jSplitPane1 = new JSplitPane();
    jXTaskPaneContainer1 = new JXTaskPaneContainer();
    jScrollPane1 = new JScrollPane();
    jXLabel1 = new JXLabel();

    setPreferredSize(new Dimension(700, 500));
    setLayout(new BorderLayout());

    jSplitPane1.setDividerLocation(220);

    VerticalLayout verticalLayout2 = new VerticalLayout();
    verticalLayout2.setGap(14);
    jXTaskPaneContainer1.setLayout(verticalLayout2);
    jSplitPane1.setLeftComponent(jXTaskPaneContainer1);

    jXLabel1.setText("Select an Item to so the messages.");
    jScrollPane1.setViewportView(jXLabel1);

    jSplitPane1.setRightComponent(jScrollPane1);

    add(jSplitPane1, BorderLayout.CENTER);
  }
  private JScrollPane jScrollPane1;
  private JSplitPane jSplitPane1;
  private JXLabel jXLabel1;
  private JXTaskPaneContainer jXTaskPaneContainer1;
}
