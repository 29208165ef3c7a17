/*
 * Holds the winding current and voltage waveforms, kept in list order, and one flux density
 * waveform per core leg. clear empties all three collections in place. copy builds a new instance
 * in which each waveform is duplicated through Waveform.copy, so changing the copy's waveforms
 * leaves this one untouched.
 */
package gecko.geckomagnetics;

import gecko.geckomagnetics.cores.UniqueLeg;
import gecko.geckomagnetics.waveforms.Waveform;
import gecko.ui.helpers.Col;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

/**
 * Struct-like class for waveform data.
 *
 */
public class WaveFormData {
	/**
	 * Winding current waveforms
	 */
	public List<Waveform> currentWaveforms = new ArrayList<Waveform>();
	/**
	 * Winding voltage waveforms
	 */
	public List<Waveform> voltageWaveforms = new ArrayList<Waveform>();
	/**
	 * Flux density waveform (one for each leg)
	 */
	public Map<UniqueLeg,Waveform> fluxDensityWaveforms = new HashMap<UniqueLeg,Waveform>();

	
	public void clear() {
		currentWaveforms.clear();
		voltageWaveforms.clear();
		fluxDensityWaveforms.clear();
	}
	
	/**
	 * Lists go through copy_nullsafe, so a null list stays null and a null entry stays null at the
	 * same index. For the flux map, keys pass through the identity operator and only the values
	 * are copied.
	 */
	public WaveFormData copy() {
		WaveFormData waves = new WaveFormData();
		waves.currentWaveforms = copy_nullsafe(currentWaveforms);
		waves.voltageWaveforms = copy_nullsafe(voltageWaveforms);
		Map<UniqueLeg,Waveform> target = new HashMap<UniqueLeg, Waveform>();
		waves.fluxDensityWaveforms = Col.deepcopyMap(fluxDensityWaveforms, target, UnaryOperator.identity(), (wf) -> wf.copy());
		return waves;
	}

	/**
	 * Returns null for a null input rather than an empty list. Otherwise the result has the same
	 * length and order as the input.
	 */
	private static List<Waveform> copy_nullsafe(List<Waveform> wfs) {
		List<Waveform> retwf = null;
		if (wfs != null) {
			retwf = new ArrayList<>();
			for (Waveform wf : wfs) {
				if (wf != null) {
					retwf.add(wf.copy());
				} else {
					retwf.add(null);
				}
			}
		}
		return retwf;
	}
}
