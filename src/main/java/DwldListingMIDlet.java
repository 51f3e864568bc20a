/*
 * Shows an empty URL text box with an Exit command and attaches a DwldListing to it with this
 * MIDlet as host, saving the listing's entries through SaveRms on Exit or on destruction.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class DwldListingMIDlet extends MIDlet implements CommandListener{
    DwldListing DL;
    public void startApp(){
        // A restart after a pause keeps the existing listing instead of building another one.
        if(DL!=null) return;
        TextBox TB=new TextBox("URL","",1000,TextField.ANY);
        TB.addCommand(new Command("Exit",Command.EXIT,1));
        DL=new DwldListing(TB,Display.getDisplay(this),this,true);
        Display.getDisplay(this).setCurrent(TB);
    }
    public void pauseApp(){
    }
    public void destroyApp(boolean unconditional){
        DL.SaveRms();
    }
    // DwldListing hands on the commands it does not own.
    public void commandAction(Command c, Displayable d){
        // Only Exit is acted on here.
        if(c.getCommandType()==Command.EXIT){
            DL.SaveRms();
            notifyDestroyed();
        }
    }
} //end of class
