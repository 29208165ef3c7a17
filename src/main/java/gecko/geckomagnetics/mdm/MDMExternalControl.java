package gecko.geckomagnetics.mdm;

import gecko.geckomagnetics.tasks.TaskError;

/**
 * The calls that a host program makes on MDM. MDMControl carries them out on the program side;
 * MDMExternalObject forwards them to it through the memory-mapped file.
 *
 * Single-phase inductors and centre-leg transformers are referred to by the ID that the create
 * calls return. The create and edit calls return {ID, GMD, total flux csv, total MMF csv} for an
 * inductor and twelve strings for a transformer; "###CANCEL###" in front means that the user
 * cancelled the GUI, "###ERROR###" that the call failed on the client side.
 */
public interface MDMExternalControl {

    String[] createNewSinglePhaseInductor(double maxCurrent) throws TaskError;

    String[] editSinglePhaseInductor(String ID, String gmdFile, double maxCurrent) throws TaskError;

    String refreshSinglePhaseInductor(String ID, String gmdFile) throws TaskError;

    String[] createOrEditSinglePhaseInductor(String ID, String gmdFile, boolean overwrite) throws TaskError;

    void setSinglePhaseInductorWaveforms(String ID, double[] timeSeries, float[] voltageSeries,
            float[] currentSeries, int waveformType, double hfFrequency) throws TaskError;

    void setSinglePhaseInductorWaveforms(String ID, double[] timeSeries, float[] voltageSeries,
            float[] currentSeries, float[] fluxDensitySeries, int waveformType, double hfFrequency) throws TaskError;

    void setSinglePhaseInductorCurrentFFT(String ID, double[] FFT_amplitude, double[] FFT_phase,
            double[] FFT_realPart, double[] FFT_imaginaryPart) throws TaskError;

    void setSinglePhaseInductorFluxDensityFFT(String ID, double[] FFT_amplitude, double[] FFT_phase,
            double[] FFT_realPart, double[] FFT_imaginaryPart) throws TaskError;

    String evaluateComponent(String ID) throws TaskError;

    double[] getSinglePhaseInductorResults(String ID);

    double[] getSinglePhaseInductorTurnsAndFluxDensity(String ID);

    void setName(String ID, String name) throws TaskError;

    void displaySingleComponentResults(String ID, String dataGroup) throws TaskError;

    void saveSingleComponentResultsToFile(String ID, String dataGroup, String identifier, String path) throws TaskError;

    String[] createNewCentreLegTransformer(String[] windingNames, int[] windingTurns) throws TaskError;

    String[] editCentreLegTransformer(String ID, String gmdFile, String[] windingNames, int[] windingTurns) throws TaskError;

    String refreshCentreLegTransformer(String ID, String gmdFile) throws TaskError;

    String[] createOrEditCentreLegTransformer(String ID, String gmdFile, String[] windingNames, int[] windingTurns,
            boolean overwrite) throws TaskError;

    String buildCentreLegTransformerReluctanceModel(String ID, String name, int centreNonLinearReluctanceSegments,
            int sideNonLinearReluctanceSegments, String[] centreXPoints, String[] centreYPoints,
            String[] sideXPoints, String[] sideYPoints, String shuntFreq);

    void setCentreLegTransformerWindingCurrentVoltagePair(String ID, String windingName, double[] timeSeries,
            float[] voltageSeries, float[] currentSeries, int waveformType, double hfFrequency) throws TaskError;

    void setCentreLegMMFAndFluxWaveforms(String ID, double[] timeSeries, float[] mmfSeries, float[] leftFluxSeries,
            float[] centreFluxSeries, float[] rightFluxSeries, int waveformType, double hfFrequency) throws TaskError;

    double[] getCentreLegTransformerResults(String ID);

    String exportEntireDatabaseForMigration(String outputFile);

    String importEntireDatabaseForMigration(String inputFile);

    String importUpdateIntoDatabase(String inputFile);

    void displayMagDBWindow();
}
