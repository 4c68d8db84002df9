/*
 * Integration tests of the trial limit. The MIDlet is restarted until fifty uses are counted, and
 * the next start shows the Activation form instead of the options. The tests check that form's
 * content, the alerts for a short code and a wrong code, and that pressing its ad banner resets
 * the counter.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class TrialIT {

	/** Starts the MIDlet 50 times, then once more: the Activation form. */
	private static Form spendTheTrial() throws Exception {
		Phone.start();
		// The first start counted use 1, so 49 restarts bring the count to 50.
		for (int use = 2; use <= 50; use++) {
			Phone.restart("OPTIONS");
		}
		assertEquals(50, Phone.credit());
		return (Form) Phone.restart("Activation");
	}

	@Test
	public void afterFiftyUsesTheActivationCodeIsAskedAndChecked() throws Exception {
		Form form = spendTheTrial();
		String text = Phone.text(form);
		// The banner image has no label, the code field is still empty, and the PID is FS followed
		// by eight capital letters.
		assertTrue(text, text.matches("\\|Activation Code: \\|PID: FS[A-Z]{8}\n\\|Like this product\\? .*"));
		assertTrue(form.get(0) instanceof ImageItem);

		TextField code = (TextField) form.get(1);
		// Seven digits fail the length check before the code itself is checked.
		code.setString("1234567");
		Phone.command("Activate");
		Alert alert = (Alert) Phone.waitFor("Activation Code", Alert.class);
		assertEquals("Activation Code should be 8 digits", alert.getString());
		Phone.command("OK");
		Phone.waitFor("Activation", Form.class);

		// Eight digits pass the length check but not the code check.
		code.setString("12345678");
		Phone.command("Activate");
		alert = (Alert) Phone.waitFor("Activation Code", Alert.class);
		assertEquals("Invalid activation code", alert.getString());
	}

	@Test
	public void theAdBannerOfTheActivationFormResetsTheTrial() throws Exception {
		Form form = spendTheTrial();
		Phone.press(form.get(0));
		Phone.waitFor("Launcher");
		assertEquals(0, Phone.credit());
		assertTrue(Phone.messages.toString(), Phone.messages.indexOf("http://click.buzzcity.net/click.php") != -1);
		// With the counter back at 0, the next start shows the options again.
		Phone.command("Start");
		Phone.waitFor("OPTIONS");
	}
}
