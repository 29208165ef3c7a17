/*
 * Stand-in for the remote-control client of an external circuit simulator program that cannot be
 * had. Nothing is launched and nothing goes over the network: every port or file name leads to a
 * plain in-process stand-in of the program (CircuitStandIn), which keeps the circuit the caller
 * builds and computes the signals it reads back from the parameters it was given.
 */
package gecko;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

/**
 * A client connection to one running simulator program, found by its port.
 */
public class GeckoRemoteObject {

    /**
     * The programs running in this process, by the port or file through which they are reached.
     */
    private static final Map<String, CircuitStandIn> RUNNING = new HashMap<>();
    private static String javaPath;

    private final String address;
    private CircuitStandIn simulator;

    GeckoRemoteObject(String address, CircuitStandIn simulator) {
        this.address = address;
        this.simulator = simulator;
    }

    /**
     * The Java program that would start a new simulator instance; kept only.
     */
    public static void setJavaPath(String path) {
        javaPath = path;
    }

    /**
     * Starts a new simulator program at the port; fails if one is already running there.
     */
    public static GeckoRemoteObject startNewRemoteInstance(int port) {
        return new GeckoRemoteObject("port " + port, start("port " + port));
    }

    /**
     * Connects to the simulator program at the port. The stand-in program is always available on
     * this machine, so one is started there when none is running yet.
     */
    public static GeckoRemoteObject connectToExistingInstance(int port) {
        return new GeckoRemoteObject("port " + port, connect("port " + port));
    }

    static synchronized CircuitStandIn start(String address) {
        if (RUNNING.containsKey(address)) {
            throw new IllegalStateException("A simulator instance is already running at " + address + ".");
        }
        CircuitStandIn simulator = new CircuitStandIn();
        RUNNING.put(address, simulator);
        return simulator;
    }

    static synchronized CircuitStandIn connect(String address) {
        CircuitStandIn simulator = RUNNING.get(address);
        return simulator != null ? simulator : start(address);
    }

    private CircuitStandIn simulator() {
        if (simulator == null) {
            throw new IllegalStateException("Not connected to the simulator at " + address + ".");
        }
        return simulator;
    }

    // connection and lifecycle

    /**
     * Names of the diodes of the circuit; also shows that the connection is alive.
     */
    public String[] getDiodes() {
        return simulator().namesOfType("D");
    }

    public void disconnectFromGecko() {
        simulator();
        simulator = null;
    }

    public void forceDisconnectFromGecko() {
        simulator = null;
    }

    /**
     * Closes the simulator program: every client of it loses its connection.
     */
    public void shutdown() {
        CircuitStandIn closing = simulator();
        synchronized (GeckoRemoteObject.class) {
            RUNNING.values().remove(closing);
        }
        closing.close();
        simulator = null;
    }

    public void allowAdditionalClients(int number) {
        simulator().allowAdditionalClients(number);
    }

    // model files and simulation

    /**
     * Opens a circuit file. The stand-in cannot read the simulator's file format: an existing file
     * replaces the circuit by the stand-in's sample model (see CircuitStandIn).
     */
    public void openFile(String path) throws FileNotFoundException {
        if (!new File(path).isFile()) {
            throw new FileNotFoundException("Circuit file not found: " + path);
        }
        simulator().loadSampleModel();
    }

    public void initSimulation(double dt, double tEnd) {
        simulator().initSimulation(dt, tEnd);
    }

    public void runSimulation() {
        simulator().runSimulation();
    }

    public double get_dt() {
        return simulator().getDt();
    }

    public double getSimulationTime() {
        return simulator().getSimulationTime();
    }

    public double[] getTimeArray(String signal, double tStart, double tEnd, int skip) {
        return simulator().getTimeArray(signal, tStart, tEnd, skip);
    }

    public float[] getSignalData(String signal, double tStart, double tEnd, int skip) {
        return simulator().getSignalData(signal, tStart, tEnd, skip);
    }

    // building the circuit

    public void createComponent(String type, String name, int x, int y) {
        simulator().createComponent(type, name, x, y);
    }

    public void deleteAllComponents(String subcircuit) {
        simulator().deleteAllComponents(subcircuit);
    }

    public void setInputNodeName(String element, int terminal, String node) {
        simulator().element(element).inputs.put(terminal, node);
    }

    public void setOutputNodeName(String element, int terminal, String node) {
        simulator().element(element).outputs.put(terminal, node);
    }

    /**
     * The stand-in draws no schematic, so an element's place and turn are not kept; an unknown name still throws.
     */
    public void rotate(String element) {
        simulator().element(element);
    }

    public void setPosition(String element, int x, int y) {
        simulator().element(element);
    }

    public void setParameter(String element, String parameter, double value) {
        simulator().element(element).parameters.put(parameter, value);
    }

    public Object doOperation(String element, String operation, Object argument) {
        return simulator().doOperation(element, operation, argument);
    }

    public String[] getAccessibleParameters(String element) {
        return simulator().element(element).parameters.keySet().toArray(new String[0]);
    }
}
