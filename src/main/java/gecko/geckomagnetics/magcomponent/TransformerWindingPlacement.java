/*
 * Lays out the turns of a two-winding transformer inside the core's winding window and records the
 * result both on the Transformer and in its TransformerWindings summary. placeAllWindings clears
 * the component's symmetric lists and passes the window size to
 * placeWindingWithoutAirGapCURRENTS_NoSplit. For VERTICAL and HORIZONTAL that method hands the
 * work to placeWindingWithoutAirGapCURRENTS_NoSplit_old, which slices the core bounds per winding
 * and, for interleaved strategies, alternates primary and secondary groups. For the two
 * interleaved strategies it instead lets a WinderInterleaved fill the inner window, splits the
 * result by winding id and mirrors it to build the outer side. Every path writes to shared
 * Transformer state: innerWindings, outerWindings, NLs, ms and numberOfSecondaryAfterPrimary.
 */
package gecko.geckomagnetics.magcomponent;

import gecko.geckomagnetics.BobbinDimensions;
import gecko.geckomagnetics.TransformerWindings;
import gecko.geckomagnetics.WindPosParams;
import gecko.geckomagnetics.WinderInterleaved;
import gecko.geckomagnetics.WindingPrimSecStrategy;
import gecko.geckomagnetics.cores.Bounds;
import gecko.geckomagnetics.cores.Core;
import gecko.geckomagnetics.cores.PCore;
import gecko.geckomagnetics.cores.UCore;
import gecko.geckomagnetics.windings.Conductor;
import gecko.geckomagnetics.windings.PhysicalConductor;
import gecko.geckomagnetics.windings.Winding;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Adds a primary/secondary arrangement strategy, an interleaving group size and a
 * primary-to-secondary gap to the inherited rectangular placer. It reads the inherited
 * _bobbinDimensions and windings and calls the inherited placeWindingsRectangularCrossSection and
 * calculateWindingsRectangularCrossSection to produce the conductors.
 */
public class TransformerWindingPlacement extends InductorWStratRectCrossSection {

    /**
     * Selects the branch in both placement methods; a null value makes either switch throw
     * NullPointerException before anything is placed.
     */
    public final WindingPrimSecStrategy primSecWindingStrategy;
    /**
     * Passed to TransformerWindings.setNoLayersInterleaved and to
     * WinderInterleaved.setWindingsPerInterleaving, so it sets how many layers or turns each
     * interleaved group holds.
     */
    public final int nrOfInterleavingLayers;
    /**
     * Divided by 1000 (or multiplied by 1e-3) wherever it is used, so a value of 2 inserts a 0.002
     * gap in window coordinates between groups of different windings.
     */
    public final double distancePrimSec;

    /**
     * Passes bobbin dimensions, turn counts, windings and position parameters to the superclass,
     * then stores the three transformer-specific settings in final fields that never change
     * afterwards.
     */
    public TransformerWindingPlacement(int numberOfInterleavingLayers, BobbinDimensions bobbinDim, List<Integer> numberOfTurns, WindingPrimSecStrategy primSecWindingStrat,double distancePrimSec, List<Winding> windings, WindPosParams posParams) {
        super(bobbinDim, numberOfTurns, windings, posParams);
        this.nrOfInterleavingLayers = numberOfInterleavingLayers;
        this.primSecWindingStrategy = primSecWindingStrat;
        this.distancePrimSec = distancePrimSec;
    }

    /**
     * Places all the windings in the toPlaceTo component
     *
     * @param toPlaceTo component to which the windings should be placed
     */
    @Override
    public void placeAllWindings(MagneticComponent toPlaceTo) {
        // Clear previously generated symmetric placements
        toPlaceTo.innerWindings.clear();
        toPlaceTo.outerWindings.clear();
        // The cast requires toPlaceTo to be a Transformer; any other MagneticComponent throws
        // ClassCastException here, after its symmetric lists were already cleared.
        placeWindingWithoutAirGapCURRENTS_NoSplit((Transformer) toPlaceTo, toPlaceTo.getWindowHeight(), toPlaceTo.getWindowWidth());

    }
    /**
     * Places all turns for the current strategy. Non-interleaved strategies are delegated
     * wholesale; interleaved ones are placed by a WinderInterleaved in a single rectangle, then
     * split per winding and mirrored. The per-winding entries of TransformerWindings at index 0
     * and 1 must already exist, because they are cleared by index before refilling.
     */
    protected void placeWindingWithoutAirGapCURRENTS_NoSplit(Transformer<Core> transformer, final double windowHeight, final double windowWidth) {
        List<Conductor> outerTempWinds1;
        List<Conductor> outerTempWinds2;
        Conductor primaryOuter;
        Conductor secondaryOuter;
        TransformerWindings allTransformerWindings = transformer.getAllTransformerWindings();
        // Bobbin height and width are derived from the window size; they shrink the rectangle that
        // turns may occupy.
        double hb = _bobbinDimensions.getBobbinHeight(windowHeight);
        double wb = _bobbinDimensions.getBobbinWidth(windowWidth);
        // Set before the switch so both the delegated and the interleaved paths see the group
        // size; the delegated method clears the summary and sets it again.
        allTransformerWindings.setNoLayersInterleaved(this.nrOfInterleavingLayers);

        // The rectangle sits at x 0, is hb tall and is centred vertically, and its width excludes
        // the bobbin width. Example: windowHeight 10, hb 8, windowWidth 6, wb 1 gives y 1, height
        // 8 and width 5.
        Rectangle2D.Double winding_window = new Rectangle2D.Double(0, 0.5*(windowHeight-hb), windowWidth-wb, hb);

        WinderInterleaved winder;
        List<Conductor> tempWinds1;
        List<Conductor> tempWinds2;
        PhysicalConductor pc;

        // Only the four listed strategies do any work; any other value falls through to default
        // and leaves the component with the lists that placeAllWindings cleared.
        switch (this.primSecWindingStrategy) {

            case VERTICAL:
                // Not interleaved -- fall back to previously implemented strategy
                this.placeWindingWithoutAirGapCURRENTS_NoSplit_old(transformer, windowHeight, windowWidth);
                break;
            case HORIZONTAL:
                // Not interleaved -- fall back to previously implemented strategy
                this.placeWindingWithoutAirGapCURRENTS_NoSplit_old(transformer, windowHeight, windowWidth);
                // Same delegation as VERTICAL; the delegated method picks its own layout from
                // primSecWindingStrategy.
                break;

            case VERTICAL_INTERLEAVED:
                // The winder takes the transformer's own winding list and turn-count array, so
                // index 0 of each is treated as primary and index 1 as secondary throughout this
                // branch.
                winder = new WinderInterleaved(transformer._windings, transformer.Ns);
                // Converts the stored gap with the same 1/1000 scale used elsewhere, e.g. 2
                // becomes 0.002.
                winder.setSpacingBetweenDifferentWindingTypes(this.distancePrimSec*1e-3); // set the distance between windings
                winder.setWindingsPerInterleaving(this.nrOfInterleavingLayers);
                // Both the transformer lists and the first two per-winding lists of the summary
                // are emptied so repeated calls do not stack conductors; get(0) and get(1) throw
                // IndexOutOfBoundsException if the summary holds fewer than two entries.
                transformer.innerWindings.clear();
                transformer.outerWindings.clear();
                allTransformerWindings.getInnerWindingsList().get(0).clear();
                allTransformerWindings.getInnerWindingsList().get(1).clear();
                allTransformerWindings.getOuterWindingsList().get(0).clear();
                allTransformerWindings.getOuterWindingsList().get(1).clear();
                tempWinds1 = new ArrayList<>();
                tempWinds2 = new ArrayList<>();
                // The winder appends every placed conductor to transformer.innerWindings in its
                // own placement order; the per-winding split below is derived from that list.
                winder.place_windings(transformer,winding_window, transformer.innerWindings);

                // Conductors whose winding id is 1 go to group 0 and every other id goes to group
                // 1; entries that are not PhysicalConductor stay in innerWindings but join neither
                // group.
                for (Conductor wind : transformer.innerWindings) {
                    if (wind instanceof PhysicalConductor) {
                        pc = (PhysicalConductor) wind;
                        if (pc.getWindingIdNumber() == 1)
                            tempWinds1.add(wind);
                        else
                            tempWinds2.add(wind);
                    }
                }

                // Group 0 is stored as the primary's inner turns and group 1 as the secondary's.
                allTransformerWindings.addInnerWindings(0, tempWinds1);
                allTransformerWindings.addInnerWindings(1, tempWinds2);

                // For a UCore the winder's start column and direction are changed only after the
                // inner placement; the outer turns below are built by mirroring the inner ones,
                // not by another call to place_windings.
                if (transformer.core instanceof UCore) {
                    winding_window.x = wb;
                    winder.setHorizontalStart(WinderInterleaved.HorizontalOrientation.LEFT_TO_RIGHT);
                }
                outerTempWinds1 = new ArrayList<>();
                outerTempWinds2 = new ArrayList<>();
                // Each outer turn is a copy mirrored about the window width at the same height.
                // Example: windowWidth 6 and an inner turn at x 1.5 give an outer copy at x 4.5.
                // outerWindings therefore holds all group-0 copies first, then all group-1 copies.
                for (Conductor cond : tempWinds1) {
                    primaryOuter = cond.copy(windowWidth - cond.x, cond.y);
                    outerTempWinds1.add(primaryOuter);
                    transformer.outerWindings.add(primaryOuter);
                }
                for (Conductor cond : tempWinds2) {
                    primaryOuter = cond.copy(windowWidth - cond.x, cond.y);
                    outerTempWinds2.add(primaryOuter);
                    transformer.outerWindings.add(primaryOuter);
                }
                // The mirrored groups keep the same primary/secondary indices as their inner
                // originals.
                allTransformerWindings.addOuterWindings(0, outerTempWinds1);
                allTransformerWindings.addOuterWindings(1, outerTempWinds2);


                // The winder's arrays replace NLs and ms outright, with index 0 for the primary
                // and index 1 for the secondary, matching the summary values set next.
                transformer.NLs = winder.getMax_windings_per_layer();
                transformer.ms = winder.getNumber_of_layers();
                allTransformerWindings.setWindingsPerLayerPrimary(winder.getMax_windings_per_layer()[0]);
                allTransformerWindings.setNumberOfLayersPrimary(winder.getNumber_of_layers()[0]);
                // Total turns come from the transformer's Ns array rather than from the number of
                // conductors placed.
                allTransformerWindings.setTotalWindingsPrimary(transformer.Ns[0]); // Get amount of primary windings
                allTransformerWindings.setPrimary(transformer._windings.get(0));

                allTransformerWindings.setWindingsPerLayerSecondary(winder.getMax_windings_per_layer()[1]);
                allTransformerWindings.setNumberOfLayersSecondary(winder.getNumber_of_layers()[1]);
                allTransformerWindings.setTotalWindingsSecondary(transformer.Ns[1]); // Get amount of secondary windings
                allTransformerWindings.setSecondary(transformer._windings.get(1));

                // Taken from the winder so the count of secondary groups that follow a primary
                // group matches the layout it produced.
                transformer.numberOfSecondaryAfterPrimary = winder.getNum_secondary_after_primary();
                break;
            // Same flow as VERTICAL_INTERLEAVED, except that the winder stacks groups horizontally
            // and, for a UCore, starts at x 0 running right to left before inner placement.
            case HORIZONTAL_INTERLEAVED:
                winder = new WinderInterleaved(transformer._windings, transformer.Ns);
                winder.setSpacingBetweenDifferentWindingTypes(this.distancePrimSec*1e-3); // set the distance between windings
                winder.setWindingsPerInterleaving(this.nrOfInterleavingLayers);
                winder.setHorizontal(true);
                transformer.innerWindings.clear();
                transformer.outerWindings.clear();
                allTransformerWindings.getInnerWindingsList().get(0).clear();
                allTransformerWindings.getInnerWindingsList().get(1).clear();
                allTransformerWindings.getOuterWindingsList().get(0).clear();
                allTransformerWindings.getOuterWindingsList().get(1).clear();
                tempWinds1 = new ArrayList<>();
                tempWinds2 = new ArrayList<>();
                // Configured before place_windings, unlike the UCore block after it, so this
                // direction does affect where inner turns land.
                if (transformer.core instanceof UCore) {
                    winder.setHorizontalStart(WinderInterleaved.HorizontalOrientation.RIGHT_TO_LEFT);
                    winding_window.x = 0;
                }
                winder.place_windings(transformer,winding_window, transformer.innerWindings);

                for (Conductor wind : transformer.innerWindings) {
                    if (wind instanceof PhysicalConductor) {
                        pc = (PhysicalConductor) wind;
                        if (pc.getWindingIdNumber() == 1)
                            tempWinds1.add(wind);
                        else
                            tempWinds2.add(wind);
                    }
                }

                allTransformerWindings.addInnerWindings(0, tempWinds1);
                allTransformerWindings.addInnerWindings(1, tempWinds2);

                if (transformer.core instanceof UCore) {
                    winding_window.x = wb;
                    winder.setHorizontalStart(WinderInterleaved.HorizontalOrientation.LEFT_TO_RIGHT);
                }
                outerTempWinds1 = new ArrayList<>();
                outerTempWinds2 = new ArrayList<>();
                for (Conductor cond : tempWinds1) {
                    // Mirrors primary turns about windowWidth exactly as in the vertical case,
                    // e.g. x 2 in a window 6 wide becomes x 4.
                    primaryOuter = cond.copy(windowWidth-cond.x, cond.y);
                    outerTempWinds1.add(primaryOuter);
                    transformer.outerWindings.add(primaryOuter);
                }
                for (Conductor cond : tempWinds2) {
                    // Secondary turns get the same mirroring; outerWindings ends up primary copies
                    // first, then secondary copies.
                    secondaryOuter = cond.copy(windowWidth-cond.x, cond.y);
                    outerTempWinds2.add(secondaryOuter);
                    transformer.outerWindings.add(secondaryOuter);
                }
                allTransformerWindings.addOuterWindings(0, outerTempWinds1);
                allTransformerWindings.addOuterWindings(1, outerTempWinds2);

                // As in the vertical case, layer data for both windings is read from the winder
                // after placement so the summary reflects what was actually laid out.
                transformer.NLs = winder.getMax_windings_per_layer();
                transformer.ms = winder.getNumber_of_layers();
                allTransformerWindings.setWindingsPerLayerPrimary(winder.getMax_windings_per_layer()[0]);
                allTransformerWindings.setNumberOfLayersPrimary(winder.getNumber_of_layers()[0]);
                allTransformerWindings.setTotalWindingsPrimary(transformer.Ns[0]); // Get amount of primary windings
                allTransformerWindings.setPrimary(transformer._windings.get(0));

                allTransformerWindings.setWindingsPerLayerSecondary(winder.getMax_windings_per_layer()[1]);
                allTransformerWindings.setNumberOfLayersSecondary(winder.getNumber_of_layers()[1]);
                allTransformerWindings.setTotalWindingsSecondary(transformer.Ns[1]); // Get amount of secondary windings
                allTransformerWindings.setSecondary(transformer._windings.get(1));

                // Records how many secondary groups directly follow a primary group in the
                // winder's layout.
                transformer.numberOfSecondaryAfterPrimary = winder.getNum_secondary_after_primary();
                break;
            // Unlisted strategies intentionally do nothing here.
            default:

                break;
        }

    }

    /**
     * Places each winding in turn with the inherited helpers, storing turns per layer in NLs and
     * layer counts in ms. For the two interleaved strategies a second pass then discards those
     * turns and lays out alternating primary and secondary groups, advancing a coordinate cursor
     * after each group. Windings come from this.windings but turn counts from transformer.Ns, so
     * both must be indexed alike.
     */
    protected void placeWindingWithoutAirGapCURRENTS_NoSplit_old(final Transformer<Core> transformer, final double windowHeight, final double windowWidth) {
        final Core core = transformer.core;
        final List<Winding> windings = this.windings;
        TransformerWindings allTransformerWindings;
        allTransformerWindings = transformer.allTransformerWindings;
        // Resets the whole summary, so the interleaving count must be set again on the next line.
        allTransformerWindings.clear();
        allTransformerWindings.setNoLayersInterleaved(this.nrOfInterleavingLayers);

        // Setup empty transformer._windings
        transformer.NLs = new int[this.windings.size()];
        transformer.ms = new int[this.windings.size()];
         // Establish the array for space used in primary and secondary direction
        double width[] = new double[this.windings.size()];
        // Counts how many primary/secondary gaps the vertical interleaved pass inserts; it stays 0
        // for other strategies.
        transformer.primSecDistUsed = 0;
        transformer.innerWindings.clear();
        transformer.outerWindings.clear();

        // Coordinate cursors: horizontal_start steps through stacked groups and vertical_start
        // through side-by-side groups.
        double vertical_start = 0;
        double horizontal_start = 0;
        double hor_inter_inner = 0;
        // Non-interleaved strategies set this to 1; the interleaved pass counts it up from 0.
        transformer.numberOfSecondaryAfterPrimary = 0;
        // True right after a primary group, so the next secondary group counts once as following a
        // primary and its further layers do not.
        boolean placedPrimary;
        placedPrimary = false;
        // Half the bounding height plus spacing per winding, so 2*height[i] is one layer pitch.
        final double[] height = new double[this.windings.size()];
        double hb = _bobbinDimensions.getBobbinHeight(windowHeight);
        double wb = _bobbinDimensions.getBobbinWidth(windowWidth);
        // One pass per winding; each pass leaves its conductors in the transformer lists and its
        // layer data in NLs and ms.
        for (int i = 0; i < windings.size(); ++i) {
            final Winding wind = windings.get(i);

            final int numberOfWindings = windings.size();
            ArrayList<Conductor> innerWindings_temp = new ArrayList<>();
            ArrayList<Conductor> outerWindings_temp = new ArrayList<>();
            int[] NLm = null;

            switch (this.primSecWindingStrategy) {
                // Stacks windings vertically: winding i gets the i-th equal slice of the inner and
                // outer Y ranges, shrunk by half the gap on its inner sides.
                case HORIZONTAL:
                    transformer.numberOfSecondaryAfterPrimary = 1;
                    Bounds bounds = core.bounds.copy();
                    // Math.min(i, 1) is 0 for the first winding and 1 after, so only later slices
                    // start above their share. Example: inner Y from 0 to 10, two windings, gap 1:
                    // winding 0 starts at 0, winding 1 at 5 + 0.0005.
                    bounds.innerMinY += i * (core.bounds.innerMaxY - core.bounds.innerMinY) / windings.size() + Math.min(i, 1) * this.distancePrimSec / 1000 / 2;
                    // Math.min(size - i, 1) is 1 for every i in range, so each slice ends half a
                    // gap below its share and never above core's innerMaxY. Example: 0 to 10, two
                    // windings, gap 1: ends at 4.9995 and 9.9995.
                    bounds.innerMaxY = Math.min(core.bounds.innerMaxY, core.bounds.innerMinY + (i + 1) * (core.bounds.innerMaxY - core.bounds.innerMinY) / windings.size() - Math.min(windings.size() - i, 1) * this.distancePrimSec / 1000 / 2);
                    bounds.outerMaxX = core.bounds.outerMaxX;
                    bounds.outerMinY += i * (core.bounds.outerMaxY - core.bounds.outerMinY) / windings.size() + Math.min(i, 1) * this.distancePrimSec / 1000 / 2;
                    bounds.outerMaxY = Math.min(core.bounds.outerMaxY, core.bounds.outerMinY + (i + 1) * (core.bounds.outerMaxY - core.bounds.outerMinY) / windings.size() - Math.min(windings.size() - i, 1) * this.distancePrimSec / 1000 / 2);

                    // Each winding sees a bobbin height of hb divided by the winding count less
                    // half the gap, and a window height divided likewise; the returned array holds
                    // turns per layer at 0 and layer count at 1.
                    NLm = this.placeWindingsRectangularCrossSection(transformer, wind, innerWindings_temp, outerWindings_temp, bounds, (hb / numberOfWindings) - (this.distancePrimSec / 1000 / 2), wb, windowHeight / numberOfWindings, windowWidth, transformer.Ns[i]);
                    allTransformerWindings.addInnerWindings(innerWindings_temp);
                    // A PCore keeps an empty outer entry so that outer list index i still belongs
                    // to winding i in the summary.
                    if (!(core instanceof PCore)) {
                        allTransformerWindings.addOuterWindings(outerWindings_temp);
                    } else {
                        allTransformerWindings.addOuterWindings(new ArrayList<>()); // Keep the structure of the allTransformerWindings object.
                    }
                    break;
                // Places windings side by side: each one starts after the full layer stack and gap
                // of every earlier winding.
                case VERTICAL:
                    transformer.numberOfSecondaryAfterPrimary = 1;
                    horizontal_start = 0.0;
                    for (int i_inner = 0; i_inner < i; i_inner++) {
                        // Example: winding 0 with 3 layers, width[0] 0.0005 and gap 1 pushes
                        // winding 1 in by 2*3*0.0005 + 0.001 = 0.004.
                        horizontal_start += 2*transformer.ms[i_inner]*width[i_inner]+this.distancePrimSec/1000;
                    }
                    bounds = core.bounds.copy();
                    // Shrinks the inner region from its max-X side and the outer region from its
                    // min-X side by the same amount.
                    bounds.innerMaxX -= horizontal_start;
                    bounds.outerMinX += horizontal_start;
                    // Remaining inner span plus the bobbin width, floored at 0 so an overfull
                    // window gives a zero width rather than a negative one.
                    double maxX = Math.max(0, core.bounds.innerMaxX - horizontal_start - core.bounds.innerMinX + wb);

                    NLm = this.placeWindingsRectangularCrossSection(transformer, wind, innerWindings_temp, outerWindings_temp, bounds, hb, wb, windowHeight, maxX, transformer.Ns[i]);
                    allTransformerWindings.addInnerWindings(innerWindings_temp);
                    if (!(core instanceof PCore)) {
                        allTransformerWindings.addOuterWindings(outerWindings_temp);
                    } else {
                        allTransformerWindings.addOuterWindings(new ArrayList<>()); // Keep the structure of the allTransformerWindings object.
                    }
                    // Winding 0 is recorded as primary and every later one as secondary, so with
                    // more than two windings only the last one's data stays in the secondary
                    // fields.
                    if (i==0) {
                        allTransformerWindings.setNumberOfLayersPrimary(NLm[1]);
                        allTransformerWindings.setWindingsPerLayerPrimary(NLm[0]);
                        allTransformerWindings.setTotalWindingsPrimary(transformer.Ns[i]); // Get amount of primary windings
                        allTransformerWindings.setPrimary(wind);
                    } else {
                        allTransformerWindings.setNumberOfLayersSecondary(NLm[1]);
                        allTransformerWindings.setWindingsPerLayerSecondary(NLm[0]);
                        allTransformerWindings.setTotalWindingsSecondary(transformer.Ns[i]); // Get amount of secondary windings
                        allTransformerWindings.setSecondary(wind);
                    }
                    break;
                // Only computes this winding's layer layout; the turns themselves are placed in
                // the second pass below.
                case VERTICAL_INTERLEAVED:
                    vertical_start = 0.0;
                    for (int i_inner = 0; i_inner < i; i_inner++) {
                        // Sums the Y extent of the layer stacks of earlier windings, using
                        // 2*height as one layer pitch.
                        vertical_start += 2*transformer.ms[i_inner]*height[i_inner];
                    }
                    NLm = this.calculateWindingsRectangularCrossSection(transformer, wind, innerWindings_temp, outerWindings_temp, hb, wb, windowHeight, windowWidth, transformer.Ns[i]);
                    if (i == 0) {
                        allTransformerWindings.setNumberOfLayersPrimary(NLm[1]);
                        allTransformerWindings.setWindingsPerLayerPrimary(NLm[0]);
                        allTransformerWindings.setTotalWindingsPrimary(transformer.Ns[i]); // Get amount of primary windings
                        allTransformerWindings.setPrimary(wind);
                    } else {
                        allTransformerWindings.setNumberOfLayersSecondary(NLm[1]);
                        allTransformerWindings.setWindingsPerLayerSecondary(NLm[0]);
                        allTransformerWindings.setTotalWindingsSecondary(transformer.Ns[i]); // Get amount of secondary windings
                        allTransformerWindings.setSecondary(wind);
                    }
                    break;
                case HORIZONTAL_INTERLEAVED:
                    // Computed like the vertical interleaved case, but with a width reduced by
                    // vertical_start and floored at 0; the summary fields for this strategy are
                    // set after the switch.
                    NLm = this.calculateWindingsRectangularCrossSection(transformer, wind, innerWindings_temp, outerWindings_temp, hb, wb, windowHeight, Math.max(0, core.bounds.innerMaxX - vertical_start - core.bounds.innerMinX + wb), transformer.Ns[i]);
                    break;
                default:
                    // With assertions enabled this stops on an unlisted strategy; otherwise NLm
                    // stays null and reading NLm[0] below throws NullPointerException.
                    assert (false);
                    break;
            }
            // Outer turns are dropped for a PCore, so its transformer lists hold only inner turns.
            transformer.innerWindings.addAll(innerWindings_temp);
            if (!(core instanceof PCore)) {
                transformer.outerWindings.addAll(outerWindings_temp);
            }
            // Save the height of this winding for later calculations
            height[i] = 0.5 * (wind.getBoundingHeight() + wind.getYSpacing());
            // Example: bounding width 0.8 and spacing 0.2 give width 0.5, so one layer advances by
            // 1.0; height is derived the same way from the Y values.
            width[i] = 0.5 * (wind.getBoundingWidth() + wind.getXSpacing());
            // For both horizontal strategies the summary layer data is derived from the inner X
            // span rather than from the helper's return value.
            if ((primSecWindingStrategy == WindingPrimSecStrategy.HORIZONTAL_INTERLEAVED) || (primSecWindingStrategy == WindingPrimSecStrategy.HORIZONTAL)){
                if (i == 0) {
                    // Example: span 0.01 and height[0] 0.0005 give floor(0.01 / 0.001) = 10 turns
                    // per layer.
                    transformer.allTransformerWindings.setWindingsPerLayerPrimary(((int) Math.floor(((core.bounds.innerMaxX - core.bounds.innerMinX) / (2.0 * height[0]))))); // Set windings per layer based on the width of the window
                    // Example: 25 turns at 10 per layer give ceil(2.5) = 3 layers; 0 turns per
                    // layer makes the quotient infinite and the int cast yields Integer.MAX_VALUE.
                    transformer.allTransformerWindings.setNumberOfLayersPrimary((int) Math.ceil(transformer.Ns[0] * 1.0 / transformer.allTransformerWindings.getWindingsPerLayerPrimary())); // Set number of layers depending on the amount of windings per layers
                    transformer.allTransformerWindings.setTotalWindingsPrimary(transformer.Ns[0]); // Get amount of primary windings
                    transformer.allTransformerWindings.setPrimary(transformer._windings.get(0));
                } else {
                    // Every winding after the first writes the secondary fields from height[1] and
                    // Ns[1].
                    transformer.allTransformerWindings.setWindingsPerLayerSecondary(((int) Math.floor(((core.bounds.innerMaxX - core.bounds.innerMinX) / (2.0 * height[1]))))); // Set windings per layer based on the width of the window
                    transformer.allTransformerWindings.setNumberOfLayersSecondary((int) Math.ceil(transformer.Ns[1] * 1.0 / transformer.allTransformerWindings.getWindingsPerLayerSecondary())); // Set number of layers depending on the amount of windings per layers
                    transformer.allTransformerWindings.setTotalWindingsSecondary(transformer.Ns[1]); // Get amount of secondary windings
                    transformer.allTransformerWindings.setSecondary(transformer._windings.get(1));
                }
            }

            // Stored per winding so later passes and the final NL/m lookup can read them by index.
            transformer.NLs[i] = NLm[0];
            transformer.ms[i] = NLm[1];
        }
        // Second pass, only for interleaved strategies: placement restarts from the core bounds
        // and alternates groups until every primary turn is placed.
        switch (this.primSecWindingStrategy) {
            case HORIZONTAL_INTERLEAVED: {
                /**
                 * Reset the inner and outer windings in the transformer object,
                 * interleaving might lead discrepancies in the previously generated inner windings results
                 */
                transformer.innerWindings.clear();
                // Discards the turns from the first pass; only the per-winding heights, widths and
                // summary counts carry over.
                transformer.outerWindings.clear();

                boolean evenPlacement = false;
                int totalPlacedPrimary = 0;
                int totalPlacedSecondary = 0;
                int totalLayersPlacedPrimary = 0;
                int totalLayersPlacedSecondary = 0;

                double totalPrimaryQuantums = 0;
                double totalSecondaryQuantums = 0;

                // A primary group holds noLayersInterleaved layers, so its thickness is that count
                // times one layer. Example: 2 layers of 0.001 give 0.002.
                int noLayersInterleaved = allTransformerWindings.getNoLayersInterleaved();
                double primaryThickness = allTransformerWindings.getPrimary().getWindingThickness();
                double secondaryThickness = allTransformerWindings.getSecondary().getWindingThickness();
                int remainingPrimary = allTransformerWindings.getTotalWindingsPrimary();
                int remainingSecondary = allTransformerWindings.getTotalNumberSecondary();
                double primaryQuantumThickness = noLayersInterleaved*primaryThickness;
                double secondaryQuantumThickness = noLayersInterleaved*secondaryThickness;
                // Quanta are turn counts per group as defined by TransformerWindings.
                int primaryQuantum = allTransformerWindings.getPrimaryQuantum();
                int secondaryQuantum = allTransformerWindings.getSecondaryQuantum();
                // A zero secondary quantum would let a secondary group place nothing, so it is
                // raised to one turn.
                if(secondaryQuantum == 0) {
                    secondaryQuantum = 1;
                }

                horizontal_start = 0.0;

                // Each pass places one primary group followed by secondary turns; the primary
                // quantum must be positive, or a pass places nothing and the loop never ends.
                while (totalPlacedPrimary < allTransformerWindings.getTotalWindingsPrimary()) {
                    // A full primary group is used only while more turns remain than one group
                    // holds. Example: 10 turns with quantum 4 give groups 4, 4 then 2; 8 turns
                    // give 4 then the final 4.
                    if(primaryQuantum < remainingPrimary){

                        ArrayList<Conductor> innerWindings_temp2 = new ArrayList<>();
                        ArrayList<Conductor> outerWindings_temp2 = new ArrayList<>();

                        // Bounds start from a fresh copy of core.bounds each time and take their Y
                        // limits from horizontal_start, which advances after every group and
                        // layer.
                        Bounds horizontalInterleavedBounds = core.bounds.copy();
                        horizontalInterleavedBounds.innerMinY = core.bounds.innerMinY + horizontal_start;
                        horizontalInterleavedBounds.innerMaxY = core.bounds.innerMinY - horizontal_start;
                        horizontalInterleavedBounds.outerMinY = core.bounds.outerMinY + horizontal_start;
                        horizontalInterleavedBounds.outerMaxY = core.bounds.outerMinY - horizontal_start;

                        // The primary group is placed as one block whose thickness covers all its
                        // interleaved layers.
                        int[] temp = this.placeWindingsRectangularCrossSection(transformer, allTransformerWindings.getPrimary(), innerWindings_temp2, outerWindings_temp2, horizontalInterleavedBounds, primaryQuantumThickness, wb, windowHeight, windowWidth, primaryQuantum);
                        totalPlacedPrimary += primaryQuantum;
                        remainingPrimary -= primaryQuantum;

                        allTransformerWindings.addInnerWindings(0, innerWindings_temp2);
                        allTransformerWindings.addOuterWindings(0, outerWindings_temp2);
                        transformer.innerWindings.addAll(innerWindings_temp2);
                        transformer.outerWindings.addAll(outerWindings_temp2);
                        placedPrimary = true;
                        totalLayersPlacedPrimary += noLayersInterleaved;

                        // Moves the cursor past the group and one gap, e.g. thickness 0.002 and
                        // gap 1 advance it by 0.003.
                        horizontal_start += primaryQuantumThickness + this.distancePrimSec / 1000;
                        // Overwritten after each full primary group with one layer's turns times
                        // thickness; the final pass only sets it if no full group came first.
                        totalPrimaryQuantums = allTransformerWindings.getWindingsPerLayerPrimary() * primaryThickness;
                        int remaining;
                        int toBePlaced;

                        // A full secondary group is placed one layer at a time while more
                        // secondary turns remain than one group holds.
                        if (secondaryQuantum < remainingSecondary) {
                            // Place one secondary interleaving group, layer by layer
                            remaining = secondaryQuantum;

                            while (remaining > 0) {
                                innerWindings_temp2 = new ArrayList<>();
                                outerWindings_temp2 = new ArrayList<>();


                                // Each layer takes at most the secondary turns per layer; that
                                // value must be positive or the inner loop never ends. Example:
                                // quantum 7 with 3 per layer gives layers 3, 3 and 1.
                                if(remaining > allTransformerWindings.getWindingsPerLayerSecondary()) {
                                    toBePlaced = allTransformerWindings.getWindingsPerLayerSecondary();
                                } else {
                                    toBePlaced = remaining;
                                }

                                horizontalInterleavedBounds = core.bounds.copy();
                                horizontalInterleavedBounds.innerMinY = core.bounds.innerMinY + horizontal_start;
                                horizontalInterleavedBounds.innerMaxY = core.bounds.innerMinY - horizontal_start;
                                horizontalInterleavedBounds.outerMinY = core.bounds.outerMinY + horizontal_start;
                                horizontalInterleavedBounds.outerMaxY = core.bounds.outerMinY - horizontal_start;

                                temp = this.placeWindingsRectangularCrossSection(transformer, allTransformerWindings.getSecondary(), innerWindings_temp2, outerWindings_temp2, horizontalInterleavedBounds, secondaryThickness, wb, windowHeight, windowWidth, toBePlaced);
                                totalPlacedSecondary += toBePlaced;
                                remainingSecondary -= toBePlaced;
                                remaining -= toBePlaced;
                                allTransformerWindings.addInnerWindings(1, innerWindings_temp2);
                                allTransformerWindings.addOuterWindings(1, outerWindings_temp2);
                                transformer.innerWindings.addAll(innerWindings_temp2);
                                transformer.outerWindings.addAll(outerWindings_temp2);

                                // Only the first secondary layer after a primary group counts,
                                // because placedPrimary is cleared right after.
                                if (placedPrimary) {
                                    transformer.numberOfSecondaryAfterPrimary++;
                                }
                                placedPrimary = false;

                                // Advances by the rows reported by the helper times layer
                                // thickness plus one gap, so each secondary layer is followed by a
                                // gap here.
                                horizontal_start += temp[0] * secondaryThickness + distancePrimSec / 1000;
                                totalSecondaryQuantums = allTransformerWindings.getWindingsPerLayerSecondary() * secondaryThickness;
                            }
                        } else {
                            // When no full secondary group is left, every remaining secondary turn
                            // follows this primary group, counted once as a group only if any
                            // remain.
                            if(placedPrimary && remainingSecondary > 0){
                                transformer.numberOfSecondaryAfterPrimary++;
                            }
                            placedPrimary = false;



                            remaining = remainingSecondary;

                            while (remaining > 0) {
                                innerWindings_temp2 = new ArrayList<>();
                                outerWindings_temp2 = new ArrayList<>();

                                if(remaining > allTransformerWindings.getWindingsPerLayerSecondary()) {
                                    toBePlaced = allTransformerWindings.getWindingsPerLayerSecondary();
                                } else {
                                    toBePlaced = remaining;
                                }

                                horizontalInterleavedBounds = core.bounds.copy();
                                horizontalInterleavedBounds.innerMinY = core.bounds.innerMinY + horizontal_start;
                                horizontalInterleavedBounds.innerMaxY = core.bounds.innerMinY - horizontal_start;
                                horizontalInterleavedBounds.outerMinY = core.bounds.outerMinY + horizontal_start;
                                horizontalInterleavedBounds.outerMaxY = core.bounds.outerMinY - horizontal_start;

                                temp = this.placeWindingsRectangularCrossSection(transformer, allTransformerWindings.getSecondary(), innerWindings_temp2, outerWindings_temp2, horizontalInterleavedBounds, secondaryThickness, wb, windowHeight, windowWidth, toBePlaced);
                                if (totalSecondaryQuantums <= 0) {
                                    // Records one layer's extent only when no earlier value was
                                    // set.
                                    totalSecondaryQuantums = toBePlaced* secondaryThickness;
                                }

                                totalPlacedSecondary += toBePlaced;
                                remainingSecondary -= toBePlaced;
                                remaining -= toBePlaced;

                                allTransformerWindings.addInnerWindings(1, innerWindings_temp2);
                                allTransformerWindings.addOuterWindings(1, outerWindings_temp2);
                                transformer.innerWindings.addAll(innerWindings_temp2);
                                transformer.outerWindings.addAll(outerWindings_temp2);

                                // In this branch secondary layers follow each other with no gap,
                                // advancing by one thickness each.
                                horizontal_start += secondaryThickness;

                            }
                        }
                    } else {

                        // Final primary pass: every remaining primary turn goes into one block,
                        // then every remaining secondary turn follows, so the loop ends after this
                        // pass.
                        ArrayList<Conductor> innerWindings_temp2 = new ArrayList<>();
                        ArrayList<Conductor> outerWindings_temp2 = new ArrayList<>();

                        Bounds horizontalInterleavedBounds = core.bounds.copy();
                        horizontalInterleavedBounds.innerMinY = core.bounds.innerMinY + horizontal_start;
                        horizontalInterleavedBounds.innerMaxY = core.bounds.innerMinY - horizontal_start;
                        horizontalInterleavedBounds.outerMinY = core.bounds.outerMinY + horizontal_start;
                        horizontalInterleavedBounds.outerMaxY = core.bounds.outerMinY - horizontal_start;

                        int[] temp = this.placeWindingsRectangularCrossSection(transformer, allTransformerWindings.getPrimary(), innerWindings_temp2, outerWindings_temp2, horizontalInterleavedBounds, primaryQuantumThickness, wb, windowHeight, windowWidth, remainingPrimary);
                        if (totalPrimaryQuantums <= 0) {
                            // Integer division, e.g. 5 turns over 2 layers gives 2 * thickness; a
                            // noLayersInterleaved of 0 throws ArithmeticException when this line
                            // runs.
                            totalPrimaryQuantums = (remainingPrimary/allTransformerWindings.getNoLayersInterleaved()) * primaryThickness;
                        }
                        totalPlacedPrimary += remainingPrimary;
                        // Sets the remaining count to 0, which together with the total above ends
                        // the while loop.
                        remainingPrimary -= remainingPrimary;


                        allTransformerWindings.addInnerWindings(0, innerWindings_temp2);
                        allTransformerWindings.addOuterWindings(0, outerWindings_temp2);
                        transformer.innerWindings.addAll(innerWindings_temp2);
                        transformer.outerWindings.addAll(outerWindings_temp2);
                        placedPrimary = true;


                        // Advances past the block by the helper's reported rows times layer
                        // thickness plus one gap.
                        horizontal_start += temp[0] * primaryThickness + distancePrimSec / 1000;

                        int remaining;
                        int toBePlaced;

                        // placedPrimary was set just above, so this counts one more secondary
                        // group whenever secondary turns remain.
                        if(placedPrimary && remainingSecondary > 0){
                            transformer.numberOfSecondaryAfterPrimary++;
                        }
                        placedPrimary = false;

                        remaining = remainingSecondary;

                        // Same layer-by-layer placement as the branch above, with no gap between
                        // secondary layers.
                        while (remaining > 0) {
                            innerWindings_temp2 = new ArrayList<>();
                            outerWindings_temp2 = new ArrayList<>();

                            if(remaining > allTransformerWindings.getWindingsPerLayerSecondary()) {
                                toBePlaced = allTransformerWindings.getWindingsPerLayerSecondary();
                            } else {
                                toBePlaced = remaining;
                            }

                            horizontalInterleavedBounds = core.bounds.copy();
                            horizontalInterleavedBounds.innerMinY = core.bounds.innerMinY + horizontal_start;
                            horizontalInterleavedBounds.innerMaxY = core.bounds.innerMinY - horizontal_start;
                            horizontalInterleavedBounds.outerMinY = core.bounds.outerMinY + horizontal_start;
                            horizontalInterleavedBounds.outerMaxY = core.bounds.outerMinY - horizontal_start;

                            temp = this.placeWindingsRectangularCrossSection(transformer, allTransformerWindings.getSecondary(), innerWindings_temp2, outerWindings_temp2, horizontalInterleavedBounds, secondaryThickness, wb, windowHeight, windowWidth, toBePlaced);
                            if (totalSecondaryQuantums <= 0) {
                                totalSecondaryQuantums = toBePlaced * secondaryThickness;
                            }
                            totalPlacedSecondary += toBePlaced;
                            remainingSecondary -= toBePlaced;
                            remaining -= toBePlaced;

                            allTransformerWindings.addInnerWindings(1, innerWindings_temp2);
                            allTransformerWindings.addOuterWindings(1, outerWindings_temp2);
                            transformer.innerWindings.addAll(innerWindings_temp2);
                            transformer.outerWindings.addAll(outerWindings_temp2);

                            horizontal_start +=  secondaryThickness;
                        }

                    }
                }
                // The loop's final pass places every remaining secondary turn, so this block runs
                // when no primary pass ran, for example with a primary total of 0.
                if (remainingSecondary > 0) {
                    ArrayList<Conductor> innerWindings_temp2 = new ArrayList<>();
                    ArrayList<Conductor> outerWindings_temp2 = new ArrayList<>();

                    Bounds horizontalInterleavedBounds = core.bounds.copy();
                    horizontalInterleavedBounds.innerMinY = core.bounds.innerMinY + horizontal_start;
                    horizontalInterleavedBounds.innerMaxY = core.bounds.innerMinY - horizontal_start;
                    horizontalInterleavedBounds.outerMinY = core.bounds.outerMinY + horizontal_start;
                    horizontalInterleavedBounds.outerMaxY = core.bounds.outerMinY - horizontal_start;

                    // All remaining secondary turns go in one call with the thickness of a full
                    // secondary group.
                    int[] temp = this.placeWindingsRectangularCrossSection(transformer, allTransformerWindings.getSecondary(), innerWindings_temp2, outerWindings_temp2, horizontalInterleavedBounds, secondaryQuantumThickness, wb, windowHeight, windowWidth, remainingSecondary);
                    if (totalSecondaryQuantums <= 0) {
                        totalSecondaryQuantums = (remainingSecondary/allTransformerWindings.getNoLayersInterleaved()) * secondaryThickness;
                    }

                    allTransformerWindings.addInnerWindings(1, innerWindings_temp2);
                    allTransformerWindings.addOuterWindings(1, outerWindings_temp2);
                    transformer.innerWindings.addAll(innerWindings_temp2);
                    transformer.outerWindings.addAll(outerWindings_temp2);

                    if (placedPrimary) {
                        transformer.numberOfSecondaryAfterPrimary++;
                    }
                    placedPrimary = false;

                    horizontal_start += temp[0] * secondaryThickness + distancePrimSec / 1000;
                }

                hor_inter_inner += (totalPrimaryQuantums + totalSecondaryQuantums) / 2.0;

                // Each placed physical conductor is handed to the transformer's horizontal
                // interleaving check after all groups exist.
                for (Conductor innerWinding : transformer.innerWindings) {
                    if(innerWinding instanceof PhysicalConductor) {
                        transformer.checkHorizontalInterleavedPlacement((PhysicalConductor) innerWinding);
                    }

                }

                break;
            }
            // Places groups side by side in X: each group narrows the inner region from its max-X
            // side and the outer region from its min-X side by the cursor vertical_start.
            case VERTICAL_INTERLEAVED: {
                /**
                 * Reset the inner and outer windings in the transformer object,
                 * interleaving might lead discrepancies in the previously generated inner windings results
                 */
                transformer.innerWindings.clear();
                transformer.outerWindings.clear();

                int totalPlacedPrimary = 0;
                int totalPlacedSecondary = 0;
                int totalLayersPlacedPrimary = 0;
                int totalLayersPlacedSecondary = 0;


                int noLayersInterleaved = allTransformerWindings.getNoLayersInterleaved();
                int remainingPrimary = allTransformerWindings.getTotalWindingsPrimary();
                int remainingSecondary = allTransformerWindings.getTotalNumberSecondary();
                // Unlike the horizontal pass, a zero secondary quantum is not raised here, so such
                // a group places no turns and the final pass takes them all.
                int primaryQuantum = allTransformerWindings.getPrimaryQuantum();
                int secondaryQuantum = allTransformerWindings.getSecondaryQuantum();

                vertical_start = 0.0;

                // Same pass structure as the horizontal case; a positive primary quantum is needed
                // for the loop to advance.
                while (totalPlacedPrimary < allTransformerWindings.getTotalWindingsPrimary()) {
                    if(primaryQuantum < remainingPrimary){

                        ArrayList<Conductor> innerWindings_temp2 = new ArrayList<>();
                        ArrayList<Conductor> outerWindings_temp2 = new ArrayList<>();

                        Bounds verticalInterleavedBounds = core.bounds.copy();
                        verticalInterleavedBounds.innerMaxX -= vertical_start;
                        verticalInterleavedBounds.outerMinX += vertical_start;

                        // Groups use the full bobbin and window height; only their X range changes
                        // between groups.
                        int[] temp = this.placeWindingsRectangularCrossSection(transformer, allTransformerWindings.getPrimary(), innerWindings_temp2, outerWindings_temp2, verticalInterleavedBounds, hb, wb, windowHeight, windowWidth, primaryQuantum);
                        totalPlacedPrimary += primaryQuantum;
                        remainingPrimary -= primaryQuantum;
                        placedPrimary = true;
                        allTransformerWindings.addInnerWindings(0, innerWindings_temp2);
                        allTransformerWindings.addOuterWindings(0, outerWindings_temp2);
                        transformer.innerWindings.addAll(innerWindings_temp2);
                        transformer.outerWindings.addAll(outerWindings_temp2);
                        totalLayersPlacedPrimary += noLayersInterleaved;
                        // Example: 2 layers reported, width[0] 0.0005 and gap 1 advance the cursor
                        // by 2*2*0.0005 + 0.001 = 0.003.
                        vertical_start += 2*temp[1] * width[0] + distancePrimSec / 1000;
                        // Counts each gap added after a group, whether primary or secondary.
                        transformer.primSecDistUsed++;

                        // Bounds are recomputed from the advanced cursor so the secondary group
                        // starts beside the primary one.
                        verticalInterleavedBounds = core.bounds.copy();
                        verticalInterleavedBounds.innerMaxX -= vertical_start;
                        verticalInterleavedBounds.outerMinX += vertical_start;

                        // Unlike the horizontal pass, a full secondary group is placed in one call
                        // rather than layer by layer.
                        if (secondaryQuantum < remainingSecondary) {

                            innerWindings_temp2 = new ArrayList<>();
                            outerWindings_temp2 = new ArrayList<>();

                            temp = this.placeWindingsRectangularCrossSection(transformer, allTransformerWindings.getSecondary(), innerWindings_temp2, outerWindings_temp2, verticalInterleavedBounds, hb, wb, windowHeight, windowWidth, secondaryQuantum);
                            totalPlacedSecondary += secondaryQuantum;
                            remainingSecondary -= secondaryQuantum;
                            if(placedPrimary) {
                                transformer.numberOfSecondaryAfterPrimary++;
                            }
                            placedPrimary = false;


                            allTransformerWindings.addInnerWindings(1, innerWindings_temp2);
                            allTransformerWindings.addOuterWindings(1, outerWindings_temp2);
                            transformer.innerWindings.addAll(innerWindings_temp2);
                            transformer.outerWindings.addAll(outerWindings_temp2);
                            vertical_start += 2*temp[1] * width[1] + distancePrimSec / 1000;
                            transformer.primSecDistUsed++;

                        } else {
                            // No full secondary group left: all remaining secondary turns follow
                            // this primary group, counted once if any remain.
                            if(placedPrimary && remainingSecondary > 0){
                                transformer.numberOfSecondaryAfterPrimary++;
                            }
                            placedPrimary = false;

                            innerWindings_temp2 = new ArrayList<>();
                            outerWindings_temp2 = new ArrayList<>();


                            verticalInterleavedBounds = core.bounds.copy();
                            verticalInterleavedBounds.innerMaxX -= vertical_start;
                            verticalInterleavedBounds.outerMinX += vertical_start;

                            temp = this.placeWindingsRectangularCrossSection(transformer, allTransformerWindings.getSecondary(), innerWindings_temp2, outerWindings_temp2, verticalInterleavedBounds, hb, wb, windowHeight, windowWidth, remainingSecondary);
                            totalPlacedSecondary += remainingSecondary;
                            remainingSecondary -= remainingSecondary;

                            allTransformerWindings.addInnerWindings(1, innerWindings_temp2);
                            allTransformerWindings.addOuterWindings(1, outerWindings_temp2);
                            transformer.innerWindings.addAll(innerWindings_temp2);
                            transformer.outerWindings.addAll(outerWindings_temp2);
                            vertical_start += 2*temp[1] * width[1] + distancePrimSec / 1000;
                            transformer.primSecDistUsed++;
                        }

                    } else {

                        // Final primary pass: all remaining primary turns, then all remaining
                        // secondary turns, each followed by a gap.
                        ArrayList<Conductor> innerWindings_temp2 = new ArrayList<>();
                        ArrayList<Conductor> outerWindings_temp2 = new ArrayList<>();

                        Bounds verticalInterleavedBounds = core.bounds.copy();
                        verticalInterleavedBounds.innerMaxX -= vertical_start;
                        verticalInterleavedBounds.outerMinX += vertical_start;

                        int[] temp = this.placeWindingsRectangularCrossSection(transformer, allTransformerWindings.getPrimary(), innerWindings_temp2, outerWindings_temp2, verticalInterleavedBounds, hb, wb, windowHeight, windowWidth, remainingPrimary);
                        totalPlacedPrimary += remainingPrimary;
                        remainingPrimary -= remainingPrimary;
                        placedPrimary = true;


                        allTransformerWindings.addInnerWindings(0, innerWindings_temp2);
                        allTransformerWindings.addOuterWindings(0, outerWindings_temp2);
                        transformer.innerWindings.addAll(innerWindings_temp2);
                        transformer.outerWindings.addAll(outerWindings_temp2);

                        // This pass advances by layers times 2*height[0] plus the gap, where the
                        // full-group branch uses width[0].
                        vertical_start += 2*temp[1] * height[0] + distancePrimSec / 1000;
                        transformer.primSecDistUsed++;

                        innerWindings_temp2 = new ArrayList<>();
                        outerWindings_temp2 = new ArrayList<>();

                        verticalInterleavedBounds = core.bounds.copy();
                        verticalInterleavedBounds.innerMaxX -= vertical_start;
                        verticalInterleavedBounds.outerMinX += vertical_start;

                        // All remaining secondary turns are placed beside the last primary block;
                        // the counters are updated after the conductors are stored.
                        temp = this.placeWindingsRectangularCrossSection(transformer, allTransformerWindings.getSecondary(), innerWindings_temp2, outerWindings_temp2, verticalInterleavedBounds, hb, wb, windowHeight, windowWidth, remainingSecondary);
                        allTransformerWindings.addInnerWindings(1, innerWindings_temp2);
                        allTransformerWindings.addOuterWindings(1, outerWindings_temp2);
                        transformer.innerWindings.addAll(innerWindings_temp2);
                        transformer.outerWindings.addAll(outerWindings_temp2);

                        if (placedPrimary) {
                            transformer.numberOfSecondaryAfterPrimary++;
                        }
                        placedPrimary = false;


                        totalPlacedSecondary += remainingSecondary;
                        remainingSecondary -= remainingSecondary;


                        vertical_start += 2*temp[1] *height[1] + distancePrimSec / 1000;
                        transformer.primSecDistUsed++;
                    }
                }
                // Reached when no primary pass ran, for example with a primary total of 0, since
                // the loop's final pass otherwise places every remaining secondary turn.
                if (remainingSecondary > 0) {
                    ArrayList<Conductor> innerWindings_temp2 = new ArrayList<>();
                    ArrayList<Conductor> outerWindings_temp2 = new ArrayList<>();

                    if (placedPrimary) {
                        transformer.numberOfSecondaryAfterPrimary++;
                    }
                    placedPrimary = false;

                    Bounds verticalInterleavedBounds = core.bounds.copy();
                    verticalInterleavedBounds.innerMaxX -= vertical_start;
                    verticalInterleavedBounds.outerMinX += vertical_start;

                    int[] temp = this.placeWindingsRectangularCrossSection(transformer, allTransformerWindings.getSecondary(), innerWindings_temp2, outerWindings_temp2, verticalInterleavedBounds, hb, wb, windowHeight, windowWidth, remainingSecondary);
                    allTransformerWindings.addInnerWindings(1, innerWindings_temp2);
                    allTransformerWindings.addOuterWindings(1, outerWindings_temp2);
                    transformer.innerWindings.addAll(innerWindings_temp2);
                    transformer.outerWindings.addAll(outerWindings_temp2);
                    vertical_start += 2*temp[1]*height[1] + distancePrimSec / 1000;
                    transformer.primSecDistUsed++;
                }

                // Each placed physical conductor is handed to the transformer's vertical
                // interleaving check once all groups exist.
                for (Conductor innerWinding : transformer.innerWindings) {
                    if(innerWinding instanceof PhysicalConductor) {
                        transformer.checkVerticalInterleavedPlacement((PhysicalConductor) innerWinding);
                    }

                }
                break;
            }
            default:
                break;
        }

        // NL and m take the primary's entries filled by the first pass; with no windings NLs is
        // empty and this throws ArrayIndexOutOfBoundsException.
        transformer.NL = transformer.NLs[0];
        transformer.m = transformer.ms[0];

    }
}
