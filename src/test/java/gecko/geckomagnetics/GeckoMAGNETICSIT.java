package gecko.geckomagnetics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The built program started as the host starts it, with arguments: target/MDM.jar, the data folder
 * target/MagDB_database, a memory-mapped file of 16 MB and a log folder. Runs after the jar is built.
 */
class GeckoMAGNETICSIT {

    @TempDir
    Path mmfFolder;
    @TempDir
    Path logFolder;

    @Test
    void startedWithArgumentsCreatesTheMemoryMappedFileAndLogsItsStatus() throws Exception {
        LocalDate today = LocalDate.now();
        File lastYears = Files.createFile(logFolder.resolve("MDM-log.0." + today.minusYears(1) + ".1.txt")).toFile();
        File yesterdays = Files.createFile(logFolder.resolve("MDM_JNI-log.0." + today.minusDays(1) + ".1.txt")).toFile();
        Path target = Paths.get("target").toAbsolutePath();
        File mmf = mmfFolder.resolve("mmf_1.txt").toFile();
        String pid = Long.toString(ProcessHandle.current().pid());
        Process program = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-jar",
                target.resolve("MDM.jar").toString(), "@licence-server", "basic", target.resolve("MagDB_database").toString(),
                "inductor", mmf.getPath(), "16", pid, logFolder.toString())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        try {
            Path log = logFolder.resolve("MDM-log.0." + today + "." + pid + ".txt");
            for (int i = 0; i < 1200 && !(Files.exists(log) && Files.readString(log).contains("Status:")); i++) {
                Thread.sleep(100);
            }
            assertTrue(Files.readString(log).contains("INFO: Status: enabled, waiting for incoming connections."));
            assertEquals(16 * 1024 * 1024, mmf.length());
            // logs from an earlier year go, except on the first two days of January; yesterday's stay
            assertEquals(today.getMonthValue() == 1 && today.getDayOfMonth() <= 2, lastYears.exists());
            assertTrue(yesterdays.exists());
        } finally {
            program.destroy();
            program.waitFor(60, TimeUnit.SECONDS);
        }
    }
}
