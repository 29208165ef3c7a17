package gecko.geckomagnetics.windings;

import gecko.geckomagnetics.ConductorMaterial;
import gecko.geckomagnetics.WindingAlignment;

import java.util.Map;

/**
 * A foil winding with a rectangular conductor cross section.
 */
public class WindingFoil extends WindingRect {
	/** layer height (in y direction) */
	private double w = .001;

	public WindingFoil(ConductorMaterial windingMaterial, double initialTemperature, Map<String, Double> windingParams, Winding.WindingSpacing spacing) {
		super(WindingType.FOIL, windingMaterial, initialTemperature, windingParams, spacing);
	}

	@Override
	public double thermalCorrectionFactor() {
		return 0.5;
	}


	// w = layer thickness, l = foil length, d = foil thickness 
	@Override
	public double[] getLossParameters(double frequency) {
		// Returns {RDC, FF, GF} per unit length, with width as foil thickness d and length as foil
		// length l. nu = d/skin; with skin ≈ 0.209 mm, d = 0.1 mm gives nu ≈ 0.48.
		double[] lossParameters = new double[3];
		final double mu_r = 1.0;
		final double porosity = this.getLength()/w;
		final double sigma = material.getConductivity(temperature);		
		final double skin = 1 / Math.sqrt(Math.PI * 4 * Math.PI * 1e-7 * mu_r * sigma * frequency);
		double nu =  getWidth() / skin;
		// DC resistance
		double RDC = 1 / (sigma * getWidth() * getLength());
		// RDC = 1/(σ·d·l); for d = 0.1 mm, l = 20 mm and σ = 5.8e7 S/m it is about 8.6 mΩ/m.
		lossParameters[0] = RDC;
		// FF
		double FF = (nu/4)  * ((Math.sinh(nu)+Math.sin(nu))/(Math.cosh(nu)-Math.cos(nu)));
		// At frequency 0, nu is 0 and FF evaluates 0/0, giving NaN; only RDC is usable there.
		lossParameters[1] = FF;
		// GF
		double GF = getLength() * getLength()*nu*((Math.sinh(nu)-Math.sin(nu))/(Math.cosh(nu)+Math.cos(nu)));
		lossParameters[2] = GF;
		return lossParameters;
	}

	/*
	 *  Create a distinct copy of this winding.
	 */
	@Override
	public Winding copyParticular() {
		// The constructor copies _parameters again. w and the sub-rectangles are copied here; the
		// shared fields are set by copy().
		WindingFoil copy = new WindingFoil(material, temperature, _parameters, spacing);
		copy.w = w;
		copySubRectangles(copy);
		return copy;
	}

	@Override
	public boolean isPEECModelConductor() {
		return true;
	}

	@Override
	public String getParticularInfo(){
		String windingInformation = "\nDimensions (mm):\n Foil thickness:              d = "
									+ windingFormat.format(getWidth() * 1000) + 
									"\n Foil length:                 l = "
									+ windingFormat.format(getLength() * 1000) + 
									"\n Isolation thickness:         s = "
									+ isolationFormat.format(getIsolationThickness() * 1000) +
									"\n Foil spacing:               xd = "
									+ windingFormat.format(getXSpacing() * 1000.0) + "\n";
		return windingInformation;
	}

	@Override
	String shortDescription() {
		return WindingType.FOIL.toString();
	}

	/**
	 * Calculates the parameter C of the form equation.
	 * 
	 * @param layer 
	 *           the layer of this winding to calculate for
	 * @param alignment 
	 * 			alignment of the winding
	 */
	@Override
	public double calculateCLayer(int layer, WindingAlignment alignment) {
		// Returns 0 for every layer and alignment.
		return 0;
	}

	/* Static Methods used to generate foil wires. */

	/**
	 * Creates a foil winding with a cross sectional area (FillFactor omitting) by taking as layer length 
	 * hb minus twice the isolation layer thickness. Enameling not included.
	 * Will throw NullPointerException when windingParams has no "s" entry.
	 * @param material
	 * @param areaOfOneWinding the cross section of one winding
	 * @param hb is defined by the bobbin
	 * @param temperature
	 * @param windingParams
	 * @return 
	 * 		an instance of this winding type
	 */
	public static WindingFoil createFoilFromFillFactor(ConductorMaterial material, double areaOfOneWinding, double hb, double temperature, Map<String, Double> windingParams) {
		double isolationThickness =  windingParams.get("s");
		// l = hb − 2s and d = A/l − 2s. For hb = 20 mm, s = 0.5 mm and A = 38 mm², l = 19 mm and d
		// = 1 mm.
		double l = hb - (2 * isolationThickness);
		double d = (areaOfOneWinding / l) - (2 * isolationThickness);
		// Writes d and l into the caller's map, so that map must be mutable; the constructor then
		// copies it.
		windingParams.put("d", d);
		windingParams.put("l", l);
		return new WindingFoil(material, temperature, windingParams, Winding.WindingSpacing.zero());
	}

	@Override
	public String toString() {
		// Dimensions are stored in meters and shown in millimeters.
		String id = "Foil " + (1000 * this.getWidth()) + "mm x " + (1000 * this.getLength()) + "mm";
		return id;
	}

	@Override
	public String getShapeName() {
		return "Foil";
	}
	
	@Override
	public double calculateProximityLosses(double h_field, double frequency, double current) {
		assert false;
		return 0.;
	}

}
