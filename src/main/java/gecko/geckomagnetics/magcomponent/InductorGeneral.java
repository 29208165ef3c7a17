/*
 * Models a magnetic component whose windings sit on a rectangular core and are placed from a
 * list-based placement strategy. The static create method checks the strategy, builds a
 * WindingManager from the core's legs and lays the windings into the core window; instance then
 * runs initComponent, which records the logical windings and the turns per caption. Waveforms come
 * in through setWaveformsImplementation (flux and mmf per leg plus current/voltage per logical
 * winding) or through setFluxDensityWaveform (ideal single-winding case). They are kept in three
 * maps that the loss, plotting, copy and reporting methods all read. beforeSimulation mirrors the
 * windings and marks linear flux segments, and afterSimulation reverses both steps.
 */
package gecko.geckomagnetics.magcomponent;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multiset;
import com.google.common.collect.TreeMultimap;

import gecko.geckomagnetics.CoreLeg;
import gecko.geckomagnetics.CoreLossType;
import gecko.geckomagnetics.ParallelBlock;
import gecko.geckomagnetics.ThermalData;
import gecko.geckomagnetics.WindingsTransformerStrategyContext;
import gecko.geckomagnetics.cores.CoreRect;
import gecko.geckomagnetics.cores.CoreRectWithRoundCenter;
import gecko.geckomagnetics.cores.CoreSection;
import gecko.geckomagnetics.cores.CoreSectionGroup;
import gecko.geckomagnetics.cores.ECore;
import gecko.geckomagnetics.cores.LossTree;
import gecko.geckomagnetics.cores.UCore;
import gecko.geckomagnetics.cores.UniqueLeg;
import gecko.geckomagnetics.gui.guielements.MagneticComponentTypes;
import gecko.geckomagnetics.gui.waveforms.DummyNPhaseInductorGeneral;
import gecko.geckomagnetics.gui.waveforms.GeckoCircuitMultiphaseModeler;
import gecko.geckomagnetics.helpers.UnitFormattersHardcoded;
import gecko.geckomagnetics.magcomponent.windingplacement.IListBasedWindingPlacement;
import gecko.geckomagnetics.mdm.json.ATurnCoordWithCenter;
import gecko.geckomagnetics.mdm.json.FEModelCore;
import gecko.geckomagnetics.mdm.json.FEModelInductorGeneral;
import gecko.geckomagnetics.mdm.json.FEModelWinding;
import gecko.geckomagnetics.mdm.json.FoilCylinderTurn;
import gecko.geckomagnetics.mdm.json.FoilRectangleTurn;
import gecko.geckomagnetics.mdm.json.WireCylinderTurn;
import gecko.geckomagnetics.mdm.json.WireRectTurn;
import gecko.geckomagnetics.waveforms.CurrentVoltagePair;
import gecko.geckomagnetics.waveforms.HarmonicMagnitude;
import gecko.geckomagnetics.waveforms.Waveform;
import gecko.geckomagnetics.waveforms.WaveformCollection;
import gecko.geckomagnetics.windings.Conductor;
import gecko.geckomagnetics.windings.Leg;
import gecko.geckomagnetics.windings.PhysicalConductor;
import gecko.geckomagnetics.windings.Winding;
import gecko.geckomagnetics.windings.WindingAbstract;
import gecko.geckomagnetics.windings.WindingManager;
import gecko.geckomagnetics.windings.WindingParallel;
import gecko.geckomagnetics.windings.WindingRect;
import gecko.geckomagnetics.windings.WindingRound;
import gecko.geckomagnetics.windings.WindingSection;
import gecko.geckomagnetics.windings.WindingSectionLambda;
import gecko.geckomagnetics.windings.WindingXFilar;
import gecko.ui.helpers.Col;
import gecko.ui.helpers.ZipLists;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javafx.geometry.Point3D;

import javax.script.ScriptException;

/**
 * Arbitrary winding placements
 *
 * @param <T> The core type to place the windings on
 */
public class InductorGeneral<T extends CoreRect> extends MagneticComponent<CoreRect> implements DummyNPhaseInductorGeneral {

  /**
   * Reluctance netlist text held only for setReluctanceNetlist and getReluctanceNetlist; nothing
   * else in the class reads it.
   */
  private String _reluctanceCircuit = "";
  /**
   * Magnetic flux per leg, not flux density; readers divide by getLegRefArea to get tesla. Null
   * until waveforms are set and again after clearWaveforms.
   */
  private Map<UniqueLeg, Waveform> fluxWaveforms;
  /**
   * Starts as an empty map rather than null, so the isEmpty check in getPlottableWaveforms works
   * for a component whose waveforms came from setWaveformsImplementation without mmf entries.
   */
  private Map<UniqueLeg, Waveform> mmfWaveforms = Collections.emptyMap();
  /**
   * Current/voltage pair per logical winding; keys are the strategy's logical winding objects,
   * matched by caption when waveforms are set.
   */
  private Map<WindingAbstract, CurrentVoltagePair> terminalWaveforms;
  private List<WindingAbstract> logicalWindings;
  /**
   * Turn count keyed by winding caption, built in initComponent and used by getCircuitsReluctances
   * to give each logical winding its N.
   */
  private ImmutableMap<String, Integer> nPerWinding;

  public boolean useNewLeakageCalculation() {
    return false;
  }

  /**
   * FE models are not supported; always returns null.
   *
   * @return null
   */
  public FEModelInductorGeneral getFEModel() {
    if (super.core instanceof FEModelCore) {
      return null;
    } else {
      return null;
    }

  }

  /**
   * Uses a raw InductorGeneral so the result can be returned as InductorGeneral<R> for any core
   * subtype. The third argument to initComponent is null, so no transformer strategy context is
   * passed.
   */
  @SuppressWarnings("rawtypes")
  private static <R extends CoreRect> InductorGeneral<R> instance(AbstractWindingPlacementStrategy wstrat,
      R core, WindingManager wm) {
    InductorGeneral returnValue = new InductorGeneral();
    returnValue.initComponent(wstrat, core, null, wm);
    return returnValue;
  }

  public int numTerminals;
  public final int numFluxPath = 1;
  public WindingManager windingManager;

  /**
   * Casts the strategy to IListBasedWindingPlacement, so any other strategy type fails here with
   * ClassCastException; create rejects such strategies earlier with a clearer message.
   */
  @Override
  public void initComponent(AbstractWindingPlacementStrategy wStrat, CoreRect core, WindingsTransformerStrategyContext wtsc, WindingManager wm) {
    IListBasedWindingPlacement strat = (IListBasedWindingPlacement) wStrat;
    // These fields are assigned before super.initComponent, so they are already populated while
    // the superclass initialisation runs.
    windingManager = wm;
    numTerminals = strat.getLogicalWindings().size();
    logicalWindings = strat.getLogicalWindings();
    // Pairs each winding caption with the turn count at the same list position. For example,
    // windings captioned "P" and "S" with numberOfTurns [20, 5] give P→20 and S→5.
    nPerWinding = ZipLists.zipMap(Lists.transform(wStrat.windings, Winding::getCaption), wStrat.numberOfTurns);

    _windings = ImmutableList.copyOf(wStrat.windings);
    super.initComponent(wStrat, core, wtsc, wm);

    // An invalid placement is reported as an error message on the component; construction still
    // completes.
    if (!wm.isPlacementValid()) {
      addErrorMessage("Not all Windings inside Window");
    }

  }

  /**
   * Entry point for building the component: validates the strategy, places the windings, then
   * initialises via instance.
   */
  @SuppressWarnings("rawtypes")
  public static <R extends CoreRect> InductorGeneral<R> create(
      AbstractWindingPlacementStrategy wstrat, R core) throws ScriptException {
    if (!(wstrat instanceof IListBasedWindingPlacement)) {
      throw new IllegalArgumentException("ONLY list based placement supported!");
    }
    IListBasedWindingPlacement strat = (IListBasedWindingPlacement) wstrat;
    List<Leg> legConfigs = core.getLegsConfiguration();
    WindingManager wm = new WindingManager(legConfigs);

    // The placement area is the core window as a rectangle anchored at the origin, sized by the
    // window width and height.
    Rectangle2D.Double r = new Rectangle2D.Double(0, 0, core.getWindowWidth(), core.getWindowHeight());
    // The last argument tells the placement whether the core is a UCore.
    wm.placeWindings(strat, r, (core instanceof UCore));

    return instance(wstrat, core, wm);
  }

  /**
   * Gets a thermal resistance per side from the winding manager, then replaces each side marked
   * notExposed with the fixed rth from the thermal data. All side values are then combined in a
   * ParallelBlock and its total is returned.
   */
  @Override
  public double calculateRthWindingAmbient(double ambientTemperature) {
    Map<ThermalData.Sides, Double> rths = windingManager.getRthWindingAmbient(ambientTemperature, th);

    th.rthMap.forEach((side, tp) -> {
      if (tp.notExposed) {
        rths.put(side, tp.rth);
      }
    });
    ParallelBlock p = new ParallelBlock().add(rths.values());
    return p.getTot();
  }

  @Override
  public double calculateRTHCoreToWinding(double ambientTemperature) {
    return windingManager.getRthCoreToWinding(ambientTemperature, th, hb, wb, core);
  }

  @Override
  public int getNumPhase() {
    return 1;
  }

  @Override
  public int getNumberOfWindings() {
    return logicalWindings.size();
  }

  @Override
  protected void createStringHash() {
  }

  /**
   * The label is left-aligned and padded to 26 characters so the inductance values line up in a
   * column.
   */
  @Override
  public String getInductanceInfo() {
    String firstPart = "General " + ((CoreRect) core).coreAbbreviationString() + "-Inductor:";
    return String.format("%-26s", firstPart) + getFormattedInductanceValueInfo();
  }

  @Override
  protected void calculateBWaveform(double Ae, Waveform.UnitType type) {

  }

  /**
   * Turns each terminal waveform into current harmonics and each leg flux into flux-density
   * harmonics by scaling with 1/legRefArea. Both go to the winding manager, which returns a loss
   * tree per leg. The tree is written into the simulation result's winding losses and is also
   * added to the result as a whole.
   */
  @Override
  public void calculateWindingLosses() {
    Map<WindingAbstract, HarmonicMagnitude[]> current_harmonics = CurrentVoltagePair.mags(terminalWaveforms);
    // Maps.transformEntries gives a live view, so the scaling is recomputed each time an entry is
    // read.
    Map<UniqueLeg, HarmonicMagnitude[]> fluxes = Maps.transformEntries(fluxWaveforms,
        (k, fw) -> fw.getScaledHarmonicMagnitudes(1 / ((CoreRect) core).getLegRefArea(k)));
    LossTree lossTree = windingManager.calculateLossesByLeg(current_harmonics, fluxes, 20.0);
    lossTree.writeToSimResult(_simulationResult.windingLosses);
    _simulationResult.add(lossTree);
  }

  /**
   * Returns one row per winding group: {DC resistance, temperature}. Parallel strands share a
   * caption prefix before ": / ", and all strands of a prefix are treated as one group whose
   * resistance is divided by the strand count.
   */
  @Override
  public double[][] getRDCs() {
    Map<Winding, Double> lengths = windingManager.getWindingLengths();
    Set<Winding> windings = lengths.keySet();
    List<String> windingNames = new ArrayList<>();
    Map<String, Winding> windingsByName = new HashMap<>();
    for (Winding oneWinding : windings) {
      String windingName = oneWinding.getCaption();
      windingNames.add(windingName);
      windingsByName.put(windingName, oneWinding);
    }
    // Sorting first means the winding stored for each group is the alphabetically first strand
    // caption of that group.
    Collections.sort(windingNames);

    // filar berücksichtigen
    Map<String, Integer> filarity = new HashMap<>();
    Map<String, Winding> windingsXFilarByName = new HashMap<>();
    List<String> windingNamesXFilar = new ArrayList<>();
    // Example: captions "A: / 1", "A: / 2" and "B" give groups A with filarity 2 and B with
    // filarity 1. The row for A uses the length and area of "A: / 1" and halves the resulting
    // resistance.
    for (String oneWindingName : windingNames) {
      if (oneWindingName.contains(": / ")) {
        int index = oneWindingName.indexOf(": / ");
        String filarName = oneWindingName.substring(0, index);
        if (windingsXFilarByName.containsKey(filarName)) {
          int count = filarity.get(filarName);
          filarity.remove(filarName);
          count++;
          filarity.put(filarName, count);
        } else {
          int count = 1;
          Winding oneWinding = windingsByName.get(oneWindingName);
          windingsXFilarByName.put(filarName, oneWinding);
          filarity.put(filarName, count);
          windingNamesXFilar.add(filarName);
        }
      } else {
        Winding oneWinding = windingsByName.get(oneWindingName);
        windingsXFilarByName.put(oneWindingName, oneWinding);
        filarity.put(oneWindingName, 1);
        windingNamesXFilar.add(oneWindingName);
      }
    }
    Collections.sort(windingNamesXFilar);

    // The array has one row per physical winding, but only the first rows, one per group, are
    // filled in sorted group order; any remaining rows keep 0.0.
    double[][] rdcAndTemp = new double[windings.size()][2];
    int i = 0;
    for (String oneWindingName : windingNamesXFilar) {
      Winding oneWinding = windingsXFilarByName.get(oneWindingName);
      double length = lengths.get(oneWinding);
      // R = length / conducting area × resistivity at the winding temperature / strand count. For
      // example, 2 m over 1e-6 m² with 1.7e-8 Ω·m and 2 strands gives 0.017 Ω.
      rdcAndTemp[i][0]
          = length / oneWinding.getConductingArea()
          * oneWinding.material.getResistivity(oneWinding.temperature)
          / filarity.get(oneWindingName);

      rdcAndTemp[i][1] = oneWinding.temperature;
      i++;
    }
    return rdcAndTemp;

  }

  @Override
  public double getWindingsWidth() {
    return windingManager.getAverageWindingWidth();
  }

  @Override
  public double calculateBoxedVolume() {
    return ((CoreRect) core).calculateBoxedVolumeWithWindingWidth(windingManager.getMaximumWindingWidth());
  }

  /**
   * Rebuilds a fresh component from the same strategy and core through create, so placement is
   * redone. Computed results and waveforms are then copied across. Terminal keys are copied
   * windings in a LinkedHashMap, while leg keys are reused as-is. Any exception is logged and
   * makes the method return null.
   */
  @Override
  protected MagneticComponent particularCopy() {
    try {
      InductorGeneral copy = create(_wStrat, (CoreRect) core);
      copy.windingManager.copyResults(windingManager);
      copy.terminalWaveforms = Col.deepcopyMap(terminalWaveforms, new LinkedHashMap<>(), WindingAbstract::copy,
          CurrentVoltagePair::copy);
      copy.fluxWaveforms = Col.deepcopyMap(fluxWaveforms, k -> k, v -> v.copy());
      copy.mmfWaveforms = Col.deepcopyMap(mmfWaveforms, k -> k, v -> v.copy());
      return copy;
    } catch (Exception ex) {
      LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
      return null;
    }
  }

  @Override
  public String getWindingInfos() {
    StringBuilder sb = new StringBuilder();
    // Turn counts are read in step with the windings, so numberOfTurns needs at least as many
    // entries as there are windings, or next() throws NoSuchElementException.
    Iterator<Integer> turns = _wStrat.numberOfTurns.iterator();
    // Parallel groups are collected in a set so each group's ratios are printed once, after all
    // windings; the order of these blocks follows HashSet iteration.
    Set<WindingParallel> pwindings = new HashSet<WindingParallel>();
    for (Winding w : _wStrat.windings) {
      sb.append(w.getCaption()).append(": ").append(w.toString());
      sb.append(", N=");
      sb.append(turns.next().toString());
      if (w.getWindingParallel() != null) {
        pwindings.add(w.getWindingParallel());
        sb.append("[").append(w.getWindingParallel().name).append("]");
      }
      sb.append("\n");

    }
    for (WindingParallel pw : pwindings) {
      sb.append("\n ===").append(pw.name).append(": Ratios===\n").append(pw.getRatios());
    }
    return sb.toString();
  }

  /**
   * Builds a text block of total copper volume and length followed by one DC resistance line per
   * winding group, reading rows from getRDCs by position.
   */
  @Override
  public String getWindingDCResistanceInfo() {
    List<String> rdcs_at = new ArrayList<>();
    double[][] rdcsAndTemps = getRDCs();
    int i = 0;
    // Rows of getRDCs follow the sorted group names, so the captions are listed in the same order.
    List<String> groupNames = new ArrayList<>();
    for (Winding w : windingManager.getWindingLengths().keySet()) {
      String caption = w.getCaption();
      int index = caption.indexOf(": / ");
      // Same grouping rule as getRDCs: the part before ": / ", or the whole caption if that
      // separator is absent.
      String groupName = index >= 0 ? caption.substring(0, index) : caption;
      if (!groupNames.contains(groupName)) {
        groupNames.add(groupName);
      }
    }
    Collections.sort(groupNames);
    for (String groupName : groupNames) {
      String rdc_at = "\n" + groupName + " R_DC @" + UnitFormattersHardcoded.formatTemp(rdcsAndTemps[i][1]) + ":";
      // Pads the label to 27 characters so the RDC values line up.
      while (rdc_at.length() < 27) {
        rdc_at = rdc_at + " ";
      }
      rdc_at = rdc_at + "       RDC = " + UnitFormattersHardcoded.formatR(rdcsAndTemps[i][0]);
      rdcs_at.add(rdc_at);
      i++;
    }
    String info = ("Total Winding Volume:               V = " + UnitFormattersHardcoded.formatVolume(getTotalCopperVolume())
        + "\nTotal Length:                       l = " + UnitFormattersHardcoded.formatLength(getTotalCopperLength()));
    for (String rdc : rdcs_at) {
      info += rdc;
    }
    return info;

  }

  @Override
  public String getWindingInfoWithNumberTurns(
      String numberOfTurnsInfo) {
    return getWindingInfos()
        + "\nBobbin height (mm):          hb = " + Winding.windingFormat.format(getHb() * 1000)
        + "\nBobbin width (mm):           wb = " + Winding.windingFormat.format(getWb() * 1000)
        + "\n\n" + getWindingDCResistanceInfo();
  }

  @Override
  protected double getTotalCopperLength() {
    return windingManager.getTotalCopperLength();
  }

  @Override
  protected double getTotalCopperVolume() {
    return windingManager.getCopperVolume();
  }

  /**
   * Returns an empty map when no flux waveforms are set. Otherwise it returns flux density per
   * leg, mmf per leg only when present, and the terminal currents and voltages, in that insertion
   * order.
   */
  @Override
  public Map<String, List<Waveform>> getPlottableWaveforms() {
    if (fluxWaveforms == null) {
      return ImmutableMap.of();
    }
    ImmutableMap.Builder<String, List<Waveform>> bl = ImmutableMap.builder();
    bl.put("Flux Density (T)", generateFluxDensityWaveforms());
    if (!mmfWaveforms.isEmpty()) {
      bl.put("MMF per Leg", ImmutableList.copyOf(mmfWaveforms.values()));
    }
    bl.put("Currents (A)", CurrentVoltagePair.getCurrentWaveforms(terminalWaveforms.values()));
    bl.put("Voltages (V)", CurrentVoltagePair.getVoltageWaveforms(terminalWaveforms.values()));
    return bl.build();
  }

  public List<Conductor> getCondcutorsFrontPlane() {
    return windingManager.getConductorsProjections(Leg.Plane.Front);
  }

  /**
   * Ideal mode. Center flux = B × cross-sectional area, and each outer leg carries half of it. For
   * example, B peak 0.2 T on 1e-4 m² gives 2e-5 Wb in the center and 1e-5 Wb per side. Mmf per leg
   * then follows from the linear reluctances.
   */
  @Override
  public void setFluxDensityWaveform(Waveform waveformFluxDensity) {
    ImmutableMap.Builder<UniqueLeg, Waveform> fbl = ImmutableMap.builder();
    Waveform centerFlux = waveformFluxDensity.scale("Center Flux", (float) ((CoreRect) core).getCrossSectionalArea());
    fbl.put(UniqueLeg.CENTER, centerFlux);
    fbl.put(UniqueLeg.LEFT, centerFlux.scale("Left Flux", 0.5f));
    fbl.put(UniqueLeg.RIGHT, centerFlux.scale("Right Flux", 0.5f));
    fluxWaveforms = fbl.build();
    mmfWaveforms = mmfFromIdealFlux(fluxWaveforms);

    // The flux and mmf maps are already replaced when this check fails; terminal waveforms are
    // reset to an empty map before the exception is thrown.
    if (logicalWindings.size() != 1) {
      // allow clear
      terminalWaveforms = ImmutableMap.of();
      throw new IllegalArgumentException("Ideal Waveform is only usable with a Single Winding");
    }
    // With one winding, the current and voltage come from the flux density and the linked area,
    // and are stored under the single logical winding.
    Waveform c = calculateCurrent(true, waveformFluxDensity);
    Waveform v = calculateVoltage(waveformFluxDensity, getLinkedArea());
    terminalWaveforms = ImmutableMap.of(logicalWindings.get(0), new CurrentVoltagePair(c, v));
  }

  /**
   * Mmf per leg = flux × linear reluctance of that leg. The core's reluctance map needs an entry
   * for every flux key, since a missing one unboxes null and throws NullPointerException.
   */
  private Map<UniqueLeg, Waveform> mmfFromIdealFlux(Map<UniqueLeg, Waveform> fluxes) {
    ImmutableMap.Builder<UniqueLeg, Waveform> mmfbl = ImmutableMap.builder();
    Map<UniqueLeg, Double> rels = ((CoreRect) core).getLinearReluctancesPerLeg();
    for (UniqueLeg leg : fluxes.keySet()) {
      Waveform flux = fluxes.get(leg);
      double rel = rels.get(leg);
      Waveform mmf = flux.scale("mmf " + leg.name(), (float) rel);
      mmfbl.put(leg, mmf);
    }
    return mmfbl.build();
  }

  /**
   * Copies the collection's flux and mmf maps as they are, then pairs each current/voltage pair
   * with every logical winding whose caption equals the pair's name. Pairs that match no winding
   * are dropped. If two pairs match the same winding, the builder sees a duplicate key and build()
   * throws IllegalArgumentException.
   */
  @Override
  void setWaveformsImplementation(WaveformCollection wfc) {
    Multimap<UniqueLeg, WindingAbstract> terminals_per_flux = TreeMultimap.create();
    logicalWindings.forEach(lw -> terminals_per_flux.put(lw.getCoreLeg(), lw));
    Map<UniqueLeg, Integer> flux_distr = Maps.asMap(terminals_per_flux.keySet(), leg -> terminals_per_flux.keys().count(leg));

    boolean comp = true;
    if (!comp) {
      throw new IllegalArgumentException("Incompatible Waveform");
    }

    ImmutableMap.Builder<UniqueLeg, Waveform> bl = new ImmutableMap.Builder<>();
    ImmutableMap.Builder<UniqueLeg, Waveform> mmfbl = new ImmutableMap.Builder<>();
    wfc.getFluxMap().forEach((k, v) -> bl.put(k, v));
    wfc.getMmfMap().forEach((k, v) -> mmfbl.put(k, v));
    fluxWaveforms = bl.build();
    mmfWaveforms = mmfbl.build();

    ImmutableMap.Builder<WindingAbstract, CurrentVoltagePair> cvps = new ImmutableMap.Builder<>();
    List<CurrentVoltagePair> currentVoltagePairs = wfc.getVoltageCurrentPairs();
    for (CurrentVoltagePair cvp : currentVoltagePairs) {
      for (WindingAbstract winding : logicalWindings) {
        if (winding.getCaption().equals(cvp.getName())) {
          cvps.put(winding, cvp);
        }
      }
    }
    terminalWaveforms = cvps.build();
  }

  @Override
  public void beforeSimulation() {
    // Mirroring and segment marking are undone in afterSimulation, so the two calls belong around
    // each simulation run.
    windingManager.mirrorWindings();
    findFluxLinearSegments();
  }

  @Override
  public void afterSimulation() {
    windingManager.clearMirroredWindings();
    clearFluxLinearSegments();
  }

  /**
   * Produces one linear winding description per logical winding: caption, its turn count from
   * nPerWinding and its core leg. A logical winding whose caption is not among the placed windings
   * gets a null turn count.
   */
  @Override
  public List<GeckoCircuitMultiphaseModeler.MetaWinding> getCircuitsReluctances() {

    ImmutableList.Builder<GeckoCircuitMultiphaseModeler.MetaWinding> bl = ImmutableList.builder();
    for (WindingAbstract wl : logicalWindings) {
      String name = wl.getCaption();
      Integer n = nPerWinding.get(name);

      GeckoCircuitMultiphaseModeler.MetaWinding mw = GeckoCircuitMultiphaseModeler.MetaWinding.linear(name, n, wl.getCoreLeg(), 1E12);
      bl.add(mw);
    }

    return bl.build();
  }

  /**
   * Flux paths not included in the core get a reluctance of 1E12.
   *
   * @return the linear reluctance of every leg
   */
  @Override
  public Map<UniqueLeg, GeckoCircuitMultiphaseModeler.MetaReluctance> getLegReluctances() {
    // E core: both outer legs use the side reluctance and the center leg its own reluctance, all
    // at the core material's permeability.
    if (super.core instanceof ECore) {
      double leftLegRel = ((CoreRect) core).getSideReluctance(((CoreRect) core).material.getPermeability());
      double rightLegRel = leftLegRel;
      double centerLegRel = ((CoreRect) core).getCenterReluctance(((CoreRect) core).material.getPermeability());
      return ImmutableMap.of(
          UniqueLeg.LEFT, GeckoCircuitMultiphaseModeler.MetaReluctance.createLinear(leftLegRel),
          UniqueLeg.RIGHT, GeckoCircuitMultiphaseModeler.MetaReluctance.createLinear(rightLegRel),
          UniqueLeg.CENTER, GeckoCircuitMultiphaseModeler.MetaReluctance.createLinear(centerLegRel)
      );
    }
    // U core: both legs use the value from getCenterReluctance, and the center entry is set to
    // 1E12 as described above. Any other core type throws.
    if (super.core instanceof UCore) {
      double leftLegRel = ((CoreRect) core).getCenterReluctance(((CoreRect) core).material.getPermeability());

      double rightLegRel = leftLegRel;
      return ImmutableMap.of(
          UniqueLeg.LEFT, GeckoCircuitMultiphaseModeler.MetaReluctance.createLinear(leftLegRel),
          UniqueLeg.RIGHT, GeckoCircuitMultiphaseModeler.MetaReluctance.createLinear(rightLegRel),
          UniqueLeg.CENTER, GeckoCircuitMultiphaseModeler.MetaReluctance.createLinear(1E12)
      );
    }
    throw new UnsupportedOperationException("Wrong core type");
  }

  @Override
  public Waveform getFluxDensityWaveform() {
    // Returns the stored LEFT entry divided by its area, like generateFluxDensityWaveforms.
    return fluxWaveforms.get(UniqueLeg.LEFT).scale("Flux Density",
        (float) (1 / ((CoreRect) core).getLegRefArea(UniqueLeg.LEFT)), Waveform.UnitType.FLUXDENSITY);
  }

  @Override
  public void setCurrentWaveform(Waveform waveformCurrent) {
    throw new UnsupportedOperationException("Multiwindings only supports WaveformContext");
  }

  @Override
  public void calculateCurrentAndVoltage(boolean useConstantL) {

  }

  /**
   * Only loss types other than simple Steinmetz need linear segments. The flux and mmf maps must
   * hold every leg returned by getSectionLegs, or the lookup yields null and the call throws
   * NullPointerException.
   */
  @Override
  public void findFluxLinearSegments() {
    Map<UniqueLeg, List<CoreSection>> legs = ((CoreRect) core).getSectionLegs();
    for (UniqueLeg leg : legs.keySet()) {
      Waveform flux = fluxWaveforms.get(leg);
      Waveform mmf = mmfWaveforms.get(leg);
      CoreLossType lossType = getCoreLossType(flux);
      if (lossType != CoreLossType.SIMPLE_STEINMETZ) {
        flux.setFluxDensityLinearSegments(mmf, flux.findLinearSegmentsInWaveform());
      }
    }
  }

  /**
   * Reverses findFluxLinearSegments for every section leg, including legs whose loss type did not
   * need segments.
   */
  @Override
  public void clearFluxLinearSegments() {
    Map<UniqueLeg, List<CoreSection>> legs = ((CoreRect) core).getSectionLegs();
    for (UniqueLeg leg : legs.keySet()) {
      Waveform flux = fluxWaveforms.get(leg);
      flux.clearFluxDensityLinearSegments();
    }
  }

  /**
   * Sums core losses over the section legs, each computed by a CoreSectionGroup from that leg's
   * sections, airgap reluctance and material at the core temperature. The largest peak flux
   * density |Φ|max / legRefArea over all legs is also stored as bMax.
   */
  @Override
  public void calculateCoreLosses() {
    Map<UniqueLeg, List<CoreSection>> legs = ((CoreRect) core).getSectionLegs();
    double loss = 0.0;
    double peakmax = 0.0;
    for (UniqueLeg leg : legs.keySet()) {
      Waveform flux = fluxWaveforms.get(leg);
      Waveform mmf = mmfWaveforms.get(leg);
      Multiset<CoreSection> coreSections = ((CoreRect) core).getCoreSection(leg);
      CoreSectionGroup group = new CoreSectionGroup(leg.phasename, coreSections, ((CoreRect) core).getAirgapReluctance(leg), ((CoreRect) core).material, super.core);

      loss += group.calculateLosses(flux, mmf, ((CoreRect) core).temperature);
      peakmax = Math.max(peakmax, flux.getAbsMax() / ((CoreRect) core).getLegRefArea(leg));
    }
    _simulationResult.setCoreLosses(loss);
    _simulationResult.setbMax(peakmax);
  }

  @Override
  public void setVoltageWaveform(Waveform waveformVoltage) {
    throw new UnsupportedOperationException("Multiwindings only supports WaveformContext"
        + "Reason: Voltage Waveforms determine everything in principal.\n"
        + "However, calculating flux, current in every other leg / winding\n"
        + "is tedious and already implemented by GeckoCircuits.");
  }

  /**
   * Converts every stored flux into flux density by dividing by the leg's reference area, and
   * names each result after its leg.
   */
  private List<Waveform> generateFluxDensityWaveforms() {
    ImmutableList.Builder<Waveform> bl = ImmutableList.builder();
    for (Map.Entry<UniqueLeg, Waveform> e : fluxWaveforms.entrySet()) {
      UniqueLeg leg = e.getKey();
      Waveform fluxwf = e.getValue();
      double area = ((CoreRect) core).getLegRefArea(leg);
      Waveform wf = fluxwf.scale(leg.toString(), (float) (1 / area), Waveform.UnitType.FLUXDENSITY);
      bl.add(wf);
    }
    return bl.build();
  }

  /**
   * Setting all three maps to null makes isWaveformsSet false and makes getPlottableWaveforms
   * return an empty map.
   */
  @Override
  void clearWaveforms() {
    fluxWaveforms = null;
    mmfWaveforms = null;
    terminalWaveforms = null;
  }

  @Override
  boolean isWaveformsSet() {
    return (fluxWaveforms != null) && (mmfWaveforms != null) && (terminalWaveforms != null);
  }

  /**
   * Largest current maximum over all terminals. An empty terminal map gives an empty
   * OptionalDouble, and getAsDouble then throws NoSuchElementException.
   */
  @Override
  public double getPeakCurrent() {
    return terminalWaveforms.values().stream().mapToDouble(wf -> wf.current.getMax()).max().getAsDouble();
  }

  @Override
  public MagneticComponentTypes getType() {
    return MagneticComponentTypes.GENERAL;
  }

  @Override
  public Map<UniqueLeg, String> getNonlinearReluctancesPerLeg() {
    return ((CoreRect) super.core).getNonlinearReluctancesPerLeg();
  }

  /**
   * For every leg a list holding the flux array and the reluctance array.
   *
   */
  public Map<UniqueLeg, List<double[]>> getNonLinearReluctances() {
    return ((CoreRect) super.core).getNonLinearReluctances();
  }

  /**
   * For every leg a list holding the flux array and the integrated mmf array.
   *
   * @param RelvsFlux for every leg the flux array and the reluctance array
   * @return for every leg the flux array and the mmf array
   */
  private Map<UniqueLeg, List<double[]>> convertReluctancevsFluxToMMFvsFlux(Map<UniqueLeg, List<double[]>> RelvsFlux) {
    Set<UniqueLeg> legSet = RelvsFlux.keySet();
    Map<UniqueLeg, List<double[]>> MMFvsFlux = new HashMap<UniqueLeg, List<double[]>>();
    for (UniqueLeg leg : legSet) {
      List<double[]> legCharacteristic = RelvsFlux.get(leg);
      double[] flux = legCharacteristic.get(0);
      double[] reluctance = legCharacteristic.get(1);
      double[] mmf = new double[flux.length];

      mmf[0] = 0;
      // The loop bound is the reluctance array length, so the flux and reluctance arrays are
      // expected to have the same length.
      for (int i = 1; i < reluctance.length; i++) {
        double df = flux[i] - flux[i - 1];
        // Equals the average of the two reluctances times the flux step: (R[i-1] + R[i]) / 2 × df.
        mmf[i] = mmf[i - 1] + (reluctance[i - 1] * df + 0.5 * ((reluctance[i] - reluctance[i - 1]) * (df)));
      }

      List<double[]> fluxvsMMFLegCharacteristic = new ArrayList<double[]>();
      fluxvsMMFLegCharacteristic.add(flux);
      fluxvsMMFLegCharacteristic.add(mmf);
      MMFvsFlux.put(leg, fluxvsMMFLegCharacteristic);
    }
    return MMFvsFlux;
  }

  public Map<UniqueLeg, List<double[]>> getNonLinearFluxMMFCharacteristics() {
    return convertReluctancevsFluxToMMFvsFlux(getNonLinearReluctances());
  }

  /**
   * Keys are prefixed by kind ("flux", "mmf", "voltage", "current") plus the leg or caption; two
   * windings with the same caption make build() throw on the duplicate key.
   */
  @Override
  public Map<String, Waveform> getRelevantWaveforms() {
    ImmutableMap.Builder<String, Waveform> out = ImmutableMap.builder();
    fluxWaveforms.forEach((k, v) -> out.put("flux"+k, v));
    mmfWaveforms.forEach((k, v) -> out.put("mmf"+k, v));
    terminalWaveforms.forEach((k, v) -> {
      out.put("voltage"+k.getCaption(), v.voltage);
      out.put("current"+k.getCaption(), v.current);
    });

    return out.build();
  }
  public void setReluctanceNetlist(String netlist) {
    _reluctanceCircuit = netlist;
  }
  
  public String getReluctanceNetlist() {
    return _reluctanceCircuit;
  }

  /**
   * Collects front-plane turns for the FE model, grouped per parent winding in first-seen order
   * and each assigned to the center leg.
   */
  public List<FEModelWinding> addWindingsToFEModel() {
    Map<WindingAbstract, FEModelWinding> windingMap = new LinkedHashMap<WindingAbstract, FEModelWinding>();
    for (WindingSectionLambda wsl : windingManager.windingSections) {
      System.out.println("winding section: " + wsl.toString() + " boundary type: " + wsl.boundaryType.name());
      // Only physical conductors are kept, so other Conductor kinds in the projection are ignored.
      for (Conductor cond : wsl.getProjected(Leg.Plane.Front)) {
        if (cond instanceof PhysicalConductor) {
          PhysicalConductor pc = (PhysicalConductor) cond;
          // && binds tighter than ||, so a conductor is kept when it has positive x in an INNER
          // section, or negative x in any other section. That means one side of each section's
          // projection is used.
          if (pc.x > 0 && wsl.boundaryType == WindingSection.BoundaryType.INNER || pc.x < 0 && wsl.boundaryType != WindingSection.BoundaryType.INNER) {
            Point3D centrePoint = new Point3D(cond.x, cond.y, 0d);
            WindingXFilar filar=null;
            ATurnCoordWithCenter windingLoc=null;
            if (pc.parentWinding.getWindingParallel()!=null) {
              filar=pc.parentWinding.getWindingParallel().getWindingXFilar();
            }
            // Round wire becomes a cylindrical turn on round-center cores, and otherwise a
            // rectangular turn of width 2·x using the core's L parameter; rectangular conductors
            // get the foil equivalents.
            if (pc.parentWinding instanceof WindingRound) {
              if (this.core instanceof CoreRectWithRoundCenter) {
                windingLoc = new WireCylinderTurn(cond.x, ((WindingRound) pc.parentWinding).getWireDiameter(), centrePoint);
              } else {
                windingLoc = new WireRectTurn(cond.x * 2, ((CoreRect) this.core).getLParam(), ((WindingRound) pc.parentWinding).getWireDiameter(), centrePoint);
              }
            } else if (pc.parentWinding instanceof WindingRect) {
              if (this.core instanceof CoreRectWithRoundCenter) {
                windingLoc = new FoilCylinderTurn(cond.x, ((WindingRect) pc.parentWinding).getWidth(), ((WindingRect) pc.parentWinding).getHeight(), centrePoint);
              } else {
                windingLoc = new FoilRectangleTurn(cond.x * 2, ((CoreRect) this.core).getLParam(), ((WindingRect) pc.parentWinding).getWidth(), ((WindingRect) pc.parentWinding).getHeight(), centrePoint);
              }
            }
            // Winding types other than round or rectangular leave windingLoc null, so their
            // conductors add no turn.
            if (windingLoc != null) {
              FEModelWinding windingFEM = windingMap.get(pc.parentWinding);
              if (windingFEM == null) {
                windingFEM = new FEModelWinding(pc.parentWinding.getCaption(), CoreLeg.CENTER);
                windingMap.put(pc.parentWinding, windingFEM);

              }
              windingFEM.addTurn(windingLoc);
            }
          }
        }
      }
    }
    List<FEModelWinding> windingList = new ArrayList<FEModelWinding>(windingMap.values());
    return windingList;
  }
}
