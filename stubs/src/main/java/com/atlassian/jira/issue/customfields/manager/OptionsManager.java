// Stand-in for Jira: the options of select fields, per field config; option ids are unique in the host.
package com.atlassian.jira.issue.customfields.manager;

import com.atlassian.jira.issue.customfields.option.Option;
import com.atlassian.jira.issue.customfields.option.Options;
import com.atlassian.jira.issue.customfields.option.OptionsImpl;
import com.atlassian.jira.issue.fields.config.FieldConfig;

import java.util.HashMap;
import java.util.Map;

public class OptionsManager {

    private final Map<FieldConfig, OptionsImpl> options = new HashMap<>();
    private long nextOptionId = 10000;

    /** Inserts a new option at the sequence given (the end at most). */
    public Option createOption(FieldConfig fieldConfig, Long parentOptionId, Long sequence, String value) {
        OptionsImpl configOptions = (OptionsImpl) getOptions(fieldConfig);
        Option option = new Option(nextOptionId++, value);
        configOptions.add((int) Math.min(sequence, configOptions.size()), option);
        configOptions.renumber();
        return option;
    }

    public void enableOption(Option option) {
        option.setDisabled(false);
    }

    public void disableOption(Option option) {
        option.setDisabled(true);
    }

    /**
     * Removes only this option; Jira also deletes its child options.
     */
    public void deleteOptionAndChildren(Option option) {
        for (OptionsImpl configOptions : options.values()) {
            if (configOptions.remove(option)) {
                configOptions.renumber();
            }
        }
    }

    public Options getOptions(FieldConfig fieldConfig) {
        return options.computeIfAbsent(fieldConfig, config -> new OptionsImpl());
    }
}
