/*
 * A SyncResult variant whose static block registers it with GemFire's Instantiator, so a receiving
 * side can rebuild it through the protected no-argument constructor.
 */
package zallarex.gemfire.queryengine.dynamicresult;

import com.gemstone.gemfire.DataSerializable;
import com.gemstone.gemfire.Instantiator;

import java.util.ArrayList;

public class NativeSyncResult<T> extends SyncResult<T> {

  private static final long serialVersionUID = 1L;

  static {
    Instantiator.register(new Instantiator(NativeSyncResult.class, 4503) {
      @Override
      public DataSerializable newInstance() {
        return new NativeSyncResult();
      }
    }, false);
  }

  protected NativeSyncResult() {

  }

  public NativeSyncResult(ArrayList<T> load) {
    super(load);
  }
}
