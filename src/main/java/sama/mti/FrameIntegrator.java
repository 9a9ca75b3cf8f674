/*
 * For each subscribed MTI message, merges the observations of every collection that carries both a
 * job and a revisit into a held frame for the same job, and counts merged messages in a parallel
 * list. A frame is published and dropped when a newer collection starts more than 120000 ms after
 * the frame's end. It is also published, and replaced by the new message, once it has taken
 * framesToIntegrate messages. makeXMLDocument parses the message, actionBeforePublishCts decides
 * what to do with it, and the private publish sends the XML text.
 */
package sama.mti;

import java.util.Date;
import java.util.Vector;

import sama.ssrv.HandShaker;

import xml.XMLDocument;
import xml.XMLElement;
import xml.XMLException;
import xml.XMLcolHeader;
import xml.XMLcollection;
import xml.XMLmti;
import xml.XMLtime;

/**
 * This class is designed to subscribe to a publication, accumulate the collections
 * of each job over up to framesToIntegrate frames and publish the integrated frames
 */

public class FrameIntegrator extends HandShaker {
	/**
	 * Each frame is a whole parsed message; only its first collection is compared and merged into.
	 */
	private Vector frame;
	/**
	 * Integer message count for the frame at the same index; every add, remove and replace on
	 * frame is mirrored here so the two lists stay aligned.
	 */
	private Vector frameCount;
	/**
	 * Latest parsed message, stored by reference when it starts a frame, or null after a message
	 * whose root is not mti.
	 */
	private XMLDocument xmlDocument;
	/**
	 * With 3, a frame created at count 1 absorbs two more messages, and the fourth matching
	 * message publishes it and starts a new frame at 1.
	 */
	private int framesToIntegrate;

	public FrameIntegrator(int framesToIntegrate, String subscriberSpec, 
            String subscriberCtsSpec, String publisherSpec, String publisherCtsSpec) {
		super(subscriberSpec, subscriberCtsSpec, publisherSpec, publisherCtsSpec);
		this.framesToIntegrate = framesToIntegrate;
		frame = new Vector();
		frameCount = new Vector();
	}
	public static void main(String[] args) {
		if (args.length == 5) {
			System.out.println("FrameIntegrator:\n" + 
					           "  " + args[0] + "\n" + 
					           "  " + args[1] + "\n" + 
					           "  " + args[2] + "\n" + 
					           "  " + args[3] + "\n" + 
					           "  " + args[4]);
			// Only the first argument can throw here; on a parse error the integrator is never
			// built.
			try {
				new FrameIntegrator(Integer.parseInt(args[0]), args[1], 
				                    args[2], args[3], args[4]).begin();
			}
			catch (NumberFormatException nfe) {
				System.out.println("FrameIntegrator: Error parsing first parameter as an integer");
			}
			System.out.println("FrameIntegrator: Exiting");
		}
		else System.out.println("FrameIntegrator: Error: 5 parameters are required:\n" + 
			                    "  framesToIntegrate, subscriberSpec, subscriberCtsSpec,\n" + 
								"  publisherSpec, publisherCtsSpec");
	}
	public void actionBeforePublishCts() {
		XMLcolHeader colHeader = null; XMLtime xmlEndTime = null;
		XMLDocument xmlDoc = null;
		int job = -1;
		boolean revisitMatch;
		Date startTime = null, avgTime = null;
		xmlDocument = makeXMLDocument();
		XMLElement rootXmlElement = xmlDocument.getRootXmlElement();
		if (rootXmlElement.tagName().equalsIgnoreCase("mti")) {
			XMLmti xmlMti = (XMLmti) rootXmlElement;
			XMLcollection xmlCollection;
			int numberOfXmlCollections = xmlMti.numberOfCollections();
			for (int i = 0; i < numberOfXmlCollections; i++) { // Outer loop
				revisitMatch = false;
				xmlCollection = xmlMti.getCollection(i);
				if (xmlCollection.existsColHeader()) {
				    colHeader = xmlCollection.getColHeader();
				    if (colHeader.existsJob()) {
					    job = colHeader.getJob(); 
					    if (colHeader.existsRevisit()) {
						    colHeader.getRevisit(); revisitMatch = true;
                        }
					}
					startTime = colHeader.getTimeInterval().getStartTime().getDate();
					xmlEndTime = colHeader.getTimeInterval().getEndTime();
					xmlEndTime.getDate();
					avgTime = colHeader.getAvgTime().getDate();
				}
				if (revisitMatch) {
					boolean frameMatch = false;
					// The scan stops at the first frame with the same job, so staleness is tested
					// only on frames before that match.
					for (int fi = 0; fi < frame.size() && !frameMatch; fi++) { // Inner loop
						xmlDoc = (XMLDocument) frame.elementAt(fi);
						XMLcollection collection = 
							((XMLmti) xmlDoc.getRootXmlElement()).getCollection(0);
						XMLcolHeader colHeader2 = collection.getColHeader();
						int job2 = colHeader2.getJob();
						colHeader2.getRevisit();
						Date endTime2 = colHeader2.getTimeInterval().getEndTime().getDate();
						Date avgTime2 = colHeader2.getAvgTime().getDate();
						// Example: a frame ending at t=50000 ms is flushed by a collection
						// starting after t=170000.
						if (startTime.getTime() > endTime2.getTime() + 120000) {
							// Ensures that the accumulation time does not expire while waiting 
							// for an unreported revisit
							// Publish this revisit
							publish(xmlDoc);
							// Decrementing fi with the removal makes the loop's increment land on
							// the frame that slid into this slot.
							frame.removeElementAt(fi); frameCount.removeElementAt(fi--);
						}
						else {  // This is where accumulation happens
				 			if (job == job2) { // jobs match, so either accumulate or publish
						   		// Example of the weighted mean: a frame of 3 observations at
						   		// t=1000 merged with 1 observation at t=2000 gives (3*1000 +
						   		// 1*2000) / 4 = 1250. If both counts are zero the frame keeps its
						   		// avgTime.
						   		if (((Integer) frameCount.elementAt(fi)).intValue() <
								    framesToIntegrate) {
									// Compute avgTime as weighted sum of avgTimes based on number of 
								    // observations
								    if (collection.numberOfObservations() + xmlCollection.numberOfObservations() > 0)
								    	avgTime2.setTime((collection.numberOfObservations() * 
									                  avgTime2.getTime() + 
												      xmlCollection.numberOfObservations() *
												      avgTime.getTime()) /
												      ((long) collection.numberOfObservations() +
												      xmlCollection.numberOfObservations()));
                                	// Observations are copied only after the average is taken, so
                                	// the counts above are the pre-merge ones.
                                	for (int oi = 0; oi < xmlCollection.numberOfObservations(); oi++)
                                		collection.setObservations(xmlCollection.getObservation(oi));
                                    // The frame takes the newest revisit, request id and end time,
                                    // and keeps its first start time; the staleness test reads
                                    // this end time.
                                    colHeader2.setRevisit(colHeader.getRevisit());
                                    colHeader2.setRequestId(colHeader.getRequestId());
                                    colHeader2.getTimeInterval().setEndTime(xmlEndTime);
                                    frameCount.setElementAt(new Integer(((Integer) frameCount.
							            elementAt(fi)).intValue() + 1),
                                        fi);
                                }
								else { // Framecount has been reached
									// Publish this frame
									publish(xmlDoc);
									// The new message becomes the first message of a fresh frame
									// in the same slot.
									frame.setElementAt(xmlDocument, fi); 
									frameCount.setElementAt(new Integer(1), fi);
								}
								frameMatch = true;
							} // End of accumulation of detections into the appropriate frame
						}
					}
					// A job with no held frame, including one whose frames were all flushed as
					// stale, starts a new frame.
					if (!frameMatch) { // No appropriate frame found, so create new frame
						frame.addElement(xmlDocument); frameCount.addElement(new Integer(1));
					}
				}
			}
		}
		else xmlDocument = null;
	}

	private void publish(XMLDocument xmlDoc) {
		System.out.println("Publishing Integrated Frame for Job: " +
		    ((XMLmti) xmlDoc.getRootXmlElement()).getCollection(0).getColHeader().getJob() +
			" Revisit: " + ((XMLmti) xmlDoc.getRootXmlElement()).getCollection(0).
			getColHeader().getRevisit());
		publish(xmlDoc.toXML());
	}

	/**
	 * On an XMLException the error is printed, and the same document object is still returned
	 * rather than null.
	 */
	private XMLDocument makeXMLDocument() {
		XMLDocument xmlDoc = new XMLDocument();
		try {
		    xmlDoc.parseSAX(this.getSubscriber().getMessage());
		}
		catch (XMLException xmlex) {
			System.out.println("FrameIntegrator: makeXMLDocument: XMLException: " + xmlex.getMessage());
			System.out.println(xmlex.toString());
			xmlex.printStackTrace();
		}
		return xmlDoc;
	}

	public int getFramesToIntegrate() {
		return framesToIntegrate;
	}
	/**
	 * Frames already past a lowered limit are published on their next match.
	 */
	public void setFramesToIntegrate(int framesToIntegrate) {
		this.framesToIntegrate = framesToIntegrate;
	}
}
