/*
 * Holds shared string keys and integer selectors for configuring the GemFire messaging classes; it
 * contains only constants. The message.* names are looked up both in per-message header maps and
 * in the messenger's own properties. The remaining names are property, header or attribute keys
 * read by other classes.
 */
package zallarex.messaging.gemfire;

public class GemfireConstants {

    /**
     * Selectors passed to getTransportObject; GemfirePublisher passes POK_REGION and expects a
     * Region array back.
     */
    public static final int POK_DISTRIBUT_SYSTEM = 0;
    public static final int POK_CACHE = 1;
    public static final int POK_REGION = 2;
    
    // Property Names
    public static final String PROPNAME_MESSAGE_KEY = "message.key"; 
    /**
     * GemfirePublisher copies every String header key starting with this prefix into the callback
     * given with each region put, so the message.callback.* names below travel with the data.
     */
    public static final String PROPNAME_MESSAGE_CALLBACK_PREFIX = "message.callback.";
    public static final String PROPNAME_TRANSFORMER = "transformer"; 
    public static final String PROPNAME_KEY_TRANSFORMER = "key.transformer";
    public static final String PROPNAME_REGISTER_INTEREST_REGEX = "registerInterestRegex"; 
    public static final String PROPNAME_REGISTER_INTEREST = "registerInterest";
    public static final String PROPNAME_CHECK_ON_SUBSCRIBED_DATA = "checkOnSubscribedData";
    public static final String PROPNAME_IS_BULK_PUBLISH = "isBulkPublish";
    /**
     * GemfirePublisher compares this value case-insensitively with PROPVALUE_LOAD_TYPE_DYNAMIC; a
     * dynamic load type lets it be built without a configured target region.
     */
    public static final String PROPNAME_LOAD_TYPE = "loadType";
    public static final String PROPVALUE_LOAD_TYPE_FILE = "file";
    public static final String PROPVALUE_LOAD_TYPE_DYNAMIC = "dynamic";
	/**
	 * Header entry naming a region to publish to, looked up by name in place of the first
	 * configured region.
	 */
	public static final String PROPNAME_TARGET_REGION = "targetRegion";
	public static final String PROPNAME_IS_LOCAL_QUERY_KEY="isLocalQuery";
	public static final String PROPNAME_OQL = "oql";
	public static final String PROPNAME_APP_CONFIG_FILE = "app-config-file-new";
	public static final String PROPNAME_GEMFIRE_REGION_PROVIDER = "gemfire-region-provider";
	public static final String PROPNAME_QUERY_HINT_REGION = "QueryHint";
	public static final String PROPNAME_PUB_HINT_REGION = "PubHint";
	public static final String PROPNAME_REQUEST = "request";
	public static final String PROPNAME_ENABLE_OQL_NORMALIZE = "enableOQLNormalize";
	/**
	 * GemfirePublisher sets the username and ipaddress entries on every put, replacing any
	 * same-named values that came from headers or properties.
	 */
	public static final String PROPNAME_MESSAGE_CALLBACK_USERNAME = "message.callback.username";
	public static final String PROPNAME_MESSAGE_CALLBACK_IPADDRESS = "message.callback.ipaddress";
	public static final String PROPNAME_MESSAGE_CALLBACK_COB_PROPAGATE = "message.callback.cob_propagate";
	public static final String PROPNAME_MESSAGE_CALLBACK_IGNORE_CREATE = "message.callback.ignore_create";
    public static final String PROPNAME_KEYSTORE = "security-keystore";
    public static final String PROPNAME_SECURITY_USERNAME = "security-username";
    public static final String PROPNAME_SECURITY_PASSWORD = "security-password";
    /**
     * GemfirePublisher adds this entry to the callback only while it is in a started batch job.
     */
    public static final String PROPNAME_MESSAGE_CALLBACK_JOBID = "message.callback.jobID";
    public static final String PROPNAME_MESSAGE_CALLBACK_MODEL = "message.callback.model";
    
    //Batch Job Start/End control process ID
    public static final String BATCH_JOB_START = "START";
    public static final String BATCH_JOB_END = "END";
    
    //Start/End control attributes
    public static final String BATCH_JOB_ATTR_SRCSYS = "srcSys";
    public static final String BATCH_JOB_ATTR_REGNC = "regnC";
    public static final String BATCH_JOB_ATTR_CONTRIBSYS = "contribSys";
    public static final String BATCH_JOB_ATTR_CONTRIBTYP = "contribTyp";
    public static final String BATCH_JOB_ATTR_DATAVALTYP = "dataValTyp";
    public static final String BATCH_JOB_ATTR_DATAVAL = "dataVal";
    public static final String BATCH_JOB_ATTR_DSPREGNNM = "dSPRegnNm";
    
    //Server security parameter
    public static final String PROPNAME_SERVER_SECURITY_WORKSPACE = "security-server-workspace";
    public static final String PROPNAME_SERVER_SECURITY_PROPERTY_SETTING = "security-server-property-setting";
    public static final String PROPNAME_SERVER_SECURITY_XML_FILE = "security-server-auth-xml";
    public static final String PROPNAME_SERVER_SECURITY_FUNCTIONALIDS = "security-server-functionalids";
    public static final String PROPNAME_SERVER_SECURITY_PRIVATE_KEYSTORE   = "security-server-keystorepath";
    
    public static final String PROPNAM_JDBC_CMD_RREGION_FACTORY = "cmd-region-factory";

}
