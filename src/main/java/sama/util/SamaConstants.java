/*
 * Shared static fonts for list and date text, and the names of the property package and file, each
 * built once at class initialization.
 */
package sama.util;

import java.awt.Font;

/**
*  SamaConstants is a collection of font and other constants.
*/

public class SamaConstants {
  public final static Font LIST_FONT_PLAIN = new Font("courier", Font.PLAIN, 16);
  public final static Font LIST_FONT_BOLD = new Font("courier", Font.BOLD, 16);
  public final static Font DATE_FONT  = new Font("helvetica", Font.BOLD, 12);
  public final static String SAMA_PROP_PACKAGE = "sama.properties";
  public final static String SAMA_PROP_FILE = "Sama.props";
}
