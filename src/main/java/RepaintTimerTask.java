/*
 * Timer task that shows the canvas ad icon, runs its scroll animation, then schedules a fresh copy
 * of itself on the canvas timer after the interval.
 */
import java.util.TimerTask;

final class RepaintTimerTask extends TimerTask
{
	private final PhotoFrameCanvas frame;
	
	RepaintTimerTask(PhotoFrameCanvas canvas)
	{
		frame = canvas; 
	}
	
	public final void run()
	{
		PhotoFrameCanvas.enableIcon(frame, true);
		PhotoFrameCanvas.animateIcon(frame);
		PhotoFrameCanvas.getTimer(frame).schedule(new
			RepaintTimerTask(frame), PhotoFrameCanvas.getInterval(frame));
	}
}
