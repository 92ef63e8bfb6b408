/*
 * Wraps a query payload for a command reply, choosing SyncResult for non-native clients and
 * NativeSyncResult for the rest; metadata is attached only when it is non-null.
 */
package zallarex.gemfire.queryengine.dynamicresult;

import zallarex.gemfire.commandregion.command.CmdRequest;

import java.util.ArrayList;

public class DynamicResultFactory {
	public static DynamicResult<?> createResult(CmdRequest request, ArrayList<?> payload) {
		return createResult(request, payload, null);
	}

	public static DynamicResult<?> createResult(CmdRequest request, ArrayList<?> payload, ArrayList<String> metaData) {
		DynamicResult<?> dResult = request.isNonNativeClient() ? new SyncResult(payload) : new NativeSyncResult(payload);
		if (metaData != null) {
			dResult.setMetaData(metaData);
		}
		return dResult;
	}
}
