/*
 * Tests SimGrid's solver without a window. Small grids get fixed voltages on edges or corners, are
 * solved by drawing them onto a throwaway image, and are then compared with hand-worked values
 * such as linear ramps and neighbour means.
 */
package ch.w3p.currgrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class SimGridTest {
	/** Solves the grid as the output window does, through display */
	private static void solve(SimGrid grid) {
		// The image is thrown away; the call is used only because display solves the grid.
		grid.display(new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB).getGraphics());
	}
	@Test
	public void pointsBetweenTwoEdgesFollowLinearRamp() {
		// 400 pixels over 4 steps puts points 100 pixels apart, 5 x 5 points in all.
		SimGrid grid = new SimGrid(0, 0, 400, 400, 4, 4);
		for (int row = 0; row <= 4; row++) {
			grid.setVoltage(0, row, 0);
			grid.setVoltage(4, row, 10);
		}
		solve(grid);
		for (int col = 0; col <= 4; col++) {
			for (int row = 0; row <= 4; row++) {
				// From 0 V to 10 V over 4 columns, each column adds 2.5 V in every row.
				assertEquals(2.5 * col, grid.getVoltage(col, row), 1e-9);
			}
		}
		// x = 200 is column 2, so 5 V at any y. x = 150 lies halfway between 2.5 and 5, giving
		// 3.75.
		assertEquals(5, grid.getVoltageInterpolated(200, 130), 1e-9);
		assertEquals(3.75, grid.getVoltageInterpolated(150, 370), 1e-9);
		assertEquals(10, grid.getMaxVoltage(), 0);
		assertEquals(0, grid.getMinVoltage(), 0);
		// x = 190 is nearest to column 2 at 200, and y = 310 is nearest to row 3 at 300.
		assertEquals(2, grid.getVoltagePointX(190));
		assertEquals(3, grid.getVoltagePointY(310));
		// the four-argument grid has a column for each 10 pixels of its width
		assertEquals(20, new SimGrid(0, 0, 200, 100).getVoltagePointX(200));
		// 3 unknown columns of 5 points each
		assertEquals(15, grid.getUnSolvedMatrix().getSize());
		assertEquals(-3, grid.getUnSolvedMatrix().getElement(0, 0), 0);
		// The first unknown solves to 2.5, the value of column 1.
		assertEquals(2.5, grid.getSolvedMatrix().getX(0), 1e-9);
		assertTrue(grid.getTimeToCalculate() >= 0 && grid.getTimeToAssamable() >= 0 && grid.getTimeToDraw() >= 0);
	}
	@Test
	public void interpolationAlongRowsHitsGridPoints() {
		SimGrid grid = new SimGrid(0, 0, 400, 400, 4, 4);
		for (int col = 0; col <= 4; col++) {
			grid.setVoltage(col, 0, 0);
			grid.setVoltage(col, 4, 10);
		}
		solve(grid);
		// Here the ramp runs down the rows: y = 100 is row 1 at 2.5, and y = 150 is halfway to row
		// 2 at 3.75.
		assertEquals(2.5, grid.getVoltageInterpolated(150, 100), 1e-9);
		assertEquals(3.75, grid.getVoltageInterpolated(150, 150), 1e-9);
	}
	@Test
	public void cornerIsMeanOfTwoNeighboursDefinedGridKeepsItsVoltagesAndResetGridIsSolvedAgain() {
		// A 1 x 1 grid has four corner points. (1,0) and (0,1) each touch only (0,0) and (1,1), so
		// each gets the mean (0 + 4) / 2 = 2.
		SimGrid grid = new SimGrid(0, 0, 400, 400, 1, 1);
		grid.setVoltage(0, 0, 0);
		grid.setVoltage(1, 1, 4);
		solve(grid);
		assertEquals(2, grid.getVoltage(1, 0), 1e-9);
		assertEquals(2, grid.getVoltage(0, 1), 1e-9);
		grid.setVoltage(1, 0, -3);
		grid.setVoltage(0, 1, 6);
		solve(grid);
		assertEquals(-3, grid.getVoltage(1, 0), 0);
		assertEquals(6, grid.getMaxVoltage(), 0);
		assertEquals(1, grid.getSolvedMatrix().getSize());
		// With only (1,1) defined, every other point connects only to that 4 V source and takes 4.
		grid.resetVoltagePoints();
		grid.setVoltage(1, 1, 4);
		solve(grid);
		assertEquals(4, grid.getVoltage(1, 0), 1e-9);
	}
	@Test
	public void definedPointsAreDrawnInThePointColour() {
		SimGrid grid = new SimGrid(0, 0, 400, 400, 4, 4);
		grid.setVoltage(2, 2, 1);
		BufferedImage image = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
		grid.drawGridWithPoints(image.getGraphics(), Color.gray, Color.red);
		// (195,195) is 5 pixels from point (2,2) at (200,200) and falls inside its red marker.
		assertEquals(Color.red.getRGB(), image.getRGB(195, 195));
	}
}
