package xml;

/**
 * An element that holds one text value: label, description, amplifying information, observation
 * condition and threshold, sentinel threshold, and the error and completed answers.
 */
public class BaseSingle extends XMLElement {

	public BaseSingle(String tag, String value) {
		super(tag);
		setText(value);
	}

	/**
	 * @return the text, "" when there is none.
	 */
	public String getValue() {
		String t = getText();
		return t == null ? "" : t;
	}
}
