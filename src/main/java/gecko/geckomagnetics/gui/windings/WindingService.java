package gecko.geckomagnetics.gui.windings;

import gecko.geckodb.GeckoDB;
import gecko.geckodb.GeneralDBRecord;
import gecko.geckomagnetics.Workspace;

import java.util.ArrayList;
import java.util.List;

/**
 * The wires of the database, read through the database of the workspace.
 */
public class WindingService {

    private static final WindingService INSTANCE = new WindingService();

    private WindingService() {
    }

    public static WindingService getInstance() {
        return INSTANCE;
    }

    /**
     * All wires of the types "Litz Round" and "Litz Rectangular", as read from the database now. A
     * type that the database lacks gives no wires.
     */
    public List<WindingGeometry> getAvailableLitzWindings() {
        GeckoDB db = Workspace.getInstance().getDb();
        List<WindingGeometry> litzWindings = new ArrayList<>();
        for (String typeName : new String[]{"Litz Round", "Litz Rectangular"}) {
            GeneralDBRecord windingType = db.getWindingTypeGeneralDBRecord(typeName);
            if (windingType == null) {
                continue;
            }
            for (GeneralDBRecord winding : db.getWindingGeneralDBRecordsOfType((Integer) windingType.getFieldData("ID"))) {
                litzWindings.add(WindingGeometry.fromDB(winding, db));
            }
        }
        return litzWindings;
    }
}
