package xml;

/**
 * The root &lt;serverResponse&gt; of a server's answer: it holds an error or a completed element.
 */
public class XMLserverResponse extends XMLElement {

	public XMLserverResponse() {
		super("serverResponse");
	}

	/**
	 * @return the error, or null.
	 */
	public XMLerror getError() {
		return (XMLerror) getChild("error");
	}

	/**
	 * @return the completed answer, or null.
	 */
	public XMLcompleted getCompleted() {
		return (XMLcompleted) getChild("completed");
	}
}
