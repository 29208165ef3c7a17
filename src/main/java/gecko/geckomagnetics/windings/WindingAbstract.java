/*
 * Defines the shared contract of windings and the parallel groups they belong to: caption-based
 * ordering, harmonic currents, copying, core leg and PEEC cell generation, plus a helper that
 * turns per-winding turn counts into per-terminal counts.
 */
package gecko.geckomagnetics.windings;

import gecko.geckomagnetics.cores.UniqueLeg;
import gecko.geckomagnetics.waveforms.HarmonicMagnitude;
import gecko.peec.PeecCell;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javafx.geometry.Point3D;

public interface WindingAbstract extends Serializable, Comparable<WindingAbstract> {

	@Override
	public default int compareTo(WindingAbstract o) {
		// Compares in reverse, putting the larger caption first; a null caption on either side
		// throws.
		return o.getCaption().compareTo(getCaption());
	}
	
	public static Map<WindingAbstract, Integer> collectTerminals(Map<Winding, Integer> windings) {
		Map<WindingAbstract, Integer> wmap = new LinkedHashMap<>();
		windings.forEach((k, v) -> {
			// Windings in one parallel group become a single entry keyed by the group, and every
			// member must have the same turn count: 10 and 10 give one entry of 10, while 10 and
			// 12 throw.
			if (k.getWindingParallel() != null) {
				WindingAbstract wa = k.getWindingParallel();
				Integer N = wmap.get(wa);
				if (N == null) {
					wmap.put(wa, v);
				} else if (!N.equals(v)) {
					throw new IllegalArgumentException("Parallel Windings must have the number of turns");
				}
			} else {
				wmap.put(k, v);
			}
		});
		return wmap;
	}

	double getEquivalentPeecCylinderDiameter();
	HarmonicMagnitude[] getCurrentHarmonicMagnitudes();
	void setCurrentHarmonicMagnitudes(HarmonicMagnitude[] magnitudes);
	String getInformationWithNumberOfTurns(String numberOfTurnsInfo);

	WindingAbstract copy();

	String getCaption();

	UniqueLeg getCoreLeg();

	List<PeecCell> getPeecCellsCenterSquare(Point3D corner1, Point3D corner2, Point3D corner3, Point3D corner4, double cellSize);

}
