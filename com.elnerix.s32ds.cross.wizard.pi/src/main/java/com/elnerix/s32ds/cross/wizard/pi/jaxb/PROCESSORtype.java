package com.elnerix.s32ds.cross.wizard.pi.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for PROCESSORtype complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="PROCESSORtype">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="DeviceID" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="CoreNum" type="{http://www.w3.org/2001/XMLSchema}byte"/>
 *         &lt;element name="Cores" type="{}CoresType"/>
 *         &lt;element name="SRAMsize" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="FLASHsize" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PROCESSORtype", propOrder = { "deviceID", "coreNum", "cores",
		"sraMsize", "flasHsize" })
public class PROCESSORtype {

	// DeviceID, Cores, SRAMsize and FLASHsize are marked required, but that only shapes a
	// generated schema; missing elements leave null fields after unmarshalling unless a schema is
	// set.
	@XmlElement(name = "DeviceID", required = true)
	protected String deviceID;
	// A primitive byte: a missing CoreNum reads as 0, the same as an explicit 0, and the field is
	// always written, even when never set. Values must fit in -128 to 127.
	@XmlElement(name = "CoreNum")
	protected byte coreNum;
	// Nothing ties coreNum to the number of Core entries; for example, CoreNum 2 with three Core
	// elements is accepted and kept as is.
	@XmlElement(name = "Cores", required = true)
	protected CoresType cores;
	// Memory sizes are kept as text and never parsed here, so any units in the value pass through
	// unchanged.
	@XmlElement(name = "SRAMsize", required = true)
	protected String sraMsize;
	@XmlElement(name = "FLASHsize", required = true)
	protected String flasHsize;

	/**
	 * Gets the value of the deviceID property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDeviceID() {
		return deviceID;
	}

	/**
	 * Sets the value of the deviceID property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setDeviceID(String value) {
		this.deviceID = value;
	}

	/**
	 * Gets the value of the coreNum property.
	 * 
	 */
	public byte getCoreNum() {
		return coreNum;
	}

	/**
	 * Sets the value of the coreNum property.
	 * 
	 */
	public void setCoreNum(byte value) {
		this.coreNum = value;
	}

	/**
	 * Gets the value of the cores property.
	 * 
	 * @return possible object is {@link CoresType }
	 * 
	 */
	public CoresType getCores() {
		return cores;
	}

	/**
	 * Sets the value of the cores property.
	 * 
	 * @param value
	 *            allowed object is {@link CoresType }
	 * 
	 */
	public void setCores(CoresType value) {
		this.cores = value;
	}

	/**
	 * Gets the value of the sraMsize property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getSRAMsize() {
		return sraMsize;
	}

	/**
	 * Sets the value of the sraMsize property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setSRAMsize(String value) {
		this.sraMsize = value;
	}

	/**
	 * Gets the value of the flasHsize property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getFLASHsize() {
		return flasHsize;
	}

	/**
	 * Sets the value of the flasHsize property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setFLASHsize(String value) {
		this.flasHsize = value;
	}

}
