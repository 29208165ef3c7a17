/*
 * Saves a waveform context into a DOM element and rebuilds a context from one. save writes the
 * card index, an optional loaded flag, the active parameters, and the data and time points. For
 * GeckoCircuits waveforms whose loading is done, it also writes current and flux density waveforms
 * chosen by magnetic type and phase count. load reads the same tags back into a new context and
 * throws IOException when a required tag is missing. The workspace type and phase count are read
 * on every call, so they must describe the same component when saving and when loading.
 */
package gecko.geckomagnetics.gui.waveforms;

import gecko.geckomagnetics.WorkspaceGlobalStuff;
import gecko.geckomagnetics.gui.ComponentDOM;
import gecko.geckomagnetics.gui.guielements.MagneticComponentTypes;
import gecko.geckomagnetics.waveforms.SinusoidalBaseWaveform;
import gecko.geckomagnetics.waveforms.Waveform;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Object for saving Waveform-related things such as parameters, data and timepoints to XML format.
 * Parsing of saved data back to simulatable objects is performed as well.
 */
public class WaveformDOM extends ComponentDOM {

    /**
     * Supplies the magnetic component type and phase count. These decide which specific waveforms
     * save writes and how load interprets the specificWaveforms element.
     */
    private final WorkspaceGlobalStuff workspace;
    /**
     * The context that save reads and load replaces. The one-argument constructor leaves it null,
     * so save needs load or the two-argument constructor to have supplied a context first.
     */
    private WaveformContext waveformContext;

    public WaveformDOM(WorkspaceGlobalStuff workspace) {
        // No context yet; load creates a fresh one.
        this(workspace, null);
    }

    public WaveformDOM(WorkspaceGlobalStuff workspace, WaveformContext waveformContext) {
        this.workspace = workspace;
        this.waveformContext = waveformContext;
    }

    @Override
    public void save(Element element) {
        Document doc = element.getOwnerDocument();

        //waveformCard index
        Element cardIndex = doc.createElement("type");
        // Written as decimal text. On load, a value that does not parse as an int, including an
        // empty one, becomes card index 0.
        cardIndex.setTextContent(Integer.toString(waveformContext.getWaveformCardIndex()));
        element.appendChild(cardIndex);

        //Flag set to true if load Waveforms from GeckoCircuits could be loaded
        GeckoRemoteHolder geckoRemoteHolder = GeckoRemoteHolder.getInstance();

        // Written only for GeckoCircuits waveforms. On load, a missing waveformsLoaded tag is
        // treated as true.
        if(waveformContext.isGeckoCircuitsWaveform()){
            Element waveformsLoaded = doc.createElement("waveformsLoaded");
            waveformsLoaded.setTextContent(Boolean.toString(geckoRemoteHolder.isLoadWaveformsDone()));
            element.appendChild(waveformsLoaded);
        }

        //parameters
        Element parameters = doc.createElement("parameters");
        // The same map supplies the "waveformShape" entry that createWaveform parses when specific
        // waveforms are rebuilt on load.
        addStrings(parameters, waveformContext.getWaveformParametersActive());
        element.appendChild(parameters);

        //data points
        Element dataPoints = doc.createElement("dataPoints");
        addFloatArray(dataPoints, waveformContext.getWaveformDataPoints());
        element.appendChild(dataPoints);

        //time points
        Element timePoints = doc.createElement("timePoints");
        addDoubleArray(timePoints, waveformContext.getWaveformTimePoints());
        element.appendChild(timePoints);

        //special waveforms
        if(waveformContext.isGeckoCircuitsWaveform() && geckoRemoteHolder.isLoadWaveformsDone()) {
            Element specificWaveforms = doc.createElement("specificWaveforms");

            // Any other type, and an inductor whose phase count is neither 2 nor 3, still gets an
            // empty specificWaveforms element appended.
            if (workspace.getMagType() == MagneticComponentTypes.TRANSFORMER) {
                saveTrafocurrents(specificWaveforms);
            } else if (workspace.getMagType() == MagneticComponentTypes.CM_CHOKE) {
                saveMultiPhaseCurrents(specificWaveforms);
            } else if (workspace.getMagType() == MagneticComponentTypes.INDUCTOR) {
                // A two-phase inductor stores its currents the same way as a common-mode choke. A
                // three-phase inductor also stores flux densities.
                if (workspace.getNumber_phase() == 2) {
                    saveMultiPhaseCurrents(specificWaveforms);
                } else if (workspace.getNumber_phase() == 3) { // here are more parameters: flux
                    saveThreephaseInductor(specificWaveforms);
                }
            }
            element.appendChild(specificWaveforms);
        }
    }



    /**
     * Replaces the context field with a new one, so the returned object is also what later save
     * calls write. getElementsByTagName searches all descendants, so each lookup uses the first
     * match in document order.
     */
    public WaveformContext load(Element element) throws IOException {
        waveformContext = new WaveformContext();

        //waveformCard index
        NodeList elements = element.getElementsByTagName("type");
        if (elements.getLength() == 0) {
            throw new IOException("<type> element not found!");
        }

        Element cardIndex = (Element) elements.item(0);
        String text = cardIndex.getTextContent();
        try {
            waveformContext.setWaveformCardIndex(Integer.parseInt(text));
        }catch (NumberFormatException ex){
            // Unparsable text falls back to card index 0 instead of failing the load.
            waveformContext.setWaveformCardIndex(0);
        }


        //Flag set to true if load Waveforms from GeckoCircuits could be loaded
        if(waveformContext.isGeckoCircuitsWaveform()) {
            elements = element.getElementsByTagName("waveformsLoaded");
            GeckoRemoteHolder geckoRemoteHolder = GeckoRemoteHolder.getInstance();
            if (elements.getLength() != 0) {
                cardIndex = (Element) elements.item(0);
                text = cardIndex.getTextContent();
                // Boolean.parseBoolean gives true only for "true", ignoring case. Any other text
                // clears the flag, and the start-simulation flag follows the same value.
                geckoRemoteHolder.setLoadWaveformsDone(Boolean.parseBoolean(text));
                geckoRemoteHolder.setStartSimulation (geckoRemoteHolder.isLoadWaveformsDone());
            } else {
                // With no flag stored, the waveforms count as loaded and simulation may start.
                geckoRemoteHolder.setLoadWaveformsDone(true);
                geckoRemoteHolder.setStartSimulation (true);
            }


        }

        //parameters
        elements = element.getElementsByTagName("parameters");
        if (elements.getLength() == 0) {
            throw new IOException("<parameters> element not found!");
        }

        Element parameters = (Element) elements.item(0);
        // Fills the context's active parameter map in place. This must run before the specific
        // waveforms below are rebuilt, because createWaveform reads "waveformShape" from this map.
        getStrings(parameters, waveformContext.getWaveformParametersActive());


        //data points
        elements = element.getElementsByTagName("dataPoints");
        if (elements.getLength() == 0) {
            throw new IOException("<dataPoints> element not found!");
        }

        // item(0) is the top-level dataPoints because save appends it before specificWaveforms,
        // whose children reuse the same tag names.
        Element dataPoints = (Element) elements.item(0);
        waveformContext.setWaveformDataPoints(getFloatArray(dataPoints));


        //time points
        elements = element.getElementsByTagName("timePoints");
        if (elements.getLength() == 0) {
            throw new IOException("<timePoints> element not found!");
        }

        Element timePoints = (Element) elements.item(0);
        waveformContext.setWaveformTimePoints(getDoubleArray(timePoints));


        //special. Reading based on magnetic component type
        NodeList specificWaveformsList = element.getElementsByTagName("specificWaveforms");
        if (specificWaveformsList.getLength() > 0) {
            Element specificWaveforms = (Element) specificWaveformsList.item(0);

            if(workspace.getMagType() == MagneticComponentTypes.TRANSFORMER) {
                waveformContext.setCurrents(loadTrafocurrents(specificWaveforms));
            } else if (workspace.getMagType() == MagneticComponentTypes.CM_CHOKE) {
                waveformContext.setCurrents(loadMultiPhaseCurrents(specificWaveforms));
            } else if (workspace.getMagType() == MagneticComponentTypes.INDUCTOR) {
                // A single-phase inductor sets no currents, even if a specificWaveforms tag
                // exists.
                if (workspace.getNumber_phase() > 1) {
                    if (workspace.getNumber_phase() == 2) {
                        waveformContext.setCurrents(loadMultiPhaseCurrents(specificWaveforms));
                    } else if (workspace.getNumber_phase() == 3) { // here are more parameters: flux
                        // loadThreephaseInductorFluxes also sets the currents on the context
                        // before its fluxes are set here.
                        waveformContext.setFluxes(loadThreephaseInductorFluxes(specificWaveforms));
                    }
                }
            }
        }

        return waveformContext;
    }

    /**
     * Expects at least two current waveforms: index 0 is the input current and index 1 is the
     * output current. Each gets a currentIn or currentOut element holding dataPoints and
     * timePoints.
     */
    private void saveTrafocurrents(Element specificWaveforms) throws DOMException {
        Waveform waveformCurrent_in;
        Waveform waveformCurrent_out;
        waveformCurrent_in = waveformContext.getCurrentWaveforms().get(0);
        waveformCurrent_out = waveformContext.getCurrentWaveforms().get(1);

        Document doc = specificWaveforms.getOwnerDocument();

        //input current
        Element currentIn = doc.createElement("currentIn");
        Element inDataPoints = doc.createElement("dataPoints");
        addFloatArray(inDataPoints, waveformCurrent_in.getDataSeriesCopy());
        currentIn.appendChild(inDataPoints);

        Element inTimePoints = doc.createElement("timePoints");
        addDoubleArray(inTimePoints, waveformCurrent_in.getTimeSeriesCopy());
        currentIn.appendChild(inTimePoints);

        specificWaveforms.appendChild(currentIn);


        //output current
        Element currentOut = doc.createElement("currentOut");
        Element outDataPoints = doc.createElement("dataPoints");
        addFloatArray(outDataPoints, waveformCurrent_out.getDataSeriesCopy());
        currentOut.appendChild(outDataPoints);

        Element outTimePoints = doc.createElement("timePoints");
        addDoubleArray(outTimePoints, waveformCurrent_out.getTimeSeriesCopy());
        currentOut.appendChild(outTimePoints);

        specificWaveforms.appendChild(currentOut);


    }


    /**
     * Any missing currentIn, currentOut, dataPoints or timePoints tag raises IOException before
     * any waveform is built. The list keeps the input, output order that save uses.
     */
    private List<Waveform> loadTrafocurrents(Element specificWaveforms) throws IOException {
        NodeList elements;
        Waveform waveformCurrent_in;
        Waveform waveformCurrent_out;

        //input current
        elements = specificWaveforms.getElementsByTagName("currentIn");
        if (elements.getLength() == 0) {
            throw new IOException("<currentIn> element not found!");
        }
        Element currentIn = (Element) elements.item(0);


        //output current
        elements = specificWaveforms.getElementsByTagName("currentOut");
        if (elements.getLength() == 0) {
            throw new IOException("<currentOut> element not found!");
        }

        Element currentOut = (Element) elements.item(0);


        //IN current - data points
        elements = currentIn.getElementsByTagName("dataPoints");
        if (elements.getLength() == 0) {
            throw new IOException("<dataPoints> element not found!");
        }

        Element inDataPoints = (Element) elements.item(0);
        float[] currentInData = getFloatArray(inDataPoints);



        //IN current - time points
        elements = currentIn.getElementsByTagName("timePoints");
        if (elements.getLength() == 0) {
            throw new IOException("<timePoints> element not found!");
        }

        Element inTimePoints = (Element) elements.item(0);

        double[] currentInTime = getDoubleArray(inTimePoints);


        //OUT current - data points
        elements = currentOut.getElementsByTagName("dataPoints");
        if (elements.getLength() == 0) {
            throw new IOException("<dataPoints> element not found!");
        }

        Element outDataPoints = (Element) elements.item(0);

        float[] currentOutData = getFloatArray(outDataPoints);



        //OUT current - time points
        elements = currentOut.getElementsByTagName("timePoints");
        if (elements.getLength() == 0) {
            throw new IOException("<timePoints> element not found!");
        }

        Element outTimePoints = (Element) elements.item(0);

        double[] currentOutTime = getDoubleArray(outTimePoints);


        // The names are fixed. The waveform class follows the loaded "waveformShape" parameter.
        waveformCurrent_in = createWaveform("Current In", Waveform.UnitType.CURRENT, currentInTime, currentInData);
        waveformCurrent_out = createWaveform("Current Out", Waveform.UnitType.CURRENT, currentOutTime, currentOutData);


        Waveform[] currents = {waveformCurrent_in, waveformCurrent_out};


        return Arrays.asList(currents);
    }

    /**
     * Writes one current element per phase, in list order, with a zero-based phase attribute. With
     * two phases, that gives phase="0" and then phase="1".
     */
    private void saveMultiPhaseCurrents(Element specificWaveforms) {
        Waveform currentWaveform;

        Document doc = specificWaveforms.getOwnerDocument();

        for (int i = 0; i < workspace.getNumber_phase(); i++) {
            Element current = doc.createElement("current");
            current.setAttribute("phase", Integer.toString(i));

            currentWaveform = waveformContext.getCurrentWaveforms().get(i);

            Element dataPoints = doc.createElement("dataPoints");
            addFloatArray(dataPoints, currentWaveform.getDataSeriesCopy());
            current.appendChild(dataPoints);

            Element timePoints = doc.createElement("timePoints");
            addDoubleArray(timePoints, currentWaveform.getTimeSeriesCopy());
            current.appendChild(timePoints);

            specificWaveforms.appendChild(current);
        }
    }


    /**
     * Reads the first N current elements, where N is the workspace phase count. Each one is placed
     * in the slot named by its phase attribute, so the elements may appear in any order.
     */
    private List<Waveform> loadMultiPhaseCurrents(Element specificWaveforms) throws IOException {
        NodeList elements = specificWaveforms.getElementsByTagName("current");

        Waveform[] currents = new Waveform[workspace.getNumber_phase()];
        // The display name comes from the loop position i, while the array slot comes from the
        // phase attribute. For example, phase="1" at position 0 lands in slot 1 with the name
        // "Current Phase R".
        String[] phaseName = {"R", "S", "T"};
        int phase_nr;

        for (int i = 0; i < workspace.getNumber_phase(); i++) {
            Element current = (Element) elements.item(i);
            phase_nr = Integer.parseInt(current.getAttribute("phase"));
            // Rejects phases outside 0 to N-1. A phase number that appears twice overwrites its
            // slot, and the slot never filled stays null.
            if (phase_nr >= workspace.getNumber_phase() || phase_nr < 0) {
                throw new IOException("Number of phases wrong");
            }

            currents[phase_nr] = parseWaveform(current, "Current Phase " + phaseName[i], Waveform.UnitType.CURRENT);
        }

        return Arrays.asList(currents);
    }


    /**
     * Writes every current element first and then one fluxdensity element per phase. Load finds
     * each group by tag name, so the order between the two groups does not matter.
     */
    private void saveThreephaseInductor(Element specificWaveforms) {
        Waveform currentWaveform;

        // The three-phase inductor reuses the multi-phase current layout, so
        // loadMultiPhaseCurrents can read these currents unchanged.
        saveMultiPhaseCurrents(specificWaveforms); // currents are saved as well
        Document doc = specificWaveforms.getOwnerDocument();

        for (int i = 0; i < workspace.getNumber_phase(); i++) {
            Element fluxdensity = doc.createElement("fluxdensity");
            fluxdensity.setAttribute("phase", Integer.toString(i));

            currentWaveform = waveformContext.getFluxDensityWaveforms().get(i);

            Element dataPoints = doc.createElement("dataPoints");
            addFloatArray(dataPoints, currentWaveform.getDataSeriesCopy());
            fluxdensity.appendChild(dataPoints);

            Element timePoints = doc.createElement("timePoints");
            addDoubleArray(timePoints, currentWaveform.getTimeSeriesCopy());
            fluxdensity.appendChild(timePoints);

            specificWaveforms.appendChild(fluxdensity);
        }
    }

    /**
     * Sets the currents on the context as a side effect and returns the flux density waveforms.
     * The caller stores those as fluxes.
     */
    private List<Waveform> loadThreephaseInductorFluxes(Element specificWaveforms) throws IOException {
        waveformContext.setCurrents(loadMultiPhaseCurrents(specificWaveforms));

        NodeList elements = specificWaveforms.getElementsByTagName("fluxdensity");

        // Despite the name, this array holds flux density waveforms, indexed by phase attribute
        // just as in loadMultiPhaseCurrents.
        Waveform[] currents2 = new Waveform[workspace.getNumber_phase()];
        String[] phaseName = {"R", "S", "T"};
        int phase_nr;

        for (int i = 0; i < workspace.getNumber_phase(); i++) {
            Element current = (Element) elements.item(i);
            phase_nr = Integer.parseInt(current.getAttribute("phase"));
            if (phase_nr >= workspace.getNumber_phase() || phase_nr < 0) {
                throw new IOException("Number of phases wrong");
            }

            currents2[phase_nr] = parseWaveform(current, "Flux Density Phase " + phaseName[i], Waveform.UnitType.FLUXDENSITY);
        }
        return Arrays.asList(currents2);
    }


    /**
     * Takes the first dataPoints and the first timePoints beneath the given element. Either one
     * missing raises IOException.
     */
    private Waveform parseWaveform(Element waveformXML, String name, Waveform.UnitType type) throws IOException {
        NodeList elements;

        //Data Points
        elements = waveformXML.getElementsByTagName("dataPoints");
        if (elements.getLength() == 0) {
            throw new IOException("<dataPoints> element not found!");
        }
        Element dataPoints = (Element) elements.item(0);
        float[] waveformDataPoints = getFloatArray(dataPoints);

        //Time Points
        elements = waveformXML.getElementsByTagName("timePoints");
        if (elements.getLength() == 0) {
            throw new IOException("<timePoints> element not found!");
        }
        Element timePoints = (Element) elements.item(0);
        double[] waveformTimePoints = getDoubleArray(timePoints);

        return createWaveform(name, type, waveformTimePoints, waveformDataPoints);
    }


    /**
     * Chooses the waveform class from the "waveformShape" parameter. A missing or non-numeric
     * value makes Integer.parseInt throw NumberFormatException.
     */
    Waveform createWaveform(String name, Waveform.UnitType type, double[] timePoints, float[] dataPoints) {
        int waveformShape = Integer.parseInt(waveformContext.getWaveformParametersActive().get("waveformShape"));
        Waveform wf;

        // Shape 4 keeps the points as a plain Waveform. Every other value builds a
        // sinusoidal-based waveform.
        if (waveformShape == 4) {
            wf = new Waveform(name, type, timePoints, dataPoints);
        } else {
            // Shapes 1 and 3 are rectified, and shapes 0 and 1 carry the HF ripple. So 0 is
            // unrectified with ripple, 1 is rectified with ripple, 2 is unrectified without
            // ripple, and 3 is rectified without ripple.
            boolean rectified = (waveformShape == 1 || waveformShape == 3);
            SinusoidalBaseWaveform.HFRipple hfripple = ((waveformShape == 0 || waveformShape == 1) ? SinusoidalBaseWaveform.HFRipple.HAS_HF_RIPPLE : SinusoidalBaseWaveform.HFRipple.NO_HF_RIPPLE);

            wf = new SinusoidalBaseWaveform(name, type, timePoints, dataPoints, rectified, hfripple);
        }

        return wf;
    }
}
