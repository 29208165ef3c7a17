package gecko.geckomagnetics.cores;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.Multiset;

import gecko.geckomagnetics.AirGap;
import gecko.geckomagnetics.AirGapWithYPos;
import gecko.geckomagnetics.IMultiAirGaps;
import gecko.geckomagnetics.Thermal;
import gecko.geckomagnetics.ThermalData;
import gecko.geckomagnetics.gui.windings.WindingContextCollection;
import gecko.geckomagnetics.magcomponent.AbstractWindingPlacementStrategy;
import gecko.geckomagnetics.magcomponent.CentreLegTransformer;
import gecko.geckomagnetics.magcomponent.InductorGeneral;
import gecko.geckomagnetics.magcomponent.MagneticComponent;
import gecko.geckomagnetics.magcomponent.WindingCoveredLegs;
import gecko.geckomagnetics.windings.Leg;

import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.script.ScriptException;

/**
 * This abstract class represents several core geometries of the rectangular form
 * <ul><li><code>EICore</code> </li> <li><code>EIICore</code></li>
 * <li><code>PQIFlatCore</code></li></ul>
 * <p>
 * The initialization and calculation functions are written in such a form to be used efficiently in all these geometries.
 * Some in general should be considered non-public API since they are designed to be used by the inductance formula calculation algorithms.
 * Disclaimer, this class uses <i>side</i> instead of <i>outer</i>. Those words are interchangeable in the context.  
 */
public abstract class CoreRect extends Core { 


    /**
     * Inserts the corner, middle, side leg and center leg sections.
     */
    @Override
    final void initializeCoreSections() {
        CornerSection.insertionFabric(this);
        MiddleSection.insertionFabric(this);
        SideLegSection.insertionFabric(this);
        CenterLegSection.insertionFabric(this);
    }

    /**
     * Initializes the airgap reluctors. Central and side airgaps are only added for single-gap cores with a positive gap size;
     * the geometry-specific additional gaps are always added.
     */
    @Override
    final void initializeAirGapReluctors(){
        // Multi-gap cores are excluded because gapSizeSG() assumes every gap has the same size. A
        // zero gap creates no central or side reluctors, so the total airgap reluctances then sum
        // to 0.
        if (!(this instanceof IMultiAirGaps)) {
            if (gapSizeSG()>0) {
                initializeCentralAirgaps();
                initializeSideAirgaps();
            }
        }
        // This runs for every core, whatever the gap size or gap type.
        initializeAdditionalGaps();
        }
    
    abstract void initializeCentralAirgaps();
    void initializeSideAirgaps(){}


    
    /**
     * returns the effective magnetic path length, including the airgaps. Not to be used within the formulas. Only for generic calculations
     *
     * @return
     */
    @Override
    public double getEffectiveLength(){
        double pathLength = 0;
        for(CoreSection section: this.getCoreSectionsFlattened()){
            double lengthForThisSection = section.getPathLength();  // get path geometric parameters
            pathLength += lengthForThisSection;
        }
        for(ReluctorAirGap ag: this._airGapReluctors){
            if (ag instanceof SideReluctorAirGap){
                // Each side gap counts half, so a pair of equal side gaps, one per leg, adds one
                // gap length to the path. For example, 2 × 0.5 × 0.1 = 0.1.
                pathLength += 0.5*ag._gapSize;
            }else{
                pathLength += ag._gapSize;
            }
        }
        return pathLength;
    }

    /**
     * Return the reluctance for the main legs via parallelism
     * @param mu
     *
     * @return
     */
    @Override
    public final double calculateReluctance(double mu){
        // The two side legs are equal reluctances in parallel, so their combination is half of one
        // and adds in series to the centre leg. For example, a centre of 4e5 and a side of 6e5
        // give 4e5 + 3e5 = 7e5.
        double returnValue = getCenterReluctance(mu) + getSideReluctance(mu)/2.0;
        return returnValue;
    }

    /**
     * returns the reluctance of only the center leg
     * @param mu
     *
     * @return
     */
    @Override
    public final double getCenterReluctance(double mu){
        double reluctanceValue = 0;
        // The multiset count repeats a section in series, so a section held twice adds its
        // reluctance twice.
        for(Multiset.Entry<CoreSection> e: this.getCoreSection(Path.SINGLE_OR_INNER).entrySet()){
            CoreSection section = e.getElement();
            reluctanceValue += e.getCount()*section.getReluctance(mu);
        }

        // The centre airgaps are in series with the leg sections.
        reluctanceValue += getTotalCenterAirGapReluctance();
        return reluctanceValue;
    }
    /**
     * returns the reluctance of just ONE section of the two side legs. Since they are considered to be equivalently in series they are summed in parallel
     * 
     * @param mu
     *
     * @return
     */
    @Override
    public final double getSideReluctance(double mu){
        double reluctanceValue = 0;
        Multiset<CoreSection> side = this.getCoreSection(Path.OUTER);
        // When there is no outer path, only the side airgap reluctance remains, which is 0 if
        // there are no side gaps.
        if (side!=null){
            for(Multiset.Entry<CoreSection> e: side.entrySet()){
                CoreSection section = e.getElement();
                reluctanceValue += e.getCount()*section.getReluctance(mu);
            }
        }
        // The side airgaps are in series with one side leg's sections.
        reluctanceValue += getTotalSideAirGapReluctance();
        return reluctanceValue;
    }

    
    /**
     * Returns the <code>wi</code> entry of the <code>_parameterMap</code>.
     * @return
     */
    public double getWiParam(){
        return _parameterMap.get("wi");
    }

    /**
     * Returns the <code>w</code> entry of the <code>_parameterMap</code>.
     * @return
     */
    public double getWParam(){
        return _parameterMap.get("w");
    }
    /**
     * Gets the airgaps belonging in the center leg
     * 
     * @return
     */
    public List<ReluctorAirGap> getCenterAirGapReluctors() {
        List<ReluctorAirGap> returnValue = new ArrayList<>();
        for(ReluctorAirGap relag: this._airGapReluctors){
            if (relag instanceof MainReluctorAirGap){
                returnValue.add(relag);
            }
        }
        return returnValue;
    }
    /**
     * Gets the airgaps belonging in any side leg. Not all cases have a uniform airgap distribution along the sides. 
     * 
     * @return
     */
    public List<ReluctorAirGap> getSideAirGapReluctors() {
        List<ReluctorAirGap> returnValue = new ArrayList<>();
        for(ReluctorAirGap relag: this._airGapReluctors){
            if (relag instanceof SideReluctorAirGap){
                returnValue.add(relag);
            }
        }
        return returnValue;
    }

    /**
     * Sums the reluctances of the mid-leg airgaps which are <b>in series</b>
     * 
     * @return
     */
    public double getTotalCenterAirGapReluctance() {
        double returnValue = 0;
        for(ReluctorAirGap rel: this.getCenterAirGapReluctors()){
            returnValue += rel.reluctance;
        }
        return returnValue;
    }
    /**
     * Sums the reluctances of the side leg airgaps
     * 
     * @return
     */
    public double getTotalSideAirGapReluctance() {
        double returnValue = 0;
        for(ReluctorAirGap rel: this.getSideAirGapReluctors()){
            returnValue += rel.reluctance;
        }
        return returnValue;
    }
/*
   ####################SECTIONS#######################
*/
        


    double getCornerSectionLength() {
        // 1/4 circle
        return 0.125 * Math.PI * (getOuterLegWidth() + getTParam() );
    }

    abstract double[] getMidInnerSecLengths();
    abstract double[] getMidInnerSecAreas();


    /**
     * Inner bounds run from 0 to the window width less wb, and the outer bound starts at wb. For
     * example, ww = 10 and wb = 3 give an inner range of 0..7 and an outer start at 3.
     */
    public void initXBounds(double wb){
        bounds.innerMinX = 0;
        bounds.innerMaxX = getWindowWidth() - wb;
        bounds.outerMinX = wb;
    }
    /**
     * For a given core this will give the equivalent crossectional area Concentrated airgap will depend on th regions in the airgap. Distributed airgap will
     * be considered 0 in width
     *
     * @return
     */
    public abstract double getCenterGapArea();
    /**
     * Return the crossectional area for a single airgap at one of the two side legs
     * @return 
     */
    public abstract double getSideGapSingleArea();

    /**
     * A block of height hb is centred vertically in the window. For example, window 20 and hb 12
     * give 4..16 for both inner and outer.
     */
    public void initYBounds(double hb) {
        bounds.innerMinY = 0.5*(getWindowHeight() - hb);
        bounds.innerMaxY = 0.5*(getWindowHeight() + hb);
        bounds.outerMinY = 0.5*(getWindowHeight() - hb);
        bounds.outerMaxY = 0.5*(getWindowHeight() + hb);
    }

    //vertical dim of side and center legs
    /**
     * Usually this is {@code h- t}. But scenarios exist where this might be slightly different. Thus a different function exists for precise calculation
     * 
     * @return
     */
    @Override
    public abstract double getWindowHeight();
    /**
     * Returns the window width.
     * 
     * @return
     */
    @Override
    public double getWindowWidth(){
        return getWwParam();
    }

    public double getWwParam() {
        if (_parameterMap.containsKey("ww")) {
            return _parameterMap.get("ww");
        }else{
            return getWindowWidth();
        }
    }


    @Override
    public double getWindowArea() {
        return getWindowHeight() * getWindowWidth();
    }

    /**
     * returns the gap size if there is only one. If there are more, an assertion will prompt the developer for proper usage of the <code>this</code> function
     * @return
     */
    public double gapSizeSG() {
        double gap = 0;
        // With no airgaps the result is 0, which callers treat as having no gap. The assertion
        // below only runs with assertions enabled; otherwise the first gap's size is returned even
        // when the gaps differ.
        if (!this._airGaps.isEmpty())
            gap = this._airGaps.get(0)._gapSize;
        for (AirGap ag : _airGaps) {
            assert ag._gapSize==gap : "Wrong usage of single airgap value!";
        }
        return gap;
    }


    /**
     * @return
     */
    public int getNumberOfCenterLegSections() {
        // This class always counts two centre-leg sections.
        return 2;
    }



    /**
     * The length of a side leg, equal to the window height parameter <code>hw</code>.
     * 
     * @return
     */
    double getSideLegLength() {
        // A side leg's length equals the window height parameter.
        return getHwParam(); 
    }

    /**
     * @return
     */
    public int getNumberOfSideLegSections() {
        // This class always counts four side-leg sections.
        return 4;
    }


    /**
     * Hashes a string about the specific core geometry
     * 
     * @return
     */
    @Override
    protected String getDimensionsHash(){
        // The result depends on the map's key iteration order, and entries are joined without a
        // separator between them.
        String returnValue = "";
        for(String key :this._parameterMap.keySet()){
            String value = this._parameterMap.get(key).toString();
            returnValue += key + "_" + value;
        }
        for(AirGap ag: this._airGaps){
            if(ag instanceof AirGapWithYPos) {
                AirGapWithYPos agy = (AirGapWithYPos)ag;
                returnValue += ag._leg + " " + ag._gapSize + agy._yPos;
            }else {
                returnValue += ag._gapSize + " " + ag._leg;
            }
        }
        return returnValue;
    }

    /**
     * The total width across the left-to-right path
     * 
     * @return
     */
    @Override
    public double getCoreWidth(){
        return getWParam();
    }

    /**
     * Translate the origin to the center of the windows area
     * @return 
     */
    @Override
    public AffineTransform centerToWindingCoordinates() {
        AffineTransform at = new AffineTransform();
        // The x offset is the window width plus half the centre-leg width, and y is half the
        // window height. For example, ww = 10, wm = 8 and window 20 give (14, 10).
        at.translate(getWindowWidth()+getWmParam()/2, getWindowHeight()/2);
        return at;

    }

    /**
     * Returns the first failing rule's message, or an empty string when every check passes. Checks
     * on optional keys are skipped when a key is absent.
     */
    @Override
    public String checkCoreDimensions() {
        for (AirGap ag : _airGaps) {
            if (ag._gapSize<0)
                return "Airgap size must be non-negative!";
        }
        for(String key: this._parameterMap.keySet()){
            double value = this._parameterMap.get(key);
            if(value<0){
                return "Dimension parameter " + key + "is negative!";
            }
        }
        // The window height may not exceed the core height, but only when both are present.
        if (_parameterMap.containsKey("h") && _parameterMap.containsKey("hw")) {
            double hwValue = _parameterMap.get("hw");
            if(hwValue > _parameterMap.get("h") ) {
                return "Window height (" + getHwParam() + ") cannot be bigger than core height ("+getHParam()+")!";
            }
        }
        if (_parameterMap.containsKey("w")) {
            if (_parameterMap.containsKey("wi") && getWiParam()>getWParam()) {
                return "Center-width ("+getWiParam()+") cannot be bigger than core width ("+getWParam()+")!";
            }
            if (_parameterMap.containsKey("wm") && getWmParam()>getWParam()) {
                return "Center-leg diameter ("+getWmParam()+") cannot be bigger than core width ("+getWParam()+")!";
            }
        }
        // The centre-leg width must fit within the mid-width as well as within the full width.
        if (_parameterMap.containsKey("wm") && _parameterMap.containsKey("wi") && getWmParam()>getWiParam()) {
                return "Center-leg diameter ("+getWmParam()+") cannot be bigger than core mid-width ("+getWiParam()+")!";
        }
        if (!(this instanceof IMultiAirGaps)){
            if (gapSizeSG()<0)
                return "Airgap size is negative!";
            // A single gap is limited to half the window height. For example, a window of 20
            // allows a gap up to 10.
            if (gapSizeSG()>0.5*getWindowHeight())
                return "Air gap size ("+ gapSizeSG() +") cannot be larger than 50% of the window height (" + getHwParam() + ")!";
        }
        return "";
    }

    public double getHParam() {
        return _parameterMap.get("h");
    }

    public double getWmParam() {
        return _parameterMap.get("wm");
    }

    public double getHwParam() {
        return _parameterMap.get("hw");
    }

    abstract double getLaminatedCornerSectionArea();

    abstract double getCenterLegLength();
    public abstract double getLaminatedCenterLegArea();
    public abstract double getLaminatedSideLegArea();

    public double getOuterLegWidth() {
        // Each outer leg takes half of what remains after the centre width. For example, w = 40
        // and wi = 30 give 5.
        return 0.5 * (getWParam() - getWiParam());
    }

    /**
     * Will add the airgaps that are specific for that architecture. For example in the case of U cores that is the gap in the upper and lower beam.
     * Does nothing by default.
     */
    void initializeAdditionalGaps(){}

    /**
     * The left-right cooling length equals the core length.
     */
    public double getLeftRightCoolingSurfaceLength() {
        return getLParam();
    }

    /**
     * Area cooled by a left-right air flow: the total core height times the core length.
     * @return
     */
    public double getLeftRightCoolingArea() {
        // Total core height times core length.
        return getTotalCoreHeight() * getLParam();
    }

    /**
     * Returns the cooling effective area on the front side of the core model for FF
     * 
     * @param windingCoveredLegs The area that is covered from the windings is deducted
     * @return
     */
    public double getForceCoolingFrontBackArea(WindingCoveredLegs windingCoveredLegs) {
        // trapezioids in the top and bottom
        double aboveLegs = 2 * (getTParam() * getWParam() ); // removed the thickness of the two leftright

        // This is the area of a single side leg.
        double sideLegs = getWindowHeight() * getOuterLegWidth() ;
        double midLeg = getWindowHeight() * getCenterLegWidth();

        // Covered legs are removed by leaving their term out. LEFT or RIGHT keeps one side leg,
        // and MIDDLE keeps both side legs but drops the centre.
        switch (windingCoveredLegs) {
            case LEFT:
            case RIGHT:
                return aboveLegs+ sideLegs + midLeg;
            case LEFT_AND_RIGHT:
                return aboveLegs + midLeg;
            case LEFT_RIGHT_AND_MIDDLE:
                return aboveLegs;
            case MIDDLE:
                return aboveLegs + 2*sideLegs;
            default:
                // With assertions disabled, an unknown value yields zero area.
                assert false;
                return 0;
        }
    }

    /**
     * Returns the cooling effective area on the back side of the core model for FF
     * 
     * @param windingCoveredLegs Distinguish between the different occasions. The area that is covered from the windings is deducted
     * @return
     */
    public double getForceCoolingBackArea(WindingCoveredLegs windingCoveredLegs) {
        // The back area equals the front area.
        return getForceCoolingFrontBackArea(windingCoveredLegs);
    }

    /**
     * Calculates the thermal resistance to the ambient from the back side of the core. There are different functions for this because this does not take into consideration the existence of the windings
     * 
     * @param th
     * @param ambientTemperature
     * @param coveredLegs
     * @return
     */
    public double calculateRBackNatural(ThermalData th, double ambientTemperature, WindingCoveredLegs coveredLegs) {
        // The back side reuses the front calculation with isBackSide set.
        return calculateRFrontNatural(th, ambientTemperature, true, coveredLegs);
    }

    /**
     * Calculates the natural-convection thermal resistance of the front (or back) side of the core
     *
     * 
     * @param th
     * @param ambientTemperature
     * @param isBackSide
     * @param coveredLegs Distinguish between the different occasions. The side leg resistance is increased by the covering of the windings
     * @return
     */
    public double calculateRFrontNatural(ThermalData th, double ambientTemperature, boolean isBackSide, WindingCoveredLegs coveredLegs) {

        // areas above the legs at top and bottom + window_height * legwidth
        double Rfront1 = calculateRFrontAboveLegs(th, ambientTemperature, isBackSide);
        double Rfront2 = calculateRFrontSideLegs(th, ambientTemperature, isBackSide);

        // Covering by windings raises the side-leg resistance: ×2 with one side leg covered and
        // ×10 with both. MIDDLE and uncovered cases leave it unchanged.
        switch (coveredLegs) {
            case LEFT:
            case RIGHT:
                Rfront2 *= 2;
                break;
            case LEFT_AND_RIGHT:
            case LEFT_RIGHT_AND_MIDDLE:
                Rfront2 *= 10;
                break;
            default:
                break;
        }
        // The above-leg and side-leg resistances act in parallel. For example, 20 and 30 give
        // 1/(1/20 + 1/30) = 12.
        double Rfront = 1 / (1 / Rfront1 + 1 / Rfront2);
        return Rfront;
    }

    /**
     * Calculates the natural-convection thermal resistance of the top (or bottom) side of the core
     *
     * @param th
     * @param ambientTemperature
     * @param isBottomSide
     * @return
     */
    public double calculateRTopNatural(ThermalData th, double ambientTemperature, boolean isBottomSide) {
        // Radiation is always included in the top-side resistance.
        boolean radiationConsidered = true;


        switch (th.orientation) {
            case HORIZONTAL: // two consecutive calcs for the first 2
                // A horizontally lying core presents its top face as a vertical plane.
                return  Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, getLParam(), getWParam(), temperature, ambientTemperature, false, radiationConsidered, 0.95);
            case VERTICAL_TOPDOWN: //front and back side
                Thermal.PlaneType direction = Thermal.PlaneType.HORIZONTAL_TOP;
                if (isBottomSide) {
                    direction = Thermal.PlaneType.HORIZONTAL_BOTTOM;
                }
                return Thermal.getRthNaturalConvectionPlane(direction, getLParam(), getWParam(), temperature, ambientTemperature, false, radiationConsidered, 0.95);
            case VERTICAL_LEFTRIGHT: //straightforward
                return Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, getWParam(), getLParam(), temperature, ambientTemperature, false, radiationConsidered, 0.95);
            default:
                assert false;
                // A very large resistance makes this path negligible in any parallel combination.
                return 1e10;
        }
    }

    /**
     * Thermal resistance of the front areas above and below the window
     * @param th
     * @param ambientTemperature
     * @param isBackSide
     * @return
     */
    public double calculateRFrontAboveLegs(ThermalData th, double ambientTemperature, boolean isBackSide) {
        // The core temperature is passed as the surface temperature for the plane correlation.
        double L = temperature;
        double R;
        boolean radiationConsidered = true;

        if (th.orientation == ThermalData.Orientation.HORIZONTAL) {
            Thermal.PlaneType direction = Thermal.PlaneType.HORIZONTAL_TOP;
            if (isBackSide) {
                direction = Thermal.PlaneType.HORIZONTAL_BOTTOM;
            }
            // The factor 0.5 combines the two equal t × w strips, above and below the window, in
            // parallel. The left-right branch uses no halving.
            R = 0.5 * Thermal.getRthNaturalConvectionPlane(direction, getTParam(), getWParam(), L, ambientTemperature, false, radiationConsidered, 0.95);
        } else if(th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) { // leftright or topdown for front and back side
            R = 0.5 * Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, getTParam(), getWParam(), L, ambientTemperature, false, true, 0.95);
        } else { //case for left right
            R = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, getWParam(), getTParam(), L, ambientTemperature, false, radiationConsidered, 0.95);
        }
        return R;
    }

    /**
     * calc of thermal resistance towards the side
     * 
     * @param th
     * @param ambientTemperature
     * @param isBackSide
     * @return Plane surface area is calculated as
     * <ul>
     * <li> horizontal : calc for the {@link #getSideLegFrontCoolingWidth()} and the window height and vice versa if vertical
     * </ul>
     * multiplied by two to include enter and leave of heat flow from the same area
     */
    public double calculateRFrontSideLegs(ThermalData th, double ambientTemperature, boolean isBackSide) {
        double L = temperature;
        double R;
        boolean radiationConsidered = true;
        if (th.orientation == ThermalData.Orientation.HORIZONTAL) {
            Thermal.PlaneType direction = Thermal.PlaneType.HORIZONTAL_TOP;
            if (isBackSide) {
                direction = Thermal.PlaneType.HORIZONTAL_BOTTOM;
            }
            R = 0.5 * Thermal.getRthNaturalConvectionPlane(direction, getWindowHeight(), getSideLegFrontCoolingWidth(), L, ambientTemperature, false, radiationConsidered, 0.95);
        } else if ( th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN ){ // leftright oe front-back
            R = 0.5 * Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, getWindowHeight(),getSideLegFrontCoolingWidth(), L, ambientTemperature, false, radiationConsidered, 0.95);
        } else {
            // In left-right orientation the leg width is the vertical extent of the plane and the
            // window height its horizontal extent.
            R = 0.5 * Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, getSideLegFrontCoolingWidth(), getWindowHeight(), L, ambientTemperature, false, radiationConsidered, 0.95);
        }
        return R;
    }

    /**
     * OuterLegWidth by default. Special case for funky geometries where gaps in the sides won't be able to add this width in the cooling area
     * @return 
     */
    double getSideLegFrontCoolingWidth() {
        return getOuterLegWidth();
        
    }
    
    
    /**
     * 
     * @param component
     * @return
     */
    @Override
    public double[] getForcedFlowLength(MagneticComponent component){
        double LRightLeft ;
        double LFrontBack ;
        double LTopBottom;

        double windingTotalWidth = component.getWindingsWidth();
        double hb = component.hb;
        double wb = component.wb;
        switch (component.th.forcedAirFlow) {
            case LEFTRIGHT:
                // Winding winds to infinity or there is a series of winding segments totaling to the current length
               LFrontBack = getLParam() + getWParam() -2* ( getOuterLegWidth() + getWindowWidth() - windingTotalWidth -wb) 
                        +2 * Math.sqrt( Math.pow(getOuterLegWidth() + getWindowWidth() - windingTotalWidth -wb ,2 ) + Math.pow(windingTotalWidth +wb,2));
                LTopBottom = getTotalCoreHeight() + getWParam();
                // The flow-direction length is the longer of the two crossing paths.
                LRightLeft = Math.max(LFrontBack, LTopBottom);
                break;

            case TOPBOTTOM:
                LRightLeft = getTotalCoreHeight() + getWParam();
                // e is the vertical clearance between the winding block of height hb and the outer
                // core edge.
                double e = 0.5*(getTotalCoreHeight() - hb);
                LFrontBack = getLParam() + getTotalCoreHeight();
                // The straight vertical clearance 2e is replaced by two diagonals around the
                // winding. For example, with winding plus wb = 3 and e = 4, the length changes by
                // -8 + 2·5 = +2.
                LFrontBack += - 2 * e + 2*Math.sqrt((windingTotalWidth + wb) *  (windingTotalWidth + wb)  +  e*e);
                LTopBottom = Math.max(LFrontBack, LRightLeft);
                break;

            case FRONTBACK:
                LTopBottom = getLParam() +getTotalCoreHeight();
                double d = 0.5*(getTotalCoreHeight() - hb);
                LTopBottom += -2* (windingTotalWidth + wb)  + 2 * Math.sqrt( d * d + (windingTotalWidth + wb) *  (windingTotalWidth + wb) );
                LRightLeft = getLParam() + getWParam() -  2*(windingTotalWidth + wb)      
                        +2 * Math.sqrt( Math.pow(getOuterLegWidth() + getWindowWidth() - windingTotalWidth -wb ,2 ) + (windingTotalWidth + wb) *  (windingTotalWidth + wb));
                LFrontBack = Math.max(LTopBottom, LRightLeft);
                break;

            // An unknown flow direction gives zero for every length.
            default:
                LRightLeft = 0;
                LFrontBack = 0;
                LTopBottom = 0;
        }

        // The order is right-left, top-bottom, front, back, and front and back share one value.
        return new double[] {LRightLeft, LTopBottom, LFrontBack, LFrontBack};
    }

    /**
     *
     * @param component
     * @return
     */
    @Override
    public double calculateRthWinding(MagneticComponent component) {
        double hb = component.hb;
        double wb = component.wb;
        double Awindings;

        if (this instanceof CoreRectWithRoundCenter) {
            // The winding surface is a cylinder around the round centre leg, widened by wb on each
            // side. For example, wm = 10 and wb = 2 give 14·π·hb.
            Awindings = (getWmParam() + 2 * wb) * Math.PI * hb; // cylinderical wind
        } else {
            // Rectangular case: two winding faces of height hb across core length plus centre-leg
            // width.
            Awindings =  2 * hb * (getLParam() + getWmParam());
        }
        // This is conduction resistance, the thickness divided by area times lambda. For example,
        // 0.005 / (1e-3 · 0.2) = 25.
        return component.getWindingsWidth()/(Awindings*component.winding.material.lambda);
    }

    /**
     * Creates an inductor for this core from the winding placement strategy of the given winding.
     *
     * @param currentWinding
     * @param temp
     * @return
     */
    public InductorGeneral<? extends CoreRect> inductanceFactoryMulti(WindingContextCollection currentWinding, double temp) throws ScriptException {
        AbstractWindingPlacementStrategy strat =   currentWinding.getWStrat(temp);
        return InductorGeneral.create(strat, this) ;
    }

    public CentreLegTransformer<? extends CoreRect> inductanceFactoryCentreTrans(WindingContextCollection currentWinding, double temp) throws ScriptException {
        AbstractWindingPlacementStrategy strat =   currentWinding.getWStrat(temp);
        return CentreLegTransformer.create(strat, this) ;
    }


    public abstract List<Leg> getLegsConfiguration();


    protected double getCenterLegWidth(){
        return getWmParam() ;
    }


    @Override
    public Map<UniqueLeg, String> getNonlinearReluctancesPerLeg() {
        String center = getCenterNonLinearInductanceString(true);
        String outer = getOuterNonLinearInductanceString(true);

        // Left and right receive the same string, as the two side legs are identical.
        return ImmutableMap.of(UniqueLeg.CENTER, center, UniqueLeg.LEFT, outer, UniqueLeg.RIGHT, outer);
    }

    public Map<UniqueLeg, List<double[]>> getNonLinearReluctances() {
        double[][] bhcurve = material.getBHCurve(temperature);
        double maxFlux;
        if (bhcurve == null) {
           // Without a BH curve the saturation limit falls back to Bmax. In both cases a 1.2
           // margin is applied, e.g. 1.2 × 0.4 T × 1e-4 m² = 4.8e-5 Wb.
           maxFlux = 1.2*material.getBmax()*getCrossSectionalArea();
        }else {
           maxFlux =  1.2*material.findMaxBinBHCurve(bhcurve)*getCrossSectionalArea();
        }
        List<double[]> center = getCenterNonLinearInductance(true, maxFlux);
        // The flux divides between the two side legs, so each outer leg is tabulated up to half
        // the centre maximum.
        List<double[]> outer = getOuterNonLinearInductance(true, maxFlux/2);
        return ImmutableMap.of(UniqueLeg.CENTER, center, UniqueLeg.LEFT, outer, UniqueLeg.RIGHT, outer);
    }



    @Override
    public final List<double[]> getCenterNonLinearInductance(boolean includeAirgaps, double maxFlux){
        double offset;
        if (includeAirgaps) {
            offset =  getTotalCenterAirGapReluctance();
        } else {
            offset = 0;
        }
        // The airgap reluctance enters as a constant offset added to the nonlinear section sum.
        return getSeriesReluctance(getCoreSection(Path.SINGLE_OR_INNER), 1, maxFlux, offset );
    }

    public final List<double[]> getOuterNonLinearInductance(boolean includAirgaps, double maxFlux){
        double offset;
        if (includAirgaps) {
            offset =  getTotalSideAirGapReluctance();
        } else {
            offset = 0;
        }

        return getSeriesReluctance(getCoreSection(Path.OUTER), 1, maxFlux, offset );
    }

    public final String getCenterNonLinearInductanceString(boolean includeAirgaps){
        double maxFlux = 1.2*material.getBmax()*getCrossSectionalArea();
        double offset;
        if (includeAirgaps) {
            offset =  getTotalCenterAirGapReluctance();
        } else {
            offset = 0;
        }
        return getSeriesReluctancesStringNew(getCoreSection(Path.SINGLE_OR_INNER), 2, maxFlux, offset );
    }

    public final String getOuterNonLinearInductanceString(boolean includAirgaps){
        double maxFlux = 1.2*material.getBmax()*getCrossSectionalArea();
        double offset;
         if (includAirgaps) {
             offset =  getTotalSideAirGapReluctance();
         } else {
             offset = 0;
         }
        return getSeriesReluctancesStringNew(getCoreSection(Path.OUTER), 2, maxFlux, offset );
    }
     @Override
    public Map<UniqueLeg, Double> getLinearReluctancesPerLeg() {
        double mu = material.getPermeability();
        double center = getCenterReluctance(mu);
        double outer = getSideReluctance(mu);
        // Left and right share the side reluctance of one leg, not the parallel combination.
        return ImmutableMap.of(UniqueLeg.CENTER, center, UniqueLeg.LEFT, outer, UniqueLeg.RIGHT, outer);
    }

    private List<CoreSection> getSideLegSections() {
        // Flattens the multiset, so a section with count n appears n times.
        return this.getCoreSection(Path.OUTER).stream().collect(Collectors.toList());
    }

    private List<CoreSection> getCenterLegSections() {
        return this.getCoreSection(Path.SINGLE_OR_INNER).stream().collect(Collectors.toList());
    }

    public Map<UniqueLeg, List<CoreSection>> getSectionLegs() {
        // Left and right each receive a separate list built from the same outer sections.
        Map<UniqueLeg, List<CoreSection>> sectionMap = ImmutableMap.of(UniqueLeg.LEFT, getSideLegSections(),
                                                                    UniqueLeg.RIGHT, getSideLegSections(),
                                                                    UniqueLeg.CENTER, getCenterLegSections());
        return sectionMap;
    }

    public double getLegRefArea(UniqueLeg key){
        switch (key){
            case CENTER:    return getLaminatedCenterLegArea();
            case LEFT:
            case RIGHT: return getLaminatedSideLegArea();
            default: throw new IllegalArgumentException("Unkown leg");
        }
    }

    public double getAirgapReluctance(UniqueLeg leg) {
        switch (leg) {
            case CENTER: return getTotalCenterAirGapReluctance();
            case LEFT:
            case RIGHT: return getTotalSideAirGapReluctance();
            default: throw new IllegalArgumentException("Unknown leg");

        }
    }

    public Multiset<CoreSection> getCoreSection(UniqueLeg leg) {
        // A UCore has no centre leg, so CENTER gets an empty multiset and both sides use the
        // SINGLE_OR_INNER path.
        if (this instanceof UCore) {
            if (leg == UniqueLeg.CENTER) {
                return ImmutableMultiset.of();
            }else {
                return this.getCoreSection(Path.SINGLE_OR_INNER);
            }
        }else {
            if (leg == UniqueLeg.CENTER) {
                return this.getCoreSection(Path.SINGLE_OR_INNER);
            }else
                return this.getCoreSection(Path.OUTER);
        }
    }
}
