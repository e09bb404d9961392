/*
 * Maps a bookReserve response to and from XML through JAXB, holding its result as a string array.
 */
package br.usp.ime.ws.traveler.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Access type FIELD makes JAXB bind the private field directly, not the getter and setter.
 */
@XmlRootElement(name = "bookReserveResponse", namespace = "http://traveler.ws.ime.usp.br/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "bookReserveResponse", namespace = "http://traveler.ws.ime.usp.br/")
public class BookReserveResponse
{

    /**
     * Each array item becomes its own unqualified return element, and nillable writes null items
     * as nil elements.
     */
    @XmlElement(name = "return", namespace = "", nillable = true)
    private java.lang.String[] _return;

    /**
     * 
     * @return
     *     returns String[]
     */
    public java.lang.String[] getReturn()
    {
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(java.lang.String[] _return)
    {
        this._return = _return;
    }

}
