/*
 * Calculates losses for every component the design context builds, grouped by core, and sorts each
 * one into a success list or one of three failure maps while reporting progress as a percentage. A
 * caller obtains the worker through create, runs it, and receives a DesignResults that holds those
 * same maps and can summarise them as HTML text or as per-component detail. The failure maps are
 * fields that are replaced at the start of each run. The nested block classes build the HTML
 * strings used by asHtml.
 */
package gecko.geckomagnetics.gui.results;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import gecko.geckomagnetics.cores.Core;
import gecko.geckomagnetics.gui.DesignContexts;
import gecko.geckomagnetics.magcomponent.MagneticComponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class LossesWorkerDesign extends LossesWorker<LossesWorkerDesign.DesignResults, String> {

    private static final Logger logger = Logger.getLogger(LossesWorkerDesign.class.getName());

    final boolean noThermal;
    double temp;

    // Lists for different results
    Map<MagneticComponent, String> listSimulationFailed;
    /**
     * Holds components that already carry error messages before any calculation; these never get a
     * waveform applied and are not counted in the progress.
     */
    Map<MagneticComponent, List<String>> listHasError;
    private final WaveformSetter waveformSetter;
    private final DesignContexts designContext;
    /**
     * Holds components whose error check or waveform application threw an Exception, keyed to
     * e.toString().
     */
    private ConcurrentHashMap<MagneticComponent, String> listRuntimeExeptions;

    private LossesWorkerDesign(DesignContexts dc, WaveformSetter wfsetter) {
        this.waveformSetter = wfsetter;
        this.designContext = dc;
        // Both values are read once here, so every run of this worker uses the settings as they
        // were at construction.
        noThermal = dc.common.th.isNoThermal();
        temp = dc.common.th.ambientTemp;
    }

    public static LossesWorkerDesign create(DesignContexts dc, WaveformSetter wfsetter) {
        return new LossesWorkerDesign(dc, wfsetter);
    }

    @Override
    protected DesignResults doInBackground() throws Exception {

        //todo multithreaded?
        AtomicInteger progress = new AtomicInteger();
        // Each list in this map is one group, and the first flag below starts again at true for
        // each group.
        Map<Core, List<MagneticComponent>> combos = designContext.createComponentsByCore(temp);
        // progress is counted per component, so the total is the number of all components
        final int listSize = combos.values().stream().mapToInt(List::size).sum();
        List<MagneticComponent> resultList = Collections.synchronizedList( new ArrayList<>());

        // The maps are recreated on every run. ConcurrentHashMap rejects null values, so an error
        // with a null getMessage() is stored in listSimulationFailed as the text "null".
        listSimulationFailed = new ConcurrentHashMap<>();
        listHasError = new ConcurrentHashMap<>();
        listRuntimeExeptions = new ConcurrentHashMap<>();

        for(final List<MagneticComponent> comps : combos.values()) {
            // Once stopped, each remaining group is skipped with its own log line, and the
            // components processed so far are still returned.
            if (isStopped()) {
                logger.info("task cancelled");
                continue;
            }
            // Stays true until a waveform is applied without throwing, so if a group's first
            // component has errors or its waveform fails, the next component is also passed true.
            boolean first = true;
            for(MagneticComponent ind : comps) {
                try {
                    if (ind.hasErrorMessage()) {
                        listHasError.put(ind, ind.getErrorMessages()); //todo: better extract
                        continue;
                    }
                    // try to apply
                    waveformSetter.applyWaveform(ind, first);
                    first = false;
                    // The component is added only after its losses are calculated, so one whose
                    // calculation throws is only in listSimulationFailed.

                    try {

                        if (noThermal) { ind.calculateLossesNoThermalModel(temp);}
                        else {
                            ind.calculateLosses(temp);
                        }
                        resultList.add(ind);
                        // Only successes advance the count, so with 3 successes out of 8
                        // components the progress is round(37.5) = 38, and any failure keeps it
                        // below 100; with no components the loop never runs and nothing is
                        // divided.
                        final int p = progress.incrementAndGet();
                        setProgress((int) Math.round(((double) p) / ((double) listSize) * 100.0));
                    } catch (Throwable error) {
                        logger.log(Level.FINEST, error.toString(), error);
                        listSimulationFailed.put(ind, String.valueOf(error.getMessage())); //todo: better extract
                    }
                } catch(Exception e) { //Todo; Better Exeption (ref to Status for example)
                    logger.log(Level.SEVERE, e.toString(), e);
                    listRuntimeExeptions.put(ind, e.toString());

                }
            }
        }
        // The field maps themselves are handed over, so the results share them with this worker
        // until the next run replaces the fields.
        return new DesignResults(resultList, listHasError, listSimulationFailed, listRuntimeExeptions);
    }

    @Override
    public void cancelLossesWorker() {

    }

    public static class DesignResults {
        public final List<MagneticComponent> resultList;
        public final Map<MagneticComponent, List<String>> hasErrorMap;
        public final Map<MagneticComponent, String> hasFailedMap;
        public final ConcurrentHashMap<MagneticComponent, String> runtimeExceptionsMap;

        private DesignResults(List<MagneticComponent> resultList,
                             Map<MagneticComponent, List<String>> listHasError,
                             Map<MagneticComponent, String> listSimulationFailed,
                             ConcurrentHashMap<MagneticComponent, String> listRuntimeExeptions) {
            this.resultList = resultList;
            this.hasErrorMap = listHasError;
            this.hasFailedMap = listSimulationFailed;
            this.runtimeExceptionsMap = listRuntimeExeptions;
        }

        /**
         * Shows only the size of each collection, one paragraph per category, with the exception
         * count marked red.
         */
        public String asHtml() {
            return new EBlock("html")
                    .append(
                            new TBlock("p", "Successfullly simulated: " + resultList.size()),
                            new TBlock("p", "Has Error: " + hasErrorMap.size()),
                            new TBlock("p", "Simulation Failed: " + hasFailedMap.size()),
                            new TBlock("p color=red", "Runtime Exceptions: " + runtimeExceptionsMap.size())
                    ).render();
        }

        /**
         * Keys come out in insertion order. The Simulated values are computed when this is called,
         * while Error is a Guava view that joins each component's messages with newlines every
         * time it is read.
         */
        public Map<String, Map<?,String>> asDetailedHtml() {
            ImmutableMap.Builder<String, Map<?, String>> bl = ImmutableMap.builder();
            bl.put("Simulated", Maps.toMap(resultList, comp -> comp.createSimulationResultInfo()));
            bl.put("Error", Maps.transformValues(hasErrorMap, l->l.stream().collect(Collectors.joining("\n")))); // todo: better error formatting with &gt;&gt;
            bl.put("Failed", hasFailedMap);
            bl.put("Exceptions", runtimeExceptionsMap);
            return bl.build();
        }

    }

    // here is some HTML formatting

    //todo: move to external classes
    public static abstract class ABlock {

        public final String tag;

        public ABlock(String tag) {
            this.tag = tag;
        }

        public abstract String render();
    }

    public static class EBlock extends ABlock {

        /**
         * Children render in the order they were appended.
         */
        public final List<ABlock> elements = new ArrayList<>();

        public EBlock(String tag) {
            super(tag);
        }

        @Override
        public String render() {
            // For example, an html block holding TBlocks ("p","a") and ("p","b") renders as
            // "<html><p>a</p>\n<p>b</p></html>".
            final String ihtml = elements.stream().map(ABlock::render).collect(Collectors.joining("\n"));
            final String html = String.format("<%s>%s</%s>", tag, ihtml, tag);
            return html;
        }

        /**
         * fluent append (to allow chaining)
         */
        public EBlock append(ABlock... els) {
            for (ABlock el : els) {
                elements.add(el);
            }
            return this;
        }

        /**
         * fluent append (to allow chaining)
         */
        public EBlock append(List<ABlock> els) {
            elements.addAll(els);
            return this;
        }
    }

    public static class TBlock extends ABlock {

        public final String content;

        public TBlock(String tag, String content) {
            super(tag);
            this.content = content;
        }

        @Override
        public String render() {
            final String html = String.format("<%s>%s</%s>", tag, content, tag);
            return html;
        }

    }

}
