/*
 * Validates a module declaration given either as an extension IConfigurationElement or as a DOM
 * Element, with the same rules on both paths. Each path checks, in order, a non-empty id, a
 * non-empty name, then the sdkId reference, and stops at the first failure. The sdkId rules apply
 * only when the module sits directly under a modules element inside an sdk element: there sdkId
 * must be non-empty and must differ from the id that SDKHeader.makeId builds from that sdk's name
 * and version, so a module cannot refer to the SDK that holds it.
 */
package com.elnerix.s32ds.cross.sdk.internal.validation;

import com.elnerix.s32ds.cross.sdk.Messages;
import com.elnerix.s32ds.cross.sdk.SDKHeader;

import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Element;

/**
 * Input String format validator for SDK module.
 * @see IValidator
 * 
 */
public class SdkModuleValidator implements IValidator {

   /* (non-Javadoc)
    * @see org.eclipse.core.databinding.validation.IValidator#validate(java.lang.Object)
    */
   @Override
   public IStatus validate(Object value) {
    // The overload is picked by runtime type; anything else, null included, falls through to the
    // error below.
    if (value instanceof IConfigurationElement) {
      return validateAttributes((IConfigurationElement) value);
    } else if (value instanceof Element) {
      return validateAttributes((Element) value);
    }
    return ValidationStatus.error("Unexpected input");
   }

   /**
    * Module specification customized validator.
    * @param ce module specification
    * @return module IStatus
    */
   private IStatus validateAttributes(IConfigurationElement ce) {
      IStatus status = validateAttributeNotEmpty(ce.getAttribute("id"), Messages.SdkModuleValidator_module_id_empty);
      if (status.isOK()) {
         status = validateAttributeNotEmpty(ce.getAttribute("name"), Messages.SdkModuleValidator_module_name_empty);
      }
      if (status.isOK()) {
         status = validateSdkIdAttribute(ce);
      }
      return status;
   }

   /**
    * Module specification customized validator.
    * @param ce module specification
    * @return module IStatus
    */
   private IStatus validateAttributes(Element ce) {
      // Element.getAttribute returns an empty string for a missing attribute, while
      // IConfigurationElement.getAttribute returns null, so the shared helper checks both null and
      // empty.
      IStatus status = validateAttributeNotEmpty(ce.getAttribute("id"), Messages.SdkModuleValidator_module_id_empty);
      if (status.isOK()) {
         status = validateAttributeNotEmpty(ce.getAttribute("name"), Messages.SdkModuleValidator_module_name_empty);
      }
      if (status.isOK()) {
         status = validateSdkIdAttribute(ce);
      }
      return status;
   }

   /**
    * A validator to check if attribute value is empty.
    * @param attributeValue String
    * @param errorMessage String
    * @return IStatus
    */
   private IStatus validateAttributeNotEmpty(String attributeValue, String errorMessage) {
      if( attributeValue == null || attributeValue.isEmpty()) {
         return ValidationStatus.error(errorMessage);
      }
      return Status.OK_STATUS;
   }
   
   /**
    * Verify sdkId attribute
    * @param ce module specification
    * @return IStatus
    */
   private IStatus validateSdkIdAttribute(IConfigurationElement ce) {
      IStatus status = Status.OK_STATUS;
      IConfigurationElement modulesElement = parentElement(ce);
      // A module not nested as sdk, then modules, then module skips all sdkId checks and keeps the
      // OK status.
      if(modulesElement != null && "modules".equals(modulesElement.getName())) {
         IConfigurationElement sdkElement = parentElement(modulesElement);
         if(sdkElement != null && "sdk".equals(sdkElement.getName())) {
            String refSdkId = ce.getAttribute("sdkId");
            status = validateAttributeNotEmpty(refSdkId, Messages.SdkModuleValidator_module_sdk_id_empty);
            if(status.isOK()) {
               // The match is exact string equality with the id built from the holder's own name
               // and version attributes, so only a self-reference is rejected here.
               String sdkId = SDKHeader.makeId(sdkElement.getAttribute("name"), sdkElement.getAttribute("version"));
               if(sdkId.equals(refSdkId)) {
                  return ValidationStatus.error(NLS.bind(Messages.SdkModuleValidator_module_refers_to_holder_sdk, 
                                                                                     ce.getAttribute("id"), sdkId));
               }
            }
         }
      }
      return status;
   }

   /** The element that holds the given one, or null when an extension holds it. */
   private static IConfigurationElement parentElement(IConfigurationElement ce) {
      // getParent can return an extension rather than an element; mapping that to null lets the
      // caller's null test stop the nesting check.
      Object parent = ce.getParent();
      return parent instanceof IConfigurationElement ? (IConfigurationElement)parent : null;
   }
   
   /**
    * Verify sdkId attribute
    * @param ce module specification
    * @return IStatus
    */
   private IStatus validateSdkIdAttribute(Element ce) {
      IStatus status = Status.OK_STATUS;
      Element modulesElement = (Element)ce.getParentNode();
      if(modulesElement != null && "modules".equals(modulesElement.getNodeName())) {
         Element sdkElement = (Element)modulesElement.getParentNode();
         if(sdkElement != null && "sdk".equals(sdkElement.getNodeName())) {
            // From here the DOM path repeats the extension path: empty sdkId fails first, then a
            // reference equal to the holder's own id fails.
            String refSdkId = ce.getAttribute("sdkId");
            status = validateAttributeNotEmpty(refSdkId, Messages.SdkModuleValidator_module_sdk_id_empty);
            if(status.isOK()) {
               String sdkId = SDKHeader.makeId(sdkElement.getAttribute("name"), sdkElement.getAttribute("version"));
               if(sdkId.equals(refSdkId)) {
                  return ValidationStatus.error(NLS.bind(Messages.SdkModuleValidator_module_refers_to_holder_sdk, 
                                                                                     ce.getAttribute("id"), sdkId));
               }
            }
         }
      }
      return status;
   }
}
