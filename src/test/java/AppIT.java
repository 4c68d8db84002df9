/*
 * Integration tests that start the packaged MIDlet in a headless emulator before each test,
 * through Phone, and walk its main menu as a user would. Each step reads the screen as text,
 * chooses list rows or gives commands, then waits for the next screen by its title. Every start
 * uses a fresh emulator whose record store is empty. The tests cover the options and trial count,
 * the About form and its link, the demo face list, the camera capture path and Exit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

public class AppIT {

	@Before
	public void start() throws Exception {
		Phone.start();
	}

	@Test
	public void everyStartShowsTheOptionsAndCountsOneTrialUse() throws Exception {
		// Phone.text ends every list row with '|', so three rows give this string.
		assertEquals("Snapshot|Demo|About|", Phone.text(Phone.current()));
		// Each start of the MIDlet counts one trial use: the first start gives 1, and a restart
		// through Exit and the launcher's Start gives 2.
		assertEquals(1, Phone.credit());
		Phone.restart("OPTIONS");
		assertEquals(2, Phone.credit());
	}

	@Test
	public void aboutShowsTheVersionAndItsLinkOpensTheProductPage() {
		Phone.choose("About", "Select");
		String about = Phone.text(Phone.waitFor("About"));
		assertTrue(about, about.startsWith(" J2ME FaceSearch v1.3 |Author: Jamie Rivera|Date: June 30, 2007\n|"));
		assertTrue(about, about.endsWith("SupportedContentTypes\n|image/jpeg, |\nSupportedProtocols\n|capture, |"));
		Phone.command("Back");
		Phone.waitFor("OPTIONS");

		Phone.choose("About", "Select");
		Form form = (Form) Phone.waitFor("About");
		Item link = form.get(3);
		// The link is the form's fourth item, so index 3 of the '|'-split text is its label and
		// text.
		assertEquals("http://www.facesearch.example\n", Phone.text(form).split("\\|")[3]);
		// Pressing the link hands its URL to the emulator, which records it among its messages,
		// and the launcher screen then becomes current.
		Phone.press(link);
		Phone.waitFor("Launcher");
		assertTrue(Phone.messages.toString(), Phone.messages.indexOf("http://www.facesearch.example") != -1);
	}

	@Test
	public void demoLoadsTheChosenFaceIntoThePhotoFrame() {
		Phone.choose("Demo", "Select");
		String faces = Phone.text(Phone.waitFor("DemoFaces"));
		assertTrue(faces, faces.startsWith("/faces/face0.jpg|/faces/face1.jpg|"));
		// Splitting drops the empty string after the last '|', so nine entries mean nine faces.
		assertEquals(9, faces.split("\\|").length);
		Phone.choose("/faces/face4.jpg", "Load");
		// The frame's title carries the loaded picture's size.
		assertEquals("Photo Frame:100x120", Phone.waitFor("Photo Frame:").getTitle());
	}

	@Test
	public void snapshotShowsTheCameraAndCapturesWhatItSees() {
		// The camera reads this file on realize and on each snapshot, so the property must be set
		// before Snapshot is chosen.
		System.setProperty("camera.image", System.getProperty("faces.dir") + "/face2.jpg");
		Phone.choose("Snapshot", "Select");
		assertEquals("default|", Phone.text(Phone.waitFor("select encoding")));
		Phone.command("Go");
		Form camera = (Form) Phone.waitFor("default", Form.class);
		assertTrue(camera.get(0) instanceof ImageItem);
		Phone.command("Capture");
		assertEquals("Photo Frame:100x120", Phone.waitFor("Photo Frame:").getTitle());
		Phone.command("Back");
		// Back returns to the same camera form object, not a new one.
		assertEquals(camera, Phone.waitFor("default", Form.class));
		Phone.command("Stop");
		Phone.waitFor("OPTIONS");
	}

	@Test
	public void exitEndsTheMidlet() {
		Phone.command("Exit");
		Phone.waitFor("Launcher");
		assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
	}
}
