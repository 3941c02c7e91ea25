/**
 * Maps this package's JAXB classes to XML elements with no namespace and qualified element form.
 */
@XmlSchema(namespace = "", elementFormDefault = XmlNsForm.QUALIFIED)
package com.elnerix.s32ds.cross.wizard.pi.jaxb;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
