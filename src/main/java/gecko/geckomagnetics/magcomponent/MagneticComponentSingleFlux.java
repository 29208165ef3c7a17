/*
 * Holds the flux density, current and voltage waveforms of a component and turns one flux density
 * waveform into core losses. beforeSimulation builds mirrored windings and then splits flux and
 * current into center and outer leg parts, which go into the private flux and MMF fields.
 * calculateCoreLosses reads those fields, so it has to run after beforeSimulation and before
 * afterSimulation, which sets them to null again. calculateFluxFromVoltage integrates a voltage
 * into flux density, while calculateCurrentAndVoltage goes the other way, starting from
 * fluxDensityWaveform.
 */
package gecko.geckomagnetics.magcomponent;

import gecko.geckomagnetics.CoreLossType;
import gecko.geckomagnetics.ISingleReluctanceCircuit;
import gecko.geckomagnetics.cores.Core;
import gecko.geckomagnetics.cores.CoreRect;
import gecko.geckomagnetics.cores.CoreRectWithCenter;
import gecko.geckomagnetics.cores.CoreSectionGroup;
import gecko.geckomagnetics.cores.Path;
import gecko.geckomagnetics.waveforms.Waveform;
import gecko.geckomagnetics.waveforms.WaveformLinearSegment;
import gecko.geckomagnetics.windings.Conductor;

import java.util.ArrayList;

/**
 * Base class for magnetic components described by a single flux density waveform.
 *
 * @param <T> the core type
 */
public abstract class MagneticComponentSingleFlux<T extends Core> extends MagneticComponent<T> {

    //SIMULATION
    /**
     * Voltage in Volt waveform.
     */
    public Waveform voltageWaveform;

    /**
     * Current in A.
     */
    public Waveform currentWaveform;

    /**
     * Flux density waveform.
     */
    public Waveform fluxDensityWaveform = Waveform.empty(Waveform.UnitType.FLUXDENSITY);

    /**
     * Per-leg MMF and flux waveforms set by findFluxLinearSegments and nulled by
     * clearFluxLinearSegments; the outer ones describe one outer leg only.
     */
    private Waveform mmf_center;
    private Waveform mmf_outer;
    private Waveform flux_center;
    private Waveform flux_outer;

    @Override
    public void setCurrentWaveform(Waveform waveformCurrent) {
        this.currentWaveform = waveformCurrent;
    }

    @Override
    public void setVoltageWaveform(Waveform waveformVoltage) {
        this.voltageWaveform = waveformVoltage;
    }

    @Override
    public void setFluxDensityWaveform(Waveform waveformFlux) {
        this.fluxDensityWaveform = waveformFlux;
    }

    @Override
    public void calculateCurrentAndVoltage(boolean useConstantL) {
        // Both results come from fluxDensityWaveform, so it must be set before this call; the
        // voltage uses the linked area.
        this.currentWaveform = this.calculateCurrent(useConstantL, this.fluxDensityWaveform);
        this.voltageWaveform = this.calculateVoltage(this.fluxDensityWaveform, this.getLinkedArea());
    }

    @Override
    public void findFluxLinearSegments() {
        //compute initial first losses, where we assume even excitation
        //-> flux is equal in center leg, and each outer leg
        double centerArea = core.getCrossSectionalArea();
        WaveformLinearSegment[] innerFluxSegs = null;
        WaveformLinearSegment[] outerFluxSegs = null;
        CoreLossType lossType = getCoreLossType(fluxDensityWaveform);
        //This is not totally accurate, since permeability changes in time,so does each reluctance value
        //but this first iteration yields only constant values, so we use initial permeability here!
        double mu_init = core.material.getPermeability();
        double totalReluctance = core.reluctanceFromInitPermeability;
        //the reluctance is split into the center part and the part of each outer leg
        double centerReluctance = core.getCenterReluctance(mu_init);
        // Each outer leg takes half the side reluctance, as the two outer legs share it.
        double outerReluctance = core.getSideReluctance(mu_init) / 2;

        //we calculte the individual mmf for the center core
        mmf_center = this.currentWaveform.scale("MMF", (float) ((N * centerReluctance) / totalReluctance));
        //and for the side cores
        mmf_outer = this.currentWaveform.scale("MMF", (float) ((N * outerReluctance) / totalReluctance));

        // Makes sure that we have segments (even if they are unlinked), but only do this if we need segments
        flux_center = fluxDensityWaveform.scale("Center Flux", (float) centerArea, Waveform.UnitType.FLUX);
        // The flux in the center leg returns through two outer legs, so each carries half of it.
        flux_outer = flux_center.scale("Outer Flux", (float) 0.5);

        // With simple Steinmetz losses no segments are searched and both segment arrays stay null.
        if (lossType != CoreLossType.SIMPLE_STEINMETZ) {
            innerFluxSegs = flux_center.findLinearSegmentsInWaveform();
            outerFluxSegs = flux_outer.findLinearSegmentsInWaveform();
        }

        // Segments are set even when null, so every loss type gets the MMF attached to its flux
        // waveform.
        flux_center.setFluxDensityLinearSegments(this.mmf_center, innerFluxSegs);
        flux_outer.setFluxDensityLinearSegments(this.mmf_outer, outerFluxSegs);
    }

    @Override
    public void clearFluxLinearSegments() {
        this.flux_outer = null;
        this.flux_center = null;
        this.mmf_center = null;
        this.mmf_outer = null;
    }

    @Override
    public void calculateCoreLosses() {
        double outerLosses = 0;
        double innerLosses = 0;
        // Cores with a center leg take the two-group path; other single reluctance cores only get
        // the inner group, leaving outerLosses at zero.
        if (core instanceof CoreRectWithCenter) {
            //add center leg
            CoreSectionGroup grp_outer = new CoreSectionGroup("Left", core.getCoreSection(Path.OUTER), ((CoreRectWithCenter) core).getTotalSideAirGapReluctance(), core.material, core);
            outerLosses = grp_outer.calculateLosses(this.flux_outer, this.mmf_outer, this.core.temperature);
            CoreSectionGroup grp_center = new CoreSectionGroup("Center", core.getCoreSection(Path.SINGLE_OR_INNER), ((CoreRectWithCenter) core).getTotalCenterAirGapReluctance(), core.material, core);

            innerLosses = grp_center.calculateLosses(this.flux_center, this.mmf_center, this.core.temperature);
        } else if (core instanceof ISingleReluctanceCircuit) {
            CoreSectionGroup grp = new CoreSectionGroup("Left", core.getCoreSection(Path.SINGLE_OR_INNER), ((ISingleReluctanceCircuit) core).getTotalAirgapReluctance(), core.material, core);
            innerLosses = grp.calculateLosses(this.flux_center, this.mmf_center, this.core.temperature);
        } else {
            String type = core != null ? core.getClass().getSimpleName() : "null";
            throw new UnsupportedOperationException("Core losses for type " + type);
        }
        // The outer group was computed for one outer leg with half the flux, so it is doubled for
        // both legs; e.g. 0.3 W outer and 1 W inner give 1.6 W.
        double totalCoreLosses = 2 * outerLosses + innerLosses;
        _simulationResult.setCoreLosses(totalCoreLosses);
    }

    @Override
    public Waveform getFluxDensityWaveform() {
        return this.fluxDensityWaveform;
    }

    @Override
    public MagneticComponent copy() {
        MagneticComponentSingleFlux newComp = (MagneticComponentSingleFlux) super.copy();
        // The flux density and current waveforms are copied unconditionally, so a null current
        // waveform throws here, while a null voltage is skipped.
        newComp.fluxDensityWaveform = this.fluxDensityWaveform.copy();
        if (voltageWaveform != null) {
            newComp.voltageWaveform = this.voltageWaveform.copy();
        }
        newComp.currentWaveform = this.currentWaveform.copy();
        return newComp;
    }

    public Waveform calculateFluxFromVoltage(double Ae, Waveform voltage, double offset) {
        if (voltage == null) { //voltage waveform has not been calculated yet
            return null;
        }
        // B is the integral of v divided by N times Ae, e.g. N = 10 and Ae = 1e-4 m² give a factor
        // of 1000.
        double factor = 1 / (this.N * Ae);
        Waveform fluxDensity = voltage.integrate("Flux Density (B)", factor, offset, Waveform.UnitType.FLUXDENSITY);
        // Only a zero offset removes the average, leaving a flux density without DC part; any
        // other offset is kept as given.
        if (offset == 0) {
            fluxDensity.subtractAverage();
        }
        return fluxDensity;
    }

    @Override
    void clearWaveforms() {
        // Waveforms are reset to empty ones rather than null, so isWaveformsSet still returns true
        // afterwards.
        this.fluxDensityWaveform = Waveform.empty(Waveform.UnitType.FLUXDENSITY);
        this.currentWaveform = Waveform.empty(Waveform.UnitType.CURRENT);
        this.voltageWaveform = Waveform.empty(Waveform.UnitType.VOLTAGE);

    }

    @Override
    boolean isWaveformsSet() {
        return this.fluxDensityWaveform != null;
    }

    @Override
    public double getPeakCurrent() {
        double maxCurrent = currentWaveform.getAbsMax();
        return maxCurrent;
    }

    @Override
    public void beforeSimulation() {
        // Mirrors are created before the flux segments; afterSimulation undoes both in the same
        // order.
        this.createMirroredWindings();
        this.findFluxLinearSegments();
    }

    @Override
    public void afterSimulation() {
        this.destroyMirroredWindings();
        this.clearFluxLinearSegments();
    }

    /**
     * Creates mirrored windings.
     */
    public void createMirroredWindings() {
        // The assert only runs with assertions enabled; otherwise a core that is not a CoreRect
        // fails on the cast below with a ClassCastException.
        assert core instanceof CoreRect;
        ArrayList<Conductor> innerMirrors = new ArrayList<>();
        ArrayList<Conductor> outerMirror = new ArrayList<>();
        // The helper fills the two empty lists, which are then turned into the arrays held in
        // _innerMirrors and _outerMirrors.
        makeMirrorsRectangularCrossSection(getWindowHeight(), ((CoreRect) core).getWwParam(), innerWindings, outerWindings, innerMirrors, outerMirror);
        this._innerMirrors = innerMirrors.toArray(new Conductor[innerMirrors.size()]);
        this._outerMirrors = outerMirror.toArray(new Conductor[outerMirror.size()]);
    }

    /**
     * Destroys mirrored windings.
     */
    public void destroyMirroredWindings() {
        this._innerMirrors = null;
        this._outerMirrors = null;
    }
}
