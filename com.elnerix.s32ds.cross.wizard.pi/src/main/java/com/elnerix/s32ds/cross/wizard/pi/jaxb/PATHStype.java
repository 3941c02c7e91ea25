package com.elnerix.s32ds.cross.wizard.pi.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for PATHStype complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="PATHStype">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="LinkerCommandFile" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="ProjectInfoPath" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="IncludePaths" type="{}PathListType" minOccurs="0"/>
 *         &lt;element name="SourceCodePaths" type="{}PathListType" minOccurs="0"/>
 *         &lt;element name="LibPaths" type="{}PathListType" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PATHStype", propOrder = { "linkerCommandFile",
		"projectInfoPath", "includePaths", "sourceCodePaths", "libPaths" })
public class PATHStype {

	// All five members are optional, and a null field leaves its element out when written. The two
	// path strings are stored as given, with no separator conversion or existence check here.
	@XmlElement(name = "LinkerCommandFile")
	protected String linkerCommandFile;
	@XmlElement(name = "ProjectInfoPath")
	protected String projectInfoPath;
	// The three path lists are written in the order include, source, lib, following propOrder.
	@XmlElement(name = "IncludePaths")
	protected PathListType includePaths;
	@XmlElement(name = "SourceCodePaths")
	protected PathListType sourceCodePaths;
	@XmlElement(name = "LibPaths")
	protected PathListType libPaths;

	/**
	 * Gets the value of the linkerCommandFile property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getLinkerCommandFile() {
		return linkerCommandFile;
	}

	/**
	 * Sets the value of the linkerCommandFile property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setLinkerCommandFile(String value) {
		this.linkerCommandFile = value;
	}

	/**
	 * Gets the value of the projectInfoPath property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getProjectInfoPath() {
		// An empty ProjectInfoPath element unmarshals to an empty string, not null, so callers
		// need to check for both; the same holds for LinkerCommandFile.
		return projectInfoPath;
	}

	/**
	 * Sets the value of the projectInfoPath property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setProjectInfoPath(String value) {
		this.projectInfoPath = value;
	}

	/**
	 * Gets the value of the includePaths property.
	 * 
	 * @return possible object is {@link PathListType }
	 * 
	 */
	public PathListType getIncludePaths() {
		return includePaths;
	}

	/**
	 * Sets the value of the includePaths property.
	 * 
	 * @param value
	 *            allowed object is {@link PathListType }
	 * 
	 */
	public void setIncludePaths(PathListType value) {
		// Stores the reference itself, so later changes made through the caller's PathListType
		// appear here too.
		this.includePaths = value;
	}

	/**
	 * Gets the value of the sourceCodePaths property.
	 * 
	 * @return possible object is {@link PathListType }
	 * 
	 */
	public PathListType getSourceCodePaths() {
		return sourceCodePaths;
	}

	/**
	 * Sets the value of the sourceCodePaths property.
	 * 
	 * @param value
	 *            allowed object is {@link PathListType }
	 * 
	 */
	public void setSourceCodePaths(PathListType value) {
		this.sourceCodePaths = value;
	}

	/**
	 * Gets the value of the libPaths property.
	 * 
	 * @return possible object is {@link PathListType }
	 * 
	 */
	public PathListType getLibPaths() {
		return libPaths;
	}

	/**
	 * Sets the value of the libPaths property.
	 * 
	 * @param value
	 *            allowed object is {@link PathListType }
	 * 
	 */
	public void setLibPaths(PathListType value) {
		// Null drops LibPaths from the next marshalled output.
		this.libPaths = value;
	}

}
