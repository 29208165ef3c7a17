/*
 * Represents a magnetic flux path as a tree of reluctance blocks. Leaf blocks hold fixed values,
 * and series and parallel blocks combine their children recursively each time getReluctance is
 * called. A series block sums the child reluctances. A parallel block inverts the sum of the child
 * permeances.
 */
package gecko.geckomagnetics.cores;

import java.util.List;

public class FluxPath {

    FluxBlock initalBlock;

    public abstract static class FluxBlock {
        public abstract double getReluctance();
    }

    /**
     * Holds a fixed reluctance set at construction.
     */
    public static class Leaf extends FluxBlock {
        private double reluctance;

        public Leaf(double reluctance) {
            this.reluctance = reluctance;
        }

        @Override
        public double getReluctance() {
            return reluctance;
        }

    }

    public static class SeriesBlock extends FluxBlock {
        private final List<FluxBlock> blocks;

        public SeriesBlock(List<FluxBlock> blocks) {
            this.blocks = blocks;
        }

        /**
         * An empty list sums to 0.
         */
        @Override
        public double getReluctance() {
            return blocks.stream().mapToDouble(FluxBlock::getReluctance).sum();
        }
    }

    public static class ParallelBlock extends FluxBlock {
        private final List<FluxBlock> blocks;

        public ParallelBlock(List<FluxBlock> blocks) {
            this.blocks = blocks;
        }

        /**
         * For example, children of 2 and 2 give permeance 1, so the result is 1. A zero-reluctance
         * child makes the permeance infinite and the result 0. An empty list gives a permeance of
         * 0 and a result of infinity.
         */
        @Override
        public double getReluctance() {
            double permeance = blocks.stream().mapToDouble(bl -> 1 / bl.getReluctance()).sum();
            return 1 / permeance;
        }
    }
}
