package com.elnerix.s32ds.cross.wizard.pi.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for PathNameListType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="PathNameListType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="PathName" type="{}PathNameType" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PathNameListType", propOrder = { "pathName" })
public class PathNameListType {

	// The schema expects at least one PathName; an empty list writes none. Entries keep their
	// order, and duplicates are not removed.
	@XmlElement(name = "PathName", required = true)
	protected List<PathNameType> pathName;

	/**
	 * Gets the value of the pathName property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the pathName property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getPathName().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link PathNameType }
	 * 
	 * 
	 */
	public List<PathNameType> getPathName() {
		// Created lazily, so a new object has a null field until this getter runs; there is no
		// setter, and replacing the contents means clearing this list and adding to it.
		if (pathName == null) {
			pathName = new ArrayList<PathNameType>();
		}
		return this.pathName;
	}

}
