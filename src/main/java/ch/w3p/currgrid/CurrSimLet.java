/*
 * Runs an applet in which the user sizes a grid with two scrollbars, assigns voltages to grid
 * points by mouse drag or preset patterns, and opens a separate output frame to calculate. One
 * SimGrid holds the point voltages. It is replaced on every resize or reset, and each new instance
 * is handed to the OutputFrame so both work on the same object. Event handlers change the grid,
 * set simImageChanged and call repaint. paint then redraws the grid into a 500x500 off-screen
 * image, shown below the 90-pixel-high control panel. A mouse press records the start pixel, the
 * release fills the rectangle of points between press and release, and moving the mouse shows a
 * small tooltip with the point and its voltage.
 */
package ch.w3p.currgrid;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/** The main Applet. Handles the User-Input and shows the Simulation */
public class CurrSimLet
		extends Applet
		implements ActionListener, AdjustmentListener, MouseListener,
		MouseMotionListener {
	//applet element
	private Label titel = new Label("Simgrid by Brenner & Falk");
	private Panel controlPanel; //holds the controls
	private Panel gridPanel;
	private Label colsLabel;
	private Label rowsLabel;
	private Label colsActualLabel;
	private Label rowsActualLabel;
	private Scrollbar colsBar;
	private Scrollbar rowsBar;
	private Label vLabel;
	private TextField vTextField;
	/**
	 * Press position in applet pixels. It is -1 when the press fell outside the grid image, which
	 * makes mouseReleased ignore that drag, and it is set back to 0 after a fill.
	 */
	private int mouseKlickedX = 0;
	private int mouseKlickedY = 0;
	private Button randomButton;
	private Button setDefButton;
	private Choice setDefChoice;
	private Button resetButton;
	private Button calcButton;
	//simulation elements
	private OutputFrame outputFrame1;
	private Image simImage;
	private Graphics simGraphics;
	private boolean simImageCreated = false;
	private boolean simImageChanged = false;
	private SimGrid grid;
	//default grid size
	private static int gridCols = 20;
	private static int gridRows = 20;
	private String quickinfo;
	private int quickinfoX = 0;
	private int quickinfoY = 0;

	public void init() {
		setEnabled(true);
		setBackground(Color.lightGray);
		//paint controls
		controlPanel = new Panel(null);
		add(controlPanel);
		controlPanel.setBounds(0, 0, 503, 90);
		controlPanel.add(titel);
		titel.setBounds(170, 5, 250, 20);
		setName("Projekt Simgrid by Brenner & Falk");
		//add cols bar
		colsLabel = new Label("cols:");
		controlPanel.add(colsLabel);
		colsLabel.setBounds(15, 15, 40, 10);
		// With a maximum of 50 and a visible amount of 1, an AWT scrollbar reaches values 1 to 49.
		colsBar = new Scrollbar(Scrollbar.HORIZONTAL, 0, 1, 1, 50);
		controlPanel.add(colsBar);
		colsBar.addAdjustmentListener(this);
		colsBar.setBounds(15, 35, 60, 15);
		//add rows bar
		rowsLabel = new Label("rows:");
		controlPanel.add(rowsLabel);
		rowsLabel.setBounds(80, 15, 60, 10);
		rowsBar = new Scrollbar(Scrollbar.HORIZONTAL, 0, 1, 1, 50);
		controlPanel.add(rowsBar);
		rowsBar.addAdjustmentListener(this);
		rowsBar.setBounds(80, 35, 60, 15);
		//add actualRows & actualCols labels
		colsActualLabel = new Label(String.valueOf(gridCols));
		controlPanel.add(colsActualLabel);
		colsActualLabel.setBounds(15, 50, 40, 10);
		rowsActualLabel = new Label(String.valueOf(gridRows));
		controlPanel.add(rowsActualLabel);
		rowsActualLabel.setBounds(80, 50, 70, 10);
		//sets scrollbar home position
		colsBar.setValue(gridCols);
		rowsBar.setValue(gridRows);
		vLabel = new Label("U (in V):");
		controlPanel.add(vLabel);
		vLabel.setBounds(125, 65, 45, 15);
		vTextField = new TextField("", 5);
		controlPanel.add(vTextField);
		vTextField.addActionListener(this);
		vTextField.setBounds(170, 60, 70, 20);
		vTextField.setText("0");
		randomButton = new Button("random");
		controlPanel.add(randomButton);
		randomButton.addActionListener(this);
		randomButton.setBounds(250, 60, 60, 20);
		setDefButton = new Button("set");
		controlPanel.add(setDefButton);
		setDefButton.addActionListener(this);
		setDefButton.setBounds(360, 35, 40, 20);
		setDefChoice = new Choice();
		controlPanel.add(setDefChoice);
		setDefChoice.setBounds(250, 35, 100, 20);
		setDefChoice.add("Dr.J.B.Muster");
		setDefChoice.add("Muster2");
		setDefChoice.add("Muster3");
		resetButton = new Button("reset");
		controlPanel.add(resetButton);
		resetButton.addActionListener(this);
		resetButton.setBounds(430, 10, 60, 20);
		calcButton = new Button("calculate");
		controlPanel.add(calcButton);
		calcButton.addActionListener(this);
		calcButton.setBounds(430, 60, 60, 20);
		outputFrame1 = new OutputFrame();
		// The grid covers the full 500x500 pixel area of the off-screen image, starting at its
		// origin.
		grid = new SimGrid(0, 0, 500, 500, gridCols, gridRows);
		outputFrame1.setGrid(grid);
		// ever element has been set up, add MouseListener and MouseMotionListener
		addMouseListener(this);
		addMouseMotionListener(this);
		setBackground(Color.lightGray);
	}
	/** Paint the Grid and the quickinfo box */
	public void paint(Graphics g) {
		// The off-screen buffer is built on the first paint, when the component can supply an
		// image, and is filled with the background before the grid is drawn.
		if (simImageCreated == false) {
			simImage = createImage(500, 500);
			simGraphics = simImage.getGraphics();
			simGraphics.setColor(getBackground());
			simGraphics.fillRect(0, 0, 500, 500);
			grid.drawGridWithPoints(simGraphics, Color.black, Color.red);
		}
		if (simImageChanged == true) {
			grid.drawGridWithPoints(simGraphics, Color.black, Color.red, 0, 0);
		}
		// The buffer is drawn at offset (1,97). This is why every mouse coordinate has 1 and 97
		// subtracted before being mapped to a grid point.
		g.drawImage(simImage, 1, 97, this);
		g.setColor(Color.darkGray);
		g.draw3DRect(0, 96, 501, 501, true);
		if (quickinfo != null) {
			// Alpha 150 makes the yellow tooltip box partly see-through over the grid.
			g.setColor(new Color(255, 255, 0, 150));
			g.fillRect(quickinfoX, quickinfoY, 100, 15);
			g.setColor(Color.black);
			g.drawRect(quickinfoX, quickinfoY, 100, 15);
			g.drawString(quickinfo, quickinfoX + 3, quickinfoY + 12);
		}
	}
	/**
	 * Calls paint directly instead of clearing the background first, since the off-screen image
	 * repaints the grid area.
	 */
	public void update(Graphics g) {
		paint(g);
	}
	/** Events for the Buttons and TextFields */
	public void actionPerformed(ActionEvent e) {
		// Only checks the text. Invalid or out-of-range input is replaced by "0", and the parsed
		// value is not stored because mouseReleased parses the field again.
		if (e.getSource() == vTextField) {
			double v;
			try {
				v = Double.parseDouble(vTextField.getText());
			} catch (NumberFormatException exeption) {
				vTextField.setText("0");
				v = 0;
			}
			if (v < -100000 || v > 100000) {
				vTextField.setText("0");
			}
		}
		if (e.getSource() == randomButton) {
			// Sets eight random points. (int)(random*(n+1)) yields 0..n, so with 20 columns the
			// index lies in 0..20, and the voltage lies in [-1000, 1000).
			for (int i = 0; i < 8; i++) {
				grid.setVoltage( (int) (Math.random() * (colsBar.getValue() + 1)),
								(int) (Math.random() * (rowsBar.getValue() + 1)),
								(Math.random() - 0.5) * 2000);
			}
			simImageChanged = true;
			repaint();
		}
		if (e.getSource() == setDefButton) {
			if (setDefChoice.getSelectedItem() == "Muster3") {
				// Grid points run from 0 to the scrollbar value, so the scrollbar value addresses
				// the far edge and these four calls set the corners.
				grid.setVoltage(0, 0, 100.0);
				grid.setVoltage(colsBar.getValue(), rowsBar.getValue(), 100.0);
				grid.setVoltage(colsBar.getValue(), 0, -100.0);
				grid.setVoltage(0, rowsBar.getValue(), -100.0);
			}
			if (setDefChoice.getSelectedItem() == "Muster2") {
				grid.setVoltage(0, 0, -100.0);
				grid.setVoltage(colsBar.getValue(), rowsBar.getValue(), -100.0);
				grid.setVoltage(colsBar.getValue(), 0, 100.0);
				grid.setVoltage(0, rowsBar.getValue(), 100.0);
				// Integer division picks the centre point, for example 21 columns gives column 10.
				grid.setVoltage(colsBar.getValue() / 2, rowsBar.getValue() / 2, 100.0);
			}
			if (setDefChoice.getSelectedItem() == "Dr.J.B.Muster") {
				// The top row gets 5 V from column 0 to cols/2 and the bottom row gets 0 V from
				// cols/2 to cols. With 20 columns that is top 0..10 and bottom 10..20.
				for (int i = 0; i < (colsBar.getValue() / 2 + 1); i++) {
					grid.setVoltage(i, 0, 5.0);
				}
				for (int i = (colsBar.getValue() / 2); i <= colsBar.getValue(); i++) {
					grid.setVoltage(i, rowsBar.getValue(), 0);
				}
			}
			simImageChanged = true;
			repaint();
		}
		if (e.getSource() == calcButton) {
			outputFrame1.newCalc(true);
			outputFrame1.repaint();
			outputFrame1.setVisible(true);
			outputFrame1.setEnabled(true);
		}
		if (e.getSource() == resetButton) {
			// Discards all voltages set so far by building an empty grid of the current size, then
			// passes it to the output frame so both keep the same grid.
			grid = new SimGrid(0, 0, 500, 500, colsBar.getValue(), rowsBar.getValue());
			outputFrame1.setGrid(grid);
			simImageChanged = true;
			repaint();
		}
	}
	/** Events for the Scrollbars */
	public void adjustmentValueChanged(AdjustmentEvent e) {
		if (e.getSource() == colsBar) {
			colsActualLabel.setText(String.valueOf(colsBar.getValue()));
			// Any size change also replaces the grid, so voltages already set are lost.
			grid = new SimGrid(0, 0, 500, 500, colsBar.getValue(), rowsBar.getValue());
			outputFrame1.setGrid(grid);
		}
		if (e.getSource() == rowsBar) {
			rowsActualLabel.setText(String.valueOf(rowsBar.getValue()));
			grid = new SimGrid(0, 0, 500, 500, colsBar.getValue(), rowsBar.getValue());
			outputFrame1.setGrid(grid);
		}
		simImageChanged = true;
		repaint();
	}
	/** Events for the MouseListeners */
	public void mouseClicked(MouseEvent e) {
	}
	public void mouseReleased(MouseEvent e) {
		// Skips the drag when the press started outside the grid image.
		if (mouseKlickedX > -1 && mouseKlickedY > -1) {
			double v = Double.NaN;
			boolean error = false;
			//get voltage from 'vTextField' only left mouse button pressed
			if (e.getModifiers() == MouseEvent.BUTTON1_MASK) {
				try {
					v = Double.parseDouble(vTextField.getText());
				} catch (NumberFormatException exeption) {
					vTextField.setText("0");
					v = 0;
					error = true;
				}
				if (v < -100000 || v > 100000) {
					vTextField.setText("0");
					error = true;
				}
			}
			//middle mouse button pressed -> v stays NaN
			if (e.getModifiers() == MouseEvent.BUTTON2_MASK) {}
			//right mouse button pressed = reset -> v=NaN as well
			if (e.getModifiers() == MouseEvent.BUTTON3_MASK) {
				v = Double.NaN;
			}
			// Bad input only resets the text field and leaves the grid unchanged.
			if (error == false) {
				// Removes the image offset so the pixel positions are relative to the grid before
				// being mapped to point indices.
				int colEnd = grid.getVoltagePointX(e.getX() - 1);
				int rowEnd = grid.getVoltagePointY(e.getY() - 97);
				int colStart = grid.getVoltagePointX(mouseKlickedX - 1);
				int rowStart = grid.getVoltagePointY(mouseKlickedY - 97);
				//clamp to the grid and order start/end
				if (colEnd > colsBar.getValue()) {
					colEnd = colsBar.getValue();
				}
				if (rowEnd > rowsBar.getValue()) {
					rowEnd = rowsBar.getValue();
				}
				if (colStart > colsBar.getValue()) {
					colStart = colsBar.getValue();
				}
				if (rowStart > rowsBar.getValue()) {
					rowStart = rowsBar.getValue();
				}
				// Swaps the bounds so the loops run in ascending order, which lets a drag go in
				// any direction. A press at column 7 and a release at column 3 fill columns 3..7.
				if (colEnd < colStart) {
					int tmp = colEnd;
					colEnd = colStart;
					colStart = tmp;
				}
				if (rowEnd < rowStart) {
					int tmp = rowEnd;
					rowEnd = rowStart;
					rowStart = tmp;
				}
				for (int colI = colStart; colI <= colEnd; colI++) {
					for (int rowI = rowStart; rowI <= rowEnd; rowI++) {
						grid.setVoltage(colI, rowI, v);
					}
				}
				mouseKlickedX = 0;
				mouseKlickedY = 0;
				simImageChanged = true;
				repaint();
			}
		}
	}
	public void mousePressed(MouseEvent e) {
		// Accepts pixels 1..501 by 97..597, the area of the 500-pixel image drawn at (1,97), edges
		// included.
		if (e.getX() >= 1 && e.getX() <= 501 && e.getY() >= 97 && e.getY() <= 597) {
			mouseKlickedX = e.getX();
			mouseKlickedY = e.getY();
		} else {
			mouseKlickedX = -1;
			mouseKlickedY = -1;
		}
	}
	public void mouseEntered(MouseEvent e) {
	}
	public void mouseExited(MouseEvent e) {
	}
	public void mouseMoved(MouseEvent e) {
		if (e.getX() >= 1 && e.getX() <= 501 && e.getY() >= 97 && e.getY() <= 597) {
			double v = grid.getDefVoltage(grid.getVoltagePointX(e.getX() - 1),
										grid.getVoltagePointY(e.getY() - 97));
			// NaN marks a point without a set voltage, so only its coordinates are shown.
			if (Double.isNaN(v)) {
				quickinfo =
						"(" +
						(grid.getVoltagePointX(e.getX() - 1)) + "," +
						(grid.getVoltagePointY(e.getY() - 97)) + ")";
			} else {
				// Rounds to four decimals, for example 3.14159265 becomes 3.1416.
				v = Math.round(v * 10000) / 10000.0;
				quickinfo =
						"(" +
						(grid.getVoltagePointX(e.getX() - 1)) + "," +
						(grid.getVoltagePointY(e.getY() - 97)) + ")=" + v;
			}
			try {
				// Cuts the text to 15 characters to fit the 100-pixel box. Shorter strings throw
				// here, and the catch leaves them unchanged.
				quickinfo = quickinfo.substring(0, 15);
			} catch (StringIndexOutOfBoundsException exeption) {
			}
			quickinfoX = e.getX() + 10;
			quickinfoY = e.getY() + 20;
			// Keeps the box on screen near the bottom edge. Mouse y 560 gives 580, which is moved
			// up to 545.
			if (quickinfoY >= 577) {
				quickinfoY = quickinfoY - 35;
			}
			// Near the right edge the box moves left instead. Mouse x 430 gives 440, which is
			// moved to 360.
			if (quickinfoX >= 431) {
				quickinfoX = quickinfoX - 80;
			}
		} else {
			// A null text makes paint skip the tooltip box.
			quickinfo = null;
		}
		repaint();
	}
	public void mouseDragged(MouseEvent e) {
	}
}
