/*
 * Groups turns under a winding name and a core leg, and Jackson writes them under the keys turns,
 * leg and name. A winding gets its turns either from a list passed in, or by starting empty and
 * calling addTurn once per turn.
 */
package gecko.geckomagnetics.mdm.json;

import com.fasterxml.jackson.annotation.JsonProperty;

import gecko.geckomagnetics.CoreLeg;

import java.util.ArrayList;
import java.util.List;

/**
 * A grouping of turns to a particular winding/leg combination
 */
public class FEModelWinding {

    @JsonProperty("turns")
    List<ATurnCoordWithCenter> turns;
    @JsonProperty("leg")
    CoreLeg leg;
    @JsonProperty("name")
    String name;

    public FEModelWinding(String name, List<ATurnCoordWithCenter> turns, CoreLeg leg){
        this.turns = turns;
        this.leg = leg;
        this.name = name;
    }

    /**
     * Starts with an empty ArrayList, so addTurn works straight away.
     */
    public FEModelWinding(String name, CoreLeg leg){
        this.leg = leg;
        turns = new ArrayList<>();
        this.name = name;
    }

    //Needed for json serialisation
    public FEModelWinding(){
        super();
    }


    @JsonProperty("turns")
    public List<ATurnCoordWithCenter> getTurns() { return this.turns; };

    @JsonProperty("turns")
    public void setTurns(List<ATurnCoordWithCenter> turns) { this.turns = turns; }

    @JsonProperty("leg")
    public CoreLeg getLeg() { return this.leg; };

    @JsonProperty("leg")
    public void setLeg(CoreLeg leg) { this.leg = leg; }

    @JsonProperty("name")
    public String getName() { return this.name; };

    @JsonProperty("name")
    public void setName(String name) { this.name = name; }

    /**
     * Appends to the list held by reference, so after the first constructor the caller's own list
     * grows too.
     */
    public void addTurn(ATurnCoordWithCenter newTurn){
        this.turns.add(newTurn);
    }
}
