/*
 * Lays out flash and RAM for the cores of one processor, whose project contexts share a single
 * memory range placed back to back in list order. onInit gives a core its start address: the
 * processor base plus the sizes of all cores before it. onEdit resizes one core, shifts the start
 * of every later core by the size difference, and fits the request into the processor total,
 * shrinking it when needed. The auto-start project context also receives the recalculated unused
 * amount.
 */
package com.elnerix.s32ds.cross.wizard.handler;

import com.elnerix.s32ds.cross.core.model.DefaultParameterHandler;
import com.elnerix.s32ds.cross.core.model.MemoryUtil;
import com.elnerix.s32ds.cross.core.model.ModelUtil;
import com.elnerix.s32ds.cross.core.model.context.AbstractContext;
import com.elnerix.s32ds.cross.core.model.context.CProjectContext;
import com.elnerix.s32ds.cross.core.model.context.ChangeResult;
import com.elnerix.s32ds.cross.core.model.context.ContextChange;
import com.elnerix.s32ds.cross.core.model.context.ExecutableContext;
import com.elnerix.s32ds.cross.core.model.context.ProcessorContext;
import com.elnerix.s32ds.cross.core.model.data.CoreData;
import com.elnerix.s32ds.cross.core.model.data.ProcessorData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MemorySizeHandler extends DefaultParameterHandler {
    @Override
    public ChangeResult onInit(final String tag, final Object newValue,
            final AbstractContext context) {

        // Non-executable contexts are declined, and tags other than flashSize and ramSize are
        // approved without changes.
        if (!(context instanceof ExecutableContext)) {
            return ChangeResult.createDeclined();
        }
        ExecutableContext coreContext = (ExecutableContext) context;
        
        if ("flashSize".equals(tag)) {
            return getInitChanges(coreContext, "flashSize", "flashStart");
        } else if ("ramSize".equals(tag)) {
            return getInitChanges(coreContext, "ramSize", "ramStart");
        }
        
        return ChangeResult.createApproved();
    }


    @Override
    public ChangeResult onEdit(final String tag, final Object newValue,
            final AbstractContext context) {

        if (!(context instanceof ExecutableContext)) {
            return ChangeResult.createDeclined();
        }
        ExecutableContext coreContext = (ExecutableContext) context;
        
        if ("flashSize".equals(tag)) {
            return getEditChanges(newValue, coreContext, "flashSize", "flashStart", "flashSizeMin");
        } else if ("ramSize".equals(tag)) {
            return getEditChanges(newValue, coreContext, "ramSize", "ramStart", "ramSizeMin");
        }
        
        return ChangeResult.createApproved();
    }
    
    /**
     * Example: a base start of 0x1000 and earlier cores of size 0x200 and 0x300 give this core a
     * start of 0x1500. If the core is not among the processor's cores, nothing changes.
     */
    protected ChangeResult getInitChanges(ExecutableContext coreContext, String sizeTag, String startTag) {
        
        CoreData core = coreContext.getCoreNature();
        ProcessorData processor = core.getProcessor();
        ProcessorContext processorContext = coreContext.getParent();
        long startOffset = processor.getLongValue(startTag);
        
        String unusedValue = MemoryUtil.calculateUnused(sizeTag, coreContext.getParent().getProcessor(), coreContext.getParent().isExecutable()); 
        String unusedTag = sizeTag.equals("flashSize") ? "flashUnused" : "ramUnused";  

        // calculate start address
        for (int i=0; i<processor.getCores().size(); i++) {
            if (core.equals(processor.getCores().get(i))) {
                ContextChange c = new ContextChange(coreContext, startTag);
                c.addValue(startTag, startOffset);
                // Only the auto-start project context records the unused value computed for the
                // processor.
                if(coreContext.equals(processorContext.getAutoStartProjectContext())) {
                    c.addValue(unusedTag, unusedValue);
                }
                return new ChangeResult(Arrays.asList(c));
            } else {
                startOffset += processor.getCores().get(i).getLongValue(sizeTag);
            }
        }
        return ChangeResult.createApproved();
    }

    protected ChangeResult getEditChanges(final Object newValue, ExecutableContext coreContext, String sizeTag, String startTag, String minimalTag) {
                
        List<ContextChange> result = new ArrayList<ContextChange>();
        CoreData core = coreContext.getCoreNature();
        ProcessorData processor = core.getProcessor();
        ProcessorContext processorContext = coreContext.getParent();
        
        // collect needed processor data 
        // current changed core memory offset
        long allMemorySize = processor.getLongValue(sizeTag);
        // An inactive core is treated as asking for size 0, whatever value was entered.
        long newCoreMemorySize = coreContext.isActive() 
                ? ModelUtil.parseLong(newValue.toString()) 
                        : 0;
        long oldCoreMemorySize = coreContext.getLongValue(sizeTag);
        long currentCoreMemorySize = coreContext.getLongValue(sizeTag);
        // This is positive when the core grows, and it is added to the start of every context
        // after the edited one.
        long coreMemorySizeOffset = newCoreMemorySize - currentCoreMemorySize;
        boolean affected = false;
        long futureProcessorSize = 0;
        long oldProcessorSize = 0;
        // Contexts before the edited one keep their start, the edited one gets the new size, and
        // those after it are shifted. Both totals sum every context; the future total uses the new
        // size in place of the old one.
        for (CProjectContext pc : processorContext.getProjectContexts()) {
            if (pc.equals(coreContext)) {
                affected = true;
                oldProcessorSize += pc.getLongValue(sizeTag);
                ContextChange c = new ContextChange(pc, sizeTag);
                c.addValue(sizeTag, newCoreMemorySize);
                result.add(c);
                futureProcessorSize += newCoreMemorySize;
            } else {
                if (affected) {
                    long oldStart = pc.getLongValue(startTag);
                    long newStart = oldStart + coreMemorySizeOffset;
                    ContextChange c = new ContextChange(pc, sizeTag);
                    c.addValue(startTag, newStart);
                    result.add(c);
                    oldProcessorSize += pc.getLongValue(sizeTag);
                    futureProcessorSize += pc.getLongValue(sizeTag);
                } else {
                    oldProcessorSize += pc.getLongValue(sizeTag);
                    futureProcessorSize += pc.getLongValue(sizeTag);
                }
            }
        }
        boolean approve = futureProcessorSize <= allMemorySize;  
        // When the request overflows but the current layout fits, the size is clamped to the room
        // left. Example: total 1000, current sum 900 with this core at 300, request 500. The
        // future sum is 1100, the allowed size is 1000 - 900 + 300 = 400, and the recursive call
        // with 400 fills the range exactly and is approved.
        if (!approve && (oldProcessorSize <= allMemorySize)) {
            long allowedOffset = allMemorySize - oldProcessorSize;
            long allowedSize = allowedOffset + oldCoreMemorySize;
            if (allowedSize > 0) {
                return getEditChanges(allowedSize, coreContext, sizeTag, startTag, minimalTag);
            } else {
                // With no room left, the core's size is set to 0 and no start addresses are
                // shifted.
                ContextChange change = new ContextChange(coreContext, sizeTag);
                change.addValue(sizeTag, 0);
                return new ChangeResult(Arrays.asList(change));
            }
        } else {
            if (approve) {
                String unusedValue = MemoryUtil.calculateUnused(sizeTag, coreContext.getParent(), coreContext.getCoreNature(), newCoreMemorySize);
                updateWithUnusedValue(unusedValue, processorContext.getAutoStartProjectContext(), sizeTag, result);
                return new ChangeResult(result);
            } else {
                // A layout that already exceeded the total before this edit is rejected outright.
                return new ChangeResult(false);
            }
        }
    }
    
    /**
     * Adds the unused value to the change already aimed at the main project context (the last such
     * change in the list), or appends a new change for it, so that context does not get two
     * separate entries.
     */
    private void updateWithUnusedValue(String unusedValue, CProjectContext mainProjectContext, String sizeTag, List<ContextChange> result) {
        String unusedTag = sizeTag.equals("flashSize") ? "flashUnused" : "ramUnused";
        ContextChange unusedChange = null;
        for (ContextChange c:result) {
            if (mainProjectContext != null && mainProjectContext.equals(c.getContext())) {
                unusedChange = c;
            }
        }
        if (unusedChange == null) {
            unusedChange = new ContextChange(mainProjectContext, unusedTag);
            result.add(unusedChange);
        }
        unusedChange.addValue(unusedTag, unusedValue);
    }
}
