package com.elnerix.s32ds.cross.wizard.pi.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for OPTIONStype complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="OPTIONStype">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="BuildOptions" type="{}BuildOptionsType" minOccurs="0"/>
 *         &lt;element name="DebugOptions" type="{}OptionListType" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OPTIONStype", propOrder = { "buildOptions", "debugOptions" })
public class OPTIONStype {

	// Both members are optional, and BuildOptions nests three more optional lists, so reaching an
	// option string from the root needs a null check at each level: OPTIONS, BuildOptions, then
	// the list.
	@XmlElement(name = "BuildOptions")
	protected BuildOptionsType buildOptions;
	// DebugOptions uses the same OptionListType as the build lists, so the same list handling
	// applies.
	@XmlElement(name = "DebugOptions")
	protected OptionListType debugOptions;

	/**
	 * Gets the value of the buildOptions property.
	 * 
	 * @return possible object is {@link BuildOptionsType }
	 * 
	 */
	public BuildOptionsType getBuildOptions() {
		return buildOptions;
	}

	/**
	 * Sets the value of the buildOptions property.
	 * 
	 * @param value
	 *            allowed object is {@link BuildOptionsType }
	 * 
	 */
	public void setBuildOptions(BuildOptionsType value) {
		this.buildOptions = value;
	}

	/**
	 * Gets the value of the debugOptions property.
	 * 
	 * @return possible object is {@link OptionListType }
	 * 
	 */
	public OptionListType getDebugOptions() {
		return debugOptions;
	}

	/**
	 * Sets the value of the debugOptions property.
	 * 
	 * @param value
	 *            allowed object is {@link OptionListType }
	 * 
	 */
	public void setDebugOptions(OptionListType value) {
		this.debugOptions = value;
	}

}
