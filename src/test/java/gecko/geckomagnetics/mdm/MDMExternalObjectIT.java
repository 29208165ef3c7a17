/*
 * Starts the packaged program as a child process through MDMExternalObject, then drives it over
 * the memory-mapped file in a temporary folder. The cases run in their @Order sequence and share
 * the static session: calls with valid and invalid arguments first, then twenty evaluations of one
 * inductor, a transformer and its reluctance netlist, a refused second client, and finally
 * shutdown. Shutdown must come last, since every earlier case needs the running program. The child
 * is identified by the temporary folder in its command line, so stopProgram can end it even when a
 * case fails.
 */
package gecko.geckomagnetics.mdm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.opentest4j.AssertionFailedError;

/**
 * Drives the built program through MDMExternalObject, started as src/example/java/HostExample.java
 * starts it: target/MDM.jar, the data folder
 * target/MagDB_database and a temporary folder for the memory-mapped file. Runs after the jar is
 * built.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MDMExternalObjectIT {

    @TempDir
    static Path mmfFolder;
    private static MDMExternalObject mdm;
    private static ProcessHandle program;

    @BeforeAll
    static void startProgram() throws IOException {
        Path target = Paths.get("target").toAbsolutePath();
        Path jar = target.resolve("MDM.jar");
        // The memory-mapped folder and library path given here must match what the program
        // expects, since the session file appears in mmfFolder.
        mdm = new MDMExternalObject("@licence-server", target.resolve("MagDB_database").toString(), jar.toString(),
                mmfFolder.toString(), 16, 0, "inductor", "-Djava.library.path=" + target.resolve("lib"),
                ProcessHandle.current().pid(), "-Djava.home=" + System.getProperty("java.home"), "basic");
        // Waits up to 180000 ms, three minutes, for the program to come up and reply.
        String started = mdm.startMDM(180000);
        // The child is looked up before the reply is asserted, so a process that started but
        // replied with an error is still stopped in stopProgram. mmfFolder is unique to this run,
        // so its path in the command line picks out this child.
        program = ProcessHandle.current().children()
                .filter(p -> p.info().commandLine().orElse("").contains(mmfFolder.toString()))
                .findFirst().orElse(null);
        assertTrue(started.startsWith("OK:"), started);
        assertNotNull(program);
    }

    @AfterAll
    static void stopProgram() {
        // Skips the cleanup when no child was found or it already exited, as it does after the
        // shutdown case.
        if (program != null && program.isAlive()) {
            mdm.shutdown();
            program.destroy();
        }
    }

    private static List<File> mmfFiles() throws IOException {
        // Files.list holds the directory open until the stream is closed, which try-with-resources
        // ensures.
        try (Stream<Path> files = Files.list(mmfFolder)) {
            return files.filter(f -> f.getFileName().toString().startsWith("mmf_")).map(Path::toFile).collect(Collectors.toList());
        }
    }

    @Test
    @Order(1)
    void aCallReturnsTheProgramsAnswer() {
        // A reply of 1 means the connection is valid.
        assertEquals(1, mdm.connectionValid());
        assertEquals("ERROR: File does not exist, migration MagDB import not done!",
                mdm.importEntireDatabaseForMigration(mmfFolder.resolve("missing.gxml").toString()));
    }

    @Test
    @Order(2)
    void anUnknownComponentIDGivesTheErrorReply() {
        // For an unknown ID the getter returns null, while the setter throws with the program's
        // error text as its message.
        assertNull(mdm.getSinglePhaseInductorResults("no-such-id"));
        RuntimeException ex = assertThrows(RuntimeException.class, () -> mdm.setName("no-such-id", "name"));
        assertEquals("###ERROR### Component with ID no-such-id does not exist!", ex.getMessage());
    }

    @Test
    @Order(3)
    void oneSessionAnswersEveryEvaluationOfTheSameComponent() throws IOException {
        String id = mdm.createOrEditSinglePhaseInductor("", Files.readString(Paths.get("src/example/resources/inductor.gmd")), false)[0];
        // t[i] = i / (10e3 · 1026) runs from 0 to 1e-4 s, one full 10 kHz period including both
        // ends. The voltage, a 20 V cosine, leads the 2 A sine current by a quarter period, as
        // across an inductor.
        double[] t = new double[1027];
        float[] voltage = new float[t.length];
        float[] current = new float[t.length];
        for (int i = 0; i < t.length; i++) {
            t[i] = i / (10e3 * (t.length - 1));
            voltage[i] = (float) (20 * Math.cos(2 * Math.PI * 10e3 * t[i]));
            current[i] = (float) (2 * Math.sin(2 * Math.PI * 10e3 * t[i]));
        }
        mdm.setSinglePhaseInductorWaveforms(id, t, voltage, current, 2, 0);
        // The only mmf_ file in the folder is this session's.
        File file = mmfFiles().get(0);
        try {
            // Twenty evaluations must finish within three minutes in total. The preemptive timeout
            // runs them on another thread and abandons it when time runs out.
            assertTimeoutPreemptively(Duration.ofMinutes(3), () -> {
                for (int i = 0; i < 20; i++) {
                    assertEquals("OK: Loss calculation for " + id + " completed successfully", mdm.evaluateComponent(id));
                }
            });
        } catch (AssertionFailedError ex) {
            // a call that is never answered waits as long as the file exists: remove it, so the later cases end too
            file.delete();
            throw ex;
        }
    }

    @Test
    @Order(4)
    void aTransformerMadeThroughTheChannelHasItsLeakageAndItsReluctanceModel() throws IOException {
        String[] transformer = mdm.createOrEditCentreLegTransformer("", Files.readString(
                Paths.get("src/example/resources/centre-leg-transformer.gmd")), new String[]{"Primary", "Secondary"}, new int[]{10, 5}, false);
        // The sixth returned field must parse as a positive number.
        assertTrue(Double.parseDouble(transformer[5]) > 0, transformer[5]);
        // Fields 8 to 11 of the reply are comma-separated lists, passed on split into arrays.
        String netlist = mdm.buildCentreLegTransformerReluctanceModel(transformer[0], "T1", 1, 1, transformer[8].split(","),
                transformer[9].split(","), transformer[10].split(","), transformer[11].split(","), "1000");
        assertTrue(netlist.contains("Rsigma"), netlist);
    }

    @Test
    @Order(5)
    void aSecondClientIsRefusedWhileOneIsConnected() throws IOException {
        List<File> files = mmfFiles();
        // Exactly one session file exists, the one held by the first client.
        assertEquals(1, files.size());
        MDMMemoryMappedFile second = MDMMemoryMappedFile.getMDMMemoryMappedFile(files.get(0));
        assertFalse(second.isFree());
        // The second client's connect, waiting at most 1000, returns -1 because the file is taken.
        assertEquals(-1, second.connect(1000));
        // the first client's session goes on
        assertEquals(1, mdm.connectionValid());
    }

    @Test
    @Order(6)
    void afterShutdownTheProgramHasExitedAndTheFileIsGone() throws Exception {
        // Waits up to 60 s for the child to exit; get throws TimeoutException when it does not
        // exit in time.
        assertEquals("MDM has been shutdown.", mdm.shutdown());
        program.onExit().get(60, TimeUnit.SECONDS);
        assertFalse(program.isAlive());
        // The session file must be gone once the program has exited.
        assertTrue(mmfFiles().isEmpty());
    }
}
