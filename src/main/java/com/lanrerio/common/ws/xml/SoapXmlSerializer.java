/*
 * Builds the SOAP request body for one order with Android's XmlSerializer. The envelope and body
 * are in the SOAP namespace, the method element is in the service namespace, and its children are
 * in no namespace. generateXMLBytes encodes the result as UTF-8, matching the encoding declared in
 * the document. Any serializer error is rethrown unchecked as a RuntimeException, so callers get
 * no checked exception from building the XML.
 */
package com.lanrerio.common.ws.xml;

import android.util.Xml;

import com.lanrerio.common.db.model.OrderProduct;
import com.lanrerio.common.db.model.OrderRequest;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class SoapXmlSerializer {

    private static final String WS_METHOD_NAME = "DoTransferOrderByMsisdn";
    private static final String WS_MSISDN = "msisdn";
    private static final String WS_DEVICE_ID = "deviceID";
    private static final String WS_ATTEMPT = "attempt";
    private static final String WS_ORDER_PRODUCTS = "orderProducts";
    private static final String WS_ORDER_PROD_ID = "productId";
    private static final String WS_ORDER_PROD_QNTY = "productsQuantity";
    private static final String WS_DELIEVRY_OPTIONS = "deliveryOptions";
    private static final String WS_DELIEVRY_CITY_ID = "cityId";
    private static final String WS_DELIEVRY_ADDRESS = "deliveryAddress";
    private static final String WS_DELIVERY_NAME = "deliveryName";
    /**
     * These constants are package-visible; SoapDocumentHandler reads WS_NAMESPACE to recognise the
     * response element.
     */
    static final String SOAP_ENVELOPE = "Envelope";
    static final String SOAP_NAMESPACE = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String SOAP_BODY = "Body";
    static final String WS_NAMESPACE = "http://impl.service.ws.mshop.example/";

    public static String generateXML(OrderRequest order, int attempt) {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {

            serializer.setOutput(writer);

            serializer.startDocument("UTF-8", null);

            //SOAP envelope
            serializer.startTag(SOAP_NAMESPACE, SOAP_ENVELOPE);

            //SOAP body
            serializer.startTag(SOAP_NAMESPACE, SOAP_BODY);

            serializer.startTag(WS_NAMESPACE, WS_METHOD_NAME);

            // msisdn is always written, whereas deviceID is left out entirely when deviceId is
            // null.
            serializer.startTag("", WS_MSISDN).text(order.msisdn).endTag("", WS_MSISDN);

            if (order.deviceId != null)
                serializer.startTag("", WS_DEVICE_ID).text(order.deviceId).endTag("", WS_DEVICE_ID);

            // The attempt number is sent as decimal text, so attempt 3 becomes the text 3.
            serializer.startTag("", WS_ATTEMPT).text(Integer.toString(attempt)).endTag("", WS_ATTEMPT);

            // Each product becomes its own orderProducts element holding productId and
            // productsQuantity. Two products therefore give two sibling orderProducts elements,
            // and an empty list writes none.
            if (order.products.size() > 0)
                for (OrderProduct op : order.products) {
                    serializer.startTag("", WS_ORDER_PRODUCTS);
                    serializer.startTag("", WS_ORDER_PROD_ID);
                    serializer.text(Integer.toString(op.productId));
                    serializer.endTag("", WS_ORDER_PROD_ID);
                    serializer.startTag("", WS_ORDER_PROD_QNTY);
                    serializer.text(Integer.toString(op.productQuantity));
                    serializer.endTag("", WS_ORDER_PROD_QNTY);
                    serializer.endTag("", WS_ORDER_PRODUCTS);
                }

            // deliveryOptions is always written, with cityId, deliveryAddress and deliveryName in
            // this fixed order.
            serializer.startTag("", WS_DELIEVRY_OPTIONS);
            serializer.startTag("", WS_DELIEVRY_CITY_ID).text(order.cityId).endTag("", WS_DELIEVRY_CITY_ID);
            serializer.startTag("", WS_DELIEVRY_ADDRESS).text(order.address).endTag("", WS_DELIEVRY_ADDRESS);
            serializer.startTag("", WS_DELIVERY_NAME).text(order.deliveryName).endTag("", WS_DELIVERY_NAME);
            serializer.endTag("", WS_DELIEVRY_OPTIONS);

            // The end tags close in the reverse order of their start tags: method, then body, then
            // envelope.
            serializer.endTag(WS_NAMESPACE, WS_METHOD_NAME);

            serializer.endTag(SOAP_NAMESPACE, SOAP_BODY);

            serializer.endTag(SOAP_NAMESPACE, SOAP_ENVELOPE);

            serializer.endDocument();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return writer.toString();
    }

    public static byte[] generateXMLBytes(OrderRequest order, int attempt) throws IOException {
        // The length of these bytes is what HttpSoapTransport sends as Content-Length.
        return generateXML(order, attempt).getBytes("UTF-8");
    }
}
