import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * Shows the URL of the best matched face and loads that image from the server.
 */
public final class BestMatchForm  extends Form  implements CommandListener {


	private TextField urlField;


	private Command backCommand = new Command("Back",Command.BACK, 1); 
	private Command loadCommand = new Command("Load",Command.BACK, 2); 
	private Command okCommand = new Command("Ok",Command.OK, 3);

	private Displayable previousScreen;
	private String imageUrl;
	/**
	 * Package-private so BestMatchLoader can write the downloaded bytes, decoded image and canvas
	 * here, and read infoForm, encodedUrl and the extension set by fetchBytes.
	 */
	Image image;
	String extension;
	byte[] imageBytes;
	PhotoFrameCanvas photoFrame;
	Form infoForm;
	String encodedUrl;



	public BestMatchForm(Displayable previousScreen,
			String imageName) {
		super("Load Best Matched Face - ");

		this.previousScreen = previousScreen;

		// encodedUrl, with the name passed through UrlEncoder, is what gets downloaded; the
		// unencoded imageUrl is only shown and checked.
		encodedUrl = "http://images.example/FRT/"+UrlEncoder.encode(imageName);
		imageUrl = "http://images.example/FRT/"+imageName;
		System.out.println(encodedUrl);
		System.out.println(imageUrl);

		// The field holds at most 150 characters and uses the URL input constraint.
		urlField = new TextField("Load best matched face from: ", 
				imageUrl, 
				150, 
				TextField.URL);

		// One info form carries progress and error messages, and its Ok command comes back to this
		// form.
		infoForm = new Form("INFO"); 
		infoForm.addCommand(okCommand);
		infoForm.setCommandListener(this);

		addCommand(backCommand); 
		addCommand(loadCommand); 
		append(urlField);


		setCommandListener(this);

		J2MEFaceSearchMidlet.display.setCurrent(this);
	}


	public void commandAction(Command c, Displayable d) {
		if (c == loadCommand ) {
			// The check uses imageUrl from the constructor, not the field's current text, so edits
			// in the field do not change what is fetched.
			if (imageUrl.toLowerCase().startsWith("http://")) {  
				infoForm.deleteAll();
				infoForm.append("Loading, please wait... \n");
				J2MEFaceSearchMidlet.display.setCurrent(infoForm);

				// The network work runs off the command thread, so the waiting message stays on
				// screen while the download runs.
				Thread thread = new Thread(new BestMatchLoader(this));
				thread.start();	    
			} else {
				infoForm.deleteAll();
				infoForm.append("Missing http:// ?");
				J2MEFaceSearchMidlet.display.setCurrent(infoForm);	
			}
		} else if (c == backCommand) {
			J2MEFaceSearchMidlet.display.setCurrent(previousScreen);	

		} else if (c == okCommand) {
			J2MEFaceSearchMidlet.display.setCurrent(this);
		} 
	}




	/**
	 * Downloads the PNG or JPEG image at the given URL and records its file extension.
	 * @return the image bytes
	 */
	byte[] fetchBytes(final String url) throws IOException {
		// Requires status 200, a content type of exactly image/png or image/jpeg, and a positive
		// content length; each failed check throws IOException. extension is set before the body
		// is read.
		HttpConnection conn = null;
		DataInputStream dis = null;

		try {
			//open a HTTP connection to the server
			conn = (HttpConnection) Connector.open(url);
			conn.setRequestMethod(HttpConnection.GET);
			conn.setRequestProperty("Connection","Keep-Alive");
			conn.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.0");
			conn.setRequestProperty("Content-Type","image/png");

			//check code from server
			int responseCode = conn.getResponseCode();
			if (responseCode != HttpConnection.HTTP_OK) {
				throw new IOException("HTTP Response Code = " + responseCode);
			}

			//read the image from the server
			int len = (int) conn.getLength();
			String type = conn.getType();

			if (type.equals("image/png")) {
				extension = ".png"; 
			} else if (type.equals("image/jpeg")) {
				extension = ".jpg";	
			} else {
				throw new IOException("Expecting image, received " + type);
			}

			if (len > 0) {
				dis = conn.openDataInputStream();
				byte[] data = readBytes(dis, len);
				return  data; 
			} else throw new IOException("Content length is missing.");

		} finally {
			// Stream and connection are closed whether the read succeeded or threw.
			if (dis!=null) dis.close();
			if (conn!=null) conn.close(); //free network resources
		}

	}

	/**
	 * Chunked exact-length read: returns len bytes or throws EOFException if the stream ends
	 * first.
	 */
	private static byte[] readBytes(DataInputStream dis, int len) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int remaining = len;
		while (remaining > 0) {
			int n = dis.read(buffer, 0, Math.min(buffer.length, remaining));
			if (n < 0) {
				throw new EOFException();
			}
			out.write(buffer, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}



}
