/*
 * Camera capture flow. The constructor fills an implicit list with the device's snapshot encodings
 * and shows that list before this form. Choosing an encoding, through Go or select, creates and
 * starts a capture player, embeds its video view in this form and shows the form. Capture shows
 * the info form and starts CaptureTask on a new thread. takeSnapshot, a static helper taking the
 * form as its argument, grabs the snapshot bytes, stops the player and hands bytes, image and
 * player to a PhotoFrameCanvas. Errors are shown on the shared info form, whose Ok returns to the
 * previous screen.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

/**
 * Lets the user pick a snapshot encoding, shows the camera view in this
 * form and captures a snapshot for searching.
 */
public final class CameraForm extends Form implements CommandListener {


	private Command stopCommand = new Command("Stop",Command.BACK, 1);
    private Command captureCommand = new Command("Capture",Command.BACK, 2);
    private Command okCommand = new Command("Ok",Command.OK, 3);
    private Command backCommand = new Command("Back",Command.BACK, 1); 
    private Command goCommand = new Command("Go",Command.BACK, 2);

    private VideoControl videoControl;
    private Player player;
    private Image image;
    private Form infoForm;
    private PhotoFrameCanvas photoFrame;
    private Displayable previousScreen;
    private byte[] snapshotBytes;
    private List encodingList;
    /**
     * Text of the chosen list entry; takeSnapshot uses it both as the snapshot encoding and to
     * pick the file extension.
     */
    private String selectedEncoding;



	public CameraForm(Displayable previousScreen) {
		super("Camera - ");
		this.previousScreen = previousScreen;

		infoForm = new Form("INFO"); 
		infoForm.addCommand(okCommand);
		infoForm.setCommandListener(this);


		encodingList = new List("select encoding", Choice.IMPLICIT);
		// The property lists encodings separated by single spaces, so encoding=png encoding=jpeg
		// yields the two entries encoding=png and encoding=jpeg. When the property is absent, a
		// single default entry is offered.
		String encodings = System.getProperty("video.snapshot.encodings");
		if (encodings != null) {
			int cutFrom = 0, cutTo;
			while ((cutTo = encodings.indexOf(" ", cutFrom)) != -1){
				encodingList.append(encodings.substring(cutFrom, cutTo), null);
				cutFrom = cutTo + 1;
			}
			// The text after the last space is the final entry, which also covers a value with no
			// spaces.
			encodingList.append(encodings.substring(cutFrom), null);
		} else {
			encodingList.append("default", null);
		} 
		encodingList.addCommand(goCommand);
		encodingList.addCommand(backCommand);
		encodingList.setCommandListener(this);
		J2MEFaceSearchMidlet.display.setCurrent(encodingList);



		addCommand(captureCommand);
		addCommand(stopCommand);

		setCommandListener(this);
	}

	/**
	 * Handles the commands issued by users:
	 *  <ul>
	 *  <li> Stop - stop the player
	 *  <li> Capture - perform a snapshot of the camera capture
	 *  <li> Go - start the camera with the selected encoding
	 *  <li> Back - return to the previous screen
	 *  </ul>
	 * @param c the command type
	 * @param d
	 */
	public void commandAction(Command c, Displayable d) {	
		if (c == stopCommand) {
			try {
				// player is only set once an encoding was chosen; before that this throws, and the
				// error is shown on the info form.
				player.close();
				J2MEFaceSearchMidlet.display.setCurrent(previousScreen);
			} catch (Exception e) {
				this.infoForm.deleteAll();
				this.infoForm.append("Error - Exception:\n"+e.toString());
				J2MEFaceSearchMidlet.display.setCurrent(this.infoForm);
			} 
		} else if (c == captureCommand) {
			this.infoForm.deleteAll();
			this.infoForm.append("Capturing, please wait... \n");
			J2MEFaceSearchMidlet.display.setCurrent(this.infoForm);	

			// Snapshot work runs on a separate thread after the waiting message is shown.
			Thread thread = new Thread(
					new CaptureTask(this));
			thread.start();	  

		} else if (c == okCommand) { 
			J2MEFaceSearchMidlet.display.setCurrent(previousScreen);	
		} else if (c == List.SELECT_COMMAND || c == goCommand) {


			// The chosen text becomes both the title and the encoding used for later snapshots.
			selectedEncoding = encodingList.getString(encodingList.getSelectedIndex());
			setTitle(selectedEncoding);

			try {
				try {
					player = Manager.createPlayer("capture://image");
				} catch (Exception e) {
					player = Manager.createPlayer("capture://video"); 
				}
				player.realize();
				videoControl = (VideoControl) player.getControl("VideoControl");


				// The viewfinder is only appended when the player offers a VideoControl.
				// takeSnapshot calls the VideoControl, so without one its exception is shown on
				// the info form.
				if (videoControl != null) {
					append((Item) videoControl.initDisplayMode(VideoControl.USE_GUI_PRIMITIVE, null));
					// Sizes the view to the form's full width and height.
					videoControl.setDisplaySize(getWidth(), getHeight());
					videoControl.setVisible(true); 
				}
				player.start();
			} catch (MediaException me) {
				this.infoForm.deleteAll();
				this.infoForm.append("Error - MediaException:\n"+me.toString());
				J2MEFaceSearchMidlet.display.setCurrent(this.infoForm);

			} catch (Exception e) {
				this.infoForm.deleteAll();
				this.infoForm.append("Error - Exception:\n"+e.toString());
				J2MEFaceSearchMidlet.display.setCurrent(this.infoForm);
			}
			J2MEFaceSearchMidlet.display.setCurrent(this);	
		} else if (c == backCommand) {
			J2MEFaceSearchMidlet.display.setCurrent(previousScreen);	
		} 
	}
	
    
/**
 * Perform a snapshot
 */
static void takeSnapshot(final CameraForm parent) {
	// Picks .png when the encoding name contains png in any case and .jpg otherwise, so
	// encoding=png gives .png and encoding=jpeg gives .jpg.
	String extension;
    try	{
    	extension = ".jpg";
    	if (parent.selectedEncoding.toLowerCase().indexOf("png") != -1) { 
    		extension = ".png";
    	}

        // The default entry maps to a null encoding, which asks the VideoControl for its own
        // default format.
        if ("default".equals(parent.selectedEncoding)) {
        	parent.snapshotBytes = parent.videoControl.getSnapshot(null);
        } else {
        	parent.snapshotBytes = parent.videoControl.getSnapshot(parent.selectedEncoding);
        }

        parent.image = Image.createImage(parent.snapshotBytes, 0, parent.snapshotBytes.length);	
        // The player is stopped, not closed, and is passed on to the PhotoFrameCanvas together
        // with the bytes and extension.
        parent.player.stop();	
        parent.photoFrame = new PhotoFrameCanvas(2,
                                parent.snapshotBytes, extension, parent, parent.player, false);
        parent.photoFrame.setPhoto(parent.image, null);
        J2MEFaceSearchMidlet.display.setCurrent(parent.photoFrame);

    } catch (Exception e) 
    { 
    	parent.infoForm.deleteAll();
    	parent.infoForm.append("Error - Exception:\n"+e.toString());
    	J2MEFaceSearchMidlet.display.setCurrent(parent.infoForm);
    }
    
  }

	
}
