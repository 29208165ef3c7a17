/*
 * A gray, unstroked rectangle placed among conductors, centred at (x, y) with a fixed width and
 * height. It points into the plane and carries no current harmonics. It is drawn as a Piccolo2D
 * path and can be built from two corners or around a centre.
 */
package gecko.geckomagnetics.windings;

import gecko.geckomagnetics.waveforms.HarmonicMagnitude;

import java.awt.Color;

import org.piccolo2d.nodes.PPath;

public class TapeElement extends Conductor {
    
    public final double  width;
    public final double  height;


   public TapeElement( double x, double y, double width, double height) {
      super(x, y, Conductor.GeomDirection.INTOPLANE);
      this.width = width;
      this.height= height;
   }
   
   /**
    * Corners may come in any order: (0,0) and (2,-4) give centre (1,-2), width 2 and height 4.
    */
   public static TapeElement createBy2points(double x1,double y1, double x2, double y2){
       return new TapeElement((x1+x2)/2, (y1+y2)/2, Math.abs(x2-x1), Math.abs(y2-y1));
   }
   
     public static TapeElement createAroundCenter(double x,double y,double width,double height){
       return new TapeElement(x,y,width,height);
   }
     
   @Override double[] calcHFieldPerUnitCurrent(double xDist, double yDist) {
      throw new UnsupportedOperationException("Not supported yet.");
   }

   /**
    * The copy keeps the size and moves only the centre.
    */
   @Override public Conductor copy(double x, double y) {
      return new TapeElement(x, y, width, height);
   }

   @Override public boolean isAirGap() {
      return false;
   }

   @Override public HarmonicMagnitude[] getCurrentHarmonicMagnitudes() {
      return new HarmonicMagnitude[0];
   }
   
   public PPath getRect(){
      PPath path = PPath.createRectangle(x-width/2, y-height/2, width, height);
      path.setStroke(null);
      path.setPaint(Color.gray);
      return path;
   }
}
