package guiutil;

import java.awt.FlowLayout;
import java.awt.Font;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
* <b>DateTimePanel</b><br>
* One date-time text entry in GMT. isValid() tells whether the text is a
* valid date-time.
*/
public class DateTimePanel extends JPanel {

    private static final int DATETIME = 0;
    private static final int DAY_MONTH = 1;

    private final JTextField dateText;
    private final JLabel zoneLabel;
    private final SimpleDateFormat format;
    private int zone = 0;

    /**
    * Constructor
    * @param type int DATETIME (0) for date and time, else the date only
    * @param order int DAY_MONTH (1) for day before month, else month before day
    */
    public DateTimePanel(int type, int order) {
        super(new FlowLayout(FlowLayout.LEFT, 4, 0));
        String pattern = (order == DAY_MONTH) ? "dd/MM/yyyy" : "MM/dd/yyyy";
        if (type == DATETIME) pattern += " HH:mm:ss";
        format = new SimpleDateFormat(pattern, Locale.US);
        format.setLenient(false);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        dateText = new JTextField(pattern.length());
        dateText.setToolTipText(pattern + " (GMT)");
        zoneLabel = new JLabel("GMT");
        add(dateText);
        add(zoneLabel);
    }

    /**
    * <b>setDateZone</b><br>
    * @param date Date shown
    * @param zone int zone code; the text is always GMT (0), the code is kept for getZone
    * @param flag boolean not used: the zone is fixed
    */
    public void setDateZone(Date date, int zone, boolean flag) {
        setDateZone(date, zone);
    }

    /**
    * <b>setDateZone</b><br>
    * @param date Date shown
    * @param zone int zone code, kept for getZone
    */
    public void setDateZone(Date date, int zone) {
        this.zone = zone;
        dateText.setText(date == null ? "" : format.format(date));
    }

    /**
    * <b>getDate</b><br>
    * @return Date the entered date, or null when the text is not a valid date
    */
    public Date getDate() {
        String text = dateText.getText().trim();
        ParsePosition position = new ParsePosition(0);
        Date date = format.parse(text, position);
        return (position.getIndex() == text.length()) ? date : null;
    }

    /**
    * <b>getZone</b><br>
    * @return int the zone code
    */
    public int getZone() {
        return zone;
    }

    /**
    * <b>isValid</b><br>
    * Tells whether the text is a valid date. AWT asks this method about the
    * layout, always holding the tree lock (validate, validateTree, invalidate
    * propagation); those calls get the layout state so that the panel is laid out.
    * @return boolean
    */
    public boolean isValid() {
        // format is null while the JPanel constructor sets the layout
        if (format == null || Thread.holdsLock(getTreeLock())) return super.isValid();
        return getDate() != null;
    }

    /**
    * <b>setTextEnabled</b><br>
    * @param enabled boolean
    */
    public void setTextEnabled(boolean enabled) {
        dateText.setEnabled(enabled);
    }

    /**
    * <b>setTextFont</b><br>
    * @param font Font
    */
    public void setTextFont(Font font) {
        dateText.setFont(font);
        zoneLabel.setFont(font);
    }
}
