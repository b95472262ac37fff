// Stand-in for Jira: the options of one field config, in sequence order.
package com.atlassian.jira.issue.customfields.option;

import java.util.List;
import java.util.Map;

public interface Options extends List<Option> {

    Option getOptionById(Long optionId);

    Option getOptionForValue(String value, Long parentOptionId);

    void setValue(Option option, String value);

    void enableOption(Option option);

    void disableOption(Option option);

    void moveToStartSequence(Option option);

    void moveToLastSequence(Option option);

    void moveOptionToPosition(Map<Integer, Option> positionsToOptions);
}
