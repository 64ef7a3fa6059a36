import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class CollisionTest {

	@Test
	public void boxTestsUseBottomLeftAndTopLeftEdges() {
		// Bottom-left boxes: a 10x10 box standing on y=100 spans y 90..100.
		assertTrue(Collision.intersects(0, 100, 10, 10, 5, 95, 10, 10));
		assertFalse("touching edges do not meet", Collision.intersects(0, 100, 10, 10, 10, 100, 10, 10));
		assertFalse("one stands on top of the other", Collision.intersects(0, 100, 10, 10, 0, 90, 10, 10));
		assertTrue(Collision.intersects(0, 100, 10, 10, 0, 91, 10, 10));
		// Top-left boxes: a 10x10 box at y=100 spans y 100..110.
		assertTrue(Collision.overlaps(0, 100, 10, 10, 5, 105, 10, 10));
		assertFalse(Collision.overlaps(0, 100, 10, 10, 0, 110, 10, 10));
		assertFalse(Collision.overlaps(0, 100, 10, 10, 20, 100, 10, 10));
	}

	@Test
	public void isVisibleTestsTheAnchoredBoxAgainstTheCamera() {
		GameTestSupport.screen();
		GameMap.cameraX = 100;
		GameMap.cameraY = 0;
		// BOTTOM|LEFT at x 90, 10 wide: ends at the view's left edge.
		assertFalse(Collision.isVisible(90, 50, 10, 10, 0x24));
		assertTrue(Collision.isVisible(91, 50, 10, 10, 0x24));
		// TOP|LEFT box below the view's bottom edge.
		assertFalse(Collision.isVisible(150, GameMap.viewHeight, 10, 10, 0x14));
		assertTrue("bottom-anchored box reaches into the view", Collision.isVisible(150, GameMap.viewHeight + 5, 10, 10, 0x24));
	}

	@Test
	public void queueDrawsHigherLayersOverLowerAndEmptiesOnFlush() {
		GameTestSupport.screen();
		GameMap.cameraX = 1000;
		GameMap.cameraY = 500;
		Image target = Image.createImage(GameMap.viewWidth, GameMap.viewHeight);
		Graphics g = target.getGraphics();
		// Queued in world pixels: the red square is on the higher layer, queued first.
		Collision.fillRect((byte) 1, 1010, 510, 20, 20, true, 0x14, 0xff0000, 6);
		Collision.fillRect((byte) 1, 1010, 510, 20, 20, true, 0x14, 0x0000ff, 5);
		Collision.fillRect((byte) 1, 1040, 510, 20, 20, true, 0x14, 0x00ff00, 5);
		Collision.flush(g);
		assertEquals(0xff0000, pixel(target, 15, 15));
		assertEquals(0x00ff00, pixel(target, 45, 15));
		assertEquals(0, Collision.queue.size());

		g.setColor(0);
		g.fillRect(0, 0, GameMap.viewWidth, GameMap.viewHeight);
		Collision.flush(g);
		assertEquals("a second flush draws nothing again", 0, pixel(target, 15, 15));
	}

	static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}
}
