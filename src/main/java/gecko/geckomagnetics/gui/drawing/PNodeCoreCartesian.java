/*
 * Draws a rectangular magnetic core cross-section as a Piccolo node tree: the core outline,
 * bobbins placed in its windows, winding drawings inside each bobbin, hb/wb dimension labels and
 * optional pin arrow labels. Callers build the node from a CoreRect, then call the attach-bobbin
 * method for the core layout, then the matching attach-windings method. The windings methods look
 * bobbins up by position in _bobbins, so they depend on the order in which the bobbin method
 * appended them and on the list being empty before that call. Each bobbin method, once its core
 * check passes, also gathers the distance labels found inside the bobbins into _measurements.
 */
package gecko.geckomagnetics.gui.drawing;

import gecko.geckomagnetics.IMultiAirGaps;
import gecko.geckomagnetics.cores.CoreRect;
import gecko.geckomagnetics.cores.CoreType;
import gecko.geckomagnetics.cores.ECoreMultiGap;
import gecko.geckomagnetics.cores.ECoreThreeGaps;
import gecko.geckomagnetics.cores.EICoreThreeGaps;
import gecko.geckomagnetics.cores.UCore;
import gecko.geckomagnetics.windings.Conductor;
import gecko.geckomagnetics.windings.PhysicalConductor;
import gecko.ui.helpers.ColorMapper;

import java.awt.BasicStroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.piccolo2d.PNode;
import org.piccolo2d.util.PBounds;

/*
U cores use 2 sets of windings and bobbin, one on the middle leg and one on top and bottom
*/
public class PNodeCoreCartesian extends PNode {
	List<PNode> _corePieces;
	List<PNodeBobbin> _bobbins;
	CoreRect _coreRect;
	public PNode _corePiece;
	/**
	 * Keys are "bob" plus the bobbin's list index plus the label's toString(), so the TreeMap
	 * sorts them by bobbin. An equal key replaces the earlier entry.
	 */
	private Map<String, PNodeDistanceLabel> _measurements = new TreeMap<>(); // A map of measurements, index by name
	/**
	 * Rebuilt by every attach-bobbin method, which first removes the previous pair from this node
	 * so that only one hb and one wb label are shown.
	 */
	public PNodeDistanceLabel _label_hb, _label_wb;
	private final PNodeWindingCreator _windingCreator;
	/**
	 * When true, the windings methods add pin arrow labels and flip the windings whose pin
	 * direction matches the bobbin's side.
	 */
	public boolean manuview=false;
	/**
	 * Passed unchanged to the winding creator by attachWindings and attachWindingsU.
	 */
	Set<Integer> selidx;
	
	/**
	 * Only the core outline is added here. _bobbins stays empty until an attach-bobbin method
	 * runs, and the windings methods index into that list.
	 */
	public PNodeCoreCartesian(CoreRect core) {
		_coreRect = core;
		_bobbins = new ArrayList<PNodeBobbin>();
		_corePiece = PNodeCorePiece.EU_new(_coreRect);
		addChild(_corePiece);
		_windingCreator = new PNodeWindingCreator();
	}

	/**
	 * Places the standard pair of U-core bobbins. With split, it moves the first bobbin one leg
	 * plus one window to the left and inserts a third bobbin around the middle position.
	 */
	public void attachBobbinU(double hb, double wb, boolean measurement, boolean split) {
		attachBobbins(hb, wb, measurement);
		if (split) {
			_bobbins.get(0).translate(-_coreRect.getOuterLegWidth() - _coreRect.getWindowWidth(), 0);
			// Starting from [first, second], this append and the insert below leave [first,
			// center, second, second]. Indices 2 and 3 are the same node, and attachWindingsU
			// reads indices 0, 1 and 2 in split mode.
			_bobbins.add(_bobbins.get(1));
			//create a new bobbin for the new position
			double window_height = _coreRect.getWindowHeight();
			PNodeBobbin center_bobbin = new PNodeBobbin(window_height, _coreRect.getWindowWidth(), wb, hb, false, false);
			// Uses the same vertical flip as attachBobbins: y becomes 2*centerY - y, then the yoke
			// thickness (total height minus window height, halved) is added. This keeps the center
			// bobbin level with the others.
			double yTranslate = 0.5 * (_coreRect.getTotalCoreHeight() - _coreRect.getWindowHeight())
					+ 2 * center_bobbin.getBounds().getCenterY();
			center_bobbin.transformBy(
					new AffineTransform(1.0, 0.0, 0.0, -1.0, _coreRect.getOuterLegWidth(), yTranslate));
			_bobbins.add(1,center_bobbin);
			addChild(center_bobbin);
		}
	}

	//A U core 2 phase gets a bobbin on the middle leg and
	//half-width bobbins on the left and right
	public void attachBobbinUTwoPhase(double hb, double wb, boolean measurement) {
		// Does nothing for any core that is not a UCore, so no bobbins are added and no labels are
		// rebuilt.
		if (_coreRect instanceof UCore) {
			double window_height = _coreRect.getWindowHeight();
			double effective_window_width = _coreRect.getWindowWidth() / 2;
			double core_thickness = _coreRect.getTParam();
			removeChild(_label_hb);
			removeChild(_label_wb);
			//Create the central bob
			PNodeBobbin middle_bobbin = new PNodeBobbin(window_height, _coreRect.getWindowWidth(), wb, hb, false, false);
			PBounds glbBounds = middle_bobbin.getBounds();
			middle_bobbin.transformBy(new AffineTransform(1.0, 0.0, 0.0, -1.0, _coreRect.getOuterLegWidth(),
					glbBounds.getCenterY() * 2 + core_thickness));
	
			// Assumes the bobbin's stroke is a BasicStroke. The side bobbins reuse its width but
			// with butt caps and round joins.
			float line_width = ((BasicStroke) middle_bobbin.getStroke()).getLineWidth();
			BasicStroke stroke = new BasicStroke(line_width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND);
	
			//Create left bob
			PNodeBobbin left_bobbin = new PNodeBobbin(window_height, effective_window_width, wb, hb, false, true);
			glbBounds = left_bobbin.getBounds();
			left_bobbin.setStroke(stroke);
			// A vertical flip into the window. The x shift of width plus wb, minus the line width,
			// moves the half-width bobbin to the left of the origin, outside the left leg.
			left_bobbin.transformBy(new AffineTransform(1.0, 0.0, 0.0, -1.0, -glbBounds.getWidth() - wb + line_width, glbBounds.getCenterY()
					* 2 + core_thickness));

	
			//Create right bob
			PNodeBobbin right_bobbin = new PNodeBobbin(window_height, effective_window_width, wb, hb, false, true);
			glbBounds = right_bobbin.getBounds();
			right_bobbin.setStroke(stroke);
			// A scale of -1 on both axes mirrors the right bobbin horizontally as well. The shift
			// of width plus W plus wb moves it past the right edge of the core.
			right_bobbin.transformBy(new AffineTransform(-1.0, 0.0, 0.0, -1.0, glbBounds.getWidth() + _coreRect.getWParam() + wb, glbBounds.getCenterY()
					* 2 + core_thickness));
	
			// Arrow-head size follows the larger of the two window measures. For example, window
			// height 40 and width 10 give max(1.0, 0.5) = 1.0.
			double lable_triangle_width = Math.max(window_height / 40, _coreRect.getWindowWidth() / 20);
			// The hb label spans the bobbin height centered in the window. The wb label runs along
			// the bottom edge of the bobbin, from x = ww - wb to ww.
			_label_hb = new PNodeDistanceLabel(new Point2D.Double(0, (window_height - hb) / 2),
					new Point2D.Double(0, (window_height + hb) / 2), " hb ", lable_triangle_width);
			_label_wb = new PNodeDistanceLabel(new Point2D.Double(_coreRect.getWindowWidth() - wb, (window_height - hb) / 2),
					new Point2D.Double(_coreRect.getWindowWidth(), (window_height - hb) / 2), " wb ", lable_triangle_width);
	
			if (_coreRect instanceof UCore) {
				_label_hb.setDistance((_coreRect.getWindowWidth() - wb) * 0.3);
			} else {
				_label_hb.setDistance(-_coreRect.getOuterLegWidth() * 1.3);
			}
			if (_coreRect instanceof IMultiAirGaps) {
				_label_wb.setDistance((_coreRect.getTParam() * 1.1 + window_height - hb) * 0.5);
			} else {
				_label_wb.setDistance(_coreRect.getTParam() * 1.1 + (window_height - hb) / 2);
			}
			addChild(_label_hb);
			addChild(_label_wb);
	
			_label_hb.setVisible(measurement);
			_label_wb.setVisible(measurement);
			// The label offset uses TParam itself, halved for multi-gap cores. For example, TParam
			// 4 gives 2 on a multi-gap core and 4 otherwise.
			core_thickness = _coreRect.getTParam();
			if (_coreRect instanceof IMultiAirGaps) {
				core_thickness *= 0.5;
			}
			_label_wb.translate(_coreRect.getOuterLegWidth() - _coreRect.getWindowWidth() + wb, core_thickness);	
	
			// The horizontal offset of the hb label depends on the U-core variant. Only the
			// round-block and 6-gap types differ from the shared default.
			if (_coreRect.getType() == CoreType.UU_CYLINDER_ROUND_BLOCK) {
				_label_hb.translate(-_coreRect.getOuterLegWidth() / 2 - wb, core_thickness);
			} else if (_coreRect.getType() == CoreType.UU_MULTIGAP) {
				_label_hb.translate(-_coreRect.getWindowWidth() + 2 * wb, core_thickness);
			} else if (_coreRect.getType() == CoreType.UU_6GAPS) {
				_label_hb.translate(-_coreRect.getOuterLegWidth() - _coreRect.getWindowWidth() / 2 - wb, core_thickness);
			} else if (_coreRect.getType() == CoreType.UU_2GAPS) {
				_label_hb.translate(-_coreRect.getWindowWidth() + 2 * wb, core_thickness);
			} else {
				_label_hb.translate(-_coreRect.getWindowWidth() + 2 * wb, core_thickness);
			}
	
			// The order left, middle, right is the one attachWindingsUTwoPhase relies on when it
			// reads indices 0, 1 and 2.
			_bobbins.add(left_bobbin);
			_bobbins.add(middle_bobbin);
			_bobbins.add(right_bobbin);
	
			int bob_count = 0;
	
			// bob_count numbers every entry in _bobbins, including any left from an earlier call,
			// so keys match list positions.
			for (PNode bobbin : _bobbins) {
				for (Object aMeas : bobbin.getAllNodes()) {
					if (aMeas instanceof PNodeDistanceLabel) {
						_measurements.put("bob" + (bob_count) + (aMeas), (PNodeDistanceLabel) aMeas);
					}
				}
				bob_count++;
			}
	
			for (PNode bobbin : _bobbins) {
				addChild(bobbin);
			}
	
		}
	}
	
	//A E core tri phase gets two bobbins in the inner windows and
	//half-width bobbins on the outer legs
	public void attachBobbinEThreePhase(double hb, double wb, boolean measurement) {
		// Only three-gap E, EI and multi-gap E cores get this layout. Other cores leave the node
		// unchanged.
		if (_coreRect instanceof ECoreThreeGaps || _coreRect instanceof EICoreThreeGaps || _coreRect instanceof ECoreMultiGap) {
			double window_height = _coreRect.getWindowHeight();
			double effective_window_width = _coreRect.getWindowWidth() / 2;
			double core_thickness = _coreRect.getTParam();
			removeChild(_label_hb);
			removeChild(_label_wb);
			PNodeBobbin leftInner_bobbin = new PNodeBobbin(window_height, _coreRect.getWindowWidth(), wb, hb, false, false);
			PBounds glbBounds = leftInner_bobbin.getBounds();
	
			float line_width = ((BasicStroke) leftInner_bobbin.getStroke()).getLineWidth();
			leftInner_bobbin.transformBy(new AffineTransform(1.0, 0.0, 0.0, -1.0, _coreRect.getOuterLegWidth(),
					glbBounds.getCenterY() * 2 + core_thickness));
			PNodeBobbin leftOuter_bobbin = new PNodeBobbin(window_height, effective_window_width, wb, hb, false, true);
			BasicStroke stroke = new BasicStroke(line_width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND);
			leftOuter_bobbin.setStroke(stroke);
			glbBounds = leftOuter_bobbin.getBounds();
			leftOuter_bobbin.transformBy(new AffineTransform(1.0, 0.0, 0.0, -1.0, -glbBounds.getWidth() - wb + line_width, glbBounds.getCenterY()
					* 2 + core_thickness));
			PNodeBobbin rightInner_bobbin = new PNodeBobbin(window_height, _coreRect.getWindowWidth(), wb, hb, false, false);
			glbBounds = rightInner_bobbin.getBounds();
			// The right inner bobbin starts past the left leg, the first window and the middle
			// leg, so it sits in the second window.
			rightInner_bobbin.transformBy(new AffineTransform(1.0, 0.0, 0.0, -1.0, _coreRect.getOuterLegWidth()+ _coreRect.getWindowWidth() + _coreRect.getWmParam(), glbBounds.getCenterY()
					* 2 + core_thickness));
			PNodeBobbin rightOuter_bobbin = new PNodeBobbin(window_height, effective_window_width, wb, hb, false, true);
			rightOuter_bobbin.setStroke(stroke);
			glbBounds = rightOuter_bobbin.getBounds();
			// Mirrored on both axes like the U two-phase right bobbin. Subtracting the line width
			// here lets its outline overlap the core edge by one stroke.
			rightOuter_bobbin.transformBy(new AffineTransform(-1.0, 0.0, 0.0, -1.0, glbBounds.getWidth() + _coreRect.getWParam() + wb - line_width, glbBounds.getCenterY()
					* 2 + core_thickness));
			double lable_triangle_width = Math.max(window_height / 40, _coreRect.getWindowWidth() / 20);
			_label_hb = new PNodeDistanceLabel(new Point2D.Double(0, (window_height - hb) / 2),
					new Point2D.Double(0, (window_height + hb) / 2), " hb ", lable_triangle_width);
			_label_wb = new PNodeDistanceLabel(new Point2D.Double(_coreRect.getWindowWidth() - wb, (window_height - hb) / 2),
					new Point2D.Double(_coreRect.getWindowWidth(), (window_height - hb) / 2), " wb ", lable_triangle_width);
	
			if (_coreRect instanceof UCore) {
				_label_hb.setDistance((_coreRect.getWindowWidth() - wb) * 0.3);
			} else {
				_label_hb.setDistance(-_coreRect.getOuterLegWidth() * 1.3);
			}
			if (_coreRect instanceof IMultiAirGaps) {
				_label_wb.setDistance((_coreRect.getTParam() * 1.1 + window_height - hb) * 0.5);
			} else {
				_label_wb.setDistance(_coreRect.getTParam() * 1.1 + (window_height - hb) / 2);
			}
			addChild(_label_hb);
			addChild(_label_wb);
	
			_label_hb.setVisible(measurement);
			_label_wb.setVisible(measurement);
			// The wb label moves into the first window. The hb label below moves left by wb so
			// that it sits beside the bobbin.
			_label_wb.translate(_coreRect.getOuterLegWidth() , core_thickness);
	
			_label_hb.translate(0 - wb, core_thickness);
	
			// The order left outer, left inner, right inner, right outer is what
			// attachWindingsEThreePhase reads as indices 0 to 3.
			_bobbins.add(leftOuter_bobbin);
			_bobbins.add(leftInner_bobbin);
			_bobbins.add(rightInner_bobbin);
			_bobbins.add(rightOuter_bobbin);
	
			int bob_count = 0;
	
			for (PNode bobbin : _bobbins) {
				for (Object aMeas : bobbin.getAllNodes()) {
					if (aMeas instanceof PNodeDistanceLabel) {
						_measurements.put("bob" + (bob_count) + (aMeas), (PNodeDistanceLabel) aMeas);
					}
				}
				bob_count++;
			}
	
			for (PNode bobbin : _bobbins) {
				addChild(bobbin);
			}
		}
	}


	/**
	 * Builds two full-window bobbins flipped into the window, then moves one to the opposite
	 * window. For U cores, the first is mirrored and the second shifted left; for other cores, the
	 * second is both mirrored and shifted.
	 */
	public void attachBobbins(double hb, double wb, boolean measurement) {
		if (_coreRect != null) {
			double window_height = _coreRect.getWindowHeight();
			double effective_window_width = _coreRect.getWindowWidth();
			if (_coreRect instanceof UCore) {
				effective_window_width -= wb;
			}
			PNodeBobbin first_bobbin = new PNodeBobbin(window_height, _coreRect.getWindowWidth(), wb, hb, false, true);
			PBounds glbBounds;
	
			removeChild(_label_hb);
			removeChild(_label_wb);
	
			double lable_triangle_width = Math.max(window_height / 40, _coreRect.getWindowWidth() / 20);
			_label_hb = new PNodeDistanceLabel(new Point2D.Double(0, (window_height - hb) / 2),
					new Point2D.Double(0, (window_height + hb) / 2), " hb ", lable_triangle_width);
			_label_wb = new PNodeDistanceLabel(new Point2D.Double(_coreRect.getWindowWidth() - wb, (window_height - hb) / 2),
					new Point2D.Double(_coreRect.getWindowWidth(), (window_height - hb) / 2), " wb ", lable_triangle_width);
	
			if (_coreRect instanceof UCore) {
				_label_hb.setDistance((_coreRect.getWindowWidth() - wb) * 0.3);
			} else {
				_label_hb.setDistance(-_coreRect.getOuterLegWidth() * 1.3);
			}
			if (_coreRect instanceof IMultiAirGaps) {
				_label_wb.setDistance((_coreRect.getTParam() * 1.1 + window_height - hb) * 0.5);
			} else {
				_label_wb.setDistance(_coreRect.getTParam() * 1.1 + (window_height - hb) / 2);
			}
			addChild(_label_hb);
			addChild(_label_wb);
	
			_label_hb.setVisible(measurement);
			_label_wb.setVisible(measurement);
	
			// The thickness of one yoke. For example, total height 30 and window height 20 give 5.
			double core_thickness = (_coreRect.getTotalCoreHeight() - _coreRect.getWindowHeight()) / 2;
	
			glbBounds = first_bobbin.getBounds();
			// The matrix maps y to 2*centerY - y + core_thickness. With bounds from y 0 to 20
			// (center 10) and thickness 5, y 0 goes to 25 and y 20 goes to 5, so the bobbin fills
			// the window below the yoke.
			first_bobbin.transformBy(new AffineTransform(1.0, 0.0, 0.0, -1.0, _coreRect.getOuterLegWidth(),
					glbBounds.getCenterY() * 2 + core_thickness));
	
			PNodeBobbin second_bobbin = new PNodeBobbin(window_height, _coreRect.getWindowWidth(), wb, hb, false, true);
			glbBounds = second_bobbin.getBounds();
			second_bobbin.transformBy(new AffineTransform(1.0, 0.0, 0.0, -1.0, _coreRect.getOuterLegWidth(),
					glbBounds.getCenterY() * 2 + core_thickness));
	
			_label_wb.translate(_coreRect.getOuterLegWidth(), core_thickness);
			_label_hb.translate(_coreRect.getOuterLegWidth(), core_thickness);
	
			_bobbins.add(first_bobbin);
			_bobbins.add(second_bobbin);
	
			// Measurement labels are collected before the mirror and shift below. Only the node
			// transforms change, so the map still points at the same label nodes.
			int bob_count = 0;
			for (PNode bobbin : _bobbins) {
				for (Object aMeas : bobbin.getAllNodes()) {
					if (aMeas instanceof PNodeDistanceLabel) {
						_measurements.put("bob" + (bob_count) + (aMeas), (PNodeDistanceLabel) aMeas);
					}
				}
				bob_count++;
			}
			double translate_x;
			PNodeBobbin bobbin_to_shift;
			// For U cores, the labels move with the left-hand position, one leg plus one window to
			// the left.
			if (_coreRect instanceof UCore) {
				translate_x = _coreRect.getOuterLegWidth() + _coreRect.getWindowWidth();
				bobbin_to_shift = first_bobbin;
				_label_hb.translate(-_coreRect.getWindowWidth() - _coreRect.getOuterLegWidth(), 0);
				_label_wb.translate(-_coreRect.getWindowWidth() - _coreRect.getOuterLegWidth(), 0);
	
			} else {
				// Index 1 is second_bobbin only when _bobbins was empty on entry.
				bobbin_to_shift = _bobbins.get(1);
				translate_x = _coreRect.getWmParam() + _coreRect.getWindowWidth();
			}
	
			// transformBy concatenates, so in bobbin coordinates x becomes ww - x. For example,
			// with ww = 10, x = 2 becomes 8, which mirrors the bobbin within its own width.
			bobbin_to_shift.transformBy(new AffineTransform(-1.0, 0.0, 0.0, 1.0, _coreRect.getWindowWidth(), 0.0));
			((PNodeBobbin) _bobbins.get(1)).translate(-translate_x, 0);
			for (PNode bobbin : _bobbins) {
				addChild(bobbin);
			}
		}
	}

	/**
	 * Draws every conductor in every bobbin. The direction flips sign from one bobbin to the next,
	 * starting at +1, so bobbins 0, 2, ... get +1 and 1, 3, ... get -1.
	 */
	public void attachWindings(List<Conductor> conductors, 
			ColorMapper color_mapper){
		
		int direction = 1;
		
		for (Iterator<PNodeBobbin> it = _bobbins.iterator(); it.hasNext();) {
			PNodeBobbin bobbin = it.next();
			for (Conductor conductor : conductors) {
					PNodeWinding pnWinding = _windingCreator.createWinding(conductor, direction, color_mapper,selidx,-1);
					// Flips only on +1 bobbins, and only for physical conductors whose pin
					// direction is +1 and which have a start or end pin.
					if(manuview && conductor instanceof PhysicalConductor && direction==1 && ((PhysicalConductor)conductor).getPinDirection()==direction && ((PhysicalConductor)conductor).startEnd!=null){
						// setTransform replaces the winding's transform with a mirror about x =
						// conductor.x. For example, with x = 3, a point at 4 goes to 2. The
						// rotation by pi then turns it upside down in place.
						pnWinding.setTransform(new AffineTransform(-1.0,0.0,0.0,1.0,2*conductor.x,0.0));
						pnWinding.rotateInPlace(Math.PI);
					}
					bobbin.addChild(pnWinding);
			}
			// Adds a pin label only for conductors whose pin direction equals this bobbin's
			// direction.
			if (manuview) createBobbinPinLabels(bobbin,conductors,direction);
			direction = direction * -1;
		}
	}
	
	/**
	 * Outer windings go into the outer bobbin, which is index 0 when split and index 1 otherwise.
	 * Inner windings go into the other one. In split mode, the right windings go to index 2. With
	 * fewer than two bobbins, nothing is drawn.
	 */
	public void attachWindingsU(List<Conductor> innerWindings, List<Conductor> outerWindings,
			ColorMapper color_mapper, boolean split_windings, List<Conductor> rightWindings) {
		PNodeBobbin bobbin;
		if (_bobbins.size() < 2) {
			return;
		}
		if (split_windings) {
			bobbin = (PNodeBobbin) _bobbins.get(0);// First bobbin
		} else {
			bobbin = (PNodeBobbin) _bobbins.get(1);// Second bobbin
		}
		for (Conductor winding : outerWindings) {
				PNodeWinding pnWinding = _windingCreator.createWinding(winding, -1, color_mapper,selidx,1);
				// Scaling by -1 and then translating by -ww in local coordinates maps x to ww - x.
				// For example, with ww = 10, a conductor at x 2 is drawn at 8, mirrored inside the
				// bobbin.
				pnWinding.setTransform(AffineTransform.getScaleInstance(-1, 1));
				pnWinding.translate(-bobbin._ww, 0);
				
				// For pin direction +1, the winding is turned upside down and gets a pin label,
				// which is mirrored within the bobbin in the same way.
				if(manuview && winding instanceof PhysicalConductor && ((PhysicalConductor)winding).getPinDirection()==(1)  && ((PhysicalConductor)winding).startEnd!=null) {
					pnWinding.rotateInPlace(Math.PI);
					PNodeArrowLabel arrowLabel = createBobbinPinLabel(bobbin, (PhysicalConductor)winding, -1, -1,((PhysicalConductor) winding).getPinSide());
					arrowLabel.transformBy(AffineTransform.getScaleInstance(-1, 1));
					arrowLabel.translate(-bobbin._ww, 0);
					bobbin.addChild(arrowLabel);
				}
				bobbin.addChild(pnWinding);
		}
		if (split_windings) {
			bobbin = (PNodeBobbin) _bobbins.get(1);
		} else {
			bobbin = (PNodeBobbin) _bobbins.get(0);// First bobbin
		}
		
		// windingCount and its parity decide which windings count as the second half in split
		// mode.
		int windingCount = innerWindings.size();
		boolean even = windingCount%2==0;
		
		int innerWindingNum = 0;
		int direction;
		for (Conductor inner_winding : innerWindings) {
			innerWindingNum+=1;
			// In manual view, inner windings are drawn with direction -1 and get a pin label when
			// their pin direction is -1. Otherwise the direction is +1.
			if(manuview) {
				direction = -1;
			
			
			if(inner_winding instanceof PhysicalConductor && ((PhysicalConductor)inner_winding).getPinDirection() == (-1) && ((PhysicalConductor)inner_winding).startEnd!=null){
				PNodeArrowLabel arrowLabel = createBobbinPinLabel(bobbin, (PhysicalConductor)inner_winding, -1, -1,((PhysicalConductor) inner_winding).getPinSide());
				bobbin.addChild(arrowLabel);
			} 
			}else {direction = 1;}
			PNodeWinding pnWinding = _windingCreator.createWinding(inner_winding, direction, color_mapper,selidx,-1);

			// mirror the layer arrows of the second half of the windings
			if (split_windings && ((even && innerWindingNum>windingCount/2)||(!even&&innerWindingNum>windingCount/2+1)) && pnWinding.getChildrenCount() >= 2) {
				for (Iterator<PNode> childIter = pnWinding.getChildrenIterator(); childIter.hasNext();) {
					PNode child = childIter.next();
					if (child instanceof PNodeArrow) {
						PNodeArrow layerArrow = (PNodeArrow) child;
						// Each PNodeArrow child is mirrored about the winding's x, which reverses
						// the arrow's horizontal sense.
						layerArrow.transformBy(new AffineTransform(-1.0, 0.0, 0.0, 1.0, 2.0*inner_winding.x, 0.0));
					}
				}
			}
			bobbin.addChild(pnWinding);
		}
		
		// The right bobbin is index 2. After attachBobbinU in split mode, that is the second
		// bobbin from attachBobbins.
		if (split_windings) {
			if (_bobbins.size() < 3) {
				return;
			}
			bobbin = (PNodeBobbin) _bobbins.get(2);// third bobbin
			for (Conductor winding : rightWindings) {
					PNodeWinding pnWinding = _windingCreator.createWinding(winding, -1, color_mapper,selidx,1);
					if(manuview && winding instanceof PhysicalConductor && ((PhysicalConductor)winding).getPinDirection()==(1) && ((PhysicalConductor)winding).startEnd!=null) {
						// Before the general mirror below, a winding with pin direction +1 is
						// mirrored about its own x and rotated by pi.
						pnWinding.transformBy(new AffineTransform(-1.0, 0.0, 0.0, 1.0, 2 * winding.x, 0.0));
						pnWinding.rotateInPlace(Math.PI);
						
						PNodeArrowLabel arrowLabel = createBobbinPinLabel(bobbin, (PhysicalConductor)winding, -1, -1,((PhysicalConductor) winding).getPinSide());
						arrowLabel.transformBy(new AffineTransform(-1.0, 0.0, 0.0, 1.0, -2*arrowLabel.getFullBounds().getCenterX(), 0.0));
						arrowLabel.transformBy(new AffineTransform(-1f,0f,0f,1f,0f,0f));

						arrowLabel.translate(bobbin._ww, 0);
						bobbin.addChild(arrowLabel);
					}
					// The same ww - x mirror as for the outer windings, applied to every right
					// winding.
					pnWinding.transformBy(new AffineTransform(-1f,0f,0f,1f,0f,0f));
					pnWinding.translate(-bobbin._ww, 0);
					
					bobbin.addChild(pnWinding);
			}
		}
	}
	
	/**
	 * Expects the three bobbins from attachBobbinUTwoPhase, in the order left, middle, right.
	 * Non-physical conductors are skipped.
	 */
	public void attachWindingsUTwoPhase(List<Conductor> middleWindings, List<Conductor> leftWindings, List<Conductor> rightWindings,
			ColorMapper color_mapper) {
		PNodeBobbin bobbin = (PNodeBobbin) _bobbins.get(0);//First bobbin
		for (Iterator<Conductor> it = leftWindings.iterator(); it.hasNext();) {
			Conductor next = it.next();
			if (next instanceof PhysicalConductor) {
				PhysicalConductor winding = ((PhysicalConductor) next);
				// The left and right side windings use direction -1 and are mirrored to ww - x.
				// The middle ones use +1 and are not mirrored.
				PNodeWinding pnWinding = _windingCreator.createWinding(winding, -1, color_mapper, manuview, 1);
				pnWinding.setTransform(AffineTransform.getScaleInstance(-1, 1));
				pnWinding.translate(-bobbin._ww, 0);
				bobbin.addChild(pnWinding);
			}
		}
		bobbin = (PNodeBobbin) _bobbins.get(1);// Second bobbin
		for (Iterator<Conductor> it = middleWindings.iterator(); it.hasNext();) {
			Conductor next = it.next();
			if (next instanceof PhysicalConductor) {
				PhysicalConductor winding = ((PhysicalConductor) next);
				PNodeWinding pnWinding = _windingCreator.createWinding(winding, 1, color_mapper, manuview, 1);
				pnWinding.translate(0, 0);
				bobbin.addChild(pnWinding);
			}
		}
		bobbin = (PNodeBobbin) _bobbins.get(2);// third bobbin
		for (Iterator<Conductor> it = rightWindings.iterator(); it.hasNext();) {
			Conductor next = it.next();
			if (next instanceof PhysicalConductor) {
				PhysicalConductor winding = ((PhysicalConductor) next);
				PNodeWinding pnWinding = _windingCreator.createWinding(winding, -1, color_mapper, manuview, 1);
				pnWinding.setTransform(AffineTransform.getScaleInstance(-1, 1));
				pnWinding.translate(-bobbin._ww, 0);
				bobbin.addChild(pnWinding);
			}
		}
	}

	/**
	 * Expects the four bobbins from attachBobbinEThreePhase, at indices 0 to 3. Every winding uses
	 * direction +1, and only the two outer lists are mirrored.
	 */
	public void attachWindingsEThreePhase(List<Conductor> _leftOuterWindings, List<Conductor> _leftMiddleInner,List<Conductor> _rightMiddlInner,
			List<Conductor> _rightOuterWindings,ColorMapper color_mapper) {
		PNodeBobbin bobbin = (PNodeBobbin) _bobbins.get(0);//First bobbin
		for (Iterator<Conductor> it = _leftOuterWindings.iterator(); it.hasNext();) {
			Conductor next = it.next();
			if (next instanceof PhysicalConductor) {
				PhysicalConductor winding = ((PhysicalConductor) next);
				PNodeWinding pnWinding = _windingCreator.createWinding(winding, 1, color_mapper, manuview,1);
				pnWinding.setTransform(AffineTransform.getScaleInstance(-1, 1));
				// The mirror offset is half the window width, which is the width the left outer
				// bobbin was built with. So x maps to windowWidth/2 - x.
				pnWinding.translate(-_coreRect.getWindowWidth()/2, 0);
				bobbin.addChild(pnWinding);
			}
		}
		bobbin = (PNodeBobbin) _bobbins.get(1);// Second bobbin
		for (Iterator<Conductor> it = _leftMiddleInner.iterator(); it.hasNext();) {
			Conductor next = it.next();
			if (next instanceof PhysicalConductor) {
				PhysicalConductor winding = ((PhysicalConductor) next);
				PNodeWinding pnWinding = _windingCreator.createWinding(winding, 1, color_mapper, manuview,1);
				pnWinding.translate(0, 0);
				bobbin.addChild(pnWinding);
			}
		}
		bobbin = (PNodeBobbin) _bobbins.get(2);// third bobbin
		for (Iterator<Conductor> it = _rightMiddlInner.iterator(); it.hasNext();) {
			Conductor next = it.next();
			if (next instanceof PhysicalConductor) {
				PhysicalConductor winding = ((PhysicalConductor) next);
				PNodeWinding pnWinding = _windingCreator.createWinding(winding, 1, color_mapper, manuview,1);
				bobbin.addChild(pnWinding);
			}
		}
		bobbin = (PNodeBobbin) _bobbins.get(3);// fourth bobbin
		for (Iterator<Conductor> it = _rightOuterWindings.iterator(); it.hasNext();) {
			Conductor next = it.next();
			if (next instanceof PhysicalConductor) {
				PhysicalConductor winding = ((PhysicalConductor) next);
				PNodeWinding pnWinding = _windingCreator.createWinding(winding, 1, color_mapper, manuview,1);
				pnWinding.setTransform(AffineTransform.getScaleInstance(-1, 1));
				pnWinding.translate(-bobbin._ww, 0);
				bobbin.addChild(pnWinding);
			}
		}
	}

	/**
	 * Adds a label to the bobbin for each physical conductor that has a start or end pin and whose
	 * pin direction equals dir. It uses rotation -1 and the conductor's own pin side.
	 */
	public static void createBobbinPinLabels(PNode bobbin,List<Conductor> cndlist,int dir){
		cndlist.stream().filter(PhysicalConductor::filter).map(PhysicalConductor::map).
		filter(pc -> pc.startEnd!=null).
		filter(pc -> pc.getPinDirection()==dir).
		forEach(pc -> bobbin.addChild(createBobbinPinLabel(bobbin, pc, -1, dir, pc.getPinSide())));
	}

	/**
	 * Returns the labels without adding them. It keeps conductors whose parent winding id is in
	 * windings and whose pin direction matches their direction sign, and uses rotation +1 with the
	 * pin side negated.
	 */
	public static List<PNodeArrowLabel> createBobbinPinLabels(PNode bobbin,Collection<? extends Conductor> cndlist, Set<Integer> windings){
		return cndlist.stream().filter(PhysicalConductor::filter).map(PhysicalConductor::map).filter(pc -> pc.startEnd!=null).
		filter(pc -> windings.contains(pc.parentWinding.getWindingIdNumber())).
		filter(pc -> pc.getPinDirection()==pc.direction.sign).
		map(pc -> createBobbinPinLabel(bobbin, pc, 1, pc.direction.sign, -1*pc.getPinSide())).
		collect(Collectors.toList());
	}

	/**
	 * Builds an arrow label from the conductor toward the top or bottom edge of the bobbin. It
	 * uses the bobbin's bounds, the parent winding's size and the start/end state to set the
	 * arrow's offsets.
	 */
	public static PNodeArrowLabel createBobbinPinLabel(PNode bobbin,PhysicalConductor pc, int coordsystemrotation,int direction,int side){
		PBounds fbounds = bobbin.getFullBounds();
		// A negative rotation measures the bobbin without its children. A rotation of 0 or more
		// uses the full bounds.
		if(coordsystemrotation<0) {
			fbounds=bobbin.getBounds();
		}
		double hb=fbounds.height;
		double ycenter=fbounds.y+hb/2;
		double wheight=pc.parentWinding.getBoundingHeight();
		String lbl=pc.getPinCaption();
		// For a start pin, with bobbin height 16 and winding width 8, offsety is 4 and offsetx is
		// -2. For an end pin, they become 2 and +2.
		double offsety=hb/4;
		double offsetx=-pc.parentWinding.getBoundingWidth()/4;
		if(pc.startEnd==PhysicalConductor.StartEnd.End) {
			offsetx+=pc.parentWinding.getBoundingWidth()/2;
			offsety-=hb/8;
		}
		double x=pc.x+offsetx;
		double y=pc.y;
		PNodeArrowLabel plabl;
		// Parsed as (side == 0 && y < ycenter) || side < 0. A negative side always selects the
		// lower side, a positive side always the upper side, and 0 picks the side nearest the
		// conductor.
		if(side==0 && y<ycenter || side <0){//label on the lower-y side of the bobbin
			// With a positive rotation, x is negated and the arrow ends offsety beyond the bobbin
			// edge. With a non-positive rotation, it ends an extra half bobbin height further out.
			if(coordsystemrotation>0){
				plabl=PNodeArrowLabel.create(lbl, -x, y-wheight, -x, fbounds.y-offsety, pc.startEnd, coordsystemrotation);
			}else{
				plabl=PNodeArrowLabel.create(lbl, x, y-wheight, x, fbounds.y-0.5*hb-offsety, pc.startEnd, coordsystemrotation);
				// With direction +1 under a non-positive rotation, the label is flipped
				// horizontally so that its text matches the mirrored windings.
				if(direction==1){
					plabl.setScale(-1*plabl.getScale());
					plabl.setTransform(plabl.getTransformReference(true));
					// mirror the label around its own center
					plabl.setTransform(new AffineTransform(-1.0, 0.0, 0.0, 1.0,
							-2.0*plabl.getFullBounds().getCenterX(), 0.0));
				}			
			}
			
		}else{
			if(coordsystemrotation>0){
				plabl=PNodeArrowLabel.create(lbl, -x, y+wheight, -x, fbounds.y+hb+offsety, pc.startEnd, coordsystemrotation);
			}else{
				plabl=PNodeArrowLabel.create(lbl, x, y+wheight, x, fbounds.y+1.5*hb+offsety, pc.startEnd, coordsystemrotation);
				if(direction==1){
					plabl.setScale(-1*plabl.getScale());
					plabl.setTransform(plabl.getTransformReference(true));
					plabl.setTransform(new AffineTransform(-1.0, 0.0, 0.0, 1.0,
							-2.0*plabl.getFullBounds().getCenterX(), 0.0));
				}
			}
		}
		return plabl;
	}
}
