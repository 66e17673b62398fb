/*
 * Flyweight grid cell: the nine instances are built once in the static block and of() returns
 * them, so cells can be compared with ==.
 */
package unnamed;

/**
 * One cell of the 3x3 lock grid (row and column 0..2). Instances are shared: of() hands out the
 * same object for the same cell.
 */
public class PatternCell {
	public final int row;
	public final int column;

	private static final PatternCell[][] sCells = new PatternCell[3][3];

	static {
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				sCells[i][j] = new PatternCell(i, j);
			}
		}
	}

	private PatternCell(int row, int column) {
		this.row = row;
		this.column = column;
	}

	public int getRow() {
		return row;
	}

	public int getColumn() {
		return column;
	}

	public static PatternCell of(int row, int column) {
		// Out-of-range indices throw instead of indexing the array: of(3, 0) fails, while of(2, 2)
		// returns the last cell.
		if (row < 0 || row > 2 || column < 0 || column > 2) {
			throw new IllegalArgumentException("row and column must be in 0..2");
		}
		return sCells[row][column];
	}

	@Override
	public String toString() {
		return "(row=" + row + ",clmn=" + column + ")";
	}
}
