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
    private boolean searchMode;
    private List matchList;
    private String selectedId;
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
        url = "http://www.facematch.example/FRT/matchStarFace.php?ext="+ext+"&sex="+sex;
        urlField = new TextField(prompt, url, 80, TextField.URL | TextField.UNEDITABLE);
        
        infoForm = new Form("INFO");
        infoForm.addCommand(okCommand);
        infoForm.setCommandListener(this);

        addCommand(backCommand);
        addCommand(uploadCommand);
        append(urlField);

        setCommandListener(this);
        J2MEFaceSearchMidlet.display.setCurrent(this);
    }

    public final void commandAction(Command command, Displayable displayable)
    {
        if(command == uploadCommand)
        {
            url = urlField.getString();
            if(url.toLowerCase().startsWith("http://"))
            {
                new Thread(new UploadTask(this)).start();
                J2MEFaceSearchMidlet.display.setCurrent(previous);
            } else
            {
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
            if((name = matchList.getString(matchList.getSelectedIndex())) == null)
                name = matchList.getString(0);
            int pos = name.indexOf(' ');
            selectedId = idPrefix + name.substring(0, pos);
            BestMatchForm p = new BestMatchForm(matchList, selectedId);
        }
    }
    
    public final void upload(byte[] data, String url)
    {
    	System.out.println(url);
        HttpConnection connection = null;
        try
        {
            connection = (HttpConnection) Connector.open(url , Connector.READ_WRITE);
            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.0");
            connection.setRequestProperty("Content-Type", "image/png");
            connection.setRequestProperty("Content-Length", String.valueOf(data.length));
            OutputStream outputStream = connection.openOutputStream();
            outputStream.write(data);
            int responseCode = connection.getResponseCode();
            if(responseCode == HttpConnection.HTTP_OK
                || responseCode == 100)
            {
                InputStreamReader reader = new InputStreamReader(connection.openInputStream() , "GB2312");
                StringBuffer stringBuffer = new StringBuffer();
                int i = 0;
                int readBytes;
                for(; (readBytes = reader.read()) >= 0; stringBuffer.append((char) readBytes));
                String responseString = stringBuffer.toString();
                if(searchMode)
                {
                    // Response holds three '^'-separated matches, each "score - prefix/name".
                    int p = responseString.indexOf('^');
                    if(p != -1)
                    {
                        int d2 = responseString.indexOf('^', p + 1);
                        String p1 = responseString.substring(0, p);
                        String p2 = responseString.substring(p + 1, d2);
                        String p3 = responseString.substring(d2 + 1,
                                responseString.length() - 1);
                        int d1 = p1.indexOf('-');
                        int d2a = p2.indexOf('-');
                        int d2b = p3.indexOf('-');
                        int dd1 = p1.indexOf('/');
                        int dd2 = p2.indexOf('/');
                        int dd2b = p3.indexOf('/');
                        String prob1 = p1.substring(0, d1).trim();
                        String prob2 = p2.substring(0, d2a).trim();
                        String prob2b = p3.substring(0, d2b).trim();
                        String n1 = p1.substring(dd1 + 1).trim();
                        String n2 = p2.substring(dd2 + 1).trim();
                        String n2b = p3.substring(dd2b + 1).trim();
                        idPrefix = p1.substring(d1 + 2, dd1 + 1);
                        matchList = new List("Top3MatchedFaces", List.IMPLICIT);
                        matchList.addCommand(backCommand);
                        matchList.addCommand(loadCommand);
                        matchList.setCommandListener(this);
                        matchList.append(n1 + " " + prob1, null);
                        matchList.append(n2 + " " + prob2, null);
                        matchList.append(n2b + " " + prob2b, null);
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
                reader.close();
                reader = null;
                connection.close();
            }
            else
            {
                throw new IOException(new StringBuffer().append("HTTP response code: ")
                        .append(responseCode).toString());
            }
        } catch(Exception e)
        {
            infoForm.deleteAll();
            infoForm.append("Error - Exception:\n" + e.toString());
            J2MEFaceSearchMidlet.display.setCurrent(infoForm);
        }
    }

    static Form getInfoForm(FaceUploadForm form)
    {
        return form.infoForm;
    }

    static byte[] getImageData(FaceUploadForm form)
    {
        return form.imageData;
    }
    
    String url;
}
