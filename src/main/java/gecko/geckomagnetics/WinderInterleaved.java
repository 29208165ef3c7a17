/*
 * Lays out the turns of two windings in a rectangular window as alternating blocks of layers.
 * place_windings builds one iterator per winding, and a start winding above zero swaps which one
 * goes first. It then computes layer capacity and then layer counts, places the first winding's
 * starting layers and alternates interleavings of the second and first until both run out. Every
 * conductor is appended to the caller's list. The iterators work in co-axis coordinates along a
 * layer and or-axis coordinates across the layer stack, and placeWinding maps these to x/y. The
 * getters read iterator state, so they need a prior place_windings call.
 */
package gecko.geckomagnetics;

import gecko.geckomagnetics.magcomponent.MagneticComponent;
import gecko.geckomagnetics.windings.Conductor;
import gecko.geckomagnetics.windings.Winding;
import gecko.geckomagnetics.windings.WindingFoil;

import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.List;

public class WinderInterleaved extends Winder {

	public enum HorizontalOrientation {
		RIGHT_TO_LEFT, LEFT_TO_RIGHT, CENTERED
	}

	enum VerticalOrientation {
		TOP_TO_BOTTOM, BOTTOM_TO_TOP, CENTERED
	}

	/**
	 * Only indices 0 and 1 are used, so at least two winding types and two turn counts are
	 * required.
	 */
	private final Winding _windingtypes[];
	private final int _number_of_turns[];
	private int _winding_to_start_with;
	private double  _spacing_between_different_windings;
	private int _num_secondary_after_primary;
	private boolean _swap_orientation;
	/**
	 * Number of layers making up one interleaving block of the first winding; default 2.
	 */
	private int _interleaving_factor;
	private AxisIndependentWindingIterator _first_iterator;
	private AxisIndependentWindingIterator _second_iterator;
	private AxisIndependentWindow _axisIndependenWindow;
	/**
	 * Caller-owned output list; it is set only for the duration of place_windings.
	 */
	private List<Conductor> _winding_list_to_place;
	private HorizontalOrientation _horizontalStart;
	private final VerticalOrientation _verticalStart;

	public WinderInterleaved(List<Winding> windingtypes, int[] number_of_turns) {
		_windingtypes = windingtypes.toArray(new Winding[windingtypes.size()]);
		_number_of_turns = number_of_turns;
		_winding_to_start_with = 0;
		_interleaving_factor = 2;
		_spacing_between_different_windings = 0;
		_num_secondary_after_primary = 0;
		_swap_orientation = false;
		_horizontalStart = HorizontalOrientation.RIGHT_TO_LEFT;
		_verticalStart = VerticalOrientation.BOTTOM_TO_TOP;
	}

	public void setHorizontalStart(HorizontalOrientation horizontalStart) {
		_horizontalStart = horizontalStart;
	}

	/**
	 * True means conductors run along x within a layer and layers stack along y. Call after
	 * construction; foil in either winding makes it throw.
	 */
	public void setHorizontal(boolean is_horizontal) {
		_swap_orientation = is_horizontal;
		if (_swap_orientation) {
			if (_windingtypes[0] instanceof WindingFoil
					|| _windingtypes[1] instanceof WindingFoil) {
				throw new RuntimeException(
						"Horizontal Interleaving cannot take foil windings");
			}
		}
	}

	/**
	 * Any value above zero makes the second winding the one placed first.
	 */
	public void setStartwinding(int winding_to_start_with) {
		_winding_to_start_with = winding_to_start_with;
	}
	
	public void setWindingsPerInterleaving(int num_startwindings_per_interleaving) {
		_interleaving_factor = num_startwindings_per_interleaving;
	}

	public void setSpacingBetweenDifferentWindingTypes(double spacing) {
		_spacing_between_different_windings = spacing;
	}

	/**
	 * Tracks one winding's remaining turns and its layer plan, and places that winding's
	 * conductors using the shared window and orientation of the enclosing winder.
	 */
	class AxisIndependentWindingIterator {

		private final Winding _windingType;
		private Collection<Conductor> _lastWindingPlaced;
		private final int _num_windings;
		private double _num_turns_per_interleaving;
		private int _num_windings_left;
		private int _max_windings_per_layer;
		private int _num_layers_placed;
		private int _min_num_layers;
		private double _num_windings_per_ileav;
		private double _num_wind_opt_per_ileav;
		private double _num_layers_per_ileav;
		private double _num_wind_opt_per_layer;
		private int _num_fractional_layers;
		private int _winding_number;
		
		public double getNum_turns_per_interleaving() {
			return _num_turns_per_interleaving;
		}

		public void setNum_turns_per_interleaving(
				double _num_turns_per_interleaving) {
			this._num_turns_per_interleaving = _num_turns_per_interleaving;
		}

		public Collection<Conductor> getLastWindingPlaced() {
			return _lastWindingPlaced;
		}

		public AxisIndependentWindingIterator(int num_windings,
				Winding windingType) {
			this._windingType = windingType;
			this._lastWindingPlaced = null;
			this._num_windings = num_windings;
			this._num_windings_left = num_windings;
		}

		/**
		 * Hands out the leftover turns one at a time: each call returns 1 while any remain, so the
		 * first layers that ask each get one extra turn.
		 */
		public int getFractionalLayer() {
			if(_num_fractional_layers>0) {
				_num_fractional_layers--;
				return 1;
			}
			return 0;
		}

		public Collection<Conductor>  placeWinding(MagneticComponent comp, double coAxis,
				double orAxis) {
			if (_num_windings > 0) {
				double posx, posy;
				// Mirroring uses size + 2*offset - pos. For example, with window x=10 and width
				// 40, co-axis 15 maps to 45, which is 5 from the right edge just as 15 is 5 from
				// the left edge. RIGHT_TO_LEFT and CENTERED both mirror.
				if (_swap_orientation) {
					switch (_horizontalStart) {
					case LEFT_TO_RIGHT:
						posx = coAxis;
						break;
					default: // this is also the case for centered
						posx = _axisIndependenWindow.getCoAxisSize()
								+ 2 * _axisIndependenWindow.getCoAxisOffset()
								- coAxis;
						break;
					}
					switch (_verticalStart) {
					case TOP_TO_BOTTOM:
						posy = _axisIndependenWindow.getOrAxisSize()
								+ 2 * _axisIndependenWindow.getOrAxisOffset()
								- orAxis;
						break;
					default:
						posy = orAxis;
					}
				} else {
					switch (_horizontalStart) {
					case LEFT_TO_RIGHT:
						posx = orAxis;
						break;
					default: // this is also the case for centered
						posx = _axisIndependenWindow.getOrAxisSize()
								+ 2 * _axisIndependenWindow.getOrAxisOffset()
								- orAxis;
						break;
					}
					switch (_verticalStart) {
					case TOP_TO_BOTTOM:
						posy = _axisIndependenWindow.getCoAxisSize()
								+ 2 * _axisIndependenWindow.getCoAxisOffset()
								- coAxis;
						break;
					default:
						posy = coAxis;
					}
				}
				// Counts the turn as used before building its conductors at (posx, posy).
				_num_windings_left--;
				_lastWindingPlaced = _windingType.conductorFabric(posx, posy,0);
				return _lastWindingPlaced;
			}
			return null;
		}

		/**
		 * Capacity n satisfies n*b + (n-1)*s <= L, giving n = floor((L-b)/(s+b)) + 1. For example,
		 * L=10, b=2 and s=0.5 give floor(3.2)+1 = 4, and 4*2 + 3*0.5 = 9.5 fits. Foil is always
		 * one per layer. A conductor wider than the window only records an error.
		 */
		public void setMaxWindsPerLayer(MagneticComponent comp, AxisIndependentWindow window) {
			if ( _axisIndependenWindow.getCoAxisSize() < getCoAxisBounding()) {
				comp.addErrorMessage("Winding does not fit in a layer");
			}
			if( _windingType instanceof WindingFoil){
				_max_windings_per_layer = 1;
			}else {
				_max_windings_per_layer = (int) ((_axisIndependenWindow.getCoAxisSize() - getCoAxisBounding())
						/ (getCoAxisSpacing() + getCoAxisBounding()) + 1);
			}
		}

		/**
		 * Requires setMaxWindsPerLayer first, and for a secondary the primary must be done already
		 * because its per-interleaving figure is read. For a primary with N=10 and max 4 there are
		 * 3 layers of 3.33 turns. A secondary with N=20 scales that by 2 to 6.67, so one block
		 * holds 13.33 turns over ceil(13.33/4)=4 layers of 3.33, giving 6 layers in total. The
		 * zero-turn check avoids dividing by zero.
		 */
		public void setLayersCount(
				AxisIndependentWindingIterator primWinding) {
			if(this == primWinding || primWinding._num_windings == 0) {
				_min_num_layers = (int) Math.ceil((double) _num_windings
						/ _max_windings_per_layer);
				_num_wind_opt_per_ileav = ((double) _num_windings)		/ _min_num_layers;
				_num_windings_per_ileav = _interleaving_factor * _num_wind_opt_per_ileav;
				_num_layers_per_ileav = _interleaving_factor;
				_num_wind_opt_per_layer = _num_windings_per_ileav / _num_layers_per_ileav;
			}else {
				double ratio_m = (double) _num_windings
						/ primWinding._num_windings;
				_num_wind_opt_per_ileav = ratio_m * primWinding._num_wind_opt_per_ileav;
				_num_windings_per_ileav = _interleaving_factor * _num_wind_opt_per_ileav;
				_num_layers_per_ileav = Math.ceil(_num_windings_per_ileav / _max_windings_per_layer);
				_num_wind_opt_per_layer = _num_windings_per_ileav/ _num_layers_per_ileav; 
				double num_layers_opt = ( _num_windings / _num_wind_opt_per_layer);
				_min_num_layers = (int)Math.ceil(num_layers_opt);
				_num_wind_opt_per_layer = _num_windings/ num_layers_opt;
			}
			// Turns left over when every layer holds the truncated per-layer count; for example 20
			// turns minus 6 layers of 3 leaves 2.
			_num_fractional_layers= _num_windings - _min_num_layers * (int)_num_wind_opt_per_layer;
		}
		
		/**
		 * Extent of one conductor along a layer: its width when horizontal, otherwise its height.
		 */
		double getCoAxisBounding() {
			if (_swap_orientation) {
				return _windingType.getBoundingWidth();
			}
			return _windingType.getBoundingHeight();
		}

		double getOrAxisBounding() {
			if (!_swap_orientation) {
				return _windingType.getBoundingWidth();
			}
			return _windingType.getBoundingHeight();
		}

		double getCoAxisSpacing() {
			_axisIndependenWindow.getCoAxisSize();

			if (_swap_orientation) {
				return _windingType.getXSpacing();
			}

			return _windingType.getYSpacing();
		}

		double getOrAxisSpacing() {
			_axisIndependenWindow.getOrAxisSize();
			if (!_swap_orientation) {
				return _windingType.getXSpacing();
			}

			return _windingType.getYSpacing();
		}

		/**
		 * Places up to n turns but never more than remain, centring each conductor half a bounding
		 * box in from the start. It returns the or-axis position just past the layer: a start of 0
		 * with or-extent 2 returns 2. When nothing is placed the position is unchanged, so empty
		 * layers take no room.
		 */
		double placeLayer(MagneticComponent comp, double startCoAxis, double startOrAxis, int n) {
			int placable = Math.min(n, _num_windings_left);
			if (placable > 0) {
				startOrAxis +=  getOrAxisBounding() / 2;
				startCoAxis +=  getCoAxisBounding() / 2;
				for (int num_cond = 0; num_cond < placable; num_cond++) {
					Collection<Conductor> conductor = placeWinding(comp, startCoAxis, startOrAxis);
					_winding_list_to_place.addAll(conductor);
					startCoAxis += getCoAxisBounding() + getCoAxisSpacing();
				}
				startOrAxis += getOrAxisBounding() / 2;
				_num_layers_placed++;
			}
			return startOrAxis;
		}

		/**
		 * Places one block of layers, each holding the truncated per-layer count plus possibly one
		 * leftover turn. Layer spacing is added only if another layer follows and turns remain.
		 */
		double placeInterleaving(MagneticComponent comp, double startCoAxis, double startOrAxis) {
			for (int num_layer = (int)_num_layers_per_ileav; num_layer > 0; num_layer--) {
				int num_conductors = (int) _num_wind_opt_per_layer;
				num_conductors += getFractionalLayer();
				startOrAxis = placeLayer(comp, startCoAxis,	startOrAxis, num_conductors);
				if (num_layer > 1 && _num_windings_left > 0) {
					startOrAxis += getOrAxisSpacing();
				}
			}
			return startOrAxis;
		}

		private void setWindingNumber(int i) {
			_winding_number = i;
		}
	}

	/**
	 * Views the window rectangle through the current orientation: co-axis is width and x when
	 * horizontal, otherwise height and y.
	 */
	class AxisIndependentWindow {
		Rectangle2D.Double _windingWindow;
		int _layers_placed;
		double _onAxisSizeUsed;
		double _orAxisSizeUsed;

		public AxisIndependentWindow(Rectangle2D.Double windingWindow) {
			_windingWindow = windingWindow;
		}

		double getCoAxisSize() {
			if (WinderInterleaved.this._swap_orientation) {
				return _windingWindow.width;
			}
			return _windingWindow.height;
		}

		double getOrAxisSize() {
			if (!WinderInterleaved.this._swap_orientation) {
				return _windingWindow.width;
			}
			return _windingWindow.height;
		}

		double getCoAxisOffset() {
			if (WinderInterleaved.this._swap_orientation) {
				return _windingWindow.x;
			}
			return _windingWindow.y;
		}

		double getOrAxisOffset() {
			if (!WinderInterleaved.this._swap_orientation) {
				return _windingWindow.x;
			}
			return _windingWindow.y;
		}

	}

	@Override
	public void place_windings(MagneticComponent comp, Rectangle2D.Double windingWindow, List<Conductor> innerWindings) {
		// Conductors are appended to the caller's list; the field is cleared at the end.
		_winding_list_to_place = innerWindings;
		_first_iterator = new AxisIndependentWindingIterator(_number_of_turns[0], _windingtypes[0]);
		_first_iterator.setWindingNumber(1);
		_second_iterator = new AxisIndependentWindingIterator(_number_of_turns[1], _windingtypes[1]);
		_second_iterator.setWindingNumber(2);
		if(_winding_to_start_with > 0 ) { // swap first and second iterator
			AxisIndependentWindingIterator temp = _first_iterator;
			_first_iterator  = _second_iterator;
			_second_iterator = temp;
		}
		_axisIndependenWindow = new AxisIndependentWindow(windingWindow);

		// Both capacities must exist before setLayersCount, and the first iterator's plan must
		// come before the second's, because the second scales from it.
		_first_iterator.setMaxWindsPerLayer(comp, _axisIndependenWindow);
		_second_iterator.setMaxWindsPerLayer(comp, _axisIndependenWindow);

		_first_iterator.setLayersCount(_first_iterator);
		_second_iterator.setLayersCount(_first_iterator);

		double coAxisPos = _axisIndependenWindow.getCoAxisOffset();
		double orAxisPos = _axisIndependenWindow.getOrAxisOffset();

		// place the start layers of the first winding
		_num_secondary_after_primary = 0;
		// The first winding starts with a partial block. Factor 2 with 3 layers gives max(1,1)=1
		// start layer; factor 3 with 4 layers gives max(1,2)=2. The result is at least one layer.
		int number_of_start_layers = Math.max(_first_iterator._min_num_layers
				% _interleaving_factor, (int)Math.ceil(_interleaving_factor/2.0));
		number_of_start_layers = Math.max(number_of_start_layers, 1);
		for (int i = number_of_start_layers; i > 0; i--) {
			int num_windings = (int) _first_iterator._num_wind_opt_per_layer;
			num_windings += _first_iterator.getFractionalLayer();
			orAxisPos = _first_iterator.placeLayer(comp, coAxisPos, orAxisPos, num_windings);
			if (i > 1 ) {
				orAxisPos += _first_iterator.getOrAxisSpacing();
			}
		}

		// alternate interleavings of both windings until all turns are placed
		while (_first_iterator._num_windings_left > 0	|| _second_iterator._num_windings_left > 0) {
			if (_second_iterator._num_windings_left > 0) {
				// add spacing
				_num_secondary_after_primary += 1;
				orAxisPos += _spacing_between_different_windings;
			}
			orAxisPos = _second_iterator.placeInterleaving(comp, coAxisPos, orAxisPos);
			if (_first_iterator._num_windings_left > 0) {
				orAxisPos += _spacing_between_different_windings;
			}
			orAxisPos = _first_iterator.placeInterleaving(comp, coAxisPos, orAxisPos);
		}

		// Overflow only records an error; the conductors already placed are kept.
		if(orAxisPos -_axisIndependenWindow.getOrAxisOffset() > _axisIndependenWindow.getOrAxisSize()) {
			comp.addErrorMessage("Windings do not fit");
		}
		_winding_list_to_place = null;
	}

	public int getNum_secondary_after_primary() {
		return _num_secondary_after_primary;
	}

	/**
	 * Index 0 is the winding placed first, which is the second winding type when the start winding
	 * was swapped.
	 */
	public int[] getMax_windings_per_layer() {
		return new int[] { _first_iterator._max_windings_per_layer,
				_second_iterator._max_windings_per_layer };
	}

	public int[] getNumber_of_layers() {
		return new int[] { _first_iterator._num_layers_placed,
				_second_iterator._num_layers_placed };
	}
}
