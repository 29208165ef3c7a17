/*
 * Holds either an absolute number or a relative fraction in (0, 1], which getValue resolves
 * against an outer value.
 */
package gecko.geckomagnetics.windings;

public class RelativeValueHolder {
    public final boolean relative;
    public final double rawvalue;
    
    private RelativeValueHolder(boolean relative, double value) {
        this.relative = relative;
        this.rawvalue = value ;
    }
    
    /**
     * In the relative case it returns outerValue/raw*(1-raw): raw 0.25 with outer 8 gives 32*0.75
     * = 24, and raw 1 gives 0.
     */
    public double getValue(double outerValue){
     if(relative){
         return outerValue/ rawvalue * (1 - rawvalue);
     } else return rawvalue;
    }
    
    public static RelativeValueHolder absolute(double value){
        return new RelativeValueHolder(false, value);
    }
    
    /**
     * Rejects zero and negatives and clamps values above 1 down to 1.
     */
    public static RelativeValueHolder relative(double value){
        if(value <=0.) throw new IllegalArgumentException (" For relative value must be bigger than zero");
         if(value > 1.) value = 1.;
        return new RelativeValueHolder(true, value);
    }
    
    @Override
    public String toString(){
      return String.format("%e %s", rawvalue, relative? "relative": "absolute");
    }
}
