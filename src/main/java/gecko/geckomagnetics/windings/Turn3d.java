/*
 * Base for a three-dimensional turn built around one physical conductor, whose subclasses produce
 * PEEC cells. The parent winding group is set after construction and decides the filar factor.
 */
package gecko.geckomagnetics.windings;

import gecko.peec.PeecCell;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class Turn3d {

   final PhysicalConductor _conductor;
   protected WindingAbstract parent;

   public Turn3d(PhysicalConductor conductor) {
      this._conductor = conductor;
   }
   
   void setParent(WindingAbstract pa){
      parent = pa;
   }
   
   /**
    * Groups turns by parent in first-seen order; turns with no parent go under a null key.
    */
   public static Map<WindingAbstract, List<Turn3d>> mapByParent(Iterable<Turn3d> it){
      Map<WindingAbstract, List<Turn3d>> out = new LinkedHashMap<>();
      it.forEach(t ->{
         WindingAbstract p= t.parent;
         out.putIfAbsent(p, new ArrayList<>());
         out.get(p).add(t);
      });
      return out;
   }
   
   /**
    * Gives this conductor's share of the parallel group's conducting area: areas 1 and 3, with
    * this winding at 1, give 0.25. Any other parent, or none, gives 1.
    */
   public double calculateFilarFactor(){
   if(parent instanceof WindingParallel ){
      WindingParallel wp = (WindingParallel) parent;
      double totalArea = 0;
      for (Winding wd : wp.windings) {
         totalArea+=wd.getConductingArea();
      }
      return _conductor.parentWinding.getConductingArea()/totalArea;

   } else {
      return 1;
   }

   }

   public abstract List<PeecCell> getPeecCells();

}
