/*
 * Runs an OQL query from an OqlExecuterRequest against the local cache and reports the result in
 * one of two shapes. With returnResultDirectly set, it returns the raw result as a list. Otherwise
 * it returns an OqlExecuterResultForm holding the elapsed milliseconds and the result size. When
 * showDetail is set, that form also holds a numbered text listing built with the request's
 * readable method.
 */
package zallarex.gemfire.commandregion.plus;

import com.gemstone.gemfire.cache.query.Query;
import com.gemstone.gemfire.cache.query.QueryService;
import com.gemstone.gemfire.cache.query.SelectResults;

import zallarex.gemfire.commandregion.command.CmdRequest;
import zallarex.gemfire.commandregion.server.CmdServer;
import zallarex.gemfire.commandregion.server.handler.CmdRequestHandler;
import zallarex.gemfire.common.util.SerializationHelper;
import zallarex.messaging.gemfire.util.GemfireResourceRepo;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class OqlExecuterHandler implements CmdRequestHandler {
	private static final long serialVersionUID = 1L;
	private static Logger log=Logger.getLogger(OqlExecuterHandler.class);
	static {
		try {
			// Forces OqlExecuterRequest's static block to run, so its deserialization factory is
			// registered before any request arrives.
			Class.forName(OqlExecuterRequest.class.getName());
		} catch (ClassNotFoundException e) {
			throw new Error(e);
		}
	}

	public OqlExecuterHandler() {
	}

	public Serializable invoke(CmdRequest arequest) throws Throwable {
		OqlExecuterResultForm form=new OqlExecuterResultForm();
		OqlExecuterRequest request=(OqlExecuterRequest)arequest;
		String oql=request.getOql();
		boolean showDetail=request.isShowDetail();
		
		log.debug("execute oql, showdetail="+showDetail+", oql="+oql+", returnDrectly="+request.isReturnResultDirectly());
		QueryService queryService = GemfireResourceRepo.getCache().getQueryService();
		
		long start=System.currentTimeMillis();
		Query query = queryService.newQuery(oql);
		Object obj = query.execute();
		long end=System.currentTimeMillis();
		
		form.setUseTime(end-start);
		
		// A SelectResults reports its own size; any other single result object counts as 1.
		if(obj instanceof SelectResults){
			form.setResultSize(((SelectResults)obj).size());
		}else{
			form.setResultSize(1);
		}
		
		//直接返回结果给客户端，基本为listResultSet或者其他
		if(request.isReturnResultDirectly()){
			if(obj instanceof SelectResults){
				// Each element is cast to Serializable so the list can be returned, and an element
				// that is not Serializable fails here with ClassCastException.
				ArrayList<Serializable> list=new ArrayList<Serializable>();
				SelectResults rs=(SelectResults)obj;
				Iterator it=rs.iterator();
				while(it.hasNext()){
					list.add((Serializable)it.next());
				}
				return list;
			}else{
				//返回String
				ArrayList<String> list=new ArrayList<String>();
				list.add(obj.toString());
				return list;
			}
		}
		
		if(showDetail){
			StringBuffer sb=new StringBuffer("");
			if(obj instanceof SelectResults){		
				String readableMethod=request.getReadableMethod();
				// A null or empty name falls back to toString. A trailing "()" is cut so that
				// "getName()" becomes "getName", because getMethod takes only the bare name.
				if(readableMethod==null || "".equals(readableMethod))
					readableMethod="toString";
				
				if(readableMethod.endsWith("()")){
					readableMethod=readableMethod.substring(0,readableMethod.length()-2);
				}
				log.debug("readable method="+readableMethod);
				
				//查询结果迭代查看
				SelectResults rs=(SelectResults)obj;
				Iterator it=rs.iterator();
				int i=0;
				// A returnSize of zero or less means no limit. With the default of 1000 and 5000
				// results, only entries 1 to 1000 are listed.
				while(it.hasNext() && (request.getReturnSize()<=0 || i<request.getReturnSize())){
					Object entryValue=it.next();
					if(entryValue instanceof byte[]){
						// Byte-array entries are turned back into objects first, so the readable
						// method runs on the real value.
						entryValue=SerializationHelper.fromByteArray((byte[])entryValue);
					}
					try{
						Method method=entryValue.getClass().getMethod(readableMethod);
						if(method!=null){
							String str=""+method.invoke(entryValue);
							sb.append((i+1)+": "+str);
						}else{
							String str=entryValue.toString();
							sb.append((i+1)+": "+str);
						}				
					}catch(Exception e){
						// A method that is missing or that fails, for example
						// NoSuchMethodException from getMethod, falls back to the entry's own
						// string form.
						sb.append((i+1)+": "+entryValue);
					}
					
					sb.append("\r\n");
					i++;
				}
				
			}else{
				sb.append(obj.toString());
			}
			form.setDetail(sb.toString());
		}
		
		log.debug("oql query size="+form.getResultSize());
		return form;
	}

	@Override
	public void setCmdServer(CmdServer server) {
	}

	@Override
	public String getType() {
		return OqlExecuterRequest.REQUEST_TYPE;
	}
}
