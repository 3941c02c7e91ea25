package com.elnerix.s32ds.cross.wizard.pi.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for FILEStype complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="FILEStype">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="GeneratedCs" type="{}PathNameListType" minOccurs="0"/>
 *         &lt;element name="GeneratedHs" type="{}PathNameListType" minOccurs="0"/>
 *         &lt;element name="GeneratedASMs" type="{}PathNameListType" minOccurs="0"/>
 *         &lt;element name="GeneratedOthers" type="{}PathNameListType" minOccurs="0"/>
 *         &lt;element name="ReferencedCs" type="{}PathNameListType" minOccurs="0"/>
 *         &lt;element name="ReferencedHs" type="{}PathNameListType" minOccurs="0"/>
 *         &lt;element name="ReferencedASMs" type="{}PathNameListType" minOccurs="0"/>
 *         &lt;element name="ReferencedOthers" type="{}PathNameListType" minOccurs="0"/>
 *         &lt;element name="Libraries" type="{}PathNameListType" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FILEStype", propOrder = { "generatedCs", "generatedHs",
		"generatedASMs", "generatedOthers", "referencedCs", "referencedHs",
		"referencedASMs", "referencedOthers", "libraries" })
public class FILEStype {

	// Every member is optional. An absent element leaves its field null, while an empty element
	// such as GeneratedCs with no children gives an object whose getPathName() returns an empty
	// list, so callers must handle both cases. A null field leaves its element out when written.
	@XmlElement(name = "GeneratedCs")
	protected PathNameListType generatedCs;
	@XmlElement(name = "GeneratedHs")
	protected PathNameListType generatedHs;
	@XmlElement(name = "GeneratedASMs")
	protected PathNameListType generatedASMs;
	@XmlElement(name = "GeneratedOthers")
	protected PathNameListType generatedOthers;
	// Each referenced list mirrors a generated one by kind, in its own field; this class never
	// merges or deduplicates across lists, so one path may appear in several of them.
	@XmlElement(name = "ReferencedCs")
	protected PathNameListType referencedCs;
	@XmlElement(name = "ReferencedHs")
	protected PathNameListType referencedHs;
	@XmlElement(name = "ReferencedASMs")
	protected PathNameListType referencedASMs;
	@XmlElement(name = "ReferencedOthers")
	protected PathNameListType referencedOthers;
	// Libraries is written last, after the four generated and four referenced lists, because of
	// its place in propOrder; reordering propOrder changes the written document.
	@XmlElement(name = "Libraries")
	protected PathNameListType libraries;

	/**
	 * Gets the value of the generatedCs property.
	 * 
	 * @return possible object is {@link PathNameListType }
	 * 
	 */
	public PathNameListType getGeneratedCs() {
		// Null when GeneratedCs was absent; every getter below returns null in the same way.
		return generatedCs;
	}

	/**
	 * Sets the value of the generatedCs property.
	 * 
	 * @param value
	 *            allowed object is {@link PathNameListType }
	 * 
	 */
	public void setGeneratedCs(PathNameListType value) {
		// Setting null drops the element from the next marshalled output.
		this.generatedCs = value;
	}

	/**
	 * Gets the value of the generatedHs property.
	 * 
	 * @return possible object is {@link PathNameListType }
	 * 
	 */
	public PathNameListType getGeneratedHs() {
		return generatedHs;
	}

	/**
	 * Sets the value of the generatedHs property.
	 * 
	 * @param value
	 *            allowed object is {@link PathNameListType }
	 * 
	 */
	public void setGeneratedHs(PathNameListType value) {
		this.generatedHs = value;
	}

	/**
	 * Gets the value of the generatedASMs property.
	 * 
	 * @return possible object is {@link PathNameListType }
	 * 
	 */
	public PathNameListType getGeneratedASMs() {
		return generatedASMs;
	}

	/**
	 * Sets the value of the generatedASMs property.
	 * 
	 * @param value
	 *            allowed object is {@link PathNameListType }
	 * 
	 */
	public void setGeneratedASMs(PathNameListType value) {
		this.generatedASMs = value;
	}

	/**
	 * Gets the value of the generatedOthers property.
	 * 
	 * @return possible object is {@link PathNameListType }
	 * 
	 */
	public PathNameListType getGeneratedOthers() {
		return generatedOthers;
	}

	/**
	 * Sets the value of the generatedOthers property.
	 * 
	 * @param value
	 *            allowed object is {@link PathNameListType }
	 * 
	 */
	public void setGeneratedOthers(PathNameListType value) {
		this.generatedOthers = value;
	}

	/**
	 * Gets the value of the referencedCs property.
	 * 
	 * @return possible object is {@link PathNameListType }
	 * 
	 */
	public PathNameListType getReferencedCs() {
		return referencedCs;
	}

	/**
	 * Sets the value of the referencedCs property.
	 * 
	 * @param value
	 *            allowed object is {@link PathNameListType }
	 * 
	 */
	public void setReferencedCs(PathNameListType value) {
		this.referencedCs = value;
	}

	/**
	 * Gets the value of the referencedHs property.
	 * 
	 * @return possible object is {@link PathNameListType }
	 * 
	 */
	public PathNameListType getReferencedHs() {
		return referencedHs;
	}

	/**
	 * Sets the value of the referencedHs property.
	 * 
	 * @param value
	 *            allowed object is {@link PathNameListType }
	 * 
	 */
	public void setReferencedHs(PathNameListType value) {
		this.referencedHs = value;
	}

	/**
	 * Gets the value of the referencedASMs property.
	 * 
	 * @return possible object is {@link PathNameListType }
	 * 
	 */
	public PathNameListType getReferencedASMs() {
		return referencedASMs;
	}

	/**
	 * Sets the value of the referencedASMs property.
	 * 
	 * @param value
	 *            allowed object is {@link PathNameListType }
	 * 
	 */
	public void setReferencedASMs(PathNameListType value) {
		this.referencedASMs = value;
	}

	/**
	 * Gets the value of the referencedOthers property.
	 * 
	 * @return possible object is {@link PathNameListType }
	 * 
	 */
	public PathNameListType getReferencedOthers() {
		return referencedOthers;
	}

	/**
	 * Sets the value of the referencedOthers property.
	 * 
	 * @param value
	 *            allowed object is {@link PathNameListType }
	 * 
	 */
	public void setReferencedOthers(PathNameListType value) {
		this.referencedOthers = value;
	}

	/**
	 * Gets the value of the libraries property.
	 * 
	 * @return possible object is {@link PathNameListType }
	 * 
	 */
	public PathNameListType getLibraries() {
		return libraries;
	}

	/**
	 * Sets the value of the libraries property.
	 * 
	 * @param value
	 *            allowed object is {@link PathNameListType }
	 * 
	 */
	public void setLibraries(PathNameListType value) {
		// Stores the reference itself; assigning one PathNameListType to two fields shares its
		// live list, so an edit through one getter shows through the other.
		this.libraries = value;
	}

}
