/*
 * Tests the entry rules of DateTimePanel and MBRPanelExt. Their isValid() reports whether the
 * typed text makes a value, and their getters return that value or null. The last test shows a
 * valid and an invalid DateTimePanel plus an MBRPanelExt in a frame. It checks that each field is
 * laid out at a usable size and that a font change grows the fields after validate().
 */
package guiutil;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.Test;

/** The entry rules the consoles rest on, and that the isValid() overrides keep the layout. */
public class EntryPanelTest {

    private static JTextField text(Container panel, int i) {
        return (JTextField)panel.getComponent(i);
    }

    @Test
    public void wrongDateIsInvalidRightOneGivesItsDate() {
        DateTimePanel panel = new DateTimePanel(0, 1);
        // The date is given in milliseconds since the epoch.
        panel.setDateZone(new Date(1000000000000L), 0, false);
        assertTrue(panel.isValid());
        assertEquals(new Date(1000000000000L), panel.getDate());
        text(panel, 0).setText("02/03/2024 04:05:06");
        // The text is read day first in UTC: 2 March 2024 04:05:06 UTC is 1709352306000 ms.
        assertEquals(1709352306000L, panel.getDate().getTime());
        // Rejected texts: a day that does not exist, which is not rolled over into March; a date
        // with no time; trailing characters; and an empty field.
        for (String wrong : new String[] {"31/02/2024 10:00:00", "02/03/2024", "02/03/2024 04:05:06x", ""}) {
            text(panel, 0).setText(wrong);
            assertFalse(wrong, panel.isValid());
            assertNull(wrong, panel.getDate());
        }
    }

    @Test
    public void mbrIsValidOnlyForABox() {
        MBRPanelExt mbr = new MBRPanelExt();
        // A new panel has no box yet, so it is invalid.
        assertFalse(mbr.isValid());
        mbr.setSWLatitude(-10.5, 1);
        mbr.setSWLongitude(20, 1);
        mbr.setNELatitude(30, 1);
        mbr.setNELongitude(40.25, 1);
        assertTrue(mbr.isValid());
        assertEquals(40.25, mbr.getNELongitude(1), 0);
        // A northeast latitude of -20 lies south of the southwest latitude of -10.5.
        mbr.setNELatitude(-20, 1);
        assertFalse(mbr.isValid());
        // 91 is beyond the latitude range.
        mbr.setNELatitude(91, 1);
        assertFalse(mbr.isValid());
        mbr.setNELatitude(30, 1);
        // Non-numeric text in one of the fields makes the whole box invalid.
        text(mbr, 5).setText("east");
        assertFalse(mbr.isValid());
    }

    @Test
    public void panelsAreLaidOutWhetherValueValidOrNot() throws Exception {
        DateTimePanel good = new DateTimePanel(0, 1);
        good.setDateZone(new Date(), 0, false);
        DateTimePanel bad = new DateTimePanel(0, 1);
        MBRPanelExt mbr = new MBRPanelExt();
        mbr.setSWLatitude(1, 1);
        mbr.setSWLongitude(1, 1);
        mbr.setNELatitude(2, 1);
        mbr.setNELongitude(2, 1);
        JFrame frame = new JFrame();
        JPanel content = new JPanel();
        content.add(good);
        content.add(bad);
        content.add(mbr);
        frame.setContentPane(content);
        try {
            frame.pack();
            frame.setVisible(true);
            assertTrue(good.isValid() && !bad.isValid() && mbr.isValid());
            for (Component c : new Component[] {text(good, 0), text(bad, 0), text(mbr, 8)}) {
                assertTrue(c.isShowing());
                // Width above 20 and height above 5 show that the field got real space rather than
                // zero size.
                assertTrue(c.getWidth() > 20 && c.getHeight() > 5);
            }
            // a change inside a panel must reach the layout of the window
            int width = text(good, 0).getWidth();
            good.setTextFont(new Font("Dialog", Font.PLAIN, 30));
            bad.setTextFont(new Font("Dialog", Font.PLAIN, 30));
            // validate() must redo the layout that the font change invalidated, so the fields come
            // out wider.
            frame.validate();
            assertTrue(text(good, 0).getWidth() > width);
            assertTrue(text(bad, 0).getWidth() > width);
        } finally {
            frame.dispose();
        }
    }
}
