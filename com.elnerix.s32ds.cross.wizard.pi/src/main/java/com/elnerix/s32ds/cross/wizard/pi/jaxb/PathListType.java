package com.elnerix.s32ds.cross.wizard.pi.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for PathListType complex type.
 * 
 * <pre>
 * &lt;complexType name="PathListType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Path" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PathListType", propOrder = { "path" })
public class PathListType {

	@XmlElement(name = "Path")
	protected List<String> path;

	/**
	 * Gets the value of the path property: the live list, so changes to it are present inside the
	 * JAXB object.
	 */
	public List<String> getPath() {
		if (path == null) {
			path = new ArrayList<String>();
		}
		return this.path;
	}

}
