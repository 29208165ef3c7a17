/*
 * Builds one winding section from the conductors of a left and/or right leg and computes its
 * losses, fill factor, copper length and volume, and thermal resistances. collectWindingsFromLegs
 * copies each leg's conductors into the section's frame, with the right leg mirrored. It gives
 * every physical conductor a length from the supplied function. It then rebuilds the shared state
 * (conductors, physicalConductors, map_x/map_y, windings, the placement flag) that every later
 * query reads, so it must run after setLeg and before any loss or thermal call. mirror() must run
 * before proximity losses or the per-conductor loss path, since both read mirrorsA. Loss results
 * go into LossTree objects, and some are also stored back on each PhysicalConductor.
 */
package gecko.geckomagnetics.windings;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.TreeMultimap;
import com.google.common.util.concurrent.AtomicDouble;

import gecko.geckomagnetics.SimulationResult;
import gecko.geckomagnetics.Thermal;
import gecko.geckomagnetics.ThermalData;
import gecko.geckomagnetics.ThermalData.Sides;
import gecko.geckomagnetics.cores.Core;
import gecko.geckomagnetics.cores.CoreRect;
import gecko.geckomagnetics.cores.CoreRectWithRoundCenter;
import gecko.geckomagnetics.cores.LossTree;
import gecko.geckomagnetics.cores.Projection;
import gecko.geckomagnetics.gui.windings.Losstype;
import gecko.geckomagnetics.magcomponent.MagneticComponent;
import gecko.geckomagnetics.waveforms.HarmonicMagnitude;
import gecko.ui.helpers.ZipLists;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.OptionalDouble;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * A WindingSection whose derived state is rebuilt on each collectWindingsFromLegs call; until then
 * conductors, physicalConductors and windings are null, and the multimaps are empty.
 */
public class WindingSectionLambda extends WindingSection implements Serializable
{

   /**
    * Applied once to each physical conductor while the legs are collected; the result becomes that
    * conductor's individualLength, which scales every skin and proximity loss and the copper
    * length and volume.
    */
   public final Function<PhysicalConductor,Double> lengthSetter;

    /**
     * Left-leg conductors and air-gap conductors come first, then the right leg's; copyResults
     * relies on this order being the same in two sections.
     */
    ImmutableList<Conductor> conductors;
    /**
     * Only the PhysicalConductor entries of conductors, in the same order.
     */
    public ImmutableList<PhysicalConductor> physicalConductors;
    /**
     * Both keyed by coordinate in ascending order; values sharing a key are kept in a sorted set,
     * so two conductors that compare equal under the value comparator count as one entry.
     */
    TreeMultimap<Double,PhysicalConductor> map_x,map_y;
    /**
     * Filled by mirror() and set back to null by unmirror(); proximity losses and the no-winding
     * branch of calculateWindingLosses read it.
     */
    private transient Conductor[] mirrorsA;

    /**
     * Stays null until setProjections or setProjection is called; getProjected returns an empty
     * list in that state.
     */
    private ImmutableList<Projection> projections;
    
    /**
     * Creates a section whose conductor lengths are set by a single function
     */
    public static WindingSectionLambda createSingleLengthSetter(String name, BoundaryType boundaryType, Function<PhysicalConductor, Double> lengthSetter,
                Point2D.Double window, double occurencies) {
     // The occurrence count is passed straight to the superclass, unlike the multi-setter factory,
     // which builds the weighting into the function.
     return new WindingSectionLambda(name, boundaryType, lengthSetter, window,occurencies);
    }

   /**
    * Allows the user to write different functions to calculate length for different windings
    */
   public static WindingSectionLambda createMultipleLengthSetters(String name, BoundaryType boundaryType,Map<Function<PhysicalConductor,Double>,Double> lengthSetters, Point2D.Double window) {
       // The weights are already folded into the merged function, so the section itself is created
       // with an occurrence count of 1.
       Function<PhysicalConductor, Double> lengthSetter = mergeLengthSetters(lengthSetters);
       return new WindingSectionLambda(name, boundaryType,lengthSetter,window,1);

   }


    /**
     * Merges length setters according to `occurencies` factor.
     * @param lengthSetters to calculate total result from
     */
    private static  Function<PhysicalConductor,Double>
        mergeLengthSetters(Map<Function<PhysicalConductor,Double>,Double> lengthSetters)
    {
        // Each call re-reads the captured map and returns the weighted sum: with setters f1→2 and
        // f2→0.5, giving 0.1 and 0.4 for a conductor, the length is 2·0.1 + 0.5·0.4 = 0.4. An
        // empty map yields 0.
        return pc -> {
            // A mutable holder is needed because a local double cannot be reassigned inside the
            // forEach lambda.
            AtomicDouble sum = new AtomicDouble();
            lengthSetters.forEach((c, occurencies) -> sum.getAndAdd(occurencies * c.apply(pc)));
            return sum.get();
        };
    }

    /**
     * Stays false until collectWindingsFromLegs checks every physical conductor against the
     * window.
     */
    private boolean placmentValid=false;
    /**
     * Distinct windings found among the collected conductors; the thermal methods use the first
     * one yielded for temperature and correction factor.
     */
    private Set<Winding> windings;


    private WindingSectionLambda(String name,
            BoundaryType boundaryType,
            Function<PhysicalConductor, Double> lengthSetter,
            Point2D.Double window, double occurencies) {
        super(name, boundaryType, window,occurencies);
        // Rows keyed by y, ordered by x within a row; getWindingsConvectiveSurface reads the first
        // and last keys as the top and bottom rows.
        this.map_y=TreeMultimap.create(Double::compare,(o1,o2)->Double.compare(o1.x, o2.x)); //sorted by x
        // Columns keyed by x, ordered by y within a column, so first() of a column is its
        // conductor with the smallest y.
        this.map_x=TreeMultimap.create(Double::compare,(c1,c2)->Double.compare(c1.y, c2.y)); //sorted by y
        this.lengthSetter=lengthSetter;
    }

    /**
     * Copies each conductor through transform t, reversing it when the source leg is mirrored, and
     * assigns a length to every physical copy. The result is immutable and keeps the input order.
     */
    private ImmutableList<Conductor> deepCopyWindingsAndSetLength(List<Conductor> conductors,
                                                                  AffineTransform t, boolean reverse,boolean oldInner)
    {
        ImmutableList.Builder<Conductor> bl=ImmutableList.builder();
        for(Conductor c:conductors) {
            Conductor newc;
            if(reverse) {newc= c.copy(t).reverse();}
            else {newc= c.copy(t);}

            if(newc instanceof PhysicalConductor) //IMPORTANT - set individual length
            {
                // The length is evaluated on a copy built with x replaced by w - x. The result is
                // then copied back with the same reflection, so the stored conductor keeps the
                // orientation it had after t. For example, with w = 10 and x = 2, the setter sees
                // x = 8 and the stored copy is built again from 8.
                if(oldInner) //special case - transformation normal but inner - maintain direction
                {
                    double w=dimensions.x;
                    PhysicalConductor trans = (PhysicalConductor) newc.copy(w - newc.x, newc.y);
                    double length=lengthSetter.apply(trans);
                    trans.individualLength=length;
                    newc= trans.copy(w - trans.x, trans.y);
                }else
                {
                    // Ordinary case: the length is taken from the transformed conductor as it
                    // stands.
                    double length=lengthSetter.apply((PhysicalConductor) newc);
                    ((PhysicalConductor) newc).individualLength=length;
                }
            }
            bl.add(newc);

        }
        return bl.build();
    }

    /**
     * Refuses to sum losses from windings whose harmonic frequency lists differ, since the
     * per-harmonic results of different windings would not line up.
     */
    @Override
    public double calculateProximityLosses(Predicate<PhysicalConductor> filter) {
        checkHarmonicsConsistency(conductors);
        
        double prox=proximityLosses(filter);
        return prox;

    } 

    private double proximityLosses(Predicate<PhysicalConductor> filter)
    {
        // Non-physical conductors, such as air-gap ones, are skipped before the caller's filter is
        // applied; with no match the sum is 0.
        double prox=conductors.stream()
                .filter(c->c instanceof PhysicalConductor)
                .map(c->(PhysicalConductor) c)
                .filter(filter)
                .mapToDouble(this::proximityLossesTimesLength) //apply properties to individual PhysicalConductors etc
                .sum();
        return prox;
    }
    
    /**
     * Scales the per-length proximity loss by the conductor's own length and stores the result on
     * the conductor as a side effect. mirrorsA must already be set by mirror().
     */
    private double proximityLossesTimesLength(PhysicalConductor pc)
    {
        double loss=pc
                .calculateProximityLossesPhase(mirrorsA)*pc.individualLength;
        pc.setProximityLosses(loss);
        return loss;
    }
    
    
    
    /**
     * Collects winding from legs and creates new list of conductors
     */
    private ImmutableList<Conductor> collectConductorsFromLegs() {
        
        ImmutableList.Builder<Conductor> bl = ImmutableList.builder();

        // An inner section keeps the left leg's direction while lengths are computed; see
        // deepCopyWindingsAndSetLength.
        boolean oldInner = boundaryType == BoundaryType.INNER;

        if (legLeft != null) {
            // A rotation by zero quadrants is the identity, so left-leg conductors keep their
            // coordinates.
            AffineTransform unity = AffineTransform.getQuadrantRotateInstance(0);
            bl.addAll(deepCopyWindingsAndSetLength(legLeft.conductors, unity, false,oldInner));
            // Left-leg air-gap conductors are added as the same objects, with no copy and no
            // length assignment.
            bl.addAll(legLeft.airgap_conductors);
        }
        if (legRight != null) {
            // The scale is applied to a point first, then the translation, so x maps to
            // dimensions.x - x with y unchanged; for a width of 20, x = 3 becomes 17.
            AffineTransform at = AffineTransform.getTranslateInstance(dimensions.x,0);
            at.scale(-1, 1);
            // reverse is true because the reflection flips the conductors' direction.
            bl.addAll(deepCopyWindingsAndSetLength(legRight.conductors,at, true,oldInner));
            legRight.airgap_conductors.forEach(ag -> bl.add(ag.copy(at)));
        }
        
        return bl.build();
    }

    
    @Override
    public void mirror() {
        // The boundary type decides which image conductors are generated around the window of
        // these dimensions.
        List<Conductor> mirrors = boundaryType.createMirrors(conductors, dimensions);       
        mirrorsA = mirrors.toArray(new Conductor[mirrors.size()]);
        
    }
    
    @Override
    public void unmirror() {
        mirrorsA=null;
    }

    
    /**
     * Takes the first winding's frequency array as the reference and compares every later one with
     * Arrays.equals, which depends on both values and order. For example, {0, 50, 150} against {0,
     * 50, 250} throws IllegalArgumentException. An empty set or a single winding always passes.
     */
    private static void checkHarmonicsConsistency(Iterable<Conductor> conductors)
    {
        Set<Winding> types = Winding.collectWindingTypes(conductors);
        
        boolean first=true;
        double[] freqs_ref=null;
        
        for(Winding w:types)  //check that all windings use the same harmonic frequencies
        {
            if(first) {freqs_ref=HarmonicMagnitude.getFreqs(w.currentHarmonicMagnitudes); first=false;continue;}

            double[] freqs = HarmonicMagnitude.getFreqs(w.currentHarmonicMagnitudes);
            if(!Arrays.equals(freqs_ref, freqs)) {throw new IllegalArgumentException("Frequencies are not the same");}
        }
    }
    
    /**
     * With windings present, the mixed calculator produces AC losses, and DC and skin parts are
     * added per winding. With none, each physical conductor is evaluated on its own using the
     * mirror images.
     */
    @Override
    public LossTree calculateWindingLosses() {
        
        if (!windings.isEmpty()) {
           
            SimulationResult simResult = new SimulationResult();
            // The calculator's own LossTree (lt) collects all results; only lt is returned, and
            // simResult is filled as a side record.
            WindingLossesCalculatorMixed wm = new WindingLossesCalculatorMixed(simResult, this.occurrencies);
            wm.setWindow(this.dimensions.x, this.dimensions.y);
            // A fixed copy of the set keeps the same winding order for the calculator call and the
            // loop below.
            ImmutableList<Winding> ws = ImmutableList.copyOf(windings);

            wm.calculateRectangularWindingLosses(4,ws,conductors, Conductor.Complex.POLAR);
            for (Winding winding : ws) {                                       
                // Harmonic index 0 is taken as the DC component, which is why calculateSkinLosses
                // starts at index 1.
                double Idc = winding.getCurrentHarmonicMagnitudes()[0].amp;
                ArrayList<Conductor> w_conductors = new ArrayList<>();

                for (Conductor c : conductors) {
                    // Conductors are matched to the winding by reference identity, not by
                    // equality.
                    if (c instanceof PhysicalConductor && winding == ((PhysicalConductor) c).parentWinding) {
                        w_conductors.add(c);
                    }
                }
                double Rdc = MagneticComponent.calculateDCResistance(Idc, w_conductors);
                // For example, 2 A through 0.05 Ω gives 0.2 W, recorded at frequency 0.
                double dcLoss = Idc * Idc * Rdc;

                simResult.putLosses(winding.toString(), 0, Losstype.DC.name(), dcLoss);
                wm.lt.add(winding, 0,  Losstype.DC, dcLoss);

                // Runs after the calculator has filled wm.lt, because for PEEC windings the AC
                // total read from lt is split into proximity, conduction and skin parts.
                calculateSkinLosses(winding, wm.lt, Rdc, w_conductors);

            }
            return wm.lt;
        }
        else {
            try {
                // Arrays.asList throws NullPointerException when mirrorsA is null, so mirror()
                // must have been called before this branch.
                checkHarmonicsConsistency(Arrays.asList(mirrorsA));
                LossTree lt = new LossTree();
                // Each conductor produces its own LossTree, which is merged into lt.
                conductors
                        .stream()
                        .filter(c -> c instanceof PhysicalConductor)
                        .map(c -> ((PhysicalConductor) c)) //calculate losses for everywhere
                        .map(this::allConductorLosses)
                        .forEach(lm -> lt.add(lm));

                return lt;

            }catch (Exception e){throw e;}
        }
    }

    /**
     * For every harmonic from index 1 on, this sums the skin losses of each conductor list and
     * adds them to lt, together with conduction losses derived from Rdc. The lists come in as
     * varargs; calculateWindingLosses passes one list per winding.
     */
    private void calculateSkinLosses(Winding winding, LossTree lt, double Rdc, List<Conductor>...windings) {
        HarmonicMagnitude[] currents = winding.getCurrentHarmonicMagnitudes();
        // A filar winding divides each harmonic amplitude by its strand count n, so each
        // conductor's skin loss is evaluated for its share of the current.
        double filarFactor;
        if(winding instanceof WindingXFilar) //filar winding - skin loss calculation
        {  filarFactor =((WindingXFilar) winding).direction.n;
        }else
        {
            filarFactor =1;
        }

        double totalACloss=0;
        for (int i = 1; i < currents.length; i++) { //going through all harmonics
            HarmonicMagnitude current = currents[i]; //harmonic i-th
           
            for (List<Conductor> wconductors : windings) {
                 double skinLossFreq=0;
                 double acCondLossFreq=0;
                //iterate through winding's conductors
                for (Conductor cond : wconductors) {
                    if (cond instanceof PhysicalConductor) {
                        PhysicalConductor pc = (PhysicalConductor) cond;
                        // Skin loss per unit length for this strand's current; multiplied by the
                        // conductor's length on the next line.
                        double skinLossesPerLength = pc.parentWinding.calculateSkinLoss(current.amp/filarFactor, current.freq);//skin losses for specific conductor in bunch
                        double skinLossInConductor=skinLossesPerLength*pc.individualLength;
                        //conductor parameters
                        pc.addSkinLosses(skinLossInConductor);
                        skinLossFreq += skinLossInConductor;
                    }
                }
                // Half of Rdc·I² because the amplitude is a peak value: Rdc = 0.1 Ω and amp = 2 A
                // give 0.2 W.
                acCondLossFreq=0.5*Rdc*current.amp*current.amp;
                //calculate groups of losses
                if(winding.isPEECModelConductor())
                {
                    // For PEEC windings the total AC loss at this frequency already sits in lt and
                    // is split up here.
                    double acTot = lt.get(winding,current.freq, Losstype.AC); //ac losses for that harmonic and current
                        totalACloss += acTot;
                        if (acTot > 0) {
                            // With acTot = 1.0, skin = 0.6 and cond = 0.2, this gives skin-only
                            // 0.4, prox 0.4 and cond 0.2, which add back to 1.0; both differences
                            // are floored at 0.
                            double skinLossOnly=Math.max(0,skinLossFreq-acCondLossFreq);
                            double prox=Math.max(0,acTot-skinLossFreq);//We do not allow proximity losses<0
                            lt.add(winding,current.freq, Losstype.PROX,prox);
                            lt.add(winding,current.freq, Losstype.COND,acCondLossFreq);
                            lt.add(winding,current.freq, Losstype.SKIN,skinLossOnly);
                        }
                }else
                {
                    double prox = lt.get(winding,current.freq, Losstype.PROX); // proximity losses for that harmonic

                    // For other windings, proximity losses are taken as already present in lt, and
                    // only the conduction and the skin part above conduction are added.
                    lt.add(winding,current.freq, Losstype.COND,acCondLossFreq);
                    lt.add(winding,current.freq, Losstype.SKIN,skinLossFreq-acCondLossFreq);
                }
            }
        }
    }


    /**
     * Per-harmonic breakdown for one conductor; prox_denss must be index-aligned with hms, and the
     * summed total is also stored on the conductor.
     */
    private LossTree allConductorLosses(PhysicalConductor pc)
    {
        LossTree lt=new LossTree();

        HarmonicMagnitude[] hms = pc.getCurrentHarmonicMagnitudes(); //current harmonic magnitudes
        double[] prox_denss = pc.calculateProximityLosses(mirrorsA); //proximity losses for each of the above (per length)
        double rdc = pc.getDCResistance();
        double sum=0;
        for(int i =0;i<hms.length;i++)
        {
            HarmonicMagnitude hm=hms[i];
            if(hm.freq==0)  //DC component
            {
                // DC loss uses rdc directly, without the length factor: rdc = 0.01 Ω at 3 A gives
                // 0.09 W.
                double dc_loss=rdc*hm.amp*hm.amp;
                sum+=dc_loss;
                lt.add(pc.parentWinding,hm.freq,  Losstype.DC,dc_loss);

            }else   //frequency component
            {
                double cond_loss=0.5*rdc*hm.amp*hm.amp;
                double skin_dens=(pc.parentWinding).calculateSkinLoss(hm.amp, hm.freq); //skin losses for freq-amp component
                double prox=pc.individualLength*prox_denss[i];  //here proximity losses are multiplied by individual length
                // Skin is recorded net of the conduction part, so prox + cond + skin reduces to
                // length·(prox density + skin density).
                double skin= pc.individualLength*skin_dens-cond_loss;
                lt.add(pc.parentWinding,hm.freq, Losstype.PROX,prox);
                lt.add(pc.parentWinding, hm.freq,  Losstype.SKIN,skin);
                lt.add(pc.parentWinding,hm.freq,  Losstype.COND,cond_loss); //conduction loss

                sum+=prox+cond_loss+skin;
            }
        }        
        pc.setTotalConductorLosses(sum);
        return lt;

    }


  
    /**
     * Each projection on the requested plane contributes a full transformed copy of every
     * conductor, air-gap ones included. Two projections on the same plane therefore give two sets.
     */
    @Override
    public Collection<Conductor> getProjected(Leg.Plane plane) {

        if(projections==null) {return Collections.emptyList();}
        List<Conductor> list=new ArrayList<>();

        for(Projection p:this.projections)
        {

            if(plane==p.plane)
            {
                AffineTransform t=p.transform;
                // A scaleX below 1 (for example -1) is taken as a mirroring transform, so the
                // copies are also reversed to keep their direction consistent.
                if (p.transform.getScaleX() < 1) //mirrored projection
                {
                   conductors.forEach(c -> list.add(c.copy(t).reverse()));

                } else {
                    conductors.forEach(c -> list.add(c.copy(t)));
                }

            }
        }        
        return list;
        
    }

    @Override
    public void setProjections(List<Projection> projections) {
        // Copied into an immutable list, so later changes to the caller's list have no effect
        // here.
        this.projections=ImmutableList.copyOf(projections);
    }

    @Override
    public void setProjection(Projection p) {
        // Replaces any earlier projections with this single one.
        this.projections=ImmutableList.of(p);
    }


    /**
     * Must be called again whenever the legs or their conductors change; every loss, thermal and
     * geometry query reads the state rebuilt here.
     */
    @Override
    public void collectWindingsFromLegs() {
        this.conductors=collectConductorsFromLegs();
        this.physicalConductors = ImmutableList.copyOf(Iterables.filter(conductors,PhysicalConductor.class));
        // Cleared before refilling so that conductors from an earlier collection do not remain.
        map_x.clear();
        map_y.clear();
        for(PhysicalConductor pc:physicalConductors)
        {
            map_x.put(pc.x, pc);
            map_y.put(pc.y, pc);
        }
        
        //check placement validity
        Rectangle2D.Double window=new Rectangle2D.Double(0, 0, dimensions.x, dimensions.y);
        // Valid only if every physical conductor lies inside the rectangle (0, 0, width, height);
        // with no physical conductors, allMatch yields true.
        this.placmentValid=conductors.parallelStream()
                .filter(c->c instanceof PhysicalConductor)
                .map(c->(PhysicalConductor)c)
                .allMatch(pc->pc.inside(window));

        // Found after conductors is rebuilt, so windings always matches the current conductor
        // list.
        windings=Winding.collectWindingTypes(conductors);
    }






    /**
     * Pairs conductors by position with oldSection, which must have at least as many in the same
     * order. At every index where this section holds a PhysicalConductor, the old one must be one
     * as well, or the cast fails.
     */
    public void copyResults(WindingSectionLambda oldSection) {
        Iterator<Conductor> oldConds=oldSection.conductors.iterator();
        for(Conductor c:conductors)
        {
            Conductor oldC=oldConds.next();
            if(c instanceof PhysicalConductor)
            {
                PhysicalConductor pc=(PhysicalConductor) c;
                PhysicalConductor oldpc=(PhysicalConductor)oldC;
                pc.setTotalConductorLosses(oldpc.getTotalWindingLossesInWatts());
                // The old conductor's sub-rectangle data is taken over as-is rather than
                // recomputed.
                pc._freqSubRectangles=oldC._freqSubRectangles;
            }
        }

    }



    /**
     * A null argument leaves that side's existing leg unchanged; each given leg also registers
     * this section.
     */
    public void setLeg(Leg left, Leg right) {
        if(left!=null)
        {
            this.legLeft=left;
            left.addSection(this);
        }
        if(right!=null)
        {
            this.legRight=right;
            right.addSection(this);
        }
    }


    @Override
    public boolean isPlacementValid() {
        return placmentValid;
    }

    /**
     * Ratio of conductor area to window area. Each physical conductor adds its winding's
     * getTotalArea(); a zero-area window yields Infinity or NaN instead of throwing.
     */
    public double getFillFactor() {
        double area_window=dimensions.x*dimensions.y;
        double area_cond=conductors.stream()
                .filter(c->c instanceof PhysicalConductor)
                .mapToDouble(pc->((PhysicalConductor)pc).parentWinding.getTotalArea())
                .sum();
        
        return area_cond/area_window;
            
    }

    /**
     * Chooses the gap type and the gap geometry s, h and area A from the boundary type and
     * heatsink orientation. It puts two natural-convection gaps (flow up and flow down), each in
     * series with the bobbin, in parallel, and for an inner section adds a conduction path to the
     * core's top and bottom. Without windings it returns positive infinity, and any core other
     * than a CoreRect throws.
     */
    public double getRthToWinding(double ambientTemperature, ThermalData th, 
                        double hb, double wb,Core core)
    {
        if(windings.isEmpty()) {return Double.POSITIVE_INFINITY;}

            if (!(core instanceof CoreRect)) {
                throw new RuntimeException("only CoreRect is supported in InductorGeneral currently!");
            }
        double wbPlasticProportion = 0.8; //approximation!
        double KthBobbin=0.5;  //0.5 W/m/K air
 

        double s,h,A,RthBobbin;
        Thermal.GapType gaptype;

        switch(boundaryType)
        {
            case OUTER:
                {
                    switch (th.orientation) {
                        case HORIZONTAL: //heatsink on left/right
                            gaptype = Thermal.GapType.HORIZONTAL;
                            
                            if(core instanceof CoreRectWithRoundCenter)
                            {
                                s = wb*(1-0.8);
                                h = (Math.PI/4)*((CoreRect)core).getWmParam(); 
                                A = hb * h;
                                
                            }else
                            {
                                s = wb*(1-0.8);
                                h = ((CoreRect) core).getWmParam();
                                A = hb * h;
                  
                            }
                            break;
                        case VERTICAL_LEFTRIGHT: //HEATSINK ON BOTTOM
                            gaptype = Thermal.GapType.VERTICAL;
                            
                            if(core instanceof CoreRectWithRoundCenter)
                            {
                                s = wb*(1-0.8);
                                h = (Math.PI/4)*((CoreRect)core).getWmParam(); 
                                A = hb * h;
                                
                            }else
                            {
                                s = hb;
                                h = wb*(1-0.8);
                                A = hb * ((CoreRect)core).getWmParam(); 
                  
                            }  
                                                       
                            break;
                        default: //VERTICAL_TOPDOWN
                            if (core instanceof CoreRectWithRoundCenter) {
                                s = wb*(1-0.8);
                                h = hb;
                                A = hb*0.25*Math.PI*((CoreRect) core).getWmParam();
                            } else {
                                s = wb*(1-0.8);
                                h = hb;
                                A = hb * ((CoreRect) core).getWmParam(); 
                            }
                            gaptype = Thermal.GapType.VERTICAL;
                    }
                }
                break;
            default: //INNER
                switch(th.orientation)
                {
                    case HORIZONTAL: //heatsink on left/right
                        {
                            gaptype = Thermal.GapType.VERTICAL;
                            if(core instanceof CoreRectWithRoundCenter)
                            {
                                s=wb;
                                h=(Math.PI/4)*((CoreRect)core).getWmParam(); //left and right
                                A=hb*h;
                                
                            }else
                            {                            
                                s=wb;
                                h=((CoreRect)core).getLParam(); //left and right
                                A=hb*h;
                            }
                            break;
                        }
                    case VERTICAL_LEFTRIGHT: //HEATSINK ON BOTTOM
                        {
                            
                            gaptype = Thermal.GapType.HORIZONTAL;
                            if(core instanceof CoreRectWithRoundCenter)
                            {
                                s=wb;
                                h=hb;
                                A=hb*0.25*Math.PI*((CoreRect)core).getWmParam();
                            }else
                            {
                                s=wb;
                                h=hb;
                                A=hb*((CoreRect)core).getLParam(); 
                            }   
                            
                            break;
                        }                        
                    default: //VERTICAL_TOPDOWN
                        {
                                if(core instanceof CoreRectWithRoundCenter)
                                {
                                    s=wb;
                                    h=hb;
                                    A=hb*0.25*Math.PI*((CoreRect)core).getWmParam(); //up and down                             
                                    
                                }else
                                {
                                    s=wb;
                                    h=hb;
                                    A=hb*((CoreRect)core).getLParam(); //up and down
                                   
                                } 
                                gaptype = Thermal.GapType.VERTICAL;                                
                        }
            }       
        }
        //BOBBIN
        RthBobbin=wb*wbPlasticProportion/(KthBobbin*A); //Rth of bobbin on the way
        // The hotter of the first winding and the core drives the convection estimate.
        double temp=Math.max(windings.iterator().next().temperature, core.temperature);
        double epsilon_effective = 0.47500000000000003;
        double RthGap1= Thermal.getRthNaturalConvectionGap(gaptype, s, h, A, temp, th.ambientTemp, epsilon_effective, Thermal.ConvectionFlowDirection.UP);
        double RthGap2=Thermal.getRthNaturalConvectionGap(gaptype, s, h, A, temp, th.ambientTemp, epsilon_effective, Thermal.ConvectionFlowDirection.DOWN);

        if(boundaryType==BoundaryType.INNER)
        {                           
            // Half of the window height not filled by the winding, taken as the gap above and
            // below it: a 0.03 m window with hb = 0.02 m gives 0.005 m.
            double distance = (core.getWindowHeight()-hb)/2;
            
            {                
                // Three paths in parallel: core top and bottom, gap plus bobbin upward, gap plus
                // bobbin downward. For example, 4 K/W on each gap path alone would give 2 K/W
                // before the correction factor.
                double RCWtopbot=distance/(this.getAvgWindingThickness()*core.getLParam()*4*0.026); //from top bottom of core to winding
                return windings.iterator()
                        .next()
                        .thermalCorrectionFactor()/(1/(RCWtopbot)+1/(RthGap1+RthBobbin)+1/(RthGap2+RthBobbin));        
            }
        }               
        // Outer sections have only the two gap paths in parallel, scaled by the first winding's
        // thermal correction factor.
        return windings.iterator()
                       .next()
                       .thermalCorrectionFactor()/(1/(RthGap1+RthBobbin)+1/(RthGap2+RthBobbin));        
    }
    
    
    /**
     * Returns x minus half the winding's bounding width for the physical conductor that
     * ZipLists.mini picks with that same key.
     */
    private double minDistanceToCore()
    {
        Winding w_minDistance=ZipLists.mini(windings, w->w.getBoundingWidth());
        double minWWidth=w_minDistance.getBoundingWidth();
        PhysicalConductor min_conductor = ZipLists.mini(physicalConductors, c -> c.x-c.parentWinding.getBoundingWidth()/2);
        
        return min_conductor.x-min_conductor.parentWinding.getBoundingWidth()/2;
    }

    private double getHeight() {
        // Falls back to the right leg; with both legs null, this throws NullPointerException.
        if(legLeft!=null) return legLeft.height; //left and right legs should be equal
        else return legRight.height;
    }

    public Map<Sides, Double> getRthWindingAmbient(ThermalData th)
    {
        // An empty map means no surface and no resistance entries.
        if(windings.isEmpty()) {return Collections.emptyMap();}            

        // Which sides get entries depends on convection type, orientation and boundary type; see
        // ConvectivePlane.
        ConvectivePlane plane = getWindingsConvectiveSurface(th);

        return plane.getRthFor();


    }

    private ConvectivePlane getWindingsConvectiveSurface(ThermalData th)
    {
        // The first and last keys of map_y are the smallest and largest conductor y values.
        double min_y = map_y.keySet().first(); //conductors on top
        double max_y = map_y.keySet().last(); //conductors on bottom
        
        // The span between the outer rows is then extended by the tallest winding found in those
        // two rows: rows at 0.001 and 0.009 with a tallest height of 0.002 give 0.010.
        double top_bottom_length=max_y-min_y;

        // now add lengths of top/bottom windings
        Set<PhysicalConductor> minYSet = map_y.get(min_y);//conductors on top
        Set<PhysicalConductor> maxYSet = map_y.get(max_y);//conductors on bottom
        double maxConductorLength = 0;
        for (PhysicalConductor conductor : minYSet) {
            double conductorLength = conductor.parentWinding.getBoundingHeight();
            if (conductorLength > maxConductorLength) {
                maxConductorLength = conductorLength;
            }
        }
        for (PhysicalConductor conductor : maxYSet) {
            double conductorLength = conductor.parentWinding.getBoundingHeight();
            if (conductorLength > maxConductorLength) {
                maxConductorLength = conductorLength;
            }
        }
        
        top_bottom_length += maxConductorLength; 
        
        double max_x=map_x.keySet().last(); //right side of winding
        // map_x orders each column by y, so this is the length of the conductor with the smallest
        // y in the rightmost column.
        double depth=map_x.get(max_x).first().individualLength;

        double temp=windings.iterator().next().temperature;
        
        // The leg height fills the plane's topbottomlength parameter, and the measured extent
        // fills cowindingslength.
        return new ConvectivePlane(th, boundaryType, temp, getHeight(), top_bottom_length, depth);
    }

    private List<PhysicalConductor> firstLayerConductors(double x_0,double tolerance)
    {
        // Keeps conductors whose x minus their winding's full bounding width lies below x_0 -
        // tolerance: with x_0 = 0.002 and tolerance 0.0005, x = 0.003 and width 0.002 gives 0.001
        // < 0.0015 and is kept.
        return physicalConductors.stream()
                .filter(pc->(pc.x-pc.parentWinding.getBoundingWidth()<x_0-tolerance))
                .collect(Collectors.toList());
    }

    /*
     * returns true if at least one winding in section is PEEC (e.g. foil winding)
     */
    private boolean containsPEEC() {
        
        // False when there are no physical conductors.
        return physicalConductors.stream()
                .anyMatch(pc->pc.parentWinding.isPEECModelConductor());
    }

    /**
     * Returns average thickness of winding
     */
    public double getAvgWindingThickness()
    {
        // Span from the smallest conductor x to the largest x plus winding thickness: x from 0.001
        // to 0.003 with thickness 0.001 gives 0.003. With no conductors, both ends fall back to 0
        // and the result is 0.
        OptionalDouble min = this.physicalConductors.stream().mapToDouble(pc -> pc.x).min();
        OptionalDouble max = this.physicalConductors.stream().mapToDouble(pc -> pc.x + pc.getWindingThickness()).max();
        return max.orElse(0)-min.orElse(0);
    }

    public double getMaximumWindingBound()
    {
        // Outer edge of the winding stack, or 0 with no physical conductors.
        OptionalDouble max = this.physicalConductors.stream().mapToDouble(pc -> pc.x + pc.getWindingThickness()).max();
        return max.orElse(0);
    }

    public boolean hasWindings() {
        // Counts only physical conductors, so a section with just air-gap conductors returns
        // false.
        return physicalConductors.size()>0;
    }

    /**
     * Holds the winding surface geometry and temperature and turns them into a side-to-resistance
     * map. A side without an entry has no convective path.
     */
    static class ConvectivePlane {

        public final double topbottomlength;
        private final double cowindingslength;
        private final double depth;
        private final ThermalData th;
        private final BoundaryType type;
        private final double twinding;


        public ConvectivePlane(ThermalData th, BoundaryType type, double twind,double topbottomlength, double cowindingslength, double depth)
        {
            this.th=th;
            this.type=type;
            this.twinding=twind;
            this.topbottomlength = topbottomlength;
            this.cowindingslength = cowindingslength;
            this.depth = depth;
        }

        public Map<Sides,Double> getRthFor()
        {
            // Any convection type other than forced or natural is rejected with
            // IllegalArgumentException.
            switch (th.convectionType) {
                case FORCED:{
                    return getRthForcedByPlane();
                }
                case NATURAL:{
                    return getRthNaturalByPlane();
                }

                default:
                    throw new IllegalArgumentException("Unknown Enum Value");
            }

        }

        /**
         * Inner sections use the co-winding length, others the depth; the braces after the if form
         * a plain block reached only when the if does not return.
         */
        double backfrontlength()
        {
            if(type==BoundaryType.INNER) {return cowindingslength;}
            {return depth;}
        }

        /**
         * Mirror image of backfrontlength: outer sections use the co-winding length, others the
         * depth.
         */
        double leftrightlength()
        {
            if(type==BoundaryType.OUTER) {return cowindingslength;}
            {return depth;}
        }
        private Map<Sides, Double> getRthNaturalByPlane() {
            Map<Sides, Double> rths = new EnumMap<>(Sides.class);

            switch (th.orientation) {
                case HORIZONTAL: { //heatsink is ON RIGHT
                        if(type==BoundaryType.INNER)
                        {
                            // Half of the co-winding length is passed as the characteristic length
                            // of the vertical plane, and the same value is used for both left and
                            // right.
                            double noncharacteristiclength=topbottomlength;
                            double characteristiclength=cowindingslength;
                            double leftright=Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, characteristiclength/2, noncharacteristiclength,twinding,th.ambientTemp,true,true,0.95);
                            rths.put(Sides.LEFT,leftright);
                            rths.put(Sides.RIGHT,leftright);
                                
                        }else
                        {
                            double a=topbottomlength;
                            double b=cowindingslength;
                            // Front and back are computed with identical arguments, so both always
                            // get the same value.
                            double front= Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_TOP,a,b,twinding,th.ambientTemp,true,true,0.95);
                            double back= Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_TOP,a,b,twinding,th.ambientTemp,true,true,0.95);
                            rths.put(Sides.FRONT,front);
                            rths.put(Sides.BACK,back);
                        }
                    break;
                } case VERTICAL_LEFTRIGHT:  { //HEATSINK ON BOTTOM
                            // Inner sections add no entry for this orientation.
                            if(type==BoundaryType.INNER)
                            {
                               //ONLY HORIZONTAL DIRECTION is possible and will be added to RthHorizontal
                                
                            }else
                            {
                                double noncharacteristiclength=topbottomlength;
                                double characteristiclength=cowindingslength;
                                double rth=Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, characteristiclength/2, noncharacteristiclength,twinding,th.ambientTemp,true,true,0.95);
                                rths.put(Sides.FRONT,rth);
                                rths.put(Sides.BACK,rth);                                
                            }                            
                            break;
                }case VERTICAL_TOPDOWN:  { //HEATSINK ON LEFT
                            double horizontallength=cowindingslength;
                            // Computed for both boundary types, but stored only for outer
                            // sections, on front and back.
                            double frontback=Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, topbottomlength, horizontallength,twinding,th.ambientTemp,true,true,0.95);
                            if(type==BoundaryType.OUTER)
                            {
                                rths.put(Sides.FRONT,frontback);
                                rths.put(Sides.BACK,frontback);                               
                            }   
                    break;
                }
                default:
                    // Reached only for an orientation value not handled above.
                    throw new AssertionError("Unknown...");
            }


            return rths;

        }

        /**
         * Forced convection: each airflow direction picks a characteristic length and surface area
         * for the planar correlation, then decides from the boundary type which sides get the
         * value.
         */
        private Map<Sides,Double> getRthForcedByPlane()
        {
            Map<Sides, Double> rths = new EnumMap<>(Sides.class);
            switch (th.forcedAirFlow)
            {
                case TOPBOTTOM: { //heatsink on top or bottom
                    double char_length=topbottomlength;
                    double other_length=cowindingslength;
                    // Area passed as half the product of the two lengths; inner sections add no
                    // entry.
                    double backfront = Thermal.getRthForcedConvectionPlane(th.airSpeed, char_length, char_length*other_length/2,false,twinding,th.ambientTemp,false,true,0.95);
                    if(type==BoundaryType.OUTER)
                    {
                        rths.put(Sides.BACK,backfront);
                        rths.put(Sides.FRONT,backfront);                        
                    }
                 break;
                }case FRONTBACK: { //heatsink on front or back
                    double char_length=backfrontlength();
                    double other_length=topbottomlength;
                    // Half of backfrontlength() is the characteristic length and the full product
                    // is the area; inner sections store it on left and right, outer ones on front
                    // and back.
                    double leftright=Thermal.getRthForcedConvectionPlane(th.airSpeed, char_length/2, char_length*other_length,false,twinding,th.ambientTemp,false,true,0.95);
                    if(type==BoundaryType.INNER)
                    {
                        rths.put(Sides.LEFT,leftright);
                        rths.put(Sides.RIGHT,leftright);                       
                    }
                    else { rths.put(Sides.FRONT,leftright); rths.put(Sides.BACK,leftright);}
                break;
                }case LEFTRIGHT: { //heatsink on left or right
                    double char_length=leftrightlength();
                    double other_length=topbottomlength;
                    // Area passed as twice the product of the two lengths; only outer sections
                    // store it.
                    double frontback=Thermal.getRthForcedConvectionPlane(th.airSpeed, char_length/2, 2*char_length*other_length,false,twinding,th.ambientTemp,false,true,0.95);

                    if(type==BoundaryType.OUTER)
                    {
                        rths.put(Sides.FRONT,frontback);
                        rths.put(Sides.BACK,frontback);                         
                    }  break;
                } default:
                    throw new AssertionError("Unexpected enum Value");
            }

            return rths;

        }
    }


    
    public double getCopperLength()
    {
        // Sum of the lengths assigned during collection; 0 when there are no physical conductors.
        return physicalConductors
                .stream()
                .mapToDouble(pc->pc.individualLength).sum();
    }

    public double getCopperVolume()
    {
        // Length times the winding's conducting area, summed: 0.05 m times 1e-6 m² gives 5e-8 m³
        // for one conductor.
        return physicalConductors
                .stream()
                .mapToDouble(pc->{double l=pc.individualLength;
                                              double area=pc.parentWinding.getConductingArea();
                                              return l*area;})
                .sum();
    }

    @Override
    public String toString()
    {
        // Only the section name is shown.
        return name;
    }
    
}
