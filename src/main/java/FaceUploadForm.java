/*
 * Lets the user send a captured image to a face-matching server by HTTP POST and shows what comes
 * back. The constructor builds a query URL from the image extension, shows it in a read-only field
 * and puts itself on screen. Upload starts UploadTask on a new thread and returns to the previous
 * screen. upload posts the bytes and, in search mode, parses the reply into a three-row List whose
 * selection opens a BestMatchForm. Otherwise, or on any error, the reply or exception text goes to
 * the shared INFO form, whose Ok returns to the previous screen.
 */
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

public final class FaceUploadForm extends Form implements
    CommandListener
{
    private TextField urlField;
    private Displayable previous;
    private byte[] imageData;
    private Form infoForm;
    /**
     * True means the reply is parsed as three matches; false means the reply is shown as plain
     * text.
     */
    private boolean searchMode;
    /**
     * Built only from a search reply that contains '^'; the SELECT and Load events handled below
     * can only come from this list.
     */
    private List matchList;
    private String selectedId;
    /**
     * Starts empty and is replaced by the path part of the first match, for example "stars/",
     * which is put in front of every selected name.
     */
    private String idPrefix = "";

    private Command backCommand = new Command("Back", Command.BACK, 1);
    private Command uploadCommand = new Command("Upload", Command.BACK, 2);
    private Command okCommand = new Command("Ok", Command.OK, 3);
    private Command loadCommand = new Command("Load", Command.BACK, 2);
    
    public FaceUploadForm(byte[] data, String ext
    	, Displayable displayable, boolean doSearch)
    {
        super("Upload Face To Server - ");
        previous = displayable;
        imageData = data;
        searchMode = doSearch;
        String prompt = doSearch? "Search best matched face -": "Put my face in the face database -";
        String sex = "M";
        // The sex parameter is fixed to M; only ext varies between calls.
        url = "http://www.facematch.example/FRT/matchStarFace.php?ext="+ext+"&sex="+sex;
        // The field takes at most 80 characters and is uneditable, so Upload normally reads back
        // the URL built here.
        urlField = new TextField(prompt, url, 80, TextField.URL | TextField.UNEDITABLE);
        
        infoForm = new Form("INFO");
        infoForm.addCommand(okCommand);
        infoForm.setCommandListener(this);

        addCommand(backCommand);
        addCommand(uploadCommand);
        append(urlField);

        setCommandListener(this);
        // The form shows itself, so callers only need to construct it.
        J2MEFaceSearchMidlet.display.setCurrent(this);
    }

    public final void commandAction(Command command, Displayable displayable)
    {
        if(command == uploadCommand)
        {
            url = urlField.getString();
            if(url.toLowerCase().startsWith("http://"))
            {
                // The network work goes to UploadTask on its own thread so this listener returns
                // at once, and the previous screen is shown meanwhile.
                new Thread(new UploadTask(this)).start();
                J2MEFaceSearchMidlet.display.setCurrent(previous);
            } else
            {
                // infoForm is reused, so earlier messages are cleared first.
                infoForm.deleteAll();
                infoForm.append("Missing http:// ?");
                J2MEFaceSearchMidlet.display.setCurrent(infoForm);
            }
        } else
        if(command == backCommand)
            J2MEFaceSearchMidlet.display.setCurrent(previous);
        else
        if(command == okCommand)
            J2MEFaceSearchMidlet.display.setCurrent(previous);
        else
        if(command == List.SELECT_COMMAND || command == loadCommand)
        {
            String name;
            // In an IMPLICIT list the selected index names the chosen row; a null string falls
            // back to the first row.
            if((name = matchList.getString(matchList.getSelectedIndex())) == null)
                name = matchList.getString(0);
            // Each row reads "name score", so the text before the first space is the name; for the
            // row "alice 87" the id becomes idPrefix + "alice".
            int pos = name.indexOf(' ');
            selectedId = idPrefix + name.substring(0, pos);
            // BestMatchForm receives the match list together with the chosen id.
            new BestMatchForm(matchList, selectedId);
        }
    }
    
    /**
     * Blocks on network I/O for the whole exchange, so it should not run on the event thread.
     */
    public final void upload(byte[] data, String url)
    {
    	System.out.println(url);
        HttpConnection connection = null;
        try
        {
            connection = (HttpConnection) Connector.open(url , Connector.READ_WRITE);
            connection.setRequestMethod(HttpConnection.POST);
            // Headers must be set before the output stream is opened; Content-Length equals the
            // image byte count.
            connection.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.0");
            connection.setRequestProperty("Content-Type", "image/png");
            connection.setRequestProperty("Content-Length", String.valueOf(data.length));
            OutputStream outputStream = connection.openOutputStream();
            outputStream.write(data);
            // getResponseCode finishes sending the request and waits for the status line.
            int responseCode = connection.getResponseCode();
            // Only status 200 or 100 is accepted; any other code is thrown as an IOException so
            // the catch below shows it.
            if(responseCode == HttpConnection.HTTP_OK
                || responseCode == 100)
            {
                // Reply bytes are decoded as GB2312 and read one char at a time until read returns
                // -1.
                InputStreamReader reader = new InputStreamReader(connection.openInputStream() , "GB2312");
                StringBuffer stringBuffer = new StringBuffer();
                int ch;
                while((ch = reader.read()) >= 0)
                    stringBuffer.append((char) ch);
                String responseString = stringBuffer.toString();
                if(searchMode)
                {
                    // Response holds three '^'-separated matches, each "score - prefix/name".
                    int caret1 = responseString.indexOf('^');
                    // Worked example: for "87 - stars/alice^80 - stars/bob^75 - stars/carol"
                    // followed by one trailing char, caret1 ends the first match, caret2 the
                    // second, and the third match drops that last char.
                    if(caret1 != -1)
                    {
                        // If there is no second '^', caret2 is -1 and the substring below throws,
                        // so the reply ends on the error screen through the catch.
                        int caret2 = responseString.indexOf('^', caret1 + 1);
                        String match1 = responseString.substring(0, caret1);
                        String match2 = responseString.substring(caret1 + 1, caret2);
                        String match3 = responseString.substring(caret2 + 1,
                                responseString.length() - 1);
                        // Within "87 - stars/alice", dash1 is 3 and slash1 is 10, giving score
                        // "87" and name "alice".
                        int dash1 = match1.indexOf('-');
                        int dash2 = match2.indexOf('-');
                        int dash3 = match3.indexOf('-');
                        int slash1 = match1.indexOf('/');
                        int slash2 = match2.indexOf('/');
                        int slash3 = match3.indexOf('/');
                        String score1 = match1.substring(0, dash1).trim();
                        String score2 = match2.substring(0, dash2).trim();
                        String score3 = match3.substring(0, dash3).trim();
                        String name1 = match1.substring(slash1 + 1).trim();
                        String name2 = match2.substring(slash2 + 1).trim();
                        String name3 = match3.substring(slash3 + 1).trim();
                        // Taken from the first match only, from two chars after the dash through
                        // the slash: substring(5, 11) of the example gives "stars/".
                        idPrefix = match1.substring(dash1 + 2, slash1 + 1);
                        // The list is rebuilt on each search, with this form as listener so Back
                        // and Load come back here.
                        matchList = new List("Top3MatchedFaces", List.IMPLICIT);
                        matchList.addCommand(backCommand);
                        matchList.addCommand(loadCommand);
                        matchList.setCommandListener(this);
                        matchList.append(name1 + " " + score1, null);
                        matchList.append(name2 + " " + score2, null);
                        matchList.append(name3 + " " + score3, null);
                        J2MEFaceSearchMidlet.display.setCurrent(matchList);
                    }
                    else
                    {
                        infoForm.deleteAll();
                        infoForm.append("Error: " + responseString);
                        J2MEFaceSearchMidlet.display.setCurrent(infoForm);
                    }
                } else
                {
                    infoForm.deleteAll();
                    infoForm.append(responseString);
                    J2MEFaceSearchMidlet.display.setCurrent(infoForm);
                }
                // Reader and connection are closed after the result screen has been chosen.
                reader.close();
                reader = null;
                connection.close();
            }
            else
            {
                throw new IOException("HTTP response code: " + responseCode);
            }
        } catch(Exception e)
        {
            infoForm.deleteAll();
            infoForm.append("Error - Exception:\n" + e.toString());
            J2MEFaceSearchMidlet.display.setCurrent(infoForm);
        }
    }

    /**
     * Package-level accessors for the shared INFO form and the image bytes given to the
     * constructor.
     */
    Form getInfoForm()
    {
        return infoForm;
    }

    byte[] getImageData()
    {
        return imageData;
    }
    
    /**
     * Holds the URL built in the constructor, read again from the field on Upload.
     */
    String url;
}
