// Stand-in for Jira: the options of one field config; every move leaves the sequences 0..n-1 in list order.
package com.atlassian.jira.issue.customfields.option;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class OptionsImpl extends ArrayList<Option> implements Options {

    public void renumber() {
        for (int i = 0; i < size(); i++) {
            get(i).setSequence((long) i);
        }
    }

    @Override
    public Option getOptionById(Long optionId) {
        for (Option option : this) {
            if (option.getOptionId().equals(optionId)) {
                return option;
            }
        }
        return null;
    }

    /**
     * This stub ignores parentOptionId and returns the first option with that value at any level,
     * unlike Jira, which only looks among the options under that parent.
     */
    @Override
    public Option getOptionForValue(String value, Long parentOptionId) {
        for (Option option : this) {
            if (option.getValue().equals(value)) {
                return option;
            }
        }
        return null;
    }

    @Override
    public void setValue(Option option, String value) {
        option.setValue(value);
    }

    @Override
    public void enableOption(Option option) {
        option.setDisabled(false);
    }

    @Override
    public void disableOption(Option option) {
        option.setDisabled(true);
    }

    @Override
    public void moveToStartSequence(Option option) {
        remove(option);
        add(0, option);
        renumber();
    }

    @Override
    public void moveToLastSequence(Option option) {
        remove(option);
        add(option);
        renumber();
    }

    /** Puts each option given at its new position; the others keep their order in the positions left. */
    @Override
    public void moveOptionToPosition(Map<Integer, Option> positionsToOptions) {
        Option[] moved = new Option[size()];
        removeAll(positionsToOptions.values());
        for (Map.Entry<Integer, Option> entry : positionsToOptions.entrySet()) {
            moved[Math.max(0, Math.min(entry.getKey(), moved.length - 1))] = entry.getValue();
        }
        for (int i = 0; i < moved.length; i++) {
            if (moved[i] == null) {
                moved[i] = remove(0);
            }
        }
        addAll(Arrays.asList(moved));
        renumber();
    }
}
