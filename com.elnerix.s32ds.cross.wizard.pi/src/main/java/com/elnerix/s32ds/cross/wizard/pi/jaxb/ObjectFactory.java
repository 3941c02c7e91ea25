package com.elnerix.s32ds.cross.wizard.pi.jaxb;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the
 * com.elnerix.s32ds.cross.wizard.pi.jaxb package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * Create a new ObjectFactory that can be used to create new instances of
	 * schema derived classes for package: com.elnerix.s32ds.cross.wizard.pi.jaxb
	 * 
	 */
	public ObjectFactory() {
	}

	/**
	 * Create an instance of {@link Export }
	 * 
	 * @return the instance created
	 */
	public Export createExport() {
		// Registered through XmlRegistry; when the context is created from the package name, JAXB
		// finds the bound classes through this factory, so a new bound class in this package needs
		// a create method here. Each method returns a new instance with references null and lists
		// not yet created.
		return new Export();
	}

	/**
	 * Create an instance of {@link PROCESSORtype }
	 * 
	 * @return the instance created
	 */
	public PROCESSORtype createPROCESSORtype() {
		// A new PROCESSORtype has coreNum 0 and null Cores, so it does not meet the schema until
		// both are set.
		return new PROCESSORtype();
	}

	/**
	 * Create an instance of {@link PATHStype }
	 * 
	 * @return the instance created
	 */
	public PATHStype createPATHStype() {
		return new PATHStype();
	}

	/**
	 * Create an instance of {@link FILEStype }
	 * 
	 * @return the instance created
	 */
	public FILEStype createFILEStype() {
		return new FILEStype();
	}

	/**
	 * Create an instance of {@link OPTIONStype }
	 * 
	 * @return the instance created
	 */
	public OPTIONStype createOPTIONStype() {
		return new OPTIONStype();
	}

	/**
	 * Create an instance of {@link PathNameType }
	 * 
	 * @return the instance created
	 */
	public PathNameType createPathNameType() {
		return new PathNameType();
	}

	/**
	 * Create an instance of {@link PathNameListType }
	 * 
	 * @return the instance created
	 */
	public PathNameListType createPathNameListType() {
		return new PathNameListType();
	}

	/**
	 * Create an instance of {@link PathListType }
	 * 
	 * @return the instance created
	 */
	public PathListType createPathListType() {
		return new PathListType();
	}

	/**
	 * Create an instance of {@link CoreDescriptionType }
	 * 
	 * @return the instance created
	 */
	public CoreDescriptionType createCoreDescriptionType() {
		return new CoreDescriptionType();
	}

	/**
	 * Create an instance of {@link CoresType }
	 * 
	 * @return the instance created
	 */
	public CoresType createCoresType() {
		return new CoresType();
	}

	/**
	 * Create an instance of {@link BuildOptionsType }
	 * 
	 * @return the instance created
	 */
	public BuildOptionsType createBuildOptionsType() {
		return new BuildOptionsType();
	}

	/**
	 * Create an instance of {@link OptionListType }
	 * 
	 * @return the instance created
	 */
	public OptionListType createOptionListType() {
		return new OptionListType();
	}

}
