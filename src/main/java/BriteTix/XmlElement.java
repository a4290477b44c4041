/*
 * Holds an XML element's prefix, local name, namespace URI and attribute list.
 */
package BriteTix;

import java.util.Vector;

public class XmlElement {
	
	public String localName;
	public String prefix;
	public String namespaceUri;
	public boolean selfClosing;
	public Vector attributes = new Vector();

	public XmlElement() {
		this("", "", "");
	}
	
    public XmlElement(String prefix, String localName, String namespaceUri) {
    	this.localName = localName;
    	this.namespaceUri = namespaceUri;
    	this.prefix = prefix;
    }
    
    public String getQualifiedName() {
    	// A null prefix throws here; the no-argument constructor sets it to "", giving just the
    	// local name.
    	if (prefix.length() > 0) {
    		return prefix + ":" + localName;
    	}
    	else {
    		return localName;
    	}
    }
    
	public XmlAttribute addAttribute(String name, String value) {
		// The XmlAttribute constructor takes the value first, then the name.
		XmlAttribute attribute = new XmlAttribute(value, name);
		attributes.add(attribute);
		return attribute;
	}

	public XmlAttribute findAttribute(String name) {
		// Searches from the end, so with duplicate names the most recently added attribute is
		// returned.
		for (int index = attributes.size() - 1; index >= 0; index--) {
			XmlAttribute attribute = (XmlAttribute) attributes.get(index);
			if (attribute.getName().equals(name)) {
				return attribute;
			}
		}

		return null;
	}
}
