/*
 * Places the turns of a U inductor in the core window, then adds tape elements for inter-layer
 * spacing and insulation tape. A split inductor has its turns divided into two halves that are
 * placed separately and checked for fit. The second half's inner conductors are mirrored onto the
 * other leg. Every other U inductor is placed in one pass. In both branches, each inner tape
 * element sits at the outer element's x position mirrored across the window (ww − xo), at half the
 * window height and with height hb.
 */
package gecko.geckomagnetics.magcomponent;

import gecko.geckomagnetics.BobbinDimensions;
import gecko.geckomagnetics.WindPosParams;
import gecko.geckomagnetics.cores.UCore;
import gecko.geckomagnetics.windings.Conductor;
import gecko.geckomagnetics.windings.TapeElement;
import gecko.geckomagnetics.windings.Winding;

import java.util.ArrayList;
import java.util.List;

public class UInductorWindingPlacement extends InductorWStratRectCrossSection {

	public UInductorWindingPlacement(BobbinDimensions bobDim, int numberOfTurns, List<Winding> windings,	WindPosParams posParams) {
		super(bobDim, numberOfTurns, windings, posParams);
	}

	@Override
	public void placeAllWindings(MagneticComponent comp) {
		UInductor uind = (UInductor) comp;

		// temporary variable holders
		double windowHeight = uind.getWindowHeight();
		double widthWithIsolation = uind.winding.getBoundingWidth();
		UCore core = (UCore) comp.core;

		if (uind instanceof UInductorSplit) {
			UInductorSplit usplit = (UInductorSplit) uind;

			// Integer halving puts any odd turn on the first half, e.g. 7 turns give _N2 = 3 and
			// _N1 = 4.
			uind._N2 = numberOfTurns.get(0) / 2;
			uind._N1 = numberOfTurns.get(0) - uind._N2; // to account for odd turns number we start with a higher number first
			
			// The returned array holds turns per layer at index 0 and the number of layers at
			// index 1.
			int[] NLm1 = placeWindingsRectangularCrossSection(uind, uind.winding, uind.innerWindings, uind.outerWindings, core.bounds,  uind.hb, uind.wb, windowHeight, core.getWindowWidth(), uind._N1);
			uind.NL1 = NLm1[0];
			uind.m1 = NLm1[1];

			// Kept local because these conductors are only added to the component after mirroring
			// at the end.
			ArrayList<Conductor> innerWindings2 = new ArrayList<Conductor>();
			int[] NLm2 = placeWindingsRectangularCrossSection(uind, uind.winding, innerWindings2, usplit.outerWindings2, core.bounds, uind.hb, uind.wb, windowHeight, core.getWindowWidth(), uind._N2);
			uind.NL2 = NLm2[0];
			uind.m2 = NLm2[1];

			// Both halves share the window width between the bobbin walls. For example, m1 = 3, m2
			// = 2 and a bounding width of 1.2 need 6.0; if the space is 5.0, the error reports at
			// most floor(5/1.2) = 4 layers. Placement still continues after the message.
			if ((uind.m1 + uind.m2) * widthWithIsolation > core.getWindowWidth() - 2 * uind.wb) {
				comp.addErrorMessage(
						"The selected number of windings cannot fit inside the core:\n" + 
						"Winding diameter (incl. spacing): " + widthWithIsolation + "\n" +
						"Windings that can fit per layer: " + uind.NL1 + "\n" +
						"Required layers (total): " + (uind.m1 + uind.m2) + "\n" +
						"Max. possible layers: " + (int) Math.floor((core.getWindowWidth() - 2 * uind.wb) / widthWithIsolation));
			}
			
			Winding winding = uind.winding;
			double wb = uind.wb;
			double hb = uind.hb;
			double ww = uind.getWindowWidth();
			
			float xd = winding.getXSpacing();
			// One spacer of width xd is added per layer. For example, with xd = 0.2, bounding
			// width 1.0, wb = 0.5 and i = 1: xo = 0.5 + 1.2 + 0.1 = 1.8, and the inner x is ww −
			// (1.0 + 0.5 + 0.3) = ww − 1.8.
			if(xd > 0) {
				double width = winding.getBoundingWidth() + xd;
				double height = uind.getWindowHeight();
				for (int i = 0; i < uind.m1; i++) {
					double xi = i * width - xd;
					double xo = wb + i * width + 0.5 * xd;
					Conductor elemtni = new TapeElement(ww - (xi + wb + 1.5 * xd), 0.5 * height, xd, hb);
					Conductor elemtno = new TapeElement(xo, 0.5 * height, xd, hb);
					uind.innerWindings.add(elemtni);
					uind.outerWindings.add(elemtno);
				}
				for (int i = 0; i < uind.m2; i++) {
					double xi = i * width - xd;
					double xo = wb + i * width + 0.5 * xd;
					Conductor elemtni = new TapeElement(ww - (xi + wb + 1.5 * xd), 0.5 * height, xd, hb);
					Conductor elemtno = new TapeElement(xo, 0.5 * height, xd, hb);
					innerWindings2.add(elemtni);
					usplit.outerWindings2.add(elemtno);
				}
			}

			// A single tape element is placed just past the last layer, at xo = wb + m1·(bounding
			// width + xd) + xtape/2, with its inner copy again at ww − xo.
			double xtape = winding.getTotalTapeLayerThickness();
			if(xtape > 0) { // if there is a tape layer
				double xi = uind.m1 * (winding.getBoundingWidth() + xd) - xd;
				double xo = wb + uind.m1 * (winding.getBoundingWidth() + xd) + 0.5 * xtape;
				Conductor elemtni = new TapeElement(ww - (xi + wb + xd + 0.5 * xtape), 0.5 * comp.getWindowHeight(), xtape, hb);
				Conductor elemtno = new TapeElement(xo, 0.5 * comp.getWindowHeight(), xtape, hb);
				comp.innerWindings.add(elemtni);
				uind.outerWindings.add(elemtno);
				// The second half gets its tape element only if it has at least one layer, so a
				// split with _N2 = 0 adds none.
				if(uind.m2 > 0) {
					xi = uind.m2 * (winding.getBoundingWidth() + xd) - xd;
					xo = wb + uind.m2 * (winding.getBoundingWidth() + xd) + 0.5 * xtape;
					elemtni = new TapeElement(ww - (xi + wb + xd + 0.5 * xtape), 0.5 * comp.getWindowHeight(), xtape, hb);
					elemtno = new TapeElement(xo, 0.5 * comp.getWindowHeight(), xtape, hb);
					innerWindings2.add(elemtni);
					usplit.outerWindings2.add(elemtno);
				}
			}

			// mirror the second half of the inner windings onto the second leg
			for(Conductor winding2: innerWindings2) {
				// Reflects x within the core's inner bounds as innerMaxX − (x − innerMinX), e.g.
				// innerMinX 2, innerMaxX 10 and x 3 give 9.
				Conductor windingTransformed = winding2.copy(((winding2.x - core.bounds.innerMinX) * -1) + core.bounds.innerMaxX, winding2.y);
				uind.innerWindings.add(windingTransformed);
				windingTransformed.onSecondLeg = true;
			}

		} else { // all other U inductors
			// Only the first entry of the turn list is used for a non-split inductor.
			int[] NLm = placeWindingsRectangularCrossSection(uind, uind.winding, uind.innerWindings, uind.outerWindings, core.bounds,  uind.hb, uind.wb, windowHeight, core.getWindowWidth(), numberOfTurns.get(0));
			uind.NL = NLm[0];
			uind.m = NLm[1];
			
			Winding winding = uind.winding;
			double wb = uind.wb;
			double hb = uind.hb;
			double ww = uind.getWindowWidth();
			
			float xd = winding.getXSpacing();
			if(xd > 0) {
				double width = winding.getBoundingWidth() + xd;
				double height = uind.getWindowHeight();
				for (int i = 0; i < uind.m; i++) {
					double xi = i * width - xd;
					double xo = wb + i * width + 0.5 * xd;
					Conductor elemtni = new TapeElement(ww - (xi + wb + 1.5 * xd), 0.5 * height, xd, hb);
					Conductor elemtno = new TapeElement(xo, 0.5 * height, xd, hb);
					uind.innerWindings.add(elemtni);
					uind.outerWindings.add(elemtno);
				}
			}

			double xtape = winding.getTotalTapeLayerThickness();
			if(xtape > 0) { // if there is a tape layer
				double xi = uind.m * (winding.getBoundingWidth() + xd) - xd;
				double xo = wb + uind.m * (winding.getBoundingWidth() + xd) + 0.5 * xtape;
				Conductor elemtni = new TapeElement(ww - (xi + wb + xd + 0.5 * xtape), 0.5 * comp.getWindowHeight(), xtape, hb);
				Conductor elemtno = new TapeElement(xo, 0.5 * comp.getWindowHeight(), xtape, hb);
				comp.innerWindings.add(elemtni);
				uind.outerWindings.add(elemtno);	
			}
		}

	}

}
