/**
 * Background task that shows an uploading message on the owner's info form, then uploads the
 * owner's image data to its url.
 */
final class UploadTask implements Runnable {
	private final FaceUploadForm owner;

	UploadTask(final FaceUploadForm owner) {
		this.owner = owner;
	}

	public final void run() { 
		owner.getInfoForm().deleteAll();
		owner.getInfoForm().append("Uploading, please wait... \n");
		J2MEFaceSearchMidlet.display.setCurrent(owner.getInfoForm());

		owner.upload(owner.getImageData(), owner.url);	
	}
}
