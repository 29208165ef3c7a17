/*
 * Holds one cross-section of a real winding conductor, with its position and current direction,
 * tied to a parent Winding. The conductor takes its current harmonics, field per unit current,
 * shape, thickness and DC resistance per length from that winding. Losses are kept in four fields
 * that callers set or add to, and they are summed on request. Copies keep these values and the
 * sub-rectangles, and mirror the sub-rectangles across x=0 when the copy changes sides. A start or
 * end marker drives the pin caption, direction and side, which come from the winding's terminals.
 */
package gecko.geckomagnetics.windings;

import gecko.geckomagnetics.foilwindings.ConductorRectangle;
import gecko.geckomagnetics.script.HFieldVector;
import gecko.geckomagnetics.waveforms.HarmonicMagnitude;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;

public class PhysicalConductor extends Conductor{

//Capturing
    public static PhysicalConductor create(double x, double y,  GeomDirection direction, Winding parentWinding){
        PhysicalConductor pc = new PhysicalConductor(x, y, direction, parentWinding);
        return pc;
    }


    
//data    
    public final Winding parentWinding;
    /**
     * Null unless this conductor sits where the winding moves between layers.
     */
    public LayerChange layerChange = null;
    /**
     * Non-null only on a conductor that holds a winding terminal; while it is null the pin methods
     * return "" or 0.
     */
    public StartEnd startEnd = null;
    private int turnNumber;

    public int getTurnNumber() {
        return turnNumber;
    }

    public void setTurnNumber(int turnNumber) {
        this.turnNumber = turnNumber;
    }

    /**
     * Scales DC resistance and divides the display loss density, so that density is infinite or
     * NaN while this stays 0.
     */
    public double individualLength = 0;
    /**
     * Kept apart from the three named loss parts and added to them in
     * getTotalWindingLossesInWatts.
     */
    private double totalLosses = 0;
    public double dcLosses =0;
    public double skinLosses = 0;
    public double proximityLosses = 0;

    protected PhysicalConductor(double x, double y,  GeomDirection direction, Winding parentWinding) {
        super(x, y, direction);
        this.parentWinding = parentWinding;
        
    }
    
    /**
     * Copies only position and direction under the new parent; losses, length, turn number,
     * markers and sub-rectangles start at their defaults.
     */
    public Conductor copy(Winding parent) {
        PhysicalConductor new_conductor = new PhysicalConductor(x, y, direction, parent);
        return new_conductor;
    
}
    
    /**
     * Example: copying a conductor at x=0.01 to x=-0.01 compares signum 1 with -1, so a
     * sub-rectangle centred at (0.012, y) becomes (-0.012, y). A target x of 0 has signum 0, so it
     * also takes the mirrored branch when this.x is nonzero.
     */
    @Override public Conductor copy(double x, double y) {
       PhysicalConductor new_conductor = new PhysicalConductor(x, y, direction, parentWinding);
       new_conductor.individualLength = individualLength;
       new_conductor.dcLosses = dcLosses;
       new_conductor.skinLosses = skinLosses;
       new_conductor.proximityLosses = proximityLosses;
       new_conductor.totalLosses = totalLosses;
       new_conductor.turnNumber = turnNumber;
       new_conductor._freqSubRectangles.clear();
       // sub-rectangles are mirrored when the copy lands on the other side of the axis
       if(Math.signum(x) == Math.signum(this.x)){
       // On the same side the copy's list holds the same rectangle objects as this one.
       new_conductor._freqSubRectangles.addAll(_freqSubRectangles);
       } else {
           _freqSubRectangles.forEach(sr -> {
              ConductorRectangle copy =  sr.copy();
              double oldX  = copy._centerPoint.getX();
              double oldY  = copy._centerPoint.getY();
              copy._centerPoint.setLocation(-oldX,oldY);
              new_conductor._freqSubRectangles.add(copy);
            
           });
       }
       new_conductor.startEnd = this.startEnd;
       new_conductor.layerChange = this.layerChange;
       return new_conductor;
    }
    
    @Override public boolean isAirGap() {
        return false;
    }
    
    @Override public HarmonicMagnitude[] getCurrentHarmonicMagnitudes() {
       return parentWinding.currentHarmonicMagnitudes;
    }
  
        
      /**
       * Computes this conductor's round-wire proximity field from the given conductors, then lets
       * the parent winding turn those values into losses, returned as the winding gives them.
       */
      public double[] calculateProximityLosses(Conductor[] allWindings)
    {
        double[] h_fields = this.roundWireProximityField(allWindings);
        return this.parentWinding.calculateProximityLosses(h_fields);
    }
      
     /**
      * Phase-aware variant: field vectors from the mirrors go to the winding, and its per-entry
      * losses are summed into one value.
      */
     public double calculateProximityLossesPhase(Conductor[] mirrors){
        HFieldVector [] hfields = calculateHfieldsPhase(mirrors);
         double [] returnValue = parentWinding.calculateProximityLossesWithPhases(hfields);
         return Arrays.stream(returnValue).sum();
      }
              

 


    public double getWindingThickness() {
        return parentWinding.getWindingThickness();
    }

    public int getWindingIdNumber() {
        return parentWinding.getWindingIdNumber();
    }

    /**
     * Adds the stored total to the dc, skin and proximity parts, so any value set in both places
     * counts twice.
     */
    public double getTotalWindingLossesInWatts() {
        return totalLosses + dcLosses + skinLosses + proximityLosses;
    }

    /**
     * Divides watts by conducting area and by individualLength, then multiplies by 1e-6 for the
     * per-cubic-centimetre figure.
     */
    public double getDisplayLossesInWattsPerCubicCM() {
        return getTotalWindingLossesInWatts()/parentWinding.getConductingArea()*1e-6/individualLength;
    }

    public void setTotalConductorLosses(double lossesInWatts) {
        totalLosses = lossesInWatts;
    }

    /**
     * Stays 0 until individualLength is set.
     */
    public double getDCResistance() {
     return parentWinding.getDCResistancePerLenth()* individualLength;
     }

    public void setDCLosses(double dcInWatts) {
        dcLosses = dcInWatts;
    }

    public void setSkinLosses(double skinInWatts) {
        skinLosses = skinInWatts;
    }
    
       public void addSkinLosses(double skinInWatts) {
        skinLosses +=skinInWatts;
    }

    public void setProximityLosses(double proxInWatts) {
        proximityLosses = proxInWatts;
    }
    
    public void addProximityLosses(double proxInWatts) {
        proximityLosses += proxInWatts;
    }
    
    @Override double[] calcHFieldPerUnitCurrent(double xDist, double yDist) {
        return parentWinding.calcHFieldPerUnitCurrent( xDist, yDist);
        
    }
    
    public Shape getShape(){
        return parentWinding.getShape(x, y);
    }
    
    /**
     * True when a box of the winding's bounding width and height, centred at (x, y), fits in the
     * window. The left and bottom edges may touch the window; the right and top must stay strictly
     * inside. An epsilon of 1 leaves the box unscaled.
     */
    boolean inside(Rectangle2D.Double window) {
        double epsilon = 1.;
        double w = parentWinding.getBoundingWidth() *epsilon;
        double h = parentWinding.getBoundingHeight()*epsilon;
        return (window.x <= x -  w / 2 && window.x + window.width > x + w / 2&&
                  window.y <= y - h / 2 && window.y + window.height >  y + h / 2);
    }

    public enum LayerChange {
        Top, Bottom;
    }
    
    public enum StartEnd {
        Start(GeomDirection.INTOPLANE, "s"), End(GeomDirection.INTOPLANE, "e"); 
        public String letter;

        StartEnd(GeomDirection dir, String letter) {
            this.letter = letter;
        }

        
    }
    
    /**
     * Gives the start terminal's name for Start and the end terminal's name otherwise, and an
     * empty string when there is no marker.
     */
    public String getPinCaption(){
        if(startEnd!= null){
            if(startEnd == StartEnd.Start){
                 return parentWinding.terminals.start.name;
             } else {
                  return parentWinding.terminals.end.name;
             }
        } else return "";
       
    }
    
      /**
       * Gives the matching terminal's direction sign, or 0 when there is no marker or that
       * terminal is null.
       */
      public int getPinDirection(){
        if(startEnd!= null){
            if(startEnd == StartEnd.Start){
              if(parentWinding.terminals.start != null) return parentWinding.terminals.start.dir.sign;
               else return 0;
            } else {
                if(parentWinding.terminals.end != null)  return parentWinding.terminals.end.dir.sign;
                 else return 0;
            } 
        } else return 0;
       
    }
      
            public int getPinSide(){
        if(startEnd!= null){
            if(startEnd == StartEnd.Start){
              if(parentWinding.terminals.start != null) return getPinSideSign(parentWinding.terminals.start.side);
               else return 0;
            } else {
                if(parentWinding.terminals.end != null)  return getPinSideSign (parentWinding.terminals.end.side);
                 else return 0;
            } 
        } else return 0;
       
    }
            
            /**
             * Maps TOP to 1 and BOTTOM to -1; null or any other side gives 0.
             */
            private int getPinSideSign(BobbinPin.BobbinSide side){
                if(side != null){
                    if(side == BobbinPin.BobbinSide.TOP ) return 1;
                    else if(side == BobbinPin.BobbinSide.BOTTOM ) return -1; 
                    else return 0;
                } else return 0; 
            }
    
    /**
     * Pairs with map to keep only physical conductors from a mixed set; map throws
     * ClassCastException for any other Conductor.
     */
    public static boolean filter(Conductor c){
        return c instanceof PhysicalConductor;
    }
    
    
   public static PhysicalConductor map (Conductor c){
          return  (PhysicalConductor) c;
        }

}
