package xml;

/**
 * Thrown when a message is not well-formed XML or is not what the reader expects, and for the
 * error answer of a server, with the server's message.
 */
public class XMLException extends Exception {

	public XMLException(String message) {
		super(message);
	}

	public XMLException(String message, Throwable cause) {
		super(message, cause);
	}
}
