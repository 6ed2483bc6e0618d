package com.fensavio.newslocker.keyguard.lock;

/**
 * One dot of the 3x3 pattern grid. of() hands out one shared instance per position, so two cells
 * at the same place are the same object and lists of cells compare with List.equals.
 */
public class PatternCell {
    /**
     * Filled once in the static block, so of() never allocates and always returns the same object
     * for a position.
     */
    private static final PatternCell[][] sCells = new PatternCell[3][3];

    static {
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                sCells[i][j] = new PatternCell(i, j);
            }
        }
    }

    public final int row;
    public final int column;

    private PatternCell(int row, int column) {
        this.row = row;
        this.column = column;
    }

    public static PatternCell of(int row, int column) {
        // A row or column outside 0..2 throws instead of returning null.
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
