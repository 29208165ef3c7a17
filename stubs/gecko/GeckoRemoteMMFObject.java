/*
 * Stand-in for the memory-mapped-file client of an external circuit simulator program that cannot
 * be had. No file is mapped: the file name only finds the plain in-process stand-in of the program
 * (CircuitStandIn), as a port does for GeckoRemoteObject.
 */
package gecko;

/**
 * A client connection to one running simulator program, found by its exchange file.
 */
public class GeckoRemoteMMFObject extends GeckoRemoteObject {

    private GeckoRemoteMMFObject(String address, CircuitStandIn simulator) {
        super(address, simulator);
    }

    public static void setJavaPath(String path) {
        GeckoRemoteObject.setJavaPath(path);
    }

    /**
     * Starts a new simulator program on the exchange file; fails if one already uses it.
     */
    public static GeckoRemoteMMFObject startNewRemoteInstance(String file, long fileSizeMB) {
        if (fileSizeMB <= 0) {
            throw new IllegalArgumentException("Invalid exchange file size: " + fileSizeMB);
        }
        return new GeckoRemoteMMFObject("file " + file, start("file " + file));
    }

    /**
     * Connects to the simulator program on the exchange file, starting one when none uses it yet.
     */
    public static GeckoRemoteMMFObject connectToExistingInstance(String file) {
        return new GeckoRemoteMMFObject("file " + file, connect("file " + file));
    }
}
