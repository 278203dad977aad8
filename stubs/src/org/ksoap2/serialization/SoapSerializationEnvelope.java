// Stands in for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope: writes the outgoing
// SoapObject as a SOAP 1.1 envelope and reads the answer's body element back as a SoapObject.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Writes each property as plain escaped text with no xsi:type and no nested objects, reads the
 * answer's body children as text only, and turns a SOAP Fault into an IOException; ksoap2 instead
 * types and nests values and stores a SoapFault, and its getResponse returns a Vector when the
 * body has several properties, not just the first.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
    /** .NET style: the properties take the method's namespace as the default one. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The first property of the answer's body element, as the service returned it. */
    public Object getResponse() {
        SoapObject in = (SoapObject) bodyIn;
        return in.getPropertyCount() == 0 ? null : in.getProperty(0);
    }

    public String toXml() {
        SoapObject out = (SoapObject) bodyOut;
        String tag = dotNet ? out.name : "n0:" + out.name;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Header /><v:Body>")
                .append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(out.namespace)).append("\">");
        for (int i = 0; i < out.names.size(); i++) {
            String name = out.names.get(i);
            xml.append('<').append(name).append('>').append(escape(String.valueOf(out.values.get(i)))).append("</").append(name).append('>');
        }
        return xml.append("</").append(tag).append("></v:Body></v:Envelope>").toString();
    }

    public void parse(InputStream in) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element body = firstChild((Element) factory.newDocumentBuilder().parse(in)
                    .getDocumentElement().getElementsByTagNameNS(ENV, "Body").item(0));
            if (body == null) {
                throw new IOException("SOAP answer without a body");
            }
            if ("Fault".equals(body.getLocalName())) {
                throw new IOException(body.getElementsByTagName("faultstring").item(0).getTextContent());
            }
            SoapObject result = new SoapObject(body.getNamespaceURI(), body.getLocalName());
            for (Element e = firstChild(body); e != null; e = next(e)) {
                result.addProperty(e.getLocalName(), e.getTextContent());
            }
            bodyIn = result;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static Element firstChild(Element parent) {
        Node n = parent == null ? null : parent.getFirstChild();
        while (n != null && !(n instanceof Element)) {
            n = n.getNextSibling();
        }
        return (Element) n;
    }

    private static Element next(Element e) {
        Node n = e.getNextSibling();
        while (n != null && !(n instanceof Element)) {
            n = n.getNextSibling();
        }
        return (Element) n;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
