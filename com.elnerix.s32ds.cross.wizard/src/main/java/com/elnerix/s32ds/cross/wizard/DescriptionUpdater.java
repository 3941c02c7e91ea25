/*
 * Fills an SWT Text with descriptions. For a processor configuration it shows the distinct
 * template descriptions of its core configurations, for a family data object its name and
 * description, and otherwise a fixed prompt.
 */
package com.elnerix.s32ds.cross.wizard;

import com.elnerix.s32ds.cross.core.model.context.CoreNatureConfiguration;
import com.elnerix.s32ds.cross.core.model.context.ProcessorConfiguration;
import com.elnerix.s32ds.cross.core.model.data.FamilyData;

import java.util.List;

import org.eclipse.swt.widgets.Text;

/**
 * Updates template descriptions.
 */
public class DescriptionUpdater {

    public static void updateDescription(Text descriptionText, ProcessorConfiguration pConfiguration) {
        // The widget's data remembers the last configuration shown, so passing the same one again
        // skips the rebuild.
        if (descriptionText.getData() != null && descriptionText.getData().equals(pConfiguration))
            return;
        descriptionText.setData(pConfiguration);
        if (pConfiguration == null) {
            descriptionText.setText("");
            return;
        }
        List<CoreNatureConfiguration> cConfigurations = pConfiguration.getCoreNatureConfigurations();
        StringBuilder sb = new StringBuilder();
        for (CoreNatureConfiguration cConfiguration : cConfigurations) {
            String description = cConfiguration.getTemplate().getDescription();
            // Skips empty descriptions and any that already occur as a substring of the text built
            // so far. For example, "Blink" is skipped once "Blinky LED" has been added.
            if (description.isEmpty() || sb.toString().contains(description))
                continue;
            // A blank line separates the descriptions.
            sb.append(description).append("\n\n");
        }
        descriptionText.setText(sb.toString());
    }

    /**
     * Unlike the other overload, this one does not record the data, so each call rewrites the
     * text.
     */
    public static void updateDescription(Text text, FamilyData data) {
        if (data == null) {
            text.setText("");
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("Family: ").append(data.getName()).append('\n');
        sb.append(data.getDescription()).append("\n-------------\n");
        text.setText(sb.toString());
    }

    public static void setDefaultDescription(Text text) {
        text.setText("Please specify processor type.");
    }
}
