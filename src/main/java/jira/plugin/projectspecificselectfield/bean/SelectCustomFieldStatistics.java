/*
 * Collects per-option usage counts of a select custom field for one project, plus a none count,
 * and exposes each as a rounded percentage of the total. Adding an option statistic or setting the
 * none count recomputes every percentage string. The total is derived on each call by summing the
 * none count and all option counts. Percentages reflect the state at the last add or setCountNone
 * call, so changing the count of an option already in the list has no effect until
 * calculatePercentage runs again.
 */
package jira.plugin.projectspecificselectfield.bean;

import java.util.List;
import java.util.Vector;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Usage statistics of the options of a (select)customfield
 *
 */
@XmlRootElement(name = "statistics")
@XmlAccessorType(XmlAccessType.FIELD)
public class SelectCustomFieldStatistics
{

    /**
     * Written under the element name "key" while holding a project id.
     */
    @XmlElement(name = "key")
    private Long projectId;

    @XmlElement(name = "id")
    private String customFieldId;

    @XmlElement(name = "name")
    private String customFieldName;

    @XmlElement(name = "options")
    private List<SelectOptionStatistics> selectOptionStatistics = new Vector<SelectOptionStatistics>();

    @XmlElement(name = "countnone")
    private long countNone;

    @XmlElement(name = "percentagenone")
    private String percentageNone;

    @XmlElement(name = "jqlnone")
    private String jqlEncodedForNone;

    public String getJqlEncodedForNone()
    {
        return jqlEncodedForNone;
    }

    public void setJqlEncodedForNone(String jqlEncodedForNone)
    {
        this.jqlEncodedForNone = jqlEncodedForNone;
    }

    public Long getProjectId()
    {
        return projectId;
    }

    public void setProjectId(Long projectId)
    {
        this.projectId = projectId;
    }

    /**
     * Returns the live list, so options added through it skip percentage recalculation.
     */
    public List<SelectOptionStatistics> getAllSelectOptionStatistics()
    {
        return selectOptionStatistics;
    }

    public void addSelectOptionStatistics(SelectOptionStatistics selectOptionStatistics)
    {
        this.selectOptionStatistics.add(selectOptionStatistics);

        calculatePercentage();
    }

    /**
     * Each percentage is count / total * 100, rounded to the nearest integer and suffixed with %.
     * For example, counts 3 and 1 with none 0 give 75% and 25%, while three counts of 1 give 33%
     * each, so the figures need not sum to 100. A zero total makes the float division NaN, which
     * Math.round turns into 0, so the result is 0%.
     */
    public void calculatePercentage()
    {
        for (SelectOptionStatistics tmpSelectOptionStatistics : selectOptionStatistics)
        {
            tmpSelectOptionStatistics.setPercentage(Math.round((((float) tmpSelectOptionStatistics.getCount() / (float) getCountAll()) * 100)) + "%");
        }
        percentageNone = Math.round((((float) getCountNone() / (float) getCountAll()) * 100)) + "%";
    }

    public long getCountNone()
    {
        return countNone;
    }

    public void setCountNone(long countNone)
    {
        this.countNone = countNone;
        calculatePercentage();
    }

    public String getPercentageNone()
    {
        return percentageNone;
    }

    /**
     * Sums afresh on each call, so calculatePercentage recomputes it once per option inside its
     * loop.
     */
    public long getCountAll()
    {
        long tmpCountAll = countNone;
        for (SelectOptionStatistics tmpSelectOptionStatistic : selectOptionStatistics)
        {
            tmpCountAll += tmpSelectOptionStatistic.getCount();
        }
        return tmpCountAll;
    }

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

}
