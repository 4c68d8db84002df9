/*
 * Integration tests of the paths that reach the servers over HTTP. Phone.start points the
 * emulator's HTTP proxy at a loopback server that answers face matching, stored faces and ad
 * banners by request path. Helpers load a demo face into the photo frame and upload it with a
 * given command. Tests check the match list, loading the best match, the PutMeIn reply, the error
 * forms and their Ok return, and the frame's ad link.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class ServersIT {

	@Before
	public void start() throws Exception {
		Phone.start();
	}

	/**
	 * Goes Demo, then the DemoFaces list, then Load on the named face, and returns the photo frame
	 * that opens.
	 */
	private static Displayable demoFrame(String face) {
		Phone.choose("Demo", "Select");
		Phone.waitFor("DemoFaces");
		Phone.choose("/faces/" + face, "Load");
		return Phone.waitFor("Photo Frame:");
	}

	/**
	 * The command opens the upload form, and its Upload command sends the frame's picture.
	 */
	private static void upload(String command) {
		Phone.command(command);
		Phone.waitFor("Upload Face To Server - ");
		Phone.command("Upload");
	}

	@Test
	public void searchListsTheThreeBestMatchesAndLoadsTheBest() {
		Displayable frame = demoFrame("face5.jpg");
		upload("Search");
		String matches = Phone.text(Phone.waitFor("Top3MatchedFaces"));
		// Identical grey levels score 100, the server sorts best first, and face5.jpg is already
		// in its database, so it leads; the other two rows may be any faces with any score.
		assertTrue(matches, matches.matches("face5.jpg 100\\|face\\d.jpg \\d+\\|face\\d.jpg \\d+\\|"));
		Phone.command("Load");
		String best = Phone.text(Phone.waitFor("Load Best Matched Face - "));
		// The best match's name is loaded from the server's FRT/stars path, which serves the faces
		// of its database.
		assertEquals("Load best matched face from: http://images.example/FRT/stars/face5.jpg|", best);
		Phone.command("Load");
		// The loaded best match opens a new frame, not the demo one.
		assertNotSame(frame, Phone.waitFor("Photo Frame:100x120"));
	}

	@Test
	public void aDemoFaceOfMoreThan16KBIsUploadedWhole() {
		// The picture is over 16 KB, and a score of 100 against its own stored copy shows that the
		// server decoded the same picture.
		demoFrame("face8.jpg");
		upload("Search");
		String matches = Phone.text(Phone.waitFor("Top3MatchedFaces"));
		assertTrue(matches, matches.startsWith("face8.jpg 100|"));
	}

	@Test
	public void putMeInShowsTheServersReply() {
		demoFrame("face7.jpg");
		upload("PutMeIn");
		// The wait also needs "stars/" in the form's text, so it passes only once the server's
		// reply is shown.
		String reply = Phone.text(Phone.waitFor("INFO", Form.class, "stars/"));
		// The reply lists "score - stars/name" entries joined by '^', and the face itself comes
		// first at 100.
		assertTrue(reply, reply.startsWith("100 - stars/face7.jpg^"));
	}

	@Test
	public void failedRequestsShowTheErrorAndOkReturns() throws Exception {
		// a picture that the phone shows but the face-match server cannot decode
		File xbm = File.createTempFile("face", ".xbm");
		xbm.deleteOnExit();
		Files.write(xbm.toPath(), ("#define face_width 8\n#define face_height 8\n"
				+ "static char face_bits[] = {0x3c,0x42,0xa5,0x81,0xa5,0x99,0x42,0x3c};\n").getBytes());
		// The emulator can show this XBM, but ImageIO's standard readers cannot decode it, so the
		// server answers "Not a picture".
		System.setProperty("camera.image", xbm.getPath());
		Phone.choose("Snapshot", "Select");
		Phone.waitFor("select encoding");
		Phone.command("Go");
		Phone.waitFor("default", Form.class);
		Phone.command("Capture");
		// The 8 by 8 XBM gives the frame's title its size.
		Displayable frame = Phone.waitFor("Photo Frame:8x8");
		upload("Search");
		Phone.waitFor("INFO", Form.class, "Error: Not a picture\n");
		Phone.command("Ok");
		// Ok returns to the same frame object.
		assertEquals(frame, Phone.waitFor("Photo Frame:"));

		// a best match that the image server does not hold
		Class bestMatchForm = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass("BestMatchForm");
		// A name that the server does not hold makes its GET answer 404.
		bestMatchForm.getConstructor(Displayable.class, String.class).newInstance(frame, "stars/nobody.jpg");
		Phone.waitFor("Load Best Matched Face - ");
		Phone.command("Load");
		Phone.waitFor("INFO", Form.class, "Error - IOException:\njava.io.IOException: HTTP Response Code = 404");
		Phone.command("Ok");
		Phone.waitFor("Load Best Matched Face - ");

		// no server answers
		Phone.servers.stop(0);
		// Back on the load form returns to the photo frame.
		Phone.command("Back");
		Phone.waitFor("Photo Frame:");
		upload("Search");
		Phone.waitFor("INFO", Form.class, "Error - Exception:\n");
	}

	@Test
	public void theAdLinkOfThePhotoFrameResetsTheTrialAndOpensTheAd() throws Exception {
		Phone.restart("OPTIONS");
		// A count of 2 makes the reset to 0 visible.
		assertEquals(2, Phone.credit());
		demoFrame("face1.jpg");
		Phone.command("AdLink");
		Phone.waitFor("Launcher");
		// The ad link sets the trial counter to 0 and hands the ad's URL to the emulator's
		// messages.
		assertEquals(0, Phone.credit());
		assertTrue(Phone.messages.toString(), Phone.messages.indexOf("http://click.buzzcity.net/click.php") != -1);
	}
}
