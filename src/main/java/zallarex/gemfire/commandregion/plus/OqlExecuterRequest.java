/*
 * Serializable request carrying an OQL query and the options that shape its reply. These say
 * whether to list details, which no-argument method renders each entry, whether to return raw
 * results, and how many detail entries to list. Fields are written after the superclass state in a
 * fixed order, and the OQL_EXECUTE_TYPE tag pairs the request with OqlExecuterHandler.
 */
package zallarex.gemfire.commandregion.plus;

import com.gemstone.gemfire.DataSerializable;
import com.gemstone.gemfire.DataSerializer;
import com.gemstone.gemfire.Instantiator;

import zallarex.gemfire.commandregion.command.CmdRequest;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class OqlExecuterRequest extends CmdRequest {
	private static final long serialVersionUID = 1L;
	static {
		// Id 4607 identifies this class on the wire and must be registered on any member that
		// reads it.
		Instantiator.register(new Instantiator(OqlExecuterRequest.class, 4607) {
			public DataSerializable newInstance() {
				return new OqlExecuterRequest();
			}
		}, false);
	}
	
	public final static String REQUEST_TYPE="OQL_EXECUTE_TYPE";
	private String oql;
	private boolean showDetail;
	private String readableMethod;
	//直接返回结果，而不是其他
	private boolean returnResultDirectly;
	//默认只返回1000条结果
	private int returnSize=1000;
	
	public OqlExecuterRequest() {
		this.setRequestType(REQUEST_TYPE);
		this.setNonNativeClient(false);
	}
	
	public OqlExecuterRequest(String oql,boolean showDetail,String readableMethod) {
		this.setRequestType(REQUEST_TYPE);
		this.setNonNativeClient(false);
		this.oql = oql;
		this.showDetail=showDetail;
		this.readableMethod=readableMethod;
	}
	
	/**
	 * Same as the three-argument form, plus the flag that makes the handler return the raw result
	 * list instead of a result form.
	 */
	public OqlExecuterRequest(String oql,boolean showDetail,String readableMethod,boolean returnResultDirectly) {
		this.setRequestType(REQUEST_TYPE);
		this.setNonNativeClient(false);
		this.oql = oql;
		this.showDetail=showDetail;
		this.readableMethod=readableMethod;
		this.returnResultDirectly=returnResultDirectly;
	}
	
	
	public int getReturnSize() {
		return returnSize;
	}

	public void setReturnSize(int returnSize) {
		this.returnSize = returnSize;
	}

	public String getOql() {
		return oql;
	}
	
	public void setOql(String oql) {
		this.oql = oql;
	}


	public boolean isShowDetail() {
		return showDetail;
	}

	public void setShowDetail(boolean showDetail) {
		this.showDetail = showDetail;
	}

	public String getReadableMethod() {
		return readableMethod;
	}

	public void setReadableMethod(String readableMethod) {
		this.readableMethod = readableMethod;
	}

	public boolean isReturnResultDirectly() {
		return returnResultDirectly;
	}

	public void setReturnResultDirectly(boolean isListResultSet) {
		this.returnResultDirectly = isListResultSet;
	}

	/**
	 * Order must mirror toData: oql, showDetail, readableMethod, returnResultDirectly, then
	 * returnSize. Changing one side alone shifts every later field.
	 */
	public void fromData(DataInput input) throws IOException,
			ClassNotFoundException {
		super.fromData(input);
		oql = DataSerializer.readString(input);
		showDetail =DataSerializer.readPrimitiveBoolean(input);
		readableMethod =DataSerializer.readString(input);
		returnResultDirectly=DataSerializer.readPrimitiveBoolean(input);
		returnSize=DataSerializer.readPrimitiveInt(input);
	}
	
	public void toData(DataOutput output) throws IOException {
		super.toData(output);
		DataSerializer.writeString(oql,output);
		DataSerializer.writePrimitiveBoolean(showDetail, output);
		DataSerializer.writeString(readableMethod,output);
		DataSerializer.writePrimitiveBoolean(returnResultDirectly, output);
		DataSerializer.writePrimitiveInt(returnSize, output);
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer("\nOqlExecuterRequest");
		buffer.append("oql: " + oql + "\n");
		buffer.append("readable method: " + readableMethod + "\n");
		return buffer.toString();
	}
}
