/*
 * Gathers one option's value, id, disabled flag, usage count, percentage text and encoded JQL
 * through setters, and JAXB writes them straight from the fields as an option element.
 */
package jira.plugin.projectspecificselectfield.bean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Usage statistics of one option of a (select)customfield
 *
 */
@XmlRootElement(name = "option")
@XmlAccessorType(XmlAccessType.FIELD)
public class SelectOptionStatistics
{

    @XmlElement(name = "value")
    private String value;

    @XmlElement(name = "id")
    private Long id;

    @XmlElement(name = "disabled")
    private Boolean disabled;

    /**
     * A primitive long, so an unset count is 0, unlike the boxed id and disabled flag, which stay
     * null until set.
     */
    @XmlElement(name = "count")
    private long count;

    @XmlElement(name = "percentage")
    private String percentage;

    /**
     * Written under the element name jql, not jqlEncoded.
     */
    @XmlElement(name = "jql")
    private String jqlEncoded;

    public void setValue(String value)
    {
        this.value = value;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public void setDisabled(Boolean disabled)
    {
        this.disabled = disabled;
    }

    /**
     * The count is the only value with a getter; the others leave the bean only through
     * serialization.
     */
    public long getCount()
    {
        return count;
    }

    public void setCount(long count)
    {
        this.count = count;
    }

    public void setPercentage(String percentage)
    {
        this.percentage = percentage;
    }

    public void setJqlEncoded(String jqlEncoded)
    {
        this.jqlEncoded = jqlEncoded;
    }
}
