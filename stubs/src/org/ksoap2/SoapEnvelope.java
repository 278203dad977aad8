// Stands in for ksoap2's org.ksoap2.SoapEnvelope (ksoap2 is not served on Maven Central):
// the SOAP version and the outgoing and incoming bodies, as SiitCheckInvoice uses them.
package org.ksoap2;

public class SoapEnvelope {
    /** SOAP 1.1 envelope namespace, the one VER10 writes. */
    public static final int VER10 = 100;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public int version;
    public Object bodyOut;
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
