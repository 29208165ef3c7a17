import gecko.geckomagnetics.mdm.MDMExternalObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.function.Supplier;

/**
 * Plays the host circuit program: starts the program through MDMExternalObject, which talks to it
 * through a memory-mapped file, builds a single-phase inductor and a centre-leg transformer from
 * design files, sets their waveforms, evaluates them, reads their results, names the inductor and
 * saves its loss chart, exports the database and shuts the program down, printing what each call
 * returns.
 *
 * Run it from the project folder once the build has made target/MDM.jar:
 *
 *     java -cp "target/MDM.jar:target/lib/*" src/example/java/HostExample.java
 *
 * The design files are src/example/resources/inductor.gmd and centre-leg-transformer.gmd; the
 * chart and the export go to target/host-example.
 */
public class HostExample {

    private static final int START_TIMEOUT_MS = 180000;
    private static final int MMF_SIZE_MB = 64;

    public static void main(String[] args) throws Exception {
        Path target = Paths.get("target").toAbsolutePath();
        Path jar = target.resolve("MDM.jar");
        Path database = target.resolve("MagDB_database");
        Path mmfFolder = Files.createTempDirectory("mdm-host");
        Path output = Files.createDirectories(target.resolve("host-example"));
        Path designs = Paths.get("src", "example", "resources");

        String inductorDesign = Files.readString(designs.resolve("inductor.gmd"));
        String transformerDesign = Files.readString(designs.resolve("centre-leg-transformer.gmd"));

        MDMExternalObject mdm = new MDMExternalObject("@licence-server", database.toString(), jar.toString(),
                mmfFolder.toString(), MMF_SIZE_MB, 0, "inductor", "-Djava.library.path=" + target.resolve("lib"),
                ProcessHandle.current().pid(), "-Djava.home=" + System.getProperty("java.home"), "basic");

        String started = mdm.startMDM(START_TIMEOUT_MS);
        print("startMDM", started);
        if (!started.startsWith("OK:")) {
            return;
        }
        try {
            // a single-phase inductor: 2 A peak at 10 kHz
            double frequency = 10e3;
            double[] t = timePoints(frequency);
            String[] inductor = call("createOrEditSinglePhaseInductor",
                    () -> mdm.createOrEditSinglePhaseInductor("", inductorDesign, false));
            String inductorID = inductor == null ? null : inductor[0];
            run("setSinglePhaseInductorWaveforms", () -> mdm.setSinglePhaseInductorWaveforms(inductorID, t,
                    sine(t, frequency, 20, Math.PI / 2), sine(t, frequency, 2, 0), 2, 0));
            call("evaluateComponent", () -> mdm.evaluateComponent(inductorID));
            call("getSinglePhaseInductorResults", () -> mdm.getSinglePhaseInductorResults(inductorID));
            call("getSinglePhaseInductorTurnsAndFluxDensity", () -> mdm.getSinglePhaseInductorTurnsAndFluxDensity(inductorID));

            // a centre-leg transformer, 10:5 turns, 48 V at 100 kHz on the primary
            double trafoFrequency = 100e3;
            double[] tt = timePoints(trafoFrequency);
            String[] names = {"Primary", "Secondary"};
            int[] turns = {10, 5};
            String[] transformer = call("createOrEditCentreLegTransformer",
                    () -> mdm.createOrEditCentreLegTransformer("", transformerDesign, names, turns, false));
            String transformerID = transformer == null ? null : transformer[0];
            double centreFlux = 48 / (turns[0] * 2 * Math.PI * trafoFrequency);
            run("setCentreLegMMFAndFluxWaveforms", () -> mdm.setCentreLegMMFAndFluxWaveforms(transformerID, tt,
                    sine(tt, trafoFrequency, 2, -Math.PI / 2), sine(tt, trafoFrequency, centreFlux / 2, -Math.PI / 2),
                    sine(tt, trafoFrequency, centreFlux, -Math.PI / 2), sine(tt, trafoFrequency, centreFlux / 2, -Math.PI / 2), 2, 0));
            run("setCentreLegTransformerWindingCurrentVoltagePair " + names[0], () -> mdm.setCentreLegTransformerWindingCurrentVoltagePair(
                    transformerID, names[0], tt, sine(tt, trafoFrequency, 48, 0), sine(tt, trafoFrequency, 2, 0), 2, 0));
            run("setCentreLegTransformerWindingCurrentVoltagePair " + names[1], () -> mdm.setCentreLegTransformerWindingCurrentVoltagePair(
                    transformerID, names[1], tt, sine(tt, trafoFrequency, 24, 0), sine(tt, trafoFrequency, 4, Math.PI), 2, 0));
            call("evaluateComponent", () -> mdm.evaluateComponent(transformerID));
            call("getCentreLegTransformerResults", () -> mdm.getCentreLegTransformerResults(transformerID));

            // name the inductor and save its loss chart; the program writes it shortly after the call returns
            run("setName", () -> mdm.setName(inductorID, "HostInductor"));
            run("saveSingleComponentResultsToFile", () -> mdm.saveSingleComponentResultsToFile(inductorID, "example", "1",
                    output.toString()));
            Path chart = output.resolve("HostInductor_example_1_lossChart.png");
            for (int i = 0; i < 30 && !Files.exists(chart); i++) {
                Thread.sleep(1000);
            }
            print("loss chart", Files.exists(chart) ? chart + " (" + Files.size(chart) + " bytes)" : "not written");

            call("exportEntireDatabaseForMigration", () -> mdm.exportEntireDatabaseForMigration(output.resolve("MagDB-export").toString()));
        } finally {
            print("shutdown", mdm.shutdown());
        }
    }

    /**
     * One period sampled at 1027 points: 1024 samples for the Fourier transform and three more.
     */
    private static double[] timePoints(double frequency) {
        double[] t = new double[1027];
        for (int i = 0; i < t.length; i++) {
            t[i] = i / (frequency * (t.length - 1));
        }
        return t;
    }

    private static float[] sine(double[] t, double frequency, double amplitude, double phase) {
        float[] values = new float[t.length];
        for (int i = 0; i < t.length; i++) {
            values[i] = (float) (amplitude * Math.sin(2 * Math.PI * frequency * t[i] + phase));
        }
        return values;
    }

    /**
     * Makes one call and prints what it returns, or the error it throws.
     */
    private static <T> T call(String name, Supplier<T> call) {
        try {
            T result = call.get();
            print(name, result);
            return result;
        } catch (RuntimeException ex) {
            print(name, ex.getMessage());
            return null;
        }
    }

    /**
     * Makes one call that returns nothing and prints "done", or the error it throws.
     */
    private static void run(String name, Runnable call) {
        try {
            call.run();
            print(name, "done");
        } catch (RuntimeException ex) {
            print(name, ex.getMessage());
        }
    }

    private static void print(String name, Object result) {
        String text;
        if (result instanceof String[]) {
            String[] strings = (String[]) result;
            StringBuilder sb = new StringBuilder();
            for (String s : strings) {
                sb.append("\n    ").append(s.length() > 120 ? s.substring(0, 120) + "... (" + s.length() + " chars)" : s);
            }
            text = sb.toString();
        } else if (result instanceof double[]) {
            text = Arrays.toString((double[]) result);
        } else {
            text = String.valueOf(result);
        }
        System.out.println(name + ": " + text);
    }
}
