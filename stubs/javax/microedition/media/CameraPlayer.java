/*
 * Stand-in for a phone's camera, a device: a Player with a VideoControl. What the camera
 * sees is the JPEG file that the system property camera.image names; the view is an lcdui
 * item that shows it, and a snapshot is that file's bytes. Not part of the MIDlet jar.
 */
package javax.microedition.media;

import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.media.control.VideoControl;

final class CameraPlayer implements Player, VideoControl {

	private int state = UNREALIZED;
	private byte[] view;

	public void realize() throws MediaException {
		view = see();
		state = REALIZED;
	}

	public void prefetch() {
		state = PREFETCHED;
	}

	public void start() {
		state = STARTED;
	}

	public void stop() {
		state = PREFETCHED;
	}

	public void deallocate() {
		state = REALIZED;
	}

	public void close() {
		state = CLOSED;
	}

	public long setMediaTime(long now) {
		return TIME_UNKNOWN;
	}

	public long getMediaTime() {
		return TIME_UNKNOWN;
	}

	public int getState() {
		return state;
	}

	public long getDuration() {
		return TIME_UNKNOWN;
	}

	public String getContentType() {
		return "image/jpeg";
	}

	public void setLoopCount(int count) {
	}

	public void addPlayerListener(PlayerListener listener) {
	}

	public void removePlayerListener(PlayerListener listener) {
	}

	public Control[] getControls() {
		return new Control[] {this};
	}

	public Control getControl(String controlType) {
		return controlType.endsWith("VideoControl") ? this : null;
	}

	public Object initDisplayMode(int mode, Object arg) {
		return new ImageItem(null, Image.createImage(view, 0, view.length), Item.LAYOUT_CENTER, "camera view");
	}

	public void setDisplaySize(int width, int height) {
	}

	public void setVisible(boolean visible) {
	}

	public byte[] getSnapshot(String imageType) throws MediaException {
		if (imageType != null) {
			throw new MediaException("Only JPEG snapshots, not " + imageType);
		}
		return see();
	}

	private static byte[] see() throws MediaException {
		try {
			return Files.readAllBytes(Paths.get(System.getProperty("camera.image")));
		} catch (Exception e) {
			throw new MediaException("The camera sees nothing: " + e);
		}
	}
}
