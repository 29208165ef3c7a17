package gecko.geckomagnetics;

import gecko.geckodb.GeckoDB;
import gecko.geckodb.GeneralDBRecord;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class WorkspaceDBUpdateTest {

    @TempDir
    Path tmp;

    /**
     * The loss maps are cached by material ID for the whole program; other tests open other
     * databases with the same IDs.
     */
    @AfterEach
    void dropCachedLossMaps() {
        LossMapCached.dbChangeListener.stateChanged(null);
    }

    /**
     * A database update through the workspace reaches the loss calculation: the cached loss maps
     * are dropped, so a material built afterwards uses the new measurements.
     */
    @Test
    void updatedLossMapReachesTheLossCalculation() throws Exception {
        File dir = tmp.resolve("MagDB_database").toFile();
        Files.createDirectories(dir.toPath());
        Workspace workspace = new Workspace(dir);
        GeckoDB db = workspace.getDb();
        GeneralDBRecord record = db.getMagneticMaterialGeneralDBRecords().get(0);
        double before = new CoreMaterial(record, db).calculateISGELossMap(false, 0.15, 70e3, 0, 100);

        StringBuilder update = new StringBuilder("<magdb><table name=\"MAGNETIC_MATERIAL\"><record ID=\"9\" NAME=\""
                + record.getFieldData("NAME") + "\" INITIAL_MU=\"2000\" LAMINATIONFACTOR=\"1\" BMAX=\"0.4\"/></table>"
                + "<table name=\"LOSS_MAP\">");
        int id = 1;
        for (GeneralDBRecord r : db.getLossMap((Integer) record.getFieldData("ID"), false)) {
            update.append(String.format("<record ID=\"%d\" MATERIAL=\"9\" HFDATA=\"false\" DELTA_B=\"%s\" FREQ=\"%s\" TEMP=\"%s\" HDC=\"%s\" P_VOL=\"%s\"/>",
                    id++, r.getFieldData("DELTA_B"), r.getFieldData("FREQ"), r.getFieldData("TEMP"), r.getFieldData("HDC"),
                    2 * (Double) r.getFieldData("P_VOL")));
        }
        File file = tmp.resolve("update.gxml").toFile();
        Files.writeString(file.toPath(), update.append("</table></magdb>").toString());
        workspace.importUpdateIntoDatabase(file);

        double after = new CoreMaterial(record, db).calculateISGELossMap(false, 0.15, 70e3, 0, 100);
        assertEquals(2 * before, after, 1e-6 * after);
    }
}
