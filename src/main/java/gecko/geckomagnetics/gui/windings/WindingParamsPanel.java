/*
 * Builds a GridBagLayout form with one label and range-input row per winding dimension, or a fill
 * factor row plus the shape's fill-factor dimensions, and keys each row by its symbol.
 * refreshWindingParameters rebuilds the rows when the shape type changes, then shows each value as
 * a fixed range. Every range panel reports "doubleRange" changes back to this panel. On each
 * change it collects all ranges and posts an event holding the previous and current maps on a
 * private bus. Rebuilds and mode switches turn posting off while they run.
 */
package gecko.geckomagnetics.gui.windings;

import com.google.common.eventbus.EventBus;

import gecko.geckomagnetics.gui.events.WindingParametersChangeEvent;
import gecko.geckomagnetics.gui.guielements.DimensionFieldValueLess;
import gecko.geckomagnetics.gui.guielements.DoubleRange;
import gecko.geckomagnetics.gui.guielements.PanelField;
import gecko.geckomagnetics.gui.guielements.RangeInputPanel;
import gecko.geckomagnetics.windings.WindingType;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * GUI elements for Winding parameters
 */
public class WindingParamsPanel extends JPanel implements PropertyChangeListener
{
	private static final Logger LOGGER = Logger.getLogger(WindingParamsPanel.class.getName());

	/**
	 * Insertion order follows row order, so getParameters returns ranges in the order the rows
	 * were added.
	 */
	private final LinkedHashMap<String, PanelField> inputFields = new LinkedHashMap<>();

	private boolean modelComponent = true;
	/**
	 * Replaced on every range change, even while emit is off, so the next posted event may pair
	 * with a context that was never posted.
	 */
	private LinkedHashMap<String, DoubleRange> lastWindingContext;
	private LinkedHashMap<String, DoubleRange> oldContext;

	/**
	 * Constructor
	 */
	public WindingParamsPanel()
	{

		super();

		setLayout(new GridBagLayout());

		add(new JLabel("Thats where stuff will go"));

		addFillerLabel();
		// Field initializers run before this body, so this replaces emit's initial false and turns
		// posting on.
		emit = true;
	}

	// discards all old parameters
	private void refreshFillFactor(WindingShape windingShapeType)
	{
		// Fill-factor rows replace the dimension rows, so the next refreshWindingType must rebuild
		// even for the same shape type.
		lastWindingType = null; // remove last state to rebuild
		removeAll();
		inputFields.clear();

		int i = 0;

		addFixedLabel(i++);

		PanelField pf = addFields(i, "Fill Factor", "");
		pf.rangeInput.setMin(0.5d);
		pf.rangeInput.setMax(0.8);
		inputFields.put("fill", pf);
		i++;

		for (DimensionFieldValueLess dim : windingShapeType.fillFactorFields().values())
		{
			final PanelField field = addFields(i, dim.displayString() + ":", "mm");
			inputFields.put(dim.symbol, field);
			i++;
		}

		addFillerLabel();
		validate();
		repaint();
	}

	private WindingType lastWindingType = null;

	private void refreshWindingType(WindingShape windingShape)
	{
		// A shape of the same type as the last build keeps the existing rows and their values.
		if (windingShape != null && windingShape.type == lastWindingType)
			//noinspection UnnecessaryReturnStatement
			return; // nothing to change
		else
		{
			removeAll();
			inputFields.clear();
			repaint();
		}

		int i = 0;

		// Dimension rows start at row 1.
		i++;

		int height = 0;

		final int numfields = windingShape.dimensions.entrySet().size();
		int maxfields = 5;

		int firstrow = maxfields - numfields;

		for (Iterator<Map.Entry<String, DimensionFieldValueLess>> iterator =
			 windingShape.dimensions.entrySet().iterator(); iterator.hasNext(); )
		{

			Map.Entry<String, DimensionFieldValueLess> entry = iterator.next();
			final String key = entry.getKey();

			// The xd and yd entries get no row, so they are never set here and never appear in
			// getParameters.
			if ("xd".equals(key) || "yd".equals(key))
				continue;

			DimensionFieldValueLess dimension = entry.getValue();

			final PanelField field = addFields(i, dimension.displayString() + ":", "mm");
			field.setVisible(true);
			inputFields.put(key, field);

			if (key.equals("n"))
				field.rangeInput.setType(1);
			else
				field.rangeInput.setType(2);

			height += field.labelPanel.getHeight();
			i++;
		}

		addFillerLabel();

		setSize(getWidth(), height);
		validate();
		repaint();

		// Recorded only after a full rebuild, so a repeat call with this type returns early.
		lastWindingType = windingShape.type;
	}

	private void addFixedLabel(int i)
	{
		GridBagConstraints gbc = new GridBagConstraints();

		gbc.gridx = 1;
		gbc.gridy = i;
		gbc.weighty = 0;

		gbc.anchor = GridBagConstraints.EAST;

		add(new JLabel("Fixed"), gbc);
	}

	/**
	 * Adds fields for each winding parameter / a dimension
	 *
	 * @param row
	 * @param tit
	 * @param unit
	 */
	private PanelField addFields(int row, String tit, String unit)
	{

		// Column 0 takes the label and column 1 the range input, which stretches horizontally. The
		// "doubleRange" listener makes any range edit call emitWindingContext.
		GridBagConstraints gbc = new GridBagConstraints();

		gbc.gridy = row;
		gbc.weightx = 1.0f;
		gbc.weighty = 0.0f;
		gbc.insets.right = 1;
		gbc.insets.top = 3;

		JPanel labelPanelInputs = new JPanel();
		gbc.gridx = 0;
		gbc.anchor = GridBagConstraints.WEST;

		JLabel labelInputs = new JLabel();

		add(labelInputs, gbc);

		gbc.gridx = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;

		RangeInputPanel rangeInputs =
			new RangeInputPanel(0, 0, 0, unit, true, true);

		add(rangeInputs, gbc);

		PanelField field = new PanelField(labelPanelInputs, labelInputs, rangeInputs, tit);

		rangeInputs.addPropertyChangeListener("doubleRange", this);
		return field;
	}

	/**
	 * Set the values for the winding parameters
	 */
	public void refreshWindingParameters(WindingGeometry winding)
	{
		refreshWindingType(winding.shapetype);

		// An id of -1 marks a custom winding, the only case whose fields stay editable.
		final boolean custom = winding.id == -1;

		for (Map.Entry<String, PanelField> entry : inputFields.entrySet())
		{
			String key = entry.getKey();
			PanelField field = entry.getValue();

			if (winding.values.containsKey(key))
			{
				Double dim = winding.values.get(key);
				double value = 0;
				if (dim != null)
					value = dim;

				// Null and negative values become 0. For example, -2.5 shows as the fixed range 0
				// to 0.
				if (value < 0) value = 0;
				// fixed value: min equals max
				field.rangeInput.setEditable(custom);
				field.rangeInput.setFixedOptionEnabled(!modelComponent);
				field.rangeInput.setMin(value);
				field.rangeInput.setMax(value);

			}
			else
			{
				// A form row whose key is missing from the winding's values is logged and keeps
				// its previous range.
				LOGGER.warning(key + " was expected!");
			}
		}
	}

	EventBus eb = new EventBus("WindingSpecificationPanel");

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		emitWindingContext();
	}

	public void register(Object listener)
	{
		eb.register(listener);
	}

	private boolean emit = false;

	/**
	 * Get input fields
	 */
	@Deprecated
	public LinkedHashMap<String, PanelField> getInputFields()
	{
		return inputFields;
	}

	/**
	 * Applies only to the rows that exist now. Rows added by a later rebuild are new panels and do
	 * not get these settings.
	 */
	public void setEditable(boolean editable, boolean fixed)
	{
		for (PanelField inputfield : inputFields.values())
		{
			inputfield.rangeInput.setEditable(editable);
			inputfield.rangeInput.setFixed(fixed);
		}
	}

	public LinkedHashMap<String, DoubleRange> getParameters()
	{
		LinkedHashMap<String, DoubleRange> windingParametersActive = new LinkedHashMap<>();

		for (Map.Entry<String, PanelField> entry : inputFields.entrySet())
		{

			String key = entry.getKey();
			PanelField field = entry.getValue();

			windingParametersActive.put(key, field.rangeInput.getDoubleRange());
		}
		return windingParametersActive;
	}

	/**
	 * Fill the empty space empty panel so fields are aligned to top.
	 *
	 */
	public void addFillerLabel()
	{
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.weighty = 1.0;
		add(new JLabel(), gbc);
	}

	private void emitWindingContext()
	{
		// Shifted before the new snapshot, so the event carries the previous and current maps. The
		// first event after construction has a null old map.
		oldContext = lastWindingContext;
		lastWindingContext = getParameters();
		if (emit) eb.post(new WindingParametersChangeEvent(oldContext, lastWindingContext));
	}

	public void setModelInductorOption(boolean modelComponent)
	{
		// Saves and restores emit instead of setting it back to true, so a call made while posting
		// is already off does not turn it on early.
		boolean previous = emit;
		emit = false;

		this.modelComponent = modelComponent;

		for (PanelField field : inputFields.values())
			field.rangeInput.setFixedOptionEnabled(!modelComponent);

		emit = previous;
	}

	/**
	 * Posting is off during either rebuild, so range changes fired while rows are built post no
	 * event, though they still update the stored contexts.
	 */
	void refreshWindingType(WindingShape selectedWindingShape, boolean fillingFactorOption)
	{
		boolean previous = emit;
		emit = false;

		if (fillingFactorOption)
			this.refreshFillFactor(selectedWindingShape);
		else
			this.refreshWindingType(selectedWindingShape);

		emit = previous;
	}
}
