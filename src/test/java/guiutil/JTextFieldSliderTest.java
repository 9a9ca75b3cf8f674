package guiutil;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The TFA options read their numbers with a default for text that is not one. */
public class JTextFieldSliderTest {

    @Test
    public void sliderFieldGivesDefaultForBadText() {
        JTextFieldSlider field = new JTextFieldSlider(" 12 ", 3);
        assertEquals(12, field.getTextIntValue(5));
        field.setText("1.5");
        assertEquals(5, field.getTextIntValue(5));
        assertEquals(1.5, field.getTextDoubleValue(2.0f), 0);
        field.setText("abc");
        assertEquals(2.0, field.getTextDoubleValue(2.0f), 0);
    }
}
