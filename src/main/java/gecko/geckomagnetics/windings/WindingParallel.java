/*
 * Distributes the total current of windings connected in parallel onto the individual windings.
 * setCurrentHarmonicMagnitudes asks a current distribution calculator for per-frequency split
 * ratios, scales every harmonic by each winding's ratio and passes the scaled arrays on to the
 * member windings, keeping a text summary of the ratios for display. The calculator may be
 * supplied through setCdc beforehand; otherwise it is built on the first current assignment and
 * then reused. Ordering is delegated to an attached x-filar winding when one has been set.
 */
package gecko.geckomagnetics.windings;

import com.google.common.collect.ImmutableList;

import gecko.geckomagnetics.cores.UniqueLeg;
import gecko.geckomagnetics.helpers.UnitFormattersHardcoded;
import gecko.geckomagnetics.waveforms.HarmonicMagnitude;
import gecko.peec.PeecCell;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javafx.geometry.Point3D;

/**
 * several windings connected in parallel
 */
public class WindingParallel implements WindingAbstract {

    private static final Logger LOGGER = Logger.getLogger(WindingParallel.class.getName());

    public final ImmutableList<Winding> windings;

    public final String name;

    private HarmonicMagnitude[] harmonicMagnitudes;

    /**
     * Stays null until setCdc or the first current assignment; once built lazily it is kept, so
     * only a later setCdc replaces it.
     */
    private ICurrentDistributionCalculator cdc;
    private WindingXFilar xfilar = null;
    private String ratioInfo = "";

    public void setCdc(ICurrentDistributionCalculator cdc) {
        this.cdc = cdc;
    }

    public WindingParallel(String name, Collection<Winding> windings) {

        this.name = name;

        // Fewer than two windings only produces a warning; construction still goes ahead and the
        // collection is copied into an immutable list.
        if (windings.size() < 2) {

            LOGGER.warning("Parallel Windings only uses " + windings.size() + " windings");

        }

        this.windings = ImmutableList.copyOf(windings);
    }

    public void setWindingXFilar(WindingXFilar windingXFilar) {
        xfilar = windingXFilar;
    }

    public WindingXFilar getWindingXFilar() {
        return xfilar;
    }

    @Override
    public HarmonicMagnitude[] getCurrentHarmonicMagnitudes() {
        return harmonicMagnitudes;
    }

    @Override
    public void setCurrentHarmonicMagnitudes(HarmonicMagnitude[] currentHarmonicMagnitudes) {

        this.harmonicMagnitudes = currentHarmonicMagnitudes;

        if (cdc == null) {
            //lazy, without winding lengths
            cdc = new CurrentDistributionCalculator(windings, null);
        }

        // The loop below looks up each harmonic's freq as an exact key in this map, so the
        // calculator must return an entry for every frequency present in the harmonics.
        NavigableMap<Double, Map<Winding, Double>> ratios = cdc.getRatios(this.harmonicMagnitudes);

        ratioInfo = createRatios(ratios);

        Map<Winding, HarmonicMagnitude[]> magnitudes = new HashMap<>();

        for (final var w : this.windings) {
            //prepare array
            magnitudes.put(w, new HarmonicMagnitude[this.harmonicMagnitudes.length]);
        }

        // Each member winding's array receives, at index i, harmonic i scaled by that winding's
        // ratio for that frequency, so all arrays stay index-aligned with the combined harmonics.
        for (int i = 0; i < this.harmonicMagnitudes.length; i++) {

            Map<Winding, Double> ratios_f = ratios.get(this.harmonicMagnitudes[i].freq);

            for (var e : magnitudes.entrySet()) {
                Winding w = e.getKey();
                HarmonicMagnitude[] hm = e.getValue();

                Double ratio = ratios_f.get(w);

                HarmonicMagnitude scaled = this.harmonicMagnitudes[i].getScaled(ratio);
                hm[i] = scaled;
            }
        }
        // Member windings are notified only after every array has been filled completely.
        magnitudes.forEach((w, hm) -> w.setCurrentHarmonicMagnitudes(hm));
    }

    @Override
    public String getInformationWithNumberOfTurns(String numberOfTurnsInfo) {
        return windings.stream().map(w -> w.getInformationWithNumberOfTurns(numberOfTurnsInfo)).collect(Collectors.joining("\n"));
    }

    /**
     * Each member winding is copied and the ratio text is carried over, but the calculator,
     * x-filar link and current harmonics are not, so the copy builds a new calculator on its first
     * current assignment.
     */
    @Override
    public WindingParallel copy() {
        ImmutableList.Builder<Winding> bl = ImmutableList.builder();

        for (final var w : this.windings) {
            bl.add(w.copy());
        }
        WindingParallel wp = new WindingParallel(this.name, bl.build());
        wp.ratioInfo = ratioInfo;
        return wp;
    }

    @Override
    public String getCaption() {
        return this.name;
    }

    public String getRatios() {
        return ratioInfo;
    }

    /**
     * Writes one line per frequency in ascending key order, listing each winding caption with its
     * ratio to two decimals; a null map yields an empty string.
     */
    private String createRatios(NavigableMap<Double, Map<Winding, Double>> ratios) {
        if (ratios != null) {
            StringBuilder bl = new StringBuilder();

            ratios.forEach((f, v) -> {
                bl.append(String.format("%10s", UnitFormattersHardcoded.formatF(f)))
                    .append(" -> ");
                v.forEach((w, r) -> bl.append(w.getCaption()).append(": ").append(String.format("%.2f", r)).append(", "));

                bl.append("\n");
            });

            return bl.toString();
        } else {
            return "";
        }
    }

    @Override
    public UniqueLeg getCoreLeg() {
        new Exception().printStackTrace();
        return this.windings.get(0).getCoreLeg(); //same for all
    }

    /**
     * Calculates an equivalent PeecCell cylinder diameter from the parallel windings,
     * which all must have the same diameter
     *
     * @return equivalent PeecCell cylinder diameter [m]
     */
    @Override
    public double getEquivalentPeecCylinderDiameter() {
        // -1 marks that no diameter has been read yet, and an empty winding list returns it
        // unchanged. The first diameter is the reference; each later one is compared by relative
        // difference |a-b|/(a+b), e.g. 1.000 mm against 1.001 mm gives about 5e-4, which is above
        // 1e-4 and throws.
        double returnValue = -1.0;
        for (final var wd : this.windings) {
            if (returnValue < 0.0)//first
            {
                returnValue = wd.getEquivalentPeecCylinderDiameter();
            } else {
                //check if all diameters are equal else throw runtime
                double compareValue = wd.getEquivalentPeecCylinderDiameter();
                double epsilon = Math.abs(returnValue - compareValue) / (returnValue + compareValue);
                if (epsilon > 1e-4) {
                    throw new RuntimeException("different sized filament windings are not permitted for stray inductance calculation");
                }
            }
        }
        return returnValue;


    }

    @Override
    public int compareTo(WindingAbstract o) {
        // Ordering works only after setWindingXFilar has attached an x-filar winding.
        if (xfilar == null) {
            throw new UnsupportedOperationException("Not supported yet.");
        } else {
            return xfilar.compareTo(o);
        }
    }

    /**
     * not supported for parallel windings, always throws
     */
    @Override
    public List<PeecCell> getPeecCellsCenterSquare(Point3D p1, Point3D p2, Point3D p3, Point3D p4, double filarFactor) {
        throw new RuntimeException("should never be called.");

    }
}
