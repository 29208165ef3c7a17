package gecko.geckomagnetics;

import gecko.geckomagnetics.gui.guielements.MagneticComponentTypes;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.logging.Handler;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The program started with no arguments, as a user starts it from the classes folder: the console self-test finds the
 * data folder next to the classes, opens the main window for the test transformer, the test inductor and then the
 * test transformer again to edit it, and prints what each call returns once Finish is pressed.
 */
class GeckoMAGNETICSTest {

    @Test
    void startedWithoutArgumentsOpensTheWindowForEachTestComponentAndPrintsWhatFinishReturns() throws Exception {
        Workspace.finishedLoading = false;
        MainWindow earlier = MainWindow.mainWindowSingleton;
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, "UTF-8"));
        File classes = new File(GeckoMAGNETICS.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        // as the build leaves it; the database in it is created on first open
        new File(classes, "MagDB_database").mkdir();
        File log = new File(classes, "MDM-log.0.txt");
        Thread program = new Thread(() -> GeckoMAGNETICS.main(new String[0]));
        try {
            program.start();
            finishWhenShown(MagneticComponentTypes.TRANSFORMER, earlier);
            waitFor(() -> out.toString().contains("done taking input"));
            String transformer = out.toString();
            // the task's ID, its design file, ..., the turns of the three given windings, ...
            assertTrue(returned("inductorGeneralTransformer").matcher(transformer).find(), transformer);
            assertTrue(transformer.contains("\n10,3,2\n"), transformer);

            finishWhenShown(MagneticComponentTypes.INDUCTOR, null);
            waitFor(() -> out.toString().contains("done modifiyng input"));
            String inductor = out.toString().substring(transformer.length());
            assertTrue(returned("inductor").matcher(inductor).find(), inductor);

            // the last call edits the test transformer from its design file alone
            finishWhenShown(MagneticComponentTypes.TRANSFORMER, null);
            program.join(60000);
            String edited = out.toString().substring(transformer.length() + inductor.length());
            Matcher answer = returned("inductorGeneralTransformer").matcher(edited);
            assertTrue(answer.find() && transformer.contains(answer.group(1)), edited);
            assertTrue(edited.contains("\n10,3,2\n"), edited);
            assertTrue(Files.readString(log.toPath()).contains("Main: starting MDM"));
        } finally {
            System.setOut(console);
            for (Handler h : Logger.getLogger("gecko").getHandlers()) {
                Logger.getLogger("gecko").removeHandler(h);
                h.close();
            }
            log.delete();
        }
    }

    /** Waits for the main window to show the given type with its Finish button, and presses it. */
    private static void finishWhenShown(MagneticComponentTypes type, MainWindow earlier) throws Exception {
        waitFor(() -> MainWindow.mainWindowSingleton != earlier && MainWindow.mainWindowSingleton.isShowing()
                && GeckoMAGNETICS.designSpace.getMagType() == type && finish() != null && finish().isShowing()
                && find(MainWindow.mainWindowSingleton, JTabbedPane.class, t -> t.getTabCount() == 6) != null);
        assertSame(GeckoMAGNETICS.designSpace.getMainWindow(), MainWindow.mainWindowSingleton);
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> finish().doClick());
        assertFalse(MainWindow.mainWindowSingleton.isShowing());
    }

    /** A call's first two strings as printed: the task's ID and its design file with the given root. */
    private static Pattern returned(String root) {
        return Pattern.compile("(?m)^([0-9a-f-]{36})\n<\\?xml .*\n<" + root + ">$");
    }

    private static JButton finish() {
        return find(MainWindow.mainWindowSingleton, JButton.class, b -> "Finish".equals(b.getText()));
    }

    private static <T> T find(Container parent, Class<T> type, Predicate<T> p) {
        for (Component c : parent.getComponents()) {
            T found = type.isInstance(c) && p.test(type.cast(c)) ? type.cast(c)
                    : c instanceof Container ? find((Container) c, type, p) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }
}
