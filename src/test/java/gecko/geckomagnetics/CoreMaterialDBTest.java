package gecko.geckomagnetics;

import gecko.geckodb.GeckoDB;
import gecko.geckodb.GeneralDBRecord;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The materials of the shipped database, read through CoreMaterial and LossMapCached.
 */
class CoreMaterialDBTest {

    @TempDir
    Path tmp;

    private GeckoDB open() throws Exception {
        // loss maps are cached by material ID for the whole program; other tests open other databases
        LossMapCached.dbChangeListener.stateChanged(null);
        File dir = tmp.resolve("MagDB_database").toFile();
        Files.createDirectories(dir.toPath());
        GeckoDB db = new GeckoDB(dir);
        assertTrue(db.isConnected());
        return db;
    }

    /**
     * The loss maps give losses that rise with flux swing, frequency and DC bias, fall from 25 to
     * 100 degC, and match the measured value at a grid point.
     */
    @Test
    void lossMapsGiveLossesRisingWithFluxAndFrequency() throws Exception {
        GeckoDB db = open();
        for (GeneralDBRecord record : db.getMagneticMaterialGeneralDBRecords()) {
            CoreMaterial material = new CoreMaterial(record, db);
            assertTrue(material.isLossMapUsable());
            String name = material.toString();
            for (boolean hf : new boolean[]{false, true}) {
                double f = hf ? 300e3 : 70e3;
                double b = hf ? 0.07 : 0.15;
                double p = material.calculateISGELossMap(hf, b, f, 0, 100);
                assertTrue(p > 0, name);
                assertTrue(material.calculateISGELossMap(hf, 1.5 * b, f, 0, 100) > p, name);
                assertTrue(material.calculateISGELossMap(hf, b, 1.5 * f, 0, 100) > p, name);
                assertTrue(material.calculateISGELossMap(hf, b, f, 40, 100) > p, name);
                assertTrue(material.calculateISGELossMap(hf, b, f, 0, 25) > p, name);
            }
            GeneralDBRecord measured = db.getLossMap(material.id, false).stream()
                    .filter(r -> (Double) r.getFieldData("FREQ") == 100e3 && (Double) r.getFieldData("DELTA_B") == 0.1
                            && (Double) r.getFieldData("HDC") == 0 && (Double) r.getFieldData("TEMP") == 100)
                    .findFirst().get();
            assertEquals((Double) measured.getFieldData("P_VOL"), material.calculateISGELossMap(false, 0.1, 100e3, 0, 100),
                    1e-6 * (Double) measured.getFieldData("P_VOL"));
        }
    }

    /**
     * A material with initial BH curves gets a large-signal permeability below the initial one; a
     * material without curves stays linear.
     */
    @Test
    void bhCurvesMakeTheMaterialNonlinear() throws Exception {
        GeckoDB db = open();
        CoreMaterial withCurves = new CoreMaterial(db.getMagneticMaterialGeneralDBRecords().get(0), db);
        CoreMaterial linear = new CoreMaterial(db.getMagneticMaterialGeneralDBRecords().get(2), db);
        assertTrue(withCurves.getLargeSignalPermeability(0.3, 25) < withCurves.getPermeability());
        assertEquals(linear.getPermeability(), linear.getLargeSignalPermeability(0.3, 25));
    }

    /**
     * An enabled loss script of a material replaces its Steinmetz law.
     */
    @Test
    void enabledLossScriptReplacesSteinmetz() throws Exception {
        GeckoDB db = open();
        GeneralDBRecord record = db.getMagneticMaterialGeneralDBRecords().get(1);
        File update = tmp.resolve("script.gxml").toFile();
        Files.writeString(update.toPath(), "<magdb><table name=\"LOSS_SCRIPT\">"
                + "<record ID=\"1\" MATERIAL=\"" + record.getFieldData("ID") + "\" ENABLED=\"true\">"
                + "<CODE>coreLoss = 1000 * freq * B_amplitude;</CODE></record></table></magdb>");
        double steinmetz = new CoreMaterial(record, db).calculateSimpleSteinmetzLoss(1e5, 0.1, 100, 0);
        db.importForUpdate(update, null);
        double scripted = new CoreMaterial(record, db).calculateSimpleSteinmetzLoss(1e5, 0.1, 100, 0);
        assertNotEquals(steinmetz, scripted);
        assertEquals(1e7, scripted, 1e-3);
    }
}
