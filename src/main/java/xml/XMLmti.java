package xml;

/**
 * The root &lt;mti&gt; of an MTI message, holding collection elements.
 */
public class XMLmti extends XMLElement {

	XMLmti() {
		super("mti");
	}

	public int numberOfCollections() {
		return getChildren("collection").size();
	}

	public XMLcollection getCollection(int i) {
		return (XMLcollection) getChildren("collection").get(i);
	}
}
