/*
 * JAXB bean written as an error element holding a map from keys to error texts; the constructor
 * seeds it with a single entry.
 */
package jira.plugin.projectspecificselectfield.bean;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "error")
@XmlAccessorType(XmlAccessType.FIELD)
public class ErrorMessage
{
    
    /**
     * Empty before the constructor body runs, so a new instance holds exactly one entry.
     */
    @XmlElement(name = "errors")
    private Map<String,String> errors = new HashMap<String,String>();

    public ErrorMessage(String key, String error)
    {
        this.errors.put(key, error);
    }
    
}
