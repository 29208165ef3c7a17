/*
 * Lists the supported core shapes, each giving a display name, an ordered list of required
 * dimension symbols and a new Core instance from coreFabric. A core is built along one of three
 * paths: coreFactory takes a symbol-to-value map, initCoreParams takes a positional array in
 * getRequiredParameters order and hands a map to coreFactory, and initCoreParamsDB mixes an
 * optimizable array with values read from DimensionField entries. On each path a symbol found in
 * the new core's getRenamedParameters map is stored under its new name (in initCoreParamsDB only
 * for the non-optimizable symbols), then initCore runs once on the filled map. The flags
 * hasCoreScript and hasCoreAirGapLegSelection and the getVariableSymbolsWithDBCore list default to
 * false or a base list, and only some constants override them.
 */
package gecko.geckomagnetics.cores;

import gecko.geckomagnetics.AirGap;
import gecko.geckomagnetics.CoreLeg;
import gecko.geckomagnetics.CoreMaterial;
import gecko.geckomagnetics.gui.guielements.DimensionField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum CoreType {
  EE_3GAPS {
    public String getShapeName() {
      return "EE 3 air gaps";
    }

    // The order of this list is the positional contract for initCoreParams, so reordering it
    // changes which array slot feeds which symbol.
    public List<String> getRequiredParameters() {
      return Arrays.asList("w", "wm", "hw", "l", "gap", "h", "wi", "stackedCores");
    }

    @Override
    protected Core coreFabric() {
      return new ECoreThreeGaps();
    }
  },
  EE_1GAP {
    @Override
    protected Core coreFabric() {
      return new ECoreOneGap();
    }

    @Override
    public List<String> getRequiredParameters() {
      return Arrays.asList("w", "wm", "hw", "l", "gap", "h", "wi", "stackedCores");
    }

    public String getShapeName() {
      return "EE 1 air gap";
    }

  },
  EFD_1GAP {
    @Override
    protected Core coreFabric() {
      return new EFDCoreOneGap();
    }

    @Override
    public List<String> getRequiredParameters() {
      return Arrays.asList("w", "wm", "wi", "h", "hw", "l", "lm", "d", "gap");
    }

    public String getShapeName() {
      return "EFD 1 air gap";
    }

  },
  EFD_3GAPS {
    public String getShapeName() {
      return "EFD 3 air gaps";
    }

    public List<String> getRequiredParameters() {
      return Arrays.asList("w", "wm", "wi", "h", "hw", "l", "lm", "d", "gap");
    }

    @Override
    protected Core coreFabric() {
      return new EFDCoreThreeGaps();
    }
  },
  EE_MULTIGAP {
    @Override
    protected Core coreFabric() {
      return new ECoreMultiGapEqualDistance();
    }

    @Override
    public List<String> getRequiredParameters() {
      return Arrays.asList("w", "wm", "hw", "l", "gap", "h", "wi", "n", "dag", "stackedCores");
    }

    public boolean hasCoreAirGapLegSelection() {
      return true;
    }

    public String getShapeName() {
      return "EE multiple air gaps";
    }

    // Starts from the base list (stackedCores, and gap when the core is an AllLegsSameAirGap) and
    // appends gap, dag and n, since this shape also takes n and dag as required symbols.
    public List<String> getVariableSymbolsWithDBCore() {
      List<String> returnValue = super.getVariableSymbolsWithDBCore();
      returnValue.add("gap");
      returnValue.add("dag");
      returnValue.add("n");
      return returnValue;
    }
  },
  EE_SCRIPTABLE_MULTIGAP {
    @Override
    protected Core coreFabric() {
      return new ECoreMultiGapScriptable();
    }

    // Unlike EE_MULTIGAP, the required list below has no gap, n or dag symbols.
    @Override
    public boolean hasCoreScript() {
      return true;
    }

    @Override
    public List<String> getRequiredParameters() {
      return Arrays.asList("w", "wm", "hw", "l", "h", "wi", "stackedCores");
    }

    public String getShapeName() {
      return "EE scriptable air gaps";
    }
  },
  UU_2GAPS {
    @Override
    protected Core coreFabric() {
      return new UUCoreTwoGaps();
    }

    @Override
    public List<String> getRequiredParameters() {
      return Arrays.asList("w", "ww", "hw", "l", "gap", "h", "stackedCores");
    }

    public String getShapeName() {
      return "UU 2 air gaps";
    }
  },
  /**
   * With four symbols, initCoreParams expects a four-element array: combination[0] is di,
   * combination[1] is do, combination[2] is t and combination[3] is stackedCores.
   */
  TOROIDAL {
    @Override
    protected Core coreFabric() {
      return new ToroidCore();
    }

    public String getShapeName() {
      return "Toroid";
    }

    public List<String> getRequiredParameters() {
      return Arrays.asList("di", "do", "t", "stackedCores");
    }
  },
  UI {
    @Override
    protected Core coreFabric() {
      return new UICore();
    }

    public String getShapeName() {
      return "UI";
    }

    public List<String> getRequiredParameters() {
      return Arrays.asList("w", "ww", "hw", "l", "gap", "t", "stackedCores");
    }
  },
  /**
   * This shape has no plain gap symbol; its required list names mgap and tbgap instead, and only
   * those two are appended to the DB-variable list.
   */
  UU_6GAPS {
    @Override
    protected Core coreFabric() {
      return new UUCoreSixGaps();
    }

    @Override
    public List<String> getRequiredParameters() {
      return Arrays.asList("w", "ww", "hs", "l", "mgap", "t", "tbgap", "stackedCores");
    }

    @Override
    public List<String> getVariableSymbolsWithDBCore() {
      List<String> returnValue = super.getVariableSymbolsWithDBCore();
      returnValue.add("tbgap");
      returnValue.add("mgap");
      return returnValue;
    }

    public String getShapeName() {
      return "UU 6 air gaps";
    }
  },
  /**
   * The required list has no stackedCores, so the base DB-variable list adds it only if the base
   * gap check does; the four gap and cylinder symbols are always appended.
   */
  UU_CYLINDER_ROUND_BLOCK {
    @Override
    public List<String> getVariableSymbolsWithDBCore() {
      List<String> returnValue = super.getVariableSymbolsWithDBCore();
      returnValue.add("nCyl");
      returnValue.add("gap1");
      returnValue.add("gap2");
      returnValue.add("mgap");
      return returnValue;
    }

    @Override
    public List<String> getRequiredParameters() {
      return Arrays.asList("l", "t", "w", "hs", "nCyl", "gap1", "gap2", "mgap");
    }

    @Override
    protected Core coreFabric() {
      return new UUCoreCylinderRoundBlock();
    }

    public String getShapeName() {
      return "Cylinder + Round Block";
    }
  },
  UU_MULTIGAP {
    @Override
    protected Core coreFabric() {
      return new UUCoreMultiGapEqualDistance();
    }

    @Override
    public List<String> getRequiredParameters() {
      return Arrays.asList("w", "ww", "hw", "l", "gap", "h", "n", "dag", "stackedCores");
    }

    // Same answer as EE_MULTIGAP, the only other constant here that overrides this flag.
    public boolean hasCoreAirGapLegSelection() {
      return true;
    }

    public List<String> getVariableSymbolsWithDBCore() {
      List<String> returnValue = super.getVariableSymbolsWithDBCore();
      returnValue.add("gap");
      returnValue.add("dag");
      returnValue.add("n");
      return returnValue;
    }

    public String getShapeName() {
      return "UU multiple air gaps";
    }
  },
  /**
   * Like EE_SCRIPTABLE_MULTIGAP, this reports a core script and its required list has no gap
   * symbol.
   */
  UU_MULTIGAP_SCRIPTABLE {
    @Override
    protected Core coreFabric() {
      return new UUCoreMultiGapScriptable();
    }

    @Override
    public boolean hasCoreScript() {
      return true;
    }

    @Override
    public List<String> getRequiredParameters() {
      return Arrays.asList("w", "ww", "hw", "l", "h", "stackedCores");
    }

    public String getShapeName() {
      return "UU scriptable air gaps";
    }
  },
  EI_3GAPS {
    @Override
    protected Core coreFabric() {
      return new EICoreThreeGaps();
    }

    @Override
    public List<String> getRequiredParameters() {
      return Arrays.asList("w", "wm", "hw", "l", "gap", "t", "wi", "stackedCores");
    }

    public String getShapeName() {
      return "EI 3 air gaps";
    }
  },
  EP_1GAP {
    @Override
    protected Core coreFabric() {
      return new EPCoreOneGap();
    }

    @Override
    public List<String> getRequiredParameters() {
      return Arrays.asList("w", "dm", "hw", "l", "gap", "h", "wi");
    }

    public String getShapeName() {
      return "EP 1 air gap";
    }
  },
  EP_3GAPS {
    @Override
    protected Core coreFabric() {
      return new EPCoreThreeGaps();
    }

    @Override
    public List<String> getRequiredParameters() {
      return Arrays.asList("w", "dm", "hw", "l", "gap", "h", "wi");
    }

    public String getShapeName() {
      return "EP 3 air gaps";
    }
  },
  ETD_1GAP {
    @Override
    protected Core coreFabric() {
      return new ETDCoreOneGap();
    }

    @Override
    public List<String> getRequiredParameters() {
      return Arrays.asList("w", "dm", "hw", "l", "gap", "h", "wi");
    }

    public String getShapeName() {
      return "ETD 1 air gap";
    }
  },
  PQ_1GAP {
    @Override
    protected Core coreFabric() {
      return new PQCoreOneGap();
    }

    @Override
    public List<String> getRequiredParameters() {
      return Arrays.asList("w", "dm", "hw", "l", "gap", "h", "wi", "wxi", "wxo", "lxi", "lxo");
    }

    public String getShapeName() {
      return "PQ 1 air gap";
    }
  },
  PQ_3GAPS {
    @Override
    protected Core coreFabric() {
      return new PQCoreThreeGaps();
    }

    @Override
    public List<String> getRequiredParameters() {
      return Arrays.asList("w", "dm", "hw", "l", "gap", "h", "wi", "wxi", "wxo", "lxi", "lxo");
    }

    public String getShapeName() {
      return "PQ 3 air gaps";
    }
  },
  ERI_1GAP {
    @Override
    protected Core coreFabric() {
      return new ERICoreOneGap();
    }

    @Override
    public List<String> getRequiredParameters() {
      return Arrays.asList("w", "dm", "hw", "l", "gap", "h", "wi", "wxo");
    }

    public String getShapeName() {
      return "ERI 1 air gap";
    }
  },
  ERI_3GAPS {
    @Override
    protected Core coreFabric() {
      return new ERICoreThreeGaps();
    }

    @Override
    public List<String> getRequiredParameters() {
      return Arrays.asList("w", "dm", "hw", "l", "gap", "t", "wi", "wxo");
    }

    public String getShapeName() {
      return "ERI 3 air gaps";
    }
  },
  ETD_3GAPS {
    @Override
    protected Core coreFabric() {
      return new ETDCoreThreeGaps();
    }

    public String getShapeName() {
      return "ETD 3 air gaps";
    }

    public List<String> getRequiredParameters() {
      return Arrays.asList("w", "dm", "hw", "l", "gap", "h", "wi");
    }
  },
  P_1GAP {
    @Override
    protected Core coreFabric() {
      return new PCoreOneGap();
    }

    @Override
    public List<String> getRequiredParameters() {
      return Arrays.asList("d", "dm", "hw", "l", "gap", "h", "wi", "di");
    }

    public String getShapeName() {
      return "P 1 air gap";
    }
  },
  P_3GAPS {
    @Override
    protected Core coreFabric() {
      return new PCoreThreeGaps();
    }

    @Override
    public List<String> getRequiredParameters() {
      return Arrays.asList("d", "dm", "hw", "l", "gap", "h", "wi", "di");
    }

    public String getShapeName() {
      return "P 3 air gaps";
    }
  },
  PM_1GAP {
    @Override
    public List<String> getRequiredParameters() {
      return Arrays.asList("w", "dm", "hw", "l", "gap", "h", "wix", "di", "wim");
    }

    @Override
    protected Core coreFabric() {
      return new PMCoreOneGap();
    }

    public String getShapeName() {
      return "PM 1 air gap";
    }
  },
  PM_3GAPS {
    @Override
    protected Core coreFabric() {
      return new PMCoreThreeGaps();
    }

    @Override
    public List<String> getRequiredParameters() {
      return Arrays.asList("w", "dm", "hw", "l", "gap", "h", "wix", "di", "wim");
    }

    public String getShapeName() {
      return "PM 3 air gaps";
    }
  },
  RM_1GAP {
    @Override
    protected Core coreFabric() {
      return new RMCoreOneGap();
    }

    @Override
    public List<String> getRequiredParameters() {
      return Arrays.asList("w", "dm", "hw", "l", "gap", "h", "wix", "wim");
    }

    public String getShapeName() {
      return "RM 1 air gap";
    }
  },
  RM_3GAPS {
    @Override
    protected Core coreFabric() {
      return new RMCoreThreeGaps();
    }

    @Override
    public List<String> getRequiredParameters() {
      return Arrays.asList("w", "dm", "hw", "l", "gap", "h", "wix", "wim");
    }

    public String getShapeName() {
      return "RM 3 air gaps";
    }
  },
  EER_1GAP {
    @Override
    protected Core coreFabric() {
      return new EERCoreOneGap();
    }

    @Override
    public List<String> getRequiredParameters() {
      return Arrays.asList("w", "dm", "hw", "l", "gap", "h", "wi", "wxo");
    }

    public String getShapeName() {
      return "EER 1 air gap";
    }
  },
  EER_3GAPS {
    @Override
    protected Core coreFabric() {
      return new EERCoreThreeGaps();
    }

    @Override
    public List<String> getRequiredParameters() {
      return Arrays.asList("w", "dm", "hw", "l", "gap", "h", "wi", "wxo");
    }

    public String getShapeName() {
      return "EER 3 air gaps";
    }
  },
  EPC_1GAP {
    @Override
    protected Core coreFabric() {
      return new EPCCoreOneGap();
    }

    @Override
    public List<String> getRequiredParameters() {
      return Arrays.asList("w", "wm", "hw", "l", "gap", "h", "wim", "wix", "lm");
    }

    public String getShapeName() {
      return "EPC 1 air gap";
    }
  },
  EPC_3GAPS {
    @Override
    protected Core coreFabric() {
      return new EPCCoreThreeGaps();
    }

    @Override
    public List<String> getRequiredParameters() {
      return Arrays.asList("w", "wm", "hw", "l", "gap", "h", "wim", "wix", "lm");
    }

    public String getShapeName() {
      return "EPC 3 air gaps";
    }
  };


  /**
   * The name of the shape.
   */
  public abstract String getShapeName();

  /**
   * The name of the shape.
   */
  public String toString() {
    // Returning the display name means any list or text that prints a constant shows, for example,
    // "EE 1 air gap" rather than EE_1GAP.
    return this.getShapeName();
  }

  /**
   * Only EE_SCRIPTABLE_MULTIGAP and UU_MULTIGAP_SCRIPTABLE override this to true.
   */
  public boolean hasCoreScript() {
    return false;
  }


  /**
   * Utility method to produce a list of equal air gaps on all legs, useful for meaning "number of air
   * gaps" and "Total air gap" and "distance of air gaps" to be converted into an appropriate set of
   * air gap objects.
   *
   * @param gapSize the size in meters of each air gap
   * @param number  the number of air gaps
   * @return a list of number air gap objects, each of which has a length of gapSize and acts on every
   * leg
   */
  /*package private*/
  static List<AirGap> produceNMultipleGap(double gapSize, int number) {
    // A number of zero or less skips the loop and gives an empty list; for example gapSize 0.001
    // and number 3 gives three AirGap objects of 0.001 m each on CoreLeg.ALL, 0.003 m in all.
    List<AirGap> returnValue = new ArrayList<>();
    for (int i = 0; i < number; i++) {
      returnValue.add(new AirGap(gapSize, CoreLeg.ALL));
    }
    return returnValue;
  }

  /**
   * Creates a core of the given shape, with the given dimensions.
   *
   * @param params            the map of raw parameter names and dimensions, in meters, with the actual parameter names
   *                          (dimensional letters) as keys.
   * @param stringParams      the map of parameters which are not dimensions as doubles
   * @param coreMaterial      the Core material data
   * @param initialTemperature the temperature at which the core starts
   */
  public Core coreFactory(Map<String, Double> params, Map<String, String> stringParams,
                          CoreMaterial coreMaterial, double initialTemperature) {
    // A new core is made before the map is built because its getRenamedParameters map decides the
    // keys the map must use.
    Core returnValue = coreFabric();
    Map<String, Double> parameterMap = new HashMap<>();
    //make a map of the parameters actually used by the core, since some core have clashing dimensions
    //which need to be renamed so that the modelling can be done with the same algorithm
    for (String symbol : getRequiredParameters()) {
      String internalSymbol = symbol;
      // When the renamed map has an entry for this symbol, the value read from params under the
      // outward symbol is stored under the new name; a symbol missing from params is stored with a
      // null value.
      if (returnValue.getRenamedParameters().containsKey(symbol)) {
        internalSymbol = returnValue.getRenamedParameters().get(symbol);
      }
      parameterMap.put(internalSymbol, params.get(symbol));
    }
    // stringParams goes to initCore as given; only the dimension map is rebuilt.
    returnValue.initCore(parameterMap, stringParams,
        initialTemperature, coreMaterial);
    return returnValue;
  }

  /**
   * Utility method creating a core from a combination of parameters and the initial temperature.
   *
   * @param combination       the array of raw parameter names and dimensions, in meters, in the order given by {@link
   *                          #getRequiredParameters()}
   * @param coreMaterial       the core material model
   * @param initialTemperature the temperature at which the core starts
   * @return a Core object fulfilling the parameters
   */
  public final Core initCoreParams(double[] combination, double initialTemperature,
                                   CoreMaterial coreMaterial) {
    // Values are stored under their outward symbols; coreFactory renames them.
    Map<String, Double> parameterMap = new HashMap<>();
    // Each symbol's value comes from the array slot equal to its index in the required list; for
    // EP_1GAP (w, dm, hw, l, gap, h, wi) combination[4] is gap. An array shorter than the list
    // throws ArrayIndexOutOfBoundsException, and extra slots are ignored.
    for (String symbol : getRequiredParameters()) {
      double value = combination[getRequiredParameters().indexOf(symbol)];
      parameterMap.put(symbol, value);
    }
    // No string parameters are available on this path, so an empty map is passed.
    return coreFactory(parameterMap, Collections.emptyMap(), coreMaterial, initialTemperature);
  }

  /**
   * Builds a core for the database path, where some symbols come from an optimizer array and the
   * rest from the dimension fields.
   */
  public Core initCoreParamsDB(List<String> optimizableSymbols, double[] combination,
                               HashMap<String, DimensionField> dimensions,
                               double initialTemperature,
                               CoreMaterial coreMaterial) {
    Core core = coreFabric();
    Map<String, Double> nameValueMap = new HashMap<>();
    // Optimizable values are taken by their position in optimizableSymbols, not in the required
    // list, and stored under the names as given; a name that is not a required symbol still enters
    // the map.
    for (String optVariable : optimizableSymbols) {
      nameValueMap.put(optVariable, combination[optimizableSymbols.indexOf(optVariable)]);
    }
    //add the NON-optimizable ones
    for (String symbol : getRequiredParameters()) {
      // Symbols already set from the optimizer array are skipped, so a field value never
      // overwrites them.
      if (optimizableSymbols.contains(symbol)) continue;
      String internalSymbol = symbol;
      if (core.getRenamedParameters().containsKey(symbol)) {
        internalSymbol = core.getRenamedParameters().get(symbol);
      }
      // Each non-optimizable required symbol must have an entry in dimensions; otherwise get
      // returns null and reading valueOfSymbol throws NullPointerException.
      double value = dimensions.get(symbol).valueOfSymbol;
      nameValueMap.put(internalSymbol, value);
    }
    core.initCore(nameValueMap, Collections.emptyMap(), initialTemperature, coreMaterial);
    return core;
  }

  /**
   * Each shown override returns a new core object on every call, and the factory methods rely on
   * that to get a fresh instance to initialize.
   */
  protected abstract Core coreFabric();

  /**
   * The default supplies no extra string parameters, and no constant here overrides it.
   */
  protected List<String> additionalStringParameters() {
    return Collections.emptyList();
  }

  /**
   * Meant for DB usage: which core variables can be changed in the DB, other than the DB ones
   *
   * @return the symbols of the variables which may be changed in DB, for the given {@link CoreType}
   */
  public List<String> getVariableSymbolsWithDBCore() {
    // A new list is built on each call, so overrides can append to what super returns without
    // touching any other caller's list.
    List returnValue = new ArrayList<>();
    // This core is built only for the instanceof check and is never initialized.
    Core dummyCore = coreFabric();
    // stackedCores is offered only when the shape actually requires it, so TOROIDAL offers it and
    // EP_1GAP does not.
    if (getRequiredParameters().contains("stackedCores")) returnValue.add("stackedCores");
    if (dummyCore instanceof AllLegsSameAirGap) {
      returnValue.add("gap");
    }
    return returnValue;
  }

  /**
   * The symbols of the dimensions, in the right order for combination input
   *
   * @return the list of dimensional symbols, in the order they are passed to the algorithm
   */
  public abstract List<String> getRequiredParameters();

  public boolean hasCoreAirGapLegSelection() {
    return false;
  }


}
