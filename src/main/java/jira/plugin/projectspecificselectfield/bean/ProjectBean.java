/*
 * Holds a project's key and name for JAXB, which reads and writes the two fields directly under
 * the elements key and name; the getters and setters only pass values through.
 */
package jira.plugin.projectspecificselectfield.bean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "project")
@XmlAccessorType(XmlAccessType.FIELD)
public class ProjectBean
{

    @XmlElement(name = "key")
    private String key;

    @XmlElement(name = "name")
    private String name;

    public String getKey()
    {
        return key;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }
}
