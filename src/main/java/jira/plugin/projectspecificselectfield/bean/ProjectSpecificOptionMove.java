/*
 * JAXB bean describing a requested move of an option, holding a reference string "after" and a
 * Position value; both public fields are bound directly.
 */
package jira.plugin.projectspecificselectfield.bean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "option")
@XmlAccessorType(XmlAccessType.FIELD)
public class ProjectSpecificOptionMove
{

    @XmlElement(name = "after")
    public String after;

    @XmlElement(name = "position")
    public Position position;
    
    /**
     * JAXB writes and reads these constants by name, so renaming a constant changes the accepted
     * values.
     */
    public static enum Position
    {
        Earlier, Later, First, Last;
    };
}
