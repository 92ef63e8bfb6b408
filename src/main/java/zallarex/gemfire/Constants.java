/*
 * Resolves facts about the host and JVM once, in a static initializer, and publishes them as
 * public static fields: local IP address, user name, process id, an environment label and a
 * reverse-DNS host name. The user name comes from a chain of fallbacks that differs between
 * Windows and other systems, and ends by running whoami and then id as child processes. For each
 * child the caller reads stdout while a helper thread started by getInputStream drains stderr into
 * the log, and closeProcessStreams releases the pipes afterwards. All of this runs the first time
 * the class is initialized.
 */
package zallarex.gemfire;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.log4j.Logger;

import sun.net.spi.nameservice.dns.DNSNameService;

public class Constants {
    public static Logger logger = Logger.getLogger(Constants.class);

	public static String HOST =null;	
	public static String HOSTFQDN=null;
	public static String UID=null;
	public static String PID=null;
	public static String ENV=null;
	public static String SHUTDOWN_HOOKER="ShutdownHooker";
		
	static {
        try {
    		// If the local host cannot be resolved, this exception aborts class initialization, so
    		// every later use of Constants fails.
    		HOST = java.net.InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException ex) {
        		throw new RuntimeException("The IP address of this machine could not be determined!", ex);
        }
	      
	    String os = System.getProperty("os.name");
	    if(os != null && os.contains("Windows")) {
			UID = System.getenv("UID");
	    	
	    	if(UID == null) {
	    		UID = System.getProperty("user.name");
	    	}
	    }else {//for *nix
			UID = System.getProperty("user.name");
			if(UID == null) {
				UID = System.getenv("USER");
			}
			// Reached only when user.name and USER are both null. A failed run is logged and
			// leaves UID null, so the id fallback below is tried next.
			if(UID == null) {
		        BufferedReader br = null;
		        Process p = null;

			    try {
			    		String command = "/usr/bin/whoami";		
			        p = Runtime.getRuntime().exec(command);
			        br = new BufferedReader(new InputStreamReader(getInputStream(p)));
			        
			        UID = br.readLine();
			        
			        int retCode = p.waitFor();
			        logger.warn("Return code of whoami: " + retCode);
			    } catch (Exception ex) {
			       logger.warn("exception when running /usr/bin/whoami",ex);
			    } finally {
			        closeProcessStreams(p);
			    }
			}
			
			if(UID == null) {
		        BufferedReader br = null;
		        Process p = null;

			    try {
			    		String command = "/usr/bin/id";		
			        p = Runtime.getRuntime().exec(command);
			        br = new BufferedReader(new InputStreamReader(getInputStream(p)));
			        
			        UID = br.readLine();
			        if(UID != null) {
			        	// id prints for example "uid=1000(name) gid=...". Splitting on spaces
			        	// keeps "uid=1000(name)", and the substring after "(" without the last
			        	// character gives "name".
			        	UID=UID.split(" ")[0];
			        }
			        if(UID != null) {
			        	UID=UID.substring(UID.indexOf("(") + 1, UID.length() - 1);
			        }
			        
			        int retCode = p.waitFor();
			        logger.warn("Return code of id: " + retCode);
			    } catch (Exception ex) {
			       logger.warn("exception when running /usr/bin/id",ex);
			    } finally {
			        closeProcessStreams(p);
			    }
			}
	    }

	    PID=getPid();
	    ENV=getEnv();
	    
	    // Stays null when the reverse lookup fails, because getHostNameFQDN swallows every
	    // exception.
	    HOSTFQDN=getHostNameFQDN();
	}
	
	private static String getHostNameFQDN() {
		String hostNameFQDN=null;
		try {			
			DNSNameService service = new DNSNameService();

			hostNameFQDN=service.getHostByAddr(
					InetAddress.getLocalHost().getAddress());
		}catch (Exception ex) {
		}
		
		return hostNameFQDN;
	}

	/**
	 * A null process, as when exec throws before p is assigned, is a no-op. Errors from closing a
	 * stream are ignored.
	 */
	private static void closeProcessStreams(Process p) {
        if (p == null)
            return;

        Closeable stream;

        stream = p.getErrorStream();
        if (stream != null)
            try {
				stream.close();
			} catch (IOException e) {
			}

        stream = p.getInputStream();
        if (stream != null)
            try {
				stream.close();
			} catch (IOException e) {
			}

        stream = p.getOutputStream();
        if (stream != null)
            try {
				stream.close();
			} catch (IOException e) {
			}
    }
    
    /**
     * Returns stdout untouched after starting a thread that logs each stderr line. This keeps a
     * child that writes a lot to stderr from stalling on a full pipe while the caller reads
     * stdout.
     */
    private static InputStream getInputStream(final Process p) {
        final java.io.InputStream output = p.getInputStream();

        Thread t = new Thread(new Runnable() {
            public void run() {
            	    BufferedReader reader=null;
		        try {
		            String line = null;
		            reader = new BufferedReader(new java.io.InputStreamReader(p.getErrorStream()));
		            while ((line = reader.readLine()) != null) {
		            	logger.error("<ERROR>>>>" + line);
		            }
		        } catch (Exception e) {
		            logger.error("",e);
		        } finally {
		        		if(reader != null) {
		        			try {
							reader.close();
						} catch (IOException e) {
						}
		        		}
		        }
            }
        });
        t.start();

        return output;
    }	

	/**
	 * The runtime bean's name is commonly "pid@host", so the part before "@" is kept: "4321@box"
	 * gives "4321".
	 */
	private static String getPid() {
    	RuntimeMXBean mxBean = ManagementFactory.getRuntimeMXBean();
    	String name="unknown";
    	if (mxBean != null) {
    		name = mxBean.getName().split("@")[0];
    	}
    	return name;
	}
	
	public static void main(String[] args) {
		System.out.println("HOST:"+HOST);
		System.out.println("HOSTFQDN:"+HOSTFQDN);		
		System.out.println("UID:"+UID);
		System.out.println("PID:"+PID);		
	}
	
    /**
     * An empty value counts as unset. With neither ENV nor env set, the label is INTG.
     */
    private static String getEnv() {
    	String env=System.getProperty("ENV");
    	if(env == null || env.length() <= 0) {
    		env=System.getProperty("env");
        	if(env == null || env.length() <= 0) {
        		env="INTG";
        	}
    	}

    	return env;
    }
}
