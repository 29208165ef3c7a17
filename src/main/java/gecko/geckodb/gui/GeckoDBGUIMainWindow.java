package gecko.geckodb.gui;

import com.google.common.eventbus.EventBus;

import gecko.geckodb.GeckoDB;
import gecko.geckodb.GeneralDBRecord;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

/**
 * The database window (MagDB): lists the records of the database by kind, one tab each. After the
 * database has changed, {@link #reload()} refreshes the lists and posts a {@link GeckoDBChangeEvent}
 * to the objects registered with {@link #register(Object)}.
 */
public class GeckoDBGUIMainWindow extends JFrame {

    private final GeckoDB _db;
    private final EventBus _eventBus = new EventBus();
    private final Map<String, Supplier<List<GeneralDBRecord>>> _kinds = new LinkedHashMap<>();
    private final Map<String, DefaultTableModel> _models = new LinkedHashMap<>();

    /**
     * @param standalone true when the window is the whole program: closing it then ends the
     *                   program; otherwise closing only hides it
     */
    public GeckoDBGUIMainWindow(GeckoDB db, boolean standalone) {
        super("MagDB");
        _db = db;
        setDefaultCloseOperation(standalone ? WindowConstants.EXIT_ON_CLOSE : WindowConstants.HIDE_ON_CLOSE);

        _kinds.put("Core types", db::getCoreTypeGeneralDBRecords);
        _kinds.put("Cores", db::getCoreGeneralDBRecords);
        _kinds.put("Bobbins", this::getBobbins);
        _kinds.put("Core materials", db::getMagneticMaterialGeneralDBRecords);
        _kinds.put("Winding types", db::getWindingTypeGeneralDBRecords);
        _kinds.put("Wires", db::getWindingGeneralDBRecords);

        JTabbedPane tabs = new JTabbedPane();
        for (String kind : _kinds.keySet()) {
            DefaultTableModel model = new DefaultTableModel() {
                @Override
                public boolean isCellEditable(int row, int column) {
                    return false;
                }
            };
            _models.put(kind, model);
            JTable table = new JTable(model);
            table.setAutoCreateRowSorter(true);
            tabs.addTab(kind, new JScrollPane(table));
        }

        JButton refresh = new JButton("Refresh");
        refresh.addActionListener(e -> reload());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(refresh);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(tabs, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        setPreferredSize(new Dimension(900, 500));
        fillTables();
        pack();
    }

    /**
     * Objects with a method annotated with Subscribe for GeckoDBChangeEvent get it after every
     * change of the database.
     */
    public void register(Object listener) {
        _eventBus.register(listener);
    }

    public void unregister(Object listener) {
        _eventBus.unregister(listener);
    }

    /**
     * Reads the records again and posts a GeckoDBChangeEvent, on the event thread.
     */
    public void reload() {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(this::reload);
            return;
        }
        fillTables();
        _eventBus.post(new GeckoDBChangeEvent());
    }

    /**
     * Also called from threads other than the event thread (the host's calls), so the change is
     * made on the event thread.
     */
    @Override
    public void setVisible(boolean visible) {
        if (SwingUtilities.isEventDispatchThread()) {
            super.setVisible(visible);
        } else {
            SwingUtilities.invokeLater(() -> super.setVisible(visible));
        }
    }

    private List<GeneralDBRecord> getBobbins() {
        List<GeneralDBRecord> bobbins = new ArrayList<>();
        for (GeneralDBRecord core : _db.getCoreGeneralDBRecords()) {
            bobbins.addAll(_db.getBobbinGeneralDBRecords((Integer) core.getFieldData("ID")));
        }
        return bobbins;
    }

    private void fillTables() {
        for (Map.Entry<String, Supplier<List<GeneralDBRecord>>> kind : _kinds.entrySet()) {
            DefaultTableModel model = _models.get(kind.getKey());
            List<GeneralDBRecord> records = kind.getValue().get();
            List<String> columns = new ArrayList<>();
            if (!records.isEmpty()) {
                columns.addAll(records.get(0).getFields().keySet());
            }
            Object[][] rows = new Object[records.size()][];
            for (int i = 0; i < rows.length; i++) {
                rows[i] = new Object[columns.size()];
                for (int j = 0; j < columns.size(); j++) {
                    Object value = records.get(i).getFieldData(columns.get(j));
                    rows[i][j] = value instanceof byte[] ? ((byte[]) value).length + " bytes" : value;
                }
            }
            model.setDataVector(rows, columns.toArray());
        }
    }
}
