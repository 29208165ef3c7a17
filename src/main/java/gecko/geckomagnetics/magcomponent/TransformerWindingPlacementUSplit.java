/*
 * Places a U-core transformer's primary and secondary windings, each with the shared rectangular
 * placement routine, and registers them in the transformer's winding set, primary at index 0 and
 * secondary at index 1. The secondary's outer conductors are flagged as lying on the second leg.
 * Its inner conductors are mirrored across the core window so that they share one inner list with
 * the primary, facing it. Turn-fit and primary/secondary overlap problems are only reported as
 * error messages.
 */
package gecko.geckomagnetics.magcomponent;

import gecko.geckomagnetics.BobbinDimensions;
import gecko.geckomagnetics.TransformerWindings;
import gecko.geckomagnetics.WindPosParams;
import gecko.geckomagnetics.WindingPrimSecStrategy;
import gecko.geckomagnetics.cores.Core;
import gecko.geckomagnetics.windings.Conductor;
import gecko.geckomagnetics.windings.PhysicalConductor;
import gecko.geckomagnetics.windings.Winding;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TransformerWindingPlacementUSplit extends TransformerWindingPlacement {

    public TransformerWindingPlacementUSplit(int nrOfInterleavingLayers, BobbinDimensions bobbinDim, List<Integer> numberOfTurns, WindingPrimSecStrategy primSecStrat, double distPrimSec, List<Winding> windings, WindPosParams posParams) {
        super(nrOfInterleavingLayers, bobbinDim, numberOfTurns, primSecStrat, distPrimSec, windings, posParams);
    }

    @Override
    public void placeAllWindings(MagneticComponent comp) {
        // The component must be a UTransformer; any other type fails the cast.
        placeWindingsWithoutAirGapCURRENTS_Split((UTransformer) comp, comp.getWindowHeight(), comp.getWindowWidth());
    }

    private void placeWindingsWithoutAirGapCURRENTS_Split(UTransformer transformer, double windowHeight, double windowWidth) {
        // Holds each winding's thickness, which the fit check below multiplies by the stored layer
        // count.
        double[] radius = new double[windings.size()];
        transformer.ms = new int[windings.size()];

        Core core = transformer.core;

        for (int i = 0; i < windings.size(); i++) {
            // The first winding is the primary and the second the secondary; only these two are
            // placed.
            radius[i] = windings.get(i).getWindingThickness();
        }

        // PRIMARY
        int[] NLm1 = placeWindingsRectangularCrossSection(transformer, windings.get(0), transformer.innerWindings, transformer.outerWindings, core.bounds, transformer.hb, transformer.wb, windowHeight, core.getWindowWidth(), transformer.Ns[0]);
        // Element 0 of the result is stored in NL1 and element 1 in ms[0], which the error message
        // reports as turns per layer and layers.
        transformer.NL1 = NLm1[0];
        transformer.ms[0] = NLm1[1];
        TransformerWindings allTransformerWindings = transformer.getAllTransformerWindings();
        // Index 0 is cleared before the primary's lists are added to it.
        allTransformerWindings.clean(0);
        allTransformerWindings.addInnerWindings(0, transformer.innerWindings);
        allTransformerWindings.addOuterWindings(0, transformer.outerWindings);
        allTransformerWindings.setPrimary(windings.get(0));

        // SECONDARY
        List<Conductor> innerWindings2 = new ArrayList<Conductor>();
        // The secondary's inner conductors go into a local list because they are mirrored before
        // use; its outer conductors go straight into outerWindings2.
        int[] NLm2 = placeWindingsRectangularCrossSection(transformer, windings.get(1), innerWindings2, transformer.outerWindings2, core.bounds, transformer.hb, transformer.wb, windowHeight, transformer.getWindowWidth(), transformer.Ns[1]);
        transformer.NL2 = NLm2[0];
        transformer.ms[1] = NLm2[1];

        for (Conductor cond : transformer.outerWindings2) cond.onSecondLeg = true;

        for (int i = 0; i < windings.size(); i++) {
            // Every winding is checked, but only an error message is added; placement goes on.
            if (transformer.ms[i] * radius[i] > core.getWindowWidth() - 2.0 * transformer.wb) {
                transformer.addErrorMessage("The selected number of windings cannot fit inside the core:\n"
                        + "Winding diameter (incl. spacing): " + 2 * radius[i] + "\nWindings that can fit per layer: " + transformer.NL1 + "\nRequired layers (total): " + (transformer.ms[0] + transformer.ms[1])
                        + "\nMax. possible layers: " + ((int) Math.floor((transformer.getWindowWidth() - 2 * transformer.wb) / (2 * radius[i]))));
            }
        }

        // Add transformed inner windings to the list
        List<Conductor> allSecondary = new LinkedList<Conductor>();
        for (Conductor winding : innerWindings2) { //copying and moving inner windings of U2 to U1
            // Mirror across the window: x' = innerMaxX − (x − innerMinX); with innerMinX = 10,
            // innerMaxX = 30 and x = 12 the copy lands at 28, same y.
            Conductor windingTranformed = winding.copy(-1.0 * (winding.x - core.bounds.innerMinX)
                    + core.bounds.innerMaxX, winding.y);
            // The shared inner list ends up with both primary and mirrored secondary conductors,
            // while allSecondary keeps only the secondary ones for index 1.
            transformer.innerWindings.add(windingTranformed);
            windingTranformed.onSecondLeg = true;
            allSecondary.add(windingTranformed);
        }

        allTransformerWindings.clean(1);
        allTransformerWindings.addInnerWindings(1, allSecondary);

        // Check for overlap of primary and secondary windings
        double minPrimary = 1E20;
        // Left edge of the primary: smallest centre x minus half the parent winding's bounding
        // width, over physical conductors only.
        for (Conductor cond : (List<Conductor>) (List) allTransformerWindings.getInnerWindingsList().get(0)) {
            if (cond instanceof PhysicalConductor) {
                minPrimary = Math.min(minPrimary, cond.x - ((PhysicalConductor) cond).parentWinding.getBoundingWidth() / 2.0);
            }
        }
        // Right edge of the secondary, built the same way from its inner conductors.
        double maxSecondary = -1E20;
        for (Conductor cond : (List<Conductor>) (List) allTransformerWindings.getInnerWindingsList().get(1)) {
            if (cond instanceof PhysicalConductor) {
                maxSecondary = Math.max(maxSecondary, cond.x + ((PhysicalConductor) cond).parentWinding.getBoundingWidth() / 2.0);
            }
        }

        // With no physical conductors on either side the sentinels keep this false.
        if (maxSecondary > minPrimary) {
            transformer.addErrorMessage("The selected number of windings cannot fit inside the core:\n"
                    + "Primary and Secondary windings do overlap!");
        }

        // The secondary's outer conductors are registered only after the overlap check.
        allTransformerWindings.addOuterWindings(1, transformer.outerWindings2);
        allTransformerWindings.setSecondary(windings.get(1));
    }

}
