package gecko.geckomagnetics.windings;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import gecko.geckomagnetics.ParallelBlock;
import gecko.geckomagnetics.ThermalData;
import gecko.geckomagnetics.cores.Core;
import gecko.geckomagnetics.cores.LossTree;
import gecko.geckomagnetics.cores.UniqueLeg;
import gecko.geckomagnetics.helpers.UnitFormattersHardcoded;
import gecko.geckomagnetics.magcomponent.windingplacement.IListBasedWindingPlacement;
import gecko.geckomagnetics.waveforms.HarmonicMagnitude;

import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.OptionalDouble;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.script.ScriptException;

/**
 * this is a container for the winding placement results
 */
public class WindingManager implements Serializable {


    private final static Logger LOGGER = Logger.getLogger(WindingManager.class.getName());


    private boolean firstLoopAfterMirroring = false;


    /**
     * all the winding sections that are present
     */
    public final Set<WindingSectionLambda> windingSections;

    /**
     * geometrical setup: on which leg is a specific winding placed?
     */
    public final List<Leg> legConfigs;


    /**
     * Sections are gathered from every leg into an insertion-ordered set. A section listed on
     * several legs is kept once, and iteration follows leg order.
     */
    public WindingManager(List<Leg> l) {
        legConfigs = l;

        windingSections = new LinkedHashSet<>();

        for (final var leg : l) {
            windingSections.addAll(leg.sections);
        }

    }

    public void placeWindings(IListBasedWindingPlacement wstrat, Rectangle2D.Double window, boolean isUtype) throws ScriptException {


        // Every leg must get its windings before any section collects them, because
        // collectWindingsFromLegs reads what was just set on the legs.
        for (final var leg : legConfigs) {
            leg.setWindings(wstrat.place(window, UniqueLeg.fromLegacy(leg.name), isUtype));
        }

        for (final var s : windingSections) {
            s.collectWindingsFromLegs();
        }
    }

    /**
     * generate a deep clone via object write/read streaming
     *
     * @return the deep clone
     */
    WindingManager deepCopyToNew() {
        // Every object reachable from this manager must be Serializable, or writeObject fails with
        // an IOException that is rethrown unchecked.
        try {
            final var baos = new ByteArrayOutputStream();
            final var oos = new ObjectOutputStream(baos);
            oos.writeObject(this);

            final var bais = new ByteArrayInputStream(baos.toByteArray());
            final var ois = new ObjectInputStream(bais);
            return (WindingManager) ois.readObject();//inefficient but clones everything
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, e.toString(), e);
            throw new RuntimeException(e);
        } catch (ClassNotFoundException e) {
            //only own classes are serialized, should not happen
            throw new RuntimeException(e);
        }
    }

    public void mirrorWindings() {


        for (WindingSection section : windingSections) {
            section.mirror();
        }
        // Read and reset by calculateLosses on its next call.
        firstLoopAfterMirroring = true;//next loss calculation reinitializes the CDC including mirrored windings
    }

    /**
     * Leaves firstLoopAfterMirroring unchanged.
     */
    public void clearMirroredWindings() {
        for (WindingSection section : windingSections) {
            section.unmirror();
        }
    }

    /**
     * copy the results from previous winding placement runs, matched by section name
     *
     * @param old_wm the previous windings
     */
    public void copyResults(WindingManager old_wm) {

        // toMap throws IllegalStateException if the old manager has two sections with the same
        // name. A section with no match by name passes null to copyResults.
        final Map<String, WindingSectionLambda> oldSections = old_wm.windingSections.stream().collect(Collectors.toMap(ws -> ws.name, ws -> ws));
        for (final var ws : windingSections) {
            final var oldSection = oldSections.get(ws.name);
            ws.copyResults(oldSection);
        }

    }

    /**
     * @return are all winding cylinder sections placed within their bounding box?
     */
    public boolean isPlacementValid() {
        return this.windingSections.stream().allMatch(WindingSectionLambda::isPlacementValid);
    }

    /**
     * calc simple average of the winding thickness of all sections that have windings
     *
     * @return the average of all widths; throws if there is no winding
     */
    public double getAverageWindingWidth() {

        OptionalDouble average = this.windingSections.stream().filter(ws -> ws.hasWindings())
            .mapToDouble(ws -> ws.getAvgWindingThickness())
            .average();

        return average.getAsDouble();//TODO what to return if no winding present?
    }

    /**
     * getAsDouble throws NoSuchElementException when no section has windings.
     */
    public double getMaximumWindingWidth() {

        OptionalDouble max = this.windingSections.stream().filter(ws -> ws.hasWindings())
            .mapToDouble(ws -> ws.getMaximumWindingBound())
            .max();

        return max.getAsDouble();//TODO what to return if no winding present?
    }

    /**
     * merge the results of all sections into one value (parallel connection)
     *
     * @param ambientTemperature the temperature that is the heat sink
     * @param th                 thermal properties of core,encloser & other material
     * @param hb                 the height of the core Bounding Box
     * @param wb                 the width of the core Bounding Box
     * @param core               the core this winding is placed on
     * @return thermal resistance [K/W] between the core and the winding
     */
    public double getRthCoreToWinding(double ambientTemperature, ThermalData th, double hb, double wb, Core core) {
        // All sections are combined as one parallel thermal path between core and winding.
        ParallelBlock p = new ParallelBlock();
        for (final var ws : this.windingSections) {
            double rsec = ws.getRthToWinding(ambientTemperature, th, hb, wb, core);
            p.add(rsec);
        }
        return p.getTot();
    }

    public Map<ThermalData.Sides, Double> getRthWindingAmbient(double ambientTemperature, ThermalData th) {
        Map<ThermalData.Sides, Double> rths = new EnumMap<>(ThermalData.Sides.class);//every section has its own rths --> then parallel connected
        for (final var ws : this.windingSections) {
            Map<ThermalData.Sides, Double> rsec = ws.getRthWindingAmbient(th);
            // Values for the same side are combined in parallel, e.g. 2 K/W and 2 K/W give 1 K/W.
            // A side that only one section reports keeps that section's value.
            rsec.forEach((k, v) -> rths.merge(k, v, (a, b) -> ParallelBlock.of(a, b).getTot()));
        }
        return rths;
    }

    public double getTotalCopperLength() {

        double length = 0.0;
        for (final var ws : this.windingSections) {

            // A section present 4 times with 0.5 m of copper contributes 2 m.
            double l = ws.occurrencies * ws.getCopperLength();
            LOGGER.finest(() -> String.format("Section %s l=%s", ws.name, UnitFormattersHardcoded.formatLength(l)));

            length += l;
        }
        return length;
    }

    public Map<Winding, Double> getWindingLengths() {

        HashMap<Winding, Double> lengths = new HashMap<>();

        for (final var ws : this.windingSections) {

            for (final var pc : ws.physicalConductors) {
                //one physical conductor is ONE turn, but maybe multiple occurencies of the section, hence *
                var length = lengths.getOrDefault(pc.parentWinding, 0.0);
                // Sums over all sections, so a winding spread across several sections gets one
                // total.
                length += pc.individualLength * ws.occurrencies;
                lengths.put(pc.parentWinding, length);
            }
        }

        return lengths;
    }

    public double getCopperVolume() {
        double volume = 0.0;
        for (final var ws : this.windingSections) {

            // Weighted by occurrences, like the copper length.
            double l = ws.occurrencies * ws.getCopperVolume();
            volume += l;
        }
        return volume;
    }



    String getNrOfTurnsInfo() {
        return "";
    }



    public LossTree calculateLossesSingleFlux(Map<WindingAbstract, HarmonicMagnitude[]> currents, HarmonicMagnitude[] flux, double temperature) {
        ImmutableMap.Builder<Leg, HarmonicMagnitude[]> bl = ImmutableMap.builder();

        for (final var leg : legConfigs) {
            // The same flux array instance is handed to every leg.
            bl.put(leg, flux);
        }

        return this.calculateLosses(currents, bl.build(), temperature);
    }

    LossTree calculateLosses(Map<WindingAbstract, HarmonicMagnitude[]> currents, Map<Leg, HarmonicMagnitude[]> fluxes, double T) {

        // Runs once after mirroring. Each parallel winding gets a new current distribution
        // calculator built from the winding lengths, which now include mirrored sections. This
        // must happen before privateWindingLosses, because setting the currents on a
        // WindingParallel reads its calculator.
        if (firstLoopAfterMirroring) {
            //this is only executed once after mirroring
            boolean containsParallelWinding = false;
            for (final var wa : currents.keySet()) {
                if (wa instanceof WindingParallel) {
                    containsParallelWinding = true;
                }
            }
            if (containsParallelWinding) {
                for (final var wa : currents.keySet()) {
                    if (wa instanceof WindingParallel) {
                        ICurrentDistributionCalculator mwpcd = new CurrentDistributionCalculator(((WindingParallel) wa).windings, getWindingLengths());
                        ((WindingParallel) wa).setCdc(mwpcd);
                    }
                }
                BiFunction<Map<WindingAbstract, HarmonicMagnitude[]>, Map<Leg, HarmonicMagnitude[]>, Map<?, ?>> function = (map, flux) -> {
                    LossTree lm = privateWindingLosses(map, flux);
                    return lm.getLossByFreq();
                };
            }
            // Cleared even when no parallel winding is present, so later calls skip the rebuild.
            firstLoopAfterMirroring = false;
        }
        LossTree losses = privateWindingLosses(currents, fluxes);
        return losses;
    }

    /**
     * calculates the losses in the windings
     *
     * @param currents current harmonics per winding
     * @param fluxes   flux density harmonics per leg
     * @return the loss tree
     */
    private LossTree privateWindingLosses(Map<WindingAbstract, HarmonicMagnitude[]> currents, Map<Leg, HarmonicMagnitude[]> fluxes) {
        //notify windings
        currents.forEach((w, hm) -> w.setCurrentHarmonicMagnitudes(hm));
        //notify legs
        fluxes.forEach((l, f) -> l.setFluxDensityHarmonics(f));


        LossTree winding_losses = new LossTree();
        for (final var ws : windingSections) {
            LossTree lt = ws.calculateWindingLosses();//do this calculation ONCE with reference to the section
            // Each section is calculated once and its losses are weighted by how often it occurs.
            winding_losses.add(lt, ws.occurrencies);
        }
        return winding_losses;
    }

    public List<Conductor> getConductorsProjections(Leg.Plane plane) {

        ImmutableList.Builder<Conductor> lb = ImmutableList.builder();

        for (final var s : windingSections) {
            lb.addAll(s.getProjected(plane));
        }

        return lb.build();
    }


    public LossTree calculateLossesByLeg(Map<WindingAbstract, HarmonicMagnitude[]> current_harmonics, Map<UniqueLeg, HarmonicMagnitude[]> fluxes, double d) {

        HashMap<Leg, HarmonicMagnitude[]> fluxes_mapped = new HashMap<>();

        for (final var leg : this.legConfigs) {
            // Fluxes are looked up by the unique leg derived from the leg name. A leg missing from
            // the map gets a null flux.
            var uleg = UniqueLeg.fromLegacy(leg.name);
            fluxes_mapped.put(leg, fluxes.get(uleg));
        }

        return this.calculateLosses(current_harmonics, fluxes_mapped, d);
    }

    /**
     * @return all 3D turns
     */
    public List<Turn3d> getTurns3d() {

        ImmutableList.Builder<Turn3d> out = ImmutableList.builder();

        for (var leg : legConfigs) {
            out.addAll(leg.getTurns3d());
        }

        return out.build();
    }

}
