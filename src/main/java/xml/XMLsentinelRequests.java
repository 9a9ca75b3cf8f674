package xml;

/**
 * The root &lt;sentinelRequests&gt; holding sentinelRequest elements: the server's list of
 * sentinels, and what a console sends to store, change, activate or deactivate a sentinel.
 */
public class XMLsentinelRequests extends XMLElement {

	public XMLsentinelRequests() {
		super("sentinelRequests");
	}
}
