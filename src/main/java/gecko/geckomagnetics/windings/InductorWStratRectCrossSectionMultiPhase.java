/*
 * Builds a fixed conductor layout for several windings and replays it onto a magnetic component.
 * nParallelHorizontal computes all positions once: the windings on one core leg sit side by side
 * in a row, and that row repeats N times stacked vertically. placeAllWindings copies the layout
 * into the component's inner list and a mirrored copy into its outer list. place returns the
 * subset for one leg. placeLayers and the marker helpers are standalone utilities for serpentine
 * layer winding with tape between layers.
 */
package gecko.geckomagnetics.windings;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;

import gecko.geckomagnetics.BobbinDimensionsRelative;
import gecko.geckomagnetics.cores.UniqueLeg;
import gecko.geckomagnetics.magcomponent.AbstractWindingPlacementStrategy;
import gecko.geckomagnetics.magcomponent.MagneticComponent;
import gecko.geckomagnetics.magcomponent.windingplacement.IListBasedWindingPlacement;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/**
 * Horizontal interleaving MultiWinding: the windings of each leg are placed
 * side by side, with N conductors stacked vertically.
 */
public class InductorWStratRectCrossSectionMultiPhase extends AbstractWindingPlacementStrategy implements IListBasedWindingPlacement {
	private final List<PhysicalConductor> conductors = new ArrayList<>();
	private final List<WindingAbstract> windings_ab;
	private final Map<Winding, Integer> turns;
	private final Map<WindingAbstract, Integer> terminals;
	private InductorWStratRectCrossSectionMultiPhase(List<PhysicalConductor> conductors, List<Integer> ns,
			List<Winding> windings) {
		this(conductors, ns, windings, windings);
	}

	private InductorWStratRectCrossSectionMultiPhase(List<PhysicalConductor> conductors, List<Integer> ns,
			List<Winding> windings, List<? extends WindingAbstract> windings_ab) {
		super(new BobbinDimensionsRelative(1, 0, "No-Bobbin Bobbin"), ns, windings);
		this.conductors.addAll(conductors);
		this.windings_ab = ImmutableList.copyOf(windings_ab);
		// Pairs each winding with its turn count by index; terminals are derived from this map and
		// reported by caption in getWindingsAndTurns.
		this.turns = getTurnsMap(windings, ns);
		this.terminals = WindingAbstract.collectTerminals(turns);
	}

	@Override
	public List<WindingAbstract> getLogicalWindings() {
		return windings_ab;
	}

	public static InductorWStratRectCrossSectionMultiPhase nParallelHorizontal(List<Winding> windings, int N,
			List<WindingAbstract> parWindings) {
		double maxHeight = getMaxHeight(windings);
		List<PhysicalConductor> conds = new ArrayList<>();
		// group windings by core leg
		Multimap<UniqueLeg, Winding> wlegs = LinkedHashMultimap.create();
		// LinkedHashMultimap keeps legs and their windings in insertion order, which fixes the
		// left-to-right order within a row.
		for (Winding w : windings) {
			wlegs.put(w.getCoreLeg(), w);
		}
		// For all legs
		for (Map.Entry<UniqueLeg, Collection<Winding>> e : wlegs.asMap().entrySet()) {
			UniqueLeg leg = e.getKey();
			for (int i = 0; i < N; i++) {
				// Rows are spaced by the tallest winding. Example: widths 2 and 4 with maxHeight 3
				// give centres at x 1 and 4 in every row, at y 1.5, 4.5 and so on.
				double y = (i + 0.5) * maxHeight;
				double x = 0;
				// for all windings
				for (Winding w : e.getValue()) {
					// Adding half a width before and half after each conductor makes neighbours
					// touch without overlapping.
					x += w.getBoundingWidth() / 2;
					PhysicalConductor c = PhysicalConductor.create(x, y, Conductor.GeomDirection.INTOPLANE, w);
					conds.add(c);
					x += w.getBoundingWidth() / 2;
				}
			}
		}
		ImmutableList.Builder<Integer> bl = ImmutableList.builder();
		// Every winding is recorded with N turns, one per row.
		for (int i = 0; i < windings.size(); i++) {
			bl.add(N);
		}
		return new InductorWStratRectCrossSectionMultiPhase(conds, bl.build(), ImmutableList.copyOf(windings),
				ImmutableList.copyOf(parWindings));
	}

	/**
	 * Places n turns of a winding in layers between ystart and ystop, going
	 * up and down alternately, with tape elements between the layers.
	 *
	 * @param adder
	 * @param n
	 * @param w
	 * @param xstart
	 * @param ystart
	 * @param ystop
	 * @return x position after the last layer
	 */
	public static double placeLayers(Consumer<Collection> adder, int n, Winding w, double xstart, double ystart,
			double ystop) {

		double xd = w.getXSpacing();
		double yd = w.getYSpacing();

		double xtape = w.getTotalTapeLayerThickness();
		double wbh = w.getBoundingHeight();
		double wbw = w.getBoundingWidth();

		// ymin and ymax bound the conductor centres so that whole conductors stay between ystart
		// and ystop.
		double ymin = ystart + 0.5 * wbh;
		double ymax = ystop - 0.5 * wbh;
		double dy = ymax - ymin;

		double y = ymin;
		double x = xstart + 0.5 * wbw + xd;
		int updown = 1;

		if (xd > 0) {
			TapeElement te = TapeElement.createBy2points(xstart, ystart, xstart + xd, ystop);
			adder.accept(Collections.singleton(te));
		}

		for (int j = 0; j < n; j++) {
			Collection<Conductor> c = w.conductorFabric(x, y, j + 1);
			addStartEndMarkers(j, c, n);

			adder.accept(c);
			y += updown * (wbh + yd);

			if (j < n - 1) {
				// Past the range, with a small relative tolerance against rounding: the code marks
				// the layer change, adds tape, reverses, undoes the overshoot and moves one column
				// right. Example: ymin 0, ymax 2, pitch 1 gives turns at 0, 1, 2, and the next
				// column starts at 2 going down.
				if ((y - ymax > dy * 1e-6) || (y - ymin < -dy * 1e-6)) {
					addLayerMarker(c, updown);
					TapeElement te = TapeElement.createBy2points(x + wbw / 2d, ystart, x + wbw / 2d + xd, ystop);
					adder.accept(Collections.singleton(te));
					updown *= -1;
					y += updown * (wbh + yd);
					x += wbw + xd;
				}
			}

		}
		// The closing tape uses the full tape thickness, and the returned x is the right edge of
		// that tape.
		TapeElement tef = TapeElement.createBy2points(x + wbw / 2d, ystart, x + wbw / 2d + xtape, ystop);
		adder.accept(Collections.singleton(tef));
		x += xtape;

		return x + wbw / 2.;
	}

	public static void addLayerMarker(Collection<Conductor> c, int updown) {
		for (Conductor pc : c) {
			if (pc instanceof PhysicalConductor) {
				// updown 1 means the finished layer ran toward larger y and is marked Bottom;
				// otherwise it is marked Top.
				if (updown == 1) {
					((PhysicalConductor) pc).layerChange = PhysicalConductor.LayerChange.Bottom;
				} else {
					((PhysicalConductor) pc).layerChange = PhysicalConductor.LayerChange.Top;
				}
			}
		}
	}

	public static void addStartEndMarkers(int j, Collection<Conductor> c, int n) {
		if (j == 0) {
			for (Conductor pc : c) {
				if (pc instanceof PhysicalConductor) {
					((PhysicalConductor) pc).startEnd = PhysicalConductor.StartEnd.Start;
				}
			}
		}
		// With n = 1 both checks match, and End overwrites Start.
		if (j == n - 1) {
			for (Conductor pc : c) {
				if (pc instanceof PhysicalConductor) {
					((PhysicalConductor) pc).startEnd = PhysicalConductor.StartEnd.End;
				}
			}
		}
	}

	@Override
	public void placeAllWindings(MagneticComponent comp) {
		// Clearing first makes repeated calls replace the lists instead of appending to them.
		comp.innerWindings.clear();
		comp.outerWindings.clear();
		double ww = comp.getWindowWidth();
		for (PhysicalConductor pc : this.conductors) {
			// Inner conductors keep their positions; outer ones are reflected to window width
			// minus x, so x 3 in a window of width 10 becomes 7.
			comp.innerWindings.add(pc.copy(pc.x, pc.y));
			Conductor c = pc.copy(ww - pc.x, pc.y);
			comp.outerWindings.add(c);
		}
	}

	private static double getMaxHeight(List<Winding> windings) {
		// An empty list gives height 0, which puts every row at y 0.
		double h = 0;
		for (Winding w : windings) {
			if (w.getBoundingHeight() > h) {
				h = w.getBoundingHeight();
			}
		}
		return h;
	}

	@Override
	public List<Conductor> place(Rectangle2D.Double window, UniqueLeg leg, boolean isUtype) {
		// Only the leg, compared by identity, affects the result; the window and U-type flag do
		// not change it.
		return ImmutableList.copyOf(conductors.stream().filter(w -> w.parentWinding.getCoreLeg() == leg)
				.collect(Collectors.toList()));
	}

	@Override
	public Map<String, Integer> getWindingsAndTurns() {
		LinkedHashMap<String, Integer> out = new LinkedHashMap<String, Integer>();
		terminals.forEach((k,v) -> {
			// A second terminal with the same caption throws instead of overwriting, and the map
			// keeps the terminals' iteration order.
			if (out.containsKey(k.getCaption())) {
				throw new IllegalArgumentException("Windings must have different names");
			}
			out.put(k.getCaption(), v);
		});
		return out;
	}
	
	private Map<Winding, Integer> getTurnsMap(List<Winding> ws, List<Integer> ns) {
		if (ws.size() != ns.size()) {
			throw new IllegalArgumentException("Lists must have same length");
		}
		ImmutableMap.Builder<Winding, Integer> bl = ImmutableMap.builder();
		for (int i = 0; i < ws.size(); i++) {
			Winding k = ws.get(i);
			Integer v = ns.get(i);
			bl.put(k, v);
		}
		// ImmutableMap rejects a repeated winding at build time by throwing
		// IllegalArgumentException.
		return bl.build();
	}

}
