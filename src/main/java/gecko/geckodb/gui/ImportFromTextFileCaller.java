package gecko.geckodb.gui;

import gecko.geckodb.ImportedDataContainer;

/**
 * Receives the columns that an {@link ImportFromTextFileDialog} read from a text file.
 */
public interface ImportFromTextFileCaller {

    void returnDataToCaller(ImportedDataContainer idc);

    void setCallerVisible(boolean visible);
}
