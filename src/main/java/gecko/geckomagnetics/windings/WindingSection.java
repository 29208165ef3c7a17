package gecko.geckomagnetics.windings;

import gecko.geckomagnetics.cores.LossTree;
import gecko.geckomagnetics.cores.Projection;
import gecko.geckomagnetics.magcomponent.MagneticComponent;

import java.awt.geom.Point2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

public abstract class WindingSection implements Serializable {
    /**
     * The left vertical leg.
     */
    protected Leg legLeft;
    /**
     * The right vertical leg.
     */
    protected Leg legRight;
    /**
     * The dimensions in m of the winding section.
     */
    public final Point2D.Double dimensions;
    /**
     * The name of the winding section.
     */
    public final String name;
    /**
     * How many repetitions of this winding section.
     */
    public final double occurrencies;
    public final BoundaryType boundaryType;

    public WindingSection(final String name, final BoundaryType boundaryType, final Point2D.Double dimensions, final double occurencies) {
        this.occurrencies = occurencies;
        this.name = name;
        this.boundaryType = boundaryType;
        this.dimensions = dimensions;
    }
    /**
     * Placement information for left or right side windings or spacings.
     */
    public enum Legpos {
        LEFT, RIGHT
    }

    public enum BoundaryType {
        /**
         * Inner boundary of the winding section.
         * The left boundary windings might be directly on the core.
         */
        INNER {
            @Override
            public List<Conductor> createMirrors(List<Conductor> conductors, Point2D.Double dimensions) {
                final List<Conductor> returnList = new ArrayList<>();
                final List<Conductor> innerMirrors = new ArrayList<>();
                MagneticComponent.makeMirrorsRectangularCrossSection(dimensions.y, dimensions.x, conductors, Collections.emptyList(),innerMirrors,  returnList);
                return innerMirrors;
            }
        },
        OUTER{
            @Override
            public List<Conductor> createMirrors(List<Conductor> conductors, Point2D.Double dimensions) {
                final List<Conductor> returnList = new ArrayList<>();
                final List<Conductor> innerMirrors = new ArrayList<>();
                MagneticComponent.makeMirrorsRectangularCrossSection(dimensions.y, dimensions.x, Collections.emptyList(), conductors, innerMirrors,  returnList);
                return returnList;
            }
        };

        public abstract List<Conductor> createMirrors(final List<Conductor> conductors, Point2D.Double dimensions);
    }


    /**
     * Returns the proximity losses in this winding section.
     * @param inLowerRegion The filter that specifies which conductor are in the magnetic field.
     * @return The proximity losses of the selected conductors.
     */
    public abstract double calculateProximityLosses(Predicate<PhysicalConductor> inLowerRegion);
    public abstract void setProjections(final List<Projection> projections);
    public abstract void setProjection(Projection projection);
    public abstract Iterable<? extends Conductor> getProjected(Leg.Plane plane);
    /**
     * This method projects all physical windings from this winding section and adds them to the legs.
     */
    public abstract void collectWindingsFromLegs();
    /**
     * This mirrors the windings along the horizontal axis.
     */
    public abstract void mirror();

    public abstract void unmirror();

    /**
     * Returns true if the winding section is placed correctly.
     * An invalid placement must be repaired before simulation.
     * @return True if no winding conflict.
     */
    public abstract boolean isPlacementValid();
    public abstract LossTree calculateWindingLosses();
}
