package ch.w3p.currgrid;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** The output window: solves the grid and shows the potential with its equipotential lines */
public class OutputFrame
		extends Frame {
	//number of equipotential lines between the lowest and the highest voltage
	private static final int levelLines = 9;
	private SimGrid grid;
	private Image simImage;
	private boolean newCalc = false;

	public OutputFrame() {
		super("Simgrid - Output");
		// the insets are known once the window has its peer
		addNotify();
		Insets insets = getInsets();
		setSize(500 + insets.left + insets.right, 500 + insets.top + insets.bottom);
		// closing only hides the window, the applet shows it again on the next calculation
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				setVisible(false);
			}
		});
	}
	/** Sets the grid the next calculation uses */
	public void setGrid(SimGrid grid) {
		this.grid = grid;
	}
	/** true makes the next paint solve the grid and draw it anew */
	public void newCalc(boolean newCalc) {
		this.newCalc = newCalc;
	}
	/** Paint the solved grid, calculated again after newCalc(true) */
	public void paint(Graphics g) {
		if (simImage == null) {
			simImage = createImage(500, 500);
		}
		if (newCalc) {
			Graphics simGraphics = simImage.getGraphics();
			// display solves the grid first when it has changed
			grid.display(simGraphics);
			double minVoltage = grid.getMinVoltage();
			double maxVoltage = grid.getMaxVoltage();
			for (int i = 1; i <= levelLines; i++) {
				grid.drawLevelLine(minVoltage + (maxVoltage - minVoltage) * i / (levelLines + 1),
								Color.white, simGraphics);
			}
			grid.drawGridWithPoints(simGraphics, Color.gray, Color.black, 0, 0);
			simGraphics.dispose();
			newCalc = false;
		}
		Insets insets = getInsets();
		g.drawImage(simImage, insets.left, insets.top, this);
	}
	public void update(Graphics g) {
		paint(g);
	}
}
