/*
 * A Swing form for picking a magnetic core shape and editing its dimensions as value ranges,
 * together with a stacked-core count, an air-gap leg choice and a JavaScript snippet. Loading a
 * core runs setCore, then refresh, which maps the shape's parameters onto twelve reusable rows in
 * prepareInputFields and writes the values in refreshCoreParameters. Edits reach propertyChange
 * and then updateModel, which notifies the registered consumers and stores the edit in the shared
 * defaults map or in the variable-gap memory. The emit flag silences notifications while the code
 * itself changes widgets; each method saves it and puts it back afterwards. saveToWorkspace and
 * loadFromWorkspace convert the form to and from a CoreContext, and mergeGuiParams expands the
 * ranges into every combination of geometries.
 */
package gecko.geckomagnetics.gui.cores;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import gecko.geckodb.xmlParserCoreShape.Dimension;
import gecko.geckomagnetics.CoreLeg;
import gecko.geckomagnetics.cores.CoreType;
import gecko.geckomagnetics.gui.Bobbins;
import gecko.geckomagnetics.gui.DesignSwitch;
import gecko.geckomagnetics.gui.guielements.DimensionField;
import gecko.geckomagnetics.gui.guielements.DoubleRange;
import gecko.geckomagnetics.gui.guielements.JavaScriptPanel;
import gecko.geckomagnetics.gui.guielements.PanelField;
import gecko.geckomagnetics.gui.guielements.RangeInputPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Receives "doubleRange" property events from its range inputs as a PropertyChangeListener. As a
 * Consumer of CoreGeometry, every accepted geometry goes straight to setCore.
 */
public class CoreSpecificationPanel extends javax.swing.JPanel implements DesignSwitch, PropertyChangeListener, Consumer<CoreGeometry> {

	private static final Logger LOGGER = Logger.getLogger(CoreSpecificationPanel.class.getName());

	// context flags
        private boolean modelComponent = true;
	/**
	 * True when the selected shape can be stacked. In multi-core design mode it is true if any of
	 * the given shapes can be stacked. prepareInputFields reads it to decide whether the
	 * stacked-cores row is editable and whether it is saved.
	 */
	private boolean stackable;
        /**
         * Set for geometries whose id is -1. It enables the shape box, the save button and the
         * dimension fields, and it makes updateModel write edits back into the defaults map
         * instead of only remembering variable gaps.
         */
        private boolean custom;

	// GUI elements
	private RangeInputPanel jRangeStackedCoresInput;
	/**
	 * Row i of the form is made of rangeInputs[i], labelInputs[i] and labelPanelInputs[i]. The
	 * three arrays must stay the same length and in the same order, because prepareInputFields and
	 * setFieldsVisibility index all three together.
	 */
	private RangeInputPanel[] rangeInputs;
	private JLabel[] labelInputs;
	private JPanel[] labelPanelInputs;
        /**
         * The header defines setNewAirGap as a thin wrapper around core.setAirGap. The default
         * body calls it with gap size 1 and posY at -10, -5, 0, 5 and 10, so it places five
         * centre-leg gaps. The panel is added and wired to emitChange in addJSPane.
         */
        JavaScriptPanel javaScriptPanel = new JavaScriptPanel("core", 
        "// <editor-fold defaultstate=\"collapsed\" desc=\"JavaScript Header definitions\">\n" +
        	"/** Insert a new airgap into the core. Currently, this feature is only\n" +
                "* supported for UU-Multigap and EE-Multigap cores.\n" +
                "* @param {string} coreLeg String which defines the leg placement of the new airgap. Possible values are:\n" +
                "* 'LEFT', 'CENTER', 'RIGHT', 'LEFT_AND_RIGHT' and 'ALL'. Depending on the current core shape, not all of the\n" +
                "* values are applicable. 'ALL' means that the given airgap will be applied to all available core legs\n" +
                "* at the given y-Position.\n" +
                "* @param {number} gapSize Airgap size given in millimeters\n" +
                "* @param {number} gapPos Y-Position of the new air gap in millimeters, where y=0 is in the middle of the winding window.\n" +
                "* @example <caption>setAirGap('CENTER',1,0);\n" +
                "*/\n" +
            	"\n" +
                "setNewAirGap = function (coreLeg, gapSize, gapPos) {\n" +
                		"\tcore.setAirGap(coreLeg, gapSize, gapPos);\n" +
                "}" +
                "// </editor-fold>\n", 
                "gapSize = 1;\n" +
                "for(posY = -10; posY <= 10; posY += 5) {\n" +
		      "\tsetNewAirGap('CENTER', gapSize, posY);\n" +
	            "}\n");

        /**
         * Contains user Inputs.
         */
        public LinkedHashMap<String, PanelField> inputFields = new LinkedHashMap<>();
	/**
	 * Holds one geometry per core type, shown whenever that shape is picked. saveCustomValues
	 * replaces an entry with the user's edited values, so returning to the shape later brings
	 * those edits back.
	 */
	private final Map<CoreType, CoreGeometry> defaults;
        /**
         * Remembers the last minimum of each variable-gap parameter, keyed by symbol.
         * saveVarParams fills it for non-custom cores, and refreshCoreParameters reads it back,
         * falling back to 0.001, or to 1.0 for symbols starting with "n".
         */
        private final Map<String, Double> vargaps = new HashMap<>();
	/**
	 * Maps each symbol to its dimension field with its current value and type. setCore assigns the
	 * core's own map, so the panel and the geometry share one map object.
	 */
	private Map<String, DimensionField> coreParamValues = new LinkedHashMap<>();
        /**
         * Maps each symbol to its display name in row order. prepareInputFields walks it to decide
         * which symbol takes which row.
         */
        private Map<String, String> coreParamNames = new LinkedHashMap<>();
	/**
	 * Gate for outgoing notifications. It stays false during construction and during programmatic
	 * updates, so only real user edits reach propertyChange and emitChange.
	 */
	private boolean emit;
        /**
         * Set when the user picks a new shape from the box. It is read and cleared by
         * resetCoreView().
         */
        private boolean resetCoreView = false;

	/**
	 * Builds the form and loads the default core of the first shape. The steps must run in this
	 * order: widgets first, then the row arrays, then the shape list. Filling the box can already
	 * trigger setCore, and setCore needs the arrays.
	 */
	public CoreSpecificationPanel(Map<CoreType, CoreGeometry> defaults, List<CoreShape> coreTypesDBList) {
            
                // Keeps the initial loading below from notifying anyone. No listener has been
                // registered yet, so there is nobody to tell.
                emit = false;

		this.defaults = defaults;

		initComponents();

		// safety casting so that component types are known
		RangeInputPanel jRangeCoreInput1 = (RangeInputPanel) jPanelCoreInput1;
		RangeInputPanel jRangeCoreInput2 = (RangeInputPanel) jPanelCoreInput2;
		RangeInputPanel jRangeCoreInput3 = (RangeInputPanel) jPanelCoreInput3;
		RangeInputPanel jRangeCoreInput4 = (RangeInputPanel) jPanelCoreInput4;
                RangeInputPanel jRangeCoreInput5 = (RangeInputPanel) jPanelCoreInput5;
		RangeInputPanel jRangeCoreInput6 = (RangeInputPanel) jPanelCoreInput6;
		RangeInputPanel jRangeCoreInput7 = (RangeInputPanel) jPanelCoreInput7;
		RangeInputPanel jRangeCoreInput8 = (RangeInputPanel) jPanelCoreInput8;
                RangeInputPanel jRangeCoreInput9 = (RangeInputPanel) jPanelCoreInput9;
		RangeInputPanel jRangeCoreInput10 = (RangeInputPanel) jPanelCoreInput10;
		RangeInputPanel jRangeCoreInput11 = (RangeInputPanel) jPanelCoreInput11;
		RangeInputPanel jRangeCoreInput12 = (RangeInputPanel) jPanelCoreInput12;
		jRangeStackedCoresInput = (RangeInputPanel) jPanelStackedCoresInput;
                
                // The array order fixes which widget shows which parameter: prepareInputFields
                // hands out rows in parameter order starting at index 0.
                rangeInputs = new RangeInputPanel[]{jRangeCoreInput1, jRangeCoreInput2, jRangeCoreInput3,
                    jRangeCoreInput4, jRangeCoreInput5, jRangeCoreInput6, jRangeCoreInput7, jRangeCoreInput8,
                    jRangeCoreInput9, jRangeCoreInput10, jRangeCoreInput11, jRangeCoreInput12};
		labelInputs = new JLabel[]{jLabelInput1, jLabelInput2, jLabelInput3,
                                           jLabelInput4, jLabelInput5, jLabelInput6,
                                           jLabelInput7, jLabelInput8, jLabelInput9,
                                           jLabelInput10, jLabelInput11, jLabelInput12};
                labelPanelInputs = new JPanel[]{jPanelLabelInput1, jPanelLabelInput2,
                    jPanelLabelInput3, jPanelLabelInput4, jPanelLabelInput5,
                    jPanelLabelInput6, jPanelLabelInput7, jPanelLabelInput8,
                    jPanelLabelInput9, jPanelLabelInput10, jPanelLabelInput11, jPanelLabelInput12};
                // With Swing's default model, adding the first item to an empty box selects it and
                // fires the item listener. So a default core may already be loaded during this
                // call.
                initCoreTypesComboList(coreTypesDBList);
                // preset first element in core combo box
                if (jComboBoxCoreType.getItemCount() != 0) {
                    jComboBoxCoreType.setSelectedIndex(0);
                }
                // load the default core of the selected shape
                setCore(null);
                // Listeners are attached only after the initial load, so setting up the fields
                // does not come back as change events.
                addListeners();
                // From here on, range edits and script edits are passed on to the registered
                // consumers.
                emit = true;
                addJSPane();
                jLabelFixed.setVisible(false);
                //FIXME: unlock when 'save to DB' support is there 
                jButSaveInDB.setVisible(false);
	}

	private void addListeners() {
            // Each of the twelve parameter rows reports range changes under the "doubleRange"
            // property to propertyChange.
            for (RangeInputPanel rI : rangeInputs) {
                rI.addPropertyChangeListener("doubleRange", this);
            }
            jRangeStackedCoresInput.addPropertyChangeListener("doubleRange", this);
            // Changing the air-gap leg choice also saves and emits the model.
            // createStringParameters then records the new leg.
            jCbAirgapSpread.addActionListener(event -> {
                updateModel();
            });
	}

        /**
         * Prepares the leg parameter for saving.
         * @return the name of the selected core leg
         */
        private String getLeg() {
            // Index 0 is "Center Leg" and index 1 is "All Legs", as set up in initComponents. Any
            // index other than 0, including -1 when nothing is selected, therefore yields ALL.
            int selection = jCbAirgapSpread.getSelectedIndex();
            if(selection == 0)
                return CoreLeg.CENTER.name();
            else
                return CoreLeg.ALL.name();
        }

        /**
         * Builds the extra text parameters saved with a geometry. "airGapLegs" is added only while
         * the leg choice is visible, and "coreScript" only when the shape supports a script. If
         * both apply, the result holds the leg name and then the script text, in that order.
         */
        private Map<String, String> createStringParameters() {
            LinkedHashMap returnValue = new LinkedHashMap<>();
            if(jCbAirgapSpread.isVisible())
                returnValue.put("airGapLegs", getLeg());
            if(getSelectedShape().coreType.hasCoreScript()) {
                String customString = javaScriptPanel.getCustomSniplet();
                returnValue.put("coreScript", customString);

            } 
            
            return returnValue;
        }

    private void addJSPane() {
        // The script panel lives inside the titled container that prepareInputFields shows or
        // hides for each shape.
        javaPanelContainer.add(javaScriptPanel);
        // Script edits are sent through emitChange, so they are dropped while emit is false.
        javaScriptPanel.register(this::emitChange);
    }

    private final void initCoreTypesComboList(List<CoreShape> coreTypesDBList) {
            // Cylinder shapes are held back and appended after the loop, so they end up last. For
            // example, the list [Cylinder A, EE, UU] shows as EE, UU, Cylinder A.
            jComboBoxCoreType.removeAllItems();
            CoreShape cylRoundBlock = null;
            for (int i = 0; i < coreTypesDBList.size(); i++) {
                CoreShape dbCoreType = coreTypesDBList.get(i);
                if (dbCoreType.toString().startsWith("Cylinder")) {
                    cylRoundBlock = dbCoreType;
                } else {
                    jComboBoxCoreType.addItem(dbCoreType);
                }
            }
            if (cylRoundBlock != null) {
                jComboBoxCoreType.addItem(cylRoundBlock);
            }
        }

        /**
         *
         * @param model if true the core parameters will be fixed. Otherwise user can define ranges. 
         */
        @Override
        public void setModelInductorOption(boolean model) {
                // Turns notifications off while the fields are rebuilt for the new mode. It
                // restores the caller's value instead of setting true, so a call made inside
                // another update does not switch notifications back on too early.
                boolean previous = emit;
                emit = false;
                this.modelComponent = model;
                refresh();
                emit = previous;
        }
    
	public CoreShape getSelectedShape() {
		// Returns null when the box is empty. The cast relies on the box holding only CoreShape
		// items, as initCoreTypesComboList puts there.
		return (CoreShape) jComboBoxCoreType.getSelectedItem();
	}

	private void setEditable(boolean editable, boolean fixedEnabled, boolean stackEditable) {
            
	}

    /**
     * Shows the combined parameters of several cores at once. Entries with the same symbol are
     * overwritten by the later core in the list. With more than one core, custom stays false and
     * stacking is allowed if any shape allows it.
     */
    public void setCoreDesignMode(List<CoreGeometry> cores) {
        boolean previous = emit;
        emit = false;
        setAirGapLegSelectionVisible(false);
        stackable = false;
        custom = false;
        //get all parameters and whether we can edit them
        coreParamNames = new LinkedHashMap<>();
        coreParamValues = new LinkedHashMap<>();
        for (CoreGeometry core : cores) {
            this.coreParamNames.putAll(core.coreShape.dimensions);
            this.coreParamValues.putAll(core.dimensions);
            if (core.coreShape.stackable) {
                this.stackable = true;
            }
        }
        // For a single core, its own stackable flag and its id decide. For example, one core with
        // id -1 becomes editable as custom.
        if (cores.size() == 1) {
            CoreGeometry core = cores.get(0);
            this.stackable = core.coreShape.stackable;
            custom = core.id == -1;
        }
        refresh();
        emit = previous;
    }

    private void refresh() {
        // The shape box and the save button can be used only for custom cores; cores from the list
        // stay locked to their shape.
        jComboBoxCoreType.setEnabled(custom);
        jButSaveInDB.setEnabled(custom);
        // prepareInputFields must run first, because it rebuilds inputFields, and
        // refreshCoreParameters then fills exactly those rows.
        prepareInputFields();
        refreshCoreParameters();
    }
    
    /**
     * Shows each parameter as one point range with min and max both set to its current value. For
     * a custom core the fields become editable, and outside model mode the fixed option is offered
     * too. The stackedCores row is skipped because prepareInputFields already set it up.
     */
    private void refreshCoreParameters() {
            boolean oldPropChange = emit;
            emit = false;
            //show fixed and variable parameters for core design
            for (Map.Entry<String, PanelField> entry : inputFields.entrySet()) {
                String key = entry.getKey();
                if ("stackedCores".equals(key)) {
                    continue;
                }
                PanelField field = entry.getValue();
                // Every row key in inputFields other than stackedCores is expected to have an
                // entry here. Rows are built from coreParamNames, so both maps must cover the same
                // symbols.
                DimensionField dim = coreParamValues.get(key);

                final RangeInputPanel rangeInput = field.rangeInput;
                rangeInput.setMin(dim.valueOfSymbol);
                rangeInput.setMax(dim.valueOfSymbol);
                rangeInput.setType(2);
                // TODO: does not fit in general since parameters have different units over time!
                rangeInput.setUnit("mm");
                
                // init the number fields editable 
                rangeInput.setEditable(custom);
                // The fixed/variable choice is offered only for custom cores outside model mode.
                rangeInput.setFixedOptionEnabled(custom && !modelComponent); 

                // preselect the fixed option
                rangeInput.setFixed(true);
                
                // variable gap parameters stay editable, and outside of model
                // mode the user may choose to fix or vary them
                if (dim.type == Dimension.Type.VARIABLE_GAP) {
                    // Variable-gap parameters stay editable even for cores from the list, so a gap
                    // can be tuned on a fixed core. The minimum comes from the value remembered
                    // for that symbol.
                    rangeInput.setEditable(true);
                    rangeInput.setMin(vargaps.getOrDefault(key, 0.001));
                    rangeInput.setFixedOptionEnabled(!modelComponent);
                    // Symbols starting with "n" get type code 1, no unit, and both ends set from
                    // the remembered value or 1.0. For example, an unseen "n" parameter shows 1 to
                    // 1.
                    if (key.startsWith("n")) {
                        rangeInput.setType(1);
                        rangeInput.setMin(vargaps.getOrDefault(key, 1.0));
                        rangeInput.setUnit("");
                        rangeInput.setMax(vargaps.getOrDefault(key, 1.));
                    }
                }                

                rangeInput.setDimensionType(dim.type);
            }

            emit = oldPropChange;
	}

        /**
         * Returns one range per visible row in row order, including "stackedCores" only when the
         * shape is stackable.
         */
        private Map<String, DoubleRange> getInputRanges() {
            // build map from strings to double ranges
            Map<String, DoubleRange> map = new LinkedHashMap<>();
            inputFields.forEach((key,field) -> {
                DoubleRange range = map.put(key, field.rangeInput.getDoubleRange());
            });
            return map;
        }

        /**
         * Builds a new workspace context from the form. The geometry keeps the old id, name and
         * bobbins and takes a copy of the selected shape and the current fields. The context also
         * carries all ranges and the text parameters.
         */
        CoreContext saveToWorkspace(CoreContext oldContext) {
            // build map from parameter name to double range
            Map<String, DoubleRange> map = getInputRanges();
            // The stacked-cores range is always stored, even for shapes that cannot be stacked. In
            // that case prepareInputFields has pinned it to 1..1.
            map.put("stackedCores", jRangeStackedCoresInput.getDoubleRange());
            CoreShape selectedCoreShape = getSelectedShape();
            CoreGeometry oldGeometry = oldContext.coreGeometry;
            int id = oldGeometry.id;
            String name = oldGeometry.getName();
            ArrayList<Bobbins> bobbinsList = oldGeometry.bobbinsDimensions;
            Map<String, String> stringParameters = createStringParameters();
            CoreGeometry cm = new CoreGeometry();
            cm.setCore(id, selectedCoreShape.copy(), inputFields, stringParameters);
            // The same text map is stored on the geometry and in the context, so both see the same
            // leg and script.
            cm._stringParametersMap = stringParameters;
            cm.setName(name);
            cm.bobbinsDimensions = bobbinsList;
            return new CoreContext(
                    cm, map, stringParameters);
        }

        /**
         * Restores the form from a saved context. Selecting the shape can first load that shape's
         * default through the item listener, and the context's ranges then overwrite the rows.
         * Values come from the saved ranges, not from the dimension fields, because
         * refreshCoreParameters is not called here.
         */
        public void loadFromWorkspace(CoreContext coreContext) {
            // select shape
            selectComboBoxCoreType(coreContext.getCoreTypeId());
            // Id -1 marks a custom core. This must be set before prepareInputFields, which makes
            // the fields editable or not based on it.
            custom = coreContext.getCoreId() == -1;
            
            CoreShape type = getSelectedShape();
            prepareInputFields();
            // Rows the context has no range for get this fallback range, built from 0, 20 and 1.
            // The one object is shared by every missing key.
            DoubleRange emptyRange = new DoubleRange(0, 20, 1, true);
            for (Map.Entry<String, PanelField> entry: inputFields.entrySet()) {
                String key = entry.getKey();
                PanelField field = entry.getValue();
                DoubleRange range = coreContext.rangeParamters.get(key);
                if (range == null) {
                    range = emptyRange;
                } 
                field.rangeInput.setRange(range);
                // In model mode every restored range is forced back to fixed, whatever state was
                // saved.
                if (modelComponent) {
                    field.rangeInput.setFixed(true);
                }                
            }
            // restore string parameters
            Map<String, String> stringParameters = coreContext.getStringParametersActive();
            if (stringParameters.containsKey("airGapLegs")) {
                String value = stringParameters.get("airGapLegs");
                String dropDownMenuTitle = "";
                // Maps the stored enum name back to the combo text and matches it ignoring case.
                // An unknown value gives an empty title, which matches no item, so the current
                // choice stays.
                if ("CENTER".equals(value)) {
                    dropDownMenuTitle = "Center Leg";
                } else if ("ALL".equals(value)) {
                    dropDownMenuTitle = "All Legs";
                }
                for (int i = 0; i < jCbAirgapSpread.getItemCount(); i++) {
                    if (dropDownMenuTitle.equalsIgnoreCase(jCbAirgapSpread.getItemAt(i))) {
                        jCbAirgapSpread.setSelectedIndex(i);
                        break;
                    }
                }                
            }
            // The saved script is restored only when the shape supports scripts and the context
            // actually holds one. Otherwise the panel keeps what setCore put there.
            if (type.coreType.hasCoreScript()&&stringParameters.containsKey("coreScript")) {
                String customScript = stringParameters.get("coreScript");
                System.out.println("loading custom script \n" + customScript);
                javaScriptPanel.setCustomSnipplet(customScript);
            }
            setAirGapLegSelectionVisible(type.coreType.hasCoreAirGapLegSelection());
            // select range for stacked cores
            DoubleRange r = coreContext.rangeParamters.get("stackedCores");
            jRangeStackedCoresInput.setRange(r);
            if (type.coreType.hasCoreAirGapLegSelection()) {setAirGapLegSelectionVisible(true);};
            
            // set fixed state of stacked cores
            if (modelComponent) {
                jRangeStackedCoresInput.setFixed(true);
                // TODO: if core is model component set also state
                // fixed for all core range input elements 
            }
            // Lock or unlock the shape box and the save button to match the custom flag restored
            // above.
            jComboBoxCoreType.setEnabled(custom); 
            jButSaveInDB.setEnabled(custom); 
        }

    /**
     * Selects the first item whose type id matches; with no match the selection stays as it is.
     * Swing fires the item listener only when the selected item actually changes.
     */
    private void selectComboBoxCoreType(int id) {
            int size = jComboBoxCoreType.getItemCount();
            for (int i = 0; i < size; i++) {
                if (id == ((CoreShape) jComboBoxCoreType.getItemAt(i)).typeID) {
                    jComboBoxCoreType.setSelectedIndex(i);
                    break;
                }
            }
        }

	/**
	 * Writes the same min, max and step into all twelve rows, whether or not they are visible.
	 */
	private void setAllFieldsToDefaultValues(double min, double max, double delta) {
		// set geometry specific settings
		for (RangeInputPanel input : rangeInputs) {
			input.setMin(min);
			input.setMax(max);
			input.setDelta(delta);
		}
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is always
	 * regenerated by the Form Editor.
	 */
	@SuppressWarnings("unchecked")

	// <editor-fold defaultstate="collapsed" desc="Generated Code">
	private void initComponents() {
		// The grid rows of the inner panel run from top to bottom: title and save button in row 0,
		// shape box in 1, the "Fixed" header in 2, the twelve parameter rows in 3 to 14, stacked
		// cores in 15 and 16, the air-gap choice in 17 and the script container in 18.
		java.awt.GridBagConstraints gridBagConstraints;

		jPanel2 = new JPanel();
		jPanelLabelInput1 = new JPanel();
		jLabelInput1 = new JLabel();
		jPanelLabelInput2 = new JPanel();
		jLabelInput2 = new JLabel();
		jPanelLabelInput3 = new JPanel();
		jLabelInput3 = new JLabel();
		jPanelLabelInput4 = new JPanel();
		jLabelInput4 = new JLabel();
		jPanelLabelInput5 = new JPanel();
		jLabelInput5 = new JLabel();
		// Every parameter row starts with the same range setup, built from 0.0, 0.002, 0.00025 and
		// "mm". refreshCoreParameters replaces these values once a core is loaded.
		jPanelCoreInput1 = new RangeInputPanel(0.0, 0.002, 0.00025, "mm", true, true);
		jPanelCoreInput2 = new RangeInputPanel(0.0, 0.002, 0.00025, "mm", true, true);
		jPanelCoreInput3 = new RangeInputPanel(0.0, 0.002, 0.00025, "mm", true, true);
		jPanelCoreInput4 = new RangeInputPanel(0.0, 0.002, 0.00025, "mm", true, true);
		jPanelCoreInput5 = new RangeInputPanel(0.0, 0.002, 0.00025, "mm", true, true);
		jLabelFixed = new JLabel();
		jPanel13 = new JPanel();
		jLabel12 = new JLabel();
		jLabel2 = new JLabel();
                // The stacked-cores input starts with the values 1, 5 and 1 and has no unit.
                // prepareInputFields pins it to 1 for shapes that cannot be stacked.
                jPanelStackedCoresInput = new RangeInputPanel(1, 5, 1, "",true, true);
                jPanelLabelInput6 = new JPanel();
		jLabelInput6 = new JLabel();
		jPanelCoreInput6 = new RangeInputPanel(0.0, 0.002, 0.00025, "mm", true, true);
                jPanelLabelInput7 = new JPanel();
		jLabelInput7 = new JLabel();
		jPanelCoreInput7 = new RangeInputPanel(0.0, 0.002, 0.00025, "mm", true, true);
		jPanel15 = new JPanel();
		jLabel13 = new JLabel();
                jComboBoxCoreType = new JComboBox<>();
                jPanelCoreInput8 = new RangeInputPanel(0.0, 0.002, 0.00025, "mm", true, true);
                jPanelLabelInput8 = new JPanel();
		jLabelInput8 = new JLabel();
                jPanelCoreInput9 = new RangeInputPanel(0.0, 0.002, 0.00025, "mm", true, true);
                jPanelLabelInput9 = new JPanel();
		jLabelInput9 = new JLabel();
		jPanelCoreInput10 = new RangeInputPanel(0.0, 0.002, 0.00025, "mm", true, true);
		jPanelLabelInput10 = new JPanel();
		jLabelInput10 = new JLabel();
		jPanelLabelInput11 = new JPanel();
		jLabelInput11 = new JLabel();
		jPanelCoreInput11 = new RangeInputPanel(0.0, 0.002, 0.00025, "mm", true, true);
		jPanelLabelInput12 = new JPanel();
		jLabelInput12 = new JLabel();
		jPanelCoreInput12 = new RangeInputPanel(0.0, 0.002, 0.00025, "mm", true, true);
			javaPanelContainer = new javax.swing.JPanel();
			jButSaveInDB = new javax.swing.JButton();
			jLAirgapPos = new javax.swing.JLabel();
			jCbAirgapSpread = new javax.swing.JComboBox<>();

		jPanel2.setBorder(BorderFactory.createEtchedBorder());
		jPanel2.setPreferredSize(new java.awt.Dimension(440, 684));
		jPanel2.setLayout(new GridBagLayout());

		jLabelInput1.setText("label1:");
		jPanelLabelInput1.add(jLabelInput1);

		// Labels sit in column 0 and their range inputs in columns 1 to 3 of the same grid row, so
		// row n of the arrays lines up on screen.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 4);
		jPanel2.add(jPanelLabelInput1, gridBagConstraints);

		jLabelInput2.setText("label2:");
		jPanelLabelInput2.add(jLabelInput2);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 4);
		jPanel2.add(jPanelLabelInput2, gridBagConstraints);

		jLabelInput3.setText("label3:");
		jPanelLabelInput3.add(jLabelInput3);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 4);
		jPanel2.add(jPanelLabelInput3, gridBagConstraints);

		jLabelInput4.setText("label4:");
		jPanelLabelInput4.add(jLabelInput4);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 4);
		jPanel2.add(jPanelLabelInput4, gridBagConstraints);

		jLabelInput5.setText("label5:");
		jPanelLabelInput5.add(jLabelInput5);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 7;
		gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 4);
		jPanel2.add(jPanelLabelInput5, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.ipady = 16;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 30);
		jPanel2.add(jPanelCoreInput1, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.ipady = 16;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 30);
		jPanel2.add(jPanelCoreInput2, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.ipady = 16;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 30);
		jPanel2.add(jPanelCoreInput3, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.ipady = 16;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 30);
		jPanel2.add(jPanelCoreInput4, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 7;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.ipady = 16;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 30);
		jPanel2.add(jPanelCoreInput5, gridBagConstraints);

		jLabelFixed.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		jLabelFixed.setText("Fixed");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.ipadx = 2;
		gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(20, 0, 2, 30);
		jPanel2.add(jLabelFixed, gridBagConstraints);

		jLabel12.setText("Number of stacked cores / sheets:");

		// The stacked-cores label gets its own small GroupLayout panel, so prepareInputFields can
		// reuse that panel as the label container of the "stackedCores" field.
		javax.swing.GroupLayout jPanel13Layout = new javax.swing.GroupLayout(jPanel13);
		jPanel13.setLayout(jPanel13Layout);
		jPanel13Layout.setHorizontalGroup(
		    jPanel13Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
		    .addGroup(jPanel13Layout.createSequentialGroup()
			.addContainerGap()
			.addComponent(jLabel12)
			.addGap(473, 473, 473))
		);
		jPanel13Layout.setVerticalGroup(
		    jPanel13Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
		    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel13Layout.createSequentialGroup()
			.addComponent(jLabel12)
			.addGap(0, 0, 0))
		);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 15;
		gridBagConstraints.gridwidth = 4;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.ipady = 15;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(6, 12, 0, 30);
		jPanel2.add(jPanel13, gridBagConstraints);

		jLabel2.setFont(jLabel2.getFont().deriveFont(jLabel2.getFont().getStyle() | java.awt.Font.BOLD));
		jLabel2.setText("Core Specifications:");

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(1, 12, 0, 0);
		jPanel2.add(jLabel2, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 16;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.ipady = 16;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 30);
		jPanel2.add(jPanelStackedCoresInput, gridBagConstraints);


		jLabelInput6.setText("label6:");
		jPanelLabelInput6.add(jLabelInput6);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 4);
		jPanel2.add(jPanelLabelInput6, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.ipady = 16;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 30);
		jPanel2.add(jPanelCoreInput6, gridBagConstraints);


		jLabelInput7.setText("label7:");
		jPanelLabelInput7.add(jLabelInput7);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 9;
		gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 4);
		jPanel2.add(jPanelLabelInput7, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 9;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.ipady = 16;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 30);
		jPanel2.add(jPanelCoreInput7, gridBagConstraints);

		jLabel13.setText("Core shape:");
		jPanel15.add(jLabel13);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints.insets = new java.awt.Insets(12, 6, 0, 0);
		jPanel2.add(jPanel15, gridBagConstraints);

		// Item events come for both deselection and selection; the handler acts only on the
		// selection event.
		jComboBoxCoreType.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent evt) {
				jComboBoxCoreTypeItemStateChanged(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(12, 4, 12, 0);
		jPanel2.add(jComboBoxCoreType, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 10;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.ipady = 16;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 30);
		jPanel2.add(jPanelCoreInput8, gridBagConstraints);

		jLabelInput8.setText("label8:");
		jPanelLabelInput8.add(jLabelInput8);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 10;
		gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 4);
		jPanel2.add(jPanelLabelInput8, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 11;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.ipady = 16;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 30);
		jPanel2.add(jPanelCoreInput9, gridBagConstraints);

		jLabelInput9.setText("label9:");
		jPanelLabelInput9.add(jLabelInput9);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 11;
		gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 4);
		jPanel2.add(jPanelLabelInput9, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 12;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.ipady = 16;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 30);
		jPanel2.add(jPanelCoreInput10, gridBagConstraints);

		jLabelInput10.setText("label10:");
		jPanelLabelInput10.add(jLabelInput10);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 12;
		gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 4);
		jPanel2.add(jPanelLabelInput10, gridBagConstraints);

		jLabelInput11.setText("label11:");
		jPanelLabelInput11.add(jLabelInput11);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 13;
		gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 4);
		jPanel2.add(jPanelLabelInput11, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 13;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.ipady = 16;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 30);
		jPanel2.add(jPanelCoreInput11, gridBagConstraints);

		jLabelInput12.setText("label12:");
		jPanelLabelInput12.add(jLabelInput12);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 14;
		gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 4);
		jPanel2.add(jPanelLabelInput12, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 14;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.ipady = 16;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 30);
		jPanel2.add(jPanelCoreInput12, gridBagConstraints);

			// This container is shown or hidden per shape in prepareInputFields; the script panel
			// itself is added later by addJSPane.
			javaPanelContainer.setBorder(javax.swing.BorderFactory.createTitledBorder("JavaScript Code for core customization"));
			javaPanelContainer.setMinimumSize(new java.awt.Dimension(450, 180));
			javaPanelContainer.setPreferredSize(new java.awt.Dimension(450, 150));
			javaPanelContainer.setLayout(new java.awt.BorderLayout());
			gridBagConstraints = new java.awt.GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 18;
			gridBagConstraints.gridwidth = 3;
			gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.weighty = 1.0;
			jPanel2.add(javaPanelContainer, gridBagConstraints);

			jButSaveInDB.setText("Save to MagDB");
			jButSaveInDB.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					jButSaveInDBActionPerformed(evt);
				}
			});
			gridBagConstraints = new java.awt.GridBagConstraints();
			gridBagConstraints.gridx = 2;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
			gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 30);
			jPanel2.add(jButSaveInDB, gridBagConstraints);

			jLAirgapPos.setText("Airgap Position:");
			gridBagConstraints = new java.awt.GridBagConstraints();
			gridBagConstraints.gridy = 17;
			gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
			gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 4);
			jPanel2.add(jLAirgapPos, gridBagConstraints);

			// The item order has to match getLeg and the text matching in loadFromWorkspace: index
			// 0 means CENTER and index 1 means ALL.
			jCbAirgapSpread.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Center Leg", "All Legs" }));
			// The default is set before any listener is attached, so starting with "All Legs"
			// fires no event.
			jCbAirgapSpread.setSelectedIndex(1);
			jCbAirgapSpread.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					jCbAirgapSpreadActionPerformed(evt);
				}
			});
			gridBagConstraints = new java.awt.GridBagConstraints();
			gridBagConstraints.gridx = 1;
			gridBagConstraints.gridy = 17;
			gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
			gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 0);
			jPanel2.add(jCbAirgapSpread, gridBagConstraints);

		// The inner panel fills this panel with container gaps around it and stretches both ways.
		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(jPanel2, javax.swing.GroupLayout.PREFERRED_SIZE, 417, Short.MAX_VALUE)
				.addContainerGap())
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(jPanel2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addContainerGap())
		);
	}// </editor-fold>

    /**
     * Loads the stored default of the newly picked shape as a custom core. Setting id -1 changes
     * the shared entry in the defaults map itself. The reset flag is set afterwards so the view
     * knows the geometry was replaced.
     */
    private void jComboBoxCoreTypeItemStateChanged(ItemEvent evt) {
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            CoreType type = getSelectedShape().coreType;
            CoreGeometry core = defaults.get(type);
            core.id = -1;
            setCore(core);
            resetCoreView = true;
        }
    }

    /**
     * Read-and-clear: it returns true only once per shape pick. For example, pick a shape and then
     * call twice; the first call gives true and the second false.
     */
    public boolean resetCoreView() {
        boolean prevResetCoreView = resetCoreView;
        resetCoreView = false;
        return prevResetCoreView;
    }

	/**
	 * Stores the current fields as the new custom default for this shape's type. The previous
	 * entry is replaced, so a later pick of this shape shows these values again.
	 */
	private void saveCustomValues(CoreShape geo) {
		CoreGeometry coreGeometry = new CoreGeometry(-1, geo, inputFields);
                coreGeometry._stringParametersMap = createStringParameters();
		defaults.put(geo.coreType, coreGeometry);
	}

        private void jButSaveInDBActionPerformed(java.awt.event.ActionEvent evt) {
        }
        
        /**
         * Turns the shown core into a custom one, rebuilds the rows as editable and sends -1 to
         * the listeners. Nothing is sent if emit is false.
         */
        void makeCurrentCustom() {
            custom = true;
            refresh();
            emitChange(-1);
        }

        private void jCbAirgapSpreadActionPerformed(ActionEvent evt) {
            emitChange(ui);
        }

	/**
	 * Shows a geometry. Null means the default of the selected shape, id -1 means custom, and any
	 * other id means a locked core. A null default or an empty box leaves the form unchanged and
	 * restores emit.
	 */
	public synchronized final void setCore(CoreGeometry core) {
                
		boolean previous = emit;
		emit = false;
                // if core to be edited is null we use the default ones
                // otherwise we see whether it is some custom one or coming from DB
		if (core == null) {
                    custom = true;
                    core = defaults.get(getSelectedShape().coreType);
                    if (core == null) {
                        emit = previous;
                        return;
                    }
                    core.id = -1;
		} else if (core.id == -1) {
                    custom = true;
                } else {
                    custom = false;
                }
                
                // preset the combobox with the core shape
                selectComboBoxCoreType(core.coreShape.typeID);

                // retrieve the new selected shape after combobox update
		CoreShape selectedCoreShape = getSelectedShape();
                if(selectedCoreShape == null) {
                    emit = previous;
                    return;
                }
                
                // The air-gap leg choice is shown only for shapes that support it. Hiding it also
                // drops "airGapLegs" from the saved text parameters.
                setAirGapLegSelectionVisible(selectedCoreShape.coreType.hasCoreAirGapLegSelection());
                // update stackable
		this.stackable = selectedCoreShape.stackable;
                // update available core parameter symbols
                this.coreParamNames = selectedCoreShape.dimensions;
		this.coreParamValues = core.dimensions;
                // refresh gui
		if (core != null) {
                    refresh();
		} else {
                    setAllFieldsToDefaultValues(0, 0, 0);
                }
                //TODO: set if custom Type!
                javaScriptPanel.setCustomSnipplet(core._coreScript);
                // updateModel sends the change even though emit is off here, so every setCore ends
                // with one null notification to the listeners and a save of the values.
                updateModel();
                emit = previous;
	}

	/**
	 * Rebuilds inputFields from scratch. Each parameter except "wb" and "hb" takes the next free
	 * row, in name order, labelled "name (symbol):". For example, names {a: Width, wb: ..., b:
	 * Height} fill row 0 with "Width (a):" and row 1 with "Height (b):" and hide rows 2 to 11. A
	 * shape may have at most twelve such parameters, because rows are taken straight by index.
	 */
	private void prepareInputFields() {
            this.inputFields.clear();
            
            int i = 0;
            for (Map.Entry<String, String> entry : coreParamNames.entrySet()) {
                String key = entry.getKey();
                String name = entry.getValue();
                if (!key.equals("wb") && !key.equals("hb")) {
                    PanelField field = new PanelField(labelPanelInputs[i], labelInputs[i], rangeInputs[i], name.concat(" (" + key + "):"));
                    // Rows hidden by an earlier, smaller shape are shown again here.
                    field.setVisible(true);
                    inputFields.put(key, field);
                    field.rangeInput.setFixed(true);
                    field.rangeInput.setEditable(custom);
                    i++;
                }
            }
            // hide the unused input rows
            for (; i < rangeInputs.length; i++) {
                labelPanelInputs[i].setVisible(false);
                labelInputs[i].setVisible(false);
                rangeInputs[i].setVisible(false);
            }

            // stacked cores field
            jRangeStackedCoresInput.setEditable(stackable);
            // A shape that cannot be stacked gets exactly one core, with min and max 1 and step 0,
            // and no "stackedCores" entry. getInputRanges then leaves it out.
            if (!stackable) {
                jRangeStackedCoresInput.setMin(1);
                jRangeStackedCoresInput.setMax(1);
                jRangeStackedCoresInput.setDelta(0);
            } else {
                inputFields.put("stackedCores", new PanelField(jPanel13, jLabel12, jRangeStackedCoresInput, "Stacked Cores"));
            }
            // In model mode the stacked-cores count stays fixed; otherwise the user may vary it.
            jRangeStackedCoresInput.setFixedOptionEnabled(!modelComponent);
            jRangeStackedCoresInput.setFixed(true);
            
            // enable JS panel
            javaPanelContainer.setVisible(getSelectedShape().coreType.hasCoreScript());
	}

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Range inputs report changes here. Events arrive while emit is false too, for example
        // while fields are being refreshed, and are ignored then.
        if (evt != null) // propagate only if outside fired this change
        {
            if (emit) {
                updateModel();
            }
        }
    }

    /**
     * Notifies listeners and then saves the values: custom cores go into the defaults map, and
     * other cores only remember their variable gaps. emit is forced to true for the notification,
     * so a programmatic caller still reaches the listeners. Any error, including one from a
     * listener, is logged and not passed on to the Swing event code.
     */
    private void updateModel() {
        try {
            boolean previous = emit;
            emit = true;
            emitChange(null);
            emit = previous;
            if (this.custom) {
                saveCustomValues(getSelectedShape());
            } else {
                saveVarParams();
            }
        } catch (Throwable error) {
            LOGGER.log(Level.SEVERE, error.toString(), error);
        }
    }

        /**
         * Shows or hides the air gap leg selection.
         *
         * @param visibility true to show the selection
         */
        private void setAirGapLegSelectionVisible(boolean visibility) {
            jCbAirgapSpread.setVisible(visibility);
            jLAirgapPos.setVisible(visibility);
        }

        /**
         * Each index must lie between 0 and 11. All three parts of the row change together so no
         * label is left without its input.
         */
        private void setFieldsVisibility(int[] visibilityIndices, boolean visible) {
            for (int index : visibilityIndices) {
                labelPanelInputs[index].setVisible(visible);
                labelInputs[index].setVisible(visible);
                rangeInputs[index].setVisible(visible);
            }
        }

    /**
     * Sends the value to every registered consumer in registration order. The value is null from
     * updateModel and -1 from makeCurrentCustom.
     */
    private void emitChange(Object o) {
        if (emit) {
            listeners.forEach(c -> c.accept(o));
        }
    }

    /**
     * Consumers get the raw notification value, not a geometry. Entries are added through
     * register.
     */
    public final List<Consumer> listeners = new ArrayList<>();

    @Override
    public void accept(CoreGeometry t) {
            setCore(t);
    }

    /**
     * For cores from the list, only the variable-gap minimums are kept. For example, if a gap
     * row's minimum is set to 0.5, that value becomes its start value the next time the fields are
     * refreshed.
     */
    private void saveVarParams() {
        coreParamValues.forEach((k, v) -> {
            if (v.type == Dimension.Type.VARIABLE_GAP && inputFields.get(k) != null) {
                vargaps.put(k, inputFields.get(k).rangeInput.getMin());
            }
        });
    }

    /**
     * Builds one geometry for each combination of the range values of the symbols the core type
     * marks as variable for database cores. For example, two such rows with values [1, 2] and
     * [0.5, 1, 1.5] give six geometries. With no matching rows, one unchanged copy comes back. Any
     * row with no values gives none.
     */
    public Iterable<? extends CoreGeometry> mergeGuiParams(CoreGeometry db_geoms) {
            List<String> to_fill = db_geoms.coreShape.coreType.getVariableSymbolsWithDBCore();
        // A filtered view of inputFields that keeps its row order. The position of each row
        // becomes the index into every combination, and indices records which symbol sits at which
        // position.
        Map<String, PanelField> var_panels = Maps.filterKeys(inputFields, k -> to_fill.contains(k)); //inputfiels has ranges
        var bl = ImmutableList.<CoreGeometry>builder();
        List<List<Double>> preCombinations = new ArrayList<>();
        Map<Integer, String> indices = new HashMap<>();
        int i = 0;

        // Fill combinable arrays (preCombinations) and corresponding keys (indices) with range Values
        for (Map.Entry<String, PanelField> e:var_panels.entrySet()) {
            PanelField ip = e.getValue();
            String key = e.getKey();
            preCombinations.add(ip.rangeInput.getDoubleRange().getValues());
            indices.put(i, key);
            i++;
        }

        List<List<Double>> combinations = Lists.cartesianProduct(preCombinations);

        // Fill customMap with combination (containing key and value-pairs from order) and
        // create geometry from fixed parameters and custom map
        for (List<Double> combination : combinations) {

            // Fill map with corresponding values one by one 
            Map<String, Double> customMap = new HashMap<>();
            for (int j = 0; j < combination.size(); j++) {
                String key = indices.get(j);
                customMap.put(key, combination.get(j));
            }
            
            // Each combination works on its own copy, so the given database geometry itself is
            // never filled in.
            CoreGeometry outGeom = db_geoms.copy();
            fillGeometryWithVariableParams(customMap, outGeom); 
            bl.add(outGeom);
        }
        return bl.build();
    }

    /**
     * Writes each value into the geometry, first adding an untyped dimension named by its own
     * symbol if the geometry lacks it. Null values are printed and skipped.
     */
    private void fillGeometryWithVariableParams(Map<String, Double> ranges, CoreGeometry outGeom) {
        // Fill geometry with best knowledge so far
        for (String range:ranges.keySet()) {
            Double ip = ranges.get(range);
            if(ip!=null) {
                double value = ip.doubleValue();
                outGeom.dimensions.putIfAbsent(range, new DimensionField(range, range, value, Dimension.Type.NO_TYPE));
                DimensionField oldThing = outGeom.dimensions.get(range);
                oldThing.valueOfSymbol = value;
                outGeom.dimensions.put(range, oldThing);
            } else {
                System.out.println("fillGeometryWithVariableParams: " + range );
            }
        }
    }

    /**
     * transformValues only gives a live view; copying it into a LinkedHashMap fixes the ranges as
     * they are at this call and keeps row order.
     */
    LinkedHashMap<String, DoubleRange> getCustomCoreRanges() {
        //extract the ranges input
        Map<String, DoubleRange> rangeview = Maps.transformValues(inputFields, ip -> ip.rangeInput.getDoubleRange());
        LinkedHashMap<String, DoubleRange> out = new LinkedHashMap<>(rangeview);
        return out;
    }

    /**
     * Added consumers receive every value that emitChange sends while emit is true.
     */
    public void register(Consumer t) {
        listeners.add(t);
    }

	// Variables declaration - do not modify
        private javax.swing.JButton jButSaveInDB;
        private javax.swing.JLabel jLAirgapPos;
        private javax.swing.JComboBox<String> jCbAirgapSpread;
        private javax.swing.JLabel jLabel12;
	private javax.swing.JLabel jLabel13;
	private javax.swing.JLabel jLabel2;
	private javax.swing.JLabel jLabelInput1;
	private javax.swing.JLabel jLabelInput10;
	private javax.swing.JLabel jLabelInput11;
	private javax.swing.JLabel jLabelInput12;
	private javax.swing.JLabel jLabelInput2;
	private javax.swing.JLabel jLabelInput3;
	private javax.swing.JLabel jLabelInput4;
	private javax.swing.JLabel jLabelInput5;
	private javax.swing.JLabel jLabelInput6;
	private javax.swing.JLabel jLabelInput7;
	private javax.swing.JLabel jLabelInput8;
	private javax.swing.JLabel jLabelInput9;
	private javax.swing.JLabel jLabelFixed;
	private javax.swing.JPanel jPanel13;
	/**
	 * Created as a RangeInputPanel in initComponents and used through jRangeStackedCoresInput.
	 */
	private javax.swing.JPanel jPanelStackedCoresInput;

	private javax.swing.JPanel jPanel15;

	private javax.swing.JPanel jPanel2;
	private javax.swing.JPanel jPanelCoreInput1;
	private javax.swing.JPanel jPanelCoreInput10;
	private javax.swing.JPanel jPanelCoreInput11;
	private javax.swing.JPanel jPanelCoreInput12;
	private javax.swing.JPanel jPanelCoreInput2;
	private javax.swing.JPanel jPanelCoreInput3;
	private javax.swing.JPanel jPanelCoreInput4;
	private javax.swing.JPanel jPanelCoreInput5;
	private javax.swing.JPanel jPanelCoreInput6;
	private javax.swing.JPanel jPanelCoreInput7;
	private javax.swing.JPanel jPanelCoreInput8;
	private javax.swing.JPanel jPanelCoreInput9;
	/**
	 * Holds CoreShape items; getSelectedShape and selectComboBoxCoreType cast its entries to that
	 * type.
	 */
	public javax.swing.JComboBox jComboBoxCoreType;
	private javax.swing.JPanel jPanelLabelInput1;
	private javax.swing.JPanel jPanelLabelInput10;
	private javax.swing.JPanel jPanelLabelInput11;
	private javax.swing.JPanel jPanelLabelInput12;
	private javax.swing.JPanel jPanelLabelInput2;
	private javax.swing.JPanel jPanelLabelInput3;
	private javax.swing.JPanel jPanelLabelInput4;
	private javax.swing.JPanel jPanelLabelInput5;
	private javax.swing.JPanel jPanelLabelInput6;
	private javax.swing.JPanel jPanelLabelInput7;
	private javax.swing.JPanel jPanelLabelInput8;
	private javax.swing.JPanel jPanelLabelInput9;
	private javax.swing.JPanel javaPanelContainer;
	// End of variables declaration
}
