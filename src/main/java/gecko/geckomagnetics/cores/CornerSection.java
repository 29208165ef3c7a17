/*
 * Adds the corner pieces of a rectangular or U-shaped core to the core's section map, choosing the
 * path and count from the core's type. The same section instance is counted several times in a
 * multiset rather than added as separate objects.
 */
package gecko.geckomagnetics.cores;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;

public class CornerSection extends CoreSection {
  /**
   * Inserts the corner sections in the core
   *
   * @param core the core receiving the corner sections
   */
  /*package private*/
  static void insertionFabric(CoreRect core) {
    CornerSection returnValue = new CornerSection(core.getLaminatedCornerSectionArea(),
        core.getCornerSectionLength());
    // A UCore gets four corners on the SINGLE_OR_INNER path; any other CoreRect gets two on the
    // OUTER path.
    if (core instanceof UCore) {
      // putIfAbsent creates the multiset only when the path has none, so sections added earlier
      // are kept.
      core.coreSections.putIfAbsent(Path.SINGLE_OR_INNER, HashMultiset.create());
      Multiset<CoreSection> center = core.coreSections.get(Path.SINGLE_OR_INNER);
      center.add(returnValue, 4);
    } else { //rectangular core
      core.coreSections.putIfAbsent(Path.OUTER, HashMultiset.create());
      Multiset<CoreSection> left = core.coreSections.get(Path.OUTER);
      left.add(returnValue, 2);
    }
  }

  public CornerSection(double geometricCrossSection, double pathLength) {
    super(geometricCrossSection, pathLength);
  }
}
