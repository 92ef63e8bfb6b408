/*
 * Declares the JMX management interface of the command region admin agent. Annotations give the
 * domain, the attribute names and the roles allowed for each member. Setters and handler
 * registration are limited to admin, the getters also allow support and operator, and the two list
 * operations allow admin and support.
 */
package zallarex.gemfire.commandregion.plus;

import zallarex.mgmt.jmx.annotation.JMXAttribute;
import zallarex.mgmt.jmx.annotation.JMXMBean;
import zallarex.mgmt.jmx.annotation.JMXOperation;
import zallarex.mgmt.jmx.annotation.JMXParameter;
import zallarex.mgmt.jmx.annotation.JMXSecurity;

import java.util.List;
import java.util.Map;

@JMXMBean(domain = "GFI_Gemfire_CMDRegion", name = "", description ="Command Region Admin MBean")
public interface CmdAdminAgentMBean {
	
    /**
     * Each getter and setter pair shares one alias, which is also the name of the CMDConstants
     * field that CmdAdminAgent reads or writes.
     */
    @JMXSecurity(role = "admin")
    @JMXAttribute(alias = "COMMAND_STATISTIC_ENABLED")
    public void setStatisticEnable(boolean is);

    @JMXSecurity(role = "admin, support, operator")
    @JMXAttribute(alias = "COMMAND_STATISTIC_ENABLED")
    public boolean getStatisticEnable();

    @JMXSecurity(role = "admin")
    @JMXAttribute(alias = "COMMAND_PERFORMANCE_INDICATOR_ENABLED")
    public void setPerformanceIndicatorEnable(boolean is);

    @JMXSecurity(role = "admin, support, operator")
    @JMXAttribute(alias = "COMMAND_PERFORMANCE_INDICATOR_ENABLED")
    public boolean getPerformanceIndicatorEnable();

    @JMXSecurity(role = "admin")
    @JMXAttribute(alias = "COMMAND_STATISTIC_MAX_NUMBER")
    public void setStatisticMaxNum(int num);

    @JMXSecurity(role = "admin, support, operator")
    @JMXAttribute(alias = "COMMAND_STATISTIC_MAX_NUMBER")
    public int getStatisticMaxNum();

    /**
     * Returns one formatted text block per recent request held on the server side.
     */
    @JMXSecurity(role="admin, support")
    @JMXOperation(description = "list recents requests in the server side", impact = 0)
	public List<String> listRecentRequests() throws Throwable;
    
    @JMXSecurity(role="admin, support")
    @JMXOperation(description = "list handlers registered in the server side", impact = 0)
    public Map<String, String> listRegisteredHandler();

    /**
     * handlerClass must be a fully qualified class name that Class.forName can load in the server
     * JVM.
     */
    @JMXSecurity(role = "admin")
    @JMXOperation(description = "register handler", impact = 1)
    public boolean registerHandler(@JMXParameter(alias="handler class", description="full name of the handler class") String handlerClass) 
    		throws Exception;

    @JMXSecurity(role = "admin")
    @JMXOperation(description = "unregister handler", impact = 1)
	public boolean unregisterHandler(@JMXParameter(alias="handler type", description="the type of the handler") String type);
}
