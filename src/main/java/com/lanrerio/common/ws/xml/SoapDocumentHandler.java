package com.lanrerio.common.ws.xml;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects, in document order, every integer text inside a DoTransferOrderByMsisdnResponse element
 * in the service namespace, at any depth.
 */
public class SoapDocumentHandler extends DefaultHandler {

	private static final String WS_RESPONSE = "DoTransferOrderByMsisdnResponse"; 
	
	private final List<Integer> response;
	private boolean isResponse;
	// A parser may hand one text node over in several chunks; they are joined here up to the next
	// tag.
	private final StringBuilder text = new StringBuilder();
	
	public SoapDocumentHandler() {
		response = new ArrayList<Integer>();
		isResponse = false;
	}
	
	@Override
	public void startDocument() throws SAXException {
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void startElement(
			String uri,
			String localName,
			String qName,
			Attributes attributes
	) throws SAXException {
		addText();
		// uri is only filled by a namespace-aware parser; otherwise nothing ever matches.
		if (SoapXmlSerializer.WS_NAMESPACE.equals(uri) &&
			WS_RESPONSE.equals(localName)) 
			isResponse = true;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		addText();
		if (SoapXmlSerializer.WS_NAMESPACE.equals(uri) &&
				WS_RESPONSE.equals(localName) &&
				isResponse)
				isResponse = false;
	}
	

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		text.append(ch, start, length);
	}

	private void addText() {
		// Text nodes are trimmed and kept only if they parse as an int. "  42\n" gives 42;
		// whitespace and non-numeric text are dropped.
		if (isResponse) {
			Integer i = null;
			String s = text.toString();
			s = s.trim();
			try {i = Integer.parseInt(s);} catch (NumberFormatException ignore) {}
			if (i != null)
				response.add(i);
		}
		text.setLength(0);
	}

	public List<Integer> getResponse() {
		return response;
	}
}
