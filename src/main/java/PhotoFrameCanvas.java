/*
 * Full-screen canvas that shows a photo shrunk to fit and centred, with a tiled border, all drawn
 * once into an off-screen buffer that paint copies to the screen. Search and PutMeIn hand the raw
 * image bytes and extension to a FaceUploadForm in search or store mode. When no activation is
 * recorded and an ad is available, a RepaintTimerTask on this canvas's Timer periodically scrolls
 * the ad image down from the top edge, and AdLink opens the ad URL and ends the MIDlet. Back
 * restarts the given Player, if any, and returns to the previous screen.
 */
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

final class PhotoFrameCanvas extends Canvas implements CommandListener
{
    /**
     * Shared with RepaintTimerTask, which reschedules itself on it through getTimer.
     */
    private Timer timer = new Timer();
    private boolean iconVisible = true;
    /**
     * Y position of the ad image; animateIcon moves it from minus the image height up to -1.
     */
    private int     scrollOffset = 0;
    /**
     * Delay in milliseconds before each ad animation run.
     */
    private int interval = 5000;

    /**
     * 1 draws a plain double grey outline and 2 the tiled border.
     */
    private int mode = 2;
    /**
     * Screen-sized image holding the border and the photo, redrawn only by setPhoto.
     */
    private Image frameBuffer;
    private int frameX;
    private int frameY;
    private int frameWidth;
    private int frameHeight;
    private Image tileImage;
    private Image scaledImage;
    private Image photo;
    /**
     * Raw encoded bytes and their extension, sent unchanged on Search or PutMeIn.
     */
    private byte[] data;
    private String ext;
    private Displayable returnTo;
    private Player player = null;
    private Form infoForm;
    private boolean matchSex;
    
    private Command backCommand = new Command("Back", Command.BACK, 1);
	private Command searchCommand = new Command("Search", Command.SCREEN, 2);
	private Command putMeInCommand = new Command("PutMeIn", Command.SCREEN, 2);
	private Command okCommand = new Command("Ok", Command.OK, 3);
	private Command adLinkCommand = new Command("AdLink", Command.ITEM, 1);
    
    PhotoFrameCanvas(int mode, byte[] data, String ext,
      Displayable displayable, Player player, boolean matchSex)
    {
        // The mode argument is not used; the tiled border is always chosen.
        this.mode = 2;
	    this.data = data;
	    this.ext = ext;
	    this.returnTo = displayable;
	    this.player = player;
	    this.matchSex = matchSex;
        // The buffer takes the canvas size at construction time.
        frameBuffer = Image.createImage(getWidth(), getHeight());
        
        infoForm = new Form("INFO");
        infoForm.addCommand(okCommand);
        infoForm.setCommandListener(this);
        
        addCommand(backCommand);
        addCommand(searchCommand);
        addCommand(putMeInCommand);
        
        String status = AdManager.checkTrialStatus(false);
	    // An ad is picked only when none is loaded yet and the status is not the "OK" literal (a
	    // reference compare); only then is AdLink added and the first animation run scheduled
	    // after interval ms.
	    if (J2MEFaceSearchMidlet.activationInfo == null
         && status != "OK")
	    {
        	J2MEFaceSearchMidlet.activationInfo
        	  = AdManager.selectAd(status, 1);
	        if (J2MEFaceSearchMidlet.activationInfo != null)
	        {
	        	addCommand(adLinkCommand);
				timer.schedule(new RepaintTimerTask(this), interval);
	        }
	    }
	    
        setCommandListener(this);
    }
    
    /**
     * Must be called to supply the picture: it sets the title to the original size, scales the
     * photo, rebuilds the buffer and shows the canvas.
     */
    public final void setPhoto(Image image, String name)
    {
        setTitle("Photo Frame:" + image.getWidth() + "x" + image.getHeight());
        photo = image;
        // Scale is in tenths, taking the smaller fit rounded down; on a 176x208 screen a 320x240
        // photo gives min(5, 8) = 5, so it is drawn at 160x120.
        int scale = Math.min(getWidth() * 10 / photo.getWidth(), getHeight() * 10 / photo.getHeight());
        // Photos that already fit (scale 10 or more) keep their own size and are never enlarged.
        if(scale < 10)
            scaledImage = scaleImage(photo, scale, 10);
        else
            scaledImage = photo;
        frameWidth = scaledImage.getWidth();
        frameHeight = scaledImage.getHeight();
        // With the example, frameX = (176-160)/2 = 8 and frameY = (208-120)/2 = 44.
        frameX = (getWidth() - frameWidth) / 2;
        frameY = (getHeight() - frameHeight) / 2;
        drawFrameToImage(mode, frameX, frameY, frameWidth, frameHeight);
        J2MEFaceSearchMidlet.display.setCurrent(this);
    }

    /**
     * Draws the border around a w by h photo whose top-left corner is the origin, so negative
     * coordinates fall outside the photo.
     */
    private void drawFrame(Graphics g, int mode, int w, int h)
    {
        if(mode == 1)
        {
            g.setGrayScale(128);
            g.drawRect(-1, -1, w + 1, h + 1);
            g.drawRect(-2, -2, w + 3, h + 3);
        }
        if(mode == 2)
        {
            // The 5x5 tile, white with a purple plus sign, is built once and cached.
            if(tileImage == null)
            {
                Image image = Image.createImage(5, 5);
                Graphics g2 = image.getGraphics();
                g2.setColor(0xffffff);
                g2.fillRect(0, 0, 5, 5);
                g2.setColor(0x8000ff);
                g2.drawLine(2, 1, 2, 3);
                g2.drawLine(1, 2, 3, 2);
                tileImage = image;
            }
            int tileW = tileImage.getWidth();
            int tileH = tileImage.getHeight();
            g.setGrayScale(128);
            g.drawRect(-1, -1, w + 1, h + 1);
            g.drawRect(-2 - tileW, -2 - tileH, w + tileW * 2 + 1 + 2, h + tileH * 2 + 1 + 2);
            // Corner tiles are anchored so each sits just outside one corner of the inner outline.
            g.drawImage(tileImage, -1, -1, Graphics.BOTTOM|Graphics.RIGHT);
            g.drawImage(tileImage, -1, h + 1, Graphics.TOP|Graphics.RIGHT);
            g.drawImage(tileImage, w + 1, -1, Graphics.BOTTOM|Graphics.LEFT);
            g.drawImage(tileImage, w + 1, h + 1, Graphics.TOP|Graphics.LEFT);
            // Side tiles start at half the leftover space so the row is centred; for h = 122 and
            // 5-pixel tiles the start is 122 % 5 / 2 = 1, giving tiles at 1, 6, ... 116.
            for(int y = h % tileH / 2; y <= h - tileH; y += tileH)
            {
                g.drawImage(tileImage, -1, y, Graphics.TOP|Graphics.RIGHT);
                g.drawImage(tileImage, w + 1, y, Graphics.TOP|Graphics.LEFT);
            }

            for(int x = w % tileW / 2; x <= w - tileW; x += tileW)
            {
                g.drawImage(tileImage, x, -1, Graphics.BOTTOM|Graphics.LEFT);
                g.drawImage(tileImage, x, h + 1, Graphics.TOP|Graphics.LEFT);
            }

        }
    }

    private void drawFrameToImage(int frameMode, int x, int y, int w, int h)
    {
        Graphics g = frameBuffer.getGraphics();
        g.setColor(0xffffff);
        // The whole buffer is cleared to white before redrawing.
        g.fillRect(0, 0, frameBuffer.getWidth() + 1, frameBuffer.getHeight() + 1);
        // Translating to the photo's corner lets drawFrame and the photo use photo-relative
        // coordinates.
        g.translate(x, y);
   
        drawFrame(g, frameMode, w, h);
        g.drawImage(scaledImage, 0, 0, Graphics.TOP|Graphics.LEFT);
    }

    public final void paint(Graphics g)
    {
        if(frameBuffer != null)
        {
            int clipX = 0;
            int clipY = 0;
            // The buffer is copied only when the clip reaches outside the photo rectangle; a clip
            // lying wholly inside it draws nothing from the buffer.
            if((clipX = g.getClipX()) < frameX || (clipY = g.getClipY()) < frameY || clipX + g.getClipWidth() > frameX + frameWidth || clipY + g.getClipHeight() > frameY + frameHeight)
                g.drawImage(frameBuffer, 0, 0, Graphics.TOP|Graphics.LEFT);
        }
	    // The ad image is drawn over the buffer, centred horizontally at scrollOffset.
	    if (J2MEFaceSearchMidlet.activationInfo != null && iconVisible)
	    {
	  		g.drawImage(J2MEFaceSearchMidlet.activationInfo.image,
	  		  getWidth()/2, scrollOffset, Graphics.TOP|Graphics.HCENTER);
	    }	    
    }
    
    public final void commandAction(Command c, Displayable d)
	{
		// The two upload commands differ only in the search flag; FaceUploadForm puts itself on
		// screen.
		if (c == searchCommand)
		{
		  new FaceUploadForm(data, ext, this, true);
		}
		else if (c == putMeInCommand)
		{
		  new FaceUploadForm(data, ext, this, false);
		}
		else if (c == adLinkCommand)
		{
		  // AdLink resets the ad record, asks the platform to open the ad URL and ends the MIDlet
		  // whether or not that worked.
		  if (J2MEFaceSearchMidlet.activationInfo != null)
		  {
			try
		    {
			  AdManager.resetRecord();
			  J2MEFaceSearchMidlet.midlet.platformRequest(J2MEFaceSearchMidlet.activationInfo.url);
		    }
		    catch(Exception e){}
			J2MEFaceSearchMidlet.midlet.notifyDestroyed();
	      }
        } 
		else if (c == backCommand)
		{
			// The player, if one was given, is started again before returning to the previous
			// screen.
			if (player != null)
			{
		      try
		      {
                player.start();
              }
			  catch(Exception e)
			  {
                infoForm.deleteAll();
                infoForm.append("Error - Exception:\n" + e.toString());
                J2MEFaceSearchMidlet.display.setCurrent(infoForm);
              }
		    }
			J2MEFaceSearchMidlet.display.setCurrent(returnTo);
		}
	}

    /**
     * Output size is source size * scale / divisor; a 320-wide image at 5/10 becomes 160 wide.
     */
    private static Image scaleImage(Image image, int scale, int divisor)
    {
        int srcWidth = image.getWidth();
        int srcHeight = image.getHeight();
        int dstWidth = srcWidth * scale / divisor;
        int dstHeight = srcHeight * scale / divisor;
        Image scaled = Image.createImage(dstWidth, dstHeight);
        Graphics g = scaled.getGraphics();
        // Nearest-neighbour scaling: copy one source pixel per destination pixel through a 1x1 clip.
        for(int y = 0; y < dstHeight; y++)
        {
            for(int x = 0; x < dstWidth; x++)
            {
                g.setClip(x, y, 1, 1);
                // Offsetting the source puts source pixel x * srcWidth / dstWidth at x; at x = 10
                // scaling 320 to 160 the offset is -10, so source pixel 20 lands there.
                g.drawImage(image, x - x * srcWidth / dstWidth, y - y * srcHeight / dstHeight, Graphics.TOP|Graphics.LEFT);
            }

        }

        // createImage(Image) returns an immutable copy of the mutable drawing image.
        return Image.createImage(scaled);
    }
    
	/**
	 * Sets iconVisible to true whatever v is and always returns true.
	 */
	static boolean enableIcon(PhotoFrameCanvas canvas, boolean v)
	{
		canvas.iconVisible = true;
		return true;
	}
	
	/**
	 * Runs on the timer thread, moving the ad image down one pixel every 100 ms from fully above
	 * the top edge; a 20-pixel image takes 20 repaints over about two seconds.
	 */
	static void animateIcon(PhotoFrameCanvas canvas)
	{
	  if (J2MEFaceSearchMidlet.activationInfo != null && canvas.iconVisible)
	  {
		int height = -J2MEFaceSearchMidlet.activationInfo.image.getHeight();
		for (int i = height; i < 0; i++)
		{
			canvas.scrollOffset = i;
			canvas.repaint();
			try
			{
				Thread.sleep(100);
			}
			catch(Exception e){}
	    }
      }
	}
	
	/**
	 * Accessors RepaintTimerTask uses to reschedule itself.
	 */
	static int getInterval(PhotoFrameCanvas canvas)
	{
		return canvas.interval;
	}
	
	static Timer getTimer(PhotoFrameCanvas canvas)
	{
		return canvas.timer;
	}
}
