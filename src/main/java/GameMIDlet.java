import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The class the host starts. It shows the GameScreen canvas and runs the game loop on its own
 * thread, about 10 ticks a second (the code shows timers as value / 10 seconds).
 */
public class GameMIDlet extends MIDlet implements Runnable {
	
	/** Ticks run since start; GameScreen.tick counts them. */
	static int frameCount;
	
	static final int TICK_MS = 100;
	
	GameScreen screen;
	/** The running loop thread; clearing it ends the loop. */
	volatile Thread loop;
	
	/** Creates the canvas on the first start (a resume restarts the music), shows it, starts the loop. */
	protected void startApp() {
		if (screen == null) {
			screen = new GameScreen();
		} else {
			Scroller.play(screen.world.canvas.bgmId, -1);
		}
		Display.getDisplay(this).setCurrent(screen);
		loop = new Thread(this);
		loop.start();
	}
	
	protected void pauseApp() {
		loop = null;
		Scroller.stop();
	}
	
	protected void destroyApp(boolean unconditional) {
		loop = null;
		Scroller.stop();
	}
	
	/** One tick, one repaint, then sleeps out the rest of TICK_MS. */
	public void run() {
		Thread me = Thread.currentThread();
		while (loop == me) {
			long start = System.currentTimeMillis();
			screen.tick();
			screen.repaint();
			screen.serviceRepaints();
			try {
				Thread.sleep(Math.max(10, TICK_MS - (System.currentTimeMillis() - start)));
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
