package gecko.geckomagnetics;

import gecko.geckodb.GeneralDBRecord;

import java.io.Serializable;

/**
 * A material for conductors.
 * 
 */
public class ConductorMaterial implements Serializable
{
	public final String name;
	public final double resistivity0;
	public final double tempCoeff;
	public final double temp0;
	public final double lambda;

	public ConductorMaterial(String materialName, double resistivity, double temperatureCoefficient,
			double baseTemperature, double thermalConductivity)
	{
		this.resistivity0 = resistivity;
		this.tempCoeff = temperatureCoefficient;
		this.temp0 = baseTemperature;
		this.lambda = thermalConductivity;
		this.name = materialName;
	}

	/**
	 * Instantiate name, resistivitiy, temperature coefficient, base temperature and thermal conductivity from a database
	 * record.
	 */
	public ConductorMaterial(GeneralDBRecord m)
	{
		this.name = (String) m.getFieldData("NAME");
		// A field of another type throws ClassCastException, and a missing numeric value throws
		// NullPointerException on unboxing.
		this.resistivity0 = (Double) m.getFieldData("RHO_0");
		this.tempCoeff = (Double) m.getFieldData("TEMP_COEFF");
		this.temp0 = (Double) m.getFieldData("TEMP_0");
		this.lambda = (Double) m.getFieldData("LAMBDA");
	}

	/**
	 * @return resistivity (&Omega;m) at given temperature, according to formula:
	 * 
	 *         &rho;0 * (1 + &alpha;*(T-T0))
	 * 
	 * @param temperature
	 *            in &deg;C
	 */
	public double getResistivity(double temperature)
	{
		// Linear model: the copper sample at 100 °C gives 1.667e-8 * (1 + 0.001*80) = 1.8e-8 Ωm.
		double resistivity = this.resistivity0 * (1 + this.tempCoeff * (temperature - this.temp0));
		return resistivity;
	}

	/**
	 * @return conductivity as inverse of resistivity (S/m), according to formula:
	 * 
	 *         1/(&rho;0 * (1 + &alpha;*(T-T0)))
	 * 
	 * @param temperature
	 *            in &deg;C
	 */
	public double getConductivity(double temperature)
	{
		// Infinite at zero resistivity, and negative once 1 + alpha*(T-T0) drops below zero.
		return 1.0 / this.getResistivity(temperature);
	}

	@Override
	public String toString()
	{
		return this.name;
	}

	/**
	 * A sample copper material.
	 */
	public static ConductorMaterial copper()
	{
		// 1.0e-8/0.6 is about 1.667e-8 Ωm at the 20 °C base temperature.
		return new ConductorMaterial("Copper", 1.0e-8 / 0.6, 0.001, 20.0, 200.0);
	}

}
