/*
 * Builds a W3C DOM document through chained calls: builder() creates an empty document with one
 * root element, and each XmlBuilder edits one element of that shared document, so build() returns
 * the whole tree.
 */
package com.zennorel.common.util.xml;

import java.util.function.Consumer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XmlBuilder {

	private Document document;
	private Element element;

	public static XmlBuilder builder(String rootNode) {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = dbf.newDocumentBuilder();
			Document document = builder.newDocument();

			Element documentRoot = document.createElement(rootNode);
			document.appendChild(documentRoot);

			return new XmlBuilder(document, documentRoot);
		} catch (Exception e) {
			throw new RuntimeException("Failed building XML document", e);
		}
	}

	private XmlBuilder(Document document, Element node) {
		this.document = document;
		this.element = node;
	}

	public XmlBuilder withAttribute(String name, String value) {
		element.setAttribute(name, value);
		return this;
	}
	
	public XmlBuilder withChild(String name) {
		return withChild(name, null);
	}

	/**
	 * The child is appended before the action runs, so children keep call order; returning this
	 * keeps chaining at the parent level.
	 */
	public XmlBuilder withChild(String name, Consumer<XmlBuilder> action) {
		Element child = document.createElement(name);
		element.appendChild(child);
		if (action != null) {
			action.accept(new XmlBuilder(document, child));
		}
		return this;
	}
	
	/**
	 * setTextContent replaces any children already added with withChild.
	 */
	public XmlBuilder withValue(String value) {
		element.setTextContent(value);
		return this;
	}

	public Document build() {
		return document;
	}
}
