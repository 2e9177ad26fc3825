package ch.w3p.currgrid;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Stands in for the applet host (browser plug-in, appletviewer), which JDK 17 no longer has:
 * starts CurrSimLet and shows it in a window.
 */
public class CurrSimMain {
	public static void main(String[] args) {
		open();
	}
	/** Creates the applet, calls init() and start() and shows it; closing the window exits */
	static CurrSimLet open() {
		CurrSimLet applet = new CurrSimLet();
		Frame frame = new Frame();
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
		// the control panel is 90 pixels high and the grid image 500 x 500 is drawn at (1,97)
		applet.setPreferredSize(new Dimension(503, 600));
		frame.add(applet);
		applet.init();
		frame.setTitle(applet.getName());
		frame.pack();
		frame.setVisible(true);
		applet.start();
		return applet;
	}
}
