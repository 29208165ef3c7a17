/*
 * Holds a transformer's primary/secondary layout settings (strategy, primary layers per
 * interleaving and the gap between windings) and formats them as text. Defaults are HORIZONTAL, 1
 * layer and 0.0.
 */
package gecko.geckomagnetics;

public class WindingsTransformerStrategyContext {
	private WindingPrimSecStrategy generalPrimSecStrategy = WindingPrimSecStrategy.HORIZONTAL;
	private int numberOfLayersPerInterleaved = 1;
	private double distancePrimSec = 0.0;

	public String getInfo() {
		String text = "Primary/Secondary Winding Strategy:                  " + generalPrimSecStrategy.toString() + "\n";
		// The layers-per-interleaving line appears only for the two interleaved strategies. The
		// distance is labelled in mm.
		if (generalPrimSecStrategy == WindingPrimSecStrategy.HORIZONTAL_INTERLEAVED ||
			generalPrimSecStrategy == WindingPrimSecStrategy.VERTICAL_INTERLEAVED) {
			text += "Primary Layer(s) per Interleaving:                   " + numberOfLayersPerInterleaved +  "\n";
		}
		text += "Distance between primary and secondary winding(s):   " + distancePrimSec + " mm";
		return text;
	}

	public WindingPrimSecStrategy getGeneralPrimSecStrategy() {
		return generalPrimSecStrategy;
	}

	public void setGeneralPrimSecStrategy(WindingPrimSecStrategy generalPrimSecStrategy) {
		this.generalPrimSecStrategy = generalPrimSecStrategy;
	}

	public int getNumberOfLayersPerInterleaved() {
		return numberOfLayersPerInterleaved;
	}

	public void setNumberOfLayersPerInterleaved(int numberOfLayersPerInterleaved) {
		this.numberOfLayersPerInterleaved = numberOfLayersPerInterleaved;
	}

	public double getDistancePrimSec() {
		return distancePrimSec;
	}

	public void setDistancePrimSec(double distancePrimSec) {
		this.distancePrimSec = distancePrimSec;
	}
}
