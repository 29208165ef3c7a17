/*
 * Stand-in for an external circuit simulator program that cannot be had. It is not a circuit
 * simulator: it keeps the circuit that its clients build (elements, node names, parameters,
 * couplings, characteristic files), refuses what the program refuses (unknown element names,
 * duplicate names, unknown types and operations), and on runSimulation computes the signals the
 * clients read back from the parameters it was given, by the simple rules described below.
 */
package gecko;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.DoubleUnaryOperator;

/**
 * The simulator program behind the remote objects.
 *
 * <p>How the signals are computed: a voltage source "U" (type 1: sine, any other type: square wave
 * of amplitude uMax, frequency f, phase in degrees) drives the inductor or winding that shares one
 * of its nodes. Terminals left without a node name are taken as wired two by two in the order
 * their elements were created. A source's loop is the chain of resistors, inductors and windings
 * that follow one another from its nodes, up to a node where more elements meet. Without a
 * resistor on the loop, the source's full voltage is across the inductor or winding, and the flux
 * linkage is the voltage integrated at the step dt up to tEnd, without its mean over the last
 * period of the source (the steady state). With resistors R on the loop, the current follows
 * u = R i + (the voltage of the loop's inductor or windings), stepped at dt from zero by the
 * backward Euler rule. An inductor "L" carries the current of its flux linkage, through L or, once
 * a characteristic was set with setNonLinear, through its L(i) table. Windings "LRel" and
 * reluctances "Rel"/"NLRel" joined by magnetic nodes form one flux path, whose flux its first
 * driven winding sets (its flux linkage divided by the turns n of the path's windings on the
 * loop); those windings carry the magnetomotive force (flux times the sum of the path's
 * reluctances, "NLRel" from its flux/reluctance table) divided by their turns, and the other
 * windings none. Where windings of one path are driven by different sources, each of them sets
 * the flux of its own leg: the elements in series with it, up to a node where three or more of
 * the path's elements meet. A reluctance across a winding's own two magnetic nodes is in parallel
 * with it: it adds nothing to the path and carries the path's magnetomotive force. Each winding's
 * voltage is its turns times the rate of change of the flux. Meters (AMP, VOLT, FLUX, MMF_MEAS)
 * measure the element they are coupled to; a signal is readable under the node name that connects
 * a meter's output to a scope input.
 */
final class CircuitStandIn {

    /**
     * The element types and their parameters with default values.
     */
    private static final Map<String, Object[]> TYPES = new HashMap<>();

    static {
        TYPES.put("L", new Object[]{"L", 1e-3, "isNonlinear", 0.0});
        TYPES.put("R", new Object[]{"R", 1.0});
        TYPES.put("U", new Object[]{"type", 0.0, "uMax", 100.0, "f", 50.0, "phase", 0.0});
        TYPES.put("I", new Object[]{"type", 0.0, "ampl", 1.0, "f", 50.0, "phase", 0.0});
        TYPES.put("LRel", new Object[]{"n", 1.0});
        TYPES.put("Rel", new Object[]{"Rel", 1e6});
        TYPES.put("NLRel", new Object[]{});
        TYPES.put("AMP", new Object[]{});
        TYPES.put("VOLT", new Object[]{});
        TYPES.put("FLUX", new Object[]{});
        TYPES.put("MMF_MEAS", new Object[]{});
        TYPES.put("SCOPE", new Object[]{"numberInputTerminals", 2.0});
        TYPES.put("SUBCIRCUIT", new Object[]{"BlockSizeY", 10.0, "SheetSizeY", 40.0});
        TYPES.put("CIRCUIT_TERMINAL", new Object[]{});
    }

    /**
     * The electric and the magnetic terminals of the element types, as the clients name them.
     */
    private static final Map<String, String> ELECTRIC = Map.of("L", "in0 out0", "R", "in0 out0", "U", "in0 out0",
            "I", "in0 out0", "LRel", "in0 in1");
    private static final Map<String, String> MAGNETIC = Map.of("LRel", "out0 out1", "Rel", "in0 out0",
            "NLRel", "in0 out1");

    /**
     * Above this many time points a run is refused.
     */
    private static final int MAX_POINTS = 20_000_000;

    static final class Element {

        final String type;
        final Map<String, Double> parameters = new LinkedHashMap<>();
        final Map<Integer, String> inputs = new HashMap<>();
        final Map<Integer, String> outputs = new HashMap<>();
        String coupling;
        /**
         * Characteristic set by setNonLinear: rows of (current, inductance) or (flux, reluctance).
         */
        double[][] table;
        /**
         * The nodes a run gives the terminals left without a name (see wireOpenTerminals).
         */
        final List<String> electricWires = new ArrayList<>();
        final List<String> magneticWires = new ArrayList<>();

        Element(String type) {
            this.type = type;
            Object[] defaults = TYPES.get(type);
            for (int i = 0; i < defaults.length; i += 2) {
                parameters.put((String) defaults[i], (Double) defaults[i + 1]);
            }
        }

        double get(String parameter) {
            Double value = parameters.get(parameter);
            return value == null ? 0 : value;
        }

        /**
         * The node of a terminal such as "in0" or "out1", null where it has no name.
         */
        String node(String terminal) {
            return (terminal.startsWith("in") ? inputs : outputs).get(terminal.charAt(terminal.length() - 1) - '0');
        }

        List<String> nodes(Map<Integer, String> terminals) {
            List<String> nodes = new ArrayList<>();
            terminals.keySet().stream().sorted().forEach(k -> nodes.add(terminals.get(k)));
            return nodes;
        }

        /**
         * Electric nodes: all terminals of the two-terminal elements, the inputs of a winding.
         */
        List<String> electricNodes() {
            List<String> nodes = nodes(inputs);
            if (!type.equals("LRel")) {
                nodes.addAll(nodes(outputs));
            }
            nodes.addAll(electricWires);
            return nodes;
        }

        /**
         * Magnetic nodes: the outputs of a winding, all terminals of a reluctance.
         */
        List<String> magneticNodes() {
            List<String> nodes = nodes(outputs);
            if (!type.equals("LRel")) {
                nodes.addAll(nodes(inputs));
            }
            nodes.addAll(magneticWires);
            return nodes;
        }
    }

    private final Map<String, Element> elements = new LinkedHashMap<>();
    private boolean closed = false;
    private double dt = Double.NaN;
    private double tEnd = Double.NaN;
    private double runDt = Double.NaN;
    private double runTEnd = Double.NaN;
    private Map<String, float[]> signals;

    CircuitStandIn() {
        loadSampleModel();
    }

    /**
     * The circuit a new program shows, and the one an opened file gives: a square-wave voltage
     * source U.1 of 100 V driving the inductor L.1 through a 50 ohm load R.1 (about 2 A), whose
     * current and voltage reach scope SCOPE.1 as "IL" and "VL"; and a 50 Hz sine source U.2 of
     * 2 mV across the nodes "1_in" and "1_out", the terminals of the first winding of a
     * multi-winding subcircuit. On the default multi-winding part (1 turn on an 89 mm² centre leg)
     * that is about 0.07 T, well below saturation.
     */
    void loadSampleModel() {
        elements.clear();
        signals = null;
        createComponent("U", "U.1", 2, 5);
        createComponent("U", "U.2", 2, 20);
        createComponent("R", "R.1", 5, 5);
        createComponent("L", "L.1", 8, 5);
        createComponent("AMP", "AMP.1", 12, 12);
        createComponent("VOLT", "VOLT.1", 12, 14);
        createComponent("SCOPE", "SCOPE.1", 18, 12);
        element("U.1").inputs.put(0, "n1");
        element("U.1").outputs.put(0, "gnd");
        element("U.2").parameters.put("type", 1.0);
        element("U.2").parameters.put("uMax", 2e-3);
        element("U.2").inputs.put(0, "1_in");
        element("U.2").outputs.put(0, "1_out");
        element("R.1").parameters.put("R", 50.0);
        element("R.1").inputs.put(0, "n1");
        element("R.1").outputs.put(0, "n2");
        element("L.1").inputs.put(0, "n2");
        element("L.1").outputs.put(0, "gnd");
        element("AMP.1").coupling = "L.1";
        element("AMP.1").outputs.put(0, "IL");
        element("VOLT.1").coupling = "L.1";
        element("VOLT.1").outputs.put(0, "VL");
        element("SCOPE.1").inputs.put(0, "IL");
        element("SCOPE.1").inputs.put(1, "VL");
    }

    void close() {
        closed = true;
    }

    private void checkRunning() {
        if (closed) {
            throw new IllegalStateException("The simulator has been shut down.");
        }
    }

    void allowAdditionalClients(int number) {
        checkRunning();
    }

    String[] namesOfType(String type) {
        checkRunning();
        return elements.entrySet().stream().filter(e -> e.getValue().type.equals(type))
                .map(Map.Entry::getKey).toArray(String[]::new);
    }

    Element element(String name) {
        checkRunning();
        Element element = elements.get(name);
        if (element == null) {
            throw new IllegalArgumentException("No element with the name " + name + " exists in the circuit.");
        }
        return element;
    }

    void createComponent(String type, String name, int x, int y) {
        checkRunning();
        if (!TYPES.containsKey(type)) {
            throw new IllegalArgumentException("Unknown element type: " + type);
        }
        if (elements.containsKey(name)) {
            throw new IllegalArgumentException("The component name " + name + " already exists in the circuit.");
        }
        int sub = name.lastIndexOf('#');
        if (sub >= 0 && !"SUBCIRCUIT".equals(typeOf(name.substring(0, sub)))) {
            throw new IllegalArgumentException("No subcircuit with the name " + name.substring(0, sub) + " exists.");
        }
        elements.put(name, new Element(type));
    }

    private String typeOf(String name) {
        Element element = elements.get(name);
        return element == null ? null : element.type;
    }

    /**
     * Deletes every element inside the subcircuit; the subcircuit itself stays.
     */
    void deleteAllComponents(String subcircuit) {
        if (!element(subcircuit).type.equals("SUBCIRCUIT")) {
            throw new IllegalArgumentException(subcircuit + " is not a subcircuit.");
        }
        elements.keySet().removeIf(name -> name.startsWith(subcircuit + "#"));
    }

    Object doOperation(String name, String operation, Object argument) {
        Element element = element(name);
        switch (operation) {
            case "setTextFieldPosition":
                return null;
            case "setComponentCoupling":
                element(String.valueOf(argument));
                element.coupling = String.valueOf(argument);
                return null;
            case "setNonLinear":
                if (!element.type.equals("L") && !element.type.equals("NLRel")) {
                    throw new IllegalArgumentException(name + " has no nonlinear characteristic.");
                }
                element.table = readTable(String.valueOf(argument));
                if (element.type.equals("L")) {
                    element.parameters.put("isNonlinear", 1.0);
                }
                return null;
            default:
                throw new IllegalArgumentException("Unknown operation " + operation + " on " + name + ".");
        }
    }

    /**
     * Reads a characteristic file: one "x y" pair a line, sorted here by x.
     */
    private static double[][] readTable(String path) {
        List<double[]> rows = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(Paths.get(path))) {
                String[] fields = line.trim().split("\\s+");
                if (fields.length < 2) {
                    continue;
                }
                rows.add(new double[]{Double.parseDouble(fields[0]), Double.parseDouble(fields[1])});
            }
        } catch (IOException | NumberFormatException e) {
            throw new IllegalArgumentException("Cannot read the characteristic file " + path + ": " + e, e);
        }
        if (rows.isEmpty()) {
            throw new IllegalArgumentException("The characteristic file " + path + " holds no values.");
        }
        rows.sort((a, b) -> Double.compare(a[0], b[0]));
        return rows.toArray(new double[0][]);
    }

    // simulation

    void initSimulation(double dt, double tEnd) {
        checkRunning();
        if (!(dt > 0) || !(tEnd > dt)) {
            throw new IllegalArgumentException("Invalid time step " + dt + " or simulation time " + tEnd + ".");
        }
        if (tEnd / dt + 1 > MAX_POINTS) {
            throw new IllegalArgumentException("Too many time steps: " + (long) (tEnd / dt));
        }
        this.dt = dt;
        this.tEnd = tEnd;
    }

    double getDt() {
        checkRunning();
        return runDt;
    }

    double getSimulationTime() {
        checkRunning();
        return runTEnd;
    }

    void runSimulation() {
        checkRunning();
        if (Double.isNaN(dt)) {
            throw new IllegalStateException("The simulation has not been initialised.");
        }
        int points = (int) Math.round(tEnd / dt) + 1;
        wireOpenTerminals();
        Map<String, double[]> voltage = new HashMap<>();
        Map<String, double[]> current = new HashMap<>();
        Map<String, double[]> flux = new HashMap<>();
        Map<String, double[]> mmf = new HashMap<>();
        for (Map.Entry<String, Element> e : elements.entrySet()) {
            if (e.getValue().type.equals("U")) {
                voltage.put(e.getKey(), sourceVoltage(e.getValue(), points));
            }
        }
        for (Map.Entry<String, Element> e : elements.entrySet()) {
            Element element = e.getValue();
            String source = drivingSource(element);
            if (element.type.equals("L")) {
                double[] u = source == null ? new double[points] : voltage.get(source);
                double r = source == null ? 0 : resistance(loop(source));
                double[] linkage = r == 0 ? steadyStateIntegral(u, source == null ? 0 : elements.get(source).get("f"))
                        : stepLoop(u, r, 1, x -> inductorCurrent(element, x));
                double[] i = new double[points];
                double[] v = new double[points];
                for (int k = 0; k < points; k++) {
                    i[k] = inductorCurrent(element, linkage[k]);
                    v[k] = r == 0 ? u[k] : k == 0 ? 0 : (linkage[k] - linkage[k - 1]) / dt;
                }
                voltage.put(e.getKey(), v);
                current.put(e.getKey(), i);
            }
        }
        for (List<String> path : magneticPaths()) {
            simulatePath(path, points, voltage, current, flux, mmf);
        }
        for (Map.Entry<String, Element> e : elements.entrySet()) {
            if (e.getValue().type.equals("R")) {
                String neighbour = currentCarryingNeighbour(e.getValue(), current);
                double[] i = neighbour == null ? new double[points] : current.get(neighbour);
                double[] u = new double[points];
                for (int k = 0; k < points; k++) {
                    u[k] = e.getValue().get("R") * i[k];
                }
                current.put(e.getKey(), i);
                voltage.put(e.getKey(), u);
            }
        }
        for (Map.Entry<String, Element> e : elements.entrySet()) {
            if (e.getValue().type.equals("U")) {
                String neighbour = currentCarryingNeighbour(e.getValue(), current);
                current.put(e.getKey(), neighbour == null ? new double[points] : current.get(neighbour));
            }
        }
        Map<String, float[]> results = new HashMap<>();
        List<String> scopeInputs = new ArrayList<>();
        elements.values().stream().filter(el -> el.type.equals("SCOPE")).forEach(el -> scopeInputs.addAll(el.inputs.values()));
        for (Map.Entry<String, Element> e : elements.entrySet()) {
            Element meter = e.getValue();
            String label = meter.outputs.get(0);
            Map<String, double[]> quantity;
            switch (meter.type) {
                case "AMP":
                    quantity = current;
                    break;
                case "VOLT":
                    quantity = voltage;
                    break;
                case "FLUX":
                    quantity = flux;
                    break;
                case "MMF_MEAS":
                    quantity = mmf;
                    break;
                default:
                    continue;
            }
            if (label == null || !scopeInputs.contains(label)) {
                continue;
            }
            if (meter.coupling == null || !elements.containsKey(meter.coupling)) {
                throw new IllegalStateException("The meter " + e.getKey() + " is not coupled to an element of the circuit.");
            }
            double[] values = quantity.getOrDefault(meter.coupling, new double[points]);
            float[] signal = new float[points];
            for (int k = 0; k < points; k++) {
                signal[k] = (float) values[k];
            }
            results.put(label, signal);
        }
        signals = results;
        runDt = dt;
        runTEnd = (points - 1) * dt;
    }

    private double[] sourceVoltage(Element source, int points) {
        double[] u = new double[points];
        double omega = 2 * Math.PI * source.get("f");
        double phase = Math.toRadians(source.get("phase"));
        for (int k = 0; k < points; k++) {
            double s = Math.sin(omega * k * dt + phase);
            u[k] = source.get("uMax") * (source.get("type") == 1 ? s : (s >= 0 ? 1 : -1));
        }
        return u;
    }

    /**
     * The first voltage source that shares an electric node with the element.
     */
    private String drivingSource(Element element) {
        if (!element.type.equals("L") && !element.type.equals("LRel")) {
            return null;
        }
        List<String> nodes = element.electricNodes();
        for (Map.Entry<String, Element> e : elements.entrySet()) {
            if (e.getValue().type.equals("U") && e.getValue().electricNodes().stream().anyMatch(nodes::contains)) {
                return e.getKey();
            }
        }
        return null;
    }

    /**
     * The first inductor or winding, in creation order, that shares an electric node with the
     * element and carries a current.
     */
    private String currentCarryingNeighbour(Element element, Map<String, double[]> current) {
        List<String> nodes = element.electricNodes();
        for (Map.Entry<String, Element> e : elements.entrySet()) {
            String type = e.getValue().type;
            if ((type.equals("L") || type.equals("LRel")) && current.containsKey(e.getKey())
                    && e.getValue().electricNodes().stream().anyMatch(nodes::contains)) {
                return e.getKey();
            }
        }
        return null;
    }

    /**
     * The running integral of u, less its mean over the last period 1/f.
     */
    private double[] steadyStateIntegral(double[] u, double f) {
        double[] integral = new double[u.length];
        for (int k = 1; k < u.length; k++) {
            integral[k] = integral[k - 1] + 0.5 * (u[k - 1] + u[k]) * dt;
        }
        if (f > 0) {
            int first = Math.max(0, u.length - 1 - (int) Math.round(1 / (f * dt)));
            double mean = 0;
            for (int k = first; k < u.length; k++) {
                mean += integral[k];
            }
            mean /= u.length - first;
            for (int k = 0; k < u.length; k++) {
                integral[k] -= mean;
            }
        }
        return integral;
    }

    /**
     * The current of an inductor at the flux linkage: linkage / L, or from the L(i) table, whose
     * flux linkage is the integral of L over i (the same for negative currents).
     */
    private static double inductorCurrent(Element inductor, double linkage) {
        if (inductor.table == null || inductor.get("isNonlinear") == 0) {
            return linkage / inductor.get("L");
        }
        double[][] table = inductor.table;
        double target = Math.abs(linkage);
        double previousI = 0;
        double previousL = table[0][1];
        double previousLinkage = 0;
        for (double[] row : table) {
            if (row[0] <= previousI) {
                previousL = row[1];
                continue;
            }
            double segment = 0.5 * (previousL + row[1]) * (row[0] - previousI);
            if (previousLinkage + segment >= target) {
                double i = previousI + (target - previousLinkage) / segment * (row[0] - previousI);
                return Math.copySign(i, linkage);
            }
            previousLinkage += segment;
            previousI = row[0];
            previousL = row[1];
        }
        return Math.copySign(previousI + (target - previousLinkage) / previousL, linkage);
    }

    /**
     * The reluctance of a "Rel", or of an "NLRel" at the flux from its flux/reluctance table.
     */
    private static double reluctance(Element element, double flux) {
        if (element.table == null) {
            return element.get("Rel");
        }
        double[][] table = element.table;
        double phi = Math.abs(flux);
        if (phi <= table[0][0]) {
            return table[0][1];
        }
        for (int k = 1; k < table.length; k++) {
            if (phi <= table[k][0]) {
                double w = (phi - table[k - 1][0]) / (table[k][0] - table[k - 1][0]);
                return table[k - 1][1] + w * (table[k][1] - table[k - 1][1]);
            }
        }
        return table[table.length - 1][1];
    }

    /**
     * The windings and reluctances, grouped by the magnetic nodes that join them.
     */
    private List<List<String>> magneticPaths() {
        List<String> names = new ArrayList<>();
        for (Map.Entry<String, Element> e : elements.entrySet()) {
            String type = e.getValue().type;
            if (type.equals("LRel") || type.equals("Rel") || type.equals("NLRel")) {
                names.add(e.getKey());
            }
        }
        int[] group = new int[names.size()];
        for (int a = 0; a < group.length; a++) {
            group[a] = a;
        }
        for (int a = 0; a < names.size(); a++) {
            for (int b = a + 1; b < names.size(); b++) {
                List<String> nodesA = elements.get(names.get(a)).magneticNodes();
                if (elements.get(names.get(b)).magneticNodes().stream().anyMatch(nodesA::contains)) {
                    int from = group[b];
                    int to = group[a];
                    for (int c = 0; c < group.length; c++) {
                        if (group[c] == from) {
                            group[c] = to;
                        }
                    }
                }
            }
        }
        Map<Integer, List<String>> paths = new LinkedHashMap<>();
        for (int a = 0; a < names.size(); a++) {
            paths.computeIfAbsent(group[a], g -> new ArrayList<>()).add(names.get(a));
        }
        return new ArrayList<>(paths.values());
    }

    /**
     * Whether the reluctance joins the same two magnetic nodes as a winding of the path: it then
     * lies in parallel with that winding (a stray path), not in series with the others.
     */
    private boolean acrossWinding(List<String> path, Element reluctance) {
        List<String> nodes = reluctance.magneticNodes();
        return nodes.size() == 2 && !nodes.get(0).equals(nodes.get(1)) && path.stream().map(elements::get)
                .anyMatch(w -> w.type.equals("LRel") && w.magneticNodes().containsAll(nodes));
    }

    /**
     * Simulates the path. Where its windings are driven by different sources, each driven winding
     * sets the flux of its own leg instead.
     */
    private void simulatePath(List<String> path, int points, Map<String, double[]> voltage,
            Map<String, double[]> current, Map<String, double[]> flux, Map<String, double[]> mmf) {
        Map<String, String> driven = new LinkedHashMap<>();
        for (String name : path) {
            String source = drivingSource(elements.get(name));
            if (source != null) {
                driven.put(name, source);
            }
        }
        if (new HashSet<>(driven.values()).size() > 1) {
            for (String winding : driven.keySet()) {
                simulateLeg(leg(path, winding), winding, driven.get(winding), points, voltage, current, flux, mmf);
            }
        } else {
            String winding = driven.isEmpty() ? null : driven.keySet().iterator().next();
            simulateLeg(path, winding, driven.get(winding), points, voltage, current, flux, mmf);
        }
    }

    /**
     * Simulates the elements of a path that share one flux, set by the driven winding (none: no
     * flux) from its source.
     */
    private void simulateLeg(List<String> path, String driven, String source, int points,
            Map<String, double[]> voltage, Map<String, double[]> current, Map<String, double[]> flux,
            Map<String, double[]> mmf) {
        List<String> series = new ArrayList<>();
        path.stream().filter(n -> !elements.get(n).type.equals("LRel") && !acrossWinding(path, elements.get(n)))
                .forEach(series::add);
        double[] phi = new double[points];
        double[] u = new double[points];
        double turns = 1;
        double r = 0;
        List<String> windings = new ArrayList<>();
        if (driven != null) {
            u = voltage.get(source);
            windings = loop(source);
            r = resistance(windings);
            windings.retainAll(path);
            if (!windings.contains(driven)) {
                windings = List.of(driven);
            }
            turns = windings.stream().mapToDouble(w -> elements.get(w).get("n")).sum();
            double loopTurns = turns;
            if (r == 0) {
                double[] linkage = steadyStateIntegral(u, elements.get(source).get("f"));
                for (int k = 0; k < points; k++) {
                    phi[k] = linkage[k] / turns;
                }
            } else {
                phi = stepLoop(u, r, turns, f -> magnetomotiveForce(series, f) / loopTurns);
            }
        }
        double[] total = new double[points];
        for (String name : series) {
            double[] m = new double[points];
            for (int k = 0; k < points; k++) {
                m[k] = reluctance(elements.get(name), phi[k]) * phi[k];
                total[k] += m[k];
            }
            flux.put(name, phi);
            mmf.put(name, m);
        }
        for (String name : path) {
            Element element = elements.get(name);
            if (!element.type.equals("LRel") && !series.contains(name)) {
                double[] f = new double[points];
                for (int k = 0; k < points; k++) {
                    f[k] = total[k] / reluctance(element, phi[k]);
                }
                flux.put(name, f);
                mmf.put(name, total);
            }
        }
        for (String name : path) {
            Element element = elements.get(name);
            if (!element.type.equals("LRel")) {
                continue;
            }
            double[] v = new double[points];
            double[] i = new double[points];
            for (int k = 0; k < points; k++) {
                v[k] = element.get("n") * (r == 0 ? u[k] / turns : k == 0 ? 0 : (phi[k] - phi[k - 1]) / dt);
                i[k] = windings.contains(name) ? total[k] / turns : 0;
            }
            voltage.put(name, v);
            current.put(name, i);
            flux.put(name, phi);
            mmf.put(name, total);
        }
    }

    /**
     * The magnetomotive force of the reluctances in series at the flux.
     */
    private double magnetomotiveForce(List<String> series, double phi) {
        return series.stream().mapToDouble(n -> reluctance(elements.get(n), phi) * phi).sum();
    }

    /**
     * The winding and the elements of the path in series with it: those that follow one another
     * from node to node, up to a node where three or more of the path's elements meet.
     */
    private List<String> leg(List<String> path, String winding) {
        List<String> leg = new ArrayList<>(List.of(winding));
        for (int k = 0; k < leg.size(); k++) {
            for (String node : elements.get(leg.get(k)).magneticNodes()) {
                List<String> meeting = new ArrayList<>();
                path.stream().filter(n -> elements.get(n).magneticNodes().contains(node)).forEach(meeting::add);
                if (meeting.size() == 2) {
                    meeting.stream().filter(n -> !leg.contains(n)).forEach(leg::add);
                }
            }
        }
        return leg;
    }

    /**
     * The stand-in keeps no drawing, so it does not see the wires a client makes by placing
     * elements so that their terminals meet. It takes the terminals left without a node name,
     * electric and magnetic apart, as wired two by two in the order their elements were created,
     * as the clients lay out a chain of elements in series.
     */
    private void wireOpenTerminals() {
        int wire = 0;
        for (Map<String, String> kind : List.of(ELECTRIC, MAGNETIC)) {
            List<List<String>> open = new ArrayList<>();
            for (Element element : elements.values()) {
                List<String> wires = kind == ELECTRIC ? element.electricWires : element.magneticWires;
                wires.clear();
                for (String terminal : kind.getOrDefault(element.type, "").split(" ")) {
                    if (!terminal.isEmpty() && element.node(terminal) == null) {
                        open.add(wires);
                    }
                }
            }
            for (int k = 0; k + 1 < open.size(); k += 2, wire++) {
                open.get(k).add("wire." + wire);
                open.get(k + 1).add("wire." + wire);
            }
        }
    }

    /**
     * The elements on a source's loop: from each of its nodes, the resistors, inductors and
     * windings that follow one another, each alone on its node with the one before, up to a node
     * where more elements meet, another source or the source itself.
     */
    private List<String> loop(String source) {
        List<String> loop = new ArrayList<>();
        for (String start : elements.get(source).electricNodes()) {
            String previous = source;
            String node = start;
            while (node != null) {
                List<String> next = new ArrayList<>();
                for (Map.Entry<String, Element> e : elements.entrySet()) {
                    if (ELECTRIC.containsKey(e.getValue().type) && !e.getKey().equals(previous)
                            && e.getValue().electricNodes().contains(node)) {
                        next.add(e.getKey());
                    }
                }
                if (next.size() != 1 || !List.of("R", "L", "LRel").contains(elements.get(next.get(0)).type)
                        || loop.contains(next.get(0))) {
                    break;
                }
                previous = next.get(0);
                loop.add(previous);
                List<String> nodes = elements.get(previous).electricNodes();
                nodes.remove(node);
                node = nodes.isEmpty() ? null : nodes.get(0);
            }
        }
        return loop;
    }

    /**
     * The sum of the resistors among the elements.
     */
    private double resistance(List<String> names) {
        return names.stream().map(elements::get).filter(e -> e.type.equals("R")).mapToDouble(e -> e.get("R")).sum();
    }

    /**
     * The state x (an inductor's flux linkage, a path's flux) of a loop u = r i(x) + turns dx/dt,
     * stepped at dt from zero by the backward Euler rule, with i(x) taken on its slope at the
     * last x.
     */
    private double[] stepLoop(double[] u, double r, double turns, DoubleUnaryOperator i) {
        double[] x = new double[u.length];
        for (int k = 1; k < u.length; k++) {
            double last = i.applyAsDouble(x[k - 1]);
            double h = 1e-6 * Math.abs(x[k - 1]) + 1e-15;
            double slope = (i.applyAsDouble(x[k - 1] + h) - last) / h;
            x[k] = x[k - 1] + (u[k] - r * last) * dt / (turns + r * slope * dt);
        }
        return x;
    }

    // results

    private int[] window(String signal, double tStart, double tEnd) {
        checkRunning();
        if (signals == null) {
            throw new IllegalStateException("No simulation has been run.");
        }
        if (!signals.containsKey(signal)) {
            throw new IllegalArgumentException("No scope input with the label " + signal + " exists.");
        }
        int last = signals.get(signal).length - 1;
        int first = Math.max(0, (int) Math.ceil(tStart / runDt - 1e-9));
        return new int[]{first, Math.min(last, (int) Math.floor(tEnd / runDt + 1e-9))};
    }

    double[] getTimeArray(String signal, double tStart, double tEnd, int skip) {
        int[] window = window(signal, tStart, tEnd);
        int step = Math.max(1, skip);
        double[] time = new double[Math.max(0, (window[1] - window[0]) / step + 1)];
        for (int k = 0; k < time.length; k++) {
            time[k] = (window[0] + k * step) * runDt;
        }
        return time;
    }

    float[] getSignalData(String signal, double tStart, double tEnd, int skip) {
        int[] window = window(signal, tStart, tEnd);
        int step = Math.max(1, skip);
        float[] values = signals.get(signal);
        float[] data = new float[Math.max(0, (window[1] - window[0]) / step + 1)];
        for (int k = 0; k < data.length; k++) {
            data[k] = values[window[0] + k * step];
        }
        return data;
    }
}
