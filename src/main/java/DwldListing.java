/*
 * Keeps a stored list of URL strings behind an extra command on a host TextBox. init adds that
 * command and takes over the TextBox's listener. Choosing the command opens a List built from
 * HandlerClipboard, whose commands copy an entry back into the TextBox, add entries through a
 * Form, edit or delete one, or clear all after an Alert. commandAction routes each event by the
 * kind of Displayable that sent it, and backpoint records which screen a Form or Alert returns to.
 * HandlerClipboard is filled from the static RecordStore on construction, and SaveRms writes it
 * back.
 */
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class DwldListing implements CommandListener{
    static RecordStore RS;
    String RMS_Name="DwldListing";
    List L;
    TextBox TB;
    TextField TF;
    /**
     * Entries in display order; index i here is index i of the List L, and the select, edit and
     * delete paths rely on that match.
     */
    Vector HandlerClipboard=new Vector(); 
    /**
     * Index of the entry open in the Edit form, written when Edit is chosen and read when its Ok
     * arrives.
     */
    int ListNum=0;
    String sLabel="Dwld List";
    String[] ListCmdLabel={"Select","Cancel","Add","Edit","Delete from List","Clear List"};
    /**
     * TextBox contents captured when the list opens; used as the starting text of the Add form.
     */
    String TBText="";
    Command HandlerMenu;
    Command[] ListCmd;
    Display D1;
    /**
     * backpoint is the screen, the list, that a Form or Alert goes back to when it closes.
     */
    Object listener,backpoint;
    boolean doOveride;  //if the interface alread implemented
    /**
     * If the store cannot be opened, loading is skipped and the list starts empty.
     */
    public DwldListing(TextBox TB1,Display Owner1,Object listener1,boolean doOveride1){
        init(TB1,Owner1,listener1,doOveride1);
        if(OpenRms()) LoadRms();
    }
    public void init(TextBox TB1,Display Owner1,Object listener1,boolean doOveride1){
        TB=TB1;
        D1=Owner1;
        listener=listener1;
        doOveride=doOveride1;
        // Its label sLabel is how commandAction recognises this command.
        HandlerMenu=new Command(sLabel,Command.ITEM,0);
        ListCmd =new Command[ListCmdLabel.length];
        TB1.addCommand(HandlerMenu);
        TB1.setCommandListener(this);





    }
    public void set(TextBox TB1,Display Owner1,Object listener1,boolean doOveride1){
        TB=TB1;
        D1=Owner1;
        listener=listener1;
        doOveride=doOveride1;
        // Only TB1's command listener is rebound. HandlerMenu is assumed to be on TB1 already from init.
        TB1.setCommandListener(this);
    }
    public void remove(TextBox TB1){
        TB1.removeCommand(HandlerMenu);
    }
    public void updateCommand(){                   //aktifkan dan matikan command tergantung isi clipboardnya
       
        // Drop all list commands first so the set is rebuilt from scratch; on the first call the
        // slots are still null, which removeCommand ignores.
        for(int i=0;i<ListCmdLabel.length;i++) L.removeCommand(ListCmd[i]);
        for(int i=0;i<ListCmdLabel.length;i++){
            int n;
            // Command.OK-i gives OK for Select and CANCEL, one below OK, for Cancel; the rest are
            // ITEM commands.
            if(i<2) n=Command.OK-i; else n=Command.ITEM;
            // Select, Cancel and Add are always offered; Edit, Delete and Clear need at least one
            // entry.
            if(HandlerClipboard.size()>=1 || i<=2){
                ListCmd[i]=new Command(ListCmdLabel[i],n,i);
                // Select becomes the implicit list's select command, so picking an entry fires it.
                if(i==0) L.setSelectCommand(ListCmd[i]);
                else L.addCommand(ListCmd[i]);

            }
        }
     }
    public void commandAction(Command c, Displayable d){
        int n=-1;
        TextBox Tb=null;
        String s=c.getLabel();

        if(d instanceof Alert){
            if(s.equals("Yes")){
                 // Yes empties both the Vector and the list; the updateCommand at the end of this
                 // method then rebuilds the list's commands for the empty state.
                 HandlerClipboard.removeAllElements();
                  ((List)backpoint).deleteAll();
                  ((List)backpoint).removeCommand(ListCmd[3]);
                  ((List)backpoint).removeCommand(ListCmd[4]);
            }
            D1.setCurrent((List)backpoint);

        }
        else if(d instanceof Form){
            // Blank or whitespace-only input is ignored; either way the form closes back to the
            // list.
            if(s.equals("Ok") && TF.getString().trim().length()>0){
               // The form title starts with Add or Edit, so its first letter tells the two modes
               // apart.
               if(((Form)d).getTitle().charAt(0)=='A'){
                   String tmp,s1=TF.getString();
                   int i=0;
                   // Splits the input on newlines and appends each non-empty piece, e.g. a\n\nb
                   // adds a and b and skips the empty middle line. Pieces before a newline are
                   // trimmed, the final piece is not.
                   do{
                       i=s1.indexOf("\n");
                       if(i!=-1){
                           tmp=s1.substring(0,i).trim();
                           s1=s1.substring(i+1);
                       } else tmp=s1;
                       if(tmp.length()>0){
                           HandlerClipboard.addElement(tmp);
                           ((List)backpoint).append(tmp, null);
                       }
                   }while(i!=-1);
               }
               else{
                  // Edit replaces one entry with the whole untrimmed text, without splitting
                  // lines.
                  HandlerClipboard.setElementAt(TF.getString(),ListNum);
                  ((List)backpoint).set(ListNum, TF.getString(), null);
               }
            }
            D1.setCurrent((List)backpoint);
       }
       else if(d instanceof List ){
              List Lst=(List)d; 
              int i;
              String[] sFrm={"Add","Edit"};
                  // Maps the label to its index in ListCmdLabel; n stays -1 for an unknown label.
                  for(i=0;i<ListCmdLabel.length;i++){
                        if(s.equals(ListCmdLabel[i])){
                           n=i;
                           break;
                        }
                   }
               // The form and TF must exist before the switch, since cases 2 and 3 fill TF.
               if(n==2 || n==3 ){
                   Form f=new Form(sFrm[n-2]+" Dwld List");
                   TF=new TextField("URL:","",1000,TextField.ANY);
                   f.append(TF);
                   f.addCommand(new Command("Ok",Command.OK,1));
                   f.addCommand(new Command("Cancel",Command.CANCEL,1));
                   f.setCommandListener(this);
                   backpoint=D1.getCurrent();
                   D1.setCurrent(f);
               }
          
            switch(n){
                // Copies the selected entry into the TextBox, using the same index in the Vector
                // as in the list.
                case 0:if(Lst.size()>0) TB.setString((String)HandlerClipboard.elementAt(Lst.getSelectedIndex()));
                        D1.setCurrent(TB);
                        break;
                case 1:D1.setCurrent(TB);
                         break;
               case 2: TF.setString(TBText);
                       break;
               case 3: TF.setString((String)HandlerClipboard.elementAt(Lst.getSelectedIndex()));
                       // Remember which entry Ok should overwrite.
                       ListNum=Lst.getSelectedIndex();
                       break;
               // This removes the selected entry by its index, so the Vector and the List keep the same order.
               case 4: HandlerClipboard.removeElementAt(Lst.getSelectedIndex());
                       Lst.delete(Lst.getSelectedIndex());
                       if(Lst.size()<1) Lst.removeCommand(ListCmd[2]);
                       break;
               case 5: Alert a =new Alert("Are you sure want to clear the Dwld List?");
                       a.addCommand(new Command("Yes",Command.OK,1));
                       a.addCommand(new Command("No",Command.CANCEL,1));
                       a.setCommandListener(this);
                       // Remember the list so the Alert's Yes or No can return to it.
                       backpoint=D1.getCurrent();
                       D1.setCurrent(a);
                       break;
           } // end of switch
      } //end of if else
      else{
          // Only the menu command added in init is handled here; n stays -1 for others.
          if(s.equals(sLabel)){
                n=0;
                Tb=(TextBox) d;

          }
          switch(n){ //only for the txt box
              case 0://load
                    TBText=Tb.getString();
                    // A new List is built on each opening from the current Vector, so it matches
                    // HandlerClipboard.
                    L=new List("New Dwld URL",List.IMPLICIT);
                    for(int i=0;i<HandlerClipboard.size();i++) L.append((String)HandlerClipboard.elementAt(i),null);
                    L.setCommandListener(this);
                    D1.setCurrent(L);
                 break;
              }

          if(d instanceof TextBox ){
                 // Fills the new list's commands before it is shown to the user.
                 if( s.equals(sLabel)) updateCommand();
          }
          else updateCommand();

          // Commands handled here stop now. Others go to the earlier listener when doOveride is
          // set, and listener must implement CommandListener.
          if(n!=-1) return;

          // pass unhandled commands on to the original listener
          if(doOveride){
                  System.out.println("Overide==");
                  if(listener!=null) ((CommandListener)listener).commandAction(c, d);
          }
        }
 
        // Runs after Alert, Form and List events so the list's commands follow the entry count,
        // e.g. after deleting the last entry only Select, Cancel and Add remain.
        if(d instanceof TextBox ){
               if( s.equals(sLabel)) updateCommand();
        }
        else updateCommand();
    }
   /**
    * Reads record ids 1 to getNumRecords in order, so ids must be contiguous; a failure prints the
    * failing index and keeps entries read so far. Bytes decode with the default charset, as
    * getBytes in SaveRms encodes them.
    */
   public void LoadRms(){
       int i=0;
       try {
           int n=RS.getNumRecords();
           HandlerClipboard.removeAllElements();
           for(i=1;i<=n;i++) HandlerClipboard.addElement(( new String(RS.getRecord(i) )));
       }
       catch(Exception e){System.out.println("error"+e+" "+i);
       }
   }
    public void SaveRms(){
       try {
           // The store must be closed before it can be deleted. Recreating it empty means the
           // setRecord loop runs zero times, i stays 1 and every entry is added anew with ids 1 to
           // n, the layout LoadRms reads.
           RS.closeRecordStore();
           RecordStore.deleteRecordStore(RMS_Name);
           OpenRms();
           int i;
           byte[] b;
           int n=HandlerClipboard.size();
           for(i=1;i<=RS.getNumRecords();i++) {
               if(i<=n) {
                   b=((String) HandlerClipboard.elementAt(i-1)).getBytes();
                   try{RS.setRecord(i,b,0,b.length);} catch(Exception e){break;}
               }
           }
           for(int j=i;j<=n;j++){
               b=((String) HandlerClipboard.elementAt(j-1)).getBytes();
               RS.addRecord(b,0,b.length);
           }
           i=RS.getNumRecords();
           // Deletes records beyond n, highest id first.
           for(int j=n;j<i;j++) {
               try{RS.deleteRecord(RS.getNumRecords());}catch(Exception e) {System.out.println("Failed Delete Record...");}
           }
       }catch(Exception e) {System.out.println("error:"+e);}
    }
    public boolean OpenRms(){
       try {
           // Creates the store if missing; RS is static, so all instances share this handle.
           RS=RecordStore.openRecordStore(RMS_Name, true);
           return true;
        }
       catch(RecordStoreException ex){
          return false;
        }
    } 
} //end of class
