package com.elnerix.s32ds.cross.wizard.pi.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="PROCESSOR" type="{}PROCESSORtype"/>
 *         &lt;element name="PATHS" type="{}PATHStype"/>
 *         &lt;element name="FILES" type="{}FILEStype"/>
 *         &lt;element name="OPTIONS" type="{}OPTIONStype"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "processor", "paths", "files", "options" })
@XmlRootElement(name = "export")
public class Export {

	// Only this class has a root element, so it is the type passed to marshal and returned by
	// unmarshal for a whole document; the root is lowercase export while its children are
	// uppercase. The four children are written in propOrder order. Required marks only shape a
	// generated schema, so after unmarshalling any of these fields may still be null.
	@XmlElement(name = "PROCESSOR", required = true)
	protected PROCESSORtype processor;
	@XmlElement(name = "PATHS", required = true)
	protected PATHStype paths;
	@XmlElement(name = "FILES", required = true)
	protected FILEStype files;
	@XmlElement(name = "OPTIONS", required = true)
	protected OPTIONStype options;

	/**
	 * Gets the value of the processor property.
	 * 
	 * @return possible object is {@link PROCESSORtype }
	 * 
	 */
	public PROCESSORtype getPROCESSOR() {
		// Null when PROCESSOR was missing from the input; check before reading processor details.
		return processor;
	}

	/**
	 * Sets the value of the processor property.
	 * 
	 * @param value
	 *            allowed object is {@link PROCESSORtype }
	 * 
	 */
	public void setPROCESSOR(PROCESSORtype value) {
		this.processor = value;
	}

	/**
	 * Gets the value of the paths property.
	 * 
	 * @return possible object is {@link PATHStype }
	 * 
	 */
	public PATHStype getPATHS() {
		return paths;
	}

	/**
	 * Sets the value of the paths property.
	 * 
	 * @param value
	 *            allowed object is {@link PATHStype }
	 * 
	 */
	public void setPATHS(PATHStype value) {
		this.paths = value;
	}

	/**
	 * Gets the value of the files property.
	 * 
	 * @return possible object is {@link FILEStype }
	 * 
	 */
	public FILEStype getFILES() {
		return files;
	}

	/**
	 * Sets the value of the files property.
	 * 
	 * @param value
	 *            allowed object is {@link FILEStype }
	 * 
	 */
	public void setFILES(FILEStype value) {
		this.files = value;
	}

	/**
	 * Gets the value of the options property.
	 * 
	 * @return possible object is {@link OPTIONStype }
	 * 
	 */
	public OPTIONStype getOPTIONS() {
		return options;
	}

	/**
	 * Sets the value of the options property.
	 * 
	 * @param value
	 *            allowed object is {@link OPTIONStype }
	 * 
	 */
	public void setOPTIONS(OPTIONStype value) {
		this.options = value;
	}

}
