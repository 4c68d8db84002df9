import javax.microedition.lcdui.Image;

/**
 * An ad: the banner image and the URL that a click on it opens.
 */
public final class ActivationInfo {
	String url;
	Image image;

	ActivationInfo(String url, Image image) {
		this.url = url;
		this.image = image;
	}
}
