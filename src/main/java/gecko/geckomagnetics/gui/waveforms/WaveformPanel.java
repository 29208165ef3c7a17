/*
 * Hosts the waveform specification area: a combo box picks one of seven waveform cards, a
 * CardLayout shows the matching card, and a split pane shows either a plot or a message beside it.
 * The arrays comboBoxItems and cards are parallel, so a combo index is also a card index, and the
 * card's label is its CardLayout key; the index constants in WaveformComboBoxModel depend on that
 * order. Selection changes run through the combo's action handler, which pushes global parameters
 * and the magnetic component into the chosen card and replots. Guava events for component and
 * global changes update the shared mc and global fields, and public methods let scripts drive the
 * file and circuits cards.
 */
package gecko.geckomagnetics.gui.waveforms;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import gecko.geckodb.ImportedDataContainer;
import gecko.geckomagnetics.IWaveformCalculations;
import gecko.geckomagnetics.WorkspaceGlobalStuff;
import gecko.geckomagnetics.WorkspaceGlobalStuffImpl;
import gecko.geckomagnetics.gui.DesignContexts;
import gecko.geckomagnetics.gui.InfoDialog;
import gecko.geckomagnetics.gui.events.ErrorMessageEvent;
import gecko.geckomagnetics.gui.events.MagneticComponentChangeEvent;
import gecko.geckomagnetics.gui.events.WaveformChangeEvent;
import gecko.geckomagnetics.gui.events.WorkspaceGlobalChangeEvent;
import gecko.geckomagnetics.gui.guielements.MagneticComponentTypes;
import gecko.geckomagnetics.gui.guielements.PrefixProperties;
import gecko.geckomagnetics.gui.plots.Plot2DPanel;
import gecko.geckomagnetics.gui.results.WaveformSetter;
import gecko.geckomagnetics.magcomponent.MagneticComponent;
import gecko.geckomagnetics.waveforms.Waveform;

import java.awt.CardLayout;
import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

import org.apache.batik.dom.svg.SAXSVGDocumentFactory;
import org.apache.batik.util.XMLResourceDescriptor;
import org.w3c.dom.Document;

public class WaveformPanel extends javax.swing.JPanel {
  /**
   * Default until the constructor assigns the caller's settings; listenForGlobalChangeEvent and
   * setGlobalParams replace it later, and the inner combo model reads this field at each call, so
   * it always sees the current object.
   */
  private WorkspaceGlobalStuff global = WorkspaceGlobalStuffImpl.createDefault();
  /**
   * Carries the ErrorMessageEvent posts from updateWaveform to listeners added through register.
   */
  private EventBus eb = new EventBus("WaveformPanel");
  private WaveformSinusoidal waveformSinusoidal;
  private WaveformTriangular waveformTriangular;
  private WaveformTrapezoidal waveformTrapezoidal;
  private WaveformSinusoidalLFTriangularHF waveformLFSinHFTri;
  /**
   * Replaced on every setCircuitsPanel call, so setCards must run afterwards for the cards array
   * to hold the new instance.
   */
  public WaveformGECKO waveformGecko;
  private WaveformFILE waveformFile;
  Plot2DPanel plot;
  JComponent infoPanel;
  final static String SINUSOIDALPANEL = "Sinusoidal";
  final static String HARMONICSPANEL = "Multiple Harmonics Beta";
  final static String TRIANGULARPANEL = "Triangular";
  final static String TRAPEZOIDALPANEL = "Trapezoidal";
  final static String LFSINHFTRI = "LF Sinusoidal + HF Triangular";
  final static String GECKOCIRPANEL = "From GeckoCIRCUITS";
  final static String FILEPANEL = "From File";
  /**
   * Same length and order as cards; each entry is both the combo label and the CardLayout name of
   * the card at that index.
   */
  private String[] comboBoxItems;
  /**
   * Element i is the card shown when combo index i is selected.
   */
  private WaveformAbstract[] cards;
  private final WaveformHarmonics waveformHarmonics;
  /**
   * Component from the last MagneticComponentChangeEvent; null until one arrives, which blocks
   * plotting and makes GENERAL components default to the circuits card.
   */
  private MagneticComponent mc;
  /**
   * Kept so a circuits card rebuilt by reloadCircuitsPanel can receive the same supplier the
   * earlier cards got.
   */
  private Supplier<DesignContexts> dc_supplier;

  /**
   * Creates new form WaveformPanel
   */
  public WaveformPanel(WorkspaceGlobalStuff global, Plot2DPanel plot) {
    // Must run first because every later step uses the combo box, card panel and split pane
    // created here.
    initComponents();
    this.global = global;
    this.plot = plot;


    // Create an instance of each card
    waveformSinusoidal = new WaveformSinusoidal();
    waveformTriangular = new WaveformTriangular();
    waveformTrapezoidal = new WaveformTrapezoidal();
    waveformHarmonics = new WaveformHarmonics();
    waveformLFSinHFTri = new WaveformSinusoidalLFTriangularHF();
    waveformFile = new WaveformFILE();

    // The circuits card has to exist before setCards, since the cards array captures the
    // waveformGecko reference at that moment.
    setCircuitsPanel();

    setCards(); // note ordering must match comboBoxItems

    // Init each card
    for (WaveformAbstract c : cards) {
      c.init(global);
    }

    // Selecting a card here fires the combo's action handler, which calls initializePanel on the
    // card, so every card must already be initialised by the loop above.
    initCardLayout();

    // May change the selection again, then resets five cards and clears the plot.
    setDefaultValues();

    // Every card, the circuits card included, reports waveform edits to listenForWaveformChange.
    addListeners();

    //Set the panel according to the magnetic component
    switch (global.getMagType()) {
      case INDUCTOR:
      case GENERAL:
        jComboBoxWaveformType.setEnabled(true);
        jLabel2.setText("Inductor Waveform Specifications");
        jLabel13.setVisible(false);
        setModelInductorOption(global.isModelComponent());
        break;
      // Transformers start on the circuits card; the combo model only lets them choose circuits,
      // file or harmonics.
      case TRANSFORMER:
        jComboBoxWaveformType.setEnabled(true);
        jLabel2.setText("Transformer Waveform Specifications");
        jLabel13.setVisible(false);
        jComboBoxWaveformType.setSelectedIndex(WaveformComboBoxModel.CIRCUITS_INDEX);
        setModelInductorOption(global.isModelComponent());
        break;
      // The choke is set to the circuits card before the combo is disabled, so the user cannot
      // switch away from it.
      case CM_CHOKE:
        jLabel2.setText("Common Mode Choke Waveform Specifications");
        jLabel13.setVisible(false);
        jComboBoxWaveformType.setSelectedIndex(WaveformComboBoxModel.CIRCUITS_INDEX);
        jComboBoxWaveformType.setEnabled(false);
        setModelInductorOption(global.isModelComponent());
        break;
      default:
        // Reached only for an unknown type and only with assertions on; otherwise the switch does
        // nothing.
        assert false;
    }
  }

  /**
   * Rebuilds the label and card arrays and installs a fresh WaveformComboBoxModel, replacing the
   * six-item placeholder from initComponents with seven items. A new model starts on element 0, so
   * callers reselect afterwards, as initCardLayout does.
   */
  private void setCards() {
    comboBoxItems = new String[] {SINUSOIDALPANEL, TRIANGULARPANEL, TRAPEZOIDALPANEL, LFSINHFTRI,
        GECKOCIRPANEL, FILEPANEL, HARMONICSPANEL};

    // @formatter:off
    cards = new WaveformAbstract[] {waveformSinusoidal,
        waveformTriangular,
        waveformTrapezoidal,
        waveformLFSinHFTri,
        waveformGecko,
        waveformFile,
        waveformHarmonics
    };
    // @formatter:on

    WaveformComboBoxModel model = new WaveformComboBoxModel(comboBoxItems);
    jComboBoxWaveformType.setModel(model);
    jComboBoxWaveformType
        .setRenderer(new WaveformComboBoxRenderer(model));

    // Options only acts for the circuits card; the action handler enables it again when that card
    // is chosen.
    jButtonOptions.setEnabled(false);
  }

  /**
   * Swaps in a fresh circuits card built from the current global settings. The remote
   * waveform-loaded flag is cleared first, the old card leaves the card panel, and the new card
   * reports waveform edits to this panel; it is not added to the layout here, so setCards and
   * initCardLayout must follow.
   */
  private void setCircuitsPanel() {
	  GeckoRemoteHolder.getInstance().setLoadWaveformsDone(false);
	  if (waveformGecko != null) {
	    jPanelWaveformParameters.remove(waveformGecko);
	  }
	  //Initiate the circuits panel
      waveformGecko = WaveformGECKO.getCircuitsPanel(global); 

      //register listener to the panel for waveform change
      waveformGecko.register(this::listenForWaveformChange);
    
  }

  /**
   * Adds every card under its label, then picks the starting card: the current selection for
   * inductors, circuits for transformers and chokes, and for GENERAL the sinusoidal card only when
   * mc has exactly one winding. Example: a GENERAL component with two windings, or no mc yet,
   * lands on index 4.
   */
  private void initCardLayout() {
    int lastIdx = getSelectedIndex();

    //now that the panels have been created define the
    // JPanel using the CardLayout to display
    //the panels according to the combo box selection
    for (int i = 0; i < cards.length; i++) {
      jPanelWaveformParameters.add(cards[i], comboBoxItems[i]);
    }

    //now set the card
    // initially default to switch mode circuits panel for a transformer
    switch (global.getMagType()) {
      case GENERAL:
        if (mc != null && mc.getNumberOfWindings() == 1) {
          lastIdx = WaveformComboBoxModel.SINUSOIDAL_INDEX;
        } else {
          lastIdx = WaveformComboBoxModel.CIRCUITS_INDEX;
        }
        break;
      case TRANSFORMER:
      case CM_CHOKE:
        lastIdx = WaveformComboBoxModel.CIRCUITS_INDEX;
        break;
      case INDUCTOR:
      default:
        // do nothing
    }
    // Goes through the combo, so the action handler switches the visible card.
    selectCard(lastIdx);
  }

  /**
   * Chooses the start card by component type as initCardLayout does, except that inductors are
   * forced to sinusoidal here; then resets the sinusoidal, triangular, trapezoidal, circuits and
   * LF/HF cards and clears the plot. The file and harmonics cards keep their values.
   */
  public final void setDefaultValues() {
    switch (global.getMagType()) {
      case INDUCTOR:
        jComboBoxWaveformType.setSelectedIndex(WaveformComboBoxModel.SINUSOIDAL_INDEX);
        break;
      case GENERAL:
        if (mc != null && mc.getNumberOfWindings() == 1) {
          jComboBoxWaveformType.setSelectedIndex(WaveformComboBoxModel.SINUSOIDAL_INDEX);
        } else {
          jComboBoxWaveformType.setSelectedIndex(WaveformComboBoxModel.CIRCUITS_INDEX);
        }
        break;
      case TRANSFORMER:
      case CM_CHOKE:
        jComboBoxWaveformType.setSelectedIndex(WaveformComboBoxModel.CIRCUITS_INDEX);
        break;
      default:
        assert false;
    }

    waveformSinusoidal.setDefaultValues();
    waveformTriangular.setDefaultValues();
    waveformTrapezoidal.setDefaultValues();
    waveformGecko.setDefaultValues();
    waveformLFSinHFTri.setDefaultValues();
    plot.setEmptyData(); //remove any plotted data
  }

//<editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents() {

    // Builds the fixed widgets: a split pane with the scrolled form on the left and a message
    // panel on the right, which setModelInductorOption may later swap for the plot.
    jSplitPane1 = new javax.swing.JSplitPane();
    jPanelMessage = new javax.swing.JPanel();
    jPanel4 = new javax.swing.JPanel();
    jLabel1 = new javax.swing.JLabel();
    jScrollPane1 = new javax.swing.JScrollPane();
    jPanel1 = new javax.swing.JPanel();
    jPanel2 = new javax.swing.JPanel();
    jComboBoxWaveformType = new javax.swing.JComboBox<>();
    jLabel13 = new javax.swing.JLabel();
    jLabel2 = new javax.swing.JLabel();
    // The card panel needs a CardLayout because the action handler casts its layout to CardLayout;
    // it is set again below.
    jPanelWaveformParameters = new javax.swing.JPanel(new CardLayout());
    jButtonInfo = new javax.swing.JButton();
    jButtonOptions = new javax.swing.JButton();

    setLayout(new java.awt.BorderLayout());

    jSplitPane1.setDividerLocation(540);

    jPanel4.setBorder(javax.swing.BorderFactory.createEtchedBorder());

    // Shown in place of the plot when isModelComponent is false.
    jLabel1.setText("<html> Showing a flux density waveform B(t) is only available when modeling a single magnetic component.</html>");

    GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
    jPanel4.setLayout(jPanel4Layout);
    jPanel4Layout.setHorizontalGroup(
      jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(jPanel4Layout.createSequentialGroup()
        .addContainerGap()
        .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, 420, Short.MAX_VALUE)
        .addContainerGap())
    );
    jPanel4Layout.setVerticalGroup(
      jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(jPanel4Layout.createSequentialGroup()
        .addContainerGap()
        .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, 452, Short.MAX_VALUE)
        .addContainerGap())
    );

    GroupLayout jPanelMessageLayout = new GroupLayout(jPanelMessage);
    jPanelMessage.setLayout(jPanelMessageLayout);
    jPanelMessageLayout.setHorizontalGroup(
      jPanelMessageLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(jPanelMessageLayout.createSequentialGroup()
        .addContainerGap()
        .addComponent(jPanel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        .addContainerGap())
    );
    jPanelMessageLayout.setVerticalGroup(
      jPanelMessageLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(jPanelMessageLayout.createSequentialGroup()
        .addContainerGap()
        .addComponent(jPanel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        .addContainerGap())
    );

    jSplitPane1.setRightComponent(jPanelMessage);

    jScrollPane1.setMinimumSize(new java.awt.Dimension(300, 200));

    jPanel1.setMinimumSize(new java.awt.Dimension(300, 200));

    jPanel2.setBorder(javax.swing.BorderFactory.createEtchedBorder());
    jPanel2.setPreferredSize(new java.awt.Dimension(300, 200));

    // Placeholder list without the harmonics entry; setCards replaces this model during
    // construction.
    jComboBoxWaveformType.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] {SINUSOIDALPANEL, TRIANGULARPANEL, TRAPEZOIDALPANEL, LFSINHFTRI,
      GECKOCIRPANEL, FILEPANEL}
    ));
    // Any selection through the combo, including setSelectedIndex calls in this class, fires this
    // handler.
    jComboBoxWaveformType.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jComboBoxWaveformTypeActionPerformed(evt);
      }
    });

    jLabel13.setText("Flux Waveform:");

    jLabel2.setFont(jLabel2.getFont().deriveFont(jLabel2.getFont().getStyle() | java.awt.Font.BOLD));
    jLabel2.setText("Waveform Specifications");

    jPanelWaveformParameters.setLayout(new CardLayout());

    jButtonInfo.setText("Info");
    jButtonInfo.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jButtonInfoActionPerformed(evt);
      }
    });

    jButtonOptions.setText("Options");
    jButtonOptions.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jButtonOptionsActionPerformed(evt);
      }
    });

    GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
    jPanel2.setLayout(jPanel2Layout);
    jPanel2Layout.setHorizontalGroup(
      jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(jPanel2Layout.createSequentialGroup()
        .addComponent(jPanelWaveformParameters, GroupLayout.DEFAULT_SIZE, 507, Short.MAX_VALUE)
        .addContainerGap())
      .addGroup(jPanel2Layout.createSequentialGroup()
        .addContainerGap()
        .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
          .addComponent(jLabel2)
          .addGroup(jPanel2Layout.createSequentialGroup()
            .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
              .addComponent(jLabel13)
              .addComponent(jButtonInfo))
            .addGap(6, 6, 6)
            .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
              .addComponent(jButtonOptions)
              .addComponent(jComboBoxWaveformType, GroupLayout.PREFERRED_SIZE, 225, GroupLayout.PREFERRED_SIZE))))
        .addContainerGap(199, Short.MAX_VALUE))
    );
    jPanel2Layout.setVerticalGroup(
      jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(jPanel2Layout.createSequentialGroup()
        .addComponent(jLabel2)
        .addGap(18, 18, 18)
        .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
          .addComponent(jLabel13)
          .addComponent(jComboBoxWaveformType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
          .addComponent(jButtonInfo)
          .addComponent(jButtonOptions))
        .addGap(12, 12, 12)
        .addComponent(jPanelWaveformParameters, GroupLayout.DEFAULT_SIZE, 354, Short.MAX_VALUE)
        .addContainerGap())
    );

    GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
    jPanel1.setLayout(jPanel1Layout);
    jPanel1Layout.setHorizontalGroup(
      jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(jPanel1Layout.createSequentialGroup()
        .addContainerGap()
        .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, 524, Short.MAX_VALUE)
        .addContainerGap())
    );
    jPanel1Layout.setVerticalGroup(
      jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(jPanel1Layout.createSequentialGroup()
        .addContainerGap()
        .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, 465, Short.MAX_VALUE)
        .addContainerGap())
    );

    jScrollPane1.setViewportView(jPanel1);

    jSplitPane1.setLeftComponent(jScrollPane1);

    add(jSplitPane1, java.awt.BorderLayout.CENTER);
  }//GEN-END:initComponents

  /**
   * Shows the card whose name equals the selected label, hands it the current global parameters
   * and lets it initialise. When a single component is modelled, the card also gets mc and the
   * plot is refreshed. Options is enabled only for the circuits card. evt is never read, so the
   * handler can be called with null.
   */
  private void jComboBoxWaveformTypeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jComboBoxWaveformTypeActionPerformed
    CardLayout cl = (CardLayout) jPanelWaveformParameters.getLayout();
    String item = (String) jComboBoxWaveformType.getSelectedItem();
    cl.show(jPanelWaveformParameters, item);
    int index = getSelectedIndex();
    ((WaveformAbstract) getSelectedPanel()).setGlobalParams(global);
    cards[index].initializePanel();
    if (global.isModelComponent()) { //Model single componet
      ((WaveformAbstract) getSelectedPanel()).setMagneticComponent(mc);
      updateWaveform();
    }
    if (GECKOCIRPANEL.equals(item)) {
      jButtonOptions.setEnabled(true);
    } else {
      jButtonOptions.setEnabled(false);
    }
  }//GEN-LAST:event_jComboBoxWaveformTypeActionPerformed

  /**
   * The circuits card has its own info dialog; any other card supplies an info panel that is shown
   * in a modal InfoDialog centred on the frame.
   */
  private void jButtonInfoActionPerformed(
      java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonInfoActionPerformed
    int index = getSelectedIndex();
    // The cast throws ClassCastException if the top-level ancestor is not a JFrame.
    JFrame frame = (JFrame) getTopLevelAncestor();
        
    if (index == WaveformComboBoxModel.CIRCUITS_INDEX) {
      WaveformGECKOInfoDialog geckoInfo = new WaveformGECKOInfoDialog(frame, true);
      geckoInfo.setVisible(true);
    } else {
      WaveformAbstract subPanel = cards[index];
      infoPanel = subPanel.getInfoPanel();

      InfoDialog infoDialog = new InfoDialog(frame, "Waveform Info", true, infoPanel);
      infoDialog.setLocationRelativeTo(frame);
      infoDialog.setVisible(true);
    }
  }//GEN-LAST:event_jButtonInfoActionPerformed

  /**
   * Only the circuits card has options; other indices do nothing, in line with the button being
   * disabled for them.
   */
  private void jButtonOptionsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOptionsActionPerformed
    int index = getSelectedIndex();
    switch (index) {
      case WaveformComboBoxModel.CIRCUITS_INDEX:
        WaveformGECKOOptionsDialog options =
            new WaveformGECKOOptionsDialog((JFrame) getTopLevelAncestor(), true);
        options.setVisible(true);
        break;
      default:
        // take no action
    }
  }//GEN-LAST:event_jButtonOptionsActionPerformed


  /**
   * Recreates the circuits card, for example after the phase count changes. The new card is
   * initialised and given the stored design supplier before setCards puts it into the arrays and a
   * new model, and initCardLayout adds it and reselects a card.
   */
  public void reloadCircuitsPanel() {
	  setCircuitsPanel();
	  waveformGecko.init(global);
	  if (dc_supplier != null) {
	    waveformGecko.registerDesignParamsRequest(dc_supplier);
	  }
	  setCards();
      initCardLayout();
  }
  
  /**
   * The index comes straight from the combo; with no selection it is -1 and the array access
   * throws.
   */
  private WaveformAbstract getSelectedPanel() {
    int index = getSelectedIndex();
    return cards[index];
  }

  private void addListeners() {
    //register listener to each panel for waveform change
    for (WaveformAbstract card : cards) {
      card.register(this::listenForWaveformChange);
    }
  }

  public int getSelectedIndex() {
    return jComboBoxWaveformType.getSelectedIndex();
  }

  /**
   * True puts the plot on the right side of the split pane; false puts back the explanatory
   * message panel.
   */
  public void setModelInductorOption(boolean model) {
    if (model) {
      jSplitPane1.setRightComponent(plot);
    } else {
      jSplitPane1.setRightComponent(jPanelMessage);
    }
  }

  /**
   * ************************************************************************
   *
   * MAIN PUBLIC METHODS
   *
   * ************************************************************************
   */
  
  //Get the selected waveform panel as WaveformSetter
  public WaveformSetter getWaveformSetter() {
    // The cast requires the selected card to implement WaveformSetter.
    return (WaveformSetter) getSelectedPanel();
  }

  /**
   * Only the visible card is saved; its index is stored with it so loadFromWorkspace can pick the
   * same card again.
   */
  public WaveformContext saveToWorkspace() {
    int index = getSelectedIndex();
    WaveformContext wfc = cards[index].saveToWorkspace();
    wfc.setWaveformCardIndex(index);
    return wfc;
  }

  /**
   * Selects the stored index first, which runs the action handler, then lets that card restore its
   * values. If the model refuses that index for the current component type, the combo keeps its
   * old card while the stored card still receives the values.
   */
  public void loadFromWorkspace(WaveformContext wfc) {
    int index = wfc.getWaveformCardIndex();
    jComboBoxWaveformType.setSelectedIndex(index);
    cards[index].loadFromWorkspace(wfc);
  }

  /**
   * Sets the global parameters and resets the default values.
   */
  public void setGlobalParams(WorkspaceGlobalStuff globalParams) {
    // Replaces global before setDefaultValues so the type-based card choice uses the new settings;
    // the cards are not handed the new object here.
    global = globalParams;
    setDefaultValues();
  }

  public void register(Object waveformChangeListener) {
    eb.register(waveformChangeListener);
  }

  public void unregister(Object listener) {
    eb.unregister(listener);
  }

  /**
   * *************************************************************************
   * 
   * PUBLIC METHODS TO SET WAVEFORMS FROM GECKOMAGNETICS SCRIPT
   * 
   * *************************************************************************
   */

  //set the flux waveform from a script
  public void setFluxWaveformFromScript(Waveform fluxWaveform) {
      //Check if we are sending data to file panel
      if(getSelectedIndex() != WaveformComboBoxModel.FILE_INDEX) {
          // Flux may arrive while another card is shown, so the file card is selected first; the
          // current and voltage setters below do not switch cards.
          selectCard(WaveformComboBoxModel.FILE_INDEX);
      }
      waveformFile.setFlux(fluxWaveform);
  }
  
  //set the current waveform from a script
  public void setCurrentWaveform(Waveform currentWaveform) {
      waveformFile.setCurrent(currentWaveform); //set the Waveform to the panel
  }
  public void setCurrentWaveformTrafo(Waveform currentWaveform_in, Waveform currentWaveform_out) {
      waveformFile.setCurrentTrafo(currentWaveform_in, currentWaveform_out); //set the Waveform to the panel
  }
    
  //set the voltage waveform from a script
  public void setVoltageWaveform(Waveform voltageWaveform) {
      waveformFile.setVoltage(voltageWaveform);
  }  
  
  /**
   * *************************************************************************
   * 
   * PUBLIC METHODS TO SET WAVEFORMS FOR TRANSFORMER SIMULATION USING CIRCUITS
   * 
   * *************************************************************************
   */
  
  //select the geckocircuit option in combo box
  public void setGeckoCIRCUITSSimulation() {
     // Selecting fires the action handler once; the direct call with a null event runs it a second
     // time.
     if (getSelectedIndex() != WaveformComboBoxModel.CIRCUITS_INDEX) {
      jComboBoxWaveformType.setSelectedIndex(WaveformComboBoxModel.CIRCUITS_INDEX);
      jComboBoxWaveformTypeActionPerformed(null);
     }
  }

   //select the FILE option in combo box
  public void setFromFile() {
     if (getSelectedIndex() != WaveformComboBoxModel.FILE_INDEX) {
      jComboBoxWaveformType.setSelectedIndex(WaveformComboBoxModel.FILE_INDEX);
      jComboBoxWaveformTypeActionPerformed(null);
     }
  }
  
  /**
   * Starts the remote simulator with error popups suppressed, then checks the shared start flag
   * and throws if it is still false, so no file is opened without a running simulator.
   */
  public void openSimulationFile(File ipesFile) {
      waveformGecko.disableErrorPopups(true);
      waveformGecko.startGeckoCIRCUITS();
      waveformGecko.disableErrorPopups(false);
      
      if(!GeckoRemoteHolder.getInstance().isStartGeckoCircuits()) {
          throw new RuntimeException("Error starting GeckoCIRCUITS!");
      }
      
      waveformGecko.openSimulationFile(ipesFile);
  }  
 
  //Set all the simulation parameters for GeckoCIRCUITS
  public void setSimulationParameters(String componentLabel, String voltageLabel, String currentLabel, double dt, double tSim, double fundFreq, double maxFreq) {
      waveformGecko.setSimulationParameters(componentLabel, voltageLabel, currentLabel, dt, tSim, fundFreq, maxFreq);
  }
  
  //change the index of waveform type combo box
  public void setWaveformType(int comboIndex) {
      // comboIndex both selects the combo entry and is passed on as the waveform shape. The branch
      // reads the selection back, so if the model refuses the index the test uses the previous
      // card; a selection that ends on neither circuits nor file throws.
      jComboBoxWaveformType.setSelectedIndex(comboIndex);
      if(getSelectedIndex() == WaveformComboBoxModel.CIRCUITS_INDEX) {
           waveformGecko.setWaveformShape(comboIndex);
      } else if(getSelectedIndex() == WaveformComboBoxModel.FILE_INDEX){
           waveformFile.setWaveformShape(comboIndex);                     
      } else { 
          throw new RuntimeException("Before setting the waveform type, first configure GeckoMAGNETICS to use waveforms from GeckoCIRCUITS or from a file!");
      }
  }
  
  //read Waveform import panel options
  public void setWaveformsFromFile(File file, String[] fieldNames, String delimiter, int skipLines, int harmonics) {
      //read data content from text file using delimiter and skipping lines if needed
      ImportedDataContainer data = WaveformFILE.readFromTextFile(file, fieldNames, delimiter, skipLines);

      // The file is read before this check, so when the file card is not selected the parsed data
      // is discarded and the exception is thrown.
      if (getSelectedIndex() == WaveformComboBoxModel.FILE_INDEX) {
          waveformFile.setHarmonics(harmonics);
          //set the data to file Container
          waveformFile.returnDataToCaller(data);
      } else {
          throw new RuntimeException("Before loading imported waveform data, first configure GeckoMAGNETICS to use waveforms from a file!");
      }
  }
  
  //set the combo box selection from name
  public void setWaveformTypeCombo(String waveformType) {
    // The combo ignores labels the model refuses or does not contain, so the read-back check
    // catches both. That exception, like any other thrown here, is replaced by one listing every
    // label in the model, such as "Sinusoidal; Triangular; ...".
    try { 
        jComboBoxWaveformType.setSelectedItem(waveformType);
        if (!jComboBoxWaveformType.getSelectedItem().toString().equals(waveformType)) {
            throw new RuntimeException("setting type failed!");
        }
    } catch (Throwable error)  {
        String possibleTypes = "";
        for (int i=0; i<jComboBoxWaveformType.getItemCount(); i++) {
            possibleTypes += jComboBoxWaveformType.getModel().getElementAt(i) + "; ";
        }
        throw new RuntimeException("Error: Possible waveform types are: "+possibleTypes);
    }
  }
  
  //set the value of text field within current card
  public void setWaveformParameter(String paramName, double value) {
     // Forwards by name to the visible card; what the name means is up to that card.
     getSelectedPanel().setFieldValue(paramName, value);
  }
  
  //run geckocircuits simulation and load the waveforms from geckocircuits to workspace
  public void runGeckoCIRCUITSSimulationAndGetWaveforms() {
    // Requires the circuits card to be selected and the simulator to be started. Inductors push
    // their component directly; every other type casts the circuits card to
    // WaveformGECKOTransformer before updating it. The finally block restores popups even when a
    // step throws.
    if (getSelectedIndex() == WaveformComboBoxModel.CIRCUITS_INDEX) {
        if(GeckoRemoteHolder.getInstance().isStartGeckoCircuits()) {
            //Do simulation in geckocircuits and load the waveforms to the workspace
            waveformGecko.disableErrorPopups(true);
            try {
            if (global.getMagType() == MagneticComponentTypes.INDUCTOR) {
              waveformGecko.sendMagComponentGeckoCIRCUITS();  
            }
            else
            {
              ((WaveformGECKOTransformer) waveformGecko).updateMagComponentGeckoCIRCUITS();  
            }    
            waveformGecko.startSimulation();
            waveformGecko.loadVoltageAndCurrentFromGeckoCIRCUITS(); //Load the waveforms
            } finally {
              waveformGecko.disableErrorPopups(false);
            }
        } else {
             throw new RuntimeException("You must start GeckoCIRCUITS and load a simulation file first!");
        }
    }
    else
    {
        throw new RuntimeException("Before running a GeckoCIRCUITS simulation, first configure GeckoMAGNETICS to use waveforms from GeckoCIRCUITS!");
    }
      
  }
  
  //select the card with the given combo box index
  public void selectCard(int index) {
     // Runs the action handler like any other combo selection.
     jComboBoxWaveformType.setSelectedIndex(index);
  }

  // Set the waveform for waveform code panel
  // This should be called afte waveform parameters are set
  public void setWaveform(IWaveformCalculations inductor) {
    // Parameters must be set first; the visible card then recomputes its waveform from the given
    // calculations.
    getSelectedPanel().refreshWaveform(inductor);
  }

  /**
   * Runs only for transformers and chokes that are not modelled as a single component. The
   * selected card must be the matching circuits subtype, or the cast throws ClassCastException.
   */
  public void doIdealTransformerSimulations() {
    if (global.getMagType() != MagneticComponentTypes.INDUCTOR && !global.isModelComponent()) {
      if (global.getMagType() == MagneticComponentTypes.TRANSFORMER) {
        WaveformGECKOTransformer waveformPanel = (WaveformGECKOTransformer) getSelectedPanel();
        waveformPanel.doIdealTransformerSimulations(global.getInductance());
      } else if (global.getMagType() == MagneticComponentTypes.CM_CHOKE) {
        WaveformGECKOCMChoke waveformPanel = (WaveformGECKOCMChoke) getSelectedPanel();
        waveformPanel.do_ideal_cm_simulation();
      }
    }
  }
  
  //create document
  public static Document createDocument(String url) {
    // Builds a Batik SVG document from the URL; an IOException yields null, so callers must check
    // for it.
    String parser = XMLResourceDescriptor.getXMLParserClassName();
    SAXSVGDocumentFactory f = new SAXSVGDocumentFactory(parser);
    try {
      return f.createDocument(url);
    } catch (IOException e) {
      return null;
    }
  }
  
  public void writeProperties(PrefixProperties p) {
    // The divider position is stored under key s1; readProperties reads it back with 473 as the
    // fallback value.
    p.setProperty("s1","" + jSplitPane1.getDividerLocation());
  }
  
  public void readProperties( PrefixProperties p) { 
    jSplitPane1.setDividerLocation(  p.getIntProperty("s1", 473));
  }  
  
  // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.JButton jButtonInfo;
  private javax.swing.JButton jButtonOptions;
  private javax.swing.JComboBox jComboBoxWaveformType;
  private javax.swing.JLabel jLabel1;
  private javax.swing.JLabel jLabel13;
  private javax.swing.JLabel jLabel2;
  private javax.swing.JPanel jPanel1;
  private javax.swing.JPanel jPanel2;
  private javax.swing.JPanel jPanel4;
  private javax.swing.JPanel jPanelMessage;
  private javax.swing.JPanel jPanelWaveformParameters;
  private javax.swing.JScrollPane jScrollPane1;
  private javax.swing.JSplitPane jSplitPane1;
  // End of variables declaration//GEN-END:variables

  class WaveformComboBoxModel extends DefaultComboBoxModel {

    /**
     * Positions in comboBoxItems as set by setCards; reordering that array requires changing
     * these.
     */
    public static final int SINUSOIDAL_INDEX = 0;
    public static final int CIRCUITS_INDEX = 4;
    public static final int FILE_INDEX = 5;

    /**
     * Labels a transformer may not select; since the harmonics label is not in this list,
     * transformers keep circuits, file and harmonics.
     */
    private final List<String> disabledOptionsForTransformer;

    WaveformComboBoxModel(String[] items) {
      super(items);
      String[] disabledOptionsForTransformerArray = {
          SINUSOIDALPANEL,
          TRIANGULARPANEL,
          TRAPEZOIDALPANEL,
          LFSINHFTRI
      };
      disabledOptionsForTransformer = Arrays.asList(disabledOptionsForTransformerArray);
    }

    @Override
    public void setSelectedItem(Object item) {
      // Refusing here leaves the previous selection, so setSelectedIndex and setSelectedItem calls
      // keep the old card without notice. For inductors, GENERAL components and chokes, every
      // label passes with exactly one phase; with any other phase count the file label is refused.
      // Transformers refuse the four simple shapes.
      switch (global.getMagType()) {
        case INDUCTOR:
        case GENERAL:
        case CM_CHOKE:
          if (global.getNumber_phase() == 1)
            super.setSelectedItem(item);
          else {
            if (!FILEPANEL.equals(item))
              super.setSelectedItem(item);
          }
          break;
        case TRANSFORMER:
          if (!disabledOptionsForTransformer.contains(item)) {
            super.setSelectedItem(item);
          }
          break;
        default:
          assert false;
      }
    }

    /**
     * Drives the greying done by the renderer. The file label counts as disabled only when the
     * phase count is above one, and for transformers the four simple shapes are disabled. Example:
     * an inductor with three phases greys From File.
     */
    boolean isDisabled(String item) {
      switch (global.getMagType()) {
        case INDUCTOR:
        case GENERAL:
        case CM_CHOKE:
          if (global.getNumber_phase() > 1 && FILEPANEL.equals(item))
            return true;
          else
            return false;
        case TRANSFORMER:
          if (disabledOptionsForTransformer.contains(item)) {
            return true;
          } else {
            return false;
          }
        default:
          throw new AssertionError(
              "");
      }
    }
  }

  /**
   * Greys disabled labels but does not block them; blocking is done by the model's
   * setSelectedItem.
   */
  class WaveformComboBoxRenderer extends BasicComboBoxRenderer {
    private final WaveformComboBoxModel _model;

    WaveformComboBoxRenderer(WaveformComboBoxModel model) {
      _model = model;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index,
        boolean isSelected, boolean cellHasFocus) {
      if (isSelected) {
        setBackground(list.getSelectionBackground());
        setForeground(list.getSelectionForeground());
      } else {
        setBackground(list.getBackground());
        setForeground(list.getForeground());
      }

      // For index -1, the closed combo's own cell, DefaultComboBoxModel returns null and
      // isDisabled reports false, so that cell is never greyed.
      String item = (String) _model.getElementAt(index);

      // Overrides the colours chosen above, so a disabled label loses its selection highlight.
      if (_model.isDisabled(item)) {
        setBackground(list.getBackground());
        setForeground(UIManager.getColor("Label.disabledForeground"));
      }

      setFont(list.getFont());
      setText((value == null) ? "" : value.toString());
      return this;
    }
  }
  
  /**
   * Listen for when user selects a new magnetic component.
   * Magnetic component can be null.
   * 
   * @param mcce New component
   */
  @Subscribe
  public void listenForComponentChangeEvent(MagneticComponentChangeEvent mcce) {
    // save magnetic component
    mc = mcce.newComp;
    // update waveform
    ((WaveformAbstract) getSelectedPanel()).setMagneticComponent(mc);
    
    // Runs even when the new component is null; updateWaveform then posts an error and clears the
    // plot.
    updateWaveform();
  }

  /**
   * Recomputes the visible card's waveform from mc and plots mc's waveforms. An
   * IllegalArgumentException from either step, or a missing component, becomes an
   * ErrorMessageEvent on eb plus an empty plot, so bus listeners get the reason instead of an
   * exception.
   */
  private void updateWaveform() {
    // update waveform
    if (mc != null) { // if a component is selected, show the waveform
      try {
        ((WaveformAbstract) getSelectedPanel()).refreshWaveform(mc);
        // update waves in plot
        plot.plot(mc.getPlottableWaveforms());
      } catch (IllegalArgumentException e) {
        eb.post(new ErrorMessageEvent("Waveform is not set..\n" + e.getMessage(), "WaveformPanel"));
        plot.setEmptyData();
      }
    } else {
      eb.post(new ErrorMessageEvent("No component set yet", "WaveformPanel"));
      plot.setEmptyData(); //remove any plotted waveform
    }
  }

  /**
   * Listen for waveform changes and change the plot if necessary
   * @param wfce event
   */
  public void listenForWaveformChange(WaveformChangeEvent wfce) {
    // update waves in plot
    if (mc != null) {
      // A plain method rather than a @Subscribe handler; cards call it through the method
      // reference passed to their register.
      plot.plot(mc.getPlottableWaveforms());
    }
  }
  
  /**
   * Get new values of global parameters and change them in the panels.
   * For example. number of phases change: reload circuits panel 
   * @param wgce Global parameters
   */
  @Subscribe
  public void listenForGlobalChangeEvent(WorkspaceGlobalChangeEvent wgce) {
    // if number of phases becomes different, reload circuits panel
    int numPhases = global.getNumber_phase();

    // save global stuff
    global = wgce.params;

    // numPhases was read from the old settings before global was replaced, so this compares before
    // and after; a change rebuilds the circuits card for the new count.
    if (numPhases != global.getNumber_phase()) {
      reloadCircuitsPanel();
    }
    
    // Update plot to show or not the flux density waveform
    setModelInductorOption(global.isModelComponent());

    // pass global stuff to panels
    getSelectedPanel().setGlobalParams(global);
  }
  
  //release the event bus and the components
  public void dispose() {
      // Calls made after this that reach eb, plot or the split pane find them null.
      eb = null;
      
      
      jSplitPane1.removeAll();
      
      jSplitPane1 = null;
      plot = null;
      removeAll(); //remove all the items
  }

  public void registerDesignParamsRequest(Supplier<DesignContexts> s) {
      dc_supplier = s;
      // The cards present at this call receive the supplier; it is also kept in dc_supplier for
      // the circuits card that reloadCircuitsPanel builds later.
      for(WaveformAbstract wf : cards) {
          wf.registerDesignParamsRequest(s); 
      }
       
  }
}
