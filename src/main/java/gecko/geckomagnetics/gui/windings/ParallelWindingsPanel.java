/*
 * Lists parallel winding group names in a JList seeded with four preset groups. A consumer passed
 * to registerChangeListener is kept and is immediately called with the current names.
 */
package gecko.geckomagnetics.gui.windings;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * Shows the parallel winding groups
 *
 */
class ParallelWindingsPanel extends JPanel {

    JList<String> listOfParWindings;

    DefaultListModel<String> listModel;

    public ParallelWindingsPanel() {
        setLayout(new BorderLayout(10, 10));
        listModel = new DefaultListModel<>();
        listOfParWindings = new JList<>(listModel);
        add(listOfParWindings);
        listModel.addElement("Parallel Group 1");
        listModel.addElement("Parallel Group 2");
        listModel.addElement("Parallel Group 3");
        listModel.addElement("Parallel Group 4");


    }

    /**
     * In the shown code these listeners are invoked only once, at registration.
     */
    private List<Consumer<List<String>>> listenerList = new ArrayList<>();

    public void registerChangeListener(Consumer<List<String>> listener) {
        listenerList.add(listener);
        listener.accept(getWindingGroups());
    }



    public List<String> getWindingGroups() {
        // The LinkedHashSet drops repeated names but keeps list order, e.g. [A, B, A] gives [A,
        // B].
        HashSet<String> groups = new LinkedHashSet<>();
        for (int i = 0; i < listModel.size(); i++) {
            groups.add(listModel.get(i));
        }
        return new ArrayList<>(groups);
    }


}
