/*
 * Holds one field context for JAXB, which reads the fields directly: an id, a name and a list of
 * projects written as repeated projects elements.
 */
package jira.plugin.projectspecificselectfield.bean;

import java.util.List;
import java.util.Vector;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "context")
@XmlAccessorType(XmlAccessType.FIELD)
public class ContextBean
{

    @XmlElement(name = "id")
    private Long id;

    @XmlElement(name = "name")
    private String name;

    @XmlElement(name = "projects")
    private List<ProjectBean> associatedProjects = new Vector<ProjectBean>();

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public List<ProjectBean> getAssociatedProjects()
    {
        return associatedProjects;
    }

    public void setAssociatedProjects(List<ProjectBean> associatedProjects)
    {
        this.associatedProjects = associatedProjects;
    }
}
