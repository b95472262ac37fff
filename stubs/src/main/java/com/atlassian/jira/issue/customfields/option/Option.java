// Stand-in for Jira: an option of a select field.
package com.atlassian.jira.issue.customfields.option;

public class Option {

    private final Long optionId;
    private String value;
    private Long sequence;
    private Boolean disabled = Boolean.FALSE;

    public Option(Long optionId, String value) {
        this.optionId = optionId;
        this.value = value;
    }

    public Long getOptionId() {
        return optionId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Long getSequence() {
        return sequence;
    }

    public void setSequence(Long sequence) {
        this.sequence = sequence;
    }

    public Boolean getDisabled() {
        return disabled;
    }

    public void setDisabled(Boolean disabled) {
        this.disabled = disabled;
    }

    /** Options live in memory: nothing more to store. */
    public void store() {
    }
}
