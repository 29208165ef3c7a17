package gecko.geckomagnetics.gui;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import gecko.geckomagnetics.ThermalData;
import gecko.geckomagnetics.WorkspaceGlobalStuff;
import gecko.geckomagnetics.cores.Core;
import gecko.geckomagnetics.gui.cores.CoreContext;
import gecko.geckomagnetics.gui.cores.CoreDesignCollection;
import gecko.geckomagnetics.gui.guielements.MagneticComponentTypes;
import gecko.geckomagnetics.gui.windings.WindingContextCollection;
import gecko.geckomagnetics.gui.windings.WindingDesignContextCollection;
import gecko.geckomagnetics.magcomponent.MagneticComponent;

import java.util.List;
import java.util.Map;

import javax.script.ScriptException;

/**
 * Main context used in design phase stores lists of the elements
 * that make up the magnetic component's design. This class contains a collection of properties
 * that are common to all designs and a set of elements with properties whose values
 * are sets of ranges which will be iterated over.
 */
public class DesignContexts {
  public final CoreDesignCollection cores;
  public final CommonContext common;
  public final WindingDesignContextCollection windings;

  public DesignContexts(WindingDesignContextCollection windings, CoreDesignCollection cores, CommonContext common) {
    this.windings = windings;
    this.cores = cores;
    this.common = common;
  }

  /**
   * Wraps th and global in one CommonContext that every component created later shares.
   */
  public static DesignContexts create(WindingDesignContextCollection windingDesignContext, CoreDesignCollection coreDesignContext,
          ThermalData th, WorkspaceGlobalStuff global) {
    CommonContext common = new CommonContext(th, global);

    return new DesignContexts(windingDesignContext, coreDesignContext, common);
  }

  /**
   * Builds every combination of the core contexts and the winding
   * combinations fitting each core, and returns them as a list of ready made
   * magnetic components. The thermal data of each returned magnetic component
   * is set to the thermal data of the common context.
   *
   * @param temp
   *          temperature used to create the cores
   * @return List of Magnetic Components
   * @throws ScriptException
   *           If the winding design script has an exception in it
   */
  public List<MagneticComponent> createComponents(double temp) throws ScriptException {
    // Concatenates the per-core lists in map order. ImmutableMap keeps insertion order, so cores
    // follow getCombinations order.
    ImmutableList.Builder<MagneticComponent> out = new ImmutableList.Builder<>();
    for (List<MagneticComponent> list : createComponentsByCore(temp).values()) {
      out.addAll(list);
    }
    return out.build();
  }

  public Map<Core, List<MagneticComponent>> createComponentsByCore(double temp) throws ScriptException {
    // Two core contexts that create equal Core keys make build() throw IllegalArgumentException.
    ImmutableMap.Builder<Core, List<MagneticComponent>> back = new ImmutableMap.Builder<>();
    MagneticComponentTypes type = common.global.getMagType();
    List<CoreContext> cs = cores.getCombinations();
    for (CoreContext corecontext : cs) {
      Core core = corecontext.createCore(temp);
      double windowArea = core.getWindowArea();
      double inductance = common.global.getInductance();
      // From L = N²/R the turn count is N = sqrt(R·L), rounded up. With R·L = 100 this gives 10
      // turns, and R·L = 101 gives sqrt ≈ 10.05, so 11 turns.
      int turns = (int) Math.ceil(Math.sqrt(core.reluctanceFromInitPermeability * inductance));
      List<WindingContextCollection> wccs = windings.getCombinations(turns, windowArea);
      ImmutableList.Builder<MagneticComponent> out = new ImmutableList.Builder<>();
      for (WindingContextCollection wcc : wccs) {
        // Components are created at the ambient temperature of the thermal data, not at temp,
        // which is used only for the core.
        MagneticComponent ind = type.createComponent(core, wcc, common.th.ambientTemp);
        // Every component gets the same ThermalData instance, so a change to it shows in all of
        // them.
        ind.th = common.th;
        out.add(ind);
      }
      // A core with no fitting winding combination still appears, mapped to an empty list.
      back.put(core, out.build());
    }

    return back.build();
  }

  /**
   * One core context paired with one winding collection and the shared common context.
   */
  public static class OneDesignContext {
    public final WindingContextCollection windingCollection;
    public final CoreContext core;
    public final CommonContext common;

    public OneDesignContext(WindingContextCollection windingCollection, CoreContext core, CommonContext common) {
      this.windingCollection = windingCollection;
      this.core = core;
      this.common = common;
    }

    @Override
    public String toString() {
      // The two texts are joined with no separator.
      return core.toString() + windingCollection.toString();
    }
  }
}
