/*
 * Lists the element paths inside one operation of a SOAP sample message. The sample is parsed into
 * a namespace-aware DOM, getRequestElement finds the first node whose name contains the operation
 * name, and getElementByPath walks below it, adding a slash-separated path for each leaf to the
 * list it is given.
 */
package com.jalnotia.qa.apiclient.utils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

class ReqResElements {

public List<String> parseSOAPOperation(String opName, String sample) throws ParserConfigurationException, SAXException, IOException
{
	 DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance(); 
	 dbFactory.setNamespaceAware(true);
	 // SOAP samples need no DTD; refusing it blocks external entities
	 dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	 DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
    
  sample=sample.replace("\n", "");
  InputSource is= new InputSource(new StringReader(sample));
  Document doc = dBuilder.parse(is);
  // Names keep their prefix and the match is a substring test, so with opName Add a node named
  // ns:AddResponse earlier in document order would be found first.
  Node node= getRequestElement(doc.getDocumentElement(),opName);
  List<String> paths=new ArrayList<String>();
  // The walk starts with an empty prefix, so paths begin at the operation element, for example
  // /ns:Add/a.
  getElementByPath(node,"",paths);
  return paths;
}

// Collects the paths of leaf nodes below the given node; comment nodes are skipped
public void getElementByPath(Node node, String currentNodePath, List<String> paths) {
   String nodePath= currentNodePath;
   if(node== null || node.getNodeType()==Node.COMMENT_NODE)
      return;
   else if (node.getNodeType() != Node.TEXT_NODE)
   nodePath=nodePath+ "/"+ node.getNodeName();
   if(!node.hasChildNodes())
   {
      paths.add(nodePath);
      List<String> newPaths=new ArrayList<String>();
      for(String path:paths)
      {
         if(nodePath.equals(path))
            continue;
         else if(nodePath.contains(path))
            newPaths.add(nodePath);
         else
            newPaths.add(path);
      }
      paths=newPaths;
   }
   else 
   {
      NodeList nodes= node.getChildNodes();
      if(nodes== null || nodes.getLength()==0)
         return;
      // The index runs up to the length; item returns null there, and the recursive call returns
      // at once on null.
      for(int i=0;i<=nodes.getLength();i++)
      {
         // Elements have a null node value and are always visited; text nodes are visited only
         // when non-blank, so indentation adds no paths.
         if(nodes.item(i)==null || nodes.item(i).getNodeValue()==null || !nodes.item(i).getNodeValue().trim().equals(""))
            getElementByPath(nodes.item(i), nodePath, paths);
      }
   }
}

// Depth-first search for the first node whose name contains the operation name
public Node getRequestElement(Node node, String opName)
{
   if(node== null)
      return null;
   else if (node.getNodeName().contains(opName))
      return node;
   else 
   {
      NodeList nodes= node.getChildNodes();
      if(nodes== null || nodes.getLength()==0)
         return null;
      for(int i=0;i<=nodes.getLength();i++)
      {
         node= getRequestElement(nodes.item(i),opName);
         if(node!=null)
      	   return node;
      }
   }
   return null;
}
}
