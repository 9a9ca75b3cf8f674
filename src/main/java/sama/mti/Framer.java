/*
 * Groups collections from each subscribed MTI message into frames keyed by job and revisit. A
 * collection with the same job and revisit as a held frame is merged into it. One with the same
 * job but a different revisit publishes that frame and takes its place. A frame is also published
 * and dropped when a newer collection starts more than 120000 ms after the frame's end. No message
 * count applies, so a frame closes only on a revisit change or on staleness.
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
import xml.XMLtimeInterval;

/**
 * This class is designed to subscribe to a publication, group its collections
 * into frames by job and revisit and publish each frame when its revisit ends
 */

public class Framer extends HandShaker {
	/**
	 * Each frame is a whole parsed message; only its first collection is compared and merged into.
	 */
	Vector frame;
	/**
	 * Latest parsed message, stored by reference when it starts a frame, or null after a message
	 * whose root is not mti.
	 */
	XMLDocument xmlDocument;

	public Framer(String subscriberSpec, String subscriberCtsSpec, 
	              String publisherSpec, String publisherCtsSpec) {
		super(subscriberSpec, subscriberCtsSpec, publisherSpec, publisherCtsSpec);
		frame = new Vector();
	}
	public static void main(String[] args) {
		// The four arguments go to the constructor in order.
		if (args.length == 4) {
			System.out.println("Framer:\n" + 
					           "  " + args[0] + "\n" + 
					           "  " + args[1] + "\n" + 
					           "  " + args[2] + "\n" + 
					           "  " + args[3]);
			new Framer(args[0], args[1], args[2], args[3]).begin();
			System.out.println("Framer: Exiting");
		}
		else System.out.println("Framer: Error: 4 parameters are required:\n" + 
			                    "  subscriberSpec, subscriberCtsSpec, publisherSpec, publisherCtsSpec");
	}
	/**
	 * Only collections whose header has both a job and a revisit are framed; all others are
	 * skipped.
	 */
	public void actionBeforePublishCts() {
		XMLcolHeader colHeader = null; XMLtime xmlEndTime = null;
		XMLDocument xmlDoc = null;
		int job = -1, revisit = -1;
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
						    revisit = colHeader.getRevisit(); revisitMatch = true;
                        }
					}
					//set start, end and avg times
					startTime = colHeader.getTimeInterval().getStartTime().getDate();
					xmlEndTime = colHeader.getTimeInterval().getEndTime();
					xmlEndTime.getDate();
					avgTime = colHeader.getAvgTime().getDate();
				}
				if (revisitMatch) {
					boolean frameMatch = false;
					for (int fi = 0; fi < frame.size() && !frameMatch; fi++) { // Inner loop
						xmlDoc = (XMLDocument) frame.elementAt(fi);
						XMLcollection collection = 
							((XMLmti) xmlDoc.getRootXmlElement()).getCollection(0);
						XMLcolHeader colHeader2 = collection.getColHeader();
						int job2 = colHeader2.getJob();
						int revisit2 = colHeader2.getRevisit();
						Date endTime2 = colHeader2.getTimeInterval().getEndTime().getDate();
						Date avgTime2 = colHeader2.getAvgTime().getDate();
						// Example: a frame ending at t=0 is flushed by a collection starting at
						// t=120001 ms or later.
						if (startTime.getTime() > endTime2.getTime() + 120000) {
							// Ensures that the accumulation time does not expire while waiting 
							// for an unreported revisit
							// Publish this revisit
							publish(xmlDoc);
							// The post-decrement keeps fi on the frame that slides into this slot.
							frame.removeElementAt(fi--);
						}
						else {
				 			// Only the first frame with this job is considered; once it matches,
				 			// the scan stops whether it merged or published.
				 			if (job == job2) { // jobs match
						   		// Example: a frame with 2 observations averaged at t=4000, merged
						   		// with 2 at t=6000, gets avgTime 5000.
						   		if (revisit == revisit2) { // revisits match, so either accumulate 
							    	                   // or publish
								   // Compute avgTime as weighted sum of avgTimes based on number of 
								   // observations
								   if (collection.numberOfObservations() + xmlCollection.numberOfObservations() > 0)
								   	avgTime2.setTime((collection.numberOfObservations() * 
									                  avgTime2.getTime() + 
												      xmlCollection.numberOfObservations() *
												      avgTime.getTime()) /
												      ((long) collection.numberOfObservations() +
												      xmlCollection.numberOfObservations()));
                                   for (int oi = 0; oi < xmlCollection.numberOfObservations(); oi++)
                                	   collection.setObservations(xmlCollection.getObservation(oi));
                                   // A fresh interval keeps the frame's first start and takes the
                                   // newest end, so staleness is measured from the last merged
                                   // collection.
                                   colHeader2.setRequestId(colHeader.getRequestId());
                                   XMLtimeInterval tmpInterval = new XMLtimeInterval();
                                   tmpInterval.setStartTime(colHeader2.getTimeInterval().getStartTime());
                                   tmpInterval.setEndTime(xmlEndTime);
                                   colHeader2.setTimeInterval(tmpInterval);
                            }
							else { // revisits don't match, so publish previous frame, and 
								   // start new one
								publish(xmlDoc);
								// The new message becomes this job's frame in the same slot.
								frame.setElementAt(xmlDocument, fi);
							}
							frameMatch = true;
							} // End of accumulation of detections into the appropriate frame
						}
					}
					if (!frameMatch) { // No appropriate frame found, so create new frame
						frame.addElement(xmlDocument);
					}
				}
			}
		}
		else xmlDocument = null;
	}

	/**
	 * Logs the job and revisit of the frame's first collection, then sends the frame's XML text.
	 */
	private void publish(XMLDocument xmlDoc) {
		System.out.println("Publishing Frame for Job: " +
		    ((XMLmti) xmlDoc.getRootXmlElement()).getCollection(0).getColHeader().getJob() +
			" Revisit: " + ((XMLmti) xmlDoc.getRootXmlElement()).getCollection(0).
			getColHeader().getRevisit());
		publish(xmlDoc.toXML());
	}

	/**
	 * Parse errors are printed, and the document object is returned either way.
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
}
