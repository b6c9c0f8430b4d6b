/*
 * Stand-in for ksoap2's SoapFault (ksoap2 is not on Maven Central): a SOAP 1.1 Fault read from a
 * response, thrown by SoapSerializationEnvelope.getResponse.
 */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {

    public String faultcode;
    public String faultstring;

    @Override
    public String getMessage() {
        return faultstring;
    }
}
