package gecko.geckomagnetics;

/**
 * Thermal calculations (convection and radiation) used by the magnetic components
 */
public class Thermal {

    /**
     * Specific parallel plane position
     */
    public enum PlaneType {
        /**
         * Horizontal plane upward oriented
         */
        HORIZONTAL_TOP,
        /**
         * Horizontal plane downside oriented
         */
        HORIZONTAL_BOTTOM,
        /**
         * Vertical plane
         */
        VERTICAL
    }

    /**
     * Orientation of an air gap between parallel planes
     */
    public enum GapType {
        /**
         * horizontal air gap
         */
        HORIZONTAL,
        /**
         * vertical air gap
         */
        VERTICAL
    }

    /**
     * Thermal conductivity of air
     *
     * @param temperature Air temperature (Celsius)
     * @return Air lambda
     */
    public static double getAirLambda(double temperature) {
        // Adds 273 rather than 273.15 to get Kelvin, as every conversion in this class does,
        // because the polynomial expects Kelvin. At 25 °C, T = 298 and lambda comes out near
        // 0.0260 W/(m K).
        temperature += 273;
        double lambda = 1.5207e-11 * (temperature * temperature * temperature)
                - 0.000000048574 * (temperature * temperature)
                + 0.00010184 * temperature
                - 0.00039333;
        return lambda;
    }

    /**
     * Air specific Pr number
     */
    public static final double Pr_air = 0.7;

    /**
     * Air specific v number at 30 degree, otherwise calculated
     */
    public static final double v_air = 0.00001626;

    /**
     * Air specific lambda number at 30 degree
     */
    public static final double lambda_air = 0.026;

    /**
     * Calculates kinematic air viscosity
     *
     * @param temperature The temperature (Celsius)
     * @return The kinematic viscosity of air at the given temperature
     */
    public static double getAirV(double temperature) {
        // Between 28.2 and 31.8 °C inclusive the fixed v_air is returned. Outside that band the
        // polynomial is used, giving about 1.55e-5 m²/s at 25 °C.
        if(Math.abs(temperature - 30) <= 1.8) {
            return v_air; // no calculation for this temperature
        }
        double T = temperature + 273;
        // cubic polynomial in the absolute temperature
        double vAir = -3.4007469023437027e-06;
        vAir += 3.452138737076688e-08 * T;
        vAir += 1.0088177790668354e-10 * T * T;
        vAir += -1.3635276379481259e-14 * T * T * T;
        return vAir;
    }

    /**
     * Gravitational acceleration
     */
    private static final double g = 9.81; // m/s^2

    /**
     * Stefan-Boltzman constant
     */
    private static final double sigma = 2.0 * Math.pow(Math.PI, 5)
                * Math.pow(1.38e-23, 4) / (15 * Math.pow(3E08, 2)
                * Math.pow(6.62e-34, 3));

    /**
     * Gives the adimensional Grashof number
     *
     * @param l     the characteristic length [m]
     * @param temp  the temperature of the component [Celsius]
     * @param Tamb  the ambient temperature [Celsius]
     * @return the Grashof number [#]
     */
    public static double getGr(double l, double temp, double Tamb) {
        // Temperature difference between wall and liquid
        // liquid temperature is always Ta
        double deltaT = temp - Tamb;

        // A zero difference is replaced by 1 K so that Gr and Ra never become zero. Otherwise the
        // sign follows temp - Tamb.
        if(deltaT == 0) {
            deltaT = 1;
        }
         // Expansion coefficient ... calculated for a temperature (average)
        // exprimed in Kelvin
        double beta = 1 / ((.5 * (Tamb + temp)) + 273);
        // Viscosity is taken at ambient temperature, while beta above uses the mean of surface and
        // ambient temperature.
        double vAir = getAirV(Tamb);
        // vertical plate natural convection
        double Gr = g * l*l*l / (vAir * vAir) * beta * deltaT;
        // Example: l = 0.05 m, a 75 °C surface and 25 °C ambient give beta = 1/323, nu about
        // 1.55e-5 and Gr about 7.9e5.
        return Gr;
    }

    /**
     * Gives the Rayleigh number that corresponds to the given Grashof number of
     * the air.
     *
     * @param Gr    The number (nondimensional) to be transformed into Rayleigh
     * @return      The Ra that corresponds to the given Gr
     * @see         Thermal#getRa(double, double, double)
     * @see         Thermal#getGr(double, double, double)
     */
    public static double getRa(double Gr) {
        // Pr is fixed at 0.7, so this returns the same value as getRa(l, temp, Tamb) for the same
        // Gr.
        return Gr * Pr_air;
    }

    /**
     * Gives the adimensional Rayleigh number
     *
     * @param l     the characteristic length  [m]
     * @param temp  the temperature of the component [Celsius]
     * @param Tamb  the ambient temperature [Celsius]
     * @return the Rayleigh number [#]
     */
    public static double getRa(double l, double temp, double Tamb) {
        double Gr = getGr(l, temp, Tamb);
        // Air Prandtl number
        double Ra = Pr_air * Gr;
        return Ra;
    }

    /**
     * Prandtl number correction factor used by the vertical plane and the
     * downward facing horizontal plane correlations
     *
     * @param Pr The Prandtl number
     * @return the correction factor for the given Prandtl number
     */
    private static double f1(double Pr) {
        // f1 = (1 + (0.492/Pr)^(9/16))^(-16/9); for Pr = 0.7 this is about 0.345.
        double termPr = Math.pow(0.492 / Pr, 0.5625);
        return Math.pow(1 + termPr, -1.7777777777777777); // 16.0/9.0
    }

	/**
     * Prandtl number correction factor used by the upward facing horizontal
     * plane correlation
     *
     * @param Pr The Prandtl number
     * @return the correction factor for the given Prandtl number
     */
    private static double f2(double Pr) {
        // f2 = (1 + (0.322/Pr)^(11/20))^(-20/11); for Pr = 0.7 this is about 0.401.
        double termPr = Math.pow(0.322 / Pr, 0.55);
        return Math.pow(1 + termPr, -1.8181818181818181); //20.0/11.0
    }

// **** VERTICAL PLANE CORRELATION ****

    /**
     * Correlation for natural convection for vertical plane for laminar and
     * turbulent region (Churchill and Chu). The Rayleigh number is corrected
     * with the Prandtl factor of the air.
     *
     * @param Ra The Rayleigh number relative to the given case, not corrected
     *           for the Prandtl number
     * @return The Nusselt number for the given Rayleigh number
     */
    public static double getNuVerticalPlane(double Ra) {
        // Just a convenient reference to the corrected Pr vaue
        double f1Pr = f1(Pr_air);
        // The Prandtl factor scales Ra before the sixth root is taken. Example: Ra = 5.5e5 gives
        // (Ra f1)^(1/6) of about 7.58 and Nu of about 14.1.
        double termRa = Math.pow((Ra * f1Pr), (1.0 / 6.0));
        double Nu = Math.pow(0.825 + (0.387 * termRa), 2);
        return Nu;
    }

// *** HORIZONTAL PLANES CORRELATION ****

    /**
     * Returns the Nusselt number of a top oriented horizontal plate.
     *
     * @param Ra The Rayleigh number
     * @return   The Nusselt number
     */
    public static double getNuHorizontalPlaneTop(double Ra) {
        double f2PrRa = Ra * f2(Pr_air);
        double Nu;

        // The threshold applies to Ra times f2, not to Ra alone. At exactly 7e4 the lower branch
        // gives about 7.13, and just above it the upper branch gives about 6.18.
        if(f2PrRa <= 7E4) {
            Nu = .766 * Math.pow(f2PrRa, (1.0 / 5.0));
        } else {
            Nu = .15 * Math.pow(f2PrRa, (1.0 / 3.0));
        }
        return Nu;
    }

    /**
     * Returns the Nusselt number of a horizontal plate facing down.
     *
     * @param Ra The Rayleigh number
     * @return   The Nusselt number
     */
    public static double getNuHorizontalPlaneBottom(double Ra) {
        double f1PrRa = Ra * f1(Pr_air);
        double Nu = 0.6 * Math.pow(f1PrRa, 0.2);
        return Nu;
    }

// *** HORIZONTAL GAP CORRELATION ****

    /**
     * Gives the Nusselt number for a horizontal air gap
     *
     * @param Ra        The Rayleigh number for the problem ...
     * @param direction The direction of the flow
     * @return          The Nusselt number
     */
    public static double getNuHorizontalGap(double Ra, ConvectionFlowDirection direction) {
        // Downward flow is treated as pure conduction (Nu = 1) whatever Ra is. Upward flow also
        // gives 1 below Ra = 1708.
        if(direction == ConvectionFlowDirection.DOWN) {
            return 1;
        } else if(Ra < 1708) {
            return 1;
        } else if(Ra >= 22000) {
            return 0.092 * Math.pow(Ra, 0.33);
        } else {
            return .208 * Math.pow(Ra, 0.25);
        }
    }

// *** VERTICAL GAP CORRELATION ****

    /**
     * A correlation to calculate the Nu number for a vertical parallel plate
     * air gap (Prandtl number fixed at 0.7).
     *
     * @param Ra             The Rayleigh number of the gap
     * @param h              The height of the vertical air gap
     * @param s              The distance in between the parallel planes of the air gap
     * @return               The corresponding Nu number
     */
    public static double getNuVerticalGap(double Ra, double h, double s) {
        double Nu;
        // 10E6 is 1.0e7. Pr^0.012 with Pr = 0.7 is about 0.9957. s must be non-zero for h / s; the
        // gap caller returns before reaching here when s is 0.
        if (Ra < 10E6) {
            Nu = .42 * Math.pow(0.7, 0.012) * Math.pow(Ra, .25) * Math.pow((h / s), -.25);
        } else {
            Nu = .049 * Math.pow(Ra, .33);
        }
        return Nu;
    }


    /**
     * Used to calculate the alpha coefficient in forced ways
     *
     * @param Ldist the characteristic dimension
     * @param airSpeed the actual air speed
     * @return the alpha coefficient for the transfer of heat ...
     */
    public static double getForcedConvectionAlpha(double Ldist, double airSpeed) {
        // Example: 10 m/s gives 3.33 + 4.8 * 6.31 = 33.6, and L = 0.05 m multiplies this by 2.37,
        // to about 79.7 W/(m² °C). L must be positive. At zero speed only the 3.33 term remains.
        double alpha = 3.33 + 4.8*Math.pow(airSpeed, .8); // [W / (m^2° C)]
        alpha *= Math.pow(Ldist, -0.288);
                            // [m] vertical dist from lower border
        return alpha;
    }

    /**
     * Returns the radiation thermal resistance of the two given surfaces delimited by
     * the two linked temperatures and the emittance value, you can give the
     * temperature in Celsius
     *
     * @param T1        The temperature of the first body (Celsius)
     * @param T2        The temperature of the second body (Celsius)
     * @param epsilon   The emittance of the two (assumed equal) surfaces
     * @param A         The area of the two facing (assumed equal) surfaces
     * @return          the Thermal resistance of the two surfaces (empty space)
     */
    public static double getRadiationThermalResistance(double T1, double T2, double epsilon, double A) {
        T1 += 273;
        T2 += 273;
        // Equal temperatures would give 0/0, so T1 is raised by 1 K. The numerator and denominator
        // share their sign, so swapping T1 and T2 does not change the result.
        if(T1 == T2) {
            T1++;
        }
        // Example: 75 and 25 °C, epsilon 0.9 and A = 0.01 m² give about 50 / 3.46 = 14.5 °C/W.
        double Rthrad = (T1 - T2) / (epsilon * A * sigma * (Math.pow(T1, 4) - Math.pow(T2, 4)));
        return Rthrad;
    }

    /**
     * Thermal Resistance calculation in [°C/W], depending on the surface temperature,
     * ambient one, area, geometry and orientation.
     *
     * @param plane             The orientation of the radiating plane (if on top, bot, side)
     * @param a                 Horizontal dimension
     * @param b                 Vertical dimension
     * @param Tsurface          The surface Temperature
     * @param Tamb              The ambient Temperature
     * @param roundSurface      True if the surface from which the convection
     *                          heat exange happens is round
     * @param calculateRadiation True if a radiation thermal resistance has to be added
     * @param epsilon           The epsilon (emittance) of the surface
     * @return                  The Thermal Resistance for the given parameters
     */
    public static double getRthNaturalConvectionPlane(
            PlaneType plane,
            double a,
            double b,
            double Tsurface,
            double Tamb,
            boolean roundSurface,
            boolean calculateRadiation,
            double epsilon) {
        double l; // a caracteristic length
        // In a vertical scheme is simple ...
        if(plane==PlaneType.VERTICAL) {
            // For vertical planes only a is used. Otherwise l is area over perimeter; for example,
            // a = b = 0.04 m gives l = 0.01 m.
            l = a;
        } else {
        // plate length parameter
            l = (a * b) / (2.0 * (a + b));
        }
        double A = a * b; // Surface
        double Aadjusted;
        // Only the convective area is scaled by pi/2 for round surfaces. The radiation term below
        // keeps the plain area A.
        if(roundSurface) {
            Aadjusted = A * Math.PI / 2;
        } else {
            Aadjusted = A;
        }
        double Ra = getRa(l, Tsurface, Tamb);
        double Nu = getNuByPlane(plane, Ra);
        // Air conductivity is evaluated at ambient temperature, not at the surface.
        double lambda = getAirLambda(Tamb);
        double alpha; // Convective heat transfer coefficient
        alpha = Nu * lambda / (1 * l);
        // Rth in °C/W
        double RthConv = 1 / (alpha * Aadjusted);
        if(calculateRadiation) {
            double RthRad = getRadiationThermalResistance(Tsurface, Tamb, epsilon, A); //Radiative resistance
            // Convection and radiation act in parallel, so their conductances add.
            double RthTotal = 1.0 / ((1.0 / RthConv) + (1.0 / RthRad));
            return RthTotal;
        } else {
            return RthConv;
        }
    }

    /**
     * Gets the Nusselt number relative to the given plane given the Rayleigh number
     * of the exchange
     *
     * @param plane              The plane where the heat exchange is happening
     * @param Ra                 The Rayleigh number
     * @return                   The Nusselt number
     * @throws IllegalArgumentException if the given plane is not supported
     */
    private static double getNuByPlane(PlaneType plane, double Ra) throws IllegalArgumentException {
        switch(plane) {
            case HORIZONTAL_TOP:
                return getNuHorizontalPlaneTop(Ra);
            case HORIZONTAL_BOTTOM:
                return getNuHorizontalPlaneBottom(Ra);
            case VERTICAL:
                return getNuVerticalPlane(Ra);
            default:
                throw new IllegalArgumentException("Unknown Plane");
        }
    }

    /**
     * Calculates the thermal Resistance of the vertical or horizontal air gap,
     * including radiation.
     *
     * @param gap          Kind of air gap
     * @param s            The distance between surface and the other one
     * @param h            The height of the gap
     * @param A            The surface of the radiating wires
     * @param Tsurface     The surface temperature
     * @param Tamb         The temperature at infinity of the air
     * @param epsilon      The emittance of the surface
     * @param flowDirection The direction of the natural airflow
     * @return             The air gap thermal resistance
     */
    public static double getRthNaturalConvectionGap(GapType gap, double s, double h, double A, double Tsurface, double Tamb, double epsilon, ConvectionFlowDirection flowDirection) {
        // no gap, no resistance
        if(s==0) {
            // Returning here also keeps s = 0 out of the denominators of Ra, Nu and alpha below.
            return 0;
        }
        // **** Convective exchange ****
        double Ra = getRa(s, Tsurface, Tamb); // Rayleigh number (calculated for a gap)
        // The gap width s is the characteristic length of Ra here, not the height h.
        double Nu;
        if(gap == Thermal.GapType.HORIZONTAL) {
            Nu = getNuHorizontalGap(Ra, flowDirection);
        } else {
            Nu = getNuVerticalGap(Ra, h, s);
        }

        double lambda = getAirLambda(Tamb);
        // [W / (m^2 °C)]
        double alpha = Nu * lambda / s;
        double Rth = 1.0 / (alpha * A); // [°C/W]
        double RthCWrad = getRadiationThermalResistance(
                Math.max(Tsurface, Tamb), // the hotter one
                Math.min(Tsurface, Tamb) + 1, // + 1 avoid Troubles in case of equality ...
                epsilon,
                A); // [°C/W] Radiative resistance
        // The convective and radiative paths are combined in parallel.
        return 1.0 / ((1.0 / Rth) + (1.0 / RthCWrad)); //[°C/W] air gap Resistance
    }

    /**
     * Calculates the thermal resistance of a surface under forced convection. The
     *           alpha value for the convective transfer is halved when the reverse side
     *           is not exposed.
     *
     * @param airSpeed The speed of the air
     * @param L        The characteristic length
     * @param A        The surface area
     * @param reverseSideExposed True if the reverse side is also exposed to air
     * @param Tsurface The temperature of the surface
     * @param Tair     The temperature of the air
     * @param roundSurface The roundess of the surface
     * @param calculateRadiation if the radiation has to be calculated
     * @param epsilon The emittance of the surface
     * @return The thermal resistance of the surface in question.
     */
    public static double getRthForcedConvectionPlane(
            double airSpeed,
            double L,
            double A,
            boolean reverseSideExposed,
            double Tsurface,
            double Tair,
            boolean roundSurface,
            boolean calculateRadiation,
            double epsilon) {

        double Aadjusted;
        if(roundSurface) {
            Aadjusted = A * Math.PI / 2;
        } else {
            Aadjusted = A;
        }
        // The argument order of getForcedConvectionAlpha is (length, speed).
        double alpha = getForcedConvectionAlpha(L, airSpeed);

        // Halving alpha doubles the convective resistance.
        if(!reverseSideExposed) {
            alpha *= .5;
        }
        double RthConv = 1.0 / (alpha * Aadjusted);
      //Radiative resistance
        if(calculateRadiation) {
            // Radiation runs from the surface temperature to the air temperature,
            // so its temperature difference is the full surface-to-air difference.
            // The radiating area is A, without the pi/2 round-surface factor.
            double RthRad = getRadiationThermalResistance(Tsurface, Tair, epsilon, A); //Radiative resistance
            double RthTotal = 1.0 / ((1.0 / RthConv) + (1.0 / RthRad));
            return RthTotal;
        } else {
            return RthConv;
        }
    }

    /**
     * The direction of the convection (to the ceiling, down to the ground)
     */
    public enum ConvectionFlowDirection {
        /**
         * Up to The ceiling
         */
        UP,
        /**
         * Down to the ground
         */
        DOWN};
}
