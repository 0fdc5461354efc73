package graphics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jalnobex.GBL;
import jalnobex.Started;
import utilities.XYZ;

/**
 * The 3-D plot dialog as the program opens it for a far field: a view of graphic elements shown,
 * turned, panned and drawn.
 */
class GraphicsTest {
	@BeforeAll
	static void start() throws Exception {
		Started.program();
	}

	/** Opens the plot dialog on the program's frame with the given view, as its start does. */
	static GraphicDialog plot(GraphicElement... elements) throws Exception {
		GraphicDialog gd = Started.onSwing(() -> {
			GraphicDialog rval = new GraphicDialog("FieldPlot", GBL.theFrame);
			rval.setSize(400, 400);
			return rval;
		});
		// the graphics take the dialog's size once it is resized
		for (int i = 0; i < 100 && Started.onSwing(() -> gd.userGraphic.getWidth() < 300); i++)
			Thread.sleep(50);
		return Started.onSwing(() -> {
			ArrayList<GraphicElement> view = new ArrayList<GraphicElement>();
			for (GraphicElement e : elements)
				view.add(e);
			gd.addView(view);
			return gd;
		});
	}// plot

	/** The user graphic drawn on white, as the dialog paints it. */
	static BufferedImage drawn(GraphicDialog gd) throws Exception {
		return Started.onSwing(() -> {
			BufferedImage image = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
			Graphics2D g2 = image.createGraphics();
			g2.setColor(Color.WHITE);
			g2.fillRect(0, 0, 400, 400);
			gd.userGraphic.paintResizable(g2);
			g2.dispose();
			gd.dispose();
			return image;
		});
	}// drawn

	static int count(BufferedImage image, int x0, int y0, int x1, int y1, Color c) {
		int n = 0;
		for (int x = Math.max(0, x0); x < Math.min(image.getWidth(), x1); x++)
			for (int y = Math.max(0, y0); y < Math.min(image.getHeight(), y1); y++)
				if (image.getRGB(x, y) == c.getRGB())
					n++;
		return n;
	}// count

	@Test
	void labelsAreDrawnWhereTheyAreMapped() throws Exception {
		// a label at one point: its text starts at the mapped point
		XYZ at = new XYZ(2, 0, 2);
		GraphicDialog gd = plot(new GraphicElement("W1", at));
		XYZ mapped = Started.onSwing(() -> gd.userGraphic.map.mapPoint(at));
		BufferedImage image = drawn(gd);
		int x = (int) mapped.x, y = (int) mapped.y;
		assertTrue(count(image, x, y, x + 40, y + 40, Color.BLACK) > 0, "text at the label's point");
		assertEquals(0, count(image, 0, 0, 40, 40, Color.BLACK), "no text at the corner");

		// a box label with a fill color: its box is filled
		GraphicElement box = new GraphicElement("ab", 0, 0, 0, 2, 0, 0, 2, 0, 1, 0, 0, 1, 0, 0, 0);
		box.setFillColor(Color.BLUE);
		assertTrue(count(drawn(plot(box)), 0, 0, 400, 400, Color.BLUE) > 100, "the box is filled");
	}// labelsAreDrawnWhereTheyAreMapped

	void mouse(GraphicDialog gd, int id, int modifiers, int x, int y) throws Exception {
		Started.onSwing(() -> {
			gd.pallette.dispatchEvent(new MouseEvent(gd.pallette, id, System.currentTimeMillis(), modifiers,
					x, y, 1, false));
			return null;
		});
	}// mouse

	@Test
	void aTurnedViewPansByTheDraggedPixels() throws Exception {
		GraphicDialog gd = plot(new GraphicElement(GraphicElement.POLYLINE, 0, 0, 0, 1, 1, 1));
		// turn with button 1: 0.3 in phi, 0.5 in theta
		mouse(gd, MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON1_DOWN_MASK, 150, 150);
		mouse(gd, MouseEvent.MOUSE_DRAGGED, InputEvent.BUTTON1_DOWN_MASK, 100, 120);
		mouse(gd, MouseEvent.MOUSE_RELEASED, 0, 100, 120);
		XYZ p = new XYZ(1, 1, 1);
		XYZ before = Started.onSwing(() -> gd.userGraphic.map.mapPoint(p));
		// pan with button 3, 10 pixels to the right
		mouse(gd, MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON3_DOWN_MASK, 100, 120);
		mouse(gd, MouseEvent.MOUSE_DRAGGED, InputEvent.BUTTON3_DOWN_MASK, 110, 120);
		mouse(gd, MouseEvent.MOUSE_RELEASED, 0, 110, 120);
		XYZ after = Started.onSwing(() -> gd.userGraphic.map.mapPoint(p));
		Started.onSwing(() -> {
			gd.dispose();
			return null;
		});
		assertEquals(10, after.x - before.x, 1e-6);
		assertEquals(0, after.y - before.y, 1e-6);
	}// aTurnedViewPansByTheDraggedPixels
}// class
