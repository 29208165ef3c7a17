/*
 * Lets the user build a set of threshold tests on magnetic components in an editable table, and
 * hands the combined predicate to registered listeners. Each table row is a
 * MagneticComponentPredicate; the model's getter and setter lambdas edit its field, comparison and
 * threshold in place. Any table model change, including rows added or removed with the + and -
 * buttons, triggers emit, which gives every listener a fresh predicate. That predicate reads the
 * rows when it is tested, not when it is created, so it follows later edits, and with no rows it
 * accepts every component.
 */
package gecko.geckomagnetics.gui.guielements;

import gecko.geckomagnetics.gui.plots.ParetoAxes;
import gecko.geckomagnetics.magcomponent.MagneticComponent;
import gecko.ui.EnumTableCellEditor;
import gecko.ui.ObjectBackedTableModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.jdesktop.swingx.JXTable;

public class MagneticComponentFilter extends JPanel{
   private static final Logger LOGGER = Logger.getLogger(MagneticComponentFilter.class.getName());

    /**
     * Holds the filter rows; row order is the order the tests run in during getPredicate.
     */
    private final ObjectBackedTableModel<MagneticComponentPredicate> tm = new ObjectBackedTableModel<>();
    private final JXTable table;

    private List<Consumer<Predicate<MagneticComponent> >> listeners = new ArrayList<>(); 

    public MagneticComponentFilter(){
        tm.addColumn("Field", ParetoAxes.class, a -> a.field, (obj, tableval) -> obj.field = tableval);
        tm.addColumn("Test", ComparisonEnum.class, a -> a.comp, (obj, tableval) -> obj.comp = tableval);
        tm.addColumn("Threshold", Double.class, a -> a.threshold, (obj, tableval) -> obj.threshold = tableval);
        
        // Starts with one row, Volume < 1; it is added before the model listener is registered, so
        // it causes no emit.
        tm.addRow(new MagneticComponentPredicate(ParetoAxes.Volume, ComparisonEnum.LESS, 1));

        table= new JXTable(tm);

        tm.addTableModelListener(e -> {
                emit();
            });
        initGui();
    }

    private void initGui(){
        setLayout(new BorderLayout());

        setMinimumSize(new Dimension(300, 200));
        table.setMinimumSize(new Dimension(300,200));
        add(table, BorderLayout.CENTER);

        validate();

        // Registers editors for the two enum column classes; the Threshold column keeps the
        // table's default Double editor.
        table.setDefaultEditor(ParetoAxes.class, new EnumTableCellEditor(ParetoAxes.class));
        table.setDefaultEditor(ComparisonEnum.class, new EnumTableCellEditor(ComparisonEnum.class));

        // A GridLayout with zero rows and one column stacks the buttons vertically, however many
        // there are.
        JPanel buts = new   JPanel(new GridLayout(0,1));

        JButton bPlus = new JButton("+");
        JButton bMin = new JButton("-");

        buts.add(bPlus);
        buts.add(bMin);

        add( buts, BorderLayout.EAST);

        bPlus.addActionListener(e -> addRow());
        bMin.addActionListener(e -> removeSelected());

    }

    public Predicate<MagneticComponent> getPredicate(){
        return mc -> {
            tm.getTableData();
            //make the filtering lazy and compute only when necessary
            for (int i = 0; i < tm.getRowCount(); i++) {
                MagneticComponentPredicate pre = tm.getRowObject(i);
                // Short-circuits: the first row that rejects the component makes the whole filter
                // return false.
                if (!pre.test(mc)) return false;
            }
            return true;
        };
    }

    private void addRow(){
        tm.addRow(new MagneticComponentPredicate(ParetoAxes.Volume, ComparisonEnum.LESS, 1));
    }
    private void removeSelected(){
        int i = table.getSelectedRow();
        // getSelectedRow gives -1 when nothing is selected, so the minus button then does nothing.
        if(i > -1) {
            try{
                // The selected index is in view order, which differs from model order once the
                // table is sorted or filtered, so it must be converted before the model row is
                // removed.
                int i_mod = table.convertRowIndexToModel(i);
                tm.removeRow(i_mod);
            }
            catch(Exception e){
                LOGGER.log(Level.SEVERE, e.toString(), e);
            }
        }
    }

    public void addChangeListener(Consumer<Predicate<MagneticComponent>> p){
        listeners.add(p);
    }

    private void emit(){
        listeners.forEach(c -> c.accept(getPredicate()));
    }


    static class MagneticComponentPredicate implements Predicate<MagneticComponent>{
        ParetoAxes field;
        ComparisonEnum comp;
        double threshold;
        public MagneticComponentPredicate(ParetoAxes f, ComparisonEnum c, double th){
            field=f;
            comp=c;
            threshold =th;
        }
        
        @Override
        public boolean test(MagneticComponent mc) {
            // Maps the component to the chosen axis value and unboxes it as a Double.
            double val = (Double) field.getMapper().apply(mc);
            // Builds a fresh comparison on each test; both comparisons are strict, so with
            // threshold 1 a value of exactly 1 fails both < and >.
            return comp.getPredicate(threshold).test(val);
        }

    }

    enum ComparisonEnum{
        LESS {
            public String toString() {return "<";}
            public Predicate<Double> getPredicate(double thres) {return a -> a < thres;}
        },
        GREATER {
            public String toString() {return ">";}
            public Predicate<Double> getPredicate(double thres) {return a -> a > thres;}
        };

        public abstract Predicate<Double> getPredicate(double thres);
    }

}
