/*
 * Main is the MIDlet entry point and shared helper for every screen. Its static block loads the
 * shared sprites once, before any instance exists. startApp gets the Display, loads the logo and
 * shows the main menu canvas. Other screens call back into it to switch screens in full-screen
 * mode, show alerts, paint the logo and the loading spinner, read map text by index and run one
 * looping MIDI track while sound is on. startApp has to run before any of these helpers, because
 * they use display and logo.
 */
package atlantis;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.DrillTurret;
import unnamed.MidiPlayer;
import unnamed.BatMonster;
import unnamed.Creature;
import unnamed.WeaponController;
import unnamed.MainMenuCanvas;
import unnamed.PlayerShip;

public class Main extends MIDlet
{
    private Display display;
    private MidiPlayer audioPlayer;
    private MainMenuCanvas menu;
    private boolean soundOn = true;
    private Image logo;
    /**
     * Entry i names the resource /maps/<name>.txt. The same index is the map choice that
     * ServerCanvas sends as a byte and ClientCanvas passes back to getLevel.
     */
    private String[] mapNames = new String[]{"1", "2", "3"};
    /**
     * Advances by 0.2 on each paintLoading call and wraps at 10. The integer part, and so the
     * spinner pattern, therefore changes once every five paints.
     */
    private float loadingPhase;
    
    /**
     * Runs once when the class is loaded. If one loader throws, the loaders after it in the try
     * are skipped and the exception is only printed.
     */
    static
    {
        try
        {
            WeaponController.loadAssets();
            DrillTurret.loadSprites();

            PlayerShip.loadSprites();

            Creature.loadBloodSprite();
            BatMonster.loadSprites();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public void startApp()
    {
        try
        {
            this.display = Display.getDisplay(this);
            this.logo = Image.createImage("/res/logo.png");
            
            this.menu = new MainMenuCanvas(this);
            this.setCurrent(menu);
        }
        catch (Exception e)
        {
            System.out.println("ERROR: " + e);
            alert("ERROR: " + e);
        }
    }
    
    public void pauseApp()
    {
    }
    
    public void destroyApp(boolean unconditional)
    {
    }
    
    public String[] getMaps()
    {
        return mapNames;
    }
    
    public void paintLogo(Graphics g, int screenWidth)
    {
        // Centres the logo horizontally at a fixed 15 px from the top. Example: a screen 240 wide
        // and a logo 100 wide give logoX = 120 - 50 = 70. Anchor 0 is treated as TOP|LEFT.
        int logoX = (screenWidth / 2) - (logo.getWidth() / 2);
        g.drawImage(logo, logoX, 15, 0);
    }
    
    public MainMenuCanvas getMenu()
    {
        return menu;
    }
    
    public void audioStart(String filename)
    {
        // While sound is off, no player is created and any existing player is left as it is.
        if (!soundOn) return;
        
        // Stops and drops the previous player first, so at most one track is held. An error while
        // stopping is ignored, and the new player replaces the field anyway.
        if (audioPlayer != null)
        {
            try
            {
                audioPlayer.stop();
                audioPlayer = null;
            }
            catch (Exception e) {}
        }
        
        try
        {
            audioPlayer = new MidiPlayer(filename);
            // A loop count of -1 repeats the track indefinitely.
            audioPlayer.play(-1);
        }
        catch (Exception e)
        {
            System.out.println("ERROR in audioStart: " + e);
        }
    }
    
    public void audioStop()
    {
        // setSound(false) by itself does not halt a playing track. To stop it, audioStop has to be
        // called while soundOn is still true.
        if (!soundOn) return;
        
        if (audioPlayer != null)
        {
            try
            {
                audioPlayer.stop();
                audioPlayer = null;
            }
            catch (Exception e)
            {
                System.out.println("ERROR in audioStop: " + e);
            }
        }
    }
    
    public boolean getSound()
    {
        return soundOn;
    }
    
    public void setSound(boolean on)
    {
        this.soundOn = on;
    }
    
    public void alert(String message)
    {
        // After the alert is dismissed, the current screen comes back; before any screen was shown,
        // the alert is shown alone, since a null next screen throws. display is set in startApp,
        // so this must not run before that.
        Alert alert = new Alert("Alert", message, null, AlertType.INFO);
        if (display.getCurrent() == null) display.setCurrent(alert);
        else display.setCurrent(alert, display.getCurrent());
    }
    
    public void setCurrent(Displayable d)
    {
        try
        {
            // Every Canvas is put in full-screen mode before it is shown, so its getWidth and
            // getHeight cover the whole display. On error the message is printed and the current
            // screen stays.
            if (d instanceof Canvas)
            {
                ((Canvas) d).setFullScreenMode(true);
            }
            
            display.setCurrent(d);
        }
        catch (Exception e)
        {
            System.out.println("Main: ERROR in setCurrent " + e);
        }
    }
    
    public String getLevel(int index)
    {
        // index must be in 0..mapNames.length-1. Any other value, such as a bad byte received in
        // ClientCanvas.run, throws ArrayIndexOutOfBoundsException to the caller.
        return readResource("/maps/" + mapNames[index] + ".txt");
    }
    
    private static String readResource(String resourcePath)
    {
        DataInputStream is = null;
        StringBuffer sb = new StringBuffer();
        
        try
        {
            is = new DataInputStream(new Object().getClass().getResourceAsStream(resourcePath));
            
            int ch;
            // Each byte becomes one char, so the map text is read as single-byte characters. If
            // the resource is missing, the stream is null, read throws, the exception is printed
            // and an empty string is returned.
            while ((ch = is.read()) != -1)
            {
                sb.append((char) ch);
            }
        }
        catch (Exception e)
        {
            System.out.println("ERROR in getStr: " + e);
        }
        finally
        {
            if (is != null)
            {
                try
                {
                    is.close();
                } catch (IOException e) {}
            }
        }
        
        return sb.toString();
    }
    
    /**
     * Draws 10 dots of 5 px on a ring of radius 10. Each dot is 25 grey levels brighter than the
     * one before, and the start shade is 25 * (int) loadingPhase. The method changes loadingPhase,
     * so the spinner moves per repaint, not per unit of time.
     */
    public void paintLoading(Graphics g, int centerX, int centerY)
    {
        int radius = 10;
        int dotRadius = 5;
        int steps = 10;
        int shade = 25 * (int) loadingPhase;
        
        for (int i = 0; i < steps; ++i)
        {
            int angle = (360 * i) / steps;
            int dx = (int) (centerX + Math.cos(Math.toRadians(angle)) * radius);
            int dy = (int) (centerY + Math.sin(Math.toRadians(angle)) * radius);
    
            // Wraps brightness into 0..255. Example: loadingPhase 3.4 gives start shade 75, and
            // the dots go 75, 100, ..., 250, then 275 % 256 = 19, then 44.
            shade = shade % 256;
            g.setColor(shade, shade, shade);
            g.fillArc(dx, dy, dotRadius, dotRadius, 360, 360);
            shade += 25;
        }
        
        loadingPhase += 0.2f;
        loadingPhase %= 10;
    }
}
