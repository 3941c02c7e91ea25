/*
 * Keeps each coprocessor's enable flag and graph-enable flag consistent while the project wizard
 * is edited. Both callbacks first resolve the coprocessor slave through getCoProcessor, and they
 * return null when the tag does not refer to one. onInit seeds both flags from the coprocessor's
 * default and clears the ISP static sequencer. onEdit works out the graph flag, updates the ISP
 * static sequencer, switches on the other coprocessor when one is switched off, and puts all
 * values into a single ContextChange. A per-handler map, filled by isGraphEnabled, keeps the graph
 * setting while a coprocessor is disabled so it can be restored later.
 */
package com.elnerix.s32ds.cross.wizard.handler;

import com.elnerix.s32ds.cross.core.model.DefaultParameterHandler;
import com.elnerix.s32ds.cross.core.model.Parameter;
import com.elnerix.s32ds.cross.core.model.ParameterType;
import com.elnerix.s32ds.cross.core.model.context.AbstractContext;
import com.elnerix.s32ds.cross.core.model.context.CProjectMasterContext;
import com.elnerix.s32ds.cross.core.model.context.ChangeResult;
import com.elnerix.s32ds.cross.core.model.context.ContextChange;
import com.elnerix.s32ds.cross.core.model.data.CoreNatureData;
import com.elnerix.s32ds.cross.core.model.data.CoreNatureSlaveData;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class CoProcessorHandler extends DefaultParameterHandler {
    
    /**
     * Tags are matched by substring through contains, replace and split, so one tag such as
     * apuCoProcessorGraphEnable matches several of these constants at once.
     */
    private static final String CO_PROCESSOR_TAG = "CoProcessor";
    private static final String CO_PROCESSOR_ENABLE_TAG = "CoProcessorEnable";
    private static final String APU_CO_PROCESSOR_TAG = "apuCoProcessor";
    private static final String SEQUENCER_ENABLE_TAG = "SequencerEnable";
    private static final String ISP_CO_PROCESSOR_STATIC_SEQUENCER_ENABLE_TAG = "ispCoProcessorStaticSequencerEnable";
    private static final String ISP_CO_PROCESSOR_TAG = "ispCoProcessor";
    private static final String 
        ISP_CO_PROCESSOR_GRAPH_ENABLE_TAG = "ispCoProcessorGraphEnable";
    private static final String ENABLE_TAG = "Enable";
    private static final String GRAPH_ENABLE_TAG = "GraphEnable";
    
    // map of user settings
    private final Map<String, Boolean> processorGraphEnableMap 
        = new HashMap<String, Boolean>();

    @Override
    public ChangeResult onInit(final String tag, final Object newValue, 
    		final AbstractContext context) {
        CoreNatureSlaveData coProcessor = getCoProcessor(tag, context);
        if (coProcessor == null) {
            return null;
        }
        
        // compute coprocessor prefix without the "Enable"/"GraphEnable" suffix
        String id = tag.contains(GRAPH_ENABLE_TAG) 
        		? tag.replace(GRAPH_ENABLE_TAG, "") : 
        			tag.replace(ENABLE_TAG, "");
        
        // GraphEnable is tested first because stripping only Enable would leave
        // apuCoProcessorGraph. With that order, both apuCoProcessorGraphEnable and
        // apuCoProcessorEnable give id apuCoProcessor, so either tag initialises the same pair of
        // keys.
        ContextChange change = new ContextChange(context, id + ENABLE_TAG);
        change.addValue(id + ENABLE_TAG, coProcessor.isEnabledByDefault());
        change.addValue(id + GRAPH_ENABLE_TAG, coProcessor.isEnabledByDefault());
        change.addValue(ISP_CO_PROCESSOR_STATIC_SEQUENCER_ENABLE_TAG, false);
       
        return new ChangeResult(Arrays.asList(change));
    }

    @Override
    public ChangeResult onEdit(final String tag, final Object newValue, 
    		final AbstractContext context) {
        CoreNatureSlaveData coProcessor = getCoProcessor(tag, context);
        if (coProcessor == null) {
            return null;
        }
        String id = tag.contains(GRAPH_ENABLE_TAG) 
        		? tag.replace(GRAPH_ENABLE_TAG, "") : 
        			tag.replace(ENABLE_TAG, "");
        ContextChange change = new ContextChange(context, id + ENABLE_TAG);
        // This is read before the change is applied, so it is the stored enable state and not
        // newValue. The graph flag can end up true only if the coprocessor was already enabled in
        // the context.
        boolean isCoProcEnabled = context.getBooleanValue(id + ENABLE_TAG);
        // newValue must be a non-null Boolean; anything else fails the cast or the unboxing.
        boolean coProcessorEnabled = (Boolean) newValue;
        boolean graphEnabled = isGraphEnabled(coProcessorEnabled, 
                coProcessor, context, id + GRAPH_ENABLE_TAG, id + ENABLE_TAG);
        
        graphEnabled = isCoProcEnabled && graphEnabled;
        
        // set graph value, based on coprocessor state, user action...
        change.addValue(id + GRAPH_ENABLE_TAG, graphEnabled);
        
        // ISP coprocessor disabled --> update static sequencer
        
        if (tag.contains(ISP_CO_PROCESSOR_GRAPH_ENABLE_TAG) || 
                tag.contains(ISP_CO_PROCESSOR_TAG)) {
            // Every tag containing ispCoProcessor gets here. When the new value is false, the
            // static sequencer takes the computed graph value.
            if (!coProcessorEnabled) {            
                change.addValue(ISP_CO_PROCESSOR_STATIC_SEQUENCER_ENABLE_TAG, 
                        graphEnabled);
            }
        }
        
        // sequencer change --> if ISP graph disabled --> update static sequencer
        
        if (tag.contains(SEQUENCER_ENABLE_TAG)) {
            // For sequencer tags, the ISP graph flag is read from the context. The static
            // sequencer is forced off only when that graph is off; otherwise it is left as it is.
            graphEnabled = context.getBooleanValue(ISP_CO_PROCESSOR_GRAPH_ENABLE_TAG);
            if (!graphEnabled) {
                change.addValue(ISP_CO_PROCESSOR_STATIC_SEQUENCER_ENABLE_TAG, graphEnabled);
            }
        }
                
        // when one coprocessor is disabled, enable the other one
        if (!coProcessorEnabled && tag.contains(CO_PROCESSOR_ENABLE_TAG)) {
            String coProcessor_tag = null;
            // Example: disabling apuCoProcessorEnable gives id apuCoProcessor, so
            // ispCoProcessorEnable is set to true. Ids other than the two known coprocessors add
            // nothing.
            if (APU_CO_PROCESSOR_TAG.equalsIgnoreCase(id)) {
                coProcessor_tag = ISP_CO_PROCESSOR_TAG;  
            } else if (ISP_CO_PROCESSOR_TAG.equalsIgnoreCase(id)) {
                coProcessor_tag = APU_CO_PROCESSOR_TAG;  
            }
            
            if (coProcessor_tag != null) {
                change.addValue(coProcessor_tag + ENABLE_TAG, !coProcessorEnabled);
            }
        }
    
        // APU graph setting follows the new value
        if (APU_CO_PROCESSOR_TAG.equalsIgnoreCase(id)) {
            // For the APU, this adds the graph key a second time, with the raw new value, after
            // the value computed above.
            change.addValue(id + GRAPH_ENABLE_TAG, (Boolean) newValue);
        }
        return new ChangeResult(Arrays.asList(change));
    }

    
    // ------------------------------------------------------------------------>
    // Private methods
    
    private CoreNatureSlaveData getCoProcessor
    (final String tag, final AbstractContext context) {
        // The slave is resolved only when the parameter's referenced type is tagged coProcessor
        // and the context is a CProjectMasterContext; in every other case the result is null. The
        // slave id is the text before CoProcessor, so apuCoProcessorEnable yields apu.
        Parameter parameter = context.getParameter(tag);
        ParameterType refParameterType = 
                parameter.getType().getRefParameterType();
        if ((refParameterType != null) && 
                (refParameterType.getTag().equals("coProcessor"))
                && (context instanceof CProjectMasterContext)) {
            CoreNatureData coreNature = ((CProjectMasterContext) context).getCoreNature();
            if (tag.contains(CO_PROCESSOR_TAG)) {
                String[] split = tag.split(CO_PROCESSOR_TAG);
                CoreNatureSlaveData coProcessor = coreNature.getSlave(split[0]);
                return coProcessor;
            }
        }
        return null;
    }

    private boolean isGraphEnabled(final boolean coProcessorEnabled, 
            final CoreNatureSlaveData coProcessor, 
            final AbstractContext context,
            final String paramGraph,
            final String paramCoProc) {
        // The result starts from the new enable value and changes only when both parameters exist
        // and are visible. Enabling restores the graph value saved under the parent's id and keeps
        // true if nothing was saved. Disabling stores the current graph value and returns false.
        boolean graphEnabled = coProcessorEnabled;
        
        Parameter graphEnabledParameter = context.getParameter(paramGraph);
        Parameter coProcessorEnabledParameter = context.getParameter(paramCoProc);
        
        if (coProcessorEnabledParameter!=null && coProcessorEnabledParameter.isVisible() &&
        		graphEnabledParameter!=null && graphEnabledParameter.isVisible())
        {	
            // coProcessor is enabled --> retrieve user saved graph value 
            if (coProcessorEnabled) {
                Boolean b = processorGraphEnableMap.get(coProcessor.getParent().getId());
                graphEnabled = (b != null) ? b : graphEnabled;
            } 
            else {   // coProcessor is disabled --> save current graph value
                processorGraphEnableMap.put(coProcessor.getParent().getId(), 
                        context.getBooleanValue(paramGraph));
            }
        }
        return graphEnabled;
    }
}
