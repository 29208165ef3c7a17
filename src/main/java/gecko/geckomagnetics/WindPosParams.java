/*
 * Immutable bundle of the winding alignment, arrangement and positioning plus a split flag.
 * getDefault gives aligned, continuous, positioned from the bottom and not split.
 */
package gecko.geckomagnetics;

public class WindPosParams { 
	public final WindingAlignment windingAlignment;
	public final WindingArrangement windingArrangement;
	public final WindingPositioning windingPositioning;
	public final boolean isSplit;
	
	
	public WindPosParams(WindingAlignment windingAlignment, WindingArrangement windingArrangement,
			WindingPositioning windingPositioning, boolean isSplit) {
		super();
		this.windingAlignment = windingAlignment;
		this.windingArrangement = windingArrangement;
		this.windingPositioning = windingPositioning;
		this.isSplit = isSplit;
	} 

	public static WindPosParams getDefault() {
		return new WindPosParams(WindingAlignment.ALIGNED,WindingArrangement.CONTINUOUS,WindingPositioning.FROMBOTTOM,false);
	}
}
