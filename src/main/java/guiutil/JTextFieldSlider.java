package guiutil;

import java.util.Locale;

import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
* <b>JTextFieldSlider</b><br>
* A text field for a number, read with a default for text that is not a
* number. setPopupMenu gives it a pop-up slider (right mouse button) over a
* range that sets the text.
*/
public class JTextFieldSlider extends JTextField {

    /**
    * Constructor
    * @param text String
    * @param columns int
    */
    public JTextFieldSlider(String text, int columns) {
        super(text, columns);
    }

    /**
    * <b>setPopupMenu</b><br>
    * @param min int
    * @param max int
    */
    public void setPopupMenu(int min, int max) {
        setPopupMenu(min, max, 0);
    }

    /**
    * <b>setPopupMenu</b><br>
    * @param min double
    * @param max double
    * @param decimals int decimals of the value set in the text
    */
    public void setPopupMenu(final double min, double max, final int decimals) {
        final double scale = Math.pow(10, decimals);
        final JSlider slider = new JSlider((int)Math.round(min * scale), (int)Math.round(max * scale));
        final JPopupMenu popup = new JPopupMenu();
        popup.add(slider);
        slider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // only the user's moves set the text, not the setValue below
                if (!popup.isVisible()) return;
                setText(decimals == 0 ? String.valueOf(slider.getValue())
                    : String.format(Locale.US, "%." + decimals + "f", slider.getValue() / scale));
            }
        });
        popup.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                slider.setValue((int)Math.round(getTextDoubleValue(min) * scale));
            }
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }
            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });
        setComponentPopupMenu(popup);
    }

    /**
    * <b>getTextIntValue</b><br>
    * @param defaultValue int
    * @return int the number in the text, or defaultValue when it is not one
    */
    public int getTextIntValue(int defaultValue) {
        try {
            return Integer.parseInt(getText().trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
    * <b>getTextDoubleValue</b><br>
    * @param defaultValue double
    * @return double the number in the text, or defaultValue when it is not one
    */
    public double getTextDoubleValue(double defaultValue) {
        try {
            return Double.parseDouble(getText().trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
