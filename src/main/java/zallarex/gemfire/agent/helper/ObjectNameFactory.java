package zallarex.gemfire.agent.helper;

import zallarex.mgmt.jmx.annotation.JMXMBean;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * Builds an MBean's ObjectName from the @JMXMBean on its class or interfaces: the domain, and the
 * annotation's name or, when that is empty, the MBean's own name.
 */
public class ObjectNameFactory {

	public interface ObjectNameResolver {
		String getName();
	}

	public static ObjectName createObjectName(Object mbean) throws MalformedObjectNameException {
		JMXMBean annotation = mbean.getClass().getAnnotation(JMXMBean.class);
		// The class's own annotation wins; otherwise the first annotated interface in
		// getInterfaces order is used.
		for (Class<?> type : mbean.getClass().getInterfaces()) {
			if (annotation == null) {
				annotation = type.getAnnotation(JMXMBean.class);
			}
		}
		if (annotation == null) {
			throw new MalformedObjectNameException(mbean.getClass().getName() + " has no @JMXMBean");
		}
		String name = annotation.name();
		// An empty name stays empty when the MBean is not an ObjectNameResolver.
		if (name.length() == 0 && mbean instanceof ObjectNameResolver) {
			name = ((ObjectNameResolver) mbean).getName();
		}
		// quote escapes the name, so commas, colons or quotes in it keep the ObjectName valid.
		return new ObjectName(annotation.domain(), "name", ObjectName.quote(name));
	}
}
