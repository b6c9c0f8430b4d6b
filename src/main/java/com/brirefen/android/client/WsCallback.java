/*
 * Base for SOAP calls. It holds the method name, the response and a status, and its setParameters,
 * processInBackground and processInUi hooks do nothing, so subclasses override them. The protected
 * readers take a response property as text: an absent property or the value "anyType{}" becomes
 * "". They then parse it, falling back to zero for numbers and to the current time for dates.
 */
package com.brirefen.android.client;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.ksoap2.serialization.SoapObject;

public class WsCallback {

    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    private String method;
    private SoapObject response;
    private String status;

    public WsCallback(String method) {
        this.method = method;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setParameters(SoapObject soapObject) {

    }

    public void processInBackground() {

    }

    public void processInUi() {

    }

    public SoapObject getResponse() {
        return response;
    }

    public void setResponse(SoapObject response) {
        this.response = response;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * For example, an absent key gives "", a property printing "anyType{}" gives "", and "42"
     * stays "42".
     */
    protected String getString(SoapObject response, String keyName) {
        Object property = response.getProperty(keyName);
        return property == null ? "" : property.toString().equals("anyType{}") ? "" : property.toString();
    }

    /**
     * An empty or non-numeric value gives 0, so 0 also stands for a missing id.
     */
    protected long getId(SoapObject response, String keyName) {
        String string = getString(response, keyName);
        long id = 0;
        try {
            id = Long.parseLong(string);
        } catch (NumberFormatException e) {
        }
        return id;
    }

    /**
     * The text is parsed as UTC with DATE_FORMAT, and an empty or malformed value yields the
     * current time rather than an error.
     */
    protected long getDate(SoapObject response, String keyName) {
        String value = getString(response, keyName);
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        long time;
        try {
            time = dateFormat.parse(value).getTime();
        } catch (ParseException e) {
            time = new Date().getTime();
        }
        return time;
    }

    /**
     * As with the other numeric readers, a value that fails to parse gives 0.
     */
    protected double getDouble(SoapObject response, String keyName) {
        String string = getString(response, keyName);
        double id = 0;
        try {
            id = Double.parseDouble(string);
        } catch (NumberFormatException e) {
        }
        return id;
    }

    protected float getFloat(SoapObject response, String keyName) {
        String string = getString(response, keyName);
        float id = 0;
        try {
            id = Float.parseFloat(string);
        } catch (NumberFormatException e) {
        }
        return id;
    }

    protected int getInt(SoapObject response, String keyName) {
        String string = getString(response, keyName);
        int id = 0;
        try {
            id = Integer.parseInt(string);
        } catch (NumberFormatException e) {
        }
        return id;
    }
}
