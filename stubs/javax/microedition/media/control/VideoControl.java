/*
 * Stand-in for JSR-135's VideoControl, which no jar that Maven serves holds:
 * only what FaceSearch's CameraForm uses. Not part of the MIDlet jar.
 */
package javax.microedition.media.control;

import javax.microedition.media.MediaException;

public interface VideoControl extends GUIControl {
	void setDisplaySize(int width, int height) throws MediaException;

	void setVisible(boolean visible);

	byte[] getSnapshot(String imageType) throws MediaException;
}
