/*
 * JAXB bean describing a custom field for XML or JSON output: its id, name, type, and two flags
 * for editability and multi-selection. Field access binds the private fields directly, so the
 * output names come from the annotations and not from the getters.
 */
package jira.plugin.projectspecificselectfield.bean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "customfield")
@XmlAccessorType(XmlAccessType.FIELD)
public class ProjectSpecificCustomField
{

    /**
     * Written as "id"; renaming the Java field leaves the output name unchanged.
     */
    @XmlElement(name = "id")
    private String customFieldId;

    @XmlElement(name = "name")
    private String customFieldName;

    @XmlElement(name = "type")
    private String customFieldType;
    
    /**
     * Boxed flags may be null, and JAXB then leaves the element out of the output.
     */
    @XmlElement
    private Boolean editable;

    @XmlElement
    private Boolean multiselect;

    
    
    // ----------------------- Getters and Setters ------------------------ \\

    public String getCustomFieldId()
    {
        return customFieldId;
    }

    public void setCustomFieldId(String customFieldId)
    {
        this.customFieldId = customFieldId;
    }

    public String getCustomFieldName()
    {
        return customFieldName;
    }

    public void setCustomFieldName(String customFieldName)
    {
        this.customFieldName = customFieldName;
    }

    /**
     * Returns the boxed value, so a caller that unboxes it gets a NullPointerException while the
     * flag is unset.
     */
    public Boolean isEditable()
    {
        return editable;
    }

    public void setEditable(Boolean editable)
    {
        this.editable = editable;
    }

    public Boolean getMultiselect()
    {
        return multiselect;
    }

    public void setMultiselect(Boolean multiselect)
    {
        this.multiselect = multiselect;
    }

    public String getCustomFieldType()
    {
        return customFieldType;
    }

    public void setCustomFieldType(String customFieldType)
    {
        this.customFieldType = customFieldType;
    }
}
