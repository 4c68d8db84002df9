final class UploadTask implements Runnable {
	private final FaceUploadForm owner;

	UploadTask(final FaceUploadForm owner) {
		this.owner = owner;
	}

	public final void run() { 
		FaceUploadForm.getInfoForm(owner).deleteAll();
		FaceUploadForm.getInfoForm(owner).append("Uploading, please wait... \n");
		J2MEFaceSearchMidlet.display.setCurrent(FaceUploadForm.getInfoForm(owner));

		owner.upload(FaceUploadForm.getImageData(owner), owner.url);	
	}
}
