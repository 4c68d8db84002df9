/*
 * Loads the selected demo face from the application's resources on a background thread. It reads
 * the face first as an Image through the resource path, then again as raw bytes through the midlet
 * class's resource stream. Both go to a new PhotoFrameCanvas whose return screen is the demo list.
 * Failures are shown on the owner's info form.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

final class DemoImageLoader implements Runnable {
	private final FaceListForm owner;

	DemoImageLoader(final FaceListForm owner) {
		this.owner = owner;
	}

	public final void run() {

		try {
		    owner.setFaceImage(Image.createImage(owner.getSelectedName()));


		    InputStream is = owner.getMidlet().getClass().getResourceAsStream(owner.getSelectedName());
		    byte[] imageBuffer = new byte[16*1024];
		    byte[] bytes;
		    int length;
		    ByteArrayOutputStream out = new ByteArrayOutputStream();

		    // The loop stops once read returns -1 at end of stream, or 0; each chunk of up to 16
		    // KB is appended in order.
		    while ((length = is.read(imageBuffer, 0, imageBuffer.length)) > 0) {
		         out.write(imageBuffer, 0, length);
		    }
		    bytes = out.toByteArray();
		    is.close();    



		    owner.setPhotoFrame(new PhotoFrameCanvas(2,
		                                bytes, ".jpg", 
		                                owner.getDemoList(),
		                                null, true));

		    owner.getPhotoFrame().setPhoto(owner.getFaceImage(), null);
		    owner.getDisplay().setCurrent(owner.getPhotoFrame());

		} catch (Exception e) {
			owner.getInfoForm().deleteAll();
			owner.getInfoForm().append("Error - Exception:\n"+e.toString());
			owner.getDisplay().setCurrent(owner.getInfoForm());	
		} 

	}

}
