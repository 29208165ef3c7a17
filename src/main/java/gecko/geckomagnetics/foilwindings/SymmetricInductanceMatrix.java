package gecko.geckomagnetics.foilwindings;

/**
 * Here is a simple class that describes the inductance matrix, which is symmetric
 */
public final class SymmetricInductanceMatrix {

  private final int _size;
  private final double[] _array; // packed triangular storage


  public SymmetricInductanceMatrix(int size) {
    _size = size;
    // Triangular storage needs size(size+1)/2 slots. (size/2+1)*size is at least that: size 4
    // gives 12 slots for 10 entries.
    _array = new double[(_size / 2 + 1) * size];
  }

  public void setValue(int row, int column, double value) {
    int index = calculateIndex(row, column);
    _array[index] = value;

  }

  public double getValue(int row, int column) {
    return _array[calculateIndex(row, column)];
  }

  /**
   * Maps (row, column) to a position in the packed triangular storage; (row, column) and (column, row) give the
   * same index.
   *
   * @param row    between 0 and size
   * @param column between 0 and size
   * @return index of array of doubles
   */
  private int calculateIndex(int row, int column) {

    // Index = min + max(max+1)/2: (0,0)→0, (0,1)→1, (1,1)→2, (0,2)→3.
    if (row <= column){ // upper right segment
      return row + (column * (column + 1)) / 2;
    } else { // lower left segment
      return (column) + (row * (row + 1)) / 2;
    }


  }

}
