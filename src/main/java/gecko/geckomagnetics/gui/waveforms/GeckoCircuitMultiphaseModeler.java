package gecko.geckomagnetics.gui.waveforms;

import com.google.common.collect.HashMultimap;

import gecko.GeckoRemoteObject;
import gecko.geckomagnetics.CoreLeg;
import gecko.geckomagnetics.cores.UniqueLeg;
import gecko.geckomagnetics.gui.circuitswrapper.C;
import gecko.geckomagnetics.gui.circuitswrapper.CircuitsHelper;
import gecko.geckomagnetics.gui.circuitswrapper.O;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Abstracts Geckocircuits as an N-Phase inductor device.
 *
 */

public class GeckoCircuitMultiphaseModeler {

    private final CircuitsHelper ch; // the circuits helper instance responsible for getting/creating components in GeckoCircuits
    private final GeckoRemoteObject geckoCircuits; // the RMI remote object reference to GeckoCircuits
    /**
     * All four scope names are prefixed with the subcircuit name and '#', e.g. "L#scope_volts".
     */
    private final String SV, SA; // names of the voltage and current scopes inside geckocircuits
    private final String MM, SF; // names of the mmf and flux scopes
    private final String scname; // subcircuit name
    private final List<MetaWinding> windings;
    private final Map<MetaWinding, String> relnames;
    /**
     * Windings are grouped per leg in a set. The same winding object is stored once per leg, and
     * within a leg the iteration order is the set's order, not the list's.
     */
    private final HashMultimap<UniqueLeg, MetaWinding> wbyleg;
    private VetoableChangeListener listener; // for checking with someone before overwriting the geckocircuits subcircuit

    /**
     * Creates an N-Phase inductor device using Geckocircuits implementation.
     *
     * @param geckoCircuits the geckocircuits object
     * @param scname the name of the circuit inside geckocircuits
     * @param windings a list describing the windings
     */
    public GeckoCircuitMultiphaseModeler(GeckoRemoteObject geckoCircuits, String scname,
            List<MetaWinding> windings) {
        this.ch = new CircuitsHelper(geckoCircuits);
        this.geckoCircuits = geckoCircuits;
        this.scname = scname;
        this.SF = scname + "#scope_flux";
        this.SA = scname + "#scope_amps";
        this.SV = scname + "#scope_volts";
        this.MM = scname + "#scope_mmf";
        this.windings = windings;
        this.relnames = new HashMap<>();
        this.wbyleg = HashMultimap.create();

        int i = 1;
        for (MetaWinding mwinding : windings) {
            // For a subcircuit "L" and a first winding "w", this gives "L#w[1]". The index is
            // 1-based in list order.
            String relname = scname + "#" + mwinding.name + "[" + i + "]";
            System.out.println(relname);
            relnames.put(mwinding, relname);
            // Returns false only if this exact winding was already on that leg.
            boolean back = wbyleg.put(mwinding.leg, mwinding);
            System.out.println(back);
            i++;
        }
    }

    public void registerConfirmationListener(VetoableChangeListener listener) {
        this.listener = listener;
    }

    void updateCreateIdeal(List<MetaWinding> windings, Map<UniqueLeg, MetaReluctance> legRels) {
        boolean nonLinear = false;
        // True means the subcircuit exists and was not vetoed; only then are the linear values
        // written.
        boolean veto = createVetoable(windings, nonLinear);
        if (veto) {
            updateLinear(windings, legRels);
        }
    }

    // Tries to create the subcircuit.
    // If that fails, the listener is asked to confirm replacing the existing subcircuit.
    //
    // Returns false if the listener vetoes, true once the subcircuit has been created.
    private boolean createVetoable(List<MetaWinding> windings1, boolean nonLinear) {
        try {
            // Any failure of the plain create, such as an existing subcircuit, leads to asking the
            // listener.
            createNphaseMagneticCircuit(windings1, false, nonLinear); // no overwrite
        } catch (Exception e) {
            try {
                // registerConfirmationListener() must have been called, or the
                // NullPointerException here escapes. A PropertyVetoException from the listener
                // means "keep the old subcircuit".
                listener.vetoableChange(new PropertyChangeEvent(this, "replacing", 0, 1));
                // Exceptions from the overwriting attempt propagate to the caller.
                createNphaseMagneticCircuit(windings1, true, nonLinear); // overwrite
            } catch (PropertyVetoException e1) {
                return false;

            }
        }
        return true;
    }

    // Creates the unwound phases magnetics model in GeckoCircuits.  
    void createNphaseMagneticCircuit(List<MetaWinding> reluctances, boolean overwrite, boolean nonlinear) {

        // N counts every winding of the device, across all legs.
        final int N = windings.size();
        final int x_port = 0;
        final CircuitsHelper.SubCircuit sc;

        // make it cleared
        if (overwrite) {
            // re-wipes all data.
            // thus, reluctance value will be overwritten
            // however, component values which just specified, and not 
            // calculated (e.g. number of windings) will have to be set
            geckoCircuits.deleteAllComponents(scname);
            sc = ch.getSubcircuit(scname);// get the already created subcircuit
        } else {
            sc = ch.createSubcircuit(scname, 3, 3);// make a new one/
        }

        // For example, N = 4 gives 60.
        final int sheetSizeY = 40 + N * 5;
        System.out.println(Arrays.toString(geckoCircuits.getAccessibleParameters(scname)));
        sc.setParameter("BlockSizeY", N * 2).setParameter("SheetSizeY", sheetSizeY);

        // shift everything over so the ports are within the displayed space
        // create ports on left top to bottom on the port pins
        final int ygap_port = sheetSizeY / (2 * N - 1); // gap between ports

        final int x_sensing = 6;
        final int y_amps = 1;
        // Sensor rows: amps start at 1, volts at N + 2, flux at 2N + 4, mmf at 2N + 8. For N = 2
        // these are 1, 4, 8 and 12, so each winding block has room for N sensors.
        final int y_volts = y_amps + N + 1;
        final int y_flux = y_volts + N + 2;
        final int y_mmf = y_flux + 3 + 1;

        // Position scopes.
        final int scope_hgap = 7;
        // one ampmeter input per winding
        final CircuitsHelper.RefElement scope_amp
                = ch.createComponent(C.SCOPE, SA, x_sensing + scope_hgap, y_amps)
                .setParameter("numberInputTerminals", N);

        // one voltmeter input per winding
        final CircuitsHelper.RefElement scope_volt
                = ch.createComponent(C.SCOPE, SV, x_sensing + scope_hgap, y_volts)
                .setParameter("numberInputTerminals", N);

        // Position the flux scope. 
        final CircuitsHelper.RefElement scope_flux
                = ch.createComponent(C.SCOPE, SF, x_sensing + scope_hgap, y_flux);

        // Pos mmf scope.
        final CircuitsHelper.RefElement scope_mmf
                = ch.createComponent(C.SCOPE, MM, x_sensing + scope_hgap, y_mmf);

        // Shared by all legs: every leg reluctance starts at "top", and each leg's last winding
        // ends at "bottom".
        final CircuitsHelper.Node nodeUpper = ch.createNode("top"); // the node at the top of the leg
        final CircuitsHelper.Node nodeBottom = ch.createNode("bottom");  // the node at the bottom of the leg

        // Legs are laid out at x = 25, 35, 45, … in UniqueLeg order.
        int hpos = 25; // horizontal position of the leg
        final int hgrid = 10; //  horizontal grid coordinate step
        int total_winding_counter = 1;
        int legcounter = 0; // counter of legs

        // need to store last local port
        CircuitsHelper.RefElement lastPort = null;

        // Do the legs.
        for (UniqueLeg leg : UniqueLeg.values()) {

            // keep an internal winding counter, which resets in every leg.
            int winding_per_leg_counter = 0;

            final Set<MetaWinding> ws = wbyleg.get(leg); // the windings on the leg

            // Leg names need at least two characters, or substring throws.
            final String legname = leg.name().substring(0, 2);
            // shorten name to align with the coil wires
            CircuitsHelper.Node nodeLower;

            // allows for the case of no windings on a leg.
            // if empty, then the leg reluctance ends at the bottom node.
            // otherwise, make another node.
            if (ws.isEmpty()) {
                nodeLower = nodeBottom; // there are no windings on this leg
            } else {
                // if there is at least one winding on the leg...
                // place dummy node at bottom of leg.
                nodeLower = ch.createNode(legname + "_" + winding_per_leg_counter);
            }

            // the series reluctance of the leg
            final CircuitsHelper.RefElement relSeries;

            if (nonlinear) {
                // create the nonlinear reluctance
                CircuitsHelper.NLReluctance nlr = sc.createReluctanceNonlinear(leg.name(), hpos, 5)
                        .setInputNodeName(0, nodeUpper)
                        .setOutputNodeName(1, nodeLower)
                        .setTextFieldPosition(3, -2.5);
                relSeries = nlr;

            } else {
                // create the linear reluctance
                CircuitsHelper.Reluctance lr = sc.createReluctance(leg.name(), hpos, 5)
                        .setInputNodeName(0, nodeUpper)
                        .setOutputNodeName(0, nodeLower)
                        .setTextFieldPosition(3, -2.5);
                relSeries = lr;
            }

            // Sensor names derive from the element name plus a suffix, e.g. "<element> Flux".
            String rel_Flux = fluxName(relSeries.elementName); // name for flux measured for the leg
            CircuitsHelper.Node line_flux = ch.createNode(removeSubName(rel_Flux));

            // Plot flux measurements on scope.
            ch.createComponent(C.FLUX, rel_Flux, x_sensing, y_flux + legcounter)
                    .setOutputNodeName(0, line_flux)
                    .doOperation(O.Coupling, relSeries.elementName);

            // line
            scope_flux.setInputNodeName(legcounter, line_flux);

            // measure MMF for leg
            String rel_mmf = mmfName(relSeries.elementName); // name for mmf measured for the leg
            CircuitsHelper.Node line_mmf = ch.createNode(removeSubName(rel_mmf));

            // Plot mmf measurements on scope.
            ch.createComponent(C.MMF_MEAS, rel_mmf, x_sensing, y_mmf + legcounter)
                    .setOutputNodeName(0, line_mmf)
                    .doOperation(O.Coupling, relSeries.elementName);

            // line.
            scope_mmf.setInputNodeName(legcounter, line_mmf);

            // position nodes for the windings, ready for start
            CircuitsHelper.Node lastNode = nodeLower;

            int vpos = 10; // initial vertical position of the windings
            int vgrid = 10; // vertical grid coordinate step

            // Do the windings on the leg.
            for (MetaWinding e : ws) {
                // check if last winding
                winding_per_leg_counter++; // increment. 
                String relname = e.name;

                CircuitsHelper.Node nodeNext;
                // Windings form a chain down the leg. With two windings on leg "XY", the nodes go
                // XY_0 → XY_1 → bottom.
                if (winding_per_leg_counter == ws.size()) {
                    nodeNext = nodeBottom; // if last winding, use last leg node
                } else {
                    // otherwise an intermediate node on the leg
                    nodeNext = sc.createNode(legname + "_" + winding_per_leg_counter);
                }

                // the stray reluctance, which links the last node with this nextNode
                sc.createReluctance(relname + "stray", hpos + 3, vpos)
                        .setInputNodeName(0, lastNode)
                        .setOutputNodeName(0, nodeNext)
                        .setTextFieldPosition(-1, 3);

                // the winding itself, between the last node and the next one
                CircuitsHelper.RefElement lr = sc.createComponent(C.LRel, relname, hpos, vpos)
                        .setOutputNodeName(0, lastNode)
                        .setOutputNodeName(1, nodeNext)
                        .setTextFieldPosition(-3, 5);

                // create external and sense ports for both current and voltage measurement 
                // at the highest level, as global component.
                String p_in = String.format("%s#%sIN[%d]", scname, removeSubName(lr.elementName), e.turns);
                // Winding k puts its input terminal at row 2(k−1)·gap and its output one gap
                // lower. With a gap of 8, winding 2 uses rows 16 and 24.
                int ypos = 2 * (total_winding_counter - 1) * ygap_port;
                ch.createComponent(C.Terminal, p_in, x_port, ypos)
                        .setInputNodeName(0, ch.createNode((total_winding_counter) + "_in"));
                // Uses the same node name "k_in" as the input terminal above.
                lr.setInputNodeName(0, ch.createNode((total_winding_counter) + "_in"));

                String p_out = String.format("%s#%sOUT[%d]", scname, removeSubName(relname), e.turns);
                lastPort = ch.createComponent(C.Terminal, p_out, x_port, ypos + ygap_port)
                        .setPosition(x_port + 1, ypos + ygap_port)
                        .setInputNodeName(0, ch.createNode((total_winding_counter) + "_out"));
                lr.setInputNodeName(1, ch.createNode((total_winding_counter) + "_out"));

                // add current sensor for the winding
                String rel_Amp = ampName(lr.elementName);
                CircuitsHelper.Node line_amp = ch.createNode(removeSubName(rel_Amp));

                // Plot amps measurement on the scopes.
                ch.createComponent(C.AMPERE, rel_Amp, x_sensing, y_amps + total_winding_counter)
                        .setOutputNodeName(0, line_amp)
                        .doOperation(O.Coupling, lr.elementName);
                // Scope inputs are zero-based and follow the global winding count, not the per-leg
                // count.
                scope_amp.setInputNodeName(total_winding_counter - 1, line_amp);

                // add voltage sensor also
                String rel_Volt = voltName(lr.elementName);
                CircuitsHelper.Node line_volts = ch.createNode(removeSubName(rel_Volt));
                ch.createComponent(C.VOLTAGE, rel_Volt, x_sensing, y_volts + total_winding_counter)
                        .setOutputNodeName(0, line_volts)
                        .doOperation(O.Coupling, lr.elementName);

                // The line.
                scope_volt.setInputNodeName(total_winding_counter - 1, line_volts);
                vpos += vgrid;
                total_winding_counter++;
                lastNode = nodeNext; // advance to the next.

            }
            hpos = hpos + hgrid;
            legcounter++;
        }

        if (lastPort != null) {
            // Only the final output terminal moves, to row sheetSizeY − 3, e.g. 57 for N = 4.
            lastPort.setPosition(x_port + 1, sheetSizeY - 3); // move last one to end of sheet
        }
    }

    public void updateLinear(List<MetaWinding> mwindings, Map<UniqueLeg, MetaReluctance> legRels) {
        for (Map.Entry<UniqueLeg, MetaReluctance> e : legRels.entrySet()) {
            // set linear reluctance according to init value

            String legname = scname + "#" + e.getKey().name();
            // Leg reluctances are addressed as "<subcircuit>#<leg name>", the name they were
            // created with.
            double rel = e.getValue().initialRel;
            geckoCircuits.setParameter(legname, "Rel", rel);
        }
        for (MetaWinding mwinding : mwindings) {
            int turns = mwinding.turns;
            String relname = scname + "#" + mwinding.name;
            // Turns and stray reluctance are written on every update, because overwriting the
            // subcircuit wipes them.
            geckoCircuits.setParameter(relname, "n", turns);
            // set stray reluctance according to stray reluctance rel
            geckoCircuits.setParameter(relname + "stray", "Rel", mwinding.stray.initialRel);
        }

    }

    public void updateNonLinear(List<MetaWinding> mwindings, Map<UniqueLeg, String> legRels) {

        for (Map.Entry<UniqueLeg, String> e : legRels.entrySet()) {

            // full name of the leg reluctance inside the subcircuit
            String legname = scname + "#" + e.getKey().name();
            String nonLinearString = e.getValue();
            // For example, a leg name followed by ".nlr".
            String filename = e.getKey().name() + ".nlr"; // add the file extension
            String[] labels = {legname};

            GeckoRemoteHolder remoteHolder = GeckoRemoteHolder.getInstance();
            remoteHolder.setNonlinearFileGeckoCircuits(nonLinearString, filename, labels);

        }

        for (MetaWinding mwinding : mwindings) {
            int turns = mwinding.turns;
            String relname = scname + "#" + mwinding.name;
            geckoCircuits.setParameter(relname, "n", turns);
            // set stray reluctance according to stray reluctance rel
            geckoCircuits.setParameter(relname + "stray", "Rel", mwinding.stray.initialRel);
        }

    }

    /**
     * Gets the measured flux name for a leg.
     *
     * @param rname The leg name.
     * @return The measured flux name.
     */
    public String fluxName(String rname) {
        String rname_flux = rname + " Flux";
        return rname_flux;
    }

    /**
     * Gets the measured mmf name for a leg
     *
     * @param rname The leg name.
     * @return The measured mmf name.
     */
    public String mmfName(String rname) {
        String rname_mmf = rname + " MMF";
        return rname_mmf;
    }

    /**
     * Gets the name for the reluctance on the leg.
     *
     * @return The name of the reluctance.
     */
    public String relName() {
        // Always "<subcircuit>#Rel.1", regardless of leg.
        String rname = scname + "#Rel.1";
        return rname;
    }

    /**
     * Gets the name for the measured winding voltage.
     *
     * @return The name of the measured winding voltage.
     */
    public String voltName(String relname) {
        String rel_Volt = relname + " Volt";
        return rel_Volt;
    }

    /**
     * Gets the name for the measured winding current.
     *
     * @return The name of the measured winding current.
     */
    public String ampName(String relname) {
        String rel_Amp = relname + " Amp";
        return rel_Amp;
    }

    public Map<String, CoreLeg> relnames() {
        // toMap throws IllegalStateException if two windings share a name.
        return windings.stream().collect(Collectors.toMap(w -> w.name, w -> w.leg.legacy()));

    }

    void updateCreateNonLinear(List<MetaWinding> wt, Map<UniqueLeg, String> relStrings) {
        boolean veto = createVetoable(windings, true);
        if (veto) {
            updateNonLinear(windings, relStrings);
        }
    }

    /**
     * Winding descriptor for the N-Phase modeller, contains the stray
     * reluctance, the name, number of turns, and leg indication.
     *
     */
    public static class MetaWinding {

        public final String name;
        public final MetaReluctance stray;
        public final int turns;
        public final UniqueLeg leg;

        /**
         * Constructs the meta winding.
         *
         * @param name The name of the winding.
         * @param n The number of turns.
         * @param leg The leg enum to put the windings on.
         * @param stray The stray reluctance as a meta reluctance.
         */
        public MetaWinding(String name, int n, UniqueLeg leg, MetaReluctance stray) {
            this.turns = n;
            this.name = name;
            this.leg = leg;
            this.stray = stray;
        }

        /**
         * Constructs a single, linear winding.
         *
         * @param name The name of the winding.
         * @param n The number of turns.
         * @param leg The leg enum to put the windings on.
         * @param stray_reluctance The initial linear stray reluctance.
         */
        public static MetaWinding linear(String name, int n, UniqueLeg leg,
                double stray_reluctance) {
            MetaReluctance stray = MetaReluctance.createLinear(stray_reluctance);
            return new MetaWinding(name, n, leg, stray);
        }

        public static MetaWinding nonLinear(String name, int n, UniqueLeg leg,
                String stray_reluctance) {
            MetaReluctance stray = MetaReluctance.createNonLinear(stray_reluctance);
            return new MetaWinding(name, n, leg, stray);
        }

    }

    /**
     * Either an initial linear reluctance value, or the nametag for a leg which
     * is nonlinear.
     */
    public static class MetaReluctance {

        /**
         * Always 0 when the instance comes from createNonLinear().
         */
        public final double initialRel; // initial estimate, otherwise 0
        public final String nonlinearRel;

        private MetaReluctance(double initialRel, String nonlinearRel) {
            this.initialRel = initialRel;
            this.nonlinearRel = nonlinearRel;
        }

        public static MetaReluctance createLinear(double initialRel) {
            return new MetaReluctance(initialRel, null);
        }

        public static MetaReluctance createNonLinear(String nonlinearRel) {
            return new MetaReluctance(0, nonlinearRel);
        }

        public boolean isNonlinear() {
            // Only createNonLinear() sets a tag, so only its instances report true.
            return (nonlinearRel != null);
        }

    }

    /**
     * Ignores everything before an #, e.g. removes all containing subcircuit
     * names from the variable.
     *
     * @param name the string to remove subname from.
     * @return the string stripped of subname.
     */
    public static String removeSubName(String name) {
        // Without a '#', indexOf returns −1 and the whole string is kept. Only the first prefix is
        // removed: "a#b#c" becomes "b#c".
        return name.substring(name.indexOf("#") + 1);
    }

}
