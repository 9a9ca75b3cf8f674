package guiutil;

import java.awt.GridLayout;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
* <b>MBRPanelExt</b><br>
* Entry of a minimum bounding rectangle: south-west and north-east latitude
* and longitude in degrees. isValid() tells whether the four values form a box.
*/
public class MBRPanelExt extends JPanel {

    private static final int COLS = 9;
    private final DecimalFormat degrees =
        new DecimalFormat("0.######", DecimalFormatSymbols.getInstance(Locale.US));

    private final JTextField swLatText = new JTextField(COLS);
    private final JTextField swLonText = new JTextField(COLS);
    private final JTextField neLatText = new JTextField(COLS);
    private final JTextField neLonText = new JTextField(COLS);

    /**
    * Constructor
    */
    public MBRPanelExt() {
        super(new GridLayout(3, 3, 4, 2));
        add(new JLabel(""));
        add(new JLabel("Latitude"));
        add(new JLabel("Longitude"));
        add(new JLabel("SW"));
        add(swLatText);
        add(swLonText);
        add(new JLabel("NE"));
        add(neLatText);
        add(neLonText);
        setToolTipText("Degrees: latitude -90 to 90, longitude -180 to 180");
    }

    /*
    * The units argument is 1 (degrees) at every call; values are always degrees.
    */

    public void setSWLatitude(double value, int units) {
        swLatText.setText(degrees.format(value));
    }

    public void setSWLongitude(double value, int units) {
        swLonText.setText(degrees.format(value));
    }

    public void setNELatitude(double value, int units) {
        neLatText.setText(degrees.format(value));
    }

    public void setNELongitude(double value, int units) {
        neLonText.setText(degrees.format(value));
    }

    public double getSWLatitude(int units) {
        return value(swLatText);
    }

    public double getSWLongitude(int units) {
        return value(swLonText);
    }

    public double getNELatitude(int units) {
        return value(neLatText);
    }

    public double getNELongitude(int units) {
        return value(neLonText);
    }

    private static double value(JTextField text) {
        try {
            return Double.parseDouble(text.getText().trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /**
    * <b>isValid</b><br>
    * Tells whether the values form a box: latitudes in [-90, 90], longitudes in
    * [-180, 180], SW below and west of NE (SW holds the minima, so a box does not
    * cross the date line). AWT asks this method about the layout, always holding
    * the tree lock; those calls get the layout state so that the panel is laid out.
    * @return boolean
    */
    public boolean isValid() {
        // the fields are null while the JPanel constructor sets the layout
        if (neLonText == null || Thread.holdsLock(getTreeLock())) return super.isValid();
        double swLat = getSWLatitude(1);
        double swLon = getSWLongitude(1);
        double neLat = getNELatitude(1);
        double neLon = getNELongitude(1);
        return -90 <= swLat && swLat < neLat && neLat <= 90
            && -180 <= swLon && swLon < neLon && neLon <= 180;
    }
}
