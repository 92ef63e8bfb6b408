/*
 * Describes a cache snapshot command: an operation, a region, a file path and a list of mail
 * addresses, carried as a CmdRequest with request type CACHE_LOAD_SNAPSHOT_TYPE. It registers with
 * GemFire as id 4600, so the no-arg constructor can rebuild an instance, after which fromData
 * restores the inherited fields and then its own four.
 */
package zallarex.gemfire.commandregion.plus;

import com.gemstone.gemfire.DataSerializable;
import com.gemstone.gemfire.DataSerializer;
import com.gemstone.gemfire.Instantiator;

import zallarex.gemfire.commandregion.command.CmdRequest;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class CacheSnapshotRequest extends CmdRequest {
    private static final long serialVersionUID = 1L;
    
    static {
        Instantiator.register(
                new Instantiator(CacheSnapshotRequest.class, 4600) {
                    public DataSerializable newInstance() {
                            return new CacheSnapshotRequest();
                    }
                }, false);
    }
    
	/**
	 * These are operation keys for saving and loading a snapshot. The class itself never checks
	 * that operation matches either key.
	 */
	public static final String SAVE_SNAPSHOT_KEY = "SAVE_SNAPSHOT";
	public static final String LOAD_SNAPSHOT_KEY = "LOAD_SNAPSHOT";
    public static final String REQUEST_TYPE = "CACHE_LOAD_SNAPSHOT_TYPE"; 
	
	private String operation;
	private String region;
	private String path;
	private String[] mailList;

	
	/**
	 * Calls this() first, so the request type and the native-client flag are set before the fields
	 * are assigned.
	 */
	public CacheSnapshotRequest(String operation, String region,
			String path, String[] mailList) {
		this();
		this.operation=operation;
		this.region=region;
		this.path=path;
		this.mailList=mailList;
	}
	
	public CacheSnapshotRequest() {
        setRequestType(REQUEST_TYPE); 
		setNonNativeClient(false);
	}
	
    /**
     * Superclass fields come first on the wire, then operation, region, path and mailList, in the
     * same order toData writes them.
     */
    public void fromData(DataInput input) throws IOException, ClassNotFoundException {
        super.fromData(input);
        operation = DataSerializer.readString(input);
        region = DataSerializer.readString(input);
        path = DataSerializer.readString(input);
    	mailList = DataSerializer.readStringArray(input);
    }
    
    public void toData(DataOutput output) throws IOException {
        super.toData(output);
        DataSerializer.writeString(operation, output);
        DataSerializer.writeString(region, output);
        DataSerializer.writeString(path, output);
        DataSerializer.writeStringArray(mailList, output);
    }

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String[] getMailList() {
		return mailList;
	}

	public void setMailList(String[] mailList) {
		this.mailList = mailList;
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer("\nCacheSnapshotRequest");
		buffer.append("operation: " + this.operation + "\n");
		buffer.append("region: " + this.region + "\n");
		buffer.append("path: " + this.path + "\n");
		// Joins the addresses with commas, so {"a","b"} prints "email: a,b". A null list prints
		// "email: null", while an empty array falls to the else branch and prints the array
		// reference.
		if(this.mailList != null && mailList.length > 0) {
			buffer.append("email: ");
			for(int i = 0; i < mailList.length; i ++) {
				buffer.append(mailList[i]);
				if(i < mailList.length - 1) {
					buffer.append(",");
				}
			}
			buffer.append("\n");
		} else {
			buffer.append("email: " + this.mailList + "\n");
		}
		
		return buffer.toString();
	}

	/**
	 * Copies mailList into a new array, so changes to one request's array do not show in the
	 * clone. The strings themselves are shared.
	 */
	public Object clone() {
		CacheSnapshotRequest obj = (CacheSnapshotRequest)super.clone();
		
		if(this.mailList != null) {
			obj.mailList = new String[this.mailList.length];
			System.arraycopy(this.mailList, 0, obj.mailList, 0, this.mailList.length);
		}
		
		return obj;
	}
}
