/*
 * Builds a core's middle magnetic sections from the paired area and length arrays the core
 * provides and adds them to its section multiset. U-cores get them on the single/inner path and
 * all other cores on the outer path, creating that path's multiset first if absent. Every section
 * is added with count 2, once per side.
 */
package gecko.geckomagnetics.cores;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;

public class MiddleSection extends CoreSection {

    private MiddleSection(double crossSectionalArea, double pathLength) {
        super(crossSectionalArea, pathLength);
    }

    static void insertionFabric(CoreRect core) {
        double[] midSecAreas = core.getMidInnerSecAreas();
        double[] midSecLengths = core.getMidInnerSecLengths();
        assert midSecAreas.length == midSecLengths.length;

        Multiset<CoreSection> sections;
        if (core instanceof UCore) {
            core.coreSections.putIfAbsent(Path.SINGLE_OR_INNER, HashMultiset.create());
            sections = core.coreSections.get(Path.SINGLE_OR_INNER);
        } else {
            core.coreSections.putIfAbsent(Path.OUTER, HashMultiset.create());
            sections = core.coreSections.get(Path.OUTER);
        }

        for (int i = 0; i < midSecAreas.length; i++) {
            MiddleSection midSec = new MiddleSection(midSecAreas[i], midSecLengths[i]);
            sections.add(midSec, 2);
        }
    }

}
