package gecko.geckomagnetics.mdm.json;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Data structure for storing an model description.
 * Includes core geometry and one set of coils turns.
 */
public abstract class FEModelInductorGeneral {

    /* Attributes */
    @JsonProperty("coreType")
    String coreType;
    @JsonProperty("coreDimensionsInfo")
    String coreDimensionsInfo;

    @JsonProperty("coreBlocks")
    List<PermBlock> coreBlocks;
    @JsonProperty("windings")
    List<FEModelWinding> windings;

    @JsonProperty("summary")
    String summary;


    @JsonProperty("coreBlocks")
    public List<PermBlock> getCoreBlocks() { return coreBlocks; }

    @JsonProperty("coreBlocks")
    public void setCoreBlocks(List<PermBlock> arr) { this.coreBlocks = arr; }

    @JsonProperty("windings")
    public List<FEModelWinding> getWindings() { return windings; }

    @JsonProperty("windings")
    public void setWindings(List<FEModelWinding> windings) { this.windings = windings; }

    @JsonProperty("summary")
    public String getSummary() { return summary; };

    @JsonProperty("summary")
    public void setSummary(String str) { this.summary = str; };

    @JsonProperty("coreType")
    public String getCoreType() { return coreType; };

    @JsonProperty("coreType")
    public void setCoreType(String str) { this.coreType = str; };

    @JsonProperty("coreDimensionsInfo")
    public String getCoreDimensionsInfo() { return coreDimensionsInfo; };

    @JsonProperty("coreDimensionsInfo")
    public void setCoreDimensionsInfo(String str) { this.coreDimensionsInfo = str; };


    /**
     * Exports a JSON representation of the model to a file.
     * File IO errors propagate directly
     *
     * @param destFile  file object to write the output to
     * @throws IOException  if there is a problem with the file system
     */
    public void writeToJSON(File destFile) throws IOException {
        // A fresh mapper per call, so no settings are shared between exports.
        ObjectMapper mapper = new ObjectMapper();
        mapper.enable(SerializationFeature.INDENT_OUTPUT);
        // Creates the file, or truncates it if it already exists.
        FileOutputStream stream = new FileOutputStream(destFile);
        // Jackson serialises by runtime class, so subclass properties such as removePortion are
        // written too. Windings are written with each turn's own subclass properties.
        mapper.writeValue(stream, this);
        // Jackson closes the target stream by default. Closing a FileOutputStream a second time
        // has no effect.
        stream.close();
    }



}
