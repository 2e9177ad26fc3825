/*
 * Drives CurrSimLet, built and started by CurrSimMain.open, by calling its listener methods
 * directly with hand-made events instead of real input. Each test gets a new applet window from
 * @Before and runs its steps on the AWT event thread. Private fields are read by reflection, and
 * the applet or output window is painted into off-screen images so pixels can be checked. The
 * point helpers assume the default 20 x 20 grid, whose image is drawn at (1,97) with 25 pixels
 * between points.
 */
package ch.w3p.currgrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Drives the applet, started as CurrSimMain starts it, through its own handlers on the event thread */
public class CurrSimLetTest {
	/**
	 * Set anew before each test by start, so no grid state carries over between tests.
	 */
	private CurrSimLet applet;

	@Before
	public void start() {
		applet = CurrSimMain.open();
	}
	/**
	 * Disposes the output frame held in the applet's private field and the frame that
	 * CurrSimMain.open put around the applet.
	 */
	@After
	public void close() {
		((Window) field(applet, "outputFrame1")).dispose();
		((Window) applet.getParent()).dispose();
	}
	@Test
	public void startShowsControlsAboveEmptyGrid() throws Throwable {
		onEventThread(() -> {
			List<String> texts = new ArrayList<>();
			// The first child of the applet is taken as the control panel; its label and button
			// texts are collected in any order.
			for (Component c : ((Container) applet.getComponent(0)).getComponents()) {
				if (c instanceof Label) texts.add(((Label) c).getText());
				if (c instanceof Button) texts.add(((Button) c).getLabel());
			}
			assertTrue(texts.containsAll(Arrays.asList("cols:", "rows:", "20", "U (in V):", "set",
					"random", "reset", "calculate")));
			assertEquals("0", this.<TextField>field("vTextField").getText());
			// At y = 97 + 12, halfway between rows 0 and 1, the scan crosses the vertical lines at
			// x = 1, 26, …, 501 and counts the black pixels.
			BufferedImage shot = paintApplet();
			int lines = 0;
			for (int x = 1; x <= 501; x++) {
				if (shot.getRGB(x, 97 + 12) == Color.black.getRGB()) lines++;
			}
			assertEquals("inner lines of 20 columns", 19, lines);
			// (13, 572) lies on row 19 between columns 0 and 1, so it hits a black grid line; 12
			// pixels lower, between rows 19 and 20, the lightGray background shows.
			assertEquals(Color.black.getRGB(), shot.getRGB(1 + 12, 97 + 25 * 19));
			assertEquals(Color.lightGray.getRGB(), shot.getRGB(1 + 12, 97 + 25 * 19 + 12));
		});
	}
	@Test
	public void barsSetColumnsAndRowsOfNewGrid() throws Throwable {
		onEventThread(() -> {
			// Muster3 defines (0,0) first, so the NaN at (0,0) below shows that resizing replaced
			// the grid with an empty one.
			preset("Muster3");
			setBar("colsBar", 7);
			setBar("rowsBar", 3);
			assertEquals("7", this.<Label>field("colsActualLabel").getText());
			assertEquals("3", this.<Label>field("rowsActualLabel").getText());
			SimGrid grid = field("grid");
			// x = 500 is the right edge, so the point index there equals the column count: 7 here.
			assertEquals(7, grid.getVoltagePointX(500));
			assertEquals(3, grid.getVoltagePointY(500));
			assertTrue(Double.isNaN(grid.getDefVoltage(0, 0)));
			assertSame(grid, field(field("outputFrame1"), "grid"));
		});
	}
	@Test
	public void enterResetsInvalidVoltageToZero() throws Throwable {
		onEventThread(() -> {
			// Each entry is either not a number or just past ±100000, and each is replaced by "0";
			// -100000 itself is kept.
			for (String text : new String[] {"abc", "100001", "-100001"}) {
				enterVoltage(text);
				assertEquals(text, "0", this.<TextField>field("vTextField").getText());
			}
			enterVoltage("-100000");
			assertEquals("-100000", this.<TextField>field("vTextField").getText());
		});
	}
	@Test
	public void mouseSetsAndClearsRectangleOfPoints() throws Throwable {
		onEventThread(() -> {
			enterVoltage("7");
			// dragged up and to the left, from point (2,3) to point (0,1)
			drag(pointX(2), pointY(3), pointX(0), pointY(1), MouseEvent.BUTTON1_MASK);
			SimGrid grid = field("grid");
			// Press and release corners are both inclusive: columns 0..2 and rows 1..3 hold 7.
			// JUnit's double assertEquals counts NaN as equal to NaN, so undefined points can be
			// checked with delta 0.
			for (int col = 0; col <= 3; col++) {
				for (int row = 0; row <= 4; row++) {
					boolean inside = col <= 2 && row >= 1 && row <= 3;
					assertEquals(inside ? 7 : Double.NaN, grid.getDefVoltage(col, row), 0);
				}
			}
			// The right button (BUTTON3) on a single point clears only that point.
			drag(pointX(1), pointY(2), pointX(1), pointY(2), MouseEvent.BUTTON3_MASK);
			assertTrue(Double.isNaN(grid.getDefVoltage(1, 2)));
			assertEquals(7, grid.getDefVoltage(0, 2), 0);
			// a press outside the grid applies nothing
			drag(pointX(5), 50, pointX(5), pointY(5), MouseEvent.BUTTON1_MASK);
			assertTrue(Double.isNaN(grid.getDefVoltage(5, 5)));
			// dragged past the top of the grid, the rectangle ends at its top row
			drag(pointX(8), pointY(2), pointX(8), 50, MouseEvent.BUTTON1_MASK);
			assertEquals(7, grid.getDefVoltage(8, 0), 0);
			assertTrue(Double.isNaN(grid.getDefVoltage(8, 3)));
			BufferedImage shot = paintApplet();
			// The defined point (0,1) is drawn red. Two pixels off the cleared point (1,2), only
			// the background shows.
			assertEquals(Color.red.getRGB(), shot.getRGB(pointX(0), pointY(1)));
			assertEquals(Color.lightGray.getRGB(), shot.getRGB(pointX(1) + 2, pointY(2) + 2));
			// The text is changed without an Enter event. The next press then sets nothing and the
			// field falls back to "0".
			this.<TextField>field("vTextField").setText("x");
			drag(pointX(5), pointY(5), pointX(5), pointY(5), MouseEvent.BUTTON1_MASK);
			assertTrue(Double.isNaN(grid.getDefVoltage(5, 5)));
			assertEquals("0", this.<TextField>field("vTextField").getText());
		});
	}
	@Test
	public void randomSetsPointsOnGridThatIsNotSquare() throws Throwable {
		onEventThread(() -> {
			// With 20 columns and 5 rows, the grid is not square.
			setBar("rowsBar", 5);
			applet.actionPerformed(new ActionEvent(field("randomButton"), ActionEvent.ACTION_PERFORMED, "random"));
			SimGrid grid = field("grid");
			int defined = 0;
			for (int col = 0; col <= 20; col++) {
				for (int row = 0; row <= 5; row++) {
					double v = grid.getDefVoltage(col, row);
					if (!Double.isNaN(v)) {
						defined++;
						assertTrue(v >= -1000 && v <= 1000);
					}
				}
			}
			// Random placement gives between 1 and 8 defined points, each within ±1000.
			assertTrue(defined >= 1 && defined <= 8);
		});
	}
	@Test
	public void presetsDefineTheirPoints() throws Throwable {
		onEventThread(() -> {
			SimGrid grid = field("grid");
			// Dr.J.B.Muster holds columns 0..10 of the top row at 5 V and columns 10..20 of the
			// bottom row at 0 V.
			preset("Dr.J.B.Muster");
			for (int col = 0; col <= 20; col++) {
				assertEquals(col <= 10 ? 5 : Double.NaN, grid.getDefVoltage(col, 0), 0);
				assertEquals(col >= 10 ? 0 : Double.NaN, grid.getDefVoltage(col, 20), 0);
			}
			preset("Muster2");
			assertEquals(-100, grid.getDefVoltage(0, 0), 0);
			assertEquals(100, grid.getDefVoltage(20, 0), 0);
			assertEquals(100, grid.getDefVoltage(10, 10), 0);
			preset("Muster3");
			assertEquals(100, grid.getDefVoltage(0, 0), 0);
			assertEquals(100, grid.getDefVoltage(20, 20), 0);
			assertEquals(-100, grid.getDefVoltage(0, 20), 0);
		});
	}
	@Test
	public void resetHandsEmptyGridOfCurrentSizeToOutput() throws Throwable {
		onEventThread(() -> {
			// The width is set before the preset, so the reset must keep 7 columns and clear only
			// the points.
			setBar("colsBar", 7);
			preset("Muster3");
			applet.actionPerformed(new ActionEvent(field("resetButton"), ActionEvent.ACTION_PERFORMED, "reset"));
			SimGrid grid = field("grid");
			assertTrue(Double.isNaN(grid.getDefVoltage(0, 0)));
			assertEquals(7, grid.getVoltagePointX(500));
			assertSame(grid, field(field("outputFrame1"), "grid"));
		});
	}
	@Test
	public void quickinfoShowsNearestPointAndVoltage() throws Throwable {
		onEventThread(() -> {
			// The voltage is shown with four decimals, 3.14159265 → 3.1416. A position 5 pixels
			// away still names the nearest point, an undefined point shows only its coordinates,
			// and y = 50 above the grid gives null.
			enterVoltage("3.14159265");
			drag(pointX(2), pointY(3), pointX(2), pointY(3), MouseEvent.BUTTON1_MASK);
			applet.mouseMoved(mouse(MouseEvent.MOUSE_MOVED, pointX(2) + 5, pointY(3) - 5, 0));
			assertEquals("(2,3)=3.1416", field("quickinfo"));
			applet.mouseMoved(mouse(MouseEvent.MOUSE_MOVED, pointX(1), pointY(1), 0));
			assertEquals("(1,1)", field("quickinfo"));
			applet.mouseMoved(mouse(MouseEvent.MOUSE_MOVED, pointX(1), 50, 0));
			assertNull(field("quickinfo"));
		});
	}
	@Test
	public void calculateShowsSolvedMapInOutputWindow() throws Throwable {
		// Read before the event thread runs the steps; the reference itself doesn't change.
		OutputFrame output = field("outputFrame1");
		// a grid with no defined point still opens the window
		onEventThread(() -> {
			calculate();
			paintOutput(output);
			assertTrue(output.isVisible());
			preset("Dr.J.B.Muster");
			calculate();
			BufferedImage map = paintOutput(output);
			// In the 500 x 500 map, 25 pixels apart, (12,0) lies on the top row at 5 V, the
			// highest voltage. (262,499) lies on the bottom row at 0 V, the lowest.
			assertEquals("highest voltage is red", Color.red.getRGB(), map.getRGB(12, 0));
			Color lowest = new Color(map.getRGB(262, 499));
			assertTrue(lowest.getBlue() > 240 && lowest.getRed() < 15);
			SimGrid grid = field("grid");
			assertTrue(grid.getVoltage(10, 10) > 0 && grid.getVoltage(10, 10) < 5);
			// (257,257) is 7 pixels from point (10,10) at (250,250). Making that point -5 V, the
			// new minimum, must make it bluer there.
			int before = new Color(map.getRGB(257, 257)).getBlue();
			enterVoltage("-5");
			drag(pointX(10), pointY(10), pointX(10), pointY(10), MouseEvent.BUTTON1_MASK);
			calculate();
			map = paintOutput(output);
			assertEquals(-5, grid.getVoltage(10, 10), 0);
			assertTrue(new Color(map.getRGB(257, 257)).getBlue() > before);
		});
	}

	private void calculate() {
		applet.actionPerformed(new ActionEvent(field("calcButton"), ActionEvent.ACTION_PERFORMED, "calculate"));
	}
	private void preset(String name) {
		this.<Choice>field("setDefChoice").select(name);
		applet.actionPerformed(new ActionEvent(field("setDefButton"), ActionEvent.ACTION_PERFORMED, "set"));
	}
	private void enterVoltage(String text) {
		TextField vTextField = field("vTextField");
		vTextField.setText(text);
		applet.actionPerformed(new ActionEvent(vTextField, ActionEvent.ACTION_PERFORMED, text));
	}
	/**
	 * The bar is moved first, and the event carries the same value, so the handler sees matching
	 * state whichever one it reads.
	 */
	private void setBar(String name, int value) {
		Scrollbar bar = field(name);
		bar.setValue(value);
		applet.adjustmentValueChanged(new AdjustmentEvent(bar, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,
				AdjustmentEvent.TRACK, value));
	}
	/**
	 * Only press and release are sent, with no drag events between them; the tests rely on those
	 * two positions alone.
	 */
	private void drag(int fromX, int fromY, int toX, int toY, int button) {
		applet.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, fromX, fromY, button));
		applet.mouseReleased(mouse(MouseEvent.MOUSE_RELEASED, toX, toY, button));
	}
	private MouseEvent mouse(int id, int x, int y, int button) {
		// The button mask is passed as the modifiers, with one click and no popup trigger.
		return new MouseEvent(applet, id, System.currentTimeMillis(), button, x, y, 1, false);
	}
	/** Applet coordinates of a point of the 20 x 20 grid, whose image is drawn at (1,97) */
	private static int pointX(int col) {
		// 500 pixels over 20 columns gives 25 per step, so column 2 is at x = 51.
		return 1 + 25 * col;
	}
	private static int pointY(int row) {
		return 97 + 25 * row;
	}
	private BufferedImage paintApplet() {
		// Same size as the preferred size CurrSimMain.open gives the applet.
		BufferedImage shot = new BufferedImage(503, 600, BufferedImage.TYPE_INT_RGB);
		Graphics g = shot.getGraphics();
		applet.paint(g);
		g.dispose();
		return shot;
	}
	/** The 500 x 500 drawing inside the output window's insets */
	private static BufferedImage paintOutput(OutputFrame output) {
		BufferedImage shot = new BufferedImage(500, 500, BufferedImage.TYPE_INT_RGB);
		Graphics g = shot.getGraphics();
		// OutputFrame.paint draws its image at the insets, and this shift moves it to (0,0) of the
		// shot.
		g.translate(-output.getInsets().left, -output.getInsets().top);
		output.paint(g);
		g.dispose();
		return shot;
	}
	private <T> T field(String name) {
		return field(applet, name);
	}
	@SuppressWarnings("unchecked")
	private static <T> T field(Object owner, String name) {
		try {
			// getDeclaredField looks only at the runtime class, not its superclasses.
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
	/** Runs the steps on the event thread, as AWT calls the handlers, so no paint interleaves */
	private static void onEventThread(Runnable steps) throws Throwable {
		try {
			// invokeAndWait blocks until the steps finish; it throws if called from the event
			// thread itself.
			EventQueue.invokeAndWait(steps);
		} catch (InvocationTargetException e) {
			// Unwrapped so a failed assertion is reported as itself, not as an
			// InvocationTargetException.
			throw e.getCause();
		}
	}
}
