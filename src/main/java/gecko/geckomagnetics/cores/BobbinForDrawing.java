/*
 * Immutable rectangle for drawing one bobbin, with an open flag, a BobbinPosition and a wb value.
 * The constructor normalizes the rectangle so that width and height are never negative.
 */
package gecko.geckomagnetics.cores;

public class BobbinForDrawing {
	public final double xstart;
	public final double xwidth;
	public final double ystart;
	public final double yheight;
	public final boolean open;
	public final BobbinPosition position;
	public final double wb;
	
	public BobbinForDrawing(double xstart, double ystart, double xwidth, double yheight, boolean open, BobbinPosition position, double wb) {
		// A negative extent moves the start to the other edge; e.g. xstart 5, xwidth -2 becomes
		// xstart 3, xwidth 2. The y axis is handled the same way.
		if (xwidth<0) {
			this.xstart = xstart+xwidth;
			this.xwidth = -xwidth;
		}
		else {
			this.xstart = xstart;
			this.xwidth = xwidth;
		}
		if (yheight >= 0) {
			this.ystart = ystart;
			this.yheight = yheight;
		}
		else {
			this.ystart = ystart+yheight;
			this.yheight = -yheight;
		}
		this.open = open;
		this.position = position;
		this.wb = wb;
	}

}
