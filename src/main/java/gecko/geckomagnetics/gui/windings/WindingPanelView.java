/*
 * Abstract Swing panel for editing windings. Subclasses supply the model, tree selection and
 * workspace operations, while this base class handles global workspace changes posted to it
 * through a Guava event bus. It keeps its own copy of the model mode, so subclasses are told only
 * when that mode changes.
 */
package gecko.geckomagnetics.gui.windings;

import com.google.common.eventbus.Subscribe;

import gecko.geckomagnetics.cores.UniqueLeg;
import gecko.geckomagnetics.gui.DesignSwitch;
import gecko.geckomagnetics.gui.events.WorkspaceGlobalChangeEvent;

import java.util.EnumSet;

import javax.swing.JPanel;

public abstract class WindingPanelView extends JPanel implements DesignSwitch
{

	// abstract
	public abstract void register(Object listener);

	// abstract
	public abstract WindingContextCollection getWindingContexts();

	@Override
	public abstract void setModelInductorOption(boolean modelInductor);



	// abstract
	public abstract void refreshWindingModel();

	public abstract void selectNodeTreeWindingMaterialByName(String selectedSQL, int index);

	public abstract void selectNodeTreePredefinedWiresByName(String selectedWirePredef, int number);

	public abstract void loadFromWorkspace(WindingContextCollection windingContexts);

	public abstract void dispose();


	/**
	 * Starts true, so a first event whose modelMode is also true triggers no
	 * setModelInductorOption call.
	 */
	private boolean model = true;

	@Subscribe
	public void listenForGlobalChange(WorkspaceGlobalChangeEvent wgce)
	{
		if (this.model != wgce.params.modelMode)
		{
			model = wgce.params.modelMode;
			setModelInductorOption(wgce.params.modelMode);
		}

		// A null old parameter set marks the first global event, the only case in which valid legs
		// are passed to setValidLegs.
		if (wgce.paramsOld == null)
			setValidLegs(wgce.params.getValidLegs());
	}

	boolean isModel()
	{
		return model;
	}

	public abstract void tickle();

	void setValidLegs(EnumSet<UniqueLeg> validLegs)
	{
	}

	public abstract void setDefaultValues();
}
