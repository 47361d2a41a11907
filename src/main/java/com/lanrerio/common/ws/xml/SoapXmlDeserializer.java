/*
 * Parses a SOAP reply with a namespace-aware SAX parser and SoapDocumentHandler, returning the
 * integers found inside the response element.
 */
package com.lanrerio.common.ws.xml;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class SoapXmlDeserializer {
	
	public static List<Integer> parseResponse(final InputStream is) {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		// keep external entities out of the response; parsers without these features are left as they are
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception ignore) {}
		// Any parser setup or parse failure is swallowed and gives null, so callers must check for
		// null. A reply with no numbers gives an empty list.
		List<Integer> list = null;
		
		try {
			SAXParser parser = factory.newSAXParser();
			SoapDocumentHandler handler = new SoapDocumentHandler();
			parser.parse(is, handler);
			list = handler.getResponse();			
		} catch (Exception ignore) {}
		
		return list;
	}
	
	public static List<Integer> parseResponse(final String inputStr) {
		// The string is encoded with the platform default charset before parsing.
		return parseResponse(new ByteArrayInputStream(inputStr.getBytes()));
	}
}
