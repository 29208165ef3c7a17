/*
 * Lists the session flags and settings that GeckoRemoteHolder implements, and is visible only
 * inside this package. The network switch, file path, file size, closeGecko and
 * createSourcesAndLoads have getters here, but their setters exist only on the class, so callers
 * typed against this interface can read them but not change them.
 */
package gecko.geckomagnetics.gui.waveforms;

import gecko.GeckoRemoteObject;

interface IGeckoRemoteHolder {

    boolean isStartGeckoCircuits();

    GeckoRemoteObject getGeckoCircuitsInstance();

    void setStartGeckoCircuits(boolean startGeckoCircuits);

    void setGeckoCircuitsInstance(GeckoRemoteObject instance);

    int getGeckoPort();

    void setGeckoPort(int port);

    boolean isResimulate();

    boolean isSendInductanceDone();

    boolean isSimulationDone();

    boolean isLoadWaveformsDone();

    void setStartSimulation(boolean b);

    void setSimulationDone(boolean b);

    void setLoadWaveformsDone(boolean b);

    boolean isStartSimulation();

    boolean isCreateSourcesAndLoads();

    boolean isUseNetworkInterface();

    String getGeckoMMFile();

    boolean isCloseGecko();

    long getGeckoFileSize();

    void setSendInductanceDone(boolean b);

    boolean isIdealPeakIstored();

    void setCalculateInductanceCurrentForFirstInductor(boolean b);

    void setResimulate(boolean b);

    boolean isCalculateInductanceCurrentForFirstInductor();

    void setIdealPeakIstored(boolean b);

    void setIgnoreTrafoLsigmaInDesignMode(boolean ignore);

    boolean isIgnoreTrafoLsigmaInDesignMode();
};
