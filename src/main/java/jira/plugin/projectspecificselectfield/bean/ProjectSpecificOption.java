/*
 * JAXB bean for one option of a project-specific select field, carrying its value, numeric id,
 * sequence position and disabled flag, all bound by field access.
 */
package jira.plugin.projectspecificselectfield.bean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "option")
@XmlAccessorType(XmlAccessType.FIELD)
public class ProjectSpecificOption
{

    @XmlElement(name = "value")
    private String value;

    /**
     * Primitive int, so an unset id is written as 0 and is never omitted.
     */
    @XmlElement(name = "id")
    private int id;

    /**
     * Boxed Long; while it is null the element is left out of the output.
     */
    @XmlElement(name = "sequence")
    private Long sequence;

    @XmlElement(name = "disabled")
    private Boolean disabled;

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    /**
     * Returns the boxed flag, which is null until it is set.
     */
    public Boolean isDisabled()
    {
        return disabled;
    }

    public void setDisabled(Boolean disabled)
    {
        this.disabled = disabled;
    }

    public Long getSequence()
    {
        return sequence;
    }

    public void setSequence(Long sequence)
    {
        this.sequence = sequence;
    }
}
