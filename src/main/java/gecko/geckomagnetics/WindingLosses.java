/*
 * Holds winding loss figures split into DC, skin, proximity and AC conduction parts, optionally
 * with a breakdown per winding and loss type. getTotalLosses sums the four parts, copyFrom and
 * clearValues overwrite them, and getLossInfoString formats the totals plus the breakdown as text.
 */
package gecko.geckomagnetics;

import gecko.geckomagnetics.gui.windings.Losstype;
import gecko.geckomagnetics.windings.Winding;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class WindingLosses {

    protected final DecimalFormat dimensionFormat = new DecimalFormat("###0.0#");

    public double _dc;
    public double _skin;
    public double _prox;
    public double _acConduction;
    /**
     * Null until set. clearValues resets it to null, and getLossInfoString then prints totals
     * only.
     */
    public Map<Winding, Map<Losstype, Double>> _lossByWindingByType;

    public WindingLosses(double dcLosses, double skinLosses, double proxLosses, double acConduction){
        _dc = dcLosses;
        _skin = skinLosses;
        _prox = proxLosses;
        _acConduction = acConduction;
    }

    /**
     * Sum of the four parts; the per-winding map is not consulted.
     */
    public double getTotalLosses(){
        return _dc + _skin + _prox + _acConduction;
    }

    /**
     * Leaves every part at 0 and the map null.
     */
    public WindingLosses(){}

    public void copyFrom(WindingLosses windingLosses) {
        this._dc = windingLosses._dc;
        this._acConduction = windingLosses._acConduction;
        this._skin = windingLosses._skin;
        this._prox = windingLosses._prox;
        // The map reference is shared rather than copied, so later changes to it show in both
        // objects.
        this._lossByWindingByType = windingLosses._lossByWindingByType;
    }

    public void clearValues() {
        this._dc = 0;
        this._skin = 0;
        this._prox = 0;
        this._acConduction = 0;
        this._lossByWindingByType = null;
    }

    public String getLossInfoString() {
        String dcLosses = ""+_dc;
        String skinLosses = ""+_skin;
        String acConductionLosses = ""+_acConduction;
        String proxLosses = ""+_prox;

        String losses = " Winding losses DC:               " + dcLosses + "\n"
                + " Winding losses AC conduction:    " + acConductionLosses + "\n"
                + " Winding losses skin effect:      " + skinLosses + "\n"
                + " Winding losses prox. effect:     " + proxLosses + "\n";
        if (_lossByWindingByType != null) {
            List<Winding> windingList = new ArrayList<>(_lossByWindingByType.keySet());
            // A breakdown is printed only for two or more windings, in Winding's natural order
            // reversed. A loss type missing for a winding prints as 0.0.
            if (windingList.size() > 1) {
                Collections.sort(windingList);
                Collections.reverse(windingList);
                losses += "  #####################################";
                for (Winding winding : windingList) {
                    Map<Losstype, Double> lossByType = _lossByWindingByType.get(winding);
                    String lossPerWinding = "\n  Losses in winding " + winding.getCaption() + "\n"
                            + "   DC bias:          " + lossByType.getOrDefault(Losstype.DC, 0.0) + "\n"
                            + "   AC conduction:    " + lossByType.getOrDefault(Losstype.COND, 0.0) + "\n"
                            + "   Skin effect:      " + lossByType.getOrDefault(Losstype.SKIN, 0.0) + "\n"
                            + "   Proximity effect: " + lossByType.getOrDefault(Losstype.PROX, 0.0);
                    losses += lossPerWinding;
                }
                losses += "\n  #####################################\n";
            }
        }
        return losses;
    }
}
