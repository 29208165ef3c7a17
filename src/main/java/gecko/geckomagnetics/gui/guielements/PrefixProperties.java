package gecko.geckomagnetics.gui.guielements;

import java.util.Properties;

/**
 * Custom wrapper around Java's Properties class that automatically applies a prefix string
 * to keys, cleaning up serialisation code by removing the need to add a
 * prefix to every variable (and getting that right for all combinations of supported
 * types). Prefix should be cleared after initialisation.
 */
public class PrefixProperties extends Properties {

    // Prefix is applied as (prefix).key and cleared to an empty string between components
    private String prefix = "";

    public void setPrefix(String prefix) {
        // The dot is added here, so pass the bare name: "core" makes key "x" become "core.x".
        this.prefix = prefix + ".";
    }

    public String getPrefix() {
        return prefix;
    }

    public void clearPrefix() {
        prefix = "";
    }

    @Override
    public String getProperty(String key) {
        return super.getProperty(prefix + key);
    }

    public int getIntProperty(String key, int defaultValue) {
        // Properties.getProperty(key, default) goes through the overridden getProperty, so the
        // prefix applies. A stored value that cannot be parsed also falls back to defaultValue.
        String value = this.getProperty(key, "" + defaultValue);

        try {
            return Integer.parseInt(value);

        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    public double getDoubleProperty(String key, double defaultValue) {
        String value = this.getProperty(key, "" + defaultValue);

        try {
            return Double.parseDouble(value);

        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    @Override
    public synchronized boolean containsKey(Object key) {
        return super.containsKey(prefix + key);
    }

    @Override
    public synchronized Object setProperty(String key, String value) {
        return super.setProperty(prefix + key, value);
    }
}
