/*
 * Models one core leg of a magnetic component: it holds the winding sections attached to it, the
 * conductors placed on it (mirrored when its direction is negative), the conductors standing in
 * for its air gaps, and an optional cross-section shape used to project conductors into 3D turns.
 * The static factories build a center leg and a LEFT_AND_RIGHT side leg sharing the window height,
 * attach one or two winding sections to them and return both lists in a SectionBuilder.
 * setFluxDensityHarmonics only reaches air gap conductors that already exist, so setAirgaps has to
 * run first. getTurns3d yields nothing until setAreaDimension has supplied a shape.
 */
package gecko.geckomagnetics.windings;

import com.google.common.collect.ImmutableList;

import gecko.geckomagnetics.CoreLeg;
import gecko.geckomagnetics.cores.ReluctorAirGap;
import gecko.geckomagnetics.waveforms.HarmonicMagnitude;

import java.awt.geom.Point2D;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.logging.Logger;

import javafx.geometry.Point3D;

public class Leg implements Serializable {

	private static final Logger LOGGER = Logger.getLogger(Leg.class.getName());

	/**
	 * A HashSet, so adding the same section twice keeps one entry; calculateWindingLosses sums
	 * over this set.
	 */
	public final Set<WindingSectionLambda> sections = new HashSet<>();
	public final CoreLeg name;
	/**
	 * Starts empty and is replaced as a whole by setWindings, never changed in place.
	 */
	public ImmutableList<Conductor> conductors = ImmutableList.of();
	ImmutableList<AirGapConductor> airgap_conductors = ImmutableList.of();
	public final double height;
	public final double r0;
	public final double area;
	/**
	 * Only the sign is read: a negative value makes setWindings store each conductor reversed.
	 */
	private final int direction;
	/**
	 * Null until setAreaDimension is called; while null, getTurns3d returns an empty list.
	 */
	private LegDimension areaDimension;

	public Leg(CoreLeg name, double height, double r0, int direction) {
		this.name = name;
		this.height = height;
		this.r0 = r0;
		// No constructor argument sets the area, so every leg built here reports 1.
		this.area = 1;
		this.direction = direction;
	}

	public void addSection(WindingSectionLambda section) {
		sections.add(section);
	}

	public void setWindings(Collection<Conductor> cs) {
		// The side legs built by the factories use direction -1, so their conductors arrive
		// reversed; zero or positive keeps the given order and orientation.
		if (direction < 0) { // then we mirror conductors in the conductors.
			ImmutableList.Builder<Conductor> bl = ImmutableList.builder();
			for (Conductor c : cs) {
				bl.add(c.reverse());
			}
			conductors = bl.build();
		} else {
			conductors = ImmutableList.copyOf(cs);
		}

	}

	/**
	 * Replaces any earlier list; each gap becomes a conductor at x = 0 and the gap's yPosition,
	 * carrying its reluctance and the shared coeff. Flux harmonics set before this call are not
	 * applied to the new conductors.
	 */
	public void setAirgaps(Collection<ReluctorAirGap> agcs, double coeff) {
		ImmutableList.Builder<AirGapConductor> bl = ImmutableList.builder();
		for (ReluctorAirGap agc : agcs) {
			AirGapConductor outerAirGap = new AirGapConductor(0d, (agc.yPosition), agc.reluctance, coeff);
			bl.add(outerAirGap);
			}
		airgap_conductors = bl.build();
	}

	/**
	 * Builds one inner section covering the whole window and binds it to both legs; the center leg
	 * has direction 1 and the side leg direction -1.
	 */
	public static SectionBuilder singleLegInnerSection(Point2D.Double window, double r0,
	                                                   Function<PhysicalConductor, Double> c_i) {

		Leg centerLeg = new Leg(CoreLeg.CENTER, window.y, r0, 1);
		Leg sideLeg = new Leg(CoreLeg.LEFT_AND_RIGHT, window.y, r0, -1);

		WindingSectionLambda innerWindowRight = WindingSectionLambda.createSingleLengthSetter("Inner Window (EVERYTHING)", WindingSection.BoundaryType.INNER, c_i, window, 2);
		innerWindowRight.setLeg(centerLeg, sideLeg);
		return new SectionBuilder(ImmutableList.of(innerWindowRight), ImmutableList.of(centerLeg, sideLeg));
	}

	/**
	 * As singleLegInnerSection, but with a separate outer section bound only to the center leg,
	 * since null is passed as its second leg.
	 */
	public static SectionBuilder symmetricLegsInnerOuterSections(Point2D.Double window, double r0,
	                                                    Function<PhysicalConductor, Double> c_i,
	                                                    Function<PhysicalConductor, Double> c_o) {

		Leg centerLeg = new Leg(CoreLeg.CENTER, window.y, r0, 1);
		Leg sideLeg = new Leg(CoreLeg.LEFT_AND_RIGHT, window.y, r0, -1);

		WindingSectionLambda innerWindow = WindingSectionLambda.createSingleLengthSetter("Inner Window (Left + Right)", WindingSection.BoundaryType.INNER, c_i, window, 2);
		WindingSectionLambda outerWindow = WindingSectionLambda.createSingleLengthSetter("Outer Window (Front + Back)", WindingSection.BoundaryType.OUTER, c_o, window, 2);

		innerWindow.setLeg(centerLeg, sideLeg);
		outerWindow.setLeg(centerLeg, null);

		return new SectionBuilder(ImmutableList.of(innerWindow, outerWindow), ImmutableList.of(centerLeg, sideLeg));
	}

	/**
	 * Adds up each section's proximity loss, passing a predicate that accepts every conductor.
	 */
	public double calculateWindingLosses(Map<Winding, HarmonicMagnitude[]> currents) {
		double loss = 0;
		for (WindingSection windingSection : sections) {
			loss += windingSection.calculateProximityLosses(pc -> true);
		}
		return loss;
	}

	public enum Plane {
		Front, Left
	}

	/**
	 * Transient, so it is not serialized and is null after deserialization until set again.
	 */
	private transient HarmonicMagnitude[] fluxHarmonics;

	public void setFluxDensityHarmonics(HarmonicMagnitude[] f) {
		this.fluxHarmonics = f;
		airgap_conductors.forEach(c -> c.calculateMMFCurrents(f));
	}

	List<Turn3d> getTurns3d() {
		// Only a leg with a shape that is not the LEFT_AND_RIGHT side leg produces turns; a side
		// leg still holding conductors logs a warning and returns an empty list.
		if (areaDimension != null && name != CoreLeg.LEFT_AND_RIGHT) {
			ImmutableList.Builder<Turn3d> out = ImmutableList.builder();
			for (Conductor c : conductors) {
				// Conductors that are not PhysicalConductor get no turn.
				if (c instanceof PhysicalConductor) {
					// Moves each conductor's y down by half the leg height: with height 0.02, a
					// conductor at y = 0.015 lands at 0.005.
					Turn3d turn3d = areaDimension.project3d(c, -height / 2);
					Winding parent = ((PhysicalConductor) c).parentWinding;
					// A turn is grouped under its winding's parallel group when one exists,
					// otherwise under the winding itself.
					if (parent.getWindingParallel() != null) {
						WindingParallel pa = parent.getWindingParallel();
						turn3d.setParent(pa);
					} else
						turn3d.setParent(parent);
					out.add(turn3d);
				}
			}
			return out.build();
		} else {
			if (!conductors.isEmpty()) {
				LOGGER.warning("Symmetric Leg case the outer leg should not have any windings!");
			}
			return ImmutableList.of();
		}
	}


	public void setAreaDimension(LegDimension areaDimension) {
		this.areaDimension = areaDimension;
	}

	/**
	 * Holds the given lists as passed, with sections first in the constructor but legs first as
	 * fields.
	 */
	public static class SectionBuilder {
		public final List<Leg> legs;
		public final List<WindingSection> sections;

		public SectionBuilder(List<WindingSection> sections, List<Leg> legs) {
			this.legs = legs;
			this.sections = sections;

		}
	}

	/**
	 * Cross-section shape of a leg; xcenter is the x of the leg axis around which turns are
	 * placed.
	 */
	public static abstract class LegDimension {
		final double xcenter;

		public LegDimension(double xcenter) {
			this.xcenter = xcenter;
		}

		public static LegDimension round(double xcenter, double radius) {
			return new LegDimensionRound(xcenter, radius);
		}

		public static LegDimension square(double xcenter, double width, double thickness) {
			return new LegDimensionSquare(xcenter, width, thickness);
		}

		public abstract Turn3d project3d(Conductor c, double shifty);

	}

	static class LegDimensionRound extends LegDimension {
		private final double radius;

		public LegDimensionRound(double xcenter, double radius) {
			super(xcenter);
			this.radius = radius;
		}

		@Override
		public Turn3d project3d(Conductor c, double shifty) {
			// Turn radius is the leg radius plus the conductor x, e.g. radius 5 and c.x 2 give a
			// loop of radius 7 at height c.y + shifty.
			return new Turn3dRound(xcenter, radius + c.x, c.y + shifty, (PhysicalConductor) c);
		}
	}

	static class LegDimensionSquare extends LegDimension {
		private final double width;
		private final double thickness;

		public LegDimensionSquare(double xcenter, double width, double thickness) {
			super(xcenter);
			this.width = width;
			this.thickness = thickness;
		}

		@Override
		public Turn3d project3d(Conductor c, double shifty) {
			double x0 = xcenter;
			double z0 = 0d;
			// Half-extents are the conductor x plus half the width (for rx) and c.x plus half the
			// thickness (for rz): width 10, thickness 6 and c.x 1 give rx 6 and rz 4, so the
			// corners sit at x0 ± 6 and z ± 4.
			double rx = c.x + (width / 2);
			double rz = c.x + (thickness / 2);
			double y = c.y + shifty;
			Point3D p1 = new Point3D(x0 + rx, y, z0 + rz);
			Point3D p2 = new Point3D(x0 - rx, y, z0 + rz);
			Point3D p3 = new Point3D(x0 - rx, y, z0 - rz);
			Point3D p4 = new Point3D(x0 + rx, y, z0 - rz);
			return new Turn3dSquare(p1, p2, p3, p4, (PhysicalConductor) c);
		}

	}
}
