package com.elnerix.s32ds.cross.core.model.context;

import com.elnerix.s32ds.cross.core.Activator;
import com.elnerix.s32ds.cross.core.model.ParameterType;
import com.elnerix.s32ds.cross.core.model.data.DataSet;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 *
 * This class contains change information for a new user interaction.&nbsp;
 * It holds the changed values and the changed {@link DataSet}s, keyed by tag. When a
 * {@link DataSet} is added, its default value is also added for the element tag unless a
 * value for that element tag is already present.&nbsp;
 *
 */
public class ContextChange {

    /**
     * Insertion order is kept for values and data sets. setElementTagMap is a HashMap, so
     * getDataSetTags and getDataSetElementTags have no defined order.
     */
    private final Map<String, Object> valueMap = new LinkedHashMap<>();
    private final Map<String, DataSet> dataSetMap = new LinkedHashMap<>();
    private final Map<String, String> setElementTagMap = new HashMap<>();

    private final AbstractContext context;
    private final String causeTag;

    /**
     * Create a ContextChange from current {@link AbstractContext context}
     * that has caused the user interaction.&nbsp;
     *
     * @param context {@link AbstractContext context} that has caused the change.
     * @param causeTag tag of the parameter that has caused the change.
     */
    public ContextChange(final AbstractContext context, final String causeTag) {
        super();
        this.context = context;
        this.causeTag = causeTag;
    }

    /**
     * This method returns current {@link AbstractContext context} whose tab has
     * been edited by user resulting to creation of this ContextChange.&nbsp;
     *
     * @return current {@link AbstractContext} of the user interaction
     *         that has generated the {@link ChangeResult} instance.
     */
    public AbstractContext getContext() {
        return context;
    }

    /**
     * This method returns the tag used as the id of the {@link ParameterType} to change for the
     * user interaction generated this change result.&nbsp;
     *
     * @return the tag that caused this change
     */
    public String getCauseTag() {
        return causeTag;
    }

    /**
     * Returns a map of tags, where the key is the data set tag and
     * the value is the data set element tag.
     *
     * @return map of tags
     */
    public Map<String, String> getSetElementTagMap() {
        // Returned directly rather than as a read-only view, so changes made through it alter
        // getDataSetTags and getDataSetElementTags.
        return setElementTagMap;
    }

    /**
     * Adds a {@link DataSet} to a collection of {@link DataSet}s
     * where the new generated collection, will have a new {@link DataSet}
     * element.&nbsp;
     *
     * @param dataSet the {@link DataSet} to modify
     */
    public void addDataSet(final DataSet dataSet) {
        if (dataSet == null) {
            Activator.logWarning("Trying to add null DataSet in ContextChange " + getCauseTag());
            return;
        }

        // A data set with a null default value is not recorded. Neither map changes and only a
        // warning is logged.
        if (dataSet.getDefaultValue() == null) {
            Activator.logWarning("Trying to add DataSet without elements in ContextChange " + getCauseTag());
            return;
        }

        // A second data set with the same tag replaces the first one, together with its element
        // tag.
        dataSetMap.put(dataSet.getTag(), dataSet);
        setElementTagMap.put(dataSet.getTag(), dataSet.getElementTag());

        // add inner value
        if (!valueMap.containsKey(dataSet.getElementTag())) {
            addValue(dataSet.getElementTag(), dataSet.getDefaultValue());
        }
    }

    /**
     * This method replaces the value, whose tag is given as first parameter
     * to be the second parameter. Null values are ignored.&nbsp;
     *
     * @param tag the tag of the value to change
     * @param value the value with which the previous value will be replaced
     */
    public void addValue(final String tag, final Object value) {
        // Null cannot clear an entry, so a null from getValue always means the tag is absent.
        if (value == null) {
            return;
        }
        valueMap.put(tag, value);
    }

    /**
     * Tells whether the current {@link #ContextChange} contains changes.&nbsp;
     *
     * @return <code>true</code> if it contains changes, <code>false</code> otherwise
     */
    public boolean hasChanges() {
        return (hasValueChanges() || hasDataSetChanges());
    }

    /**
     * This method may be used to check if a {@link #ContextChange} instance has performed changes in
     * its dataSet collections.&nbsp;
     *
     * @return <code>true</code> if there are any modifications in {@link DataSet} collections,
     *         <code>false</code> otherwise
     */
    public boolean hasDataSetChanges() {
        return !dataSetMap.isEmpty();
    }

    /**
     * This method may be used to check if a {@link #ContextChange} instance has modified
     * values.&nbsp;
     *
     * @return <code>true</code> if there are any modifications in the values,
     *         <code>false</code> otherwise
     */
    public boolean hasValueChanges() {
        return !valueMap.isEmpty();
    }

    /**
     * This method returns the collection of tags of modified values of the
     * current {@link ContextChange} object.&nbsp;
     *
     * @return the collection of the tags of values that have been modified
     */
    public Collection<String> getValueTags() {
        return valueMap.keySet();
    }

    /**
     * This method returns the collection of the tags of {@link DataSet}s that have been modified
     * and is included in the current {@link #ContextChange} object.&nbsp;
     *
     * @return the dataSet tags collection
     */
    public Collection<String> getDataSetTags() {
        // Read from setElementTagMap, not from dataSetMap. removeChange also clears
        // setElementTagMap, so tags removed there no longer appear here.
        return setElementTagMap.keySet();
    }

    /**
     * Returns the collection of the data set {@link DataSet} element tags that have been
     * modified and is included in the current {@link #ContextChange} object.
     *
     * @return the dataSet element tags collection
     */
    public Collection<String> getDataSetElementTags() {
        return setElementTagMap.values();
    }

    /**
     * This method returns the value for a tag.&nbsp;
     *
     * @param tag tag of the value to get
     * @return value for the tag
     */
    public Object getValue(final String tag) {
        return valueMap.get(tag);
    }

    /**
     * This method checks if a value with the given tag has been modified during the new
     * user interaction, which is packed in the current {@link #ContextChange}.&nbsp;
     *
     * @param tag tag of the value to check
     *
     * @return <code>true</code> if the value has been modified,
     *         <code>false</code> otherwise
     */
    public boolean contains(final String tag) {
        return valueMap.containsKey(tag);
    }

    /**
     * This method returns the {@link DataSet}s denoted by a context property tag.
     *
     * @param tag tag of the user interaction
     * @return the {@link DataSet} of the set tag found for the given tag
     */
    public DataSet getDataSet(final String tag) {
        // The lookup uses the set tag from ParameterType.findSetTag, not the given tag as it
        // stands.
        String setTag = ParameterType.findSetTag(tag);
        return dataSetMap.get(setTag);
    }

    /**
     * This method returns the complete map of the values that have been modified
     * and included in the current {@link ContextChange} object.&nbsp;
     *
     * @return the map of values that have been modified
     */
    public Map<String, Object> getValueMap() {
        return Collections.unmodifiableMap(valueMap);
    }

    /**
     * This method returns the complete map of the {@link DataSet}s that have been modified
     * and are included in the current {@link ContextChange} object.&nbsp;
     *
     * @return the map of {@link DataSet}s that have been modified
     */
    public Map<String, DataSet> getDataSetMap() {
        return Collections.unmodifiableMap(dataSetMap);
    }

    /**
     * This is a helper method that adds current {@link ContextChange} to the
     * {@link AbstractContext}. It is syntactic sugar for
     * {@link AbstractContext::addChange(final ContextChange contextChange)}.
     */
    public void applyChanges() {
        // Hands this change to the context given at construction.
        context.addChange(this);
    }

    /**
     * Removes a data set stored under either the element tag or the set tag, but a value only
     * under the element tag.
     */
    protected void removeChange(final String tag) {
        String elementTag = ParameterType.findElementTag(tag);
        String setTag = ParameterType.findSetTag(tag);
        dataSetMap.remove(elementTag);
        dataSetMap.remove(setTag);
        setElementTagMap.remove(elementTag);
        setElementTagMap.remove(setTag);
        valueMap.remove(elementTag);
    }

    protected void removeChanges(final Collection<String> tagsToRemove) {
        for (String tag : tagsToRemove) {
            removeChange(tag);
        }
    }

    /**
     * The first change in iteration order with a non-null value wins. Returns null when no change
     * has the tag or the collection is empty. A null collection throws NullPointerException.
     */
    public static Object getValue(final String tag, final Collection<ContextChange> changes) {
        ContextChange c;
        Object v;

        for (Iterator<ContextChange> i = changes.iterator(); i.hasNext();) {
            c = i.next();
            v = c.getValue(tag);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "ContextChange [valueMap=" + valueMap + ", dataSetMap=" + dataSetMap + ", setElementTagMap="
                + setElementTagMap + ", context=" + context + ", causeTag=" + causeTag + "]";
    }
}
