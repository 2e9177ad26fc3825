package ch.w3p.currgrid;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MatrixTest {
	@Test
	public void gaussEliminateSolvesSystem() {
		// 2x + y - z = 8, -3x - y + 2z = -11, -2x + y + 2z = -3 has x=2, y=3, z=-1
		double[][] rows = {{2, 1, -1, 8}, {-3, -1, 2, -11}, {-2, 1, 2, -3}};
		Matrix matrix = new Matrix(3);
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col <= 3; col++) {
				matrix.setElement(col, row, rows[row][col]);
			}
		}
		matrix.gaussEliminate();
		assertEquals(2, matrix.getX(0), 1e-9);
		assertEquals(3, matrix.getX(1), 1e-9);
		assertEquals(-1, matrix.getX(2), 1e-9);
	}
}
