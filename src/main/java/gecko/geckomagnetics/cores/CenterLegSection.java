package gecko.geckomagnetics.cores;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;

public class CenterLegSection extends CoreSection {
	private CenterLegSection(double effectiveArea, double pathLength) {
		super(effectiveArea, pathLength);
	}
	
	/** Instantiates a CenterLegSection and inserts it into the core's coreSections map.
	 * Does not do anything if the core has no center leg sections.
	 * @param core reference to the core
	 */
	static void insertionFabric(CoreRect core) {
		// With a count of zero nothing is inserted, so the SINGLE_OR_INNER path may stay absent
		// from the map.
		if (core.getNumberOfCenterLegSections()>0) {
			CenterLegSection returnValue = new CenterLegSection(core.getLaminatedCenterLegArea(), core.getCenterLegLength());
			// putIfAbsent keeps sections that are already on this path. One instance is added with
			// the leg count as its multiplicity, so four sections mean one entry counted four
			// times.
			core.coreSections.putIfAbsent(Path.SINGLE_OR_INNER, HashMultiset.create());
			Multiset<CoreSection> center = core.coreSections.get(Path.SINGLE_OR_INNER);
			center.add(returnValue,core.getNumberOfCenterLegSections());
		}
	}
}
