package com.elnerix.s32ds.cross.sdk.internal.hook;

import com.elnerix.s32ds.cross.sdk.IExtendedPath;
import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.Messages;
import com.elnerix.s32ds.cross.sdk.SDKSupportPlugin;
import com.elnerix.s32ds.cross.sdk.SdkAttachStatusHandler;
import com.ralvelor.s32ds.cle.ide.sdk.core.SDKResourcesHandler;
import com.ralvelor.s32ds.ext.rcp.statushandlers.RcpStatusHandlers;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.Map;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

/**
 * ProcessorExpertFileAdjuster
 * <br>
 * This class handles the processing of a Processor Expert file.
 */
public class ProcessorExpertFileAdjuster 
{
   /**
    * Names of some XML elements from PEx file.
    *
    */
   private static final String[] PE_FILE_REPLACEMENT_HOLDERS = { "Options","CPU","Bean"};
   
   /**
    * Map that holds the replacement values for the Processor Expert File.
    */
   private Map<String,String> pexReplacementValues;
   
   /**
    * Adjusts the processor expert file defined in the SDK, according to the user input.
    * @param sdk reference to an SDK object
    * @param project reference to an Eclipse project
    * @param pexValues new replacement values for the PEx file
    * @param isAutoReplace indicates if the replacement of the PEx file should happen automatically (without user confirmation)
    */
   public IStatus adjustProcessorExpertFile(ISDK sdk, IProject project, Map<String,String> pexValues, boolean isAutoReplace)
   {
      // Returns CANCEL_STATUS after logging an error when the project is closed or missing, so the
      // SDK is never looked up for such a project.
      IStatus status;
      if(!project.isAccessible())
      {
         SDKSupportPlugin.error(NLS.bind(Messages.ProcessorExpertFileAdjuster_error_project_inaccessible, 
                                                             project.getName()), null); 
         return Status.CANCEL_STATUS;
      }
      // Kept in a field so replaceValues can read it; each call overwrites the values of the
      // previous one.
      this.pexReplacementValues = pexValues;
      // Only the first path with extension "pe" that is copied and not an override is used; any
      // later matches are ignored.
      IExtendedPath pexFileEP = Stream.of(sdk.getRoot().get(3)).filter(
         f -> f.getFileExtension().equals("pe") && f.isCopy() && !f.isOverride()).findFirst().orElse(null);
      if(pexFileEP == null)
      {
         SDKSupportPlugin.error(Messages.ProcessorExpertFileAdjuster_error_pex_file_null, null);
         return Status.CANCEL_STATUS;
      }
      // A null target and a target that does not exist both end in the warning branch below.
      IFile pexFile = SDKResourcesHandler.INSTANCE.getTargetFile(pexFileEP,sdk,project);
      if(pexFile != null && pexFile.exists())
      {
         boolean isProcess = true;
         // The user is asked only when auto-replace is off; a refusal leaves the file untouched
         // and returns CANCEL_STATUS.
         if (!isAutoReplace) {
            isProcess = showConfirmMessage("SDK Attach Confirmation", 
                        NLS.bind(Messages.ProcessorExpertFileAdjuster_confirmation_message, pexFile.getName()));
         }
         if(isProcess)
         {
            status = processFile(pexFile.getLocationURI());
         } 
         else
         {
            status = Status.CANCEL_STATUS;
         }
      }
      else
      {
         // A missing target file is logged as a warning, not an error, yet the result is still
         // CANCEL_STATUS.
         SDKSupportPlugin.log(new Status(IStatus.WARNING, 
              SDKSupportPlugin.getUniqueIdentifier(), 
              Messages.ProcessorExpertFileAdjuster_error_pex_file_not_found));
         status = Status.CANCEL_STATUS;
      }
      return status;
   }
   
   /**
    * Returns the processor expert file defined in the SDK definition (XML file).
    * @param sdk reference to an SDK object
    * @param project reference to an Eclipse project
    * @return an IFile reference to the SDK Processor Expert file
    */
   public IFile getProcessorExpertFile(ISDK sdk, IProject project)
   {
      if(!project.isAccessible())
      {
         SDKSupportPlugin.error(NLS.bind(Messages.ProcessorExpertFileAdjuster_error_project_inaccessible, 
                                                          project.getName()), null);
         return null;
      }
      final IExtendedPath sdkPExFile = Stream.of(sdk.getRoot().get(3)).filter(
         f -> f.getFileExtension().equals("pe") && f.isCopy() && !f.isOverride()).findFirst().orElse(null);
      if(sdkPExFile == null)
      {
         return null;
      }
      return SDKResourcesHandler.INSTANCE.getTargetFile(sdkPExFile,sdk,project);
   }
   
   /**
    * Modifies the content of the processor expert file according to user preferences.
    * @param fileUri uri of the pex file 
    * @return IStatus
    */
   private IStatus processFile(URI fileUri)
   {
      // The file is fully parsed before it is reopened for writing below; FileOutputStream
      // truncates it on open, so this order must stay.
      try(BufferedInputStream bis = new BufferedInputStream(new FileInputStream(new File(fileUri))))
      {
         DocumentBuilderFactory factory =
            DocumentBuilderFactory.newInstance();
         // external entities are not resolved
         factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
         factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         DocumentBuilder dBuilder = factory.newDocumentBuilder();
         // DefaultHandler ignores warnings and recoverable errors, so they are not printed; fatal
         // errors still throw and end in the catch below.
         dBuilder.setErrorHandler(new DefaultHandler());
         Document document = dBuilder.parse(bis);

         Element peProjectRoot = document.getDocumentElement();
         // getElementsByTagName returns matching descendants at any depth in document order; the
         // root element itself is never included.
         for(String holder : PE_FILE_REPLACEMENT_HOLDERS)
         {
            replaceValues(peProjectRoot.getElementsByTagName(holder));
         }
         TransformerFactory transformerFactory = TransformerFactory.newInstance();
         Transformer transformer = transformerFactory.newTransformer();
         transformer.setOutputProperty(OutputKeys.METHOD, "xml");
         transformer.setOutputProperty(OutputKeys.INDENT, "yes");
         DOMSource source = new DOMSource(document);
         try(FileOutputStream fos = new FileOutputStream(new File(fileUri)))
         {
            StreamResult outputTarget = new StreamResult(fos);
            transformer.transform(source, outputTarget);
         }
      } 
      catch (Exception e)
      {
         // Any parse, I/O or transform failure is logged and reported as CANCEL_STATUS instead of
         // being thrown to the caller.
         SDKSupportPlugin.error(e);
         return Status.CANCEL_STATUS;
      } 
      return Status.OK_STATUS;
   }
   
   /**
    * Modifies elements that contain the original values with specified values from the map.
    * @param nodeList list of nodes
    */
   private void replaceValues(NodeList nodeList)
   {
      for(int i = 0; i < nodeList.getLength(); i++)
      {
         // Only direct children of each holder element are examined; text and comment nodes are
         // skipped by the instanceof check.
         NodeList childList = nodeList.item(i).getChildNodes();
         for(int j = 0; j < childList.getLength(); j++)
         {
            Node childNode = childList.item(j);
            if (childNode instanceof Element)
            {
               Element el = (Element) childNode;
               // The child's tag name is the map key; children with no entry, or mapped to null,
               // keep their content.
               final String replacementValue = pexReplacementValues.get(el.getNodeName());
               if(replacementValue != null)
               {
                  // Replaces the whole content of the element, nested elements included, with a
                  // single text node.
                  el.setTextContent(replacementValue);
               }
            }
         }
      }
   }
   
   /**
    * Displays a confirmation message.
    * @param title Title of the message
    * @param message Message to be displayed.
    * @return user confirmation.
    */
   private boolean showConfirmMessage(String title, String message) 
   {
      // Built as a WARNING status with the code the handler registered under the id below asks
      // the user about; the handler's return value carries the answer.
      IStatus s = new Status(IStatus.WARNING, SDKSupportPlugin.getUniqueIdentifier(),
            SdkAttachStatusHandler.CHECK_ATTACH_PRECONDITIONS, message, null);
      try 
      {
         final Object result = 
            RcpStatusHandlers.handleStatus("com.elnerix.s32ds.cross.sdk.support.sdkAttachStatusHandler", s, null);
         // Only a Boolean true counts as confirmation; null or any other result is treated as a
         // refusal.
         if(result instanceof Boolean && (Boolean) result == true)
         {
           return true;
         }  
         else
         {
           return false;
         }
      } catch (CoreException ce) 
      {
         // A handler failure is logged and treated as a refusal, so the file is not modified.
         SDKSupportPlugin.error(ce);
         return false;
      } 
   }
}
