/*
 * Drives DwldListing through one running MicroEmulator instance that is started once with
 * in-memory record stores. Every test reuses the same DwldListing and Display, which startEmulator
 * takes from the current MIDlet. Tests call commandAction directly instead of pressing keys, then
 * poll the display until the expected title appears. Each list test first replaces
 * HandlerClipboard through open, so entries left by earlier tests do not leak into its checks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

// Runs DwldListingMIDlet inside MicroEmulator and drives DwldListing with its own commands.
public class DwldListingTest {
    static final String LIST = "New Dwld URL";
    static DwldListing DL;
    static Display D;

    @BeforeClass
    public static void startEmulator() throws Exception {
        // The memory option keeps record stores in memory for this run, so SaveRms and a later
        // load share them.
        org.microemu.app.Main.main(new String[]{"--rms", "memory", "--appclassloader", "system", "DwldListingMIDlet"});
        // Polls up to 400 times at 25 ms, about 10 seconds, until startApp has built the MIDlet's
        // DwldListing.
        for (int i = 0; i < 400 && DL == null; i++) {
            DwldListingMIDlet m = (DwldListingMIDlet) MIDletBridge.getCurrentMIDlet();
            if (m != null) { DL = m.DL; D = Display.getDisplay(m); }
            Thread.sleep(25);
        }
        shown("URL");
    }

    // Waits, bounded, until the screen with this title is current.
    static Displayable shown(String title) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            Displayable d = D.getCurrent();
            if (d != null && title.equals(d.getTitle())) return d;
            Thread.sleep(25);
        }
        throw new AssertionError("not shown: " + title + ", current: " + D.getCurrent());
    }

    // Opens the list from the MIDlet's text box with these entries saved.
    static List open(String... entries) throws InterruptedException {
        // The menu command is sent with the text box as source, so the box is made current first,
        // and Select and Cancel later return to it.
        D.setCurrent(DL.TB);
        shown("URL");
        // A fresh Vector replaces the saved entries so that the list is built from exactly these.
        DL.HandlerClipboard = new Vector(Arrays.asList(entries));
        DL.commandAction(DL.HandlerMenu, DL.TB);
        return (List) shown(LIST);
    }

    // The labels of the commands on a screen, a list's select command first.
    static java.util.List<String> labels(Displayable d) throws Exception {
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        // Copied so that inserting the select command does not change the screen's own command
        // vector.
        Vector commands = new Vector((Vector) m.invoke(d));
        if (d instanceof List) {
            // The select command is read from its own field rather than from getCommands, and it
            // is put first so that expected label lists start with Select.
            Field f = List.class.getDeclaredField("selCommand");
            f.setAccessible(true);
            if (f.get(d) != null) commands.insertElementAt(f.get(d), 0);
        }
        java.util.List<String> l = new ArrayList<String>();
        for (Object c : commands) l.add(((Command) c).getLabel());
        return l;
    }

    static void assertEntries(List l, String... expected) {
        assertEquals(Arrays.asList(expected), DL.HandlerClipboard);
        String[] shownRows = new String[l.size()];
        for (int i = 0; i < shownRows.length; i++) shownRows[i] = l.getString(i);
        assertEquals(Arrays.asList(expected), Arrays.asList(shownRows));
    }

    static void press(String label, int type, Displayable d) {
        DL.commandAction(new Command(label, type, 1), d);
    }

    // Opens the Add or Edit form from the list, checks what it starts with, and sends Ok on this text.
    static void fillForm(List l, int command, String title, String start, String text) throws InterruptedException {
        // Index 2 opens the Add form and index 3 the Edit form, as the titles passed by the tests
        // show.
        DL.commandAction(DL.ListCmd[command], l);
        Displayable f = shown(title);
        assertEquals(start, DL.TF.getString());
        DL.TF.setString(text);
        press("Ok", Command.OK, f);
        shown(LIST);
    }

    @Test
    public void dwldListShowsEntriesAndTheirCommands() throws Exception {
        // With no entries only Select, Cancel and Add are offered; with entries every label in
        // ListCmdLabel appears, in order.
        List l = open();
        assertEntries(l);
        assertEquals(Arrays.asList("Select", "Cancel", "Add"), labels(l));
        l = open("a", "b");
        assertEntries(l, "a", "b");
        assertEquals(Arrays.asList(DL.ListCmdLabel), labels(l));
    }

    @Test
    public void selectAndCancelGoBackToTheTextBox() throws Exception {
        DL.TB.setString("old");
        List l = open("a", "b");
        // Selecting row 1 copies "b" into the text box; Cancel, and Select on an empty list, then
        // leave it as "b".
        l.setSelectedIndex(1, true);
        DL.commandAction(DL.ListCmd[0], l);
        shown("URL");
        assertEquals("b", DL.TB.getString());
        DL.commandAction(DL.ListCmd[1], open("c"));
        shown("URL");
        assertEquals("b", DL.TB.getString());
        DL.commandAction(DL.ListCmd[0], open());
        shown("URL");
        assertEquals("b", DL.TB.getString());
    }

    @Test
    public void addTakesOneEntryPerLineAndNoneWhenBlank() throws Exception {
        DL.TB.setString("typed");
        List l = open("x");
        // "a\n\n b \nc" adds a, b and c after x: the blank line is dropped and " b " is trimmed,
        // and a form holding only spaces adds nothing.
        fillForm(l, 2, "Add Dwld List", "typed", "a\n\n b \nc");
        assertEntries(l, "x", "a", "b", "c");
        fillForm(l, 2, "Add Dwld List", "typed", "  ");
        assertEntries(l, "x", "a", "b", "c");
    }

    @Test
    public void editReplacesTheSelectedEntry() throws Exception {
        List l = open("a", "b", "c");
        l.setSelectedIndex(1, true);
        fillForm(l, 3, "Edit Dwld List", "b", "B");
        assertEntries(l, "a", "B", "c");
    }

    @Test
    public void deleteRemovesOnlyTheSelectedEntry() throws Exception {
        List l = open("a", "b", "c");
        l.setSelectedIndex(1, true);
        DL.commandAction(DL.ListCmd[4], l);
        assertEntries(l, "a", "c");
        // With a duplicate, deleting row 2 gives a, b rather than b, a, so removal goes by
        // position and not by the first matching value.
        l = open("a", "b", "a");
        l.setSelectedIndex(2, true);
        DL.commandAction(DL.ListCmd[4], l);
        assertEntries(l, "a", "b");
    }

    @Test
    public void clearListAsksFirst() throws Exception {
        String question = "Are you sure want to clear the Dwld List?";
        List l = open("a", "b");
        DL.commandAction(DL.ListCmd[5], l);
        // No leaves both entries; Yes empties the list and takes away Edit and Delete from List.
        press("No", Command.CANCEL, shown(question));
        shown(LIST);
        assertEntries(l, "a", "b");
        DL.commandAction(DL.ListCmd[5], l);
        press("Yes", Command.OK, shown(question));
        shown(LIST);
        assertEntries(l);
        assertFalse(labels(l).contains("Edit") || labels(l).contains("Delete from List"));
    }

    @Test
    public void savedEntriesLoadInOrder() throws Exception {
        DL.HandlerClipboard = new Vector(Arrays.asList("b", "a", "c"));
        DL.SaveRms();
        // A new DwldListing reads what SaveRms stored, and b, a, c comes back unsorted, in saved
        // order.
        DwldListing loaded = new DwldListing(new TextBox("T", "", 100, TextField.ANY), D, null, false);
        assertEquals(Arrays.asList("b", "a", "c"), loaded.HandlerClipboard);
    }

    @Test
    public void foreignCommandsReachTheHostOnlyWithDoOveride() throws Exception {
        final Command[] got = new Command[1];
        CommandListener host = new CommandListener() {
            public void commandAction(Command c, Displayable d) { got[0] = c; }
        };
        TextBox tb = new TextBox("T", "", 100, TextField.ANY);
        Command exit = new Command("Exit", Command.EXIT, 1);
        // Exit is not a DwldListing command, so with doOveride true the very same instance reaches
        // the host, and with false it is dropped.
        new DwldListing(tb, D, host, true).commandAction(exit, tb);
        assertSame(exit, got[0]);
        got[0] = null;
        new DwldListing(tb, D, host, false).commandAction(exit, tb);
        assertNull(got[0]);
    }

    @Test
    public void setMovesToAnotherTextBoxAndRemoveTakesTheCommandOff() throws Exception {
        TextBox a = new TextBox("A", "", 100, TextField.ANY);
        TextBox b = new TextBox("B", "", 100, TextField.ANY);
        DwldListing d = new DwldListing(a, D, null, false);
        // init moves the listing to b and set brings it back to a; the menu and Cancel then work
        // from a and return to it.
        d.init(b, D, null, false);
        d.set(a, D, null, false);
        D.setCurrent(a);
        shown("A");
        d.commandAction(d.HandlerMenu, a);
        d.commandAction(d.ListCmd[1], shown(LIST));
        shown("A");
        // After remove, b must no longer carry the Dwld List command.
        d.remove(b);
        assertFalse(labels(b).contains("Dwld List"));
    }
}
