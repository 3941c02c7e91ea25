package com.elnerix.s32ds.cross.sdk.internal.validation;

import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Element;

/**
 * Input String format validator for SDK header
 * @see IValidator
 * 
 */
public class SDKHeaderValidator implements IValidator {

   /**
    * Input String format validator for SDK name.
    */
   private IValidator sdkNameValidator;

   /**
    * Input String format validator for SDK version.
    */
   private IValidator sdkVersionValidator;
   
   /**
    * Input String format validator for SDK Target Folder Name.
    */
   private IValidator sdkTargetFolderNameValidator;
   
   /**
    * Input String format validator for SDK base path.
    */
   private IValidator sdkBasePathValidator;

   /**
    * Input String format validator for SDK symbols.
    */
   private IValidator sdkSymbolsValidator;

   /**
    * Class constructor.
    */
   public SDKHeaderValidator() {
      this.sdkNameValidator = new SDKNameValidator();
      this.sdkVersionValidator = new SDKVersionValidator();
      this.sdkTargetFolderNameValidator = new SdkTargetFolderNameValidator();
      this.sdkBasePathValidator = new SdkBasePathValidator();
      this.sdkSymbolsValidator = new SdkSymbolsValidator();
   }

   /* (non-Javadoc)
    * @see org.eclipse.core.databinding.validation.IValidator#validate(java.lang.Object)
    */
   @Override
   public IStatus validate(Object value) {
    // Accepts either an extension-registry element or a DOM element; anything else, null included,
    // is an error.
    if (value instanceof IConfigurationElement) {
      return validateAttributes((IConfigurationElement) value);
    } else if (value instanceof Element) {
      return validateAttributes((Element) value);
    }
    return ValidationStatus.error("Unexpected input");
   }

   /**
    * Input String format validator for SDK header.
    * @param value IConfigurationElement
    * @return IStatus
    */
   private IStatus validateAttributes(IConfigurationElement value ) {
      IConfigurationElement ce = (IConfigurationElement) value;
      // Checks stop at the first failure, so the order name, version, basePath, targetFolderName,
      // symbols decides which message appears.
      IStatus status = this.sdkNameValidator.validate(ce.getAttribute("name"));
      if(status.isOK()) {
         status = this.sdkVersionValidator.validate(ce.getAttribute("version"));
      }
      if(status.isOK()) {
         status = this.sdkBasePathValidator.validate(ce.getAttribute("basePath"));
      }
      if(status.isOK()) {
         status = this.sdkTargetFolderNameValidator.validate(ce.getAttribute("targetFolderName"));
      }
      if(status.isOK()) {
         status = validateSymbols(ce.getAttribute("symbols"));
      }
      return status;
   }

   /**
    * Input String format validator for SDK header.
    * @param value Element
    * @return IStatus
    */
   private IStatus validateAttributes(Element value) {
      // This DOM form checks no targetFolderName attribute, unlike the extension-element form; DOM
      // getAttribute returns "" for a missing attribute, not null.
      Element ce = (Element) value;
      IStatus status = this.sdkNameValidator.validate(ce.getAttribute("name"));
      if(status.isOK()) {
         status = this.sdkVersionValidator.validate(ce.getAttribute("version"));
      }
      if(status.isOK()) {
         status = this.sdkBasePathValidator.validate(ce.getAttribute("basePath"));
      }
      if(status.isOK()) {
         status = validateSymbols(ce.getAttribute("symbols"));
      }
      return status;
   }
   
   /**
    * Validates each sdk symbol.
    * @param symbols list of the defined symbols
    * @return IStatus
    */
   private IStatus validateSymbols(String symbols) 
   {
      IStatus status = Status.OK_STATUS;
      // A null attribute means no symbols and passes.
      if(symbols == null)
      {
         return Status.OK_STATUS;
      }
      // Symbols are comma-separated and each is trimmed, e.g. "A=1, B" is checked as "A=1" then
      // "B"; the first failing symbol's status is returned.
      final String[] symbolList = symbols.split(",");
      for(String symbol : symbolList)
      {
         status = this.sdkSymbolsValidator.validate(symbol.trim());
         if(!status.isOK())
         {
            return status;
         }
      }
      return status;
   }
}
