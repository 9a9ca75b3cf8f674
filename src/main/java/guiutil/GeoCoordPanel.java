package guiutil;

import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
* <b>GeoCoordPanel</b><br>
* Entry of one geographic coordinate (latitude or longitude).
*/
public class GeoCoordPanel extends JPanel {

    private final JTextField coordText = new JTextField(12);

    /**
    * Constructor
    * @param font Font of the entry
    * @param latitude boolean true for a latitude, false for a longitude
    * @param flag boolean not used
    */
    public GeoCoordPanel(Font font, boolean latitude, boolean flag) {
        coordText.setFont(font);
        add(new JLabel(latitude ? "Lat" : "Lon"));
        add(coordText);
    }

    /**
    * <b>setTextHorizontalCenter</b><br>
    * Centres the text in the entry.
    */
    public void setTextHorizontalCenter() {
        coordText.setHorizontalAlignment(JTextField.CENTER);
    }
}
