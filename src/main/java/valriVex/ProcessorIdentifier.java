/*
 * Identifies one processor by pool name and id, and works as a map or set key because equality and
 * hashing both use exactly these two fields.
 */
package valriVex;

import java.math.BigInteger;
import java.util.Objects;

/**
 * One processor: the name of its pool and its id in that pool.
 */
public class ProcessorIdentifier {

	private final String poolName;
	private final BigInteger id;

	public ProcessorIdentifier(String poolName, BigInteger id) {
		this.poolName = poolName;
		this.id = id;
	}

	public String getPoolName() {
		return poolName;
	}

	@Override
	public int hashCode() {
		return Objects.hash(poolName, id);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ProcessorIdentifier))
			return false;
		ProcessorIdentifier other = (ProcessorIdentifier) obj;
		// BigInteger ids compare by value, so ids built separately from the same number match.
		return Objects.equals(poolName, other.poolName) && Objects.equals(id, other.id);
	}
}
