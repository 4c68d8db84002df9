/*
 * Stand-in for JSR-135's Manager on a camera phone (MicroEmulator's has no camera):
 * only the members that FaceSearch calls. It stands ahead of MicroEmulator's Manager on
 * the class path and is not part of the MIDlet jar.
 */
package javax.microedition.media;

public final class Manager {

	public static String[] getSupportedContentTypes(String protocol) {
		return new String[] {"image/jpeg"};
	}

	public static String[] getSupportedProtocols(String contentType) {
		return new String[] {"capture"};
	}

	public static Player createPlayer(String locator) throws MediaException {
		if (!locator.equals("capture://image") && !locator.equals("capture://video")) {
			throw new MediaException("Cannot create a player for " + locator);
		}
		return new CameraPlayer();
	}
}
