/*
 * Merges the parameters of a context definition and its inserted parts into one ordered map keyed
 * by tag, and answers per-tag questions about it. The constructor sorts the parts by position and
 * feeds them in a fixed order, each batch with its own flags for moving to the front and for
 * overriding existing tags. The final map order then fixes the list of parameter types. Handlers
 * are looked up per tag with a shared default fallback, and getChangeResult routes init and edit
 * events through them.
 */
package com.elnerix.s32ds.cross.core.model.context;

import com.elnerix.s32ds.cross.core.Activator;
import com.elnerix.s32ds.cross.core.model.AffectType;
import com.elnerix.s32ds.cross.core.model.DefaultParameterHandler;
import com.elnerix.s32ds.cross.core.model.IParameterHandler;
import com.elnerix.s32ds.cross.core.model.Parameter;
import com.elnerix.s32ds.cross.core.model.ParameterType;
import com.elnerix.s32ds.cross.core.model.PositionType;
import com.elnerix.s32ds.cross.core.model.data.ObjectData;
import com.elnerix.s32ds.cross.core.model.registry.ContextDefinition;
import com.elnerix.s32ds.cross.core.model.registry.ContextPart;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the parameters and parameter handlers of a context, collected from the
 * context definition and the inserted context parts.
 */
public class ContextParameterManager {
    /**
     * Insertion order matters here: it becomes the order returned by getParameters and
     * getParameterTypes.
     */
    private Map<String, Parameter> parameterMap = new LinkedHashMap<>();
    /**
     * Filled only when the context is a project master context; for any other context every tag
     * resolves to the default handler.
     */
    private Map<String, IParameterHandler> handlerMap = new HashMap<>();
    private final List<ParameterType> parameterTypes = new ArrayList<>();
    private final AbstractContext context;
    private final ObjectData rootData;
    private final ContextDefinition contextDefinition;
    private final IParameterHandler defaultParameterHandler = new DefaultParameterHandler();

    public ContextParameterManager(final AbstractContext context, final ContextDefinition contextDefinition, final List<ContextPart> insertionParts,
            final ObjectData rootData) {

        this.context = context;
        this.rootData = rootData;
        this.contextDefinition = contextDefinition;

        List<ContextPart> topParts = new ArrayList<>();
        List<ContextPart> bottomParts = new ArrayList<>();
        List<ContextPart> centerParts = new ArrayList<>();
        // Any position other than TOP or BOTTOM, including null, counts as center.
        for (ContextPart part : insertionParts) {
            if (PositionType.TOP == part.getPositionType()) {
                topParts.add(part);
            }
            else if (PositionType.BOTTOM == part.getPositionType()) {
                bottomParts.add(part);
            }
            else {
                centerParts.add(part);
            }
        }

        // The call order sets precedence: center parts go in first and may override, the default
        // part moves to the front without overriding, top parts move to the very front and
        // override, the termination part only adds new tags, and bottom parts add and override in
        // place.
        initParameters(centerParts, false, true);
        initParameters(contextDefinition.getDefaultPart(), true, false);
        initParameters(topParts, true, true);
        initParameters(contextDefinition.getTerminationPart(), false, false);
        initParameters(bottomParts, false, true);

        // initialize parameterTypes
        for (Parameter ref : parameterMap.values()) {
            parameterTypes.add(ref.getType());
        }
    }

    public ObjectData getRootData() {
        return rootData;
    }

    public ContextDefinition getContextDefinition() {
        return contextDefinition;
    }

    public IParameterHandler getParameterHandler(final String tag) {
        IParameterHandler h = handlerMap.get(tag);
        return h != null ? h : defaultParameterHandler;
    }

    public List<ParameterType> getParameterTypes() {
        return Collections.unmodifiableList(parameterTypes);
    }

    public boolean containsParameter(final String tag) {
        return parameterMap.containsKey(tag);
    }

    public Parameter getParameter(final String tag) {
        return parameterMap.get(tag);
    }

    public Parameter getParameter(final ParameterType parameterType) {
        return parameterMap.get(parameterType.getTag());
    }

    public Collection<Parameter> getParameters() {
        return parameterMap.values();
    }

    public boolean isParameterEnabled(final String tag) {
        return getParameterHandler(tag).isEnabled(tag, context);
    }

    public boolean isParameterSingle(final String tag) {
        Parameter ref = parameterMap.get(tag);
        // Unknown tags report false here and in isParameterApplyAll, and getAffectType falls back
        // to ALL.
        return ref != null ? ref.isSingle() : false;
    }

    public boolean isParameterApplyAll(final String tag) {
        Parameter ref = parameterMap.get(tag);
        return ref != null ? ref.isApplyAll() : false;
    }

    public AffectType getAffectType(final String tag) {
        Parameter ref = parameterMap.get(tag);
        return ref != null ? ref.getAffectType() : AffectType.ALL;
    }

    protected ChangeResult getChangeResult(final String tag, final Object value, final boolean onInit) {
        IParameterHandler h = getParameterHandler(tag);
        try {
            ChangeResult result = onInit ? h.onInit(tag, value, context) : h.onEdit(tag, value, context);
            // A handler returning null counts as approval, while an exception is logged and turned
            // into a declined result instead of being thrown to the caller.
            if (result == null) {
                result = ChangeResult.createApproved();
            }
            return result;
        }
        catch (Exception e) {
            Activator.log(e);
        }
        return ChangeResult.createDeclined();
    }

    private void initParameters(final List<ContextPart> parts, final boolean first, final boolean replace) {
        for (int i = 0; i < parts.size(); i++) {
            // Only the first part of a list gets the caller's flags; later parts in the same list
            // neither move to the front nor override existing tags.
            boolean r = i == 0 ? replace : false;
            boolean f = i == 0 ? first : false;
            initParameters(parts.get(i), f, r);
        }
    }

    private void initParameters(final ContextPart part, final boolean first, final boolean replace) {
        Collection<Parameter> ps = part.getParameters();
        if (ps.isEmpty()) {
            return;
        }

        Collection<Parameter> toAdd = new ArrayList<>();
        // When the map is still empty, every parameter is taken whatever the replace flag says.
        if (!parameterMap.isEmpty()) {
            for (Parameter p : ps) {
                if (!replace && parameterMap.containsKey(p.getTag())) {
                    continue;
                }
                toAdd.add(p);
            }
        }
        else {
            toAdd.addAll(ps);
        }

        if (toAdd.isEmpty()) {
            return;
        }

        Map<String, Parameter> pMap = null;
        // Moving to the front works by copying the old entries, clearing, inserting the new ones
        // and then re-appending old tags that were not replaced; e.g. map {a,b} plus a part with
        // tags b and c gives {b,c,a} with the new b when replacing, and {c,a,b} otherwise.
        if (first) {
            pMap = new LinkedHashMap<>(parameterMap);
            parameterMap.clear();
        }

        boolean isProjectContext = context instanceof CProjectMasterContext;
        for (Parameter ref : toAdd) {
            // Without the front move, putting an existing tag keeps its old position while new
            // tags go to the end.
            parameterMap.put(ref.getTag(), ref);
            // The first handler registered for a tag wins; a later part that overrides the
            // parameter does not replace its handler.
            if (isProjectContext && ref.getHandler() != null && !handlerMap.containsKey(ref.getTag())) {
                handlerMap.put(ref.getTag(), ref.getHandler());
            }
        }

        if (pMap == null || pMap.isEmpty()) {
            return;
        }

        for (Map.Entry<String, Parameter> entry : pMap.entrySet()) {
            if (parameterMap.containsKey(entry.getKey())) {
                continue;
            }
            parameterMap.put(entry.getKey(), entry.getValue());
        }
    }
}
