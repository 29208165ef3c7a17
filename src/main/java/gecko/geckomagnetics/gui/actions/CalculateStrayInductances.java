/*
 * Computes the inductance matrix between an inductor's windings from the PEEC cells of their turns
 * and prints it, along with the matching coupling-coefficient matrix, to standard output. The
 * public method groups turns by owning winding and flattens each winding's turns into one cell
 * list. It then builds the matrix with self terms on the diagonal and mutual terms mirrored off
 * it. The turn grouping is kept in a static field, so each run replaces what the previous one
 * stored.
 */
package gecko.geckomagnetics.gui.actions;

import gecko.geckomagnetics.magcomponent.InductorGeneral;
import gecko.geckomagnetics.windings.Turn3d;
import gecko.geckomagnetics.windings.WindingAbstract;
import gecko.peec.PeecCell;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CalculateStrayInductances {

	/**
	 * Shared by all instances and overwritten by every calculatePeecInductanceMatrix call.
	 */
	public static Map<WindingAbstract, List<Turn3d>> mappedTurns;
	public static boolean launched = false;

	private InductorGeneral comp;

	public CalculateStrayInductances(InductorGeneral component) {
		super();
		this.comp = component;
	}

	public void actionPerformed(ActionEvent e) {
		this.calculatePeecInductanceMatrix();
	}

	public double[][] calculatePeecInductanceMatrix() {

		// comp is declared as InductorGeneral, so this branch is taken only when comp is null.
		if (!(comp instanceof InductorGeneral)) {
			System.err.println("stray inductance calculation: non-general inductor not possible");
			return null;
			
		} else {
			InductorGeneral ig = comp;

			// supply all turns
			List<Turn3d> allTurns = ig.windingManager.getTurns3d();
			mappedTurns = Turn3d.mapByParent(allTurns);

			Map<WindingAbstract, List<PeecCell>> mappedCells = new LinkedHashMap<>();
			int numberPrimaryWindings = -1;
			for (Map.Entry<WindingAbstract, List<Turn3d>> entry : mappedTurns.entrySet()) {
				if (numberPrimaryWindings < 0) {
					numberPrimaryWindings = entry.getValue().size();
				}
				List<PeecCell> cells = new ArrayList<>();
				mappedCells.put(entry.getKey(), cells);
				// A winding's cell list is the concatenation of its turns' cells, in turn order.
				for (Turn3d turn : entry.getValue()) {
					List<PeecCell> cellsPerTurn = turn.getPeecCells();
					cells.addAll(cellsPerTurn);
				}
			}

			double[][] inductanceMatrix = this.calculateInductanceMatrix(mappedCells);

			double[][] kMatrix = new double[inductanceMatrix.length][inductanceMatrix[0].length];

			System.out.println("--------------------------");

			for (int i = 0; i < inductanceMatrix.length; i++) {
				for (int j = 0; j < inductanceMatrix[i].length; j++) {
					System.out.print((float) inductanceMatrix[i][j] + "\t");
					// Coupling coefficient k = Lij / sqrt(Lii·Ljj); with Lii=4, Ljj=9 and Lij=3
					// this gives 0.5, and a diagonal entry is 1 for any positive self inductance.
					kMatrix[i][j] = inductanceMatrix[i][j] / Math.sqrt(inductanceMatrix[i][i] * inductanceMatrix[j][j]);
				}
				System.out.println("");
			}

			System.out.println("+++++++++++++++++++++++");

			System.out.println("--------------------------");

			for (int i = 0; i < kMatrix.length; i++) {
				for (int j = 0; j < kMatrix[i].length; j++) {
					System.out.print((float) kMatrix[i][j] + "\t");
				}
				System.out.println("");
			}

			System.out.println("+++++++++++++++++++++++");

			return inductanceMatrix;
		}
	}

	private double[][] calculateInductanceMatrix(Map<WindingAbstract, List<PeecCell>> mappedCells) {

		List<WindingAbstract> windings = new ArrayList<>(mappedCells.keySet());
		// Rows and columns follow the windings in reverse natural order, not the map's insertion
		// order.
		Collections.sort(windings, Collections.reverseOrder());

		int N = windings.size();
		double[][] inductanceMatrix = new double[N][N];

		for (int i = 0; i < N; i++) {
			inductanceMatrix[i][i] = this.calculateSelfInductance(mappedCells.get(windings.get(i)));
		}

		for (int i = 0; i < N; i++) {
			for (int j = i + 1; j < N; j++) {
				List<PeecCell> cellsA = mappedCells.get(windings.get(i));
				List<PeecCell> cellsB = mappedCells.get(windings.get(j));
				assert inductanceMatrix[i][j] == 0;
				assert inductanceMatrix[j][i] == 0;
				// Each pair is computed once for i < j and copied to the mirror entry, which keeps
				// the matrix symmetric.
				inductanceMatrix[i][j] = this.calculateMutualInductance(cellsA, cellsB);
				inductanceMatrix[j][i] = inductanceMatrix[i][j];

			}
		}

		return inductanceMatrix;
	}

	/**
	 * Sums each cell's partial self inductance plus twice each unordered cell pair's mutual term;
	 * three cells give three self terms and three doubled pairs.
	 */
	private double calculateSelfInductance(List<PeecCell> cells) {
		double returnValue = 0;
		for (PeecCell pc : cells) {
			returnValue += pc.calculateSelfInductance();
		}
		for (int k = 0; k < cells.size(); k++) {
			for (int l = k + 1; l < cells.size(); l++) {
				returnValue += 2 * cells.get(k).mutualInductance(cells.get(l));
			}
		}
		return returnValue;
	}

	/**
	 * Adds the mutual term of every cell in A with every cell in B, which is |A|·|B| calls in
	 * total.
	 */
	private double calculateMutualInductance(List<PeecCell> cellsA, List<PeecCell> cellsB) {
		
		double mutualInductance = 0;

		for (int k = 0; k < cellsA.size(); k++) {
			for (int l = 0; l < cellsB.size(); l++) {
				double value = cellsA.get(k).mutualInductance(cellsB.get(l));
				mutualInductance += value;
			}
		}

		return mutualInductance;
	}
}
