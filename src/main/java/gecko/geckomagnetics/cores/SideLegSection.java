package gecko.geckomagnetics.cores;

import com.google.common.collect.HashMultiset;

/**
 * Represents one section of a side leg of the core.
 * 
 *
 */
public class SideLegSection extends CoreSection {
	
	/**
	 * Create a new side leg section.
	 * 
	 * @param crossSectionalArea in m^2
	 * @param pathLength in m
	 */
	private SideLegSection(final double crossSectionalArea, final double pathLength) {
		super(crossSectionalArea, pathLength);
	}

	/**
	 * One section object is added with a multiplicity. A UCore puts all of them on the single
	 * path; other cores put half on the outer path, rounding down for odd counts.
	 */
	static void insertionFabric(final CoreRect core) {
		//initialize a new sideleg section
		final SideLegSection returnValue = new SideLegSection(core.getLaminatedSideLegArea(),
				core.getSideLegLength());
		
		//UCore: all side leg sections go on the single path; otherwise half of them on the outer path
		if (core instanceof UCore) {
			// putIfAbsent keeps an existing multiset, so sections from other calls are added to,
			// not replaced.
			core.coreSections.putIfAbsent(Path.SINGLE_OR_INNER, HashMultiset.create());
			core.coreSections.get(Path.SINGLE_OR_INNER).add(returnValue, core.getNumberOfSideLegSections());
		}
		else {
			core.coreSections.putIfAbsent(Path.OUTER, HashMultiset.create());
			core.coreSections.get(Path.OUTER).add(returnValue, core.getNumberOfSideLegSections() / 2);
		}
	}
}
