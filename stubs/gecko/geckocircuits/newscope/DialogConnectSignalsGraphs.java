/*
 * Stand-in for a scope class of an external circuit simulator that cannot be had: a small working
 * replacement with only the members this program calls.
 */
package gecko.geckocircuits.newscope;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * Lets the user choose, for every diagram, which signals it shows, in which colour and with or
 * without point symbols. Changes are drawn at once.
 */
public class DialogConnectSignalsGraphs extends JDialog {

    private static final String[] COLUMNS = {"Diagram", "Signal", "Shown", "Colour", "Symbols"};

    public DialogConnectSignalsGraphs(GraferV4 grafer) {
        super(SwingUtilities.getWindowAncestor(grafer), "Signals and diagrams");
        List<AbstractDiagram> diagrams = grafer._manager.getDiagrams();
        List<AbstractScopeSignal> signals = grafer._manager.getInputSignals();
        List<AbstractCurve> curves = new ArrayList<>();
        List<String[]> names = new ArrayList<>();
        for (int d = 0; d < diagrams.size(); d++) {
            List<AbstractCurve> diagramCurves = diagrams.get(d).getCurves();
            for (int s = 0; s < diagramCurves.size() && s < signals.size(); s++) {
                curves.add(diagramCurves.get(s));
                names.add(new String[]{(d + 1) + ": " + diagrams.get(d)._diagramSettings.nameDiagram,
                    signals.get(s).getSignalName()});
            }
        }
        JTable table = new JTable(new AbstractTableModel() {
            @Override
            public int getRowCount() {
                return curves.size();
            }

            @Override
            public int getColumnCount() {
                return COLUMNS.length;
            }

            @Override
            public String getColumnName(int column) {
                return COLUMNS[column];
            }

            @Override
            public Class<?> getColumnClass(int column) {
                return column == 2 || column == 4 ? Boolean.class : column == 3 ? GeckoColor.class : String.class;
            }

            @Override
            public boolean isCellEditable(int row, int column) {
                return column >= 2;
            }

            @Override
            public Object getValueAt(int row, int column) {
                AbstractCurve curve = curves.get(row);
                switch (column) {
                    case 0:
                    case 1:
                        return names.get(row)[column];
                    case 2:
                        return curve.axisConnection == AxisConnection.ZUORDNUNG_Y;
                    case 3:
                        return curve.color;
                    default:
                        return curve.symbolEnabled;
                }
            }

            @Override
            public void setValueAt(Object value, int row, int column) {
                AbstractCurve curve = curves.get(row);
                if (column == 2) {
                    curve.setAxisConnection((Boolean) value ? AxisConnection.ZUORDNUNG_Y : AxisConnection.ZUORDNUNG_NIX);
                } else if (column == 3) {
                    curve.setColor((GeckoColor) value);
                } else if (column == 4) {
                    curve.setSymbolEnabled((Boolean) value);
                }
            }
        });
        table.setDefaultEditor(GeckoColor.class, new DefaultCellEditor(new JComboBox<>(GeckoColor.values())));
        JButton close = new JButton("Close");
        close.addActionListener(e -> dispose());
        JPanel buttons = new JPanel();
        buttons.add(close);
        getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(grafer);
    }
}
