/*
 * Checks the JAXB mapping of BookReserveResponse both ways: each array element is written as its
 * own unqualified return element inside the namespaced wrapper, and an xsi:nil element is read
 * back as a null entry.
 */
package br.usp.ime.ws.traveler.jaxws;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;

import org.junit.Assert;
import org.junit.Test;

public class BookReserveResponseTest
{

    @Test
    public void marshalsToAndFromItsXml() throws Exception
    {
        JAXBContext context = JAXBContext.newInstance(BookReserveResponse.class);
        BookReserveResponse response = new BookReserveResponse();
        response.setReturn(new String[] { "hotel 12", "flight 7" });

        StringWriter xml = new StringWriter();
        context.createMarshaller().marshal(response, xml);
        String text = xml.toString();
        // Matching from the prefix on skips the XML declaration the marshaller writes first.
        Assert.assertTrue(text, text.contains(":bookReserveResponse xmlns:ns2=\"http://traveler.ws.ime.usp.br/\">"
                + "<return>hotel 12</return><return>flight 7</return></ns2:bookReserveResponse>"));

        // The prefix t, not the ns2 the marshaller writes, shows that reading goes by namespace
        // rather than by prefix.
        String reply = "<t:bookReserveResponse xmlns:t=\"http://traveler.ws.ime.usp.br/\">"
                + "<return>room 3</return><return xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:nil=\"true\"/>"
                + "</t:bookReserveResponse>";
        BookReserveResponse read = (BookReserveResponse) context.createUnmarshaller().unmarshal(new StringReader(reply));
        Assert.assertArrayEquals(new String[] { "room 3", null }, read.getReturn());
    }
}
