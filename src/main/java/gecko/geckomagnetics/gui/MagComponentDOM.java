/*
 * Converts magnetic components to and from an XML DOM tree. save writes core, winding and bobbin
 * data plus a cooling element under a caller-supplied element, and load reads such an element back
 * into a ComponentGeometry made of a core context, winding contexts and thermal data. Saving picks
 * a layout from the component's runtime class and loading picks one from the root tag name, so
 * each save routine's tag layout must match the lookups of its loader: saveInductor pairs with
 * loadInductorOrCMChoke, saveTransformer with loadTransformer, and saveInductorGeneral with
 * loadWindingContextCollection. Static helpers write and read the shared pieces (spacing, x-filar,
 * tape, bobbin pins) and fall back to null or defaults when an optional element is missing or
 * malformed.
 */
package gecko.geckomagnetics.gui;

import gecko.geckodb.GeckoDB;
import gecko.geckodb.GeneralDBRecord;
import gecko.geckomagnetics.BobbinDimensions;
import gecko.geckomagnetics.BobbinDimensionsAbsolute;
import gecko.geckomagnetics.BobbinDimensionsRelative;
import gecko.geckomagnetics.ComponentGeometry;
import gecko.geckomagnetics.ThermalData;
import gecko.geckomagnetics.WindPosParams;
import gecko.geckomagnetics.WindingAlignment;
import gecko.geckomagnetics.WindingArrangement;
import gecko.geckomagnetics.WindingContext;
import gecko.geckomagnetics.WindingPositioning;
import gecko.geckomagnetics.WindingPrimSecStrategy;
import gecko.geckomagnetics.WindingsTransformerStrategyContext;
import gecko.geckomagnetics.Workspace;
import gecko.geckomagnetics.cores.Core;
import gecko.geckomagnetics.cores.UniqueLeg;
import gecko.geckomagnetics.gui.cores.CoreContext;
import gecko.geckomagnetics.gui.cores.CoreGeometry;
import gecko.geckomagnetics.gui.guielements.DoubleRange;
import gecko.geckomagnetics.gui.guielements.IntegerRange;
import gecko.geckomagnetics.gui.windings.WindingContextCollection;
import gecko.geckomagnetics.magcomponent.AbstractWindingPlacementStrategy;
import gecko.geckomagnetics.magcomponent.AbstractWindingPlacementStrategyWithPosPararms;
import gecko.geckomagnetics.magcomponent.CMChoke;
import gecko.geckomagnetics.magcomponent.CentreLegTransformer;
import gecko.geckomagnetics.magcomponent.Inductor;
import gecko.geckomagnetics.magcomponent.InductorGeneral;
import gecko.geckomagnetics.magcomponent.InductorThreePhase;
import gecko.geckomagnetics.magcomponent.MagneticComponent;
import gecko.geckomagnetics.magcomponent.ToroidInductorWindingsPlacement;
import gecko.geckomagnetics.magcomponent.Transformer;
import gecko.geckomagnetics.magcomponent.TransformerWindingPlacement;
import gecko.geckomagnetics.magcomponent.UInductorSplit;
import gecko.geckomagnetics.magcomponent.UTransformerSplit;
import gecko.geckomagnetics.windings.BobbinPin;
import gecko.geckomagnetics.windings.BobbinPins;
import gecko.geckomagnetics.windings.Conductor;
import gecko.geckomagnetics.windings.RelativeValueHolder;
import gecko.geckomagnetics.windings.Winding;
import gecko.geckomagnetics.windings.WindingParallel;
import gecko.geckomagnetics.windings.WindingStrategyScripting;
import gecko.geckomagnetics.windings.WindingXFilar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * A DOM-based implementation managing all XML files.
 *
 */
public class MagComponentDOM extends ComponentDOM
{

	/**
	 * Component read by save and its helpers; saveCoreDimensions and the bobbin in
	 * saveInductorGeneral read this field rather than their argument, so callers pass the same
	 * component they gave the constructor. The load path never uses it.
	 */
	final MagneticComponent _magComp;

	/**
	 * Creates a new ComponentDOM for a given MagneticComponent instance.
	 *
	 * @param magComp
	 *            MagneticComponent to manage
	 */
	public MagComponentDOM(final MagneticComponent magComp)
	{
		_magComp = magComp;
	}

	/**
	 * Chooses the layout with instanceof tests tried in order, so the first match wins. Inductor,
	 * InductorThreePhase and CMChoke share the saveInductor layout, and CentreLegTransformer uses
	 * the general-inductor layout. The cooling element from _magComp.th is appended after
	 * whichever branch ran, and also when no branch matched.
	 */
	@Override
	public void save(final Element element)
	{
		final Core core = _magComp.core;
		if (_magComp instanceof InductorGeneral) {
			saveInductorGeneral(element, _magComp);
		} else if (_magComp instanceof Inductor || _magComp instanceof InductorThreePhase) {
			saveInductor(element, _magComp);
		} else if (_magComp instanceof CMChoke) {
			saveInductor(element, _magComp);
		} else if (_magComp instanceof Transformer) {
			saveTransformer(element, _magComp);
		} else if (_magComp instanceof CentreLegTransformer) {
			saveInductorGeneral(element, _magComp);
		}
		saveThermalModel(element, _magComp.th);
	}

	/**
	 * Saves a MagneticComponent to an XML element.
	 *
	 * @param element
	 *             the element to save to
	 */
	public void saveInductor(final Element element, final MagneticComponent magneticComponent)
	{
		// Writes the single-winding layout that loadInductorOrCMChoke reads: esr, core, then one
		// winding element holding turns, bobbin, phases, an optional theta, windingType, an
		// optional pattern and windingMaterial.
		final Document doc = element.getOwnerDocument();

		final Element Rdc = doc.createElement("esr");
	    // Index 0 of the array becomes the esr text and index 1 the tempC attribute.
	    final double RdcAndTemp[]=_magComp.getRDC();
		Rdc.setAttribute("tempC", Double.toString(RdcAndTemp[1]));
		Rdc.setTextContent(Double.toString(RdcAndTemp[0]));
		element.appendChild(Rdc);

		final Element core = saveCore(doc, magneticComponent);
		element.appendChild(core);

		final Element elwinding = doc.createElement("winding");
		// The name is left out for a "Custom" winding; loadWindingID gives -1 both for a missing
		// name and for "Custom", so the two forms load alike.
		if (!"Custom".equals(magneticComponent.winding.getDbName())) {
			elwinding.setAttribute("name", magneticComponent.winding.getDbName());
		}
		elwinding.setAttribute("caption", magneticComponent.winding.getCaption());
		// Turns are stored as a range whose min, max and default are all N; the loaders use only
		// the min.
		addRange(elwinding, "turns", magneticComponent.getN(), magneticComponent.getN(), magneticComponent.getN(), false);

		final Element elbobbin = saveBobbin(doc, magneticComponent);
		elwinding.appendChild(elbobbin);

		final Element numPhases = doc.createElement("phases");
		numPhases.setTextContent(Integer.toString(magneticComponent.getNumPhase()));
		elwinding.appendChild(numPhases);

		final AbstractWindingPlacementStrategy strat = magneticComponent._wStrat;

		if (strat instanceof ToroidInductorWindingsPlacement) {
			final double theta = ((ToroidInductorWindingsPlacement) strat).theta;
			final Element eltheta = doc.createElement("theta");
			// Theta is multiplied by the phase count before it is stored. loadInductorOrCMChoke
			// treats the stored value as radians and divides by the phase count again, so a stored
			// 2π with 3 phases loads as 2π/π·180/3 = 120.
			eltheta.setTextContent(Double.toString(theta * magneticComponent.getNumPhase()));
			elwinding.appendChild(eltheta);
		}

		final Element windingType = saveWindingType(doc, magneticComponent);
		elwinding.appendChild(windingType);

		// Only strategies that carry alignment, arrangement and positioning get a pattern element;
		// without one, loadInductorOrCMChoke has no pattern to read.
		if (magneticComponent._wStrat instanceof AbstractWindingPlacementStrategyWithPosPararms) {
			final AbstractWindingPlacementStrategyWithPosPararms wStrat = (AbstractWindingPlacementStrategyWithPosPararms) magneticComponent._wStrat;
			elwinding.appendChild(savePatternFromStrat(wStrat, doc));
		}

		add(elwinding, "windingMaterial", magneticComponent.winding.material.toString());

		element.appendChild(elwinding);
	}

	/**
	 * Serialize winding type
	 */
	public Element saveWindingType(final Document doc, final MagneticComponent magneticComponent) throws DOMException
	{
		final Element windingType = doc.createElement("windingType");
		windingType.setAttribute("name", magneticComponent.winding.getShapeName());

		Boolean windingSplit=false;// dummy set for not split

		// The split flag is only "yes" for UInductorSplit. loadWindingPattern treats only "yes"
		// as split.
		if(magneticComponent instanceof UInductorSplit) windingSplit=true;
		if(windingSplit){// true for split
			windingType.setAttribute("split", "yes");
		}else{
			windingType.setAttribute("split", "no");
		}

		final Element dimensions = doc.createElement("dimensions");
		windingType.appendChild(dimensions);

		// The LinkedHashMap keeps the winding parameters in their iteration order in the file. xd
		// and yd are skipped because saveSpacing writes them separately with their relative flag,
		// and loadSpacings reads them back from this same dimensions element.
		final Map<String, DoubleRange> windingRanges = new LinkedHashMap();
		for (final Map.Entry<String, Double> entry : magneticComponent.winding._parameters.entrySet()) {
			if ("xd".equals(entry.getKey()) || "yd".equals(entry.getKey())) {
				continue;
			}
			final DoubleRange range = new DoubleRange(entry.getValue());
			windingRanges.put(entry.getKey(), range);
		}
		saveRanges(dimensions, windingRanges);
		saveSpacing(dimensions, magneticComponent.winding.spacing);
		// Here x-filar, pins and tape are nested inside windingType, which is where
		// loadInductorOrCMChoke looks for them.
		saveXfilar(windingType, magneticComponent.winding);
		saveTerminals(windingType, magneticComponent.winding.terminals);
		saveTape(windingType, magneticComponent.winding.tape);
		return windingType;
	}

	/**
	 * Serialize winding
	 */
	public Element saveWinding(final Document doc, final Winding winding, final int turns, final double RdcAndTemp[]) throws DOMException
	{
		// Builds one winding element for the general layout. Unlike saveWindingType, this puts
		// x-filar, pins and tape directly under the winding element, which is where
		// loadWindingContextCollection reads them. The child order is esr, xfilar, pins, tape,
		// windingType, turns, windingMaterial.
		final Element elwinding = doc.createElement("winding");

		// Same esr encoding as saveInductor, using this winding's own resistance and temperature
		// pair.
		final Element Rdc = doc.createElement("esr");
		Rdc.setAttribute("tempC", Double.toString(RdcAndTemp[1]));
		Rdc.setTextContent(Double.toString(RdcAndTemp[0]));
		elwinding.appendChild(Rdc);

		final Element windingType = doc.createElement("windingType");
		windingType.setAttribute("name", winding.getShapeName());

		final Element dimensions = doc.createElement("dimensions");
		windingType.appendChild(dimensions);

		final Map<String, DoubleRange> windingRanges = new LinkedHashMap();
		for (final Map.Entry<String, Double> entry : winding._parameters.entrySet()) {
			final String key = entry.getKey();
			// xd and yd are left to saveSpacing, as in saveWindingType.
			if ("xd".equals(key) || "yd".equals(key)) {
				continue;
			}
			final DoubleRange range = new DoubleRange(entry.getValue());
			windingRanges.put(key, range);
		}
		saveRanges(dimensions, windingRanges);

		saveSpacing(dimensions, winding.spacing);
		saveXfilar(elwinding, winding);

		saveTerminals(elwinding, winding.terminals);
		saveTape(elwinding, winding.tape);

		elwinding.appendChild(windingType);
		saveRange(elwinding, "turns", turns);

		add(elwinding, "windingMaterial", winding.material.toString());
		elwinding.setAttribute("caption", winding.getCaption());
		// Unlike saveInductor, the name is written even when it is "Custom"; loadWindingID still
		// maps that to -1.
		elwinding.setAttribute("name", winding.getDbName());
		final WindingParallel par = winding.getWindingParallel();
		if (par != null) {
			// The attribute holds the parallel winding's name. The loader turns an absent
			// attribute (read as "") back into null.
			elwinding.setAttribute("parallelWinding", par.name);
		}
		if (winding.getCoreLeg() != null) {
			// Written only when the winding has a leg. loadLeg reads an absent attribute as no leg
			// and passes the text to UniqueLeg.valueOf.
			elwinding.setAttribute("leg", winding.getCoreLeg().toString());
		}
		return elwinding;
	}

	/**
	 * Serialize bobbin data
	 */
	private Element saveBobbin(final Document doc, final MagneticComponent magneticComponent) throws DOMException
	{
		final Element bobbin = doc.createElement("bobbin");
		if (!magneticComponent.bobbinName.isEmpty()) //Don't store empty bobbin names
		{
			bobbin.setAttribute("name", magneticComponent.bobbinName);
		}

		// What is written depends on the dimension class. Absolute dimensions store width and
		// height. Relative dimensions store the relative width gap and height plus
		// type="BobbinDimensionsRelative". Any other class, or null, falls back to the component's
		// wb and hb. loadBobbinDimensions uses the type attribute to choose the class and builds
		// absolute dimensions in every other case.
		final BobbinDimensions dims = magneticComponent._wStrat._bobbinDimensions;
		if (dims instanceof BobbinDimensionsAbsolute) {
			addRange(bobbin, "wb", ((BobbinDimensionsAbsolute) dims)._bobbinWidth);
			addRange(bobbin, "hb", ((BobbinDimensionsAbsolute) dims)._bobbinHeight);
		}

		if (dims instanceof BobbinDimensionsRelative) {
			addRange(bobbin, "wb", ((BobbinDimensionsRelative) dims)._relWidthGap);
			addRange(bobbin, "hb", ((BobbinDimensionsRelative) dims)._relHeight);
			bobbin.setAttribute("type", "BobbinDimensionsRelative");
		} else if (!(dims instanceof BobbinDimensionsAbsolute)) {

			addRange(bobbin, "wb", magneticComponent.wb);
			addRange(bobbin, "hb", magneticComponent.hb);
		}
		return bobbin;
	}

	/**
	 * Serialize core data
	 */
	public Element saveCore(final Document doc, final MagneticComponent magneticComponent) throws DOMException
	{
		final Element core = doc.createElement("core");
		final Core magCore = magneticComponent.core;
		// A "Custom" core gets no name attribute; loadCore turns a missing name into core id -1.
		if (!"Custom".equals(magCore.name)) {
			core.setAttribute("name", magCore.name);
		}

		final Element coreType = doc.createElement("coreType");
		coreType.setAttribute("name", magCore.getType().toString());
		core.appendChild(coreType);

		final Element dimensions = doc.createElement("dimensions");
		coreType.appendChild(dimensions);
		// The core element is passed as well so that stackedCores can be written directly under
		// core instead of inside dimensions.
		saveCoreDimensions(core, dimensions);
		add(core, "coreMaterial", magCore.material);

		//add string parameters as text elements
		for (final String key : magCore._stringParameterMap.keySet()) {
			final Element keyElement = doc.createElement(key);
			final String keyVAlue = magCore._stringParameterMap.get(key);
			keyElement.setAttribute("type", "text");
			keyElement.appendChild(doc.createCDATASection(keyVAlue));
			core.appendChild(keyElement);
		}
		return core;
	}

	/**
	 * Save winding pattern settings
	 */
	public Element savePatternFromStrat(final AbstractWindingPlacementStrategyWithPosPararms wStrat, final Document doc) throws DOMException
	{
		final Element pattern = doc.createElement("pattern");
		// Anything other than ALIGNED is saved as hexagonal. loadWindingPattern maps "square" back
		// to ALIGNED and every other value to HEXAGONAL.
		if (wStrat.windingAlignment == WindingAlignment.ALIGNED) {
			pattern.setAttribute("align", "square");
		} else {
			pattern.setAttribute("align", "hexagonal");
		}
		// A value with no case reaches assert false, which fails only when assertions are enabled.
		// Otherwise the attribute is omitted and the loader defaults it, to CONCENTRATED for
		// distribute and FROMBOTTOM for start.
		switch (wStrat.windingArrangement) {
			case CONTINUOUS:
				pattern.setAttribute("distribute", "continuous");
				break;
			case CONCENTRATED:
				pattern.setAttribute("distribute", "concentrated");
				break;
			case DISTRIBUTED:
				pattern.setAttribute("distribute", "distributed");
				break;
			default:
				assert false;
		}
		switch (wStrat.windingPositioning) {
			case FROMBOTTOM:
				pattern.setAttribute("start", "bottom");
				break;
			case FROMTOP:
				pattern.setAttribute("start", "top");
				break;
			default:
				assert false;
		}
		return pattern;
	}

	/**
	 * Serialize transformer (general) data
	 */
	public void saveTransformer(final Element element, final MagneticComponent magneticComponent)
	{
		// Writes the layout that loadTransformer reads: core, transformerStrategy, primaryWinding,
		// then secondaryWinding. The casts require a Transformer whose strategy is a
		// TransformerWindingPlacement; any other type throws ClassCastException.
		final Document doc = element.getOwnerDocument();
		final Transformer trafo = (Transformer) magneticComponent;
		final TransformerWindingPlacement strat = (TransformerWindingPlacement) trafo._wStrat;

		final Element core = saveCore(doc, magneticComponent);
		element.appendChild(core);

		final Element transformerStrategy = doc.createElement("transformerStrategy");
		// loadTransformer matches this text against VERTICAL, VERTICAL_INTERLEAVED, HORIZONTAL and
		// HORIZONTAL_INTERLEAVED and uses HORIZONTAL for anything else.
		add(transformerStrategy, "strategy", strat.primSecWindingStrategy);
		add(transformerStrategy, "layersPerInterleaved", strat.nrOfInterleavingLayers);
		add(transformerStrategy, "distanceBetweenPrimarySecondary", strat.distancePrimSec);
		element.appendChild(transformerStrategy);

		final Element elwindingprim = doc.createElement("primaryWinding");
		final Winding primary = trafo.getAllTransformerWindings().getPrimary();
		if (!"Custom".equals(primary.getDbName())) {
			elwindingprim.setAttribute("name", primary.getDbName());
		}
		elwindingprim.setAttribute("caption", primary.getCaption());
		element.appendChild(elwindingprim);
		saveRange(elwindingprim, "turns", trafo.getAllTransformerWindings().getTotalWindingsPrimary());

		// The bobbin is stored only under the primary winding, and loadTransformer reads it from
		// there.
		final Element bobbin = saveBobbin(doc, magneticComponent);
		elwindingprim.appendChild(bobbin);

		final Element windingType = doc.createElement("windingType");
		windingType.setAttribute("name", primary.getShapeName());

		Boolean windingSplit = false;// dummy set for not split

		// The split flag is "yes" only for UTransformerSplit. The same flag goes on both
		// windingType elements, and loadTransformer reads it from the primary's.
		if (magneticComponent instanceof UTransformerSplit) {
			windingSplit = true;
		}
		if (windingSplit) {// true for split
			windingType.setAttribute("split", "yes");
		} else {
			windingType.setAttribute("split", "no");
		}

		elwindingprim.appendChild(windingType);

		final Element dimensions = doc.createElement("dimensions");

		windingType.appendChild(dimensions);

		final Map<String, DoubleRange> primaryWindingRanges = new LinkedHashMap();
		// Every parameter of the primary goes into dimensions here, including any xd or yd
		// entries; no separate spacing elements are written for transformer windings.
		for (final Map.Entry<String, Double> entry : primary._parameters.entrySet()) {
			final DoubleRange range = new DoubleRange(entry.getValue());
			primaryWindingRanges.put(entry.getKey(), range);
		}
		saveRanges(dimensions, primaryWindingRanges);
		// Both windings get a pattern built from the same strategy, so loadTransformer can read it
		// from either one.
		if (magneticComponent._wStrat instanceof AbstractWindingPlacementStrategyWithPosPararms) {
			final AbstractWindingPlacementStrategyWithPosPararms wStrat = (AbstractWindingPlacementStrategyWithPosPararms) magneticComponent._wStrat;
			elwindingprim.appendChild(savePatternFromStrat(wStrat, doc));
		}

		final Winding secondary = trafo.getAllTransformerWindings().getSecondary();
		add(elwindingprim, "windingMaterial", primary.material.toString());

		//secondary
		final Element elwindingSec = doc.createElement("secondaryWinding");
		if (!"Custom".equals(secondary.getDbName())) {
			elwindingSec.setAttribute("name", secondary.getDbName());
		}
		elwindingSec.setAttribute("caption", secondary.getCaption());
		element.appendChild(elwindingSec);
		saveRange(elwindingSec, "turns", trafo.getAllTransformerWindings().getTotalNumberSecondary());

		final Element windingTypeSec = doc.createElement("windingType");
		windingTypeSec.setAttribute("name", secondary.getShapeName());

		if (windingSplit) {// true for split
			windingTypeSec.setAttribute("split", "yes");
		} else {
			windingTypeSec.setAttribute("split", "no");
		}

		elwindingSec.appendChild(windingTypeSec);

		final Element dimensionsSec = doc.createElement("dimensions");

		windingTypeSec.appendChild(dimensionsSec);

		final Map<String, DoubleRange> secondaryWindingRanges = new LinkedHashMap();
		for (final Map.Entry<String, Double> entry : secondary._parameters.entrySet()) {
			final DoubleRange range = new DoubleRange(entry.getValue());
			secondaryWindingRanges.put(entry.getKey(), range);
		}
		saveRanges(dimensionsSec, secondaryWindingRanges);
		if (magneticComponent._wStrat instanceof AbstractWindingPlacementStrategyWithPosPararms) {
			final AbstractWindingPlacementStrategyWithPosPararms wStrat = (AbstractWindingPlacementStrategyWithPosPararms) magneticComponent._wStrat;
			elwindingSec.appendChild(savePatternFromStrat(wStrat, doc));
		}

		add(elwindingSec, "windingMaterial", secondary.material.toString());
	}

	/**
	 * XML load routine, dispatching on the root element name
	 */
	public ComponentGeometry load(final Element element)
	{
		// The cooling and core elements are read before the root name is checked. Thermal data is
		// null when no cooling element exists, and that null is passed into the ComponentGeometry.
		// An unknown root name returns null.
		final GeckoDB db = Workspace.getInstance().getDb();
		final String rootElementName = element.getNodeName();
		final ThermalData th = loadThermalModel(element);
		final CoreContext cc = loadCore(element, db);
		final WindingContextCollection wcc;
		// inductorGeneral and inductorGeneralTransformer roots share the general wstrat layout.
		if ("inductorGeneral".equals(rootElementName)) {
			wcc = loadInductorGeneral(element, db);
		} else if ("inductorGeneralTransformer".equals(rootElementName)) {
			wcc = loadInductorGeneral(element, db);
		} else if ("inductor".equals(rootElementName) || rootElementName.equals("cm_choke")) {
			wcc = loadInductorOrCMChoke(element, db);
		} else if ("transformer".equals(rootElementName)) {
			wcc = loadTransformer(element, db);
		} else {
			return null;
		}
		loadThermalModel(element);
		return new ComponentGeometry(cc, wcc, th);
	}

	private WindingContextCollection loadInductorOrCMChoke(final Element element, final GeckoDB db)
	{
		// getElementsByTagName searches all descendants of the winding, so phases and theta are
		// found at any depth, and the first one in document order is used.
		final Element elwinding = getFirst(element, "winding");

		int numphases;
		// Any failure falls back to one phase: a missing element gives a null cast that then
		// throws, and non-numeric text fails to parse.
		try {
			final Element phases = (Element) elwinding.getElementsByTagName("phases").item(0);
			numphases = Integer.parseInt(phases.getTextContent());
		} catch (final Exception e) {
			Logger.getLogger(MagComponentDOM.class.getName()).log(Level.WARNING, "No phases set, assuming old file => setting to 1");
			numphases = 1;
		}

		double theta_comp;
		try {
			final Element phases = (Element) elwinding.getElementsByTagName("theta").item(0);
			theta_comp = Double.parseDouble(phases.getTextContent());
		} catch (final Exception e) {
			Logger.getLogger(MagComponentDOM.class.getName()).log(Level.WARNING, "No theta set, assuming old file => setting theta to 360/num_phases");
			// 2π turns into 360/numphases degrees after the conversion at the end of this method.
			theta_comp = 2.0 * Math.PI;
		}

		final int windingId = loadWindingID(elwinding, db);

		final IntegerRange windingTurns = getIntegerRange(elwinding, "turns");

		final Element bobbin = getFirst(elwinding, "bobbin");
		final BobbinDimensions bobbins = loadBobbinDimensions(bobbin);

		final Element elwindingType = getFirst(elwinding, "windingType");
		final int windingTypeId = loadWindingTypeId(elwindingType, db);
		final Element eldimensions = getFirst(elwindingType, "dimensions");

		final LinkedHashMap<String, DoubleRange> windingParametersActive = new LinkedHashMap<>();
		getRanges(eldimensions, windingParametersActive);

		final WindingContext wc = new WindingContext();
		wc.windingMaterialName = getString(elwinding, "windingMaterial");
		wc.windingId = windingId;
		wc.windingTypeId = windingTypeId;
		// Only the min of the turns range is used; saveInductor writes the same value for min, max
		// and default.
		wc.setNrTurns(windingTurns.min);
		wc.setWindingParametersActive(windingParametersActive);
		wc.spacing = loadSpacings(eldimensions);
		wc.xfilar = loadXfilar(elwindingType);
		wc.bobbinTerminals = loadTerminals(elwindingType);
		wc.tape = loadTape(elwindingType);
		final Element pattern = getFirst(elwinding, "pattern");
		final WindPosParams wpp = loadWindingPattern(pattern, elwindingType);
		// inductorLegacy wraps the single context; phases, bobbin, pattern and theta are then set
		// on the collection.
		final WindingContextCollection windingContexts = WindingContextCollection.inductorLegacy(wc);
		windingContexts.legacyPhases = numphases;
		windingContexts.bobbin = bobbins;
		windingContexts.windPosParams = wpp;
		// Converts the stored radians to degrees per phase, e.g. a stored π with 2 phases gives
		// π/π·180/2 = 90.
		windingContexts.theta = theta_comp / Math.PI * 180.0 / numphases;
		return windingContexts;
	}

	private int loadWindingTypeId(final Element windingType, final GeckoDB db)
	{
		int windingTypeId;
		try {
			final String id = windingType.getAttribute("id");
			final String name;
			if (id == null || id.isEmpty()) {
				name = windingType.getAttribute("name");
			} else {
				name = translateFromWindingTypeIdToName(Integer.parseInt(id));
			}
			if ("Litz Rectangular".equals(name.toString())) {
				windingTypeId = 5;
			} else {
				final GeneralDBRecord windingTypeRecord = db.getWindingTypeGeneralDBRecord(name);
				windingTypeId = (int) windingTypeRecord.getFieldData("ID");
			}
		} catch (final NumberFormatException e) {
			windingTypeId = 0;
		}
		return windingTypeId;
	}

	private int loadWindingID(final Element winding, final GeckoDB db)
	{
		int windingId;
		try {
			final String id = winding.getAttribute("id");
			final String name;
			if (id == null || id.isEmpty()) {
				name = winding.getAttribute("name");
			} else {
				name = translateFromWindingIdToName(Integer.parseInt(id));
			}
			if (name == null || name.isEmpty() || "Custom".equals(name)) {
				windingId = -1;
			} else {
				final GeneralDBRecord windingRecord = db.getWindingGeneralDBRecord(name);
				if (windingRecord == null) {
					windingId = -1;
				} else {
					windingId = (int) windingRecord.getFieldData("ID");
				}
			}
		} catch (final NumberFormatException e) {
			windingId = -1;
		}
		return windingId;
	}

	/**
	 * Load file pattern settings
	 */
	public WindPosParams loadWindingPattern(final Element elpattern, final Element windingType)
	{
		// getAttribute returns "" for an absent attribute, so a missing align, distribute or start
		// becomes HEXAGONAL, CONCENTRATED or FROMBOTTOM. All comparisons ignore case.
		final String align = elpattern.getAttribute("align");
		final String distribute = elpattern.getAttribute("distribute");
		final String start = elpattern.getAttribute("start");

		final WindingAlignment windingAlign;
		if ("square".equalsIgnoreCase(align)) {
			windingAlign = WindingAlignment.ALIGNED;
		} else {
			windingAlign = WindingAlignment.HEXAGONAL;
		}

		final WindingArrangement windingDistribute;
		if ("continuous".equalsIgnoreCase(distribute)) {
			windingDistribute = WindingArrangement.CONTINUOUS;
		} else if ("distributed".equalsIgnoreCase(distribute)) {
			windingDistribute = WindingArrangement.DISTRIBUTED;
		} else {
			windingDistribute = WindingArrangement.CONCENTRATED;
		}

		final WindingPositioning windingStart;
		if ("top".equalsIgnoreCase(start)) {
			windingStart = WindingPositioning.FROMTOP;
		} else {
			windingStart = WindingPositioning.FROMBOTTOM;
		}

		// A missing split attribute reads as "" from getAttribute, so it counts as not split. Only
		// an explicit "yes" gives true.
		final boolean windingSplit = "yes".equalsIgnoreCase(windingType.getAttribute("split"));

		final WindPosParams wpp = new WindPosParams(windingAlign, windingDistribute, windingStart, windingSplit);
		return wpp;
	}

	/**
	 * Load Transformer data from XML file, calling preferred used methods for winding and core data
	 */
	private WindingContextCollection loadTransformer(final Element element, final GeckoDB db)
	{
		loadCore(element, db);

		// Uses the first transformerStrategy element anywhere below element.
		final NodeList elements = element.getElementsByTagName("transformerStrategy");
		final Element strategy = (Element) elements.item(0);

		final String dist = getString(strategy, "distanceBetweenPrimarySecondary");
		final WindingsTransformerStrategyContext windingPrimSecStrategy = new WindingsTransformerStrategyContext();
		// Unparsable text gives a distance of 0.0, and the layer count below falls back to 1.
		try {
			final double value = Double.parseDouble(dist);
			windingPrimSecStrategy.setDistancePrimSec(value);
		} catch (final NumberFormatException nfe) {
			windingPrimSecStrategy.setDistancePrimSec(0.0);
		}
		final String noLayersInterleaved = getString(strategy, "layersPerInterleaved");
		try {
			final int value = Integer.parseInt(noLayersInterleaved);
			windingPrimSecStrategy.setNumberOfLayersPerInterleaved(value);
		} catch (final NumberFormatException nfe) {
			windingPrimSecStrategy.setNumberOfLayersPerInterleaved(1);
		}
		final String generalStartegy = getString(strategy, "strategy");
		// The strategy text must match the enum names exactly, including case; any other value
		// gives HORIZONTAL.
		switch (generalStartegy) {
			case "VERTICAL":
				windingPrimSecStrategy.setGeneralPrimSecStrategy(WindingPrimSecStrategy.VERTICAL);
				break;
			case "VERTICAL_INTERLEAVED":
				windingPrimSecStrategy.setGeneralPrimSecStrategy(WindingPrimSecStrategy.VERTICAL_INTERLEAVED);
				break;
			case "HORIZONTAL":
				windingPrimSecStrategy.setGeneralPrimSecStrategy(WindingPrimSecStrategy.HORIZONTAL);
				break;
			case "HORIZONTAL_INTERLEAVED":
				windingPrimSecStrategy.setGeneralPrimSecStrategy(WindingPrimSecStrategy.HORIZONTAL_INTERLEAVED);
				break;
			default:
				windingPrimSecStrategy.setGeneralPrimSecStrategy(WindingPrimSecStrategy.HORIZONTAL);
				break;
		}

		// prim
		final Element primaryWinding = getFirst(element, "primaryWinding");
		final int windingIdPrimary = loadWindingID(primaryWinding, db);
		final WindingContext primaryContext = new WindingContext();
		// As in the inductor path, only the min of the saved turns range is used.
		primaryContext.setNrTurns(getIntegerRange(primaryWinding, "turns").min);
		primaryContext.windingId = windingIdPrimary;
		final Element bobbin = getFirst(primaryWinding, "bobbin");
		final BobbinDimensions bobbins = loadBobbinDimensions(bobbin);
		final Element windingTypePrimary = getFirst(primaryWinding, "windingType");
		primaryContext.windingTypeId = loadWindingTypeId(windingTypePrimary, db);
		Element dimensions = getFirst(windingTypePrimary, "dimensions");
		getRanges(dimensions, primaryContext.getRanges());
		primaryContext.windingMaterialName = getString(primaryWinding, "windingMaterial");

		// sec
		final Element secondaryWinding = getFirst(element, "secondaryWinding");
		final WindingContext secondaryContext = new WindingContext();
		final int windingIdSecondary = loadWindingID(secondaryWinding, db);
		secondaryContext.setNrTurns(getIntegerRange(secondaryWinding, "turns").min);
		secondaryContext.windingId = windingIdSecondary;
		final Element windingTypeSecondary = getFirst(secondaryWinding, "windingType");
		final int windingTypeIdSecondary = loadWindingTypeId(windingTypeSecondary, db);
		dimensions = getFirst(windingTypeSecondary, "dimensions");
		getRanges(dimensions, secondaryContext.getRanges());
		secondaryContext.windingTypeId = windingTypeIdSecondary;
		final Element pattern = getFirst(secondaryWinding, "pattern");
		// The pattern is taken from the secondary winding but the split flag from the primary's
		// windingType. saveTransformer writes identical values for both, so the mix yields the
		// same result.
		final WindPosParams wpp = loadWindingPattern(pattern, windingTypePrimary);

		final String windingMaterialNameSecondary = getString(secondaryWinding, "windingMaterial");
		secondaryContext.windingMaterialName = windingMaterialNameSecondary;

		final List<WindingContext> contexts = new ArrayList<>();
		contexts.add(primaryContext);
		contexts.add(secondaryContext);
		// The turn counts are listed in primary, secondary order, matching the order of contexts.
		final Integer[] ns =
		{
			primaryContext.getNrTurns(), secondaryContext.getNrTurns()
		};
		final WindingContextCollection windingContexts = WindingContextCollection.trafoLegacy(Arrays.asList(ns), contexts, wpp, windingPrimSecStrategy);
		windingContexts.bobbin = bobbins;
		return windingContexts;
	}

	/**
	 * Loads Bobbin Dimensions from XML file
	 */
	protected BobbinDimensions loadBobbinDimensions(final Element bobbin)
	{
		// An absent name reads as "". The constructors take height before width, and each uses the
		// min of its range.
		final String bobbinName = bobbin.getAttribute("name");
		final String type = bobbin.getAttribute("type");

		final DoubleRange windingWB = getDoubleRange(bobbin, "wb");
		final DoubleRange windingHB = getDoubleRange(bobbin, "hb");
		final BobbinDimensions bobbinDimensions;
		if ("BobbinDimensionsRelative".equals(type)) {
			bobbinDimensions = new BobbinDimensionsRelative(windingHB.min, windingWB.min, bobbinName);
		} else {
			bobbinDimensions = new BobbinDimensionsAbsolute(windingHB.min, windingWB.min, bobbinName);
		}
		return bobbinDimensions;
	}

	/**
	 * Deserialize stacked cores
	 */
	private void saveCoreStackedRange(final Element core, final Map map)
	{
		// Reads stackedCores from the core element itself, where saveCoreDimensions writes it, and
		// adds it to map. A missing entry gives 1.0.
		map.put("stackedCores", getDoubleRange(core, "stackedCores", new DoubleRange(1.0)));//default 1 if stackedCores is missing
	}

	/**
	 * Save core dimensions
	 */
	private void saveCoreDimensions(final Element core, final Element dimensions)
	{
		final Core magCore = _magComp.core;
		// The rename map is inverted so that a parameter stored in the core under a map value is
		// saved under its key. For example, an entry a→b makes parameter b appear as a in the
		// file. If two keys share a value, the key iterated last wins.
		final Map<String, String> renameMap = _magComp.core.getRenamedParameters();
		final Map<String, String> invertedMap = new HashMap();
		for (final Map.Entry<String, String> entry : renameMap.entrySet()) {
			invertedMap.put(entry.getValue(), entry.getKey());
		}
		Map<String, DoubleRange> coreRanges = new LinkedHashMap();
		for (final Map.Entry<String, Double> entry : magCore._parameterMap.entrySet()) {
			final DoubleRange range = new DoubleRange(entry.getValue());
			// stackedCores goes directly under the core element, not into dimensions, which is
			// where saveCoreStackedRange reads it back.
			if ("stackedCores".equals(entry.getKey())) {
				addRange(core, entry.getKey(), range);
				continue;
			}
			String key = entry.getKey();
			if (invertedMap.containsKey(key)) {
				key = invertedMap.get(key);
			}
			coreRanges.put(key, range);
		}
		saveRanges(dimensions, coreRanges);
	}

	/**
	 * Deserialize core data
	 */
	private CoreContext loadCore(final Element element, final GeckoDB db)
	{
		// The core id is -1 when the name is missing or empty or the database has no record for
		// it.
		final Element core = getFirst(element, "core");
		final String coreName = core.getAttribute("name");
		final int coreID;
		if (coreName == null || coreName.isEmpty()) {
			coreID = -1;
		} else {
			final GeneralDBRecord coreRecord = db.getCoreGeneralDBRecord(coreName);
			if (coreRecord == null) {
				coreID = -1;
			} else {
				new CoreGeometry(coreRecord, db);
				coreID = (int) coreRecord.getFieldData("ID");
			}
		}
		final Element coreType = getFirst(core, "coreType");
		int coreTypeID;
		try {
			// A non-empty id attribute is translated to a name; otherwise the name attribute is
			// used. A name with no database record throws a RuntimeException naming it, which
			// aborts the load, while an unparsable id gives type id 0.
			final String id = coreType.getAttribute("id");
			final String name;
			if (id == null || id.isEmpty()) {
				name = coreType.getAttribute("name");
			} else {
				name = translateFromCoreTypeIdToName(Integer.parseInt(id));
			}
			final GeneralDBRecord coreTypeRecord = db.getCoreTypeGeneralDBRecord(name);
			if (coreTypeRecord == null) {
				throw new RuntimeException(name + " is not available in this gecko version!");
			}
			coreTypeID = (int) coreTypeRecord.getFieldData("ID");
		} catch (final NumberFormatException e) {
			coreTypeID = 0;
		}

		final Element dimensions = getFirst(coreType, "dimensions");
		final Map<String, DoubleRange> map = new LinkedHashMap<String, DoubleRange>();
		// The map holds the dimensions in file order, with stackedCores added last.
		getRanges(dimensions, map);
		saveCoreStackedRange(core, map);

		final Map<String, String> strmap = new LinkedHashMap<String, String>();
		strmap.putAll(loadCoreStringParameters(core));

		final CoreContext cc = CoreContext.fromFile(map, strmap);
		cc.setCoreMaterialName(getString(core, "coreMaterial"));
		cc.setCoreID(coreID);
		cc.setCoreTypeID(coreTypeID);
		return cc;
	}

	/**
	 * Deserialize core string parameters
	 */
	private LinkedHashMap<String, String> loadCoreStringParameters(final Element element)
	{
		final LinkedHashMap<String, String> stringParametersActive = new LinkedHashMap<String, String>();

		// Only direct children are scanned, so marked elements nested deeper are ignored. The
		// value is the first child node's value, which is the CDATA that saveCore writes. A marked
		// element with no children has a null first child and throws NullPointerException.
		final NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			final Node node = nodes.item(i);

			if (node instanceof Element) {
				final Element possibleTextElement = (Element) node;
				if ("text".equalsIgnoreCase(possibleTextElement.getAttribute("type"))) {
					final Node child = possibleTextElement.getFirstChild();
					stringParametersActive.put(possibleTextElement.getNodeName(), child.getNodeValue());
				}
			}
		}
		return stringParametersActive;
	}

	/**
	 * Serialize general inductor type
	 */
	private void saveInductorGeneral(final Element parent, final MagneticComponent singleComponentActive)
	{
		// Writes the layout that loadWindingContextCollection reads: core, then a wstrat element
		// holding windings, an optional script, the bobbin and an optional pattern.
		final Document doc = parent.getOwnerDocument();
		// get core from magnetic component
		final Element core = saveCore(doc, singleComponentActive);
		parent.appendChild(core);

		final Element elwstrat = doc.createElement("wstrat");
		final AbstractWindingPlacementStrategy wStrat = singleComponentActive._wStrat;
		final Element windings = doc.createElement("windings");
		// The turns iterator and the RDC row index advance together with each winding, so
		// numberOfTurns and getRDCs need at least as many entries as windings, in the same order.
		// Too few turns throws NoSuchElementException, and too few rows throws
		// ArrayIndexOutOfBoundsException.
		final Iterator<Integer> turns = wStrat.numberOfTurns.iterator();
		final double RDCs [][] = singleComponentActive.getRDCs();
		int i=0;
		for (final Winding w : wStrat.windings) {
			windings.appendChild(saveWinding(doc, w, turns.next(), RDCs[i]));
			i++;
		}
		elwstrat.appendChild(windings);
		// Only a WindingStrategyScripting gets a script element, stored as CDATA. The loader reads
		// the first script element's first child.
		if (wStrat instanceof WindingStrategyScripting) {
			final Element elscript = doc.createElement("script");
			elwstrat.appendChild(elscript);
			elscript.appendChild(doc.createCDATASection(((WindingStrategyScripting) wStrat).script));
		}
		// The bobbin comes from _magComp, not from singleComponentActive.
		elwstrat.appendChild(saveBobbin(doc, _magComp));

		if (wStrat instanceof AbstractWindingPlacementStrategyWithPosPararms) {
			// useLegacy="true" tells the loader that a pattern element is present; no other value
			// makes it read one.
			elwstrat.setAttribute("useLegacy", "true");
			final Element elpattern = savePatternFromStrat((AbstractWindingPlacementStrategyWithPosPararms) wStrat, doc);
			elwstrat.appendChild(elpattern);
		}

		parent.appendChild(elwstrat);
	}

	/**
	 * Load routine for general inductors and transformers
	 */
	private WindingContextCollection loadInductorGeneral(final Element element, final GeckoDB db)
	{
		// Kept separate so the inductorGeneral and inductorGeneralTransformer roots share one
		// entry point.
		final WindingContextCollection wcc = loadWindingContextCollection(element, db);
		return wcc;
	}

	/**
	 * Load winding context collection
	 */
	private WindingContextCollection loadWindingContextCollection(final Element element, final GeckoDB db)
	{
		final Element elwstrat = getFirst(element, "wstrat");
		final Element elwindings = getFirst(elwstrat, "windings");

		// getElementsByTagName returns every winding descendant in document order, so the contexts
		// keep the saved winding order.
		final NodeList winding_sub = elwindings.getElementsByTagName("winding");
		final List<WindingContext> ctxts = new ArrayList<>();
		for (int i = 0; i < winding_sub.getLength(); i++) {
			final Element winding = (Element) winding_sub.item(i);
			final int windingId = loadWindingID(winding, db);
			final Element elwindingType = getFirst(winding, "windingType");
			final int windingTypeId = loadWindingTypeId(elwindingType, db);
			final Element eldimensions = getFirst(elwindingType, "dimensions");
			final String caption = winding.getAttribute("caption");
			String parallel = winding.getAttribute("parallelWinding");
			// An absent attribute reads as "" and becomes null, meaning no parallel winding.
			if (parallel.isEmpty()) {
				parallel = null;
			}

			int nrWindingTurns;
			try {
				// Any failure while reading turns, whether a missing element or bad text, gives 1
				// turn.
				final IntegerRange windingTurns = getIntegerRange(winding, "turns");
				nrWindingTurns = windingTurns.min;
			} catch (final Exception e) {
				nrWindingTurns = 1;
			}

			final LinkedHashMap<String, DoubleRange> windingParametersActive = new LinkedHashMap<>();
			getRanges(eldimensions, windingParametersActive);

			final WindingContext wc = new WindingContext();
			wc.parallelWinding = parallel;
			wc.setCaption(caption);
			wc.xfilar = loadXfilar(winding);
			wc.bobbinTerminals = loadTerminals(winding);
			wc.tape = loadTape(winding);
			// The leg attribute holds a UniqueLeg constant name. An absent attribute reads as "",
			// which gives no leg.
			wc.leg = loadLeg(winding);
			wc.windingMaterialName = getString(winding, "windingMaterial");
			wc.windingId = windingId;
			wc.windingTypeId = windingTypeId;
			wc.spacing = loadSpacings(eldimensions);
			wc.setNrTurns(nrWindingTurns);
			wc.setWindingParametersActive(windingParametersActive);
			ctxts.add(wc);
		}

		boolean useLegacy = false;
		WindPosParams wpattern = null;
		// A pattern is read only when useLegacy is present and exactly "true"; otherwise
		// windPosParams stays null.
		if (elwstrat.hasAttribute("useLegacy") && "true".equals(elwstrat.getAttribute("useLegacy"))) {
			useLegacy = true;
			final Element elpattern = getFirst(elwstrat, "pattern");
			final Element elwtype = getFirst(elwstrat, "windingType");
			wpattern = loadWindingPattern(elpattern, elwtype);
		}
		final WindingContextCollection wcc = WindingContextCollection.n(ctxts, useLegacy);
		final Element bobbin = getFirst(elwstrat, "bobbin");
		wcc.bobbin = loadBobbinDimensions(bobbin);
		wcc.windPosParams = wpattern;
		final NodeList elscript = elwstrat.getElementsByTagName("script");
		// The script is the first child node of the first script element, which is the CDATA
		// written by saveInductorGeneral.
		if (elscript != null && elscript.getLength() > 0) {
			final Element s = (Element) elscript.item(0);
			final Node cdata = s.getFirstChild();
			wcc.script = cdata.getNodeValue();
		}

		return wcc;
	}

	/**
	 * Saves the thermal model.
	 */
	public void saveThermalModel(final Element element, final ThermalData th)
	{
		// Numbers are written with string concatenation, which gives Double.toString text, and
		// loadThermalModel parses them back with Double.parseDouble.
		final Document doc = element.getOwnerDocument();
		final Element thermal = doc.createElement("cooling");
		thermal.setAttribute("type", th.convectionType.saveString());

		final Element ambientTempElement = doc.createElement("ambientTemp");
		ambientTempElement.appendChild(doc.createTextNode("" + th.ambientTemp));
		thermal.appendChild(ambientTempElement);

		final Element airSpeedElement = doc.createElement("airSpeed");
		airSpeedElement.appendChild(doc.createTextNode("" + th.airSpeed));
		thermal.appendChild(airSpeedElement);

		final Element gravElement = doc.createElement("gravityOrientation");
		gravElement.appendChild(doc.createTextNode("" + th.orientation.saveString()));
		thermal.appendChild(gravElement);

		final Element airFlowDirElement = doc.createElement("airFlowDirection");
		airFlowDirElement.appendChild(doc.createTextNode("" + th.forcedAirFlow.saveString()));
		thermal.appendChild(airFlowDirElement);

		for (final Map.Entry<ThermalData.Sides, ThermalData.ThermalProperties> entry : th.rthMap.entrySet()) {
			final Element convElement = doc.createElement("convectionSide");
			convElement.setAttribute("name", entry.getKey().saveString());

			// A side that is not exposed stores its rth number. An exposed side stores the literal
			// "Exposed", which loadThermalModel maps to ThermalProperties.exposed.
			if (entry.getValue().notExposed) {
				convElement.setTextContent("" + entry.getValue().rth);
			} else {
				convElement.setTextContent("Exposed");
			}
			thermal.appendChild(convElement);
		}

		// A DOM node has one parent, so appending ambientTempElement again moves that same node to
		// the end of cooling rather than adding a second copy.
		thermal.appendChild(ambientTempElement);
		element.appendChild(thermal);
	}

	/**
	 * loads the thermal model in a file
	 */
	public ThermalData loadThermalModel(final Element element)
	{
		// Returns null when no cooling element exists anywhere below element.
		final NodeList coolingElements = element.getElementsByTagName("cooling");
		if (coolingElements == null || coolingElements.getLength() == 0) {
			return null;
		}

		final Element coolingElement = (Element) coolingElements.item(0);
		final String coolingType = coolingElement.getAttribute("type");
		final ThermalData.Convection convection = ThermalData.Convection.fromSaveString(coolingType);

		final double ambientTemp = Double.parseDouble(coolingElement.getElementsByTagName("ambientTemp").item(0).getTextContent());
		final ThermalData.Orientation gravOrientation = ThermalData.Orientation.fromSaveString(coolingElement.getElementsByTagName("gravityOrientation").item(0).getTextContent());
		// Starts from the full default side map, and each saved convectionSide then replaces the
		// entry for its side.
		final Map<ThermalData.Sides, ThermalData.ThermalProperties> rthMap = ThermalData.getFullMap();
		//override the default exposition with the sides stored in the file
		final NodeList nl = coolingElement.getElementsByTagName("convectionSide");
		for (int i = 0; i < nl.getLength(); i++) {
			final Element exposition = (Element) nl.item(i);
			final ThermalData.Sides side = ThermalData.Sides.fromString(exposition.getAttribute("name"));
			final ThermalData.ThermalProperties tp;
			if ("Exposed".equals(exposition.getTextContent())) {
				tp = ThermalData.ThermalProperties.exposed(side);
			} else {
				final double rThValue = Double.parseDouble(exposition.getTextContent());
				tp = ThermalData.ThermalProperties.unexposed(side, rThValue);
			}
			rthMap.put(side, tp);
		}

		double airSpeed = 0;
		ThermalData.ForcedFlow airFlowOrientation = ThermalData.ForcedFlow.FRONTBACK;

		// airSpeed and airFlowDirection are read only when the type attribute is exactly "FORCED";
		// otherwise the speed stays 0 and the flow stays FRONTBACK.
		if ("FORCED".equals(coolingType)) {
			airSpeed = Double.parseDouble(coolingElement.getElementsByTagName("airSpeed").item(0).getTextContent());
			airFlowOrientation = ThermalData.ForcedFlow.fromSaveString(coolingElement.getElementsByTagName("airFlowDirection").item(0).getTextContent());
		}

		return new ThermalData(airSpeed, ambientTemp, airFlowOrientation, gravOrientation, convection, rthMap);
	}

	/**
	 * Writes xd then yd as children of dimensions, where loadSpacings reads them.
	 */
	private static void saveSpacing(final Element dimensions, final Winding.WindingSpacing spacing)
	{
		final Document doc = dimensions.getOwnerDocument();
		final Element elxd = doc.createElement("xd");
		nodeFromRelativeValue(spacing.xd, elxd);
		final Element elyd = doc.createElement("yd");
		nodeFromRelativeValue(spacing.yd, elyd);
		dimensions.appendChild(elxd);
		dimensions.appendChild(elyd);
	}

	private static void nodeFromRelativeValue(final RelativeValueHolder xd, final Element el)
	{
		// The raw value is the text. relative="true" is added only for relative values, and
		// fixed="true" is always added. loadRelativeValue checks only whether relative is present,
		// not its value.
		final Text value = el.getOwnerDocument().createTextNode("" + xd.rawvalue);
		if (xd.relative) {
			el.setAttribute("relative", "true");
		}
		el.setAttribute("fixed", "true");
		el.appendChild(value);
	}

	private Winding.WindingSpacing loadSpacings(final Element eldimensions)
	{
		final RelativeValueHolder xd = loadRelativeValue(eldimensions, "xd");
		final RelativeValueHolder yd = loadRelativeValue(eldimensions, "yd");
		return new Winding.WindingSpacing(xd, yd);
	}

	private RelativeValueHolder loadRelativeValue(final Element eldimensions, final String name)
	{
		RelativeValueHolder xd;
		// Any RuntimeException, such as a missing element or unparsable text, gives an absolute
		// value of 0.0.
		try {
			final Element elxd = getFirst(eldimensions, name);
			final String value = elxd.getTextContent();
			final double dval = Double.parseDouble(value);
			if (elxd.hasAttribute("relative")) //relative flag set => relative value
			{
				xd = RelativeValueHolder.relative(dval);
			} else {
				xd = RelativeValueHolder.absolute(dval);
			}
		} catch (final java.lang.RuntimeException e) {
			xd = RelativeValueHolder.absolute(0.0);
		}
		return xd;
	}

	private WindingXFilar.XFilarDirection loadXfilar(final Element winding)
	{
		// Returns null, meaning no x-filar, when the element is missing or n does not parse. Any
		// direction other than "horizontal", in any case, counts as not horizontal.
		try {
			final Element elxfilar = getFirst(winding, "xfilar");
			final String atdirection = elxfilar.getAttribute("direction");
			final String atn = elxfilar.getAttribute("n");
			final int n = Integer.parseInt(atn);
			final boolean horizontal = "horizontal".equalsIgnoreCase(atdirection);
			return WindingXFilar.XFilarDirection.create(n, horizontal);
		} catch (final Exception ex) {
			return null;
		}
	}

	// Loads the core leg a winding is placed on
	private UniqueLeg loadLeg(final Element winding)
	{
		// Surrounding whitespace is trimmed. A name that matches no UniqueLeg constant makes
		// valueOf throw IllegalArgumentException.
		final String legName = winding.getAttribute("leg");
		if (legName.trim().isEmpty()) {
			return null;
		}
		return UniqueLeg.valueOf(legName.trim());
	}

	private static void saveXfilar(final Element elwinding, final Winding winding)
	{
		final Document doc = elwinding.getOwnerDocument();

		// Only a WindingXFilar gets an xfilar element; loadXfilar returns null for the others.
		if (winding instanceof WindingXFilar) {
			final Element elxfilar = doc.createElement("xfilar");
			elxfilar.setAttribute("direction", ((WindingXFilar) winding).direction.name);
			elxfilar.setAttribute("n", String.valueOf(((WindingXFilar) winding).direction.n));
			elwinding.appendChild(elxfilar);
		}
	}

	private static void saveTape(final Element elwinding, final Winding.WindingTape tape)
	{
		// A null tape writes nothing, and loadTape then returns null.
		if (tape != null) {
			final Document doc = elwinding.getOwnerDocument();
			final Element eltape = doc.createElement("tape");
			eltape.setAttribute("layers", Integer.toString(tape.layers));
			eltape.setTextContent(Double.toString(tape.thickness));
			elwinding.appendChild(eltape);
		}
	}

	private static Winding.WindingTape loadTape(final Element elwinding)
	{
		// Any failure, such as a missing tape element or unparsable layers or thickness, gives
		// null.
		try {
			final Element eltape = getFirst(elwinding, "tape");
			return new Winding.WindingTape(
					Integer.parseInt(eltape.getAttribute("layers")),
					Double.parseDouble(eltape.getTextContent()));
		} catch (final Exception e) {
			return null;
		}
	}

	private static BobbinPins loadTerminals(final Element elwindingType)
	{
		// Needs pins with both start and end children; any failure gives null.
		try {
			final Element elterminals = getFirst(elwindingType, "pins");
			final Element elstart = getFirst(elterminals, "start");
			final Element elend = getFirst(elterminals, "end");
			return new BobbinPins(loadTerminal(elstart), loadTerminal(elend));
		} catch (final Exception e) {
			return null;
		}
	}

	private static BobbinPin loadTerminal(final Element terminal)
	{
		final String name = terminal.getTextContent();
		final Conductor.GeomDirection dir;
		// "in" maps to INTOPLANE and "top" to TOP; every other value, including a missing
		// attribute, gives OUTOFPLANE or BOTTOM. These strings match the ones saveTerminal writes.
		if ("in".equals(terminal.getAttribute("dir"))) {
			dir = Conductor.GeomDirection.INTOPLANE;
		} else {
			dir = Conductor.GeomDirection.OUTOFPLANE;
		}
		final BobbinPin.BobbinSide side;
		if ("top".equals(terminal.getAttribute("side"))) {
			side = BobbinPin.BobbinSide.TOP;
		} else {
			side = BobbinPin.BobbinSide.BOTTOM;
		}
		return new BobbinPin(name, dir, side);
	}

	private static void saveTerminals(final Element windingType, final BobbinPins terminals)
	{
		// Writes start then end under one pins element, which loadTerminals reads back by name.
		final Document doc = windingType.getOwnerDocument();
		final Element elterminals = doc.createElement("pins");
		saveTerminal("start", elterminals, terminals.start);
		saveTerminal("end", elterminals, terminals.end);
		windingType.appendChild(elterminals);
	}

	private static void saveTerminal(final String name, final Element elterminals, final BobbinPin pin)
	{
		final Document doc = elterminals.getOwnerDocument();
		final Element elstart = doc.createElement(name);
		elstart.setTextContent(pin.name);

		final String dir;
		// Mirrors loadTerminal: INTOPLANE is written as "in" and anything else as "out"; BOTTOM is
		// written as "bottom" and anything else as "top".
		if (pin.dir == Conductor.GeomDirection.INTOPLANE) {
			dir = "in";
		} else {
			dir = "out";
		}
		final String side;
		if (pin.side == BobbinPin.BobbinSide.BOTTOM) {
			side = "bottom";
		} else {
			side = "top";
		}
		elstart.setAttribute("dir", dir);
		elstart.setAttribute("side", side);
		elterminals.appendChild(elstart);
	}
}
