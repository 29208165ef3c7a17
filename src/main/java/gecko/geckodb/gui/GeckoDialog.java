package gecko.geckodb.gui;

import java.awt.Frame;

import javax.swing.JDialog;

/**
 * The dialog that the program's windows are built on.
 */
public class GeckoDialog extends JDialog {

    public GeckoDialog(Frame owner, boolean modal) {
        super(owner, modal);
    }

    public GeckoDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
    }
}
