/*
 * Builds a transformer model whose winding MMF sources drive a non-linear centre-leg reluctance
 * that returns through left and right side-leg reluctances, and writes it as subcircuit netlist
 * text. create requires a list-based winding placement, places the windings in the core window and
 * hands over to instance. instance initialises the inherited component, flags zero-turn windings
 * and attaches a stray inductance calculator. calculateStrayInductance turns that calculator's
 * inductance matrix into the leakage arrays Rsigma and Rsigmas and the primary-referred Lsigma, so
 * it must run before a builder reads them. Both builders number nodes from one running counter and
 * also store their text via setReluctanceNetlist.
 */
package gecko.geckomagnetics.magcomponent;

import gecko.geckomagnetics.cores.CoreRect;
import gecko.geckomagnetics.cores.UCore;
import gecko.geckomagnetics.cores.UniqueLeg;
import gecko.geckomagnetics.gui.actions.CalculateStrayInductances;
import gecko.geckomagnetics.magcomponent.windingplacement.IListBasedWindingPlacement;
import gecko.geckomagnetics.windings.Leg;
import gecko.geckomagnetics.windings.WindingManager;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.script.ScriptException;

/**
 * T only bounds the core type passed to create; instances get their state from instance and
 * calculateStrayInductance rather than from a constructor body.
 */
public class CentreLegTransformer<T extends CoreRect> extends InductorGeneral
{
    /**
     * Total leakage inductance referred to the first winding, set at the end of
     * calculateStrayInductance; it reads 0 until that method has run.
     */
    public double Lsigma = 0;
    /**
     * Value the inherited LInitialPermeability held right after initComponent in instance; it is a
     * plain double, so later changes to the inherited field do not show here.
     */
    public double LmagInitialPermeability;
    /**
     * Value the inherited L held right after initComponent, captured the same way as
     * LmagInitialPermeability.
     */
    public double Lmag;

    /**
     * Built in instance around this component; calculateStrayInductance asks it for a fresh
     * inductance matrix each time it runs.
     */
    private CalculateStrayInductances strayCalculator;
    /**
     * Reluctances N_i*N_j/M_ij for each winding pair i<j, stored row by row from the upper
     * triangle, so with three windings the order is (1,2), (1,3), (2,3). Set to null when the new
     * leakage calculation is active; only the pairwise-leakage branch of buildReluctanceNetlist
     * reads it.
     */
    private double[] Rsigma;
    /** One leakage reluctance per winding, N_i^2 / Lsigma_i, which the old netlist layout reads. */
    private double[] Rsigmas;
    private double[][] indMatrix;

    /**
     * Second construction step: initialises the inherited component from the placement, core and
     * placed windings, then derives the fields this class adds. A zero-turn winding is reported
     * through addErrorMessage rather than thrown, so the object is still returned and the problem
     * shows only in the error messages.
     */
    private static <R extends CoreRect> CentreLegTransformer<R> instance(AbstractWindingPlacementStrategy wstrat, R core, WindingManager wm)
    {
        CentreLegTransformer returnValue = new CentreLegTransformer<R>();
        returnValue.initComponent(wstrat, core, null, wm);
        int[] turns =  returnValue.getNumbersOfTurns();
        // Stops at the first zero, so several zero-turn windings still produce a single message.
        for (int i = 0; i < turns.length; i++) {
            if (turns[i] == 0) {
                returnValue.addErrorMessage("A winding cannot have zero turns!");
                break;
            }
        }
        returnValue.LmagInitialPermeability = returnValue.LInitialPermeability;
        returnValue.Lmag = returnValue.L;
        // Created after initComponent has run and the inductance values are copied, so the
        // calculator receives a fully initialised component.
        returnValue.strayCalculator = new CalculateStrayInductances(returnValue);
        return returnValue;
    }

    /**
     * Public factory: validates the placement type, builds a WindingManager from the core's leg
     * layout, places the windings, then delegates to instance for the rest of the setup.
     */
    public static <R extends CoreRect> CentreLegTransformer<R> create(AbstractWindingPlacementStrategy wstrat, R core)  throws ScriptException {
        // Any other placement type is rejected with IllegalArgumentException before any winding is
        // placed.
        if (!(wstrat instanceof IListBasedWindingPlacement)) {
            throw new IllegalArgumentException("ONLY list based placement supported!");
        }
        IListBasedWindingPlacement strat = (IListBasedWindingPlacement) wstrat;
        List<Leg> legConfigs = core.getLegsConfiguration();
        WindingManager wm = new WindingManager(legConfigs);

        // The window is passed as a rectangle anchored at 0,0 with the core's window width and
        // height; the boolean given to placeWindings says whether the core is a UCore.
        Rectangle2D.Double r = new Rectangle2D.Double(0,0, core.getWindowWidth(), core.getWindowHeight());
        // place windings in the core window
        wm.placeWindings(strat, r, core instanceof UCore);
        // call the next generator method
        return instance(wstrat, core, wm);
    }

    /**
     * Writes a subcircuit named name with one positive and one negative port per winding. The
     * magnetic side stacks each winding's MMF stage in series above the centre-leg reluctance and
     * splits the flux into the left and right reluctances; a flux-to-EMF stage then feeds each
     * winding's electrical branch. Nodes come from one counter, and many statements address
     * earlier nodes by fixed offsets such as currentNode - 3, so the emission order must stay as
     * it is. The sections are joined at the end as header, node maps, print statements, variables
     * and circuit.
     */
    public String buildReluctanceNetlist(String name, int centreNonLinearReluctanceSegments, int sideNonLinearReluctanceSegments, String[] centreXPoints, String[] centreYPoints, String[] sideXPoints, String[] sideYPoints, String shuntFreq) {
        StringBuilder vars = new StringBuilder();
        StringBuilder nodemaps = new StringBuilder();
        StringBuilder magneticCircuit = new StringBuilder();
        // Collects one .PRINT line per probe; they land after the node maps in the assembled text.
        StringBuilder printStatements = new StringBuilder();
        StringBuilder netlist = new StringBuilder();

        // numWindings bounds the circuit loops while the N and shunt variables follow the turns
        // list, so both must have the same size for every {N<j>} reference to resolve.
        int numWindings = getNumberOfWindings();

        // Only the first column of each row is used, as the DC resistance of that winding.
        double[][] RDCs = getRDCs();

        // Running node counter; 0 is the ground node and the counter starts at 1 and only grows,
        // so it never hands out 0.
        int currentNode = 1;

        // Maps "MMF<j>" to the node where winding j's MMF stage starts, so the pairwise leakage
        // transformers can attach to the same node later.
        Map<String, Integer> MMFNodeMap = new HashMap<>();

        // Each point string is spliced verbatim into a .var line such as midX0, which the Rmid
        // model line below refers to as {midX0}.
        for (int i = 0; i < centreXPoints.length; i++) {
            vars.append(".var midX");
            vars.append(i);
            vars.append(" = ");
            vars.append(centreXPoints[i]);
            vars.append("\n");
        }

        for (int i = 0; i < centreYPoints.length; i++) {
            vars.append(".var midY");
            vars.append(i);
            vars.append(" = ");
            vars.append(centreYPoints[i]);
            vars.append("\n");
        }

        for (int i = 0; i < sideXPoints.length; i++) {
            vars.append(".var sideX");
            vars.append(i);
            vars.append(" = ");
            vars.append(sideXPoints[i]);
            vars.append("\n");
        }

        for (int i = 0; i < sideYPoints.length; i++) {
            vars.append(".var sideY");
            vars.append(i);
            vars.append(" = ");
            vars.append(sideYPoints[i]);
            vars.append("\n");
        }

        int j = 1;
        // One N and one shunt variable per entry of the turns list; with shuntFreq "50e3" the
        // second entry yields .var shunt2 = 2*pi*50e3*N2, left for the simulator to evaluate.
        for (Integer turnNum : _wStrat.numberOfTurns) {
            vars.append(".var N");
            vars.append(j);
            vars.append(" = ");
            vars.append(turnNum);
            vars.append("\n");

            vars.append(".var shunt");
            vars.append(j);
            vars.append(" = ");
            vars.append("2*pi*");
            vars.append(shuntFreq);
            vars.append("*N");
            vars.append(j);
            vars.append("\n");
            j++;
        }

        // i is 1-based here to match the Rdc<j> references in the electrical section, hence the i
        // - 1 row index.
        for (int i = 1; i <= numWindings; i++) {
            vars.append(".var Rdc");
            vars.append(i);
            vars.append(" = ");
            vars.append(RDCs[i - 1][0]);
            vars.append("\n");
        }

        // non-linear centre leg reluctance
        magneticCircuit.append("!R$Rmid ");
        // The centre reluctance takes node 1, the first counter value, which the first winding's
        // transformer secondary later returns to.
        magneticCircuit.append(currentNode);
        currentNode++;
        // NSEG comes from the caller and is not compared with the number of X/Y pairs written from
        // the point arrays.
        magneticCircuit.append(" 0 Rmid$TP_SSPWLR IC=1 \n.MODEL Rmid$TP_SSPWLR VPWLR NSEG=");
        magneticCircuit.append(centreNonLinearReluctanceSegments);
        for (int i = 0; i < centreXPoints.length; i++) {
            magneticCircuit.append(" X");
            magneticCircuit.append(i);
            magneticCircuit.append("={midX");
            magneticCircuit.append(i);
            magneticCircuit.append("} Y");
            magneticCircuit.append(i);
            magneticCircuit.append("={midY");
            magneticCircuit.append(i);
            magneticCircuit.append("}");
        }
        magneticCircuit.append("\n");

        // Each winding takes three nodes: c for the MMF source, c+1 for the zero-volt V<j>, and
        // c+2 as the top of its transformer secondary, whose bottom is c-1. With two windings,
        // winding 1 uses 2, 3 and 4 (secondary 4 to 1) and winding 2 uses 5, 6 and 7 (secondary 7
        // to 4), stacking the secondaries in series above Rmid.
        for (j = 1; j <= numWindings; j++) {
            String mmfKey = "MMF" + j;
            magneticCircuit.append("X$TX");
            magneticCircuit.append(j);
            magneticCircuit.append(" ");
            magneticCircuit.append(currentNode);
            // Recorded before the counter moves, so the key holds the node shared by X$TX<j>'s
            // primary and H$MMF<j>.
            MMFNodeMap.put(mmfKey, currentNode);
            magneticCircuit.append(" 0 ");
            magneticCircuit.append(currentNode + 2);
            magneticCircuit.append(" ");
            magneticCircuit.append(currentNode - 1);
            magneticCircuit.append(" Nonind_TxTX");
            magneticCircuit.append(j);
            magneticCircuit.append("\n");
            magneticCircuit.append(".subckt Nonind_TxTX");
            magneticCircuit.append(j);
            // The 1:1 ideal-transformer subcircuit is emitted inline once per winding, each under
            // a name carrying j so no two definitions share a name.
            magneticCircuit.append(" 10 11 20 21\n");
            magneticCircuit.append(".node_map P1P 10\n");
            magneticCircuit.append(".node_map P1N 11\n");
            magneticCircuit.append(".node_map S1P 20\n");
            magneticCircuit.append(".node_map S1N 21\n");
            magneticCircuit.append("!T$TX");
            magneticCircuit.append(j);
            magneticCircuit.append(" N_WIND=2 10 11 N1=1 20 21 N2=1\n");
            magneticCircuit.append(".ends\n");
            magneticCircuit.append("H$MMF");
            magneticCircuit.append(j);
            magneticCircuit.append(" ");
            magneticCircuit.append(currentNode);
            magneticCircuit.append(" ");
            // The controlling element R<j> is the winding's DC resistor written in the electrical
            // section further down, so this MMF source is tied to that winding's current through
            // it, with gain N<j>.
            magneticCircuit.append(currentNode + 1);
            magneticCircuit.append(" R");
            magneticCircuit.append(j);
            magneticCircuit.append(" {N");
            magneticCircuit.append(j);
            magneticCircuit.append("}\n");

            // Zero-volt source from c+1 to ground; Flux<j> later names V<j> as its controlling
            // source, which is how each winding's flux reaches the flux-to-EMF stage.
            magneticCircuit.append("V");
            magneticCircuit.append(j);
            magneticCircuit.append(" ");
            magneticCircuit.append(currentNode + 1);
            magneticCircuit.append(" 0 0\n");
            // Three nodes consumed per winding, matching the c, c+1 and c+2 offsets used above.
            currentNode = currentNode + 3;
        }

        // currentNode - 1 is the top of the stacked secondaries; with two windings this probe runs
        // from node 8 to node 7, making node 8 the junction both side-leg probes start from.
        magneticCircuit.append("V$IPROBEFLUXCENTRE ");
        magneticCircuit.append(currentNode);
        magneticCircuit.append(" ");
        magneticCircuit.append(currentNode - 1);
        magneticCircuit.append(" 0.0\n");
        currentNode++;

        // Runs from the junction (currentNode - 1) to a fresh node; with two windings, node 8 to
        // node 9.
        magneticCircuit.append("V$IPROBEFLUXLEFT ");
        magneticCircuit.append(currentNode - 1);
        magneticCircuit.append(" ");
        magneticCircuit.append(currentNode);
        magneticCircuit.append(" 0.0\n");
        currentNode++;

        // currentNode - 2 is again the junction, so left and right branches start from the same
        // node; with two windings, node 8 to node 10.
        magneticCircuit.append("V$IPROBEFLUXRIGHT ");
        magneticCircuit.append(currentNode - 2);
        magneticCircuit.append(" ");
        magneticCircuit.append(currentNode);
        magneticCircuit.append(" 0.0\n");
        currentNode++;

        printStatements.append(".PRINT I(V$IPROBEFLUXLEFT)\n");
        printStatements.append(".PRINT I(V$IPROBEFLUXCENTRE)\n");
        printStatements.append(".PRINT I(V$IPROBEFLUXRIGHT)\n");

        // left and right side leg reluctances
        magneticCircuit.append("!R$Rleft ");
        // currentNode - 2 is the left probe's far node and currentNode - 1 below is the right
        // probe's far node, so each side reluctance closes its branch to ground; both side models
        // take the same sideX/sideY points.
        magneticCircuit.append(currentNode - 2);
        magneticCircuit.append(" 0 Rleft$TP_SSPWLR IC=1 \n.MODEL Rleft$TP_SSPWLR VPWLR NSEG=");
        magneticCircuit.append(sideNonLinearReluctanceSegments);
        for (int i = 0; i < sideXPoints.length; i++) {
            magneticCircuit.append(" X");
            magneticCircuit.append(i);
            magneticCircuit.append("={sideX");
            magneticCircuit.append(i);
            magneticCircuit.append("} Y");
            magneticCircuit.append(i);
            magneticCircuit.append("={sideY");
            magneticCircuit.append(i);
            magneticCircuit.append("}");
        }
        magneticCircuit.append("\n");

        magneticCircuit.append("!R$Rright ");
        magneticCircuit.append(currentNode - 1);
        magneticCircuit.append(" 0 Rright$TP_SSPWLR IC=1 \n.MODEL Rright$TP_SSPWLR VPWLR NSEG=");
        magneticCircuit.append(sideNonLinearReluctanceSegments);
        for (int i = 0; i < sideXPoints.length; i++) {
            magneticCircuit.append(" X");
            magneticCircuit.append(i);
            magneticCircuit.append("={sideX");
            magneticCircuit.append(i);
            magneticCircuit.append("} Y");
            magneticCircuit.append(i);
            magneticCircuit.append("={sideY");
            magneticCircuit.append(i);
            magneticCircuit.append("}");
        }
        magneticCircuit.append("\n");

        // MMF probe at the node feeding the side leg reluctances
        magneticCircuit.append("E$ProbeMMF$TP_DIFFPRB ");
        magneticCircuit.append(currentNode);
        magneticCircuit.append(" 0 ");
        magneticCircuit.append(currentNode - 3);
        magneticCircuit.append(" 0 1\n");
        nodemaps.append(".node_map PerBranchMMF ");
        nodemaps.append(currentNode);
        nodemaps.append("\n");
        printStatements.append(".PRINT V(#PerBranchMMF)\n");
        currentNode++;

        // Each winding gets one node fed from ground with the current of V<j> (Flux<j>, gain 1),
        // with L<j> of value N<j> and Rshunt<j> in parallel to ground; E$V<j> further down
        // references L<j>. With two windings these are nodes 12 and 13.
        for (j = 1; j <= numWindings; j++) {
            magneticCircuit.append("Flux");
            magneticCircuit.append(j);
            magneticCircuit.append(" 0 ");
            magneticCircuit.append(currentNode);
            magneticCircuit.append(" V");
            magneticCircuit.append(j);
            magneticCircuit.append(" 1\n");
            magneticCircuit.append("L");
            magneticCircuit.append(j);
            magneticCircuit.append(" ");
            magneticCircuit.append(currentNode);
            magneticCircuit.append(" 0 {N");
            magneticCircuit.append(j);
            magneticCircuit.append("}\n");
            magneticCircuit.append("Rshunt");
            magneticCircuit.append(j);
            magneticCircuit.append(" ");
            magneticCircuit.append(currentNode);
            magneticCircuit.append(" 0 {shunt");
            magneticCircuit.append(j);
            magneticCircuit.append("}\n");
            currentNode++;
        }

        // Port names follow the captions: a caption is lowercased with all whitespace removed, so
        // "Primary 1" becomes primary1 and selects P1P/P1N, while any other first caption,
        // "Secondary 1" included, yields W1_P/W1_N.
        String windingName = _wStrat.windings.get(0).getCaption();
        int numPrimaries = 1;
        int numSecondaries = 1;
        if ("primary1".equals(windingName.trim().toLowerCase().replaceAll("\\s", ""))) {
            nodemaps.append(".node_map P1P ");
        } else {
            nodemaps.append(".node_map W1_P ");
        }
        nodemaps.append(currentNode);
        nodemaps.append("\n");
        // The header's port list is filled as the nodes are assigned: the positive node here,
        // winding 1's negative node after its branch, then each later winding's pair.
        netlist.append(".subckt ");
        netlist.append(name);
        netlist.append(" ");
        netlist.append(currentNode);
        netlist.append(" ");
        // The branch runs from the positive port through E$V1 (which references L1), across R1 to
        // a further node, then through the zero-volt V$IPROBE1 to the negative port. With two
        // windings: port 14, E$V1 14 to 15, R1 16 to 15, probe 16 to 17, negative port 17.
        magneticCircuit.append("E$V1 ");
        magneticCircuit.append(currentNode);
        currentNode++;
        magneticCircuit.append(" ");
        magneticCircuit.append(currentNode);
        magneticCircuit.append(" L1 1\n");
        currentNode++;
        magneticCircuit.append("R1 ");
        magneticCircuit.append(currentNode);
        magneticCircuit.append(" ");
        magneticCircuit.append(currentNode - 1);
        magneticCircuit.append(" {Rdc1}\n");
        // Zero volts, so the probe adds no drop and only exposes the winding current for the
        // .PRINT line.
        magneticCircuit.append("V$IPROBE1 ");
        magneticCircuit.append(currentNode);
        magneticCircuit.append(" ");
        currentNode++;
        magneticCircuit.append(currentNode);
        magneticCircuit.append(" 0.0\n");

        if ("primary1".equals(windingName.trim().toLowerCase().replaceAll("\\s", ""))) {
            nodemaps.append(".node_map P1N ");
            // The primary counter advances only when winding 1 took the P1 names, so a later
            // primary must then be captioned primary2 to get P names.
            numPrimaries++;
        } else {
            nodemaps.append(".node_map W1_N ");
        }
        nodemaps.append(currentNode);
        nodemaps.append("\n");
        printStatements.append(".PRINT I(V$IPROBE1)\n");
        currentNode++;
        // currentNode - 4 is the positive port and currentNode - 2 is R1's far end, which the
        // zero-volt probe ties to the negative port, so Voltage1 is winding 1's terminal voltage;
        // with two windings this reads E$Probe1 18 0 14 16.
        magneticCircuit.append("E$Probe1$TP_DIFFPRB ");
        magneticCircuit.append(currentNode);
        magneticCircuit.append(" 0 ");
        magneticCircuit.append(currentNode - 4);
        magneticCircuit.append(" ");
        magneticCircuit.append(currentNode - 2);
        magneticCircuit.append(" 1\n");
        nodemaps.append(".node_map Voltage1 ");
        nodemaps.append(currentNode);
        nodemaps.append("\n");
        printStatements.append(".PRINT V(#Voltage1)\n");
        // currentNode - 1 is the negative port, since the counter has already moved on to the
        // probe node.
        netlist.append(currentNode - 1);
        netlist.append(" ");
        currentNode++;

        // Later windings repeat winding 1's five-node pattern: positive port, E$V<j> far end, R<j>
        // far end, negative port, voltage probe; with two windings winding 2 uses nodes 19 to 23.
        for (j = 2; j <= numWindings; j++) {
            windingName = _wStrat.windings.get(j-1).getCaption();

            // A caption gets P or S names only if its number is the next one expected: with
            // captions Primary 1, Secondary 1, Secondary 3 the third winding gets W3_P/W3_N
            // because secondary2 was expected. Other captions fall back to W<j>.
            if (("primary" + numPrimaries).equals(windingName.trim().toLowerCase().replaceAll("\\s", ""))) {
                nodemaps.append(".node_map P");
                nodemaps.append(numPrimaries);
                nodemaps.append("P ");
            } else if (("secondary" + numSecondaries).equals(windingName.trim().toLowerCase().replaceAll("\\s", ""))) {
                nodemaps.append(".node_map S");
                nodemaps.append(numSecondaries);
                nodemaps.append("P ");
            } else {
                nodemaps.append(".node_map W");
                nodemaps.append(j);
                nodemaps.append("_P ");
            }

            nodemaps.append(currentNode);
            nodemaps.append("\n");
            netlist.append(currentNode);
            netlist.append(" ");
            magneticCircuit.append("E$V");
            magneticCircuit.append(j);
            magneticCircuit.append(" ");
            magneticCircuit.append(currentNode);
            currentNode++;
            magneticCircuit.append(" ");
            magneticCircuit.append(currentNode);
            magneticCircuit.append(" L");
            magneticCircuit.append(j);
            magneticCircuit.append(" ");
            magneticCircuit.append(" 1\n");
            currentNode++;
            magneticCircuit.append("R");
            magneticCircuit.append(j);
            magneticCircuit.append(" ");
            magneticCircuit.append(currentNode);
            magneticCircuit.append(" ");
            magneticCircuit.append(currentNode - 1);
            magneticCircuit.append(" {Rdc");
            magneticCircuit.append(j);
            magneticCircuit.append("}\n");
            magneticCircuit.append("V$IPROBE");
            magneticCircuit.append(j);
            magneticCircuit.append(" ");
            magneticCircuit.append(currentNode);
            magneticCircuit.append(" ");
            currentNode++;
            magneticCircuit.append(currentNode);
            magneticCircuit.append(" 0.0\n");

            // The counters advance only here, after the negative name, so the positive test above
            // and this one compare against the same number.
            if (("primary" + numPrimaries).equals(windingName.trim().toLowerCase().replaceAll("\\s", ""))) {
                nodemaps.append(".node_map P");
                nodemaps.append(numPrimaries);
                nodemaps.append("N ");
                numPrimaries++;
            } else if (("secondary" + numSecondaries).equals(windingName.trim().toLowerCase().replaceAll("\\s", ""))) {
                nodemaps.append(".node_map S");
                nodemaps.append(numSecondaries);
                nodemaps.append("N ");
                numSecondaries++;
            } else {
                nodemaps.append(".node_map W");
                nodemaps.append(j);
                nodemaps.append("_N ");
            }

            nodemaps.append(currentNode);
            nodemaps.append("\n");
            netlist.append(currentNode);
            // The last winding's negative port ends the header line; with one winding this loop
            // never runs and the header ends in a space, terminated by the newline appended during
            // assembly.
            if (j < numWindings) {
                netlist.append(" ");
            } else {
                netlist.append("\n");
            }
            printStatements.append(".PRINT I(V$IPROBE");
            printStatements.append(j);
            printStatements.append(")\n");
            currentNode++;
            magneticCircuit.append("E$Probe");
            magneticCircuit.append(j);
            magneticCircuit.append("$TP_DIFFPRB ");
            magneticCircuit.append(currentNode);
            magneticCircuit.append(" 0 ");
            magneticCircuit.append(currentNode - 4);
            magneticCircuit.append(" ");
            magneticCircuit.append(currentNode - 2);
            magneticCircuit.append(" 1\n");
            nodemaps.append(".node_map Voltage");
            nodemaps.append(j);
            nodemaps.append(" ");
            nodemaps.append(currentNode);
            nodemaps.append("\n");
            printStatements.append(".PRINT V(#Voltage");
            printStatements.append(j);
            printStatements.append(")\n");
            currentNode++;
        }

        // Pairwise leakage: for each winding pair j<k, two 1:1 transformers carry the MMFs of
        // windings j and k into a stacked pair of secondaries loaded by Rsigma<j>_<k>. Rsigma is
        // filled only by calculateStrayInductance, so that call must come before this branch runs.
        if (!useNewLeakageCalculation()) {
            int startIndex = 0;
            int otherWindingsRemaining = numWindings - 1;
            for (j = 1; j < numWindings; j++) {
                int k = j + 1;
                int currentIndex;
                // startIndex and otherWindingsRemaining walk Rsigma in the same upper-triangle row
                // order calculateStrayInductance filled it; with three windings j=1 reads indexes
                // 0 and 1 for k=2 and 3, and j=2 reads index 2 for k=3.
                for (currentIndex = startIndex; currentIndex < startIndex + otherWindingsRemaining; currentIndex++) {
                    vars.append(".var Rleak");
                    vars.append(j);
                    vars.append("_");
                    vars.append(k);
                    vars.append(" = ");
                    vars.append(Rsigma[currentIndex]);
                    vars.append("\n");

                    String mmfj = "MMF" + j;
                    String mmfk = "MMF" + k;

                    // Both keys were stored in the winding loop for every j from 1 to numWindings,
                    // so each lookup finds a node.
                    int mmfjNode = MMFNodeMap.get(mmfj);
                    int mmfkNode = MMFNodeMap.get(mmfk);

                    // generate the transformer for j, k
                    magneticCircuit.append("X$TX");
                    magneticCircuit.append(j);
                    magneticCircuit.append("_");
                    magneticCircuit.append(k);
                    magneticCircuit.append(" ");
                    // Primary across winding j's MMF node and ground; secondary from ground to a
                    // fresh node.
                    magneticCircuit.append(mmfjNode);
                    magneticCircuit.append(" 0 ");
                    magneticCircuit.append(currentNode);
                    magneticCircuit.append(" 0 Nonind_TxTX");
                    magneticCircuit.append(j);
                    magneticCircuit.append("_");
                    magneticCircuit.append(k);
                    magneticCircuit.append("\n");
                    magneticCircuit.append(".subckt Nonind_TxTX");
                    magneticCircuit.append(j);
                    magneticCircuit.append("_");
                    magneticCircuit.append(k);
                    magneticCircuit.append(" 10 11 20 21\n");
                    magneticCircuit.append(".node_map P1P 10\n");
                    magneticCircuit.append(".node_map P1N 11\n");
                    magneticCircuit.append(".node_map S1P 20\n");
                    magneticCircuit.append(".node_map S1N 21\n");
                    magneticCircuit.append("!T$TX");
                    magneticCircuit.append(j);
                    magneticCircuit.append("_");
                    magneticCircuit.append(k);
                    magneticCircuit.append(" N_WIND=2 10 11 N1=1 20 21 N2=1\n");
                    magneticCircuit.append(".ends\n");

                    currentNode++;

                    // generate the transformer for k, j
                    magneticCircuit.append("X$TX");
                    magneticCircuit.append(k);
                    magneticCircuit.append("_");
                    magneticCircuit.append(j);
                    magneticCircuit.append(" ");
                    magneticCircuit.append(mmfkNode);
                    magneticCircuit.append(" 0 ");
                    magneticCircuit.append(currentNode);
                    magneticCircuit.append(" ");
                    // This secondary sits on the previous one (from currentNode to currentNode -
                    // 1), so the two pair transformers' secondaries run in series from ground to
                    // the new node.
                    magneticCircuit.append(currentNode - 1);
                    magneticCircuit.append(" Nonind_TxTX");
                    magneticCircuit.append(k);
                    magneticCircuit.append("_");
                    magneticCircuit.append(j);
                    magneticCircuit.append("\n");
                    magneticCircuit.append(".subckt Nonind_TxTX");
                    magneticCircuit.append(k);
                    magneticCircuit.append("_");
                    magneticCircuit.append(j);
                    magneticCircuit.append(" 10 11 20 21\n");
                    magneticCircuit.append(".node_map P1P 10\n");
                    magneticCircuit.append(".node_map P1N 11\n");
                    magneticCircuit.append(".node_map S1P 20\n");
                    magneticCircuit.append(".node_map S1N 21\n");
                    magneticCircuit.append("!T$TX");
                    magneticCircuit.append(k);
                    magneticCircuit.append("_");
                    magneticCircuit.append(j);
                    magneticCircuit.append(" N_WIND=2 10 11 N1=1 20 21 N2=1\n");
                    magneticCircuit.append(".ends\n");

                    // leakage reluctance between windings j and k
                    magneticCircuit.append("Rsigma");
                    magneticCircuit.append(j);
                    magneticCircuit.append("_");
                    magneticCircuit.append(k);
                    magneticCircuit.append(" ");
                    // The leakage reluctance closes the stacked secondaries to ground; each pair
                    // consumes two nodes, all after the port nodes, so port numbering is
                    // unaffected.
                    magneticCircuit.append(currentNode);
                    magneticCircuit.append(" 0 ");
                    magneticCircuit.append("{Rleak");
                    magneticCircuit.append(j);
                    magneticCircuit.append("_");
                    magneticCircuit.append(k);
                    magneticCircuit.append("}\n");
                    currentNode++;
                    k++;
                }
                // The next row starts where this one stopped and has one fewer partner.
                startIndex = currentIndex;
                otherWindingsRemaining--;
            }
        }

        // Sections are joined in a fixed order; with two or more windings the header line already
        // ends in a newline.
        netlist.append("\n");
        netlist.append(nodemaps.toString());
        netlist.append("\n");
        netlist.append(printStatements.toString());
        netlist.append("\n");
        netlist.append(vars.toString());
        netlist.append("\n");
        netlist.append(magneticCircuit.toString());
        netlist.append("\n");
        netlist.append(".ends ");
        netlist.append(name);

        // The same text is stored on the component and returned.
        setReluctanceNetlist(netlist.toString());

        return netlist.toString();
    }

    // OLD
    public String buildReluctanceNetlistOld(String name, int centreNonLinearReluctanceSegments, int sideNonLinearReluctanceSegments, String[] centreXPoints, String[] centreYPoints, String[] sideXPoints, String[] sideYPoints, String shuntFreq) {
        // Alternative layout of the same subcircuit: in place of transformers, each winding's
        // zero-volt source and MMF source sit in series, bridged by a per-winding leakage
        // reluctance Rsigma<j>, and every Rleak value comes from Rsigmas. The flux probes, side
        // legs, flux-to-EMF stage and electrical ports use the same relative offsets as
        // buildReluctanceNetlist, and there is no pairwise leakage block.
        StringBuilder vars = new StringBuilder();
        StringBuilder nodemaps = new StringBuilder();
        StringBuilder magneticCircuit = new StringBuilder();
        StringBuilder printStatements = new StringBuilder();
        StringBuilder netlist = new StringBuilder();

        int numWindings = getNumberOfWindings();

        double[][] RDCs = getRDCs();

        int currentNode = 1;

        for (int i = 0; i < centreXPoints.length; i++) {
            vars.append(".var midX");
            vars.append(i);
            vars.append(" = ");
            vars.append(centreXPoints[i]);
            vars.append("\n");
        }

        for (int i = 0; i < centreYPoints.length; i++) {
            vars.append(".var midY");
            vars.append(i);
            vars.append(" = ");
            vars.append(centreYPoints[i]);
            vars.append("\n");
        }

        for (int i = 0; i < sideXPoints.length; i++) {
            vars.append(".var sideX");
            vars.append(i);
            vars.append(" = ");
            vars.append(sideXPoints[i]);
            vars.append("\n");
        }

        for (int i = 0; i < sideYPoints.length; i++) {
            vars.append(".var sideY");
            vars.append(i);
            vars.append(" = ");
            vars.append(sideYPoints[i]);
            vars.append("\n");
        }

        int j = 1;
        for (Integer turnNum : _wStrat.numberOfTurns) {
            vars.append(".var N");
            vars.append(j);
            vars.append(" = ");
            vars.append(turnNum);
            vars.append("\n");

            vars.append(".var shunt");
            vars.append(j);
            vars.append(" = ");
            vars.append("2*pi*");
            vars.append(shuntFreq);
            vars.append("*N");
            vars.append(j);
            vars.append("\n");
            j++;
        }

        // This layout reads Rsigmas[0] to Rsigmas[numWindings - 1], one value per winding, which
        // calculateStrayInductance fills.
        for (int i = 1; i <= numWindings; i++) {
            vars.append(".var Rleak");
            vars.append(i);
            vars.append(" = ");
            // Rsigmas has one entry per inductance-matrix row, so numWindings must not exceed that
            // row count.
            vars.append(Rsigmas[i - 1]);
            vars.append("\n");
        }

        for (int i = 1; i <= numWindings; i++) {
            vars.append(".var Rdc");
            vars.append(i);
            vars.append(" = ");
            vars.append(RDCs[i - 1][0]);
            vars.append("\n");
        }

        // non-linear centre leg reluctance
        magneticCircuit.append("!R$Rmid ");
        magneticCircuit.append(currentNode);
        currentNode++;
        magneticCircuit.append(" 0 Rmid$TP_SSPWLR IC=1 \n.MODEL Rmid$TP_SSPWLR VPWLR NSEG=");
        magneticCircuit.append(centreNonLinearReluctanceSegments);
        for (int i = 0; i < centreXPoints.length; i++) {
            magneticCircuit.append(" X");
            magneticCircuit.append(i);
            magneticCircuit.append("={midX");
            magneticCircuit.append(i);
            magneticCircuit.append("} Y");
            magneticCircuit.append(i);
            magneticCircuit.append("={midY");
            magneticCircuit.append(i);
            magneticCircuit.append("}");
        }
        magneticCircuit.append("\n");

        // Each winding takes two nodes: V<j> from c to c-1 and H$MMF<j> from c+1 to c, with
        // Rsigma<j> from c+1 back to c-1 so it spans both. With two windings: V1 2-1, H$MMF1 3-2,
        // Rsigma1 3-1, then V2 4-3, H$MMF2 5-4, Rsigma2 5-3.
        for (j = 1; j <= numWindings; j++) {
            magneticCircuit.append("V");
            magneticCircuit.append(j);
            magneticCircuit.append(" ");
            magneticCircuit.append(currentNode);
            magneticCircuit.append(" ");
            magneticCircuit.append(currentNode - 1);
            magneticCircuit.append(" 0\n");
            currentNode++;
            magneticCircuit.append("H$MMF");
            magneticCircuit.append(j);
            magneticCircuit.append(" ");
            magneticCircuit.append(currentNode);
            magneticCircuit.append(" ");
            magneticCircuit.append(currentNode - 1);
            magneticCircuit.append(" R");
            magneticCircuit.append(j);
            magneticCircuit.append(" {N");
            magneticCircuit.append(j);
            magneticCircuit.append("}\n");

            magneticCircuit.append("Rsigma");
            magneticCircuit.append(j);
            magneticCircuit.append(" ");
            magneticCircuit.append(currentNode);
            magneticCircuit.append(" ");
            magneticCircuit.append(currentNode - 2);
            magneticCircuit.append(" {Rleak");
            magneticCircuit.append(j);
            magneticCircuit.append("}\n");
            // Two nodes per winding, so the top of the chain is node 2n+1 when the flux probes
            // begin, for example node 5 with two windings.
            currentNode++;
        }

        // Same junction layout as in buildReluctanceNetlist; with two windings this probe runs
        // from node 6 to node 5.
        magneticCircuit.append("V$IPROBEFLUXCENTRE ");
        magneticCircuit.append(currentNode);
        magneticCircuit.append(" ");
        magneticCircuit.append(currentNode - 1);
        magneticCircuit.append(" 0.0\n");
        currentNode++;

        magneticCircuit.append("V$IPROBEFLUXLEFT ");
        magneticCircuit.append(currentNode - 1);
        magneticCircuit.append(" ");
        magneticCircuit.append(currentNode);
        magneticCircuit.append(" 0.0\n");
        currentNode++;

        magneticCircuit.append("V$IPROBEFLUXRIGHT ");
        magneticCircuit.append(currentNode - 2);
        magneticCircuit.append(" ");
        magneticCircuit.append(currentNode);
        magneticCircuit.append(" 0.0\n");
        currentNode++;

        printStatements.append(".PRINT I(V$IPROBEFLUXLEFT)\n");
        printStatements.append(".PRINT I(V$IPROBEFLUXCENTRE)\n");
        printStatements.append(".PRINT I(V$IPROBEFLUXRIGHT)\n");

        // left and right side leg reluctances
        magneticCircuit.append("!R$Rleft ");
        magneticCircuit.append(currentNode - 2);
        magneticCircuit.append(" 0 Rleft$TP_SSPWLR IC=1 \n.MODEL Rleft$TP_SSPWLR VPWLR NSEG=");
        magneticCircuit.append(sideNonLinearReluctanceSegments);
        for (int i = 0; i < sideXPoints.length; i++) {
            magneticCircuit.append(" X");
            magneticCircuit.append(i);
            magneticCircuit.append("={sideX");
            magneticCircuit.append(i);
            magneticCircuit.append("} Y");
            magneticCircuit.append(i);
            magneticCircuit.append("={sideY");
            magneticCircuit.append(i);
            magneticCircuit.append("}");
        }
        magneticCircuit.append("\n");

        magneticCircuit.append("!R$Rright ");
        magneticCircuit.append(currentNode - 1);
        magneticCircuit.append(" 0 Rright$TP_SSPWLR IC=1 \n.MODEL Rright$TP_SSPWLR VPWLR NSEG=");
        magneticCircuit.append(sideNonLinearReluctanceSegments);
        for (int i = 0; i < sideXPoints.length; i++) {
            magneticCircuit.append(" X");
            magneticCircuit.append(i);
            magneticCircuit.append("={sideX");
            magneticCircuit.append(i);
            magneticCircuit.append("} Y");
            magneticCircuit.append(i);
            magneticCircuit.append("={sideY");
            magneticCircuit.append(i);
            magneticCircuit.append("}");
        }
        magneticCircuit.append("\n");

        // MMF probe at the node feeding the side leg reluctances
        magneticCircuit.append("E$ProbeMMF$TP_DIFFPRB ");
        magneticCircuit.append(currentNode);
        magneticCircuit.append(" 0 ");
        magneticCircuit.append(currentNode - 3);
        magneticCircuit.append(" 0 1\n");
        nodemaps.append(".node_map PerBranchMMF ");
        nodemaps.append(currentNode);
        nodemaps.append("\n");
        printStatements.append(".PRINT V(#PerBranchMMF)\n");
        currentNode++;

        // From here the text matches buildReluctanceNetlist's flux-to-EMF and electrical sections,
        // with every node number lower by numWindings because the magnetic chain uses two nodes
        // per winding instead of three.
        for (j = 1; j <= numWindings; j++) {
            magneticCircuit.append("Flux");
            magneticCircuit.append(j);
            magneticCircuit.append(" 0 ");
            magneticCircuit.append(currentNode);
            magneticCircuit.append(" V");
            magneticCircuit.append(j);
            magneticCircuit.append(" 1\n");
            magneticCircuit.append("L");
            magneticCircuit.append(j);
            magneticCircuit.append(" ");
            magneticCircuit.append(currentNode);
            magneticCircuit.append(" 0 {N");
            magneticCircuit.append(j);
            magneticCircuit.append("}\n");
            magneticCircuit.append("Rshunt");
            magneticCircuit.append(j);
            magneticCircuit.append(" ");
            magneticCircuit.append(currentNode);
            magneticCircuit.append(" 0 {shunt");
            magneticCircuit.append(j);
            magneticCircuit.append("}\n");
            currentNode++;
        }

        // Same caption-based port naming and numbering rules as in buildReluctanceNetlist.
        String windingName = _wStrat.windings.get(0).getCaption();
        int numPrimaries = 1;
        int numSecondaries = 1;
        if ("primary1".equals(windingName.trim().toLowerCase().replaceAll("\\s", ""))) {
            nodemaps.append(".node_map P1P ");
        } else {
            nodemaps.append(".node_map W1_P ");
        }
        nodemaps.append(currentNode);
        nodemaps.append("\n");
        netlist.append(".subckt ");
        netlist.append(name);
        netlist.append(" ");
        netlist.append(currentNode);
        netlist.append(" ");
        magneticCircuit.append("E$V1 ");
        magneticCircuit.append(currentNode);
        currentNode++;
        magneticCircuit.append(" ");
        magneticCircuit.append(currentNode);
        magneticCircuit.append(" L1 1\n");
        currentNode++;
        magneticCircuit.append("R1 ");
        magneticCircuit.append(currentNode);
        magneticCircuit.append(" ");
        magneticCircuit.append(currentNode - 1);
        magneticCircuit.append(" {Rdc1}\n");
        magneticCircuit.append("V$IPROBE1 ");
        magneticCircuit.append(currentNode);
        magneticCircuit.append(" ");
        currentNode++;
        magneticCircuit.append(currentNode);
        magneticCircuit.append(" 0.0\n");

        if ("primary1".equals(windingName.trim().toLowerCase().replaceAll("\\s", ""))) {
            nodemaps.append(".node_map P1N ");
            numPrimaries++;
        } else {
            nodemaps.append(".node_map W1_N ");
        }
        nodemaps.append(currentNode);
        nodemaps.append("\n");
        printStatements.append(".PRINT I(V$IPROBE1)\n");
        currentNode++;
        magneticCircuit.append("E$Probe1$TP_DIFFPRB ");
        magneticCircuit.append(currentNode);
        magneticCircuit.append(" 0 ");
        magneticCircuit.append(currentNode - 4);
        magneticCircuit.append(" ");
        magneticCircuit.append(currentNode - 2);
        magneticCircuit.append(" 1\n");
        nodemaps.append(".node_map Voltage1 ");
        nodemaps.append(currentNode);
        nodemaps.append("\n");
        printStatements.append(".PRINT V(#Voltage1)\n");
        netlist.append(currentNode - 1);
        netlist.append(" ");
        currentNode++;

        for (j = 2; j <= numWindings; j++) {
            windingName = _wStrat.windings.get(j-1).getCaption();

            if (("primary" + numPrimaries).equals(windingName.trim().toLowerCase().replaceAll("\\s", ""))) {
                nodemaps.append(".node_map P");
                nodemaps.append(numPrimaries);
                nodemaps.append("P ");
            } else if (("secondary" + numSecondaries).equals(windingName.trim().toLowerCase().replaceAll("\\s", ""))) {
                nodemaps.append(".node_map S");
                nodemaps.append(numSecondaries);
                nodemaps.append("P ");
            } else {
                nodemaps.append(".node_map W");
                nodemaps.append(j);
                nodemaps.append("_P ");
            }

            nodemaps.append(currentNode);
            nodemaps.append("\n");
            netlist.append(currentNode);
            netlist.append(" ");
            magneticCircuit.append("E$V");
            magneticCircuit.append(j);
            magneticCircuit.append(" ");
            magneticCircuit.append(currentNode);
            currentNode++;
            magneticCircuit.append(" ");
            magneticCircuit.append(currentNode);
            magneticCircuit.append(" L");
            magneticCircuit.append(j);
            magneticCircuit.append(" ");
            magneticCircuit.append(" 1\n");
            currentNode++;
            magneticCircuit.append("R");
            magneticCircuit.append(j);
            magneticCircuit.append(" ");
            magneticCircuit.append(currentNode);
            magneticCircuit.append(" ");
            magneticCircuit.append(currentNode - 1);
            magneticCircuit.append(" {Rdc");
            magneticCircuit.append(j);
            magneticCircuit.append("}\n");
            magneticCircuit.append("V$IPROBE");
            magneticCircuit.append(j);
            magneticCircuit.append(" ");
            magneticCircuit.append(currentNode);
            magneticCircuit.append(" ");
            currentNode++;
            magneticCircuit.append(currentNode);
            magneticCircuit.append(" 0.0\n");

            if (("primary" + numPrimaries).equals(windingName.trim().toLowerCase().replaceAll("\\s", ""))) {
                nodemaps.append(".node_map P");
                nodemaps.append(numPrimaries);
                nodemaps.append("N ");
                numPrimaries++;
            } else if (("secondary" + numSecondaries).equals(windingName.trim().toLowerCase().replaceAll("\\s", ""))) {
                nodemaps.append(".node_map S");
                nodemaps.append(numSecondaries);
                nodemaps.append("N ");
                numSecondaries++;
            } else {
                nodemaps.append(".node_map W");
                nodemaps.append(j);
                nodemaps.append("_N ");
            }

            nodemaps.append(currentNode);
            nodemaps.append("\n");
            netlist.append(currentNode);
            if (j < numWindings) {
                netlist.append(" ");
            } else {
                netlist.append("\n");
            }
            printStatements.append(".PRINT I(V$IPROBE");
            printStatements.append(j);
            printStatements.append(")\n");
            currentNode++;
            magneticCircuit.append("E$Probe");
            magneticCircuit.append(j);
            magneticCircuit.append("$TP_DIFFPRB ");
            magneticCircuit.append(currentNode);
            magneticCircuit.append(" 0 ");
            magneticCircuit.append(currentNode - 4);
            magneticCircuit.append(" ");
            magneticCircuit.append(currentNode - 2);
            magneticCircuit.append(" 1\n");
            nodemaps.append(".node_map Voltage");
            nodemaps.append(j);
            nodemaps.append(" ");
            nodemaps.append(currentNode);
            nodemaps.append("\n");
            printStatements.append(".PRINT V(#Voltage");
            printStatements.append(j);
            printStatements.append(")\n");
            currentNode++;
        }

        // Joined in the same order as buildReluctanceNetlist and stored on the component the same
        // way.
        netlist.append("\n");
        netlist.append(nodemaps.toString());
        netlist.append("\n");
        netlist.append(printStatements.toString());
        netlist.append("\n");
        netlist.append(vars.toString());
        netlist.append("\n");
        netlist.append(magneticCircuit.toString());
        netlist.append("\n");
        netlist.append(".ends ");
        netlist.append(name);

        setReluctanceNetlist(netlist.toString());

        return netlist.toString();
    }

    /**
     * Derives three results from one inductance matrix: pairwise reluctances in Rsigma (only when
     * the new leakage calculation is off), per-winding leakage reluctances in Rsigmas, and the
     * total leakage referred to the first winding in Lsigma. Each winding's leakage inductance is
     * taken as the smallest positive (1 - k_ij)*L_ii over its couplings.
     */
    public void calculateStrayInductance() {
        // Diagonal entries act as self inductances and off-diagonal ones as mutual inductances
        // below; the matrix needs at least as many rows as the turns list has entries.
        double[][] inductanceMatrix = strayCalculator.calculatePeecInductanceMatrix();
        if (useNewLeakageCalculation()) {
            Rsigma = null;
        } else {
            // equivalent series reluctances
            int i = 0;
            List<Double> Rjks = new ArrayList<Double>();
            for (Integer Nk : _wStrat.numberOfTurns) {
                // Only the upper triangle j > i is read, giving n(n-1)/2 values in row order; Nk
                // is the turn count of row i and Nj that of column j.
                for (int j = i + 1; j < inductanceMatrix[i].length; j++) {
                    int Nj = _wStrat.numberOfTurns.get(j);
                    double Ljk = inductanceMatrix[i][j];
                    // Example: 10 and 20 turns with M = 2e-3 H give 200 / 2e-3 = 1e5. The int
                    // product is divided by a double, so a zero mutual term yields Infinity rather
                    // than an exception.
                    double Rjk = (Nk * Nj) / Ljk;
                    Rjks.add(Rjk);
                }
                i++;
            }
            Rsigma = new double[Rjks.size()];
            for (i = 0; i < Rsigma.length; i++) {
                Rsigma[i] = Rjks.get(i);
            }
        }

        // calculate the coupling matrix
        double[][] kMatrix = new double[inductanceMatrix.length][inductanceMatrix[0].length];
        for (int i = 0; i < inductanceMatrix.length; i++) {
            for (int j = 0; j < inductanceMatrix[i].length; j++) {
                if (i == j) {
                    kMatrix[i][j] = 1.0;
                } else {
                    kMatrix[i][j] = inductanceMatrix[i][j] / Math.sqrt(inductanceMatrix[i][i] * inductanceMatrix[j][j]);
                }
            }
        }
        // select the minimum value of Lsigma from its couplings with others
        double[] Lsigmas = new double[kMatrix.length];
        for (int i = 0; i < kMatrix.length; i++) {
            // Starts at 1.0 and keeps the smallest positive candidate; the diagonal gives 0 and is
            // skipped by the > 0 test, and if no candidate is both positive and below 1.0 the
            // value stays 1.0. Continuing the example, winding 1 gets 0.1*1e-3 = 1e-4 and winding
            // 2 gets 0.1*4e-3 = 4e-4.
            Lsigmas[i] = 1.0;
            for (int j = 0; j < kMatrix[i].length; j++) {
                if ((1 - kMatrix[i][j])*inductanceMatrix[i][i] > 0) {
                    Lsigmas[i] = Math.min(Lsigmas[i], (1 - kMatrix[i][j])*inductanceMatrix[i][i]);
                }
                // Each candidate and each chosen value is written to standard output.
                System.out.println(i + " " + j + ": " + (1 - kMatrix[i][j])*inductanceMatrix[i][i]);
            }
            System.out.println(i + ": " + Lsigmas[i]);
        }
        // Sized by the matrix rather than the turns list, so the loop below needs the two to agree
        // in length.
        Rsigmas = new double[kMatrix.length];
        // referred to the primary...
        int i = 0;
        int prim_turns = 0;
        double Ls = 0;
        for (Integer turnNum : _wStrat.numberOfTurns) {
            System.out.println("i = " + i + " N = " + turnNum);
            // The first turn count is the reference that every other leakage is referred to.
            if (i == 0) {
                prim_turns = turnNum;
                Ls = Lsigmas[i];
                // The turn count squared is int arithmetic, then divided by the double leakage;
                // with 10 turns and 1e-4 H this gives 1e6.
                Rsigmas[i] = (prim_turns*prim_turns) / Lsigmas[i];
            } else {
                // Each further leakage is scaled by (N1/Ni)^2 in double arithmetic before adding;
                // with 10 and 20 turns the sum is 1e-4 + 0.25*4e-4 = 2e-4 H, and Rsigmas[1] = 400
                // / 4e-4 = 1e6.
                Ls = Ls + ((((double) prim_turns / turnNum) * ((double) prim_turns / turnNum)) * Lsigmas[i]);
                Rsigmas[i] = (turnNum*turnNum) / Lsigmas[i];
            }
            i++;
        }
        System.out.println("Leakage reflected to primary: " + Ls);
        // The referred sum becomes the public Lsigma, replacing any earlier value.
        Lsigma = Ls;
    }

    /**
     * Copies the placement strategy's turn list into a new array in list order; instance uses it
     * for the zero-turn check.
     */
    public int[] getNumbersOfTurns() {
        int[] turns = new int[_wStrat.numberOfTurns.size()];
        int i = 0;
        for (Integer turnNum : _wStrat.numberOfTurns) {
            turns[i] = turnNum;
            i++;
        }
        return turns;
    }

    /**
     * Returns the centre leg's curve from the inherited characteristic map, or null when the map
     * holds nothing for CENTER.
     */
    public List<double[]> getCentreFluxMMFCharacteristic() {
        Map<UniqueLeg, List<double[]>> characteristic = getNonLinearFluxMMFCharacteristics();
        return characteristic.get(UniqueLeg.CENTER);
    }

    /**
     * Prefers the left leg's curve and falls back to the right leg's when the LEFT lookup gives
     * null, so one curve is returned for the side legs.
     */
    public List<double[]> getSideFluxMMFCharacteristic() {
        Map<UniqueLeg, List<double[]>> characteristic = getNonLinearFluxMMFCharacteristics();
        List<double[]> sideCharacteristic = characteristic.get(UniqueLeg.LEFT);
        if (sideCharacteristic == null) {
            return characteristic.get(UniqueLeg.RIGHT);
        } else {
            return sideCharacteristic;
        }
    }

    @Override
    public String getInductanceInfo() {
        // The prefix is left-aligned and padded with spaces to at least 26 characters; a longer
        // prefix is kept whole with no padding.
        String firstPart = core.coreAbbreviationString() + "-Transformer:";
        return String.format("%-26s", firstPart) + getFormattedInductanceValueInfo();
    }
}
