/*
 * Models a toroidal core with a rectangular cross section, described by inner diameter di, outer
 * diameter do and thickness from getLParam, all in metres. The effective path length and cross
 * section are derived from ln(do/di), and they feed both the reluctance formula and the single
 * ToroidSection that initializeCoreSections places on the SINGLE_OR_INNER path. That section is
 * kept in a field that the linear and center reluctance methods read, so initializeCoreSections
 * has to run before them. Inductors are built from one winding, both transformer methods throw,
 * and the air-gap and side-leg quantities are zero or empty.
 */
package gecko.geckomagnetics.cores;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Multiset;

import gecko.geckomagnetics.BobbinDimensions;
import gecko.geckomagnetics.ISingleReluctanceCircuit;
import gecko.geckomagnetics.WindPosParams;
import gecko.geckomagnetics.WindingPrimSecStrategy;
import gecko.geckomagnetics.WindingsTransformerStrategyContext;
import gecko.geckomagnetics.gui.windings.WindingContextCollection;
import gecko.geckomagnetics.magcomponent.AbstractWindingPlacementStrategy;
import gecko.geckomagnetics.magcomponent.Inductor;
import gecko.geckomagnetics.magcomponent.MagneticComponent;
import gecko.geckomagnetics.magcomponent.ToroidInductorOnePhase;
import gecko.geckomagnetics.magcomponent.ToroidInductorWindingsPlacement;
import gecko.geckomagnetics.magcomponent.Transformer;
import gecko.geckomagnetics.windings.PhysicalConductor;
import gecko.geckomagnetics.windings.Winding;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ToroidCore extends Core implements ISingleReluctanceCircuit
{
    /**
     * Set only by initializeCoreSections; getLinearReluctancesPerLeg and getCenterReluctance
     * dereference it, so they depend on that call having happened first.
     */
    private ToroidSection toroidSection;

    @Override
    public CoreType getType() {
        return CoreType.TOROIDAL;
    }

    public final double rated_cross_section() {
        // Effective cross section l·ln²(do/di)/(1/ri − 1/ro) with ri = di/2 and ro = do/2.
        // Example: di = 20 mm, do = 40 mm, l = 10 mm gives 0.01·0.4805/50 ≈ 9.61e-5 m², slightly
        // under the geometric 1e-4 m².
        return getLParam() * Math.log(getOuterDiameter() / getInnerDiameter()) * Math.log(getOuterDiameter() / getInnerDiameter())
                / (1 / (getInnerDiameter() / 2) - 1 / (getOuterDiameter() / 2));
    }

    @Override
    public final double getEffectiveLength() {
        // Effective path length 2π·ln(do/di)/(1/ri − 1/ro); for the same core this is 2π·0.693/50
        // ≈ 87.1 mm, shorter than the 94.2 mm mean circumference. With do equal to di both the log
        // and the denominator are zero, giving NaN.
        return 2 * Math.PI * Math.log(getOuterDiameter() / getInnerDiameter()) / (1 / (getInnerDiameter() / 2) - 1 / (getOuterDiameter() / 2));
    }

    @Override
    public double getLaminatedCrossSectionalArea() {
        // The lamination factor scales the effective cross section; this area is the one used by
        // calculateReluctance and by the core section.
        return rated_cross_section() * material.getLaminationFactor();
    }

    @Override
    public final double calculateVolume() {
        final double ro = getOuterDiameter() / 2.;
        final double ri = getInnerDiameter() / 2.;

        // Geometric annulus volume π(ro² − ri²)·l, not an effective volume.
        return (ro * ro - ri * ri) * Math.PI * getLParam();
    }

    @Override
    public double getWindowHeight() {
        // The hole is treated as a square window of side di for both height and width.
        return getInnerDiameter();
    }

    @Override
    public double getWindowWidth() {
        return getInnerDiameter();
    }

    @Override
    public String checkCoreDimensions() {
        // A zero outer diameter passes this test but is caught by the next branch, because di > 0
        // is then at least do. An empty string means the dimensions are valid.
        if (getInnerDiameter() <= 0 || getOuterDiameter() < 0 || getLParam() <= 0) {
            return "Core dimensions must be non-zero and positive!";
        }
        else if (getInnerDiameter() >= getOuterDiameter()) {
            return "Inner diameter (" + getInnerDiameter() + ") cannot be bigger than outer diameter (" + getOuterDiameter() + ")!";
        }
        else {
            return "";
        }
    }

    @Override
    public double calculateReluctance(double mu) {
        // Linear reluctance le/(mu·A_lam), with mu as supplied by the caller.
        return getEffectiveLength() / (mu * getLaminatedCrossSectionalArea());
    }

    @Override
    void initializeCoreSections() {
        this.toroidSection = new ToroidSection(getLaminatedCrossSectionalArea(),
                getEffectiveLength(), material);
        // putIfAbsent keeps any multiset already registered for the path, and the new section is
        // added to it.
        coreSections.putIfAbsent(Path.SINGLE_OR_INNER, HashMultiset.create());
        Multiset<CoreSection> center = coreSections.get(Path.SINGLE_OR_INNER);
        center.add(toroidSection);
    }

    @Override
    void initializeAirGapReluctors() {
    }
    @Override
    public String coreAbbreviationString() {
        return "Toroid";
    }

    @Override
    public String toString() {
        String coreString;

        coreString = "Toroid-Core" + "\n";
        coreString += "Material: " + material.toString() + "\n\n";

        coreString += "do   = " + dimensionFormat.format(getOuterDiameter()) + "\n";
        coreString += "di    = " + dimensionFormat.format(getInnerDiameter()) + "\n";
        coreString += "t       = " + dimensionFormat.format(getLParam()) + "\n";

        return coreString;
    }

    @Override
    public String getInformation() {
        String coreInformation ="";

        coreInformation = this.getBasicInfo();

        coreInformation += "\n" + "Dimensions (mm):" + "\n";
        // Dimensions are stored in metres and scaled by 1e3 to match the millimetre heading.
        coreInformation += " Outer Diameter:             do = " + dimensionFormat.format( getOuterDiameter()*1e3)  + "\n";
        coreInformation += " Inner Diameter:             di = " + dimensionFormat.format( getInnerDiameter()*1e3)   + "\n";
        coreInformation += " Thickness:                   t = " + dimensionFormat.format( getLParam()*1e3)         + "\n";

        return coreInformation;
    }

    @Override
    protected String getDimensionsHash()  {
        String hashId = dimensionFormat.format(getInnerDiameter()*1e3) + "*" +  dimensionFormat.format(getLParam()*1e3) + "*" + dimensionFormat.format(getOuterDiameter()*1e3);
        return hashId;
    }

    @Override
    public double getTotalAirgapReluctance() {
        // The toroid has no air gap.
        return 0.0d;
    }

    @Override
    public String getTotalNonlinearReluctanceString(double maxFlux) {
        return getSeriesReluctancesStringNew(getCoreSectionsFlattened(), 1.0, maxFlux, 0);
    }

    public String getTotalNonlinearReluctanceString(double length_factor, double maxFlux) {
        // Same as the one-argument version except that the caller's length factor replaces 1.0.
        return getSeriesReluctancesStringNew(getCoreSectionsFlattened(), length_factor, maxFlux, 0);
    }

    @Override
    Inductor createUninitializedInductor() {
        return new ToroidInductorOnePhase();
    }

    @Override
    public MagneticComponent inductanceFactory(WindingContextCollection currentWinding,
                                               double temp) {
        // Only the first winding of the collection is used; its turn count and the wire model
        // built at temperature temp define the one-phase inductor.
        int numTurns = currentWinding.getFirstNrOfTurns();
        WindPosParams posParams = currentWinding.windPosParams;
        Winding winding = currentWinding.getFirst().windingFactory(temp);

        createUninitializedInductor();

        // theta arrives in degrees and is converted to radians, e.g. 90 becomes π/2.
        AbstractWindingPlacementStrategy wStrat =
                new ToroidInductorWindingsPlacement(numTurns,
                        Arrays.asList(winding),
                        posParams,
                        currentWinding.theta/180.0*Math.PI);

        return ToroidInductorOnePhase.instance(wStrat, this);
    }

    @Override
    public double getWindowArea() {
        // Area of the circular hole, π·di²/4.
        return getInnerDiameter() * getInnerDiameter() / 4 * Math.PI;
    }

    @Override
    Transformer createUninitializedTransformer()
    {
        throw new RuntimeException("Toroid cores do not yet support transformers");
    }

    @Override
    public Transformer transformerFactory(Winding[] wireTypes,
                                          BobbinDimensions bobDim,
                                          List<Integer> numOfTurns,
                                          WindingPrimSecStrategy transformerPrimSecWindingStrategy,
                                          int nrOfInterleavingLayers,
                                          double distancePrimSec,
                                          WindPosParams posParams, WindingsTransformerStrategyContext wtsc)
    {
        throw new RuntimeException("Transformers do not support toroid cores (yet).");
    }

    /**
     * Returns the effective angle occupied by one turn of the given winding at the inner diameter.
     *
     * @param winding       toroid winding
     * @param N             number of turns
     * @return effective angle of one turn
     */
    public double getEffectiveTheta(Winding winding, int N) { //assumes all windings are cylindrical
        double width = winding.getWindingThickness();
        // Angle in radians 2π·w/(di − w/2). Example: w = 1 mm and di = 20 mm give 2π·0.001/0.0195
        // ≈ 0.322 rad.
        double effectiveTheta = 2 * Math.PI * width / (getInnerDiameter() - width / 2);
        return effectiveTheta;
    }

    public double getFlatSurface() {
        // Both annular faces together: 2·π(do² − di²)/4.
        return (getOuterDiameter() * getOuterDiameter() - getInnerDiameter() * getInnerDiameter()) * Math.PI / 2;
    }

    public double getOuterSurface() {
        return getOuterDiameter() * Math.PI * getLParam();
    }

    public double getInnerSurface() {
        return getInnerDiameter() * Math.PI * getLParam();
    }

    @Override
    public double setInnerWindingsLength(PhysicalConductor cond) {
        // Radial distance of the conductor from the toroid axis; an inner conductor sits in the
        // hole, so ri − r is its gap to the inner wall.
        final double distToOrigin = Math.sqrt(cond.x * cond.x + cond.y * cond.y);
        final double distanceToCore = getInnerDiameter() / 2 - distToOrigin;
        // Inner leg of one turn: core thickness, plus the gap crossed on both faces, plus the
        // conductor thickness.
        return getLParam() + 2 * distanceToCore + cond.getWindingThickness();
    }

    @Override
    public double setOuterWindingsLength(PhysicalConductor cond) {
        final double distToOrigin = Math.sqrt(cond.x * cond.x + cond.y * cond.y);
        final double distanceToCore = distToOrigin - getOuterDiameter() / 2;
        // Outer part of a turn: thickness, two conductor thicknesses, the gap counted four times,
        // and do − di for the two radial runs across the faces, each (do − di)/2.
        return getLParam() + 2 * cond.getWindingThickness() + 4 * distanceToCore + getOuterDiameter() - getInnerDiameter();
    }

    @Override
    public double getTotalCoreHeight() {
        return getOuterDiameter();
    }

    @Override
    public double getCoreWidth() {
        return getOuterDiameter();//This does not take the bracket needs of the windings into account!
    }

    @Override
    public Map<String, String> getRenamedParameters() {
        Map<String, String> returnValue = new LinkedHashMap<>();
        // Thickness is labelled t in the text outputs; this entry links that label to the l
        // parameter.
        returnValue.put("t", "l");
        return returnValue;
    }

    double calculateBoxdVolumeWithWindings(List<PhysicalConductor> innerWindings, List<PhysicalConductor> outerWindings) {
        // maxX is the furthest outward reach of any outer conductor, its centre x plus half its
        // bounding width; with no outer windings it stays 0 and the box equals the bare core box.
        double maxX = 0;
        for (PhysicalConductor outC : outerWindings) {
            maxX = Math.max(outC.x + outC.parentWinding.getBoundingWidth() / 2, maxX);
        }
        // The reach is added on both sides of each of the three box dimensions.
        double boxedLength = getStackedCoreLength() + 2 * maxX;
        double boxedCoreHeight = getTotalCoreHeight() + 2 * maxX;
        double boxedCoreWidth = getCoreWidth() + 2 * maxX;
        return boxedCoreWidth * boxedLength * boxedCoreHeight;
    }

    @Override
    public double getTParam() {
        // With assertions enabled the call fails; otherwise the thickness is returned.
        assert (false);//should never be called!
        return getLParam();
    }

    @Override
    public void placeAirGapWindings(MagneticComponent component) {
//Nothing to be done there
    }

    public double getInnerDiameter() {
        // Unboxing means a missing di entry throws NullPointerException.
        return _parameterMap.get("di");
    }

    public double getOuterDiameter() {
        return _parameterMap.get("do");
    }

    @Override
    public double[] getForcedFlowLength(MagneticComponent component) {


        final double windingTotalWidth = component.getWindingsWidth();

        final double LFrontBack;
        final double LTopBottom;
        final double LRightLeft;

        // In each case the length along the flow is the larger of the two cross-flow lengths. A
        // straight extent is do plus the windings on both sides plus l plus the windings again,
        // and a curved extent is half the circumference of the wound outer diameter.
        switch (component.th.forcedAirFlow) {

            case LEFTRIGHT:
                LFrontBack = getOuterDiameter() + 2. * windingTotalWidth + getLParam() + 2. * windingTotalWidth;
                // Example: do = 40 mm, winding width 2 mm, l = 10 mm gives LFrontBack = 58 mm and
                // LTopBottom = 44·π/2 ≈ 69.1 mm, so LRightLeft = 69.1 mm.
                LTopBottom = (getOuterDiameter() + 2. * windingTotalWidth) * Math.PI / 2.;
                LRightLeft = Math.max(LFrontBack, LTopBottom);
                break;
            case TOPBOTTOM:
                LRightLeft = (getOuterDiameter() + 2. * windingTotalWidth) * Math.PI / 2.;
                LFrontBack = getOuterDiameter() + 2. * windingTotalWidth + getLParam() + 2. * windingTotalWidth;
                LTopBottom = Math.max(LFrontBack, LRightLeft);
                break;
            case FRONTBACK:
                LTopBottom = getOuterDiameter() + 2. * windingTotalWidth + getLParam() + 2. * windingTotalWidth;
                LRightLeft = getOuterDiameter() + 2. * windingTotalWidth + getLParam() + 2. * windingTotalWidth;
                LFrontBack = Math.max(LTopBottom, LRightLeft);
                break;
            default:
                throw new RuntimeException("Error: unknown flow direction!");
        }

        // The order is right-left, top-bottom, front-back, with front-back repeated as the fourth
        // entry.
        return new double[]{LRightLeft, LTopBottom, LFrontBack, LFrontBack};
    }

    @Override
    public double calculateRthWinding(MagneticComponent component) {

        final double windingTotalWidth = component.getWindingsWidth();

        //Assuming the windings cover everything of the side that is not blocked by the core -> its exposed area is the total side area minus the core side area
        final double Awindings = (getLParam() + windingTotalWidth) * (getInnerDiameter() + getOuterDiameter()) / 2.; //TODO: double check the reference side for this

        // Conduction resistance through the winding thickness, w/(A·lambda), where A is (l + w)
        // times the mean diameter.
        return windingTotalWidth / (Awindings * component.winding.material.lambda);
    }

    @Override
    public Map<UniqueLeg, String> getNonlinearReluctancesPerLeg() {
        final double Bsat = material.getBmax();
        // The flux ceiling is twice Bsat times getCrossSectionalArea, not the laminated area.
        final double maxFlux = Bsat * 2 * getCrossSectionalArea();
        return ImmutableMap.of(UniqueLeg.CENTER, getTotalNonlinearReluctanceString(maxFlux));
    }

    @Override
    public Map<UniqueLeg, Double> getLinearReluctancesPerLeg() {
    // The whole core is reported as the single CENTER leg, evaluated at the material's
    // permeability.
    double rel = toroidSection.getReluctance(material.getPermeability());
        return ImmutableMap.of(UniqueLeg.CENTER, rel);
    }

    @Override
    public EnumSet<UniqueLeg> getValidLegs() {
        return EnumSet.of(UniqueLeg.CENTER);
    }

    @Override
    public List<BobbinForDrawing> getBobbins(BobbinDimensions bd) {
        // A toroid has no bobbin to draw.
        return ImmutableList.of();
    }

    @Override
    public double getCenterReluctance(double mu) {
        return toroidSection.getReluctance(mu);
    }

    @Override
    public double getSideReluctance(double mu) {
        // A toroid has no side legs, so the side path contributes zero.
        return 0;
    }

    @Override
    public final List<double[]> getCenterNonLinearInductance(boolean includeAirgaps, double maxFlux) {
        // Sums the sections registered on SINGLE_OR_INNER with length factor 1.0.
        return getSeriesReluctance(getCoreSection(Path.SINGLE_OR_INNER), 1.0, maxFlux, 0);
    }
}
