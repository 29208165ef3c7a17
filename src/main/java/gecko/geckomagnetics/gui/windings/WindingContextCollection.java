package gecko.geckomagnetics.gui.windings;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Lists;

import gecko.geckomagnetics.BobbinDimensions;
import gecko.geckomagnetics.WindPosParams;
import gecko.geckomagnetics.WindingContext;
import gecko.geckomagnetics.WindingsTransformerStrategyContext;
import gecko.geckomagnetics.magcomponent.AbstractWindingPlacementStrategy;
import gecko.geckomagnetics.magcomponent.InductorWStratRectCrossSection;
import gecko.geckomagnetics.magcomponent.NLayers;
import gecko.geckomagnetics.magcomponent.WindingPlacementStratEInductorThreePhase;
import gecko.geckomagnetics.windings.Winding;
import gecko.geckomagnetics.windings.WindingAbstract;
import gecko.geckomagnetics.windings.WindingParallel;
import gecko.geckomagnetics.windings.WindingStrategyScripting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import javax.script.ScriptException;

/**
 * Handles the task to enable different Winding Strategies. Initiates
 * WindingStrategies based on the selected set of input parameters.
 *
 *
 */
public class WindingContextCollection {

    /**
     * Logging facility
     */
    private static final Logger LOGGER = Logger.getLogger(WindingContextCollection.class.getName());

    /**
     * Determines whether plain old winding strategies should be used.
     */
    private boolean useLegacy = false;

    /**
     * Winding polar angle.
     */
    public double theta;

    /**
     * Number of phases applied in the legacy code only
     */
    public int legacyPhases = 1;

    /**
     * Bobbin geometry and dimensions.
     */
    public BobbinDimensions bobbin = BobbinDimensions.findDefaultBobbin();

    /**
     * Parameters describing the positioning of the windings on the bobbin.
     */
    public WindPosParams windPosParams = WindPosParams.getDefault();

    /**
     * Parameters needed for the winding strategies inside legacy trafo tab,
     * only.
     */
    public WindingsTransformerStrategyContext windingPrimSecStrategy = new WindingsTransformerStrategyContext();

    /**
     * List of WindingContext objects taken into account for the next
     * simulation.
     */
    public final ImmutableList<WindingContext> wcs;

    /**
     * Optional winding strategy script
     */
    public String script=null;
    /**
     * Both lists are rebuilt by generateWindings. windings holds every Winding, including members
     * of parallel groups; pwindings holds the top level, where each group replaces its members.
     */
    private ArrayList<Winding> windings;
    private ArrayList<WindingAbstract> pwindings;

    public boolean isUseLegacy() {
        return useLegacy;
    }

    /**
     * Internal Winding Context Collection Constructor
     *
     * @param wcs the list of WindingContexts
     */
    private WindingContextCollection(List<WindingContext> wcs) {
        // Null and empty lists are rejected, so get(0) in getFirst always finds an element.
        if (wcs == null) {
            throw new IllegalArgumentException("wcs nor turns can be null");
        }
        if (wcs.size() < 1) {
            throw new IllegalArgumentException("Lists cannot be empty");
        }
        // The list is copied, so later changes to the caller's list do not affect this collection.
        this.wcs = ImmutableList.copyOf(wcs);
    }

    public static WindingContextCollection parallel(List<WindingContext> wcs) {
        return new WindingContextCollection(wcs);
    }

    /**
     * Trafo winding trafo strategy factory method for the legacy tab.
     *
     * @param ns list of winding turns
     */
    public static WindingContextCollection trafoLegacy(List<Integer> ns, List<WindingContext> wcs, WindPosParams pos, WindingsTransformerStrategyContext strat) {
        WindingContextCollection wcc = new WindingContextCollection(wcs);
        wcc.windPosParams = pos;
        wcc.windingPrimSecStrategy = strat;
        // The legacy flag makes getWStrat use the single-winding rectangular strategy unless a
        // script is set.
        wcc.useLegacy = true;
        return wcc;
    }

    public static WindingContextCollection n(List<WindingContext> wcs, boolean legacy) {
        WindingContextCollection wcc = new WindingContextCollection(wcs);
        wcc.useLegacy = legacy;
        return wcc;
    }

    /**
     * Inductor factory method.
     */
    public static WindingContextCollection inductorLegacy(WindingContext wc) {
        WindingContextCollection wcc = new WindingContextCollection(Collections.singletonList(wc));
        wcc.useLegacy = true;
        return wcc;
    }

    /**
     * Returns the first windincontext only
     */
    public WindingContext getFirst() {
        // Only a warning is logged; any further contexts are ignored by callers of getFirst.
        if (wcs.size() > 1) {
            LOGGER.warning("There are more windings!");
        }
        return wcs.get(0);
    }

    /**
     * Returns WindingContext by index
     *
     * @param idx idx
     */
    public WindingContext get(int idx) {
        return wcs.get(idx);
    }

    /**
     * Returns number of turns from the first winding context collection...
     */
    public int getFirstNrOfTurns() {
        if (wcs.size() > 1) {
            LOGGER.warning("Should only be used if there is only one winding");
        }
        return getFirst().getNrTurns();
    }

    /**
     * Special winding strategy generation for 3-phase inductor applications
     * using a single winding.
     *
     * @param initTemp the initial temperature of all windings
     */
    public AbstractWindingPlacementStrategy getWStratThree(double initTemp) {
        // Exactly one context is required.
        if (wcs.size() != 1) {
            throw new IllegalAccessError("This can only be called if a single Winding is defined");
        }

        Winding currentWinding = getFirst().windingFactory(initTemp);
        // The same Winding instance is used for all three phases, so they share its state.
        List<Winding> thriceWinding = Arrays.asList(
                currentWinding,
                currentWinding, currentWinding);

        AbstractWindingPlacementStrategy ws = new WindingPlacementStratEInductorThreePhase(
                bobbin,
                getFirstNrOfTurns(),
                thriceWinding,
                windPosParams);

        return ws;
    }

    /**
     * Winding strategy factory method for inductors and trafos. Windings sharing
     * a parallel winding name are grouped into parallel windings.
     *
     * @param initTemp the initial temperature of all windings
     */
    public AbstractWindingPlacementStrategy getWStrat(double initTemp) throws ScriptException {
        // A script takes precedence over useLegacy. The legacy branch uses only the first context.
        if (script!=null){
            generateWindings(initTemp);
            return WindingStrategyScripting.create(this.bobbin, windings, script, this.pwindings);
        }else if (useLegacy) {
            Winding currentWinding = getFirst().windingFactory(initTemp);
            WindPosParams posParams = windPosParams;
            AbstractWindingPlacementStrategy ws = new InductorWStratRectCrossSection(
                    bobbin,
                    getFirstNrOfTurns(),
                    Collections.singletonList(currentWinding),
                    posParams);
            return ws;
        } else {
            this.generateWindings(initTemp);
            // Turn counts follow wcs order, matching the windings list.
            List<Integer> ns = Lists.transform(this.wcs, wc -> wc.getNrTurns());
            AbstractWindingPlacementStrategy ws = new NLayers(bobbin, ns, windings, pwindings);
            return ws;

        }



    }

    /**
     * Winding ids follow wcs order from 1 to wcs.size(), and both lists are replaced on each call.
     */
    private void generateWindings(double initTemp) {
        // build windings (list of Winding objects)
        // and number the windings starting at 1
        this.windings = new ArrayList<>();
        LinkedListMultimap<String, Winding> parWindings = LinkedListMultimap.create();
        this.pwindings = new ArrayList<>();
        int i = 1;
        for (WindingContext wc : wcs) {
            Winding winding = wc.windingFactory(initTemp);
            winding.setWindingIdNumber(i);
            // Contexts naming a parallel group are collected by that name; the others go straight
            // into pwindings.
            if (wc.parallelWinding != null) {
                System.out.println("parallel winding is not null!");
                System.out.println(wc.parallelWinding);
                parWindings.put(wc.parallelWinding, winding);
            } else {
                pwindings.add(winding);
            }
            // sub-windings of parallel groups are added to the displayed windings as well
            windings.add(winding);
            i++;
        }
        // LinkedListMultimap keeps keys in first-insertion order, so groups are appended after all
        // ungrouped windings. E.g. [A(g1), B, C(g1)] gives windings [A1, B2, C3] and pwindings [B,
        // g1{A, C}].
        for (String pw_string : parWindings.keySet()) {
            Collection<Winding> subwindings = parWindings.get(pw_string);
            WindingParallel pw = new WindingParallel(pw_string, subwindings);
            // Each member gets a reference to its group.
            subwindings.forEach(sw -> sw.setWindingParallel(pw));
            pwindings.add(pw);
        }
    }

}
