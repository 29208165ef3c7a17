/*
 * Holds the workspace-wide settings of a magnetic component design: component type, phase count,
 * model flag and a string-keyed map of numeric parameters. Each numeric getter looks up its own
 * key and falls back to a fixed default when the key is absent, so the empty map used by
 * createDefault yields defaults throughout. Instances come from the constructor, the nested
 * Builder or copyWithNewType, and only the valid-leg set changes after construction.
 */
package gecko.geckomagnetics;

import com.google.common.collect.ImmutableMap;

import gecko.geckomagnetics.cores.UniqueLeg;
import gecko.geckomagnetics.gui.guielements.MagneticComponentTypes;

import java.util.EnumSet;
import java.util.Map;

public class WorkspaceGlobalStuffImpl implements WorkspaceGlobalStuff{


    /**
     * Read-only copy of the caller's map. A key that is present always wins over the getter's
     * default, even when its value is 0.0.
     */
    private final ImmutableMap<String,Double> globalMap;
    public final int numPhases;

    public final MagneticComponentTypes type;
    public final boolean modelMode;
    
    public static WorkspaceGlobalStuffImpl createDefault(){
        return new WorkspaceGlobalStuffImpl(1, MagneticComponentTypes.INDUCTOR, true, ImmutableMap.of());
    }
    
    /**
     * Starts with every UniqueLeg value and stays the same set instance for the object's lifetime,
     * so a set obtained from getValidLegs sees later setValidLegs changes.
     */
    private EnumSet<UniqueLeg> validLegs = EnumSet.allOf(UniqueLeg.class);
    
    
    /**
     * Only type is checked, and numPhases is stored without any range check.
     */
    public WorkspaceGlobalStuffImpl(int numPhases, MagneticComponentTypes type, boolean modelMode, Map<String,Double> globalmap){
        this.numPhases = numPhases;
        if(type == null) throw new IllegalArgumentException("Null not allowed");
        this.type = type;
        this.modelMode = modelMode;
        this.globalMap = ImmutableMap.copyOf(globalmap);
    }
    
    public EnumSet<UniqueLeg> getValidLegs(){
        return this.validLegs;
    }
    
    /**
     * Retaining and then adding makes the held set equal to the argument while keeping its
     * identity. For example, two held legs updated with one of them plus a third first drop to the
     * shared leg, then gain the third.
     */
    public void setValidLegs(EnumSet<UniqueLeg> validLegs){
       this.validLegs.retainAll(validLegs);
       this.validLegs.addAll(validLegs);
        
    }
    


  @Override
    public MagneticComponentTypes getMagType() {
        return type;
    }


  @Override
    public int getNumber_phase() {
        return numPhases;
    }

  @Override
    public double getInductance() {
        return globalMap.getOrDefault("inductance",1e-3);
    }

  @Override
    public double getTurn_up_ratio() {
      return globalMap.getOrDefault("turnupratio",1.0);
    }

  @Override
    public double getRel_min_ind() {
        return globalMap.getOrDefault("relminl",1e-3);
    }


  @Override
    public boolean isModelComponent() {
        return this.modelMode;
    }

  @Override
  public double getMaxFillfactor() {
      return globalMap.getOrDefault("maxFillFactor", 0.5);
  }

  @Override
  public double getMaxTemp() {
    return globalMap.getOrDefault("maxTemp", 65.0);
  }
  
  double getLSigma() {
      return globalMap.getOrDefault("lsigma",0.0);
  }

  /**
   * Keeps modelMode and the whole parameter map, including any lsigma entry, and replaces only the
   * type and the phase count.
   */
  WorkspaceGlobalStuffImpl copyWithNewType(MagneticComponentTypes MagType, int numPhases) {
    return new WorkspaceGlobalStuffImpl(numPhases, MagType, this.modelMode, this.globalMap);
  }

/**
 * The keys build writes must match the strings the getters look up.
 */
public static class Builder{
        
        private int numPhases;
        private MagneticComponentTypes type;
        private double rel_min_ind;
        private double inductance;
        private boolean modelMode;
        private double tup;
        private double maxTemp;
        private double maxFillFactor;
        
        public Builder setNumPhases(int numPhases){
            this.numPhases = numPhases;
            return this;
        }
        
        public Builder setType(MagneticComponentTypes type){
            this.type = type;
            return this;
        }
        public Builder setRel_min_ind(double rel_min_ind){
            this.rel_min_ind = rel_min_ind;
            return this;
        }
        public Builder setInductance(double inductance){
            this.inductance = inductance;
            return this;
        }
        
        public Builder setModelMode(boolean modelMode){
            this.modelMode = modelMode;
            return this;
        }
        
        public Builder setTurnUp(double tup){
            this.tup = tup;
            return this;
        }

        public Builder setMaxTemp(double maxTemp){
            this.maxTemp = maxTemp;
            return this;
        }

        public Builder setMaxFillFactor(double maxFillFactor){
            this.maxFillFactor = maxFillFactor;
            return this;
        }
        
        /**
         * lsigma is not written and falls back to 0.0. Any setter left uncalled leaves 0.0, and a
         * missing type makes the constructor throw.
         */
        public WorkspaceGlobalStuffImpl build(){
            // Because all five keys are written, those getters' defaults never apply to a built
            // instance. With only setInductance(2e-3) called, getInductance gives 2e-3 but
            // getMaxTemp gives 0.0, not 65.0.
            Map<String, Double> globalMap = ImmutableMap.of("turnupratio",tup,"inductance", inductance, "relminl", rel_min_ind, "maxTemp", maxTemp, "maxFillFactor", maxFillFactor);
            return new WorkspaceGlobalStuffImpl(numPhases, type, modelMode, globalMap);
        }
        
    }

}
