package gecko.geckomagnetics.magcomponent;

import gecko.geckomagnetics.BobbinDimensions;
import gecko.geckomagnetics.WindPosParams;
import gecko.geckomagnetics.WinderRectWindowSinglePhase;
import gecko.geckomagnetics.cores.ECore;
import gecko.geckomagnetics.windings.Winding;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Places the three phase windings of an EInductorThreePhase, one on each leg of the E core: the
 * windings list holds R (left leg), S (centre leg) and T (right leg), each with the same number of
 * turns. Each phase is placed once for every window side it passes: R on the outside of the left
 * leg and in the left window, S in both windows and in front of the centre leg, T in the right
 * window and on the outside of the right leg. In both windows x runs from the left leg face of
 * that window, and the two windings of a window share it, each in the half next to its own leg.
 */
public class WindingPlacementStratEInductorThreePhase extends AbstractWindingPlacementStrategyWithPosPararms {

    public WindingPlacementStratEInductorThreePhase(BobbinDimensions bobbinDimensions, int numberOfTurns, List<Winding> windings, WindPosParams posParams) {
        // All three phases get the same turn count.
        super(bobbinDimensions, Arrays.asList(numberOfTurns, numberOfTurns, numberOfTurns), windings, posParams);
    }

    @Override
    public void placeAllWindings(MagneticComponent comp) {
        EInductorThreePhase inductor = (EInductorThreePhase) comp;
        double hb = inductor.hb;
        double wb = inductor.wb;
        // Centres the bobbin height in the window.
        double hb_eff = (inductor.getWindowHeight() - hb) / 2;
        ECore core = inductor.core;
        double halfWindow = core.getWwParam() / 2;
        int N = inductor.N;

        Winding windingR = this.windings.get(0);
        Winding windingS = this.windings.get(1);
        Winding windingT = this.windings.get(2);

        inductor.leftWindingOuter = new ArrayList<>();
        inductor.rightWindingOuter = new ArrayList<>();
        inductor.middleWindingOuter = new ArrayList<>();
        inductor.leftMiddleInner = new ArrayList<>();
        inductor.rightMiddleInner = new ArrayList<>();
        inductor.leftMiddleInnerR = new ArrayList<>();
        inductor.leftMiddleInnerS = new ArrayList<>();
        inductor.rightMiddleInnerS = new ArrayList<>();
        inductor.rightMiddleInnerT = new ArrayList<>();

        WinderRectWindowSinglePhase winder = new WinderRectWindowSinglePhase(windingArrangement, windingAlignment, windingPositioning);
        Point2D.Double winding_spacing = new Point2D.Double(inductor.winding.getXSpacing(), inductor.winding.getYSpacing());
        // The half of a window next to its left leg, from the bobbin wall wb to the middle, and
        // the half next to its right leg.
        Rectangle2D.Double leftHalf = new Rectangle2D.Double(wb, hb_eff, halfWindow - wb, hb);
        Rectangle2D.Double rightHalf = new Rectangle2D.Double(halfWindow, hb_eff, halfWindow - wb, hb);

        // Outside the core each leg has half a window of room, as the mirroring and the drawing
        // assume.
        int[] NLm = winder.placeWindingsRectangularCrossSection(comp, windingR, inductor.leftWindingOuter, N, leftHalf, winding_spacing, true);
        winder.placeWindingsRectangularCrossSection(comp, windingS, inductor.middleWindingOuter, N, leftHalf, winding_spacing, true);
        winder.placeWindingsRectangularCrossSection(comp, windingT, inductor.rightWindingOuter, N, leftHalf, winding_spacing, true);

        winder.placeWindingsRectangularCrossSection(comp, windingR, inductor.leftMiddleInnerR, N, leftHalf, winding_spacing, true);
        winder.placeWindingsRectangularCrossSection(comp, windingS, inductor.leftMiddleInnerS, N, rightHalf, winding_spacing, false);
        winder.placeWindingsRectangularCrossSection(comp, windingS, inductor.rightMiddleInnerS, N, leftHalf, winding_spacing, true);
        winder.placeWindingsRectangularCrossSection(comp, windingT, inductor.rightMiddleInnerT, N, rightHalf, winding_spacing, false);

        // The windows as drawn; createMirroredWindings rebuilds them with the air gap conductors.
        inductor.leftMiddleInner.addAll(inductor.leftMiddleInnerR);
        inductor.leftMiddleInner.addAll(inductor.leftMiddleInnerS);
        inductor.rightMiddleInner.addAll(inductor.rightMiddleInnerS);
        inductor.rightMiddleInner.addAll(inductor.rightMiddleInnerT);

        inductor.m = NLm[1]; // number of winding layers
    }

}
