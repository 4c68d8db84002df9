/*
 * MIDlet entry point: on start it asks AdManager for the trial status and shows either the main
 * OPTIONS list or an activation form with an optional ad image, a code field and the product id.
 * The main list opens the camera screen, the demo list, or an About form listing the media content
 * types and protocols the device reports. Static fields expose the Display, the MIDlet and the
 * chosen ad so other screens can switch views, open URLs and draw the ad. Item commands open a web
 * page and exit; screen commands navigate, exit or check the activation code.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.midlet.MIDlet;

public class J2MEFaceSearchMidlet extends MIDlet implements CommandListener, ItemCommandListener
{
    /**
     * Set in startApp and cleared in destroyApp; other screens call setCurrent on it, so it is
     * valid only while the MIDlet runs.
     */
    public static Display display = null;
	private List 	mainList;
	private Command selectCommand;

	/**
	 * Static self-reference set in the constructor so other screens can call platformRequest and
	 * notifyDestroyed.
	 */
	public static MIDlet midlet = null;
	/**
	 * The ad chosen by AdManager, or null; PhotoFrameCanvas also reads it, fills it and draws its
	 * image.
	 */
	public static ActivationInfo  activationInfo = null;
	private Form    activationForm;
	private TextField codeField;
	/**
	 * Status string from checkTrialStatus, reused when checking the activation code.
	 */
	private static String pid;
	
	private Command adLinkCommand = new Command("AdLink", Command.ITEM, 2);
	private Command activateCommand = new Command("Activate", Command.ITEM, 2);
	private Command exitCommand = new Command("Exit", Command.EXIT, 1);
	private Command backCommand = new Command("Back", Command.BACK, 2);
	private Command linkCommand = new Command("Link", Command.ITEM, 2);
	
	/**
	 * Constructor.
	 */
	public J2MEFaceSearchMidlet()
	{
		midlet = this;
		// Any exception here, such as a missing icon resource, is swallowed and leaves mainList
		// null.
		try
		{
			Image snapshotIcon = Image.createImage("/icons/command.png");
			Image demoIcon = Image.createImage("/icons/demo.png");
			Image aboutIcon = Image.createImage("/icons/about.png");
			selectCommand = new Command("Select", Command.ITEM, 1);
			mainList = new List("OPTIONS", List.IMPLICIT);
			mainList.append("Snapshot", snapshotIcon);
			mainList.append("Demo", demoIcon);
			mainList.append("About", aboutIcon);
			mainList.setSelectCommand(selectCommand);
			mainList.setCommandListener(this);
			mainList.addCommand(selectCommand);
			mainList.addCommand(exitCommand);
		}
		catch(Exception e){}
	}

	public void startApp()
	{
		// The Display is fetched only when unset, since startApp can run again after a pause.
		if (display == null)
		{
			display = Display.getDisplay(this);
		}
		pid = AdManager.checkTrialStatus(true);
		// The != tests compare references, so only the exact "OK" or "TRIAL" literal instances
		// skip activation; any other value is treated as a product id.
		if (pid != "OK" && pid != "TRIAL")
		{
			// selectAd may return null, in which case the form has no ad image.
			activationInfo = AdManager.selectAd(pid, 1);
			activationForm = new Form("Activation");
			
			if (activationInfo != null)
			{
				ImageItem adItem = new ImageItem(null, activationInfo.image,
					ImageItem.LAYOUT_CENTER, null, ImageItem.HYPERLINK);
				
				adItem.setItemCommandListener(this);
				adItem.setDefaultCommand(adLinkCommand);
                activationForm.append(adItem);
			}
			
			// Numeric field limited to 8 characters, matching the length check on Activate.
			codeField = new TextField("Activation Code: "
			  , "", 8, TextField.NUMERIC);
			activationForm.append(codeField);
			
			// The PID is shown so the user can quote it when buying a code.
			StringItem pidItem = new StringItem(null, "PID: "+pid+"\n");
			activationForm.append(pidItem);
			
			activationForm.append(
				"Like this product? Buy the activation code $0.99"
				+ " from http://www.facesearch.example");

			activationForm.addCommand(activateCommand);
			activationForm.addCommand(exitCommand);
			activationForm.setCommandListener(this);
			display.setCurrent(activationForm);
		}
		else
		{
			display.setCurrent(mainList);
		}
	}

	public void pauseApp() {}

	public void destroyApp(boolean unconditional)
	{
		 display = null;
	}
	
	/**
	 * Both item commands try to open a web page and then exit whether or not the request worked;
	 * exceptions from platformRequest are ignored.
	 */
	public void commandAction(Command c, Item item)
	{
		if (c == linkCommand)
		{
		  try
		  {
			  platformRequest("http://www.facesearch.example");
		  }
		  catch(Exception e){}
		  destroyApp(true);
		  notifyDestroyed();
		}
		else if (c == adLinkCommand)
		{
		  try
		  {
			  // The ad record is reset before the ad URL is requested.
			  AdManager.resetRecord();
			  platformRequest(activationInfo.url);
		  }
		  catch(Exception e){}
		  destroyApp(true);
		  notifyDestroyed();
		}		
	}
	
	/**
	 * Screen commands from the main list, the About form and the activation form all arrive here.
	 */
	public void commandAction(Command c, Displayable d)
	{
		if (c == selectCommand)
		{
			// Dispatch is by row label, so these strings must match the ones appended in the
			// constructor.
			String label = mainList.getString(mainList.getSelectedIndex());
			if (label.equals("Snapshot"))
			{
				new CameraForm(mainList);
			}
			else if (label.equals("Demo"))
			{
				new FaceListForm(this, mainList);
			}
			else if (label.equals("About"))
			{
			  Form form = new Form("About");
			  StringItem titleItem = new StringItem(" J2ME FaceSearch v1.3 "
						, null);
			  titleItem.setLayout(Item.LAYOUT_CENTER);
			  form.append(titleItem);
			  form.append(new StringItem("Author: "
						, "Jamie Rivera"));
			  form.append(new StringItem("Date: "
						, "June 30, 2007\n"));
			  StringItem linkItem = new StringItem(null,
					 "http://www.facesearch.example\n", Item.HYPERLINK);
			  linkItem.setItemCommandListener(this);
			  linkItem.setDefaultCommand(linkCommand);
			  form.append(linkItem);
			  // Build a grand list of supported content-types and protocols.
			  form.append(new StringItem(null, "=================\n"));
			  // Passing null asks for every content type and every protocol the media
			  // implementation supports.
			  String[] contentTypes = Manager.getSupportedContentTypes(null);
			  String[] protocols = Manager.getSupportedProtocols(null);
			  form.append(new StringItem(null, "SupportedContentTypes\n"));
			  for(int i = 0; i < contentTypes.length; ++i)
				form.append(new StringItem(null, contentTypes[i] + ", "));
			  
			  form.append(new StringItem(null, "\nSupportedProtocols\n"));
			  
			  for(int i = 0; i < protocols.length; ++i)
				form.append(new StringItem(null, protocols[i] + ", "));
			  
			  // Back on the About form returns to mainList through the backCommand branch below.
			  form.addCommand(backCommand);
			  form.setCommandListener(this);
			  display.setCurrent(form);
			}
		}
		else if (c == backCommand)
		{
			display.setCurrent(mainList);
		}
		else if (c == exitCommand)
		{
			destroyApp(false);
			notifyDestroyed();
		}
		else if (c == activateCommand)
		{
			// size() counts the characters entered, so anything other than exactly 8 digits raises
			// a 3-second alert, after which the activation form is shown again.
			if (codeField.size() != 8)
			{
				Alert alert = new Alert("Activation Code"
						, "Activation Code should be 8 digits"
						,  null, AlertType.ERROR);
				alert.setTimeout(3000);
				display.setCurrent(alert);
			}
			else
			{
				String code = codeField.getString();
				
				// The expected code is derived from pid by AdManager.checksumDigits; a match is
				// stored with saveRecord and unlocks the main list.
				String num = AdManager.checksumDigits(pid);
				boolean isCorrect = false;
				if (code.equals(num))
				{
					AdManager.saveRecord(pid, num, 50);
					isCorrect = true;
				}
				if (isCorrect)
				{
					display.setCurrent(mainList);
				}
				else
				{
					// A wrong code gets a 2-second alert and leaves the activation form in place.
					Alert alert = new Alert("Activation Code"
						, "Invalid activation code",  null, AlertType.ERROR);
					alert.setTimeout(2000);
					display.setCurrent(alert);
				}
			}
		}
	}
}
