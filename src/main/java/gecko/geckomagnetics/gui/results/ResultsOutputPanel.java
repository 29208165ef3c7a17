/*
 * Shows the outcome of one magnetic component design in a Swing panel: inductance, a breakdown of
 * losses, core and winding temperatures, and boxed volume. showResults is the entry point. It sets
 * the inductance heading for the component's kind, then getResults copies the numbers from the
 * component and its SimulationResult into this panel's double fields. Next a type-specific method
 * formats the inductance text from those fields, and the shared loss, temperature and volume
 * labels are filled. The fields are shared state, so getResults must run before any show method
 * reads them; a null component resets the value labels through clear.
 */
package gecko.geckomagnetics.gui.results;

import gecko.geckomagnetics.SimulationResult;
import gecko.geckomagnetics.magcomponent.CMChoke;
import gecko.geckomagnetics.magcomponent.CentreLegTransformer;
import gecko.geckomagnetics.magcomponent.Inductor;
import gecko.geckomagnetics.magcomponent.InductorThreePhase;
import gecko.geckomagnetics.magcomponent.InductorTwoPhase;
import gecko.geckomagnetics.magcomponent.MagneticComponent;
import gecko.geckomagnetics.magcomponent.Transformer;

import java.text.DecimalFormat;
import java.util.List;

import javax.swing.JPanel;

public class ResultsOutputPanel extends javax.swing.JPanel {

  /**
   * Container handed in at construction and stored as given.
   */
  JPanel parent;

  List<gecko.geckomagnetics.magcomponent.MagneticComponent> magComponentDesignResults;

  /**
   * Main inductance shown for the component, read by the formatters as henries: below 1e-3 it is
   * shown in μH, below 1 in mH, otherwise in H. getResults overwrites it for centre-leg
   * transformers and CM chokes.
   */
  double inductance;
  /**
   * Leakage inductance, assigned only for the two transformer kinds, so for other kinds it keeps
   * whatever an earlier call left; only showTransformerResults reads it.
   */
  double Lsigma;
  /**
   * Loss values are shown next to fixed "W" unit labels built in initComponents.
   */
  double totalLosses;
  double coreLosses;
  double windingLosses;
  double dcBiasCurrentLossses;
  double acConduction;
  double skinEffecLosses;
  double proximityEffectLosses;
  /**
   * Both temperatures are shown next to fixed "°C" unit labels.
   */
  double coreTemp;
  double windingTemp;
  /**
   * Boxed volume, treated by formatVolume as cubic metres and rescaled for display.
   */
  double volume;
  /**
   * Differential-mode value of a CM choke, taken from getL_dm and shown after the slash in
   * showCMChokeResult.
   */
  double Lleakage;
  /**
   * Common-mode value of a CM choke, shown first in showCMChokeResult to match the "Lcm / Ldm"
   * heading.
   */
  double cmInductance;

  /** Creates new form ResultsOutputPanel */
  public ResultsOutputPanel(JPanel parent) {
    // The labels exist only after initComponents has run, so no other method may be called before
    // this line.
    this.initComponents();
    this.parent = parent;
  }

  /**
   * Sets the inductance heading from the component's runtime type; the first matching branch wins,
   * and a component of none of these kinds leaves the previous heading in place. The three-phase
   * heading is replaced again later by showThreePhaseResults.
   */
  private void setTypeString(MagneticComponent comp) {

    if (comp instanceof Inductor || comp instanceof InductorThreePhase) {
      jLabelInductanceHeading.setText("Inductance");

    } else if (comp instanceof CMChoke) {
      // Swing renders label text that starts with <html> as HTML, which is what lets the sub tags
      // draw subscripts.
      jLabelInductanceHeading.setText("<html>Inductance (L<sub>cm</sub> / " + "L<sub>dm</sub> )</html>");

    } else if (comp instanceof Transformer) {
      // &#963 is the HTML character reference for σ, used for the leakage subscript.
      jLabelInductanceHeading.setText("<html>Inductance ( L<sub>mag</sub> / " + "L<sub>&#963</sub> )</html>");

    } else if (comp instanceof CentreLegTransformer) {
      // Same pair as the Transformer branch, but without the leading word "Inductance".
      jLabelInductanceHeading.setText("<html>L<sub>mag</sub> / " + "L<sub>&#963</sub></html>");
    }
  }

  /**
   * Refreshes every value label for one component, or blanks them when given null. The steps run
   * in a fixed order: the heading is set first, then getResults fills the fields that every show
   * method reads, then the inductance row is formatted, and finally the losses, temperatures and
   * volume are written.
   */
  public void showResults(MagneticComponent inductor) {

    if (inductor != null) {
      // The heading goes first because showThreePhaseResults and showOneOrTwoPhaseInductorResults
      // overwrite it, and reversing the order would leave the wrong heading.
      this.setTypeString(inductor);
      // Must come before the show methods, since they format this panel's fields rather than
      // reading the component directly.
      this.getResults(inductor);
      String SigmaOut = "";

      // The three-phase case receives the component itself because its three per-phase values LR,
      // LS and LT are not copied into fields.
      if (inductor instanceof InductorThreePhase) {
        showThreePhaseResults(inductor);

      } else if (inductor instanceof Inductor || inductor instanceof InductorTwoPhase) {

        showOneOrTwoPhaseInductorResults();
      } else if (inductor instanceof Transformer || inductor instanceof CentreLegTransformer) {
        showTransformerResults();

      } else if (inductor instanceof CMChoke) {
        showCMChokeResult();
      }

      // Every loss and temperature uses "%.3f" with the default locale, so 1.23456 becomes "1.235"
      // and 0 becomes "0.000".
      jLabelTotalLosses.setText(String.format("%.3f", totalLosses));
      jLabelCoreLosses.setText(String.format("%.3f", coreLosses));
      jLabelWindingLosses.setText(String.format("%.3f", windingLosses));
      jLabelDCBiasCurrentLossses.setText(String.format("%.3f", dcBiasCurrentLossses));
      jLabelACConduction.setText(String.format("%.3f", acConduction));
      // The skin effect loss goes into jLabelACConduction1, which is the value label in the "Skin
      // Effect Losses" row.
      jLabelACConduction1.setText(String.format("%.3f", skinEffecLosses));
      jLabelProximityEffectLosses.setText(String.format("%.3f", proximityEffectLosses));
      jLabelCoreTemp.setText(String.format("%.3f", coreTemp));
      jLabelWindingTemp.setText(String.format("%.3f", windingTemp));

      // Get volume value and unit as string array
      String[] tempString = this.formatVolume(volume);
      // The unit label is replaced together with the number, overwriting the "dm³" default set in
      // initComponents.
      jLabelVolume.setText(tempString[0]);
      jLabelBoxedVolumeUnit.setText(tempString[1]);
    } else {
      // With no component, only the value labels revert to "..."; the headings and unit labels
      // keep their last text.
      this.clear();
    }
  }

  /**
   * Turns a volume in cubic metres into a {number, unit} pair. Values above 1 stay in m³. Values
   * up to 1 are multiplied by 1000 and shown in dm³. If that result is still at most 1, it is
   * multiplied by another 1000 and shown in cm³. For example, 2.5 gives {"2.5", "m³"}, 0.002 gives
   * {"2.0", "dm³"} and 0.0005 gives {"500.0", "cm³"}.
   */
  private String[] formatVolume(double volume) {

    // At least one integer digit and between one and three fraction digits, so 2 is shown as "2.0"
    // and 1.23456 as "1.235".
    DecimalFormat dimensionFormat = new DecimalFormat("###0.0##");
    String retVol;
    String retDim;
    String[] retValue;

    // The limits are inclusive: exactly 1 m³ becomes "1000.0 dm³", and exactly 0.001 m³ becomes
    // "1000.0 cm³". Zero and negative volumes also fall through to the cm³ branch.
    if (volume <= 1) {
      double mVolume = 1000 * volume;
      if (mVolume <= 1) {
        double microVolume = 1000 * mVolume;
        retVol = dimensionFormat.format(microVolume);
        retDim = "cm" + '\u00b3';
        retValue = new String[]{retVol, retDim};
        return retValue;

      } else {
        retVol = dimensionFormat.format(mVolume);
        retDim = "dm" + '\u00b3';
        retValue = new String[]{retVol, retDim};
        return retValue;
      }
    } else {
      retVol = dimensionFormat.format(volume);
      retDim = "m" + '\u00b3';
      retValue = new String[]{retVol, retDim};
      return retValue;
    }
  }

  /**
   * Copies the values for display into the fields, generic ones first and type-specific overrides
   * last. inductance starts as the component's L and is replaced by Lmag for a centre-leg
   * transformer or by LInitialPermeability for a CM choke. getResult must return a non-null
   * SimulationResult, or the next line that uses it throws NullPointerException.
   */
  public void getResults(MagneticComponent inductor) {

    this.inductance = inductor.L;
    SimulationResult result = inductor.getResult();
    // Total and winding losses come from methods on the component, while the individual loss parts
    // and the temperatures come from the SimulationResult.
    totalLosses = inductor.getTotalLosses();
    coreLosses = result.getCoreLosses();
    windingLosses = inductor.getTotalWindingLosses();
    dcBiasCurrentLossses = result.getWindingLossesDC();
    acConduction = result.getWindingLossesAcConduction();
    skinEffecLosses = result.getWindingLossesSkin();
    proximityEffectLosses = result.getWindingLossesProx();
    coreTemp = result.getCoreTemperature();
    windingTemp = result.getWindingTemperature();
    volume = inductor.calculateBoxedVolume();

    // Transformers expose their leakage value through getLsigma, whereas the centre-leg branch
    // reads public fields directly.
    if (inductor instanceof Transformer) {
      Transformer transformer = (Transformer) inductor;
      this.Lsigma = transformer.getLsigma();

    } else if (inductor instanceof CentreLegTransformer) {
      CentreLegTransformer clTransformer = (CentreLegTransformer) inductor;
      this.Lsigma = clTransformer.Lsigma;
      this.inductance = clTransformer.Lmag;
    }

    // This is a separate if rather than an else-if, so it is tested whatever the transformer
    // checks found. It sets both inductance and cmInductance to the same LInitialPermeability
    // value.
    if (inductor instanceof CMChoke) {
      CMChoke cm = (CMChoke) inductor;
      this.Lleakage = cm.getL_dm();
      this.inductance = inductor.LInitialPermeability;
      this.cmInductance = inductor.LInitialPermeability;
    }
  }

  /**
   * Resets the value labels to the "..." placeholder set in initComponents. Heading and unit
   * labels, including a volume unit changed by showResults, are left as they are.
   */
  public void clear() {
    jLabelInductance.setText("...");
    jLabelTotalLosses.setText("...");
    jLabelCoreLosses.setText("...");
    jLabelWindingLosses.setText("...");
    jLabelDCBiasCurrentLossses.setText("...");
    jLabelACConduction.setText("...");
    jLabelACConduction1.setText("...");
    jLabelProximityEffectLosses.setText("...");
    jLabelCoreTemp.setText("...");
    jLabelWindingTemp.setText("...");
    jLabelVolume.setText("...");
  }

  /**
   * Builds a three-part inductance text, one part per phase, each scaled to μH, mH or H on its
   * own. Parts two and three start with " / ", so the joined text reads like "470.000 μH / 2.200
   * mH / 1.500 H".
   */
  private void showThreePhaseResults(MagneticComponent inductor) {

    InductorThreePhase threePhaseInductor = (InductorThreePhase) inductor;
    String InductanceROut = "";
    String InductanceSOut = "";
    String InductanceTOut = "";

    // Scale choice, for example: 0.00047 is below 1e-3 and is shown as 470.000 μH; exactly 1e-3
    // falls into the next branch as 1.000 mH; and 1 or more is shown in plain H.
    if (threePhaseInductor.LR < 1e-3) {
      InductanceROut = String.format("%.3f " + '\u03bc' + "H", threePhaseInductor.LR * 1e6);

    } else if (threePhaseInductor.LR >= 1e-3 && threePhaseInductor.LR < 1) {
      InductanceROut = String.format("%.3f mH", threePhaseInductor.LR * 1e3);

    } else {
      InductanceROut = String.format("%.3f H", threePhaseInductor.LR);

    }

    if (threePhaseInductor.LS < 1e-3) {
      InductanceSOut = String.format(" / %.3f " + '\u03bc' + "H", threePhaseInductor.LS * 1e6);

    } else if (threePhaseInductor.LS >= 1e-3 && threePhaseInductor.LS < 1) {
      InductanceSOut = String.format(" / %.3f mH", threePhaseInductor.LS * 1e3);

    } else {
      InductanceSOut = String.format(" / %.3f H", threePhaseInductor.LS);

    }

    if (threePhaseInductor.LT < 1e-3) {
      InductanceTOut = String.format(" / %.3f " + '\u03bc' + "H", threePhaseInductor.LT * 1e6);

    } else if (threePhaseInductor.LT >= 1e-3 && threePhaseInductor.LT < 1) {
      InductanceTOut = String.format(" / %.3f mH", threePhaseInductor.LT * 1e3);

    } else {
      InductanceTOut = String.format(" / %.3f H", threePhaseInductor.LT);

    }

    // Replaces the heading that setTypeString chose for this type with one that names all three
    // phases.
    jLabelInductanceHeading.setText("<html>Inductance (L<sub>R</sub> / L<sub>S</sub> / L<sub>T</sub> )</html>");
    // The leading <br/> pushes the values onto a second line inside the label; that label is 39
    // pixels tall and top-aligned, which leaves room for it.
    jLabelInductance.setText("<html><br/>" + InductanceROut + InductanceSOut + InductanceTOut + "</html>");
  }

  /**
   * Formats the single inductance field with the same μH, mH and H thresholds, and resets the
   * heading to "Inductance". This covers InductorTwoPhase, for which setTypeString sets no
   * heading.
   */
  private void showOneOrTwoPhaseInductorResults() {

    String InductanceOut = "";
    if (inductance < 1e-3) {
      InductanceOut = String.format("%.3f " + '\u03bc' + "H", inductance * 1e6);

    } else if (inductance >= 1e-3 && inductance < 1) {
      InductanceOut = String.format("%.3f mH", inductance * 1e3);

    } else {
      InductanceOut = String.format("%.3f H", inductance);

    }
    jLabelInductanceHeading.setText("Inductance");
    jLabelInductance.setText(InductanceOut);

  }

  /**
   * Formats inductance (the component's L, or Lmag for a centre-leg transformer) and then Lsigma
   * after a slash, as in "2.200 mH / 15.000 μH". The heading is left as setTypeString set it.
   */
  private void showTransformerResults() {

    String InductanceOut = "";
    String SigmaOut = "";

    if (inductance < 1e-3) {
      InductanceOut = String.format("%.3f " + '\u03bc' + "H", inductance * 1e6);

    } else if (inductance >= 1e-3 && inductance < 1) {
      InductanceOut = String.format("%.3f mH", inductance * 1e3);

    } else {
      InductanceOut = String.format("%.3f H", inductance);

    }

    // A leakage value that no transformer branch ever assigned is still 0.0 and therefore shows as
    // "0.000 μH".
    if (this.Lsigma < 1e-3) {
      SigmaOut = String.format(" / %.3f " + '\u03bc' + "H", this.Lsigma * 1e6);

    } else if (this.Lsigma >= 1e-3 && this.Lsigma < 1) {
      SigmaOut = String.format(" / %.3f mH", this.Lsigma * 1e3);

    } else {
      SigmaOut = String.format(" / %.3f H", this.Lsigma);

    }

    jLabelInductance.setText(InductanceOut + SigmaOut);
  }

  /**
   * Builds "common-mode / differential-mode" text in the same order as the CM choke heading. The
   * second part is computed first, but the final concatenation puts it after the common-mode
   * value.
   */
  private void showCMChokeResult() {

    String CMOut = "";
    String SigmaOut = "";

    if (this.Lleakage < 1e-3) {
      SigmaOut = String.format(" / %.3f " + '\u03bc' + "H", this.Lleakage * 1e6);

    } else if (this.Lleakage >= 1e-3 && this.Lleakage < 1) {
      SigmaOut = String.format(" / %.3f mH", this.Lleakage * 1e3);

    } else {
      SigmaOut = String.format(" / %.3f H", this.Lleakage);

    }
    if (this.cmInductance < 1e-3) {
      CMOut = String.format("%.3f " + '\u03bc' + "H", this.cmInductance * 1e6);

    } else if (this.cmInductance >= 1e-3 && this.cmInductance < 1) {
      CMOut = String.format("%.3f mH", this.cmInductance * 1e3);

    } else {
      CMOut = String.format("%.3f H", this.cmInductance);

    }
    // For example, a cmInductance of 0.0035 and an Lleakage of 0.00002 give "3.500 mH / 20.000
    // μH".
    jLabelInductance.setText(CMOut + SigmaOut);
  }

  /** This method is called from within the constructor to
   * initialize the form.
   */
  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents() {

    // Every label is created before any property or layout call, because the GroupLayout below
    // refers to all of them together.
    jPanelResults = new javax.swing.JPanel();
    jPanelResultBreakdown = new javax.swing.JPanel();
    jLabelResults = new javax.swing.JLabel();
    jLabelInductanceHeading = new javax.swing.JLabel();
    jLabelTotalLossesHeading = new javax.swing.JLabel();
    jLabelCoreLossesHeading = new javax.swing.JLabel();
    jLabelWindingLossesHeading = new javax.swing.JLabel();
    jLabelDCBiasCurrentLossesHeading = new javax.swing.JLabel();
    jLabelACConductionLossesHeading = new javax.swing.JLabel();
    jLabelProximityEffectLossesHeading = new javax.swing.JLabel();
    jLabelCoreTemperatureHeading = new javax.swing.JLabel();
    jLabelWindingTemperatureHeading = new javax.swing.JLabel();
    jLabelTotalBoxedVolumeHeading = new javax.swing.JLabel();
    jLabelInductance = new javax.swing.JLabel();
    jLabelTotalLossesUnit = new javax.swing.JLabel();
    jLabelTotalLosses = new javax.swing.JLabel();
    jLabelCoreLossesUnit = new javax.swing.JLabel();
    jLabelWindingLossesUnit = new javax.swing.JLabel();
    jLabelDCBiasLossesUnit = new javax.swing.JLabel();
    jLabelACConductionLossesUnit = new javax.swing.JLabel();
    jLabelProximityLossesUnit = new javax.swing.JLabel();
    jLabelCoreLosses = new javax.swing.JLabel();
    jLabelWindingLosses = new javax.swing.JLabel();
    jLabelDCBiasCurrentLossses = new javax.swing.JLabel();
    jLabelACConduction = new javax.swing.JLabel();
    jLabelProximityEffectLosses = new javax.swing.JLabel();
    jLabelCoreTempUnit = new javax.swing.JLabel();
    jLabelWindingTempUnit = new javax.swing.JLabel();
    jLabelBoxedVolumeUnit = new javax.swing.JLabel();
    jLabelCoreTemp = new javax.swing.JLabel();
    jLabelWindingTemp = new javax.swing.JLabel();
    jLabelVolume = new javax.swing.JLabel();
    jLabelSkinEffectLossesHeading = new javax.swing.JLabel();
    jLabelACConduction1 = new javax.swing.JLabel();
    jLabelSkinEffectLossesUnit = new javax.swing.JLabel();

    // The outer panel and jPanelResults both use BorderLayout with 2-pixel gaps; each holds one
    // child in its centre, so the breakdown fills the available space.
    setLayout(new java.awt.BorderLayout(2, 2));

    jPanelResults.setLayout(new java.awt.BorderLayout(2, 2));

    jPanelResultBreakdown.setBorder(javax.swing.BorderFactory.createEtchedBorder());

    // OR-ing Font.BOLD into the current style keeps any existing style bits, such as italic, while
    // adding bold.
    jLabelResults.setFont(jLabelResults.getFont().deriveFont(jLabelResults.getFont().getStyle() | java.awt.Font.BOLD));
    jLabelResults.setText("Results");

    jLabelInductanceHeading.setFont(jLabelInductanceHeading.getFont().deriveFont(jLabelInductanceHeading.getFont().getStyle() | java.awt.Font.BOLD));
    jLabelInductanceHeading.setText("Inductance");

    jLabelTotalLossesHeading.setFont(jLabelTotalLossesHeading.getFont().deriveFont(jLabelTotalLossesHeading.getFont().getStyle() | java.awt.Font.BOLD));
    jLabelTotalLossesHeading.setText("Total Losses");

    jLabelCoreLossesHeading.setText("Core Losses");

    jLabelWindingLossesHeading.setText("Winding Losses");

    jLabelDCBiasCurrentLossesHeading.setText("DC Bias Current Losses");

    jLabelACConductionLossesHeading.setText("AC Conduction Losses");

    jLabelProximityEffectLossesHeading.setText("Proximity Effect Losses");

    jLabelCoreTemperatureHeading.setFont(jLabelCoreTemperatureHeading.getFont().deriveFont(jLabelCoreTemperatureHeading.getFont().getStyle() | java.awt.Font.BOLD));
    jLabelCoreTemperatureHeading.setText("Core Temperature");

    jLabelWindingTemperatureHeading.setFont(jLabelWindingTemperatureHeading.getFont().deriveFont(jLabelWindingTemperatureHeading.getFont().getStyle() | java.awt.Font.BOLD));
    jLabelWindingTemperatureHeading.setText("Winding Temperature");

    jLabelTotalBoxedVolumeHeading.setFont(jLabelTotalBoxedVolumeHeading.getFont().deriveFont(jLabelTotalBoxedVolumeHeading.getFont().getStyle() | java.awt.Font.BOLD));
    jLabelTotalBoxedVolumeHeading.setText("Total Boxed Volume");

    // Right and top alignment keeps the inductance text against the right edge and starting at the
    // top, which matters when the three-phase HTML spans two lines.
    jLabelInductance.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    jLabelInductance.setText("...");
    jLabelInductance.setVerticalAlignment(javax.swing.SwingConstants.TOP);
    jLabelInductance.setVerticalTextPosition(javax.swing.SwingConstants.TOP);

    jLabelTotalLossesUnit.setText("W");

    jLabelTotalLosses.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    jLabelTotalLosses.setText("...");

    jLabelCoreLossesUnit.setText("W");

    jLabelWindingLossesUnit.setText("W");

    jLabelDCBiasLossesUnit.setText("W");

    jLabelACConductionLossesUnit.setText("W");

    jLabelProximityLossesUnit.setText("W");

    jLabelCoreLosses.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    jLabelCoreLosses.setText("...");

    jLabelWindingLosses.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    jLabelWindingLosses.setText("...");

    jLabelDCBiasCurrentLossses.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    jLabelDCBiasCurrentLossses.setText("...");

    jLabelACConduction.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    jLabelACConduction.setText("...");

    jLabelProximityEffectLosses.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    jLabelProximityEffectLosses.setText("...");

    jLabelCoreTempUnit.setText("°C");

    jLabelWindingTempUnit.setText("°C");

    // A starting unit only; showResults replaces it with the unit that formatVolume chooses.
    jLabelBoxedVolumeUnit.setText("dm" + '\u00b3');

    jLabelCoreTemp.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    jLabelCoreTemp.setText("...");

    jLabelWindingTemp.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    jLabelWindingTemp.setText("...");

    jLabelVolume.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    jLabelVolume.setText("...");

    jLabelSkinEffectLossesHeading.setText("Skin Effect Losses");

    jLabelACConduction1.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    jLabelACConduction1.setText("...");

    jLabelSkinEffectLossesUnit.setText("W");

    // Horizontal layout: each row puts its heading on the left and its value on the right, with a
    // gap between them that can stretch up to Short.MAX_VALUE. The unit labels share one column on
    // the far right. Nested 10-pixel gaps indent the core and winding loss rows once, and the DC,
    // AC, skin and proximity rows twice.
    javax.swing.GroupLayout jPanelResultBreakdownLayout = new javax.swing.GroupLayout(jPanelResultBreakdown);
    jPanelResultBreakdown.setLayout(jPanelResultBreakdownLayout);
    jPanelResultBreakdownLayout.setHorizontalGroup(
      jPanelResultBreakdownLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(jPanelResultBreakdownLayout.createSequentialGroup()
        .addContainerGap()
        .addGroup(jPanelResultBreakdownLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanelResultBreakdownLayout.createSequentialGroup()
            .addGroup(jPanelResultBreakdownLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
              .addGroup(jPanelResultBreakdownLayout.createSequentialGroup()
                .addComponent(jLabelTotalBoxedVolumeHeading)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jLabelVolume))
              .addGroup(jPanelResultBreakdownLayout.createSequentialGroup()
                .addComponent(jLabelCoreTemperatureHeading)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jLabelCoreTemp))
              .addGroup(javax.swing.GroupLayout.Alignment.LEADING, jPanelResultBreakdownLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(jPanelResultBreakdownLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                  .addGroup(jPanelResultBreakdownLayout.createSequentialGroup()
                    .addGap(10, 10, 10)
                    .addGroup(jPanelResultBreakdownLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                      .addGroup(jPanelResultBreakdownLayout.createSequentialGroup()
                        .addComponent(jLabelProximityEffectLossesHeading)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jLabelProximityEffectLosses))
                      .addGroup(jPanelResultBreakdownLayout.createSequentialGroup()
                        .addComponent(jLabelDCBiasCurrentLossesHeading)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jLabelDCBiasCurrentLossses))
                      .addGroup(jPanelResultBreakdownLayout.createSequentialGroup()
                        .addComponent(jLabelACConductionLossesHeading)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 418, Short.MAX_VALUE)
                        .addComponent(jLabelACConduction))
                      .addGroup(jPanelResultBreakdownLayout.createSequentialGroup()
                        .addComponent(jLabelSkinEffectLossesHeading)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jLabelACConduction1))))
                  .addGroup(jPanelResultBreakdownLayout.createSequentialGroup()
                    .addComponent(jLabelCoreLossesHeading)
                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jLabelCoreLosses))
                  .addGroup(jPanelResultBreakdownLayout.createSequentialGroup()
                    .addComponent(jLabelWindingLossesHeading)
                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jLabelWindingLosses))))
            .addGroup(javax.swing.GroupLayout.Alignment.LEADING, jPanelResultBreakdownLayout.createSequentialGroup()
              .addComponent(jLabelTotalLossesHeading)
              .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
              .addComponent(jLabelTotalLosses))
            .addGroup(javax.swing.GroupLayout.Alignment.LEADING, jPanelResultBreakdownLayout.createSequentialGroup()
              .addComponent(jLabelWindingTemperatureHeading)
              .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
              .addComponent(jLabelWindingTemp)))
          .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
          .addGroup(jPanelResultBreakdownLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jLabelTotalLossesUnit)
            .addComponent(jLabelCoreLossesUnit)
            .addComponent(jLabelWindingLossesUnit)
            .addComponent(jLabelDCBiasLossesUnit)
            .addComponent(jLabelACConductionLossesUnit)
            .addComponent(jLabelProximityLossesUnit)
            .addComponent(jLabelCoreTempUnit)
            .addComponent(jLabelWindingTempUnit)
            .addComponent(jLabelBoxedVolumeUnit)
            .addComponent(jLabelSkinEffectLossesUnit)))
          .addGroup(jPanelResultBreakdownLayout.createSequentialGroup()
            .addGroup(jPanelResultBreakdownLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
              .addComponent(jLabelResults)
              .addComponent(jLabelInductanceHeading))
            .addGap(0, 0, Short.MAX_VALUE))
          .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanelResultBreakdownLayout.createSequentialGroup()
            .addGap(0, 0, Short.MAX_VALUE)
            .addComponent(jLabelInductance)
            .addGap(14, 14, 14)))
        .addContainerGap())
    );
    // Vertical layout: rows run top to bottom in the order shown, each aligned on the text
    // baseline of its heading, value and unit. Fixed 18-pixel gaps separate total losses, the
    // group of loss parts, and each temperature and volume row.
    jPanelResultBreakdownLayout.setVerticalGroup(
      jPanelResultBreakdownLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(jPanelResultBreakdownLayout.createSequentialGroup()
        .addGap(5, 5, 5)
        .addComponent(jLabelResults)
        .addGap(18, 18, 18)
        .addGroup(jPanelResultBreakdownLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addComponent(jLabelInductanceHeading)
          .addComponent(jLabelInductance, javax.swing.GroupLayout.PREFERRED_SIZE, 39, javax.swing.GroupLayout.PREFERRED_SIZE))
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(jPanelResultBreakdownLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
          .addComponent(jLabelTotalLossesHeading)
          .addComponent(jLabelTotalLossesUnit)
          .addComponent(jLabelTotalLosses))
        .addGap(18, 18, 18)
        .addGroup(jPanelResultBreakdownLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
          .addComponent(jLabelCoreLossesHeading)
          .addComponent(jLabelCoreLossesUnit)
          .addComponent(jLabelCoreLosses))
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
        .addGroup(jPanelResultBreakdownLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
          .addComponent(jLabelWindingLossesHeading)
          .addComponent(jLabelWindingLossesUnit)
          .addComponent(jLabelWindingLosses))
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
        .addGroup(jPanelResultBreakdownLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
          .addComponent(jLabelDCBiasCurrentLossesHeading)
          .addComponent(jLabelDCBiasLossesUnit)
          .addComponent(jLabelDCBiasCurrentLossses))
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(jPanelResultBreakdownLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
          .addComponent(jLabelACConductionLossesHeading)
          .addComponent(jLabelACConductionLossesUnit)
          .addComponent(jLabelACConduction))
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(jPanelResultBreakdownLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
          .addComponent(jLabelSkinEffectLossesHeading)
          .addComponent(jLabelSkinEffectLossesUnit)
          .addComponent(jLabelACConduction1))
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(jPanelResultBreakdownLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
          .addComponent(jLabelProximityEffectLossesHeading)
          .addComponent(jLabelProximityLossesUnit)
          .addComponent(jLabelProximityEffectLosses))
        .addGap(18, 18, 18)
        .addGroup(jPanelResultBreakdownLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
          .addComponent(jLabelCoreTemperatureHeading)
          .addComponent(jLabelCoreTempUnit)
          .addComponent(jLabelCoreTemp))
        .addGap(18, 18, 18)
        .addGroup(jPanelResultBreakdownLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
          .addComponent(jLabelWindingTemperatureHeading)
          .addComponent(jLabelWindingTempUnit)
          .addComponent(jLabelWindingTemp))
        .addGap(18, 18, 18)
        .addGroup(jPanelResultBreakdownLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
          .addComponent(jLabelTotalBoxedVolumeHeading)
          .addComponent(jLabelBoxedVolumeUnit)
          .addComponent(jLabelVolume))
        .addContainerGap())
    );

    // The breakdown panel, which holds every label, fills the centre of jPanelResults.
    jPanelResults.add(jPanelResultBreakdown, java.awt.BorderLayout.CENTER);

    add(jPanelResults, java.awt.BorderLayout.CENTER);
  }// </editor-fold>//GEN-END:initComponents
  // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.JLabel jLabelACConduction;
  /**
   * Value label for the "Skin Effect Losses" row.
   */
  private javax.swing.JLabel jLabelACConduction1;
  private javax.swing.JLabel jLabelACConductionLossesHeading;
  private javax.swing.JLabel jLabelACConductionLossesUnit;
  private javax.swing.JLabel jLabelBoxedVolumeUnit;
  private javax.swing.JLabel jLabelCoreLosses;
  private javax.swing.JLabel jLabelCoreLossesHeading;
  private javax.swing.JLabel jLabelCoreLossesUnit;
  private javax.swing.JLabel jLabelCoreTemp;
  private javax.swing.JLabel jLabelCoreTempUnit;
  private javax.swing.JLabel jLabelCoreTemperatureHeading;
  private javax.swing.JLabel jLabelDCBiasCurrentLossesHeading;
  /**
   * Value label for the "DC Bias Current Losses" row.
   */
  private javax.swing.JLabel jLabelDCBiasCurrentLossses;
  private javax.swing.JLabel jLabelDCBiasLossesUnit;
  /**
   * Shows the inductance text; it becomes HTML for three-phase components.
   */
  private javax.swing.JLabel jLabelInductance;
  /**
   * Its text changes per component kind, set by setTypeString and some show methods.
   */
  private javax.swing.JLabel jLabelInductanceHeading;
  private javax.swing.JLabel jLabelProximityEffectLosses;
  private javax.swing.JLabel jLabelProximityEffectLossesHeading;
  private javax.swing.JLabel jLabelProximityLossesUnit;
  private javax.swing.JLabel jLabelResults;
  private javax.swing.JLabel jLabelSkinEffectLossesHeading;
  private javax.swing.JLabel jLabelSkinEffectLossesUnit;
  private javax.swing.JLabel jLabelTotalBoxedVolumeHeading;
  private javax.swing.JLabel jLabelTotalLosses;
  private javax.swing.JLabel jLabelTotalLossesHeading;
  private javax.swing.JLabel jLabelTotalLossesUnit;
  private javax.swing.JLabel jLabelVolume;
  private javax.swing.JLabel jLabelWindingLosses;
  private javax.swing.JLabel jLabelWindingLossesHeading;
  private javax.swing.JLabel jLabelWindingLossesUnit;
  private javax.swing.JLabel jLabelWindingTemp;
  private javax.swing.JLabel jLabelWindingTempUnit;
  private javax.swing.JLabel jLabelWindingTemperatureHeading;
  /**
   * Carries the etched border and the GroupLayout that lays out every label.
   */
  private javax.swing.JPanel jPanelResultBreakdown;
  private javax.swing.JPanel jPanelResults;
  // End of variables declaration//GEN-END:variables
}
