/*
 * Keeps an ordered list of winding rows, each shown as a task pane in the given container with
 * inputs for name, turns, leg and parallel group above a WindingGeometryPanel. Panel-wide options
 * are stored in fields, pushed to every existing row, and read again by each new row's
 * constructor, so options set earlier also reach rows added later. Edits from a row's own inputs
 * or from its geometry panel reach the registered listeners only while emit is true. Code-driven
 * updates run inside silently, which clears emit for their duration, so they post nothing. Reading
 * back walks the rows in order and builds WindingContext or WindingDesignContext lists.
 */
package gecko.geckomagnetics.gui.windings;

import gecko.geckomagnetics.WindingContext;
import gecko.geckomagnetics.cores.UniqueLeg;
import gecko.geckomagnetics.gui.events.WindingContextChangeEvent;
import gecko.ui.helpers.LambdaEventHandler;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.jdesktop.swingx.JXTaskPane;
import org.jdesktop.swingx.JXTaskPaneContainer;

/**
 * Keeps the windings of the multi-winding and centre-leg transformer modes: one task pane per
 * winding in the given container, each with the winding's name, number of turns, leg and parallel
 * group, and a WindingGeometryPanel for its wire. Every edit is passed on to the registered
 * listeners as a WindingContextChangeEvent.
 */
class MultiWindingManager {

    /**
     * Shown in the parallel group box for a winding that is in no parallel group.
     */
    private static final String NO_PARALLEL_GROUP = "none";

    private final JXTaskPaneContainer container;
    private final LambdaEventHandler<WindingContextChangeEvent> evt = new LambdaEventHandler<>();
    /**
     * Row i holds the i-th pane in the container, and loadFromWorkspace fills it from the i-th
     * context.
     */
    private final List<WindingRow> rows = new ArrayList<>();

    /**
     * Empty until setParWindings is called, so a new row offers only "none" as its parallel group.
     */
    private List<String> parWindings = Collections.emptyList();
    /**
     * Every leg is valid until setValidLegs narrows the set.
     */
    private EnumSet<UniqueLeg> validLegs = EnumSet.allOf(UniqueLeg.class);
    /**
     * These flags are read by the WindingRow constructor and by applyPanelSettings, so a row built
     * later gets the current settings.
     */
    private boolean showNrTurns = true;
    private boolean xfilar = true;
    private boolean spacingVisible = true;
    private boolean terminalVisible = true;
    private boolean tapeVisible = true;
    private boolean modelInductor = true;
    /**
     * False while settings are applied in code, so that the widgets' listeners post nothing.
     */
    private boolean emit = true;

    /**
     * One winding: its task pane, its own inputs and its geometry panel.
     */
    private class WindingRow {

        final JXTaskPane pane = new JXTaskPane();
        final JTextField name = new JTextField(6);
        /**
         * Integer model from 1 to 100000 in steps of 1; getWindingContext casts its value to
         * Integer.
         */
        final JSpinner turns = new JSpinner(new SpinnerNumberModel(1, 1, 100000, 1));
        final JLabel turnsLabel = new JLabel("Turns:");
        final JComboBox<UniqueLeg> leg = new JComboBox<>();
        final JComboBox<String> parallel = new JComboBox<>();
        final WindingGeometryPanel geometry;

        WindingRow(String caption) {
            // The geometry panel is built with the visibility flags as they are now.
            geometry = new WindingGeometryPanel(caption, spacingVisible, terminalVisible, tapeVisible);
            name.setText(caption);
            pane.setTitle(caption);

            JPanel header = new JPanel(new FlowLayout(FlowLayout.LEFT));
            header.add(new JLabel("Name:"));
            header.add(name);
            header.add(turnsLabel);
            header.add(turns);
            header.add(new JLabel("Leg:"));
            header.add(leg);
            header.add(new JLabel("Parallel:"));
            header.add(parallel);

            JPanel content = new JPanel();
            content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
            content.add(header);
            content.add(geometry);
            pane.add(content);

            // The combo models are filled before the listeners below are attached, so filling them
            // posts nothing.
            refreshLegs();
            refreshParallelGroups();
            geometry.setModelInductorOption(modelInductor);
            applyPanelSettings();

            // Geometry events go through post, so they are dropped while emit is false.
            geometry.register(e -> post(e));
            // A text field's action fires when Enter is pressed, so the pane title follows the
            // name only then, not on every keystroke.
            name.addActionListener(e -> {
                pane.setTitle(name.getText());
                changed();
            });
            turns.addChangeListener(e -> changed());
            leg.addActionListener(e -> changed());
            parallel.addActionListener(e -> changed());
        }

        void changed() {
            if (emit) {
                evt.post(new WindingContextChangeEvent(null, getWindingContext()));
            }
        }

        WindingContext getWindingContext() {
            // Starts from the geometry panel's context, then overwrites caption, turns, leg and
            // group from this row's header inputs.
            WindingContext wc = geometry.getWindingContext();
            wc.setCaption(name.getText());
            wc.setNrTurns((Integer) turns.getValue());
            wc.leg = (UniqueLeg) leg.getSelectedItem();
            String group = (String) parallel.getSelectedItem();
            // "none" becomes null, and load turns null back into "none".
            wc.parallelWinding = NO_PARALLEL_GROUP.equals(group) ? null : group;
            return wc;
        }

        /**
         * The geometry is loaded first, then the header inputs.
         */
        void load(WindingContext wc) {
            geometry.loadFromWorkspace(wc);
            setCaption(wc.getCaption());
            turns.setValue(wc.getNrTurns());
            // With a null leg the current selection is kept.
            if (wc.leg != null) {
                leg.setSelectedItem(wc.leg);
            }
            parallel.setSelectedItem(wc.parallelWinding == null ? NO_PARALLEL_GROUP : wc.parallelWinding);
        }

        void setCaption(String caption) {
            name.setText(caption);
            pane.setTitle(caption);
        }

        /**
         * Offers the valid legs; the selection is kept while it stays valid, else the centre leg
         * (or the first valid leg) is taken.
         */
        void refreshLegs() {
            // The selection is read before setModel, because a model built from an array selects
            // its first element. When neither branch applies, the first valid leg therefore stays
            // selected; an empty set leaves no selection, and getWindingContext then stores a null
            // leg.
            Object selected = leg.getSelectedItem();
            leg.setModel(new DefaultComboBoxModel<>(validLegs.toArray(new UniqueLeg[0])));
            if (selected != null && validLegs.contains(selected)) {
                leg.setSelectedItem(selected);
            } else if (validLegs.contains(UniqueLeg.CENTER)) {
                leg.setSelectedItem(UniqueLeg.CENTER);
            }
        }

        /**
         * Offers "none" and the parallel groups; a group that is gone falls back to "none".
         */
        void refreshParallelGroups() {
            // A model built this way starts on "none", so a group that is no longer offered falls
            // back to it.
            Object selected = parallel.getSelectedItem();
            List<String> groups = new ArrayList<>();
            groups.add(NO_PARALLEL_GROUP);
            groups.addAll(parWindings);
            parallel.setModel(new DefaultComboBoxModel<>(groups.toArray(new String[0])));
            if (selected != null && groups.contains(selected)) {
                parallel.setSelectedItem(selected);
            }
        }

        void applyPanelSettings() {
            turns.setVisible(showNrTurns);
            turnsLabel.setVisible(showNrTurns);
            // The search walks the whole component tree of the geometry panel, so nested
            // sub-panels are reached as well.
            forEachSubPanel(geometry, WindingXFilarPanel.class, p -> p.enable(xfilar));
            forEachSubPanel(geometry, WindingSpacingPanel.class, p -> p.setVisible(spacingVisible));
            forEachSubPanel(geometry, WindingTerminalPanel.class, p -> p.setVisible(terminalVisible));
            forEachSubPanel(geometry, WindingTapePanel.class, p -> p.setVisible(tapeVisible));
        }
    }

    /**
     * Starts with the one winding that the panel's winding spinner shows.
     */
    MultiWindingManager(JXTaskPaneContainer container) {
        this.container = container;
        // Runs after container is set, because rows are added to it at once.
        setNumberOfPanels(1);
    }

    void register(Consumer<WindingContextChangeEvent> listener) {
        evt.register(listener);
    }

    private void post(WindingContextChangeEvent e) {
        if (emit) {
            evt.post(e);
        }
    }

    /**
     * The parallel groups that a winding can join.
     */
    void setParWindings(List<String> parWindings) {
        // The list is copied, so later changes to the caller's list change nothing until the next
        // call.
        this.parWindings = new ArrayList<>(parWindings);
        // Reselecting items inside the refresh fires the combo listeners, and those would post
        // change events.
        silently(() -> rows.forEach(WindingRow::refreshParallelGroups));
    }

    List<WindingContext> getWindingContexts() {
        List<WindingContext> contexts = new ArrayList<>();
        for (WindingRow row : rows) {
            contexts.add(row.getWindingContext());
        }
        return contexts;
    }

    List<WindingDesignContext> getWindingDesignContexts() {
        List<WindingDesignContext> contexts = new ArrayList<>();
        for (WindingRow row : rows) {
            // The leg comes from this row's header combo, not from the geometry panel.
            contexts.add(row.geometry.getWindingDesignContext((UniqueLeg) row.leg.getSelectedItem()));
        }
        return contexts;
    }

    int getNumberOfPanels() {
        return rows.size();
    }

    /**
     * Adds windings, named "Winding 1", "Winding 2" and so on, or removes the last ones, until
     * there are number of them.
     */
    void setNumberOfPanels(int number) {
        // A new row's caption comes from the count at that moment. For example, going from 3 rows
        // to 1 and then to 2 adds a new "Winding 2".
        silently(() -> {
            while (rows.size() < number) {
                WindingRow row = new WindingRow("Winding " + (rows.size() + 1));
                rows.add(row);
                container.add(row.pane);
            }
            // Rows are removed from the end, so the first windings keep their settings.
            while (rows.size() > number) {
                container.remove(rows.remove(rows.size() - 1).pane);
            }
        });
        // After panes are added or removed, the container must be laid out and painted again.
        container.revalidate();
        container.repaint();
    }

    /**
     * Names the windings and sets their turns, in the order of the panels.
     */
    void setWindingNamesAndNumbersOfTurns(String[] names, int[] turns) {
        silently(() -> {
            // Stops at the shorter of the rows and names; turns needs an entry for every index
            // reached.
            for (int i = 0; i < rows.size() && i < names.length; i++) {
                rows.get(i).setCaption(names[i]);
                rows.get(i).turns.setValue(turns[i]);
            }
        });
    }

    /**
     * One winding panel for each context, filled from it.
     */
    void loadFromWorkspace(List<WindingContext> contexts) {
        // Run first so that rows.get(i) exists for each context; an empty list removes every row.
        setNumberOfPanels(contexts.size());
        silently(() -> {
            for (int i = 0; i < contexts.size(); i++) {
                rows.get(i).load(contexts.get(i));
            }
        });
    }

    void setValidLegs(EnumSet<UniqueLeg> validLegs) {
        this.validLegs = EnumSet.copyOf(validLegs);
        silently(() -> rows.forEach(WindingRow::refreshLegs));
    }

    void setDefaultValues(boolean emitChange) {
        // The header defaults are applied silently. The geometry defaults below either post
        // through the geometry panel's own events or are also silenced.
        silently(() -> {
            for (WindingRow row : rows) {
                row.turns.setValue(1);
                row.parallel.setSelectedItem(NO_PARALLEL_GROUP);
            }
        });
        for (WindingRow row : rows) {
            if (emitChange) {
                row.geometry.setDefaultValues(true);
            } else {
                silently(() -> row.geometry.setDefaultValues(false));
            }
        }
    }

    void setShowNrTurns(boolean show) {
        // Each setter stores its flag and then applies all flags to every row without posting.
        showNrTurns = show;
        applyPanelSettings();
    }

    void setXfilar(boolean xfilar) {
        this.xfilar = xfilar;
        applyPanelSettings();
    }

    void setSpacingPanelsVisible(boolean visible) {
        spacingVisible = visible;
        applyPanelSettings();
    }

    void setTerminalPanelsVisible(boolean visible) {
        terminalVisible = visible;
        applyPanelSettings();
    }

    void setTapePanelsVisible(boolean visible) {
        tapeVisible = visible;
        applyPanelSettings();
    }

    void setModelInductorOption(boolean model) {
        // Stored so that rows built later get it in their constructor.
        modelInductor = model;
        silently(() -> rows.forEach(row -> row.geometry.setModelInductorOption(model)));
    }

    private void applyPanelSettings() {
        silently(() -> rows.forEach(WindingRow::applyPanelSettings));
    }

    private void silently(Runnable r) {
        // Restores the previous value rather than true, so a silent block nested inside another
        // keeps the outer one silent.
        boolean previous = emit;
        emit = false;
        r.run();
        emit = previous;
    }

    /**
     * Runs action on every component of the given class inside parent, at any depth.
     */
    private static <T> void forEachSubPanel(Container parent, Class<T> type, Consumer<T> action) {
        // Depth-first: a component that matches is also searched, so matches nested inside a match
        // are reached too.
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c)) {
                action.accept(type.cast(c));
            }
            if (c instanceof Container) {
                forEachSubPanel((Container) c, type, action);
            }
        }
    }
}
