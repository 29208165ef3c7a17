/*
 * Lays out the turns of a single winding in a rectangular winding window as columns of conductors,
 * either on a MagneticComponent through placeAllWindings or on a bare window rectangle through
 * place. Both paths end in placeWindingsRectangularCrossSection. It computes how many conductors
 * fit in one layer (NL) and how many layers (m) the turns need, then asks the winding to build
 * conductors at each computed centre. It marks the first conductor as start, the last as end, and
 * each layer's final conductor with where the next layer starts. Problems such as an oversized
 * winding are reported to an error collector while placement carries on.
 */
package gecko.geckomagnetics.magcomponent;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import gecko.geckomagnetics.BobbinDimensions;
import gecko.geckomagnetics.WindPosParams;
import gecko.geckomagnetics.WindingAlignment;
import gecko.geckomagnetics.WindingArrangement;
import gecko.geckomagnetics.WindingPositioning;
import gecko.geckomagnetics.cores.Bounds;
import gecko.geckomagnetics.cores.Core;
import gecko.geckomagnetics.cores.PCore;
import gecko.geckomagnetics.cores.UniqueLeg;
import gecko.geckomagnetics.magcomponent.windingplacement.IListBasedWindingPlacement;
import gecko.geckomagnetics.windings.Conductor;
import gecko.geckomagnetics.windings.PhysicalConductor;
import gecko.geckomagnetics.windings.TapeElement;
import gecko.geckomagnetics.windings.Winding;
import gecko.geckomagnetics.windings.WindingAbstract;
import gecko.geckomagnetics.windings.WindingFoil;
import gecko.geckomagnetics.windings.WindingLitzRound;
import gecko.geckomagnetics.windings.WindingRect;
import gecko.geckomagnetics.windings.WindingRectLitz;
import gecko.geckomagnetics.windings.WindingSolidRectangular;
import gecko.geckomagnetics.windings.WindingSolidRound;
import gecko.geckomagnetics.windings.WindingXFilar;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class InductorWStratRectCrossSection extends AbstractWindingPlacementStrategyWithPosPararms implements IListBasedWindingPlacement {
    /**
     * Only read by place, and only when isUtype is true, to divide the turns between the left and
     * right legs.
     */
    private boolean isSplit;

    /**
     * Wraps a single turn count into a one-element list and takes the split flag from the position
     * parameters.
     */
    public InductorWStratRectCrossSection(BobbinDimensions bobDim, int numberOfTurns, List<Winding> windings, WindPosParams posParams) {
        this(bobDim, Arrays.asList(numberOfTurns), windings, posParams, posParams.isSplit);
    }

    public InductorWStratRectCrossSection(BobbinDimensions bobDim, List<Integer> numberOfTurns, List<Winding> windings, WindPosParams posParams) {
        this(bobDim, numberOfTurns, windings, posParams, posParams.isSplit);
    }

    /**
     * numberOfTurns is read index by index alongside windings by getWindingsAndTurns, while the
     * placement paths read only its first entry.
     */
    public InductorWStratRectCrossSection(BobbinDimensions bobDim, List<Integer> numberOfTurns, List<Winding> windings, WindPosParams posParams, boolean isSplit) {
        super(bobDim, numberOfTurns, windings, posParams);
        this.isSplit = isSplit;
    }

    /**
     * Places the component's winding into comp.innerWindings and, unless the core is a PCore, into
     * comp.outerWindings, then stores the per-layer count and layer count in comp.NL and comp.m.
     * The tape elements added afterwards use comp.m, so they must follow the placement call.
     */
    @Override
    public void placeAllWindings(MagneticComponent comp) {
        double windowHeight = comp.getWindowHeight();
        List<Conductor> outerWinds = comp.outerWindings;
        // With a null outer list the placement routine skips every outer-side conductor and fills
        // only the inner list.
        if (comp.core instanceof PCore) {
            outerWinds = null;
        }
        int[] NLm = this.placeWindingsRectangularCrossSection(comp, comp.winding, comp.innerWindings, outerWinds, comp.core.bounds, comp.hb, comp.wb, windowHeight, comp.getWindowWidth(), this.numberOfTurns.get(0));
        comp.NL = NLm[0];
        comp.m = NLm[1];
        Winding winding = comp.winding;
        double wb = comp.wb;
        double hb = comp.hb;
        double ww = comp.getWindowWidth();
        float xd = winding.getXSpacing();
        // A positive x spacing adds one tape strip per layer to the inner list, stepping left from
        // the window width by bounding width plus spacing. Example: bounding width 1.0 and xd 0.1
        // give a step of 1.1; layer 0 has x = -0.1 and first argument ww - wb - 0.05, layer 1 has
        // x = 1.0 and ww - wb - 1.15.
        if (xd > 0.0f) {
            double width = winding.getBoundingWidth() + xd;
            double height = comp.getWindowHeight();
            for (int i = 0; i < comp.m; ++i) {
                double x = i * width - xd;
                Conductor elemtn = new TapeElement(ww - (x + wb + 1.5 * xd), 0.5 * height, xd, hb);
                comp.innerWindings.add(elemtn);
            }
        }
        // A positive total tape thickness adds one more strip, at the x the loop above would give
        // layer index comp.m, moved by xd plus half the tape thickness.
        double xtape = winding.getTotalTapeLayerThickness();
        if (xtape > 0.0) {
            double x = comp.m * (winding.getBoundingWidth() + xd) - xd;
            Conductor elemtn = new TapeElement(ww - (x + wb + xd + 0.5 * xtape), 0.5 * comp.getWindowHeight(), xtape, hb);
            comp.innerWindings.add(elemtn);
        }
    }

    /**
     * Returns {NL, m}. Either list may be null, and that side is then skipped; turn numbers passed
     * to conductorFabric run from 1 to N, so an inner and an outer conductor created in the same
     * step share a number. Errors go to comp and do not stop placement. For a non-foil winding, NL
     * of zero returns {0, 0} at once, and an alignment other than ALIGNED or HEXAGONAL throws
     * IllegalArgumentException.
     */
    int[] placeWindingsRectangularCrossSection(IErrormessageCollector comp, Winding winding, List<Conductor> innerWindings, List<Conductor> outerWindings, Bounds bounds, double hb, double wb, double hwtot, double ww, int N) {
        String transformerHint;
        // Any negative bobbin size or window bound only adds a message; the layout below still
        // runs with those values. For a Transformer the message gets an extra hint line.
        if (hb < 0.0 || wb < 0.0 || bounds.innerMinX < 0.0 || bounds.innerMaxX < 0.0 || bounds.innerMinY < 0.0 || bounds.outerMinY < 0.0 || bounds.outerMinX < 0.0 || bounds.outerMaxX < 0.0) {
            transformerHint = "";
            if (comp instanceof Transformer) {
                transformerHint = "\nMost likely, distance set between primary and secondary windings is too large.";
            }
            comp.addErrorMessage("Invalid winding window dimensions!" + transformerHint);
        }
        double radius_x = winding.getBoundingWidth() * 0.5;
        double spacing_x = winding.getXSpacing();
        double radius_y = winding.getBoundingHeight() * 0.5;
        double spacing_y = winding.getYSpacing();
        // Foil windings skip to the one-conductor-per-layer layout at the end of the method.
        if (!(winding instanceof WindingFoil)) {
            if (radius_y + spacing_y <= 0.0) {
                comp.addErrorMessage("Conductor must have a thickness greater than zero");
            }
            if (winding instanceof WindingRect && radius_x + spacing_x <= 0.0) {
                comp.addErrorMessage("Conductor must have a thickness greater than zero");
            }
            if (winding.getBoundingWidth() > ww - wb) {
                comp.addErrorMessage("Winding is too large for bobbin width!");
            }
            if (winding.getBoundingHeight() > hb) {
                comp.addErrorMessage("Winding is too loarge for bobbin height!");
            }
            // A concentrated arrangement uses half the bobbin height. Height plus one spacing is
            // divided by the pitch, because n conductors need n diameters but only n - 1 gaps.
            // Example: hb 10, radius_y 0.5, spacing_y 0.2 give floor(10.2 / 1.2) = 8 when
            // distributed, or floor(5.2 / 1.2) = 4 when concentrated.
            int NL = this.windingArrangement == WindingArrangement.CONCENTRATED ? (int) Math.floor((0.5 * hb + spacing_y) / (2.0 * radius_y + spacing_y)) : (int) Math.floor((hb + spacing_y) / (2.0 * radius_y + spacing_y));
            // Returning here also keeps a zero NL out of the divisions that compute m.
            if (NL == 0) {
                return new int[]{NL, 0};
            }
            boolean unEvenLayers = false;
            double InitDeltaX = spacing_x / 2.0;
            int m;
            // Solid rectangular and rectangular litz conductors take the aligned layer count
            // whatever the alignment setting.
            if (this.windingAlignment != WindingAlignment.ALIGNED && !(winding instanceof WindingSolidRectangular) && !(winding instanceof WindingRectLitz)) {
                if (this.windingAlignment != WindingAlignment.HEXAGONAL) {
                    throw new IllegalArgumentException();
                }
                double availableBobbinHeight = this.windingArrangement == WindingArrangement.CONCENTRATED ? 0.5 * hb : hb;
                // If the height also holds an extra half pitch, the offset layers of a hexagonal
                // stack still take NL conductors, so every layer is full and the aligned count
                // applies.
                if (availableBobbinHeight + spacing_y >= (double) NL * (2.0 * radius_y + spacing_y) + 0.5 * (2.0 * radius_y + spacing_y)) {
                    m = (int) Math.ceil(1.0 * N / (1.0 * NL));
                } else {
                    // hexagonal packing with layers alternating between NL and NL - 1 conductors
                    unEvenLayers = true;
                    // Each pass counts the whole layers that fit the remaining turns and carries
                    // half of them into the next pass, with windingsInFirstNextLayer tracking
                    // whether that next layer holds NL or NL - 1. The loop stops once the leftover
                    // fits, and one more layer is added for it. Example: N 20, NL 8 gives mCurrent
                    // 2, layersNeeded 2, windingsToPlace 1 against a limit of 8, so m = 3. That
                    // matches layers of 8, 7 and 8 holding 23 turns, while two layers hold only
                    // 15.
                    int mCurrent;
                    double windingsToPlace = N;
                    double windingsInFirstNextLayer = NL;
                    int layersNeeded = 0;
                    do {
                        mCurrent = (int) Math.floor(1.0 * windingsToPlace / (1.0 * NL));
                        layersNeeded += mCurrent;
                        if (windingsInFirstNextLayer == (double) NL) {
                            windingsToPlace = mCurrent / 2;
                            windingsInFirstNextLayer = mCurrent % 2 == 0 ? NL : NL - 1;
                            continue;
                        }
                        if (mCurrent % 2 == 0) {
                            windingsInFirstNextLayer = NL - 1;
                            windingsToPlace = mCurrent / 2;
                            continue;
                        }
                        windingsInFirstNextLayer = NL;
                        windingsToPlace = mCurrent / 2 + 1;
                    } while (windingsToPlace > windingsInFirstNextLayer);
                    m = layersNeeded + 1;
                }
            } else {
                m = (int) Math.ceil(1.0 * N / (1.0 * NL));
            }
            if (this.windingAlignment != WindingAlignment.ALIGNED && this.windingAlignment != WindingAlignment.HEXAGONAL) {
                throw new IllegalArgumentException();
            }
            // Aligned layers each take a full width plus spacing; hexagonal layers after the first
            // advance by sqrt(3) times the smaller radius. Example with both radii 0.5, no spacing
            // and m 3: aligned 3.0, hexagonal 1 + 2 * 0.866 = 2.73. Exceeding ww - wb only adds a
            // message.
            double totalWindingsWidth = this.windingAlignment == WindingAlignment.ALIGNED ? (double) m * 2.0 * radius_x + (double) m * spacing_x : 2.0 * radius_x + (double) (m - 1) * Math.sqrt(3.0) * Double.min(radius_x, radius_y) + (double) m * spacing_x;
            if (totalWindingsWidth > ww - wb) {
                comp.addErrorMessage("The selected number of windings cannot fit inside the core:\nWinding diameter: " + 2.0 * radius_y + "\nWinding spacing: " + spacing_y + "\nWindings that can fit per layer: " + NL + "\nRequired layers: " + m + "\nMax. possible layers: " + (int) Math.floor((ww - wb) / (2.0 * radius_y)));
            }
            int totPlaced = 0;
            // Centre j of a column sits at (2j - 1) * dy from the start edge, and column i at (2i
            // - 1) * dx from the bobbin edge. Starting half a spacing outside the bounds puts the
            // first centre exactly one radius inside: radius 0.5 and spacing 0.2 give innerMinY -
            // 0.1 + 0.6 = innerMinY + 0.5.
            double dy = radius_y + 0.5 * spacing_y;
            double dx = radius_x + spacing_x / 2.0;
            double startInnerMinY = bounds.innerMinY - 0.5 * spacing_y;
            double startOuterMinY = bounds.outerMinY - 0.5 * spacing_y;
            double startInnerMaxY = bounds.innerMaxY + 0.5 * spacing_y;
            double startOuterMaxY = bounds.outerMaxY + 0.5 * spacing_y;
            double dyOrig = dy;
            // Inner columns grow leftwards from innerMaxX and outer columns grow rightwards from
            // outerMinX. lastInner and lastOuter are reset for each layer and end up holding the
            // conductors made for that layer's final turn.
            for (int i = 1; i <= m; ++i) {
                Collection<Conductor> lastInner = null;
                Collection<Conductor> lastOuter = null;
                if (this.windingAlignment != WindingAlignment.ALIGNED && !(winding instanceof WindingSolidRectangular) && !(winding instanceof WindingRectLitz)) {
                    if (this.windingAlignment != WindingAlignment.HEXAGONAL) {
                        throw new IllegalArgumentException();
                    }
                    double single_radius;
                    // For a multi-filar winding, the nesting offset uses the radius of one strand
                    // rather than the width of the bundle.
                    if (winding instanceof WindingXFilar) {
                        Winding single_winding = ((WindingXFilar) winding).singleWinding;
                        single_radius = single_winding.getBoundingWidth() * 0.5;
                    } else {
                        single_radius = winding.getBoundingWidth() * 0.5;
                    }
                    double offset = 0.0;
                    // From the second layer on, the column pitch shrinks by r(1 - sqrt(3)/2) and
                    // an equal offset is applied, so columns nest into the previous layer's gaps;
                    // dx keeps this value for all later layers. Example: radius_x = r = 0.5 with
                    // no spacing gives dx 0.433 instead of 0.5.
                    if (i > 1) {
                        dx = radius_x - single_radius * (1.0 - Math.sqrt(3.0) / 2.0) + spacing_x;
                        offset = single_radius - single_radius * 0.5 * Math.sqrt(3.0);
                    }
                    // With uneven layers, even-numbered layers hold NL - 1 conductors. Even layers
                    // are also shifted vertically, by the strand radius when building upwards and
                    // by radius_y when building downwards.
                    double NLcurrent = unEvenLayers ? (double) (i % 2 == 0 ? NL - 1 : NL) : (double) NL;
                    int shift = i % 2 == 0 ? 1 : 0;
                    // In a distributed arrangement the last layer spreads its remaining turns by
                    // scaling dy by NLcurrent / remaining. Example: NLcurrent 8 with 4 turns left
                    // doubles dy.
                    if (i == m && this.windingArrangement == WindingArrangement.DISTRIBUTED) {
                        dy = 1.0 * NLcurrent / (double) (N - totPlaced) * dy;
                    }
                    // Both branches stop at the layer's capacity or once N turns are placed; only
                    // the y direction differs.
                    if (this.windingPositioning == WindingPositioning.FROMBOTTOM) {
                        int j = 1;
                        while (j <= NLcurrent && totPlaced < N) {
                            if (innerWindings != null) {
                                lastInner = winding.conductorFabric(bounds.innerMaxX - (double) (i * 2 - 1) * dx - offset, startInnerMinY + (double) shift * single_radius + (double) (j * 2 - 1) * dy, totPlaced + 1);
                                // The first turn's conductors, inner and outer alike, are marked
                                // as the winding start; conductors from conductorFabric that are
                                // not PhysicalConductor are left unmarked.
                                if (totPlaced == 0) {
                                    lastInner.stream().filter(c -> c instanceof PhysicalConductor).forEach(c -> ((PhysicalConductor) c).startEnd = PhysicalConductor.StartEnd.Start);
                                }
                                innerWindings.addAll(lastInner);
                            }
                            if (outerWindings != null) {
                                lastOuter = winding.conductorFabric(bounds.outerMinX + (double) (i * 2 - 1) * dx + offset, startOuterMinY + (double) shift * single_radius + (double) (j * 2 - 1) * dy, totPlaced + 1);
                                if (totPlaced == 0) {
                                    lastOuter.stream().filter(c -> c instanceof PhysicalConductor).forEach(c -> ((PhysicalConductor) c).startEnd = PhysicalConductor.StartEnd.Start);
                                }
                                outerWindings.addAll(lastOuter);
                            }
                            ++totPlaced;
                            ++j;
                        }
                    } else {
                        int j = 1;
                        while (j <= NLcurrent && totPlaced < N) {
                            if (innerWindings != null) {
                                lastInner = winding.conductorFabric(bounds.innerMaxX - (double) (i * 2 - 1) * dx - offset, startInnerMaxY - (double) shift * radius_y - (double) (j * 2 - 1) * dy, totPlaced + 1);
                                if (totPlaced == 0) {
                                    lastInner.stream().filter(c -> c instanceof PhysicalConductor).forEach(c -> ((PhysicalConductor) c).startEnd = PhysicalConductor.StartEnd.Start);
                                }
                                innerWindings.addAll(lastInner);
                            }
                            if (outerWindings != null) {
                                lastOuter = winding.conductorFabric(bounds.outerMinX + (double) (i * 2 - 1) * dx + offset, startOuterMaxY - (double) shift * radius_y - (double) (j * 2 - 1) * dy, totPlaced + 1);
                                if (totPlaced == 0) {
                                    lastOuter.stream().filter(c -> c instanceof PhysicalConductor).forEach(c -> ((PhysicalConductor) c).startEnd = PhysicalConductor.StartEnd.Start);
                                }
                                outerWindings.addAll(lastOuter);
                            }
                            ++totPlaced;
                            ++j;
                        }
                    }
                } else {
                    // Aligned layers always hold NL, with the same spreading of the last layer.
                    // InitDeltaX pushes every column a further half x spacing away from the bobbin
                    // edge.
                    if (i == m && this.windingArrangement == WindingArrangement.DISTRIBUTED) {
                        dy = 1.0 * (double) NL / (double) (N - totPlaced) * dy;
                    }
                    if (this.windingPositioning == WindingPositioning.FROMBOTTOM) {
                        int j = 1;
                        while (j <= NL && totPlaced < N) {
                            double yPos;
                            double xPos;
                            if (innerWindings != null) {
                                xPos = bounds.innerMaxX - (double) (i * 2 - 1) * dx - InitDeltaX;
                                yPos = startInnerMinY + (double) (j * 2 - 1) * dy;
                                lastInner = winding.conductorFabric(xPos, yPos, totPlaced + 1);
                                if (totPlaced == 0) {
                                    lastInner.stream().filter(c -> c instanceof PhysicalConductor).forEach(c -> ((PhysicalConductor) c).startEnd = PhysicalConductor.StartEnd.Start);
                                }
                                innerWindings.addAll(lastInner);
                            }
                            if (outerWindings != null) {
                                xPos = bounds.outerMinX + (double) (i * 2 - 1) * dx + InitDeltaX;
                                yPos = startOuterMinY + (double) (j * 2 - 1) * dy;
                                lastOuter = winding.conductorFabric(xPos, yPos, totPlaced + 1);
                                if (totPlaced == 0) {
                                    lastOuter.stream().filter(c -> c instanceof PhysicalConductor).forEach(c -> ((PhysicalConductor) c).startEnd = PhysicalConductor.StartEnd.Start);
                                }
                                outerWindings.addAll(lastOuter);
                            }
                            ++totPlaced;
                            ++j;
                        }
                    } else {
                        int j = 1;
                        while (j <= NL && totPlaced < N) {
                            if (innerWindings != null) {
                                lastInner = winding.conductorFabric(bounds.innerMaxX - (double) (i * 2 - 1) * dx - InitDeltaX, startInnerMaxY - (double) (j * 2 - 1) * dy, totPlaced + 1);
                                if (totPlaced == 0) {
                                    lastInner.stream().filter(c -> c instanceof PhysicalConductor).forEach(c -> ((PhysicalConductor) c).startEnd = PhysicalConductor.StartEnd.Start);
                                }
                                innerWindings.addAll(lastInner);
                            }
                            if (outerWindings != null) {
                                lastOuter = winding.conductorFabric(bounds.outerMinX + (double) (i * 2 - 1) * dx + InitDeltaX, startOuterMaxY - (double) (j * 2 - 1) * dy, totPlaced + 1);
                                if (totPlaced == 0) {
                                    lastOuter.stream().filter(c -> c instanceof PhysicalConductor).forEach(c -> ((PhysicalConductor) c).startEnd = PhysicalConductor.StartEnd.Start);
                                }
                                outerWindings.addAll(lastOuter);
                            }
                            ++totPlaced;
                            ++j;
                        }
                    }
                }
                // Marks the layer's final turn. If all N turns are now placed, its conductors
                // become the winding end. Otherwise they get LayerChange Top when building from
                // the bottom and Bottom when building from the top. Example for aligned layers
                // with N 20 and NL 8: turns 8 and 16 get a layer change and turn 20 is marked as
                // the end.
                if (lastInner != null) {
                    Consumer<PhysicalConductor> todo;
                    if (totPlaced == N) {
                        todo = c -> {
                            c.startEnd = PhysicalConductor.StartEnd.End;
                        };
                    } else {
                        PhysicalConductor.LayerChange changeDirection = this.windingPositioning == WindingPositioning.FROMBOTTOM ? PhysicalConductor.LayerChange.Top : PhysicalConductor.LayerChange.Bottom;
                        todo = c -> {
                            c.layerChange = changeDirection;
                        };
                    }
                    lastInner.stream().filter(c -> c instanceof PhysicalConductor).map(c -> (PhysicalConductor) c).forEach(todo);
                }
                // The outer side gets the same end or layer-change marking.
                if (lastOuter == null) continue;
                Consumer<PhysicalConductor> todo = null;
                if (totPlaced == N) {
                    todo = c -> {
                        c.startEnd = PhysicalConductor.StartEnd.End;
                    };
                } else {
                    PhysicalConductor.LayerChange changeDirection = this.windingPositioning == WindingPositioning.FROMBOTTOM ? PhysicalConductor.LayerChange.Top : PhysicalConductor.LayerChange.Bottom;
                    todo = c -> {
                        c.layerChange = changeDirection;
                    };
                }
                lastOuter.stream().filter(c -> c instanceof PhysicalConductor).map(c -> (PhysicalConductor) c).forEach(todo);
            }
            // Only checked when assertions are enabled.
            assert (totPlaced == N);
            return new int[]{NL, m};
        }
        // Every foil turn is its own layer of one conductor, so m equals N and the x spacing
        // separates the turns. The half-width comes from the rectangle width plus the isolation
        // thickness.
        int NL = 1;
        int m = N;
        WindingRect winding2 = (WindingRect) winding;
        radius_y = winding2.getWidth() * 0.5 + winding2.getIsolationThickness();
        spacing_y = winding2.getXSpacing();
        // Example: N 10, width 0.1 with no isolation and spacing 0.02 give 10 * 0.1 + 9 * 0.02 =
        // 1.18. A strip longer than the bobbin height also triggers the message.
        double totalWindingsWidth = (double) m * 2.0 * radius_y + (double) (m - 1) * spacing_y;
        if (totalWindingsWidth > ww - wb || winding2.getLength() > hb) {
            comp.addErrorMessage("The selected number of windings cannot fit inside the core:\nWinding diameter: " + 2.0 * radius_y + "\nWinding spacing: " + spacing_y + "\nWindings that can fit per layer: " + 1 + "\nRequired layers: " + m + "\nMax. possible layers: " + (int) Math.floor((ww - wb) / (2.0 * radius_y)));
        }
        int totPlaced = 0;
        double dx = radius_y + spacing_y / 2.0;
        Collection<Conductor> lastInner = null;
        Collection<Conductor> lastOuter = null;
        // Each inner turn is centred at mid-height of the inner bounds, and each outer turn at
        // outerMinY plus half the inner bounds' height. No layer-change marks are set here.
        for (int i = 1; i <= m; ++i) {
            if (innerWindings != null) {
                lastInner = winding2.conductorFabric(bounds.innerMaxX - (double) (i * 2 - 1) * dx + spacing_y / 2.0, bounds.innerMinY + (bounds.innerMaxY - bounds.innerMinY) * 0.5, totPlaced + 1);
                if (totPlaced == 0) {
                    lastInner.stream().filter(c -> c instanceof PhysicalConductor).forEach(c -> ((PhysicalConductor) c).startEnd = PhysicalConductor.StartEnd.Start);
                }
                innerWindings.addAll(lastInner);
            }
            if (outerWindings != null) {
                lastOuter = winding2.conductorFabric(bounds.outerMinX + (double) (i * 2 - 1) * dx + spacing_y / 2.0, bounds.outerMinY + (bounds.innerMaxY - bounds.innerMinY) * 0.5, totPlaced + 1);
                if (totPlaced == 0) {
                    lastOuter.stream().filter(c -> c instanceof PhysicalConductor).forEach(c -> ((PhysicalConductor) c).startEnd = PhysicalConductor.StartEnd.Start);
                }
                outerWindings.addAll(lastOuter);
            }
            ++totPlaced;
        }
        // Only the final turn's conductors receive the end mark.
        if (lastInner != null && totPlaced == N) {
            Consumer<PhysicalConductor> todo = c -> {
                c.startEnd = PhysicalConductor.StartEnd.End;
            };
            lastInner.stream().filter(c -> c instanceof PhysicalConductor).map(c -> (PhysicalConductor) c).forEach(todo);
        }
        if (lastOuter != null && totPlaced == N) {
            Consumer<PhysicalConductor> todo = c -> {
                c.startEnd = PhysicalConductor.StartEnd.End;
            };
            lastOuter.stream().filter(c -> c instanceof PhysicalConductor).map(c -> (PhysicalConductor) c).forEach(todo);
        }
        assert (totPlaced == N);
        return new int[]{1, m};
    }

    /**
     * Repeats the NL and m arithmetic without creating conductors and returns {NL, m}. The radius
     * depends on the winding type: half the wire diameter plus isolation for solid round, half the
     * diameter for litz round, the full winding thickness for foil and the full length for the
     * rectangular types. Any other type trips the assertion when assertions are enabled.
     */
    protected int[] calculateWindingsRectangularCrossSection(final MagneticComponent<Core> comp, Winding winding, List<Conductor> innerWindings, List<Conductor> outerWindings, double hb, double wb, double hwtot, double ww, int N) {
        int[] retValue = new int[2];
        boolean unEvenLayers = false;
        double spacing_x = winding.getXSpacing();
        double spacing_y = winding.getYSpacing();
        double radius = 0.0;
        if (winding instanceof WindingSolidRound) {
            radius = ((WindingSolidRound) winding).getWireDiameter() * 0.5 + ((WindingSolidRound) winding).getIsolationThickness();
        } else if (winding instanceof WindingLitzRound) {
            radius = ((WindingLitzRound) winding).getWireDiameter() * 0.5;
        } else if (winding instanceof WindingFoil) {
            WindingFoil fwind = (WindingFoil) winding;
            radius = fwind.getWindingThickness();
        } else if (winding instanceof WindingRectLitz) {
            radius = ((WindingRect) winding).getLength();
        } else {
            assert (winding instanceof WindingSolidRectangular);
            radius = ((WindingRect) winding).getLength();
        }
        int NL = this.windingArrangement == WindingArrangement.CONCENTRATED ? (int) Math.floor((0.5 * hb + spacing_y) / (2.0 * radius + spacing_y)) : (int) Math.floor((hb + spacing_y) / (2.0 * radius + spacing_y));
        int m = 0;
        switch (this.windingAlignment) {
            case ALIGNED: {
                m = (int) Math.ceil(1.0 * N / (1.0 * NL));
                break;
            }
            case HEXAGONAL: {
                // A non-zero y spacing is reported, but the counts are still computed.
                if (spacing_y > 0.0) {
                    comp.addErrorMessage("Wire spacing y must be zero for hexagonal arrangement!");
                }
                if (this.windingArrangement == WindingArrangement.CONCENTRATED) {
                    if (0.5 * hb + spacing_y >= (double) NL * (2.0 * radius + spacing_y) + 0.5 * (2.0 * radius + spacing_y)) {
                        m = (int) Math.ceil(1.0 * N / (1.0 * NL));
                        break;
                    }
                    unEvenLayers = true;
                } else {
                    if (hb + spacing_y >= (double) NL * (2.0 * radius + spacing_y) + 0.5 * (2.0 * radius + spacing_y)) {
                        m = (int) Math.ceil(1.0 * N / (1.0 * NL));
                        break;
                    }
                    unEvenLayers = true;
                }
                // Same halving loop as in the placement routine; here m accumulates the full
                // layers directly, and the final increment adds the layer for the leftover turns.
                double windingsToPlace = N;
                double windingsInFirstNextLayer = NL;
                int m_current;
                do {
                    m_current = (int) Math.floor(1.0 * windingsToPlace / (1.0 * NL));
                    m += m_current;
                    if (windingsInFirstNextLayer == (double) NL) {
                        windingsToPlace = m_current / 2;
                        windingsInFirstNextLayer = m_current % 2 == 0 ? (double) NL : (double) (NL - 1);
                        continue;
                    }
                    if (m_current % 2 == 0) {
                        windingsInFirstNextLayer = NL - 1;
                        windingsToPlace = m_current / 2;
                        continue;
                    }
                    windingsInFirstNextLayer = NL;
                    windingsToPlace = m_current / 2 + 1;
                } while (windingsToPlace > windingsInFirstNextLayer);
                ++m;
                break;
            }
            default: {
                throw new IllegalArgumentException();
            }
        }
        if (this.windingAlignment != WindingAlignment.ALIGNED && this.windingAlignment != WindingAlignment.HEXAGONAL) {
            throw new IllegalArgumentException();
        }
        // This width estimate leaves out the spacing that the placement routine adds per layer.
        double totalWindingsWidth = this.windingAlignment == WindingAlignment.ALIGNED ? (double) m * 2.0 * radius : 2.0 * radius + (double) (m - 1) * Math.sqrt(3.0) * radius;
        if (totalWindingsWidth > ww - wb) {
            comp.addErrorMessage("The selected number of windings cannot fit inside the core:\nWinding diameter: " + 2.0 * radius + "\nWinding spacing_y: " + spacing_y + "\nWindings that can fit per layer: " + NL + "\nRequired layers: " + m + "\nMax. possible layers: " + (int) Math.floor((ww - wb) / (2.0 * radius)));
        }
        retValue[0] = NL;
        retValue[1] = m;
        return retValue;
    }

    /**
     * Places the turns for one leg of a window given as a rectangle. On a U-type core with split
     * set, the left leg gets the larger half and the right leg the smaller, so 7 turns become 4
     * and 3; without split only the left leg is wound. On other cores only the centre leg is
     * wound, and every other leg gets an immutable empty list.
     */
    @Override
    public List<Conductor> place(Rectangle2D.Double window, UniqueLeg leg, boolean isUtype) {
        int turns = this.numberOfTurns.get(0);
        if (isUtype) {
            if (this.isSplit) {
                if (leg == UniqueLeg.LEFT) {
                    return this.placeRect(window, (int) Math.ceil((double) turns / 2.0));
                }
                if (leg == UniqueLeg.RIGHT) {
                    return this.placeRect(window, (int) Math.floor((double) turns / 2.0));
                }
            } else if (leg == UniqueLeg.LEFT) {
                return this.placeRect(window, turns);
            }
        } else if (leg == UniqueLeg.CENTER) {
            return this.placeRect(window, turns);
        }
        return Collections.emptyList();
    }

    /**
     * Builds bounds from the window and overrides the outer ones: outer columns start at window.x
     * + wb, and the bobbin height is centred vertically, so y 0, height 10 and hb 8 give outerMinY
     * 1 and outerMaxY 9. The inner list is passed as null, so conductors appear only in the
     * returned list, and error messages are printed to standard output.
     */
    private List<Conductor> placeRect(Rectangle2D.Double window, int turns) {
        ArrayList<Conductor> list = new ArrayList<Conductor>();
        Bounds bounds = new Bounds(window);
        double wb = this._bobbinDimensions.getBobbinWidth(window.width);
        double hb = this._bobbinDimensions.getBobbinHeight(window.height);
        double ww = (double) window.x + window.width;
        double hw = (double) window.y * 2.0 + window.height;
        bounds.outerMinX = (double) window.x + wb;
        bounds.outerMaxX = (double) window.x + window.width;
        bounds.outerMinY = (double) window.y + (window.height - hb) / 2.0;
        bounds.outerMaxY = bounds.outerMinY + hb;
        Winding winding = this.windings.get(0);
        this.placeWindingsRectangularCrossSection(s -> System.out.println((String) s), winding, null, list, bounds, hb, wb, hw, ww, turns);
        return list;
    }

    @Override
    public List<WindingAbstract> getLogicalWindings() {
        // Guava's copyOf throws NullPointerException on a null element; the raw Collection cast
        // skips the generic element type check.
        return ImmutableList.copyOf((Collection) this.windings);
    }

    @Override
    public Map<String, Integer> getWindingsAndTurns() {
        // Pairs each winding caption with the turn count at the same index, so numberOfTurns needs
        // at least as many entries as windings. Guava's builder throws IllegalArgumentException on
        // build if two windings share a caption.
        ImmutableMap.Builder<String, Integer> bl = ImmutableMap.builder();
        for (int i = 0; i < this.windings.size(); ++i) {
            String name = this.windings.get(i).getCaption();
            Integer turns = this.numberOfTurns.get(i);
            bl.put(name, turns);
        }
        return bl.build();
    }
}
