package com.lordalin.common;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

/**
 * Lectura de los campos XML que llegan dentro de las actuaciones.
 */
public class XMLParser {

    /**
     * Texto del nodo que indica el xpath, "" si no existe.
     */
    public static String getStringOfPropertie(String xml, String xpath)
            throws ParserConfigurationException, IOException, SAXException, XPathExpressionException {
        Document doc = parse(xml);
        return XPathFactory.newInstance().newXPath().evaluate(xpath, doc);
    }

    /**
     * Nombre y texto de cada elemento sin elementos hijos.
     */
    public static Map<String, String> convertNodesFromXml(String xml)
            throws ParserConfigurationException, IOException, SAXException {
        Map<String, String> map = new HashMap<>();
        NodeList nodos = parse(xml).getElementsByTagName("*");
        for (int i = 0; i < nodos.getLength(); i++) {
            Element elemento = (Element) nodos.item(i);
            if (!tieneHijos(elemento)) {
                map.put(elemento.getTagName(), elemento.getTextContent().trim());
            }
        }
        return map;
    }

    private static boolean tieneHijos(Element elemento) {
        NodeList hijos = elemento.getChildNodes();
        for (int i = 0; i < hijos.getLength(); i++) {
            if (hijos.item(i).getNodeType() == Node.ELEMENT_NODE) {
                return true;
            }
        }
        return false;
    }

    private static Document parse(String xml) throws ParserConfigurationException, IOException, SAXException {
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        // Las entidades externas y los DTD no se leen: quedan vacíos.
        builder.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        return builder.parse(new InputSource(new StringReader(xml)));
    }
}
