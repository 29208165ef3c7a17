package gecko.geckomagnetics.mdm.json;

import java.util.ArrayList;
import java.util.List;

/**
 * Interface for a core that is intended to specify an FEModel of itself
 */

public interface FEModelCore {

    /**
     * Generates a list of permeability blocks representing this core as an FEModel.
     *
     * @param middleGap               model parameter passed by the caller
     * @return                         list of PermBlock objects representing this core
     */
    List<PermBlock> buildCore3DModel(double middleGap);


    /**
     * Utility method that creates a new PermBlock given the x-y-z coordinates of the two
     * extreme corners, so that the 8 corner coordinates don't have to be spelled out. It also adds
     * mirrored copies of the block according to the given spatial symmetry.
     * @param type                      the core block type
     * @param minX                      x-axis coordinate of the first corner
     * @param minY                      y-axis coordinate of the first corner
     * @param minZ                      z-axis coordinate of the first corner
     * @param maxX                      x-axis coordinate of the second corner
     * @param maxY                      y-axis coordinate of the second corner
     * @param maxZ                      z-axis coordinate of the second corner
     * @param muRelative                relative permeability of the new block
     * @param symmetry                  desired symmetry, determines which mirrored copies are added
     * @param isCentreCylinder          marker to distinguish between centre column shaped blocks and the outer leg
     *                                      cylinders
     * @return                          a list of PermBlocks: the given block and possible symmetric ones
     */
    default List<PermBlock> buildNew3DBlock(CoreBlockType type, float minX, float minY, float minZ,
                                            float maxX, float maxY, float maxZ, double muRelative,
                                            SpatialSymmetry symmetry, boolean isCentreCylinder){

        //Start with an empty list
        List<PermBlock> returnValue = new ArrayList<>();

        // The corners are always added in this order: x varies fastest, then y, then z. Corner i
        // uses max x when bit 0 of i is set, max y for bit 1 and max z for bit 2. The min <= max
        // ordering is not checked.
        List<ModelPoint> currentBlockPoints = new ArrayList<>();
        // the following 4 points are on plane z = minZ
        currentBlockPoints.add(new ModelPoint(minX, minY, minZ));
        currentBlockPoints.add(new ModelPoint(maxX, minY, minZ));
        currentBlockPoints.add(new ModelPoint(minX, maxY, minZ));
        currentBlockPoints.add(new ModelPoint(maxX, maxY, minZ));
        // the following 4 points are on plane z = maxZ
        currentBlockPoints.add(new ModelPoint(minX, minY, maxZ));
        currentBlockPoints.add(new ModelPoint(maxX, minY, maxZ));
        currentBlockPoints.add(new ModelPoint(minX, maxY, maxZ));
        currentBlockPoints.add(new ModelPoint(maxX, maxY, maxZ));

        // first, add the core block the given coordinates represent
        PermBlock newBlock = new PermBlock(type, muRelative, currentBlockPoints, isCentreCylinder);
        // The unmirrored block is always first in the list.
        returnValue.add(newBlock);

        // then add further sections as needed due to spatial symmetry
        switch(symmetry) {
            // A single mirror symmetry returns two blocks: the original, then its mirror.
            case MIRROR_X:
                returnValue.add(newBlock.createXMirror());
                break;
            case MIRROR_Y:
                returnValue.add(newBlock.createYMirror());
                break;
            case MIRROR_Z:
                returnValue.add(newBlock.createZMirror());
                break;
            // Returns four blocks in a fixed order: original, x mirror, y mirror, then the y
            // mirror mirrored again in x. That last block covers the diagonal quadrant.
            case MIRROR_X_AND_Y:
                PermBlock xMirrorBlock = newBlock.createXMirror();
                returnValue.add(xMirrorBlock);
                PermBlock yMirrorBlock = newBlock.createYMirror();
                returnValue.add(yMirrorBlock);
                PermBlock xyMirrorBlock = yMirrorBlock.createXMirror();
                returnValue.add(xyMirrorBlock); // mirrored in both x and y
                break;
            // Same four-block pattern as MIRROR_X_AND_Y, using z instead of y.
            case MIRROR_X_AND_Z:
                PermBlock xMirrorBlock2 = newBlock.createXMirror();
                returnValue.add(xMirrorBlock2);
                PermBlock zMirrorBlock = newBlock.createZMirror();
                returnValue.add(zMirrorBlock);
                PermBlock xzMirrorBlock = zMirrorBlock.createXMirror();
                returnValue.add(xzMirrorBlock); // mirrored in both x and z
                break;
            // Any other symmetry returns only the original block. A null symmetry throws
            // NullPointerException at the switch.
            default:
                // do nothing
                break;

        }

        return returnValue;
    }


}
