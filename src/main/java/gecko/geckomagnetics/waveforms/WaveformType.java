package gecko.geckomagnetics.waveforms;

/**
 * The kind of waveform:
 * <ul>
 * <li>{@link #SINUSOIDAL_HFRIPPLE} sinusoidal with piecewise-linear HF ripple</li>
 * <li>{@link #RECTIFIED_SINUSOIDAL_HFRIPPLE} rectified sinusoidal with piecewise-linear HF ripple</li>
 * <li>{@link #SINUSOIDAL_IDEAL} one or more sinusoidal components</li>
 * <li>{@link #RECTIFIED_SINUSOIDAL_IDEAL} ideal rectified sinusoidal</li>
 * <li>{@link #PIECEWISE_LINEAR} other</li>
 * </ul>
 */
public enum WaveformType{
    /**
     * A Sinusoidal waveform with a piecewise-linear HF ripple on top of it.
     */
    SINUSOIDAL_HFRIPPLE {
    	@Override
		String stringRepresentation() {
            return "Sinusoidal with Piecewise-linear HF Ripple";
        }

		@Override
		public String getRemoteString() {
			// Equal to the constant name; fromString matches input against this value.
			return "SINUSOIDAL_HFRIPPLE";

		}

		@Override
		public int getComboIndex() {
			// The combo indexes equal declaration order 0..4, but they are fixed values.
			// Reordering the constants changes ordinal() and leaves these unchanged.
			return 0;
		}
    },
    /**
     * A Rectified Sinusoidal waveform with a piecewise-linear HF ripple on top of it.
     */
    RECTIFIED_SINUSOIDAL_HFRIPPLE {
    	@Override
		String stringRepresentation() {
            return "Rectified Sinusoidal with Piecewise-linear HF Ripple";
        }

		@Override
		public String getRemoteString() {
			return "RECTIFIED_SINUSOIDAL_HFRIPPLE";
		}

		@Override
		public int getComboIndex() {
			return 1;
		}
    },

    SINUSOIDAL_IDEAL {
    	@Override
		String stringRepresentation() {
            return "Sinusoidal (One or more sinusoidal components)";
        }

		@Override public String getRemoteString() {
			return "SINUSOIDAL_IDEAL";
		}

		@Override
		public int getComboIndex() {
			return 2;
		}
    },
    RECTIFIED_SINUSOIDAL_IDEAL {
    	@Override
		String stringRepresentation() {
            return "Rectified Sinusoidal (Ideal)";
        }

		@Override
		public String getRemoteString() {
			return "RECTIFIED_SINUSOIDAL_IDEAL";
		}

		@Override
		public int getComboIndex() {
			return 3;
		}
    },
    /**
     * A yet more general waveform which is modelled by piecewise linear
     * data segments.
     */
    PIECEWISE_LINEAR {
    	@Override
		String stringRepresentation() {
            return "Non-sinusoidal / Piecewise-linear";
        }

		@Override public String getRemoteString() {
			return "PIECEWISE_LINEAR";
		}

		@Override
		public int getComboIndex() {
			return 4;
		}
    };

    /**
     * Return a enum value from a string. The string is compared case-insensitively
     * with the remote strings, e.g. "SINUSOIDAL_HFRIPPLE", "RECTIFIED_SINUSOIDAL_IDEAL"
     * @param typeString the string to parse
     * @return the matching type
     */
    public static WaveformType fromString(String typeString){

        for(WaveformType type: values()){
            // Both sides are lower-cased, so "sinusoidal_ideal" matches too. A null typeString
            // throws NullPointerException.
            if(type.getRemoteString().toLowerCase().equals(typeString.toLowerCase())){
                return type;
            }
        }
        // The message lists every accepted value with its display text, for example
        // "SINUSOIDAL_IDEAL" : Sinusoidal (One or more sinusoidal components).
        String errorMessage = "Error: as waveform-type, only one of the following values can be accepted: ";
        for(WaveformType type: values()){
            errorMessage += "\n"+"\"" + type.getRemoteString() + "\" : " +type.stringRepresentation();
        }
        throw new RuntimeException(errorMessage);
    }
    
    
    /**
     * Display text, used by toString and by the fromString error message.
     */
    abstract String stringRepresentation();

	/**
	 * Returns the upper-case string, for which the string definition can be parsed.
	 */
	public abstract String getRemoteString();
	

    /**
     * Index of element in combo box. Do not modify value!
     */
    public abstract int getComboIndex();
    
    
    @Override 
    public String toString(){
        // This returns display text, not the constant name. Passing it to fromString or valueOf
        // fails, so use getRemoteString for that.
        return stringRepresentation();
    }
    
}
