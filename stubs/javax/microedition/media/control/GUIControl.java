/*
 * Stand-in for JSR-135's GUIControl, which no jar that Maven serves holds:
 * only what FaceSearch's CameraForm uses. Not part of the MIDlet jar.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface GUIControl extends Control {
	int USE_GUI_PRIMITIVE = 0;

	Object initDisplayMode(int mode, Object arg);
}
