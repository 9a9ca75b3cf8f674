/*
 * Stand-in for the data server's traffic-flow analysis (see DataServer). It makes no images: it
 * checks a tfaRequest and answers what the analysis of that request makes, in the form the TFA
 * console reads (sama.tfa.TFADisplay.parseResponse).
 */
package dataserver;

import java.io.File;
import java.net.InetAddress;
import java.util.Date;

import xml.XMLElement;
import xml.XMLtime;

class TfaAnswer {

	/**
	 * @return the serverResponse to a tfaRequest: an error naming what is wrong with it, or a
	 *         completed message with its id, the number of images its time slice and step make,
	 *         its area and the files made. A movie is told as "Movie name made on [host]" with its
	 *         path on the next line.
	 */
	static String answer(XMLElement request) {
		Date start = date(request, "startTime"), end = date(request, "endTime");
		if (start == null || end == null)
			return DataServer.error("The request has no start or end time");
		if (!start.before(end))
			return DataServer.error("The start time " + text(request, "startTime")
				+ " is not before the end time " + text(request, "endTime"));
		int step;
		try {
			step = Integer.parseInt(request.getAttribute("stepSize"));
		} catch (NumberFormatException e) {
			step = 0;
		}
		if (step <= 0)
			return DataServer.error("The window step " + request.getAttribute("stepSize") + " is not a positive number of seconds");
		XMLElement mbr = request.getChild("mbr");
		XMLElement ul = point(mbr, "UPPER_LEFT"), lr = point(mbr, "LOWER_RIGHT");
		if (ul == null || lr == null)
			return DataServer.error("The request has no area of interest (UPPER_LEFT and LOWER_RIGHT)");
		double west = number(ul, "x"), north = number(ul, "y"), east = number(lr, "x"), south = number(lr, "y");
		String units = mbr.getChild("units") == null ? "" : " " + mbr.getChild("units").getAttribute("unit");
		String area = "latitude " + south + " to " + north + ", longitude " + west + " to " + east + units;
		if (!(west < east && south < north))
			return DataServer.error("The area of interest (" + area + ") is empty");

		long images = (end.getTime() - start.getTime()) / 1000 / step;
		StringBuffer sb = new StringBuffer("TFA request ").append(request.getAttribute("id"))
			.append(" completed: ").append(images).append(" images from ").append(text(request, "startTime"))
			.append(" to ").append(text(request, "endTime")).append(" every ").append(step)
			.append(" s, area ").append(area).append('.');
		for (XMLElement url : request.getChildren("url")) {
			String path = new File(url.getText() == null ? "" : url.getText().trim()).getAbsolutePath();
			String name = url.getAttribute("name");
			if ("MOVIE_LOOP".equals(name))
				sb.append("\nMovie ").append(new File(path).getName()).append(" made on [")
					.append(InetAddress.getLoopbackAddress().getHostName()).append("]\n").append(path);
			else
				sb.append("\n").append("NETWORK".equals(name) ? "Road network file " : "Traffic flow file ").append(path);
		}
		return DataServer.completed(sb.toString());
	}

	private static Date date(XMLElement request, String tag) {
		XMLElement time = request.getChild(tag);
		return time instanceof XMLtime ? ((XMLtime) time).getDate() : null;
	}

	private static String text(XMLElement request, String tag) {
		return request.getChild(tag).getText();
	}

	/** @return the mbr's pt of this name, or null. */
	private static XMLElement point(XMLElement mbr, String name) {
		if (mbr != null)
			for (XMLElement pt : mbr.getChildren("pt"))
				if (name.equals(pt.getAttribute("name"))) return pt;
		return null;
	}

	private static double number(XMLElement pt, String name) {
		try {
			return Double.parseDouble(pt.getAttribute(name));
		} catch (RuntimeException e) {
			return Double.NaN;
		}
	}
}
