package gecko.geckomagnetics.export;

import gecko.geckomagnetics.magcomponent.MagneticComponent;
import gecko.geckomagnetics.windings.Winding;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Timestamp;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;

/**
 * Ein <code>ResultsLogger</code> protokolliert
 * Simulationsergebnisse in einer CSV Datei.
 */
public class ResultsLogger {
    /**
     * Verzeichnis, indem protokolliert werden soll
     */
    private File logd;
    /**
     * Datei, in die protokolliert wird
     */
    private File logf;

    /**
     * Suche nach dem Verzeichnis <code>d</code> und der
     * Datei <code>overview.csv</code>, in wlche protokolliert wird.
     * Wenn keine Datei vorliegt, wird eine erzeugt.
     */
    public void selectDirectory() {
        // The log directory is always the working directory of the JVM, and overview.csv is looked
        // up there.
        File d = new File(System.getProperty("user.dir"));
        if (d != null) {
            File logf = new File(d, "overview.csv");
            try {
                if (!logf.isFile()) {
                    // Die Datei existiert nicht. Wir erzeugen sie neu
                    createCSVFile(d, logf);
                } else {
                    logd = d;
                    this.logf = logf;
                }
                // This check runs for both branches, because createCSVFile has already set
                // this.logf. A non-writable file goes to the catch, which turns logging off.
                if (!this.logf.canWrite()) {
                    throw new IOException("File is not writable.");
                }
            } catch (IOException ex) {
                // Both fields are cleared together, so log() returns early through its logd check.
                this.logd = null;
                this.logf = null;
            }
        }
    }

    protected void createCSVFile(File d, File csvFile) throws IOException {
        // The fields are set before any step that can throw. On failure, selectDirectory clears
        // them again.
        logd = d; // Wir merken uns das Verzeichnis
        logf = csvFile;
        logf.createNewFile();
        // PrintWriter(File) truncates, so the header goes into an empty file. Rows appended by
        // log() must follow this column order.
        CSVPrinter csvp = new CSVPrinter(new PrintWriter(csvFile), 
                CSVFormat.DEFAULT.withHeader("L","N","Volume","Geometry","Material","Tot Losses","Core Losses", 
                        "Winding Losses", "Timestamp"));
        csvp.flush();

        csvp.close();
    }

    /**
     * Protokolliere die Ergebnisse von component
     * @param component magnetische Komponente, die protokolliert werden soll.
     */
    public void log(MagneticComponent component) {
        if (logd == null) {
            return;
        }
        try {
            //Wir protokollieren in zwei Dateien: einmal kommen die Hauptkenndaten in
            // eine uebersichtliche tabellarische Darstellung, zum anderen erfolgt
            // eine ausfuehrlichere Protokollierung in einer extra Datei
            String ts = new Timestamp(System.currentTimeMillis()).toString();
            // Timestamp text contains colons, which many file systems reject in names, so they
            // become dots. The same ts ends the CSV row, which links the row to its detail file.
            File detail = new File(logd, "GeckoMag " + ts.replace(':', '.') + ".txt");
            detail.createNewFile();
            //Nun wird der Log geschrieben
            MagneticComponent magComponent = component;
            try (PrintWriter pw = new PrintWriter(detail)) {
                String infoCore = magComponent.core.getInformation();
                String numberOfTurnsInfo = magComponent.getNumberOfTurnsInfo();
                
                // Only the first winding is written. The list must not be empty, because get(0)
                // would throw and that is not an IOException.
                String infoWire = ((Winding) magComponent._windings.get(0)).getInformationWithNumberOfTurns(numberOfTurnsInfo) + "\n";
                infoWire += magComponent.getWindingDCResistanceInfo();
                
                String inductanceInfo = magComponent.getInductanceInfo();
                String lossesAndVolumeInfo = magComponent.getLossesAndVolumeInfo();
                
                pw.println("DetailInfo");
                pw.println(inductanceInfo);
                pw.println(infoCore);
                pw.println(infoWire);
                pw.println(lossesAndVolumeInfo);
            }
            //Nun zweite Datei geschrieben
            try( PrintWriter csvOut = new PrintWriter(new FileWriter(logf, true))) {
                // The writer is in append mode, so no header is written here; createCSVFile wrote
                // it once.
                CSVPrinter csvp = new CSVPrinter(csvOut, CSVFormat.DEFAULT);

                // The value order matches the header columns L, N, Volume, Geometry, Material, Tot
                // Losses, Core Losses, Winding Losses, Timestamp.
                csvp.printRecord(component.LInitialPermeability, component.getN(), component.calculateBoxedVolume(), 
                        component.core.getInformation(), component.core.material.getName(), component.getTotalLosses(),
                        component.getCoreLosses(), component.getTotalWindingLosses(), ts);
            }
        } catch (IOException e) {
        }
    }
}
