/*
 * Stand-in for the host program's XML binding, which this library can't have: only the members
 * that the library calls.
 */
package hopes.cic.xml;

import java.math.BigInteger;

public class MappingProcessorIdType {

	private String pool;
	private BigInteger localId;

	public String getPool() { return pool; }
	public void setPool(String pool) { this.pool = pool; }

	public BigInteger getLocalId() { return localId; }
	public void setLocalId(BigInteger localId) { this.localId = localId; }
}
