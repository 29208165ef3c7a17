/*
 * Builds the bobbin outlines drawn around a rectangular core with a centre leg. A core that is
 * also an OnlyInnerLeg exposes only the centre leg and gets just the two inner bobbins. Any other
 * core accepts every leg and lists the outer pair after the inner pair.
 */
package gecko.geckomagnetics.cores;

import com.google.common.collect.ImmutableList;

import gecko.geckomagnetics.BobbinDimensions;
import gecko.geckomagnetics.windings.Leg;

import java.util.EnumSet;
import java.util.List;

public abstract class CoreRectWithCenter extends CoreRect {

	abstract Leg.LegDimension getCenterDimension();

	@Override
	public EnumSet<UniqueLeg> getValidLegs() {
		if (this instanceof OnlyInnerLeg) {
			return EnumSet.of(UniqueLeg.CENTER);
		}
		return EnumSet.allOf(UniqueLeg.class);
	}

	@Override
	public List<BobbinForDrawing> getBobbins(BobbinDimensions bd) {
		if (this instanceof OnlyInnerLeg) {
			return innerBobbins(bd);
		}
		ImmutableList.Builder<BobbinForDrawing> out = ImmutableList.builder();
		out.addAll(innerBobbins(bd));
		out.addAll(outerBobbins(bd));
		return out.build();
	}

	private List<BobbinForDrawing> innerBobbins(BobbinDimensions bd) {
		double centerwidth = getWmParam();
		double wb = bd.getBobbinWidth(getWindowWidth());
		double hb = bd.getBobbinHeight(getWindowHeight());
		// This is the space left in the window beside the bobbin; the left bobbins pass it negated
		// so that they mirror the right ones.
		double wbb = getWindowWidth() - wb;

		// Example: with a centre width of 10, a bobbin width of 2 and a window width of 8, the
		// left bobbin gets x = -7 with -6 and the right gets x = 7 with 6, both centred vertically
		// at -hb/2.
		BobbinForDrawing left = new BobbinForDrawing(-centerwidth / 2.0 - wb, -hb / 2.0, -wbb, hb, false, BobbinPosition.INNER_LEFT, wb);
		BobbinForDrawing right = new BobbinForDrawing(centerwidth / 2.0 + wb, -hb / 2.0, wbb, hb, false, BobbinPosition.INNER_RIGHT, wb);
		return ImmutableList.of(left, right);
	}

	private List<BobbinForDrawing> outerBobbins(BobbinDimensions bd) {
		double corewidth = getCoreWidth();
		double wb = bd.getBobbinWidth(getWindowWidth());
		double hb = bd.getBobbinHeight(getWindowHeight());
		double wbb = getWindowWidth() - wb;

		// These use the same layout as the inner pair, offset from the full core width and flagged
		// true.
		BobbinForDrawing left = new BobbinForDrawing(-corewidth / 2.0 - wb, -hb / 2.0, -wbb, hb, true, BobbinPosition.OUTER_LEFT, wb);
		BobbinForDrawing right = new BobbinForDrawing(corewidth / 2.0 + wb, -hb / 2.0, wbb, hb, true, BobbinPosition.OUTER_RIGHT, wb);
		return ImmutableList.of(left, right);
	}
}
