/*
 * Builds a small DOM document with XmlBuilder, serialises it with the JDK transformer and compares
 * the result with one exact string, so attribute placement, nesting, text and empty elements are
 * all checked together.
 */
package com.zennorel.common.util.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class XmlBuilderTest {

    @Test
    void buildsAttributesNestedChildrenAndText() throws Exception {
        // Each lambda configures the child builder it is given; withChild("empty") has no lambda
        // and appears as a self-closing element.
        Document document = XmlBuilder.builder("order")
                .withAttribute("id", "7")
                .withChild("item", item -> item.withAttribute("sku", "a1").withValue("pen"))
                .withChild("note", note -> note.withChild("line", line -> line.withValue("urgent")))
                .withChild("empty")
                .build();

        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        // Without the declaration the output starts at <order, and the default transformer adds no
        // indentation, so the string can be compared directly.
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter xml = new StringWriter();
        transformer.transform(new DOMSource(document), new StreamResult(xml));

        assertEquals("<order id=\"7\"><item sku=\"a1\">pen</item><note><line>urgent</line></note><empty/></order>", xml.toString());
    }
}
