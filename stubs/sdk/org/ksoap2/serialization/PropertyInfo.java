/*
 * Stand-in for ksoap2's PropertyInfo (ksoap2 is not on Maven Central): one named value of a
 * SoapObject. A Vector value is written as one child element per item, named after the element
 * type's name.
 */
package org.ksoap2.serialization;

import java.util.Vector;

public class PropertyInfo {

    public static final Class VECTOR_CLASS = Vector.class;

    private String name;
    private Object value;
    private Object type;
    private PropertyInfo elementType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setType(Object type) {
        this.type = type;
    }

    public PropertyInfo getElementType() {
        return elementType;
    }

    public void setElementType(PropertyInfo elementType) {
        this.elementType = elementType;
    }
}
