package jira.plugin.projectspecificselectfield;

import net.java.ao.Entity;
import net.java.ao.Preload;

/**
 * Preload makes every column load with the entity. The query columns PROJECT_ID, CUSTOM_FIELD_ID
 * and DISABLED follow from these accessor names, so renaming one changes its column.
 */
@Preload
public interface SelectOption extends Entity
{

    /**
     * The custom field it belongs to.
     *
     * @return The id of the custom field the option belongs to.
     */
    public Long getCustomFieldId();

    /**
     * @param customFieldId The id of the custom field the option belongs to.
     */
    public void setCustomFieldId(Long customFieldId);

    /**
     * The project it belongs to.
     *
     * @return The id of the project the option belongs to.
     */
    public Long getProjectId();

    /**
     * @param projectId The id of the project the option belongs to.
     */
    public void setProjectId(Long projectId);

    /**
     * The value the option represents.
     */
    public String getOptionValue();

    /**
     * @param optionValue The value the option should represent.
     */
    public void setOptionValue(String optionValue);

    /**
     * Whether this option is excluded.
     *
     * @return Whether the option is disabled.
     */
    public boolean isDisabled();

    /**
     * @param disabled Whether the option is disabled.
     */
    public void setDisabled(boolean disabled);

}
