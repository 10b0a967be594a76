/*
 * Converts an XML string into nested JSONObjects by parsing it with DOM and walking down from the
 * root element. convert builds the parser with external entities turned off and passes the root to
 * parseNode. parseNode recurses into child elements and writes one entry per node into the
 * caller's object. Parse errors are printed and leave an empty object as the result.
 */
package com.lanveria.entity.common;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class Xml2Json {
	/**
	 * An element with attributes or child elements becomes an object holding its attributes plus a
	 * children object keyed 1, 2 and so on in document order; otherwise it becomes its trimmed
	 * text. E.g. <a x="1"><b>hi</b></a> gives {"a":{"x":"1","children":{"1":{"b":"hi"}}}}.
	 */
	public static void parseNode(Node node, JSONObject json) throws JSONException {
		String content = "";   	
    	String name = node.getNodeName();
    	boolean hasAttributes = false;
    	JSONObject node_json = null;
    	NamedNodeMap map = node.getAttributes();    	
    	if(map != null && map.getLength() > 0) {
    		int num = map.getLength();    		
    		hasAttributes = true;
    		if(node_json == null) {
    			node_json = new JSONObject();
    		}
        	for(int i = 0; i<num; i++) {
        		Node item = map.item(i);
        		String value = item.getNodeValue();
        		node_json.put(item.getNodeName(), value);
        	}       		
        }
    	Node child = node.getFirstChild();
    	JSONObject children = null;
    	int child_num = 0;
        while(child != null) {
        	switch(child.getNodeType()) {
        	case Node.TEXT_NODE:
        	case Node.CDATA_SECTION_NODE:
				// Text from all text and CDATA runs is joined, but it is only kept when the node has
				// no attributes and no child elements.
				content += child.getNodeValue();
        		break;
        	case Node.ELEMENT_NODE:
        		if(node_json == null) {
        			node_json = new JSONObject();
        		}
        		if(children == null) {
        			children = new JSONObject();
        			node_json.put("children", children);
        		}   
        		JSONObject child_json = new JSONObject();
        		parseNode(child, child_json);
        		child_num ++;
        		// Keying by a running count instead of by tag name keeps repeated sibling tags
        		// from overwriting each other in the JSON object.
        		children.put(String.format("%d", child_num), child_json);        		
        		break; 
        	default:       		
        		break;
        	}
        	child = child.getNextSibling();
        }
        if(hasAttributes || child_num > 0) {
        	json.put(name, node_json);
        }else{
        	// An empty or whitespace-only element ends up as an empty string, not null.
        	content = content.trim();
        	json.put(name, content);
        }
	}
	
	public static JSONObject convert(String xmlString) throws JSONException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// 不解析外部实体
		try {
			// Turning these features off keeps the parser from fetching or expanding entities
			// declared outside the document.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		DocumentBuilder builder = null;
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		Document doc = null;
		JSONObject ret = new JSONObject();
		try {
			doc = builder.parse(new ByteArrayInputStream(xmlString.getBytes()));
			// Only the root element is converted; comments and processing instructions around it
			// are skipped.
			parseNode(doc.getDocumentElement(), ret);
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}		
		return ret;
	}
}
