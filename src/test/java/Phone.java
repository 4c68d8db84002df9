import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

import com.sun.net.httpserver.HttpServer;

import server.FaceServers;

/**
 * Runs FaceSearch from its packaged jar in MicroEmulator, headless, and drives it as a user would:
 * it reads the screen and gives the commands that the screen offers.
 */
final class Phone {

	/** The stand-in of the servers that the MIDlet reaches as its HTTP proxy. */
	static HttpServer servers;

	/**
	 * Starts the servers' stand-in, with the demo faces in its database, and a new emulator
	 * (its record store empty) with the MIDlet jar; the MIDlet starts.
	 */
	static Displayable start() throws IOException {
		// Uploads from Search join the servers' database, so each test gets new servers holding
		// only the folder's faces.
		if (servers != null) {
			servers.stop(0);
		}
		// Port 0 lets the system pick any free port.
		servers = FaceServers.start(0, new File(System.getProperty("faces.dir")));
		// The proxy is set before the emulator starts, so the MIDlet's requests to its own host
		// names reach the local servers.
		System.setProperty("http.proxyHost", servers.getAddress().getHostString());
		System.setProperty("http.proxyPort", String.valueOf(servers.getAddress().getPort()));
		Headless.main(new String[] {System.getProperty("facesearch.jar")});
		return waitFor("OPTIONS");
	}

	/** What the emulator told the user, such as each URL that the MIDlet asked it to open. */
	static final StringBuffer messages = new StringBuffer();

	static {
		// Messages are never cleared, so they pile up across tests; tests look them up with
		// indexOf.
		Message.addListener((level, title, text, throwable) -> messages.append(text).append('\n'));
	}

	/** The trial uses that the MIDlet's record store counts. */
	static int credit() throws Exception {
		// With false the store is not created, so this throws if the MIDlet has not created it
		// yet.
		RecordStore store = RecordStore.openRecordStore("J2MEFaceSearch", false);
		String record = new String(store.getRecord(1));
		store.closeRecordStore();
		// The count is the text after the first '-': a record "a-12" gives 12. Without a '-',
		// indexOf gives -1 and the whole record is parsed.
		return Integer.parseInt(record.substring(record.indexOf('-') + 1));
	}

	/** Ends the MIDlet by its Exit command and starts it again from the emulator's launcher. */
	static Displayable restart(String title) {
		// The launcher's Start runs the MIDlet again in the same emulator, with the same record
		// store.
		command("Exit");
		waitFor("Launcher");
		command("Start");
		return waitFor(title);
	}

	/**
	 * This is null while there is no MIDlet or display, such as between an exit and a start;
	 * waitFor then keeps polling.
	 */
	static Displayable current() {
		MIDletAccess access = MIDletBridge.getMIDletAccess();
		DisplayAccess display = access == null ? null : access.getDisplayAccess();
		return display == null ? null : display.getCurrent();
	}

	static Displayable waitFor(String title) {
		return waitFor(title, Displayable.class, "");
	}

	static Displayable waitFor(String title, Class type) {
		return waitFor(title, type, "");
	}

	/** Waits until the screen is of that type, its title starts with the given one and it shows the text. */
	static Displayable waitFor(String title, Class type, String shown) {
		// Polls every 50 ms for at most 20 s.
		long end = System.currentTimeMillis() + 20000;
		Displayable d = current();
		// The title is matched by its start, as some titles carry a size or a name after it; an
		// empty text always matches, because indexOf("") is 0.
		while (!type.isInstance(d) || d.getTitle() == null || !d.getTitle().startsWith(title)
				|| text(d).indexOf(shown) == -1) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("waiting for " + title + ", the screen is "
						+ (d == null ? null : d.getTitle() + ": " + text(d)));
			}
			sleep(50);
			d = current();
		}
		return d;
	}

	/** Gives the command of the current screen that has this label. */
	static void command(String label) {
		Displayable d = current();
		// MIDP offers no public way to list a screen's commands, so Displayable's own getCommands
		// is called by reflection.
		Vector commands = (Vector) call(Displayable.class, "getCommands", d);
		for (int i = 0; i < commands.size(); i++) {
			Command c = (Command) commands.elementAt(i);
			if (c.getLabel().equals(label)) {
				// The first command with the label is handed to the display, as a key press on it
				// would be.
				MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(c, d);
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + d.getTitle());
	}

	/** Picks the row of the current list and gives the command. */
	static void choose(String row, String label) {
		List list = (List) current();
		for (int i = 0; i < list.size(); i++) {
			if (list.getString(i).equals(row)) {
				// The row is selected first, so the command acts on it.
				list.setSelectedIndex(i, true);
				command(label);
				return;
			}
		}
		throw new AssertionError("no row " + row + " in " + list.getTitle());
	}

	/** Presses an item of the current form, as the select key does on the focused item. */
	static void press(Item item) {
		// Item.select is not public either, so it is reached by reflection.
		call(Item.class, "select", item);
	}

	/** The labels and texts of the screen's items, or the rows of a list. */
	static String text(Displayable d) {
		// Form items give label then text, lists give rows; each ends with '|'. Any other screen,
		// such as an Alert, gives "".
		StringBuffer text = new StringBuffer();
		if (d instanceof Form) {
			Form form = (Form) d;
			for (int i = 0; i < form.size(); i++) {
				Item item = form.get(i);
				// A null label adds nothing, so the count of '|' still matches the count of items.
				text.append(item.getLabel() == null ? "" : item.getLabel());
				if (item instanceof StringItem && ((StringItem) item).getText() != null) {
					text.append(((StringItem) item).getText());
				} else if (item instanceof TextField) {
					text.append(((TextField) item).getString());
				}
				text.append('|');
			}
		} else if (d instanceof List) {
			for (int i = 0; i < ((List) d).size(); i++) {
				text.append(((List) d).getString(i)).append('|');
			}
		}
		return text.toString();
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	private static Object call(Class type, String name, Object target) {
		try {
			// getDeclaredMethod finds only a method with no arguments that is declared on that
			// exact class.
			Method method = type.getDeclaredMethod(name);
			method.setAccessible(true);
			return method.invoke(target);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
