package model.architecture;

import java.util.List;

/**
 * The processor pools that actors are scheduled on.
 */
public class GenericArch {

	private final List<Pool> pools;

	public GenericArch(List<Pool> pools) {
		this.pools = pools;
	}

	public List<Pool> getPools() {
		return pools;
	}
}
