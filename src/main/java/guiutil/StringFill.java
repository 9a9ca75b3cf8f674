package guiutil;

/**
* <b>StringFill</b><br>
* Pads text with blanks to a fixed width so list rows line up under their
* headers.
*/
public final class StringFill {

    private StringFill() {
    }

    /**
    * <b>pad</b><br>
    * Right-pads text with blanks to width. Longer text is kept whole and
    * followed by one blank, so its first whitespace token stays the text.
    * @param text String
    * @param width int
    * @return String
    */
    public static String pad(String text, int width) {
        StringBuilder buf = new StringBuilder(String.valueOf(text));
        do {
            buf.append(' ');
        } while (buf.length() < width);
        return buf.toString();
    }
}
