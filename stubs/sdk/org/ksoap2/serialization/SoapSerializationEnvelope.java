/*
 * Stand-in for ksoap2's SoapSerializationEnvelope (ksoap2 is not on Maven Central), written from the
 * app's calls. Writes bodyOut (a SoapObject) as a document/literal body: the method element in its
 * namespace, one child element per property in order, null as xsi:nil. Reads the response element
 * into nested SoapObjects; getResponse gives its first child (the ...Result element).
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Turns the request SoapObject into nested elements through writeElement, and turns the response
 * back into SoapObjects through the recursive readBody, which getResponse then unwraps.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

    /** The app always sets it; literal, untyped elements are the only form written. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /**
     * Returns only the first child even when the response holds several, unlike ksoap2, which
     * returns them all in a Vector.
     */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        SoapObject body = (SoapObject) bodyIn;
        return body == null || body.getPropertyCount() == 0 ? null : body.getProperty(0);
    }

    @Override
    protected void writeBody(XmlSerializer writer) throws IOException {
        SoapObject request = (SoapObject) bodyOut;
        writer.setPrefix("", request.getNamespace());
        writer.startTag(request.getNamespace(), request.getName());
        writeProperties(writer, request);
        writer.endTag(request.getNamespace(), request.getName());
    }

    private void writeProperties(XmlSerializer writer, SoapObject object) throws IOException {
        for (int i = 0; i < object.getPropertyCount(); i++) {
            PropertyInfo property = object.getPropertyInfo(i);
            writeElement(writer, object.getNamespace(), property.getName(), property.getValue(),
                    property.getElementType());
        }
    }

    private void writeElement(XmlSerializer writer, String namespace, String name, Object value,
            PropertyInfo elementType) throws IOException {
        writer.startTag(namespace, name);
        if (value == null) {
            writer.attribute(XSI, "nil", "true");
        } else if (value instanceof SoapObject) {
            writeProperties(writer, (SoapObject) value);
        } else if (value instanceof Vector) {
            String itemName = elementType == null ? "item" : elementType.getName();
            for (Object item : (Vector<?>) value) {
                writeElement(writer, namespace, itemName, item, null);
            }
        } else {
            writer.text(value.toString());
        }
        writer.endTag(namespace, name);
    }

    /**
     * Text content comes back as a plain String, unlike ksoap2, which gives a SoapPrimitive.
     */
    @Override
    protected Object readBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        boolean nil = "true".equals(parser.getAttributeValue(XSI, "nil"));
        String type = parser.getAttributeValue(XSI, "type");
        SoapObject object = new SoapObject(parser.getNamespace(),
                type == null ? "anyType" : type.substring(type.indexOf(':') + 1));
        StringBuilder text = new StringBuilder();
        for (int event = parser.next(); event != XmlPullParser.END_TAG; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                object.addProperty(name, readBody(parser));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        if (nil) {
            return null;
        }
        return object.getPropertyCount() > 0 || text.length() == 0 ? object : text.toString();
    }
}
