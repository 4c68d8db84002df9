/*
 * Runs on its own thread to download the best-match image through the owner's fetchBytes, decode
 * it and show it in a PhotoFrameCanvas, storing each result on the owner. Any failure is shown as
 * text on the owner's info form.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

final class BestMatchLoader implements Runnable {
	private final BestMatchForm owner;

	BestMatchLoader(final BestMatchForm owner) {
		this.owner = owner;
	}

	public final void run() {

		try {
			// Uses the encoded URL, while the form's text field shows the unencoded one.
			owner.imageBytes = owner.fetchBytes(owner.encodedUrl);


			owner.image = Image.createImage(owner.imageBytes, 0, owner.imageBytes.length);


			owner.photoFrame = new PhotoFrameCanvas(2,
					owner.imageBytes, owner.extension, 
					owner,
					null, true);
			owner.photoFrame.setPhoto(owner.image, null);

			J2MEFaceSearchMidlet.display.setCurrent(owner.photoFrame);

		} catch (IOException ioe) {  
			owner.infoForm.deleteAll();
			owner.infoForm.append("Error - IOException:\n"+ioe.toString());
			J2MEFaceSearchMidlet.display.setCurrent(owner.infoForm);	

		} catch (Exception e) {
			owner.infoForm.deleteAll();
			owner.infoForm.append("Error - Exception:\n"+e.toString());
			J2MEFaceSearchMidlet.display.setCurrent(owner.infoForm);

		} 

	}


}
