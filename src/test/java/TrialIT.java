import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class TrialIT {

	@Test
	public void afterFiftyUsesTheActivationCodeIsAskedAndChecked() throws Exception {
		Phone.start();
		for (int use = 2; use <= 50; use++) {
			Phone.restart("OPTIONS");
		}
		assertEquals(50, Phone.credit());
		Form form = (Form) Phone.restart("Activation");
		String text = Phone.text(form);
		assertTrue(text, text.matches("\\|Activation Code: \\|PID: FS[A-Z]{8}\n\\|Like this product\\? .*"));
		assertTrue(form.get(0) instanceof ImageItem);

		TextField code = (TextField) form.get(1);
		code.setString("1234567");
		Phone.command("Activate");
		Alert alert = (Alert) Phone.waitFor("Activation Code", Alert.class);
		assertEquals("Activation Code should be 8 digits", alert.getString());
		Phone.command("OK");
		Phone.waitFor("Activation", Form.class);

		code.setString("12345678");
		Phone.command("Activate");
		alert = (Alert) Phone.waitFor("Activation Code", Alert.class);
		assertEquals("Invalid activation code", alert.getString());
	}
}
