/*
 * Runs a user script through WindingsScriptInterface to lay out winding conductors, and serves as
 * a list-based winding placement strategy. create runs the script once without any offset to find
 * each winding's turn count and its terminals, then builds the strategy from those counts. place
 * runs the same script again with an offset taken from the bobbin width and the window, and
 * returns the conductors gathered for one core leg. The nested collector receives the script's
 * callbacks, turns each setConductor call into conductors from the indexed winding, and files them
 * under that winding's leg.
 */
package gecko.geckomagnetics.windings;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Table;
import com.google.common.collect.TreeBasedTable;

import gecko.geckomagnetics.BobbinDimensions;
import gecko.geckomagnetics.cores.UniqueLeg;
import gecko.geckomagnetics.magcomponent.AbstractWindingPlacementStrategy;
import gecko.geckomagnetics.magcomponent.MagneticComponent;
import gecko.geckomagnetics.magcomponent.windingplacement.IListBasedWindingPlacement;
import gecko.javascript.WindingsScriptInterface;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.script.ScriptException;

public class WindingStrategyScripting extends AbstractWindingPlacementStrategy implements IListBasedWindingPlacement {

    /**
     * Logical windings passed in by the caller, returned unchanged by getLogicalWindings.
     */
    private List<WindingAbstract> pwindings;

    /**
     * Terminals of the script this instance was created with: create stores them, and
     * getWindingsAndTurns and getWindingsAndTurnsLegs read them.
     */
    private Map<WindingAbstract, Integer> terminals;
    
    /**
     * Script source, run once by create and again on every call to place.
     */
    public final String script;
    
    public static WindingStrategyScripting create(BobbinDimensions bobbinDimensions, List<Winding> windings, String script, List<WindingAbstract> pwindings) throws ScriptException {
        
        // Zero shift keeps the script's coordinates unchanged, which is enough for counting turns
        // and terminals.
        var wc = new WindingFromScriptCollector(windings, 0, 0);
        List<Integer> ns = new ArrayList<>();
        WindingsScriptInterface.runScript(wc, script);
        var map = Winding.collectWindingTypes(windings, wc.flat());
        var terminals = WindingAbstract.collectTerminals(map);
        for (Winding w1 : windings) {
            Winding w = w1;
        // For a filar winding the count is looked up under its first strand; a winding missing
        // from the map gets 1 turn, and ns keeps the order of windings.
        if (w instanceof WindingXFilar) {
                w = ((WindingXFilar) w).getSingleWindings().get(0);
            }       var n = map.getOrDefault(w, 1);
            ns.add(n);
        }

        var strategy = new WindingStrategyScripting(bobbinDimensions, ns, windings, script, pwindings);
        // The constructor has no terminals parameter, so only instances built by create have this
        // field set.
        strategy.terminals = terminals;
        return strategy;
    }

    /**
     * Create object and initialize lists of windings inside
     *
     * @param bobbinDimensions
     * @param numberOfTurns
     * @param windings
     * @param script
     * @param pwindings
     */
    public WindingStrategyScripting(BobbinDimensions bobbinDimensions, List<Integer> numberOfTurns, List<Winding> windings, String script, List<WindingAbstract> pwindings) {
        super(bobbinDimensions, numberOfTurns, windings);
        this.script = script;
        this.pwindings = pwindings;

    }

    @Override
    public void placeAllWindings(MagneticComponent comp) {
    }

    @Override
    public List<Conductor> place(Rectangle2D.Double window, UniqueLeg leg, boolean isUtype) throws ScriptException {
        var wb = _bobbinDimensions.getBobbinWidth(window.width);               
        // A fresh collector per call keeps conductors from earlier calls from piling up; for
        // example, with window.x 4 and a bobbin width of 1.5, every x from the script is moved by
        // 5.5, and every y by half the window height.
        var wc = new WindingFromScriptCollector(windings, wb + window.x, window.height / 2.);
        WindingsScriptInterface.runScript(wc, this.script);
        wc.initTurns();
        UniqueLeg uniqueLeg = leg;
        // The collector gives every UniqueLeg its own list, so a leg the script never used yields
        // an empty list rather than null.
        return wc.cmap.get(uniqueLeg);
    }

    @Override
    public List<WindingAbstract> getLogicalWindings() {
        return pwindings;
    }
    
    @Override
    public Map<String, Integer> getWindingsAndTurns() {
        // Guava's builder throws IllegalArgumentException on build if two terminals share a
        // caption.
        ImmutableMap.Builder<String, Integer> bl = ImmutableMap.builder();
        terminals.forEach((k, v) -> bl.put(k.getCaption(), v));
        return bl.build();
    }
    
    public Map<UniqueLeg, Map<String, Integer>> getWindingsAndTurnsLegs() {
        // TreeBasedTable sorts rows by leg and columns by caption; a repeated leg and caption pair
        // keeps the last count put.
        Table<UniqueLeg, String, Integer> table = (Table) TreeBasedTable.create();
        terminals.forEach((k, v) -> {
            table.put(k.getCoreLeg(), k.getCaption(), v);
        });
        
        return table.rowMap();        
    }
    

    
    /**
     * Bridges the script's callbacks: it answers size queries for windings by index and collects
     * the conductors placed, shifted by a fixed offset.
     */
    static class WindingFromScriptCollector implements WindingsScriptInterface {
    private final List<Winding> windings;
    /**
     * One conductor list per core leg, all created up front by the constructor.
     */
    EnumMap<UniqueLeg, List<Conductor>> cmap = new EnumMap<>(UniqueLeg.class);

    private final double shiftx;
        private final double shifty;

    private WindingFromScriptCollector(List<Winding> windings, double shiftx, double shifty) {
            this.windings = windings;
            this.shiftx = shiftx;
            this.shifty = shifty;
        for (UniqueLeg l : UniqueLeg.values()) {
            this.cmap.put(l, new ArrayList<>());
        }
    }
    
    @Override
    public void setScriptErrorMessage(String errorText) {
        System.err.print(errorText);
    }

    @Override
    public void setScriptOutputMessage(String outputText) {
        System.out.println(outputText);
    }

        
    @Override
    public String getScriptMessage() {
        return "";
    }

    @Override
    public void setConductor(int idx, double x, double y) {
        // An index past the end only writes a message to stderr and adds nothing; a negative index
        // throws from List.get.
        if (idx < windings.size()) {
            Winding winding = windings.get(idx);
            var conductors = cmap.get(winding.getCoreLeg());
            // The script's position is moved by the collector's shift, and turn number 0 is passed
            // for every placement.
            conductors.addAll(winding.conductorFabric(x + this.shiftx, y + this.shifty, 0));
        } else {
            System.err.format("Winding with idx %d does not exist!", idx);
    }
    }

    @Override
    public double width(int idx) {
        // No bounds check here: an index outside the list throws from List.get.
        var winding = windings.get(idx);
        return winding.getBoundingWidth();
    }

    @Override
    public double height(int idx) {
        var winding = windings.get(idx);
        return winding.getBoundingHeight();
    }
    
    private UniqueLeg getLeg(String leg) {
        return UniqueLeg.valueOf(leg);
    }

    /**
     * Joins the per-leg lists in the enum order of UniqueLeg into one list for
     * collectWindingTypes.
     */
    private Iterable<? extends Conductor> flat() {
        ArrayList<Conductor> ret = new ArrayList<>();
        for (List<Conductor> l : this.cmap.values()){
            ret.addAll(l);
        }
        return ret;
    }
    
    private void initTurns() {
        
    }
    }
        

        
    }
