/*
 * Fetches a banner image over HTTP for display and keeps a trial or activation record in the
 * device's record store. selectAd goes through loadAdBanner to loadImage, which reads the response
 * body either by its declared length through readBytes or one byte at a time; any failure is
 * logged and turns into a null ad. checkTrialStatus, saveRecord and resetRecord share one record
 * store holding a single record laid out as activation:status-credit. saveRecord rewrites that
 * record by deleting and recreating the store, so callers close their own handle first.
 * checksumDigits maps an activation code to a string of digits, and log messages gather in a
 * static buffer.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * API for displaying ads and register payment activations.
 **/
public final class AdManager {

    /**
     * Collects each message passed to appendLog, one per line; nothing in this class clears it.
     */
    private static StringBuffer logBuffer = new StringBuffer();

    /**
     * Shared generator for the eight random letters of a new activation code.
     */
    private static Random random = new Random();

    private static boolean loggingEnabled = false;


    private static void appendLog(
            final String message) {

        logBuffer.append(message + "\n");
    }

    /**
     * Loads the banner image and pairs it with the click URL.
     *
     * @return the loaded ad, or null if it could not be loaded.
     **/

    private static ActivationInfo loadAdBanner()
    {
        ActivationInfo activationInfo = null;


        String clickUrl = "http://click.buzzcity.net/click.php?partnerid=YOUR_PARTNER_ID";
        String bannerUrl = "http://ads.buzzcity.net/show.php?partnerid=YOUR_PARTNER_ID";

        // Any failure while fetching or decoding the banner is logged and leaves the result null,
        // so callers must handle a missing ad.
        try {
            Image image = loadImage(bannerUrl);
            activationInfo = new ActivationInfo(clickUrl, image);
        } catch (Exception e) {
            appendLog(e.toString());
        }

        return activationInfo;
    }


    /**
     * Select an ad for showing on the user's device
     * @param UA The device's User-Agent header.
     * @param width
     * @return the selected ad, or null if none could be loaded.
     */
    public static ActivationInfo selectAd(String UA, int width) {

        ActivationInfo activationInfo = null;

        UA = System.getProperty("microedition.platform");
        int adSelect = 0;    
        appendLog("adSelect = " + adSelect);

        // adSelect is fixed at 0, so this takes the banner case and the result is whatever
        // loadAdBanner returned, possibly null.
        switch (adSelect) {

            case  0: activationInfo = loadAdBanner();
                break;

        }

        return activationInfo;
    }

    /**
     * Maps each character after the first two to one digit: its code divided by 10, plus its code
     * modulo 8, keeping only the last decimal digit. For 'A' (65) that is 6 + 1 = 7. For 'Z' (90)
     * it is 9 + 2 = 11, which gives 1. The input must have at least two characters or substring
     * throws.
     */
    public static String checksumDigits(String activation) {

        activation = activation.substring(2);
        char [] c = activation.toCharArray();
        int [] number = new int[c.length];

        String s2 = "";
        for (int i = 0; i < c.length; i++) {
            number[i] = (int)c[i] /10 + (int)c[i] %8;
            // number minus number/10*10 equals number modulo 10, the last decimal digit.
            s2 = s2 + (String.valueOf(number[i] - number[i]/10*10));
        }
        return s2;

    }


    /**
     * Creates a new trial record if none exists, otherwise checks the stored one.
     *
     * @param createNewRecordIfDoesntExist whether to count this use against the trial
     * @return "OK" if a new record was created or the record is not a trial,
     * "TRIAL" if a trial use was counted, else the stored activation code
     */
    public static String checkTrialStatus (boolean createNewRecordIfDoesntExist) {
        String result = "OK";
        try {

            RecordStore rs = null;
            byte [] data = new byte [100];

            // Opens the store, creating it empty if it does not exist yet.
            rs = RecordStore.openRecordStore( "J2MEFaceSearch", true);


            // Anything other than exactly one record, including a new empty store, is treated as
            // first use and replaced by a fresh trial record.
            if (rs.getNumRecords()!=1) {
                char [] charArray = new char[26];
                char [] rcp = new char[8];
                int tmp = 0;

                for (int i= 0; i < charArray.length; i++) {
                    charArray[i] = (char)(65+i);
                }


                for (int j= 0; j < rcp.length; j++) {
                    // Negative values are negated before the remainder by 26 is used to index the
                    // letter table A to Z.
                    tmp = random.nextInt();
                    if (tmp < 0) {
                        tmp = -tmp;
                    }
                    //0~25
                    rcp[j] = charArray[tmp%26];
                }

                // The code is FS followed by eight uppercase letters, so it contains neither of
                // the ':' or '-' separators used in the record.
                String activation = "FS" + new String (rcp);
                String status = "########";
                int credit = 0;
                // The store must be closed before saveRecord, which deletes and recreates it;
                // deleting a store that is still open fails.
                rs.closeRecordStore();

                // Starts the trial at credit 1, counting this first use, while result stays OK.
                saveRecord(activation , status, 1);
                checksumDigits(activation);

            } else {


                // The record must fit in the 100-byte buffer. As an example, FSABCDEFGH:########-3
                // splits at the first ':' and first '-' into activation FSABCDEFGH, status
                // ######## and credit 3.
                int len = rs.getRecord(1, data, 0);
                String dataString = new String(data, 0, len);
                int cutHere = dataString.indexOf(":");
                int cutHere1 = dataString.indexOf("-");

                String activation = dataString.substring(0, cutHere);
                String status = dataString.substring(cutHere + 1, cutHere1);
                int credit = Integer.parseInt(dataString.substring(cutHere1 + 1)); 

                rs.closeRecordStore();

                // Only the ######## status marks a trial; any other status leaves result as OK.
                if (status.equals("########")) {

                    // At 50 or more counted uses, the activation code is returned instead of OK or
                    // TRIAL.
                    if (credit >=50) {

                        result = activation;

                    } else if (createNewRecordIfDoesntExist == true) {

                        // Rewrites the record with one more use, so a credit of 3 becomes 4.
                        saveRecord(activation,status, 1+credit);
                        result = "TRIAL";

                    }else{

                        result = activation;

                    }
                }
            }
        } catch (Exception e) {

            // On any failure, result keeps the value set so far, which is OK unless a branch
            // already changed it.
            appendLog(e.toString());

        }

        appendLog(result);
        return result;    
    }

    public static void saveRecord (String activation, String status, int credit) {
        try {

            RecordStore rs = null;
            String recordstorename = "J2MEFaceSearch";

            // listRecordStores returns null when this suite owns no stores. Otherwise the old
            // store is deleted, so the new one holds exactly one record with id 1, which is what
            // the readers expect.
            if (RecordStore.listRecordStores()!= null) {
                try {
                    // A failed delete is only logged, and the write goes on.
                    RecordStore.deleteRecordStore(recordstorename);
                } catch (Exception e) {

                    appendLog(e.toString());
                }
            }

            // Serialised as activation:status-credit, the layout that checkTrialStatus and
            // resetRecord parse.
            String info = activation + ":" + status + "-" + credit;

            rs = RecordStore.openRecordStore( "J2MEFaceSearch", true);
            byte[] b = info.getBytes();
            rs.addRecord(b, 0, b.length);
            rs.closeRecordStore();


        } catch (Exception e) {

            appendLog(e.toString());

        }
    }


    public static void resetRecord () {
        try {

            RecordStore rs = null;
            byte [] data = new byte [100];

            rs = RecordStore.openRecordStore( "J2MEFaceSearch", true);

            if (rs.getNumRecords()!=1) {


                //do nothing.
            } else {

                int len = rs.getRecord(1, data, 0);
                String dataString = new String(data, 0, len);
                int cutHere = dataString.indexOf(":");
                int cutHere1 = dataString.indexOf("-");

                String activation = dataString.substring(0, cutHere);
                String status = dataString.substring(cutHere + 1, cutHere1);
                int credit = Integer.parseInt(dataString.substring(cutHere1 + 1)); 
                rs.closeRecordStore();


                // Only trial records are reset to zero uses; records with any other status are
                // left untouched.
                if (status.equals("########")) {

                    saveRecord(activation,status, 0);

                }
            }
        } catch (Exception e) {

            appendLog(e.toString());

        }

    }




    /**
     * Load an image from the given URL.
     * @return the image fetched.
     */
    private static Image loadImage(String url) throws IOException {
        HttpConnection conn = null;
        DataInputStream dis = null;

        Image image = null;

        try {
            //open a HTTP connection to the server

            conn = (HttpConnection) Connector.open(url);


            //check code from server

            int responseCode = conn.getResponseCode();
            // A 302 response is accepted as well as 200, and its body is decoded as an image. Any
            // other code becomes an IOException, which loadAdBanner logs.
            if (responseCode == HttpConnection.HTTP_OK || responseCode == HttpConnection.HTTP_MOVED_TEMP) {


                //read the image from the server


                int len = (int) conn.getLength();
                String type = conn.getType();

                appendLog(
                        "loadImage status=" + responseCode
                        + " type=" + type + " len=" + len);


                type.equals("image/png");
                type.equals("image/jpeg");

                dis = conn.openDataInputStream();

                // When the content length is known, exactly that many bytes are read; getLength
                // returns -1 when the server sends no length.
                if (len > 0) {
                    byte[] data = readBytes(dis, len);
                    image = Image.createImage(data, 0, data.length);
                } else {
                    byte [] data;
                    byte nextByte = 0;
                    int more=1;
                    int count=0;
                    data = new byte[40960];

                    // Without a length, bytes are read one at a time into a fixed 40960-byte
                    // buffer until the stream ends or the buffer is full.
                    while(more != 0 && count < data.length)
                    {
                        try{
                            nextByte = dis.readByte();
                        }catch(EOFException eof)
                        {
                            more=0;
                        }
                        data[count++] = nextByte;
                    }

                    appendLog("count=" + count);
                    image = Image.createImage(data, 0, data.length);

                }

            } else {
                throw new IOException("HTTP Response Code = " + responseCode);
            }

        } finally {
            // Closes the stream and the connection both on success and when an exception is
            // thrown.
            if (dis != null) {
                dis.close();
            }
            if (conn != null) {
                conn.close(); //free network resources
            }
        }
        return image;
    }

    /**
     * Reads exactly len bytes in chunks of at most 4096, since one read may return fewer bytes.
     * For len 10000, the requests are capped at 4096, 4096 and 1808. Throws EOFException if the
     * stream ends first.
     */
    private static byte[] readBytes(DataInputStream dis, int len) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int remaining = len;
        while (remaining > 0) {
            int n = dis.read(buffer, 0, Math.min(buffer.length, remaining));
            if (n < 0) {
                throw new EOFException();
            }
            out.write(buffer, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }


}
