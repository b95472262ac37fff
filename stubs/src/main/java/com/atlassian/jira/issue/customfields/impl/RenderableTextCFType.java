// Stand-in for Jira: a text field type that refuses texts longer than the validator's maximum.
package com.atlassian.jira.issue.customfields.impl;

import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;
import com.atlassian.jira.issue.customfields.persistence.CustomFieldValuePersister;
import com.atlassian.jira.issue.customfields.view.CustomFieldParams;
import com.atlassian.jira.issue.fields.TextFieldCharacterLengthValidator;
import com.atlassian.jira.issue.fields.config.FieldConfig;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.util.ErrorCollection;

public class RenderableTextCFType extends CustomFieldType {

    private final TextFieldCharacterLengthValidator textFieldCharacterLengthValidator;

    public RenderableTextCFType(CustomFieldValuePersister customFieldValuePersister, GenericConfigManager genericConfigManager,
            TextFieldCharacterLengthValidator textFieldCharacterLengthValidator, JiraAuthenticationContext authenticationContext) {
        // Only the length validator is kept; Jira's type also hands the persister and config
        // manager to its base class.
        this.textFieldCharacterLengthValidator = textFieldCharacterLengthValidator;
    }

    @Override
    public void validateFromParams(CustomFieldParams relevantParams, ErrorCollection errorCollectionToAddTo, FieldConfig config) {
        if (textFieldCharacterLengthValidator.isTextTooLong(relevantParams.getFirstValueForNullKey())) {
            errorCollectionToAddTo.addErrorMessage("The value is longer than "
                    + textFieldCharacterLengthValidator.getMaximumNumberOfCharacters() + " characters.");
        }
    }
}
