package com.elnerix.s32ds.cross.wizard.pi.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for CoresType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="CoresType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Core" type="{}CoreDescriptionType" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CoresType", propOrder = { "core" })
public class CoresType {

	// The schema expects one or more Core elements; an empty list writes none, and the output then
	// does not match the schema.
	@XmlElement(name = "Core", required = true)
	protected List<CoreDescriptionType> core;

	/**
	 * Gets the value of the core property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the core property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getCore().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link CoreDescriptionType }
	 * 
	 * 
	 */
	public List<CoreDescriptionType> getCore() {
		// Created on first call, so even a read-only call leaves an empty list behind; before that
		// the field is null, and in both states no Core element is written.
		if (core == null) {
			core = new ArrayList<CoreDescriptionType>();
		}
		return this.core;
	}

}
