/*
 * Demo picker. initList fills an implicit list from the app properties DemoImage-0 through
 * DemoImage-8, and the constructor shows that list rather than this form. Load or select stores
 * the chosen name and, for names starting with '/', shows the info form and starts a
 * DemoImageLoader. That loader reads and writes this form's state through the package-private
 * accessors. The info form's Ok returns to the list, and Back returns to the previous screen.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * Lists the bundled demo faces and loads the selected one for searching.
 */
public final class FaceListForm  extends Form implements CommandListener {

	private Command backCommand = new Command("Back",Command.BACK, 1); 
	private Command loadCommand = new Command("Load",Command.BACK, 2); 

	private Command okCommand = new Command("Ok",Command.OK, 3);	

	private Display display;
	private Displayable previousScreen;
	private List demoList;
	private PhotoFrameCanvas photoFrame;

	private J2MEFaceSearchMidlet midlet;
	private Image faceImage;
	private String selectedName;

	private Form infoForm;



	public FaceListForm(J2MEFaceSearchMidlet midlet, Displayable previousScreen) {
		super("Demo Face Search - ");

		this.previousScreen = previousScreen;
		this.midlet = midlet;

		// Uses the midlet's shared static Display for every screen change.
		display = J2MEFaceSearchMidlet.display; 

		initList();

		infoForm = new Form("INFO"); 
		infoForm.addCommand(okCommand);
		infoForm.setCommandListener(this);

		display.setCurrent(demoList);
	}


	public final void commandAction(Command c, Displayable s) {
		if (c == backCommand) {
			display.setCurrent(previousScreen);

		} else if (c == loadCommand || c == List.SELECT_COMMAND) {

			selectedName = demoList.getString(demoList.getSelectedIndex());

			// Falls back to the first entry when the selected entry's text is null.
			if (selectedName == null) {
				selectedName = demoList.getString(0);
			}

			// Only names starting with '/' are loaded; any other name leaves the list on screen.
			if (selectedName.toLowerCase().startsWith("/")) {
				infoForm.deleteAll();
				infoForm.append("Loading, please wait... \n");
				display.setCurrent(infoForm);

				Thread thread = new Thread(new DemoImageLoader(this));
				thread.start();	    
			}

		} else if (c == okCommand) {
			display.setCurrent(demoList);
		}
	}


	/**
	 * Fills the list with the demo image paths from the application properties.
	 */
	private void initList() {
		demoList = new List("DemoFaces", Choice.IMPLICIT);
		demoList.addCommand(backCommand);
		demoList.addCommand(loadCommand);
		demoList.setCommandListener(this);

		String tag;
		// Reads exactly nine properties, DemoImage-0 through DemoImage-8, appending one list entry
		// each in that order.
		for (int i = 0; i < 9; i++ ) {
			tag =  "DemoImage-" + i;
			String demoName = midlet.getAppProperty(tag);
			demoList.append(demoName, null);
		}

	}

	/**
	 * These accessors give DemoImageLoader this form's state from its worker thread.
	 */
	Image getFaceImage() {
		return faceImage;
	}

	void setFaceImage(Image faceImage) {
		this.faceImage = faceImage;
	}

	String getSelectedName() {
		return selectedName;
	}

	J2MEFaceSearchMidlet getMidlet() {
		return midlet;
	}

	PhotoFrameCanvas getPhotoFrame() {
		return photoFrame;
	}

	void setPhotoFrame(PhotoFrameCanvas photoFrame) {
		this.photoFrame = photoFrame;
	}

	List getDemoList() {
		return demoList;
	}

	Display getDisplay() {
		return display;
	}

	Form getInfoForm() {
		return infoForm;
	}

}
