/*
 * Stand-in for a scope class of an external circuit simulator that cannot be had: a small working
 * replacement with only the members this program calls.
 */
package gecko.geckocircuits.newscope;

import gecko.geckocircuits.datacontainer.AbstractDataContainer;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * A scope panel: a tool bar on the left and the drawing area, which shows the data container set
 * last.
 */
public class NewScope extends JPanel {

    public final JToolBar jToolBarLeft = new JToolBar(JToolBar.VERTICAL);
    public final List<GraferV4> _grafer = new ArrayList<>();

    public NewScope(GraferV4 grafer) {
        super(new BorderLayout());
        _grafer.add(grafer);
        jToolBarLeft.setFloatable(false);
        add(jToolBarLeft, BorderLayout.WEST);
        add(grafer, BorderLayout.CENTER);
    }

    public void setDataContainer(AbstractDataContainer dataContainer) {
        for (GraferV4 grafer : _grafer) {
            grafer.setDataContainer(dataContainer);
        }
    }
}
