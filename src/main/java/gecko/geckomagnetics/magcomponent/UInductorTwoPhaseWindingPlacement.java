/*
 * Places two windings, each with the same turn count, into the U-core windows of a two-phase
 * inductor. Each winding is laid out twice with a shared single-phase winder: the first winding in
 * two rectangles starting at the bobbin width, and the second in one rectangle starting at the
 * core's half window-width parameter and one starting at the bobbin width. The resulting
 * conductors are then sorted into the inductor's inner and outer lists. All of them get current
 * into the plane, and the first winding's conductors are flagged as lying on the second leg.
 */
package gecko.geckomagnetics.magcomponent;

import gecko.geckomagnetics.BobbinDimensions;
import gecko.geckomagnetics.WindPosParams;
import gecko.geckomagnetics.WinderRectWindowSinglePhase;
import gecko.geckomagnetics.cores.UCore;
import gecko.geckomagnetics.windings.Conductor;
import gecko.geckomagnetics.windings.Winding;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UInductorTwoPhaseWindingPlacement extends AbstractWindingPlacementStrategyWithPosPararms {

	public UInductorTwoPhaseWindingPlacement(BobbinDimensions bobbinDimensions, int numberOfWindings, List<Winding> windings,	WindPosParams posParams) {
		// The single turn count is repeated once per winding, giving the base class one entry for
		// each of the two windings.
		super(bobbinDimensions, Arrays.asList(numberOfWindings, numberOfWindings), windings, posParams);
	}

	@Override
	public void placeAllWindings(MagneticComponent comp) {
		UInductorTwoPhase inductor = (UInductorTwoPhase) comp;
		// temporary variable holders
		double hb = inductor.hb;
		double wb = inductor.wb;
		double windowHeight = inductor.getWindowHeight();
		inductor.getWindingsWidth();
		// Vertical offset that centres a bobbin of height hb in the window, e.g. window height 20
		// and hb 16 give 2.
		double hb_eff = (windowHeight - hb) / 2;

		Winding windingLeft = this.windings.get(0);
		Winding windingRight = this.windings.get(1);
		windingLeft.setWindingIdNumber(1);
		windingRight.setWindingIdNumber(2);
		
		// Cleared so that calling this again does not pile new inner conductors on top of old
		// ones.
		inductor.innerWindings.clear();

		WinderRectWindowSinglePhase winder = new WinderRectWindowSinglePhase(windingArrangement, windingAlignment, windingPositioning);
		UCore core = inductor.core;
		int N = inductor.N;
		Point2D.Double winding_spacing = new Point2D.Double(inductor.winding.getXSpacing(), inductor.winding.getYSpacing());
		// The rectangle is x = wb, y = hb_eff, width = half the core window parameter minus wb,
		// and height = hb.
		Rectangle2D.Double window = new Rectangle2D.Double(wb, hb_eff, core.getWwParam() / 2 - wb, hb);
		
		ArrayList<Conductor> leftWindingOuter = new ArrayList<Conductor>();
		// Only this call's result is kept; its second entry later becomes the inductor's layer
		// count m.
		int[] NLm_leftOuter = winder.placeWindingsRectangularCrossSection(comp, windingLeft, leftWindingOuter, N, window, winding_spacing, true);

		// Each placement resets the shared rectangle from the fixed numbers, so no placement
		// depends on what the previous call left in it.
		window.setRect(wb, hb_eff, core.getWwParam() / 2 - wb, hb);
		List<Conductor> leftWindingInner = new ArrayList<Conductor>();
		winder.placeWindingsRectangularCrossSection(comp, windingLeft, leftWindingInner, N, window, winding_spacing, true);
		
		window.setRect(core.getWwParam() / 2, hb_eff, core.getWwParam() / 2 - wb, hb);
		List<Conductor> rightWindingInner = new ArrayList<Conductor>();
		// This is the only placement that passes false as the last flag.
		winder.placeWindingsRectangularCrossSection(comp, windingRight, rightWindingInner, N, window, winding_spacing, false);

		window.setRect(wb, hb_eff, core.getWwParam() / 2 - wb, hb);
		ArrayList<Conductor> rightWindingOuter = new ArrayList<Conductor>();
		winder.placeWindingsRectangularCrossSection(comp, windingRight, rightWindingOuter, N, window, winding_spacing, true);
		
		inductor.m = NLm_leftOuter[1]; // number of winding layers in outer windings
		// Only the conductors of the first winding are marked onSecondLeg.
		for (Conductor w: leftWindingInner) {
			w.setCurrentDirectionIntoPlane();
			w.onSecondLeg = true;
			inductor.innerWindings.add(w);
		}
		for (Conductor w: rightWindingInner) {
			w.setCurrentDirectionIntoPlane();
			inductor.innerWindings.add(w);
		}
		for (Conductor w: rightWindingOuter) {
			w.setCurrentDirectionIntoPlane();
			inductor.outerWindings.add(w);
		}
		for (Conductor w: leftWindingOuter) {
			w.setCurrentDirectionIntoPlane();
			w.onSecondLeg = true;
			inductor.outerWindings.add(w);
		}
	}

}
