/*
 * Computes positions for the conductors of one winding inside a rectangular core window, creates
 * them through the winding type's conductorFabric and appends them to the caller's list. The
 * public entry sends foil windings to a path with one foil per layer and all other windings to a
 * grid path; for the CONCENTRATED arrangement it first halves the window. The grid path fills
 * columns (layers) along x, each holding up to a fixed count along y, and can stagger layers
 * hexagonally and spread a partial last layer evenly. Fit problems go to the component's
 * addErrorMessage while placement carries on. The grid path also records the height and width it
 * used, for the getters.
 */
package gecko.geckomagnetics;

import gecko.geckomagnetics.magcomponent.MagneticComponent;
import gecko.geckomagnetics.windings.Conductor;
import gecko.geckomagnetics.windings.Winding;
import gecko.geckomagnetics.windings.WindingFoil;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.List;

public class WinderRectWindowSinglePhase {

  /**
   * Fixed per instance; together these decide the window halving, the staggering and the vertical
   * mirroring on every call.
   */
  private final WindingArrangement _windingArrangement;
  private WindingAlignment _windingAlignment;

  private WindingPositioning _windingVerticalPositioning;

  /**
   * Written by each grid placement: the y extent of one full layer and the x extent of all layers.
   * The foil path leaves both untouched.
   */
  private double _effective_height_used;
  private double _effective_width_used;

  public WinderRectWindowSinglePhase(WindingArrangement windingArrangement, WindingAlignment windingAlignment, WindingPositioning windingPositioning) {
    _windingArrangement = windingArrangement;
    _windingAlignment = windingAlignment;
    _windingVerticalPositioning = windingPositioning;
  }

  /**
   * returns:
   * result[0]: number of windings per layer
   * result[1]: number of layers used
   */
  public int [] placeWindingsRectangularCrossSection(MagneticComponent comp, Winding windingtype, List<Conductor> windings, int num_windings_to_place, Rectangle2D.Double effective_window_bounds, Point2D.Double winding_spacing, boolean start_left){
    int [] result = null;

    if (windingtype instanceof WindingFoil)
      result = placeWindingsFoil(comp, windingtype, windings, num_windings_to_place, effective_window_bounds, winding_spacing, start_left);
    else {
      if (_windingArrangement == WindingArrangement.CONCENTRATED) {

        double top_shift = 0;
        // Half-height window: FROMTOP takes the half starting at y + height/2, otherwise the half
        // starting at y. E.g. a window at y=0 with height 20 becomes 10..20 or 0..10.
        if (_windingVerticalPositioning == WindingPositioning.FROMTOP) top_shift = effective_window_bounds.height / 2;

        effective_window_bounds = new Rectangle2D.Double(effective_window_bounds.x, effective_window_bounds.y + top_shift, effective_window_bounds.width, effective_window_bounds.height / 2);
      }

      result = placeWindings(comp, windingtype, windings, num_windings_to_place, effective_window_bounds, winding_spacing, start_left);
    }


    return result;
  }

  private int [] placeWindings(MagneticComponent comp, Winding windingtype, List<Conductor> windings, int num_windings_to_place, Rectangle2D.Double effective_window_bounds, Point2D.Double winding_spacing, boolean start_left){


    /**
     * we first need to establish how many windings fit per layer
     */
    double winding_width = windingtype.getBoundingWidth();
    double winding_height = windingtype.getBoundingHeight();

    double effective_placement_height = effective_window_bounds.height;
    double effective_placement_width = effective_window_bounds.width;



    // The count that fits along y is one winding plus as many further pitches of h + spacing.y as
    // fit. E.g. H=10, h=2, spacing.y=0.5 gives floor(8/2.5)+1 = 4, which uses 9.5 of the 10.
    int number_of_windings_per_layer = (int) Math.floor( (effective_placement_height-winding_height) / (winding_height+winding_spacing.y) ) + 1;

    // A window lower than one winding gives 0 here, e.g. H=1, h=2 gives floor(-0.4)+1 = 0. Nothing
    // is placed, and the steps below divide by this count.
    if (number_of_windings_per_layer == 0){
      return new int[]{0, 0};
    }

    if (effective_placement_height <= 0 || effective_placement_width <= 0){
      return new int[]{0, 0};
    }

    double effective_winding_height = (winding_height + winding_spacing.y);
    _effective_height_used = effective_winding_height * (number_of_windings_per_layer-1) + winding_height;
    // True when at least half a pitch of height is left above a full layer. In the example
    // 10-9.5=0.5 is below 1.25, so it is false. With that room, staggered layers keep the full
    // count.
    boolean hexlayer_notless = (effective_placement_height - _effective_height_used >= 0.5*effective_winding_height);

    //compute the number of layers used. If we have hexagonal alignment, we need to distinguish if the last layer has
    //height for additional 0.5*windings or not.
    int number_of_layers = (int) Math.ceil(num_windings_to_place / (double)number_of_windings_per_layer);

    if (_windingAlignment == WindingAlignment.HEXAGONAL && !hexlayer_notless) {
      // Without that room, hexagonal layers after the first are counted at n-0.5 each on average,
      // since odd layers hold one fewer. E.g. 10 windings with n=4 gives 1+ceil(6/3.5) = 3 layers.
      number_of_layers = 1 + (int) Math.ceil(Math.max(num_windings_to_place - number_of_windings_per_layer, 0)/(number_of_windings_per_layer-0.5));
    }

    double x_offset = effective_window_bounds.x;
    double y_offset = effective_window_bounds.y;

    double hex_x = 1;
    if (_windingAlignment == WindingAlignment.HEXAGONAL) {
      // Staggered columns nest, so the x pitch shrinks to sqrt(3)/2 (about 0.866) of width +
      // spacing.x.
      hex_x = Math.sqrt(3.0)/2;
    }
    // The x extent runs from the first column's left edge to the last column's right edge, using
    // the layer count computed so far.
    _effective_width_used = (number_of_layers-1)*(winding_width + winding_spacing.x)*(hex_x)+winding_width ;
    double Epsilon=0.000001;//avoid error due to floating point type
    // Overflow only adds an error message; the loop below still runs and can place conductors
    // beyond the window.
    if(_effective_width_used-effective_placement_width>Epsilon)
    {
      comp.addErrorMessage("The selected number of windings "+num_windings_to_place+" cannot fit inside the core:\n"
                          +"Winding width: "+winding_width+"\n"
                          +"Winding heigth: "+winding_height+"\n"
                          +"Winding spacing x: "+winding_spacing.x+"\n"
                          +"Winding spacing y: "+winding_spacing.y+"\n"
                          +"Windings that can fit per layer: "+number_of_windings_per_layer+"\n"
                          +"Required layers: "+number_of_layers+"\n"
                          +"Max. possible layers: "+(int)Math.floor(effective_placement_width/winding_width));
    
    }
    int num_windings_placed = 0;
    for (int i_x = 0; i_x < number_of_layers; i_x++) {
      double pos_x;
      // Column centre: the first sits w/2 from the left edge, or is mirrored from the right edge
      // when start_left is false.
      if (start_left)
        pos_x = i_x * (winding_width + winding_spacing.x)*hex_x + winding_width / 2;
      else
        pos_x = effective_placement_width - (i_x * (winding_width + winding_spacing.x)*hex_x + winding_width / 2);

      int hex_y = 0;
      double hex_y_fac = 0.5;
      // Odd hexagonal layers hold one fewer winding and have their centres raised from h/2 to h.
      // With hexlayer_notless the count stays full, but the raised offset still applies.
      if (_windingAlignment == WindingAlignment.HEXAGONAL){
        //every e.g., second layer only one (5-1=) 4 windings are filled => 0.5 higher placement
        hex_y = i_x%2;
        if (hex_y == 1) hex_y_fac = 1;
        if (hexlayer_notless) hex_y = 0;  //if there is only 4,5 the number of placed windings does not change only their height
      }


      // Kept so that the last layer's remainder is measured against the windings still unplaced
      // when that layer starts.
      int num_placed_before_layer = num_windings_placed;
      for (int i_y = 0; i_y < number_of_windings_per_layer - hex_y; i_y++) {

        //check enough windings already placed
        if (num_windings_placed == num_windings_to_place){
          assert i_x + 1 == number_of_layers; //clear break condition
          break;
        }

        double pos_y;
        // DISTRIBUTED spreads a partial last layer over the column instead of packing it from the
        // start edge. A last layer with zero remainder uses the regular pitch.
        if (i_x + 1 == number_of_layers && (num_windings_to_place - num_placed_before_layer) % (number_of_windings_per_layer - hex_y) != 0 && _windingArrangement == WindingArrangement.DISTRIBUTED) {
          if (_windingAlignment == WindingAlignment.HEXAGONAL) {
            // Hexagonal spread: an integer step in pitches between windings, plus half a step.
            // E.g. 4 slots and 2 remaining give step 2, so centres fall at h*fac + 1 pitch and
            // h*fac + 3 pitches.
            int distribution = (number_of_windings_per_layer - hex_y) / ((num_windings_to_place - num_placed_before_layer) % (number_of_windings_per_layer - hex_y));
            pos_y = i_y*distribution*effective_winding_height + winding_height*hex_y_fac + (distribution/2)*effective_winding_height;
          } else {
            // Aligned spread: the remaining windings split the used height into equal gaps. E.g.
            // 10 windings, n=4 and used height 9.5 leave 2, with gap 9.5/3, so centres fall near
            // 3.17 and 6.33.
            int num_last_layer = (num_windings_to_place % number_of_windings_per_layer);
            double distr_gap = _effective_height_used / (num_last_layer+1);
            pos_y = (i_y + 1) * distr_gap;
          }
        } else pos_y = i_y * effective_winding_height + winding_height * hex_y_fac;

        // FROMTOP mirrors within the window height, so the first winding sits next to the high-y
        // edge.
        if (_windingVerticalPositioning == WindingPositioning.FROMTOP) pos_y = effective_placement_height - pos_y;

        // Offsets are added last, so all the arithmetic above is relative to the window corner.
        // The index passed is 1-based.
        Collection<Conductor> new_winding = windingtype.conductorFabric(pos_x + x_offset, pos_y + y_offset, num_windings_placed+1);
        windings.addAll(new_winding);
        num_windings_placed++;
      }

      //if less than half a winding height is left and windings remain, add another layer
      if (i_x + 1 == number_of_layers && effective_placement_height - _effective_height_used < 0.5*effective_winding_height && num_windings_to_place - num_windings_placed > 0)
        number_of_layers++;
    }


    return new int []{number_of_windings_per_layer, number_of_layers};

  }

  /**
   * Values come from the most recent grid placement; both stay 0 until one has run.
   */
  public double get_effective_height_used() {
    return _effective_height_used;
  }

  public double get_effective_width_used() {
    return _effective_width_used;
  }

  private int [] placeWindingsFoil(MagneticComponent comp, Winding windingtype, List<Conductor> windings, int num_windings_to_place, Rectangle2D.Double effective_window_bounds, Point2D.Double winding_spacing, boolean start_left){


    assert windingtype instanceof WindingFoil;

    // A foil taller than the window is reported but still placed.
    if (effective_window_bounds.height < windingtype.getBoundingHeight())
      comp.addErrorMessage("Foil height bigger than bobbin height.");

    // Each foil is centred at the window's mid-height; only x changes from foil to foil.
    double pos_y = effective_window_bounds.height / 2 + effective_window_bounds.y;

    double start_x = effective_window_bounds.x;

    for (int i = 0; i < num_windings_to_place; i++) {
      // Centre of foil i, measured from the start edge: i pitches of width + spacing.x plus half a
      // width.
      double pos_x = ((double)i) * (windingtype.getBoundingWidth() + winding_spacing.x) + windingtype.getBoundingWidth()*0.5;

      // After mirroring, pos_x is measured from the right edge; the check below undoes this.
      if (!start_left) pos_x = effective_window_bounds.width - pos_x;

      Collection<Conductor> conductor = windingtype.conductorFabric(pos_x + start_x, pos_y, i + 1);
      windings.addAll(conductor);

      // Reports a foil whose far side passes the window edge, adding one message for each such
      // foil.
      if ((start_left ? pos_x : effective_window_bounds.width - pos_x) > effective_window_bounds.width - windingtype.getBoundingWidth()*0.5) {
        // E.g. width 10, foil 2 and spacing 1 give floor(8/3)+1 = 3 foils, centred at 1, 4 and 7.
        int max_possible_layers = (int) (Math.floor((effective_window_bounds.width - windingtype.getBoundingWidth()) / (windingtype.getBoundingWidth() + winding_spacing.x)) + (effective_window_bounds.width > windingtype.getBoundingWidth()?1:0));
        comp.addErrorMessage("The selected number of windings "+num_windings_to_place+" cannot fit inside the core:\n"
                +"Winding width: "+windingtype.getBoundingWidth()+"\n"
                +"Winding heigth: "+windingtype.getBoundingHeight()+"\n"
                +"Winding spacing x: "+winding_spacing.x+"\n"
                +"Winding spacing y: "+winding_spacing.y+"\n"
                +"Windings that can fit per layer: "+1+"\n"
                +"Required layers: "+num_windings_to_place+"\n"
                +"Max. possible layers: "+max_possible_layers);
      }

    }

    // Foils always count as one per layer, with one layer per foil.
    return new int []{1, num_windings_to_place};

  }
}
