package com.elnerix.s32ds.cross.wizard.pi.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for BuildOptionsType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="BuildOptionsType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="ASMoptList" type="{}OptionListType" minOccurs="0"/>
 *         &lt;element name="CCoptList" type="{}OptionListType" minOccurs="0"/>
 *         &lt;element name="LinkerOptList" type="{}OptionListType" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BuildOptionsType", propOrder = { "asMoptList", "cCoptList",
		"linkerOptList" })
public class BuildOptionsType {

	// FIELD access binds these fields directly, so each propOrder string must match a field name
	// here, not the XML name; a mismatch makes JAXB reject the class when the context is built.
	// All three lists are optional, and a null field leaves its element out of the written
	// document.
	@XmlElement(name = "ASMoptList")
	protected OptionListType asMoptList;
	@XmlElement(name = "CCoptList")
	protected OptionListType cCoptList;
	@XmlElement(name = "LinkerOptList")
	protected OptionListType linkerOptList;

	/**
	 * Gets the value of the asMoptList property.
	 * 
	 * @return possible object is {@link OptionListType }
	 * 
	 */
	public OptionListType getASMoptList() {
		// Null when the ASMoptList element was absent from the input; the other two getters behave
		// the same.
		return asMoptList;
	}

	/**
	 * Sets the value of the asMoptList property.
	 * 
	 * @param value
	 *            allowed object is {@link OptionListType }
	 * 
	 */
	public void setASMoptList(OptionListType value) {
		this.asMoptList = value;
	}

	/**
	 * Gets the value of the cCoptList property.
	 * 
	 * @return possible object is {@link OptionListType }
	 * 
	 */
	public OptionListType getCCoptList() {
		return cCoptList;
	}

	/**
	 * Sets the value of the cCoptList property.
	 * 
	 * @param value
	 *            allowed object is {@link OptionListType }
	 * 
	 */
	public void setCCoptList(OptionListType value) {
		this.cCoptList = value;
	}

	/**
	 * Gets the value of the linkerOptList property.
	 * 
	 * @return possible object is {@link OptionListType }
	 * 
	 */
	public OptionListType getLinkerOptList() {
		return linkerOptList;
	}

	/**
	 * Sets the value of the linkerOptList property.
	 * 
	 * @param value
	 *            allowed object is {@link OptionListType }
	 * 
	 */
	public void setLinkerOptList(OptionListType value) {
		this.linkerOptList = value;
	}

}
