/*
 * Lists the mirror and rotation symmetries a model can declare.
 */
package gecko.geckomagnetics.mdm.json;

public enum SpatialSymmetry
	{
	NONE,
	MIRROR_X,
	MIRROR_Y,
	MIRROR_Z,
	MIRROR_X_AND_Z,
	MIRROR_X_AND_Y,
	ROTATE_X,
	ROTATE_Y,
	ROTATE_Z;
	}
