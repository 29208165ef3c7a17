/*
 * Stores winding shape parameters as string key/value pairs and prints them with per-key
 * descriptions that subclasses can override.
 */
package gecko.geckomagnetics.script;

import java.util.HashMap;
import java.util.Map;

public abstract class WindingShape {
	
	private final Map<String, String> parameterMap = new HashMap<String, String>();
	
	public WindingShape(String...parameterPairs) {
		// The assert runs only when assertions are enabled. Otherwise an odd count makes the loop
		// read past the end and throw ArrayIndexOutOfBoundsException. A repeated key keeps its
		// last value.
		assert parameterPairs.length % 2 == 0 : "Parameters must be used pairwise!";
		for (int i=0;i<parameterPairs.length;i+=2) {
			parameterMap.put(parameterPairs[i],parameterPairs[i+1]);
		}
		
	}
	
	@Override
	public String toString() {
		// Lines follow HashMap iteration order, not the order in which the pairs were given.
		String returnValue = "";
		for (String key: parameterMap.keySet()) {
			returnValue += getKeyDescription(key) +" = " + parameterMap.get(key) + "\n";
		}
		return returnValue;
	}
	
	/**
	 * A package-private hook whose default shows the raw key.
	 */
	String getKeyDescription(String key) {
		return key;
	}
	
	
}
