/*
 * Stand-in for the JDK 8 internal DNS name service, which is gone since JDK 9. It answers the one
 * call the project makes, a reverse lookup, through java.net.InetAddress.
 */
package sun.net.spi.nameservice.dns;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class DNSNameService {

	public String getHostByAddr(byte[] addr) throws UnknownHostException {
		// Unlike the JDK service, this gives the address text instead of throwing when no name is
		// found.
		return InetAddress.getByAddress(addr).getCanonicalHostName();
	}
}
