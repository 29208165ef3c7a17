/*
 * Holds one immutable set of thermal settings for a component: ambient temperature, air speed,
 * forced-flow direction, orientation, convection mode and a per-side map of thermal properties.
 * Each enum converts between an exact save token (saveString/fromSaveString) and loosely typed
 * user text (fromString, trimmed and case-insensitive). The constructor expands the side map into
 * six exposed flags and six rth values, treating any side missing from the map as exposed with
 * infinite rth. The new* methods and copy build a fresh instance with at most one value replaced,
 * passing the same map object along.
 */
package gecko.geckomagnetics;

import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * All fields are final, but rthMap is stored by reference, so the object is only as fixed as the
 * map handed to the constructor.
 */
public class ThermalData {

    /**
     * Each constant supplies its own label, save token and lower-case form; the lower-case
     * overrides give the same text as the inherited default would.
     */
    public enum ForcedFlow {
        LEFTRIGHT {
            @Override
            String readableString() {
                return "Left-Right";
            }

            @Override
            public String saveString() {
                return "LEFTRIGHT";
            }

            @Override
            String getLowerCaseString() {
                return "left-right";
            }
        },
        TOPBOTTOM {
            @Override
            String readableString() {
                return "Top-Bottom";
            }

            @Override
            public String saveString() {
                return "TOPBOTTOM";
            }


            @Override
            String getLowerCaseString() {
                return "top-bottom";
            }
        },
        FRONTBACK {
            @Override
            String readableString() {
                return "Front-Back";
            }

            @Override
            public String saveString() {
                return "FRONTBACK";
            }


            @Override
            String getLowerCaseString() {
                return "front-back";
            }
        };

        /**
         * Default lower-case form derived from the label; every constant here overrides it with
         * identical text, so changing a label without its override makes fromString and the
         * display disagree.
         */
        String getLowerCaseString() {
            return readableString().toLowerCase();
        }

        @Override
        public String toString() {
            return readableString();
        }

        /**
         * Exact, case-sensitive match on the save token; an unknown token fails the assert when
         * assertions are on, otherwise null is returned, and a null argument throws a
         * NullPointerException at equals.
         */
        public static ForcedFlow fromSaveString(String saveString) {
            for (ForcedFlow value : values()) {
                if(saveString.equals(value.saveString())) return value;
            }
            assert false;
            return null;
        }

        abstract String readableString();

        public abstract String saveString();

        /**
         * Input is trimmed and lower-cased before comparing, so " Top-Bottom " gives TOPBOTTOM;
         * the option list grows inside the loop, so on failure it names all three, e.g.
         * "left-right  top-bottom  front-back  ".
         */
        public static ForcedFlow fromString(String readString) {
            String possibleOptions = "";
            for (ForcedFlow side : ForcedFlow.values()) {
                possibleOptions+=side.getLowerCaseString()+"  ";
                if(readString.trim().toLowerCase().equals(side.getLowerCaseString())) {
                    return side;
                }
            }
            throw new RuntimeException("Invalid forced flow direction "+readString+"!"
                    + " Possible options are: "+possibleOptions);
        }
    };

    /**
     * Two labels repeat those of ForcedFlow ("Left-Right", "Front-Back"), so the same text parses
     * in both enums; HORIZONTAL is labelled "Front-Back", so fromString("horizontal") throws while
     * fromSaveString("HORIZONTAL") succeeds.
     */
    public static enum Orientation {
        VERTICAL_TOPDOWN {
            @Override
            String readableString() {
                return "Top-Down";
            }

            @Override
            public String saveString() {
                return "VERTICAL_TOPDOWN";
            }
        },
        VERTICAL_LEFTRIGHT {
            @Override
            String readableString() {
                return "Left-Right";
            }

            @Override
            public String saveString() {
                return "VERTICAL_LEFTRIGHT";
            }
        },
        HORIZONTAL{
            @Override
            String readableString() {
                return "Front-Back";
            }

            @Override
            public String saveString() {
                return "HORIZONTAL";
            }
        };

        /**
         * Final, so every constant's lower-case form follows its label; fromString matches against
         * this.
         */
        final String getLowerCaseString() {
            return readableString().toLowerCase();
        }

        public abstract String saveString();

        abstract String readableString();

        /**Finds the orientation in a case insensitive way or throws an exception
         */
        public static Orientation fromString(String readString) {
            for (Orientation side : Orientation.values()) {
                if(readString.trim().toLowerCase().equals(side.getLowerCaseString())) {
                    return side;
                }
            }
            // The message says "component side" although the text was parsed as an orientation.
            throw new RuntimeException("Unknown component side "+readString+"!");
        }

        /**
         * Same contract as ForcedFlow.fromSaveString: exact token, assert on failure, null
         * returned when assertions are off.
         */
        public static Orientation fromSaveString(String saveString) {
            for (Orientation value : Orientation.values()) {
                if(saveString.equals(value.saveString())) return value;
            }
            assert false;
            return null;
        }

        @Override
        public String toString() {
            return readableString();
        }
    }

    /**
     * Sides have no separate label; the lower-case form comes from the save token, so fromString
     * accepts "front", " TOP " or "Bottom".
     */
    public static enum Sides {
        FRONT {
            @Override
            public String saveString() {
                return "FRONT";
            }
        }, BACK {
            @Override
            public String saveString() {
                return "BACK";
            }
        }, LEFT {
            @Override
            public String saveString() {
                return "LEFT";
            }
        }, RIGHT {
            @Override
            public String saveString() {
                return "RIGHT";
            }
        }, TOP {
            @Override
            public String saveString() {
                return "TOP";
            }

        }, BOTTOM {

            @Override
            public String saveString() {
                return "BOTTOM";
            }
        };

        /**
         * Used by fromString and by ThermalProperties.toString, e.g. "left".
         */
        final String getLowerCaseString() {
            return saveString().toLowerCase();
        }

        public abstract String saveString();

        public static Sides fromString(String readString) {
            for (Sides side : Sides.values()) {
                if(readString.trim().toLowerCase().equals(side.getLowerCaseString())) {
                    return side;
                }
            }
            throw new RuntimeException("Unknown component side "+readString+"!");
        }

        public static Sides fromSaveString(String saveString) {
            for (Sides value : Sides.values()) {
                if(saveString.equals(value.saveString())) return value;
            }
            assert false;
            return null;
        }

    }

    /**
     * NONE switches thermal modelling off; isNoThermal tests exactly this constant.
     */
    public static enum Convection {
        NATURAL {
            @Override
            String readableString() {
                return "Natural Convection";
            }

            @Override
            public String saveString() {
                return"NATURAL";
            }
        }, FORCED {
            @Override
            String readableString() {
                return "Forced Convection";
            }

            @Override
            public String saveString() {
                return"FORCED";
            }
        },
        NONE {
            @Override
            String readableString() {
                return "No thermal modeling";
            }

            @Override
            public String saveString() {
                return "NONE";
            }
        };

        abstract String readableString();

        public abstract String saveString();

        @Override
        public String toString() {
            return readableString();
        }

        public static Convection fromSaveString(String saveString) {
            for (Convection value : Convection.values()) {
                if(saveString.equals(value.saveString())) return value;
            }
            // Unlike the other enums, the assert message carries the rejected token to help locate
            // the bad saved value.
            assert false: "saveString "+saveString;
            return null;
        }
    }

    /**
     * Describes one side: notExposed true means the side is fixed to something with thermal
     * resistance rth; an exposed side carries infinite rth.
     */
    public static class ThermalProperties {
        public final Sides side;
        public final boolean notExposed;
        public final double rth;

        /**
         * Factory argument order (side, rth) differs from the constructor's (side, rth,
         * notExposed) only by the trailing flag, which is set to true here.
         */
        public static ThermalProperties unexposed(Sides side, double rth) {
            return new ThermalProperties(side, rth, true);
        }

        /**
         * Infinite rth means no heat path through the fixture, e.g. exposed(TOP) prints "top:
         * Exposed rth=Infinity".
         */
        public static ThermalProperties exposed(Sides side) {
            return new ThermalProperties(side, Double.POSITIVE_INFINITY, false);
        }

        /**
         * Note the parameter order rth before notExposed, while the fields are declared the other
         * way round.
         */
        public ThermalProperties(Sides side, double rth, boolean notExposed) {
            this.side = side;
            this.rth = rth;
            this.notExposed = notExposed;
        }

        @Override
        public String toString() {
            String exp = "";
            if(notExposed==false) {
                exp = "Exposed";
            } else {
                exp = "Fixed";
            }
            return String.format("%s: %s rth=%s", side.getLowerCaseString(), exp, Double.valueOf(rth));
        }
    }

    /**
     * The twelve per-side fields below are snapshots of rthMap taken in the constructor; they do
     * not follow later changes to the map.
     */
    public final double airSpeed;
    public final double ambientTemp;
    public final ForcedFlow forcedAirFlow;
    public final Orientation orientation;
    public final Convection convectionType;
    /**
     * Kept as the caller's object, not copied; getExposedSides reads this live map, whereas the
     * per-side flags were fixed at construction.
     */
    public final Map<Sides, ThermalProperties> rthMap;
    public final boolean topExposed;
    public final boolean backExposed;
    public final boolean leftExposed;
    public final boolean bottomExposed;
    public final boolean rightExposed;
    public final boolean frontExposed;
    public final double rightNonExposedRth;
    public final double leftNonExposedRth;
    public final double bottomNonExposedRth;
    public final double frontNonExposedRth;
    public final double backNonExposedRth;
    public final double topNonExposedRth;

    public ThermalData(double airSpeed, double ambientTemp, ForcedFlow forcedAirFlow,
                       Orientation orientation, Convection convectionType, Map<Sides, ThermalProperties> rthMap) {
        this.airSpeed = airSpeed;
        this.ambientTemp = ambientTemp;
        this.forcedAirFlow = forcedAirFlow;
        this.orientation = orientation;
        this.convectionType = convectionType;
        this.rthMap = rthMap;
        // getOrDefault fills gaps: with an empty map all six sides come out exposed with rth
        // infinite, so every *Exposed flag is true.
        ThermalProperties front = rthMap.getOrDefault(Sides.FRONT, ThermalProperties.exposed(Sides.FRONT));
         frontNonExposedRth = front.rth;
         frontExposed = !front.notExposed;
        ThermalProperties back = rthMap.getOrDefault(Sides.BACK, ThermalProperties.exposed(Sides.BACK));
         backNonExposedRth = back.rth;
         backExposed = !back.notExposed;
        ThermalProperties top = rthMap.getOrDefault(Sides.TOP, ThermalProperties.exposed(Sides.TOP));
         topNonExposedRth = top.rth;
         topExposed = !top.notExposed;
        ThermalProperties bottom = rthMap.getOrDefault(Sides.BOTTOM, ThermalProperties.exposed(Sides.BOTTOM));
         bottomNonExposedRth = bottom.rth;
         bottomExposed = !bottom.notExposed;
        ThermalProperties left = rthMap.getOrDefault(Sides.LEFT, ThermalProperties.exposed(Sides.LEFT));
         leftNonExposedRth = left.rth;
         leftExposed = !left.notExposed;
        ThermalProperties right = rthMap.getOrDefault(Sides.RIGHT, ThermalProperties.exposed(Sides.RIGHT));
         rightNonExposedRth = right.rth;
         rightExposed = !right.notExposed;
    }

    /**
     * Each new* method rebuilds through the constructor, so per-side flags are recomputed from the
     * same shared map object.
     */
    public ThermalData newOrientation(Orientation MagneticComponentOrientation) {
        return new ThermalData(airSpeed, ambientTemp,
                forcedAirFlow, MagneticComponentOrientation, convectionType,
                rthMap);
    }

    public ThermalData newConvectionType(Convection type) {
        return new ThermalData(airSpeed, ambientTemp,
                forcedAirFlow, orientation, type,
                rthMap);
    }

    public ThermalData newAirSpeed(double airspeed) {
        return new ThermalData(airspeed, ambientTemp,
                forcedAirFlow, orientation, convectionType,
                rthMap);
    }

    public ThermalData newFlowDirection(ForcedFlow direction) {
        return new ThermalData(airSpeed, ambientTemp,
                direction, orientation, convectionType,
                rthMap);
    }

    public ThermalData newRthMap(Map<Sides, ThermalProperties> rthMap) {
        return new ThermalData(airSpeed, ambientTemp,
                forcedAirFlow, orientation, convectionType,
                rthMap);
    }

    public ThermalData newTemp(double temp) {
        return new ThermalData(airSpeed, temp,
                forcedAirFlow, orientation, convectionType,
                rthMap);
    }

    /**
     * Only the convection mode decides this; air speed and side data are ignored.
     */
    public boolean isNoThermal() {
        return convectionType==Convection.NONE;
    }

    /**
     * Shallow: the copy shares rthMap with this instance.
     */
    public ThermalData copy() {
        ThermalData th = new ThermalData(
                airSpeed,
                ambientTemp,
                forcedAirFlow,
                orientation,
                convectionType,
                rthMap);
        return th;
    }

    /**
     * Defaults to natural convection while still storing 10.0 air speed and front-back flow, which
     * take effect after newConvectionType(FORCED); the map is the immutable empty map, so it
     * cannot be filled in place.
     */
    public static ThermalData getDefault() {
        double airSpeed = 10.0;
        double ambientTemp = 25;
        ThermalData.ForcedFlow forcedAirFlow = ThermalData.ForcedFlow.FRONTBACK;
        ThermalData.Orientation orientation = ThermalData.Orientation.VERTICAL_TOPDOWN;
        ThermalData.Convection convectionType = ThermalData.Convection.NATURAL;
        // With this empty map the per-side flags all read exposed, yet getExposedSides returns an
        // empty set, since it only looks at map entries.
        Map<ThermalData.Sides, ThermalData.ThermalProperties> rthMap = Collections.emptyMap();
        return new ThermalData(
                airSpeed,
                ambientTemp,
                forcedAirFlow,
                orientation,
                convectionType,
                rthMap);
    }


    /**
     * Returns a new, mutable LinkedHashMap with all six sides exposed, in enum order FRONT, BACK,
     * LEFT, RIGHT, TOP, BOTTOM.
     */
    public static Map<Sides,ThermalProperties> getFullMap() {
        Map<Sides, ThermalProperties> rthMap = new LinkedHashMap<>();
        for (Sides side : Sides.values()) {
            ThermalProperties instr = ThermalProperties.exposed(side);
            rthMap.put(side,instr);
        }
        return rthMap;
    }

    /**
     * Collects the side stored inside each value, not the map key, and counts only entries present
     * in the map; sides absent from it are left out, unlike the constructor's defaults.
     */
    public Set<Sides> getExposedSides() {
        Set<Sides> exposed = EnumSet.noneOf(Sides.class);
        for (ThermalProperties val : rthMap.values()) {
            if(!val.notExposed) {
                exposed.add(val.side);
            }
        }
        return exposed;
    }

}
