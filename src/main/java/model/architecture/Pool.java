package model.architecture;

/**
 * A number of processors of one kind.
 */
public class Pool {

	private final String name;
	private final int nrOfProcessors;

	public Pool(String name, int nrOfProcessors) {
		this.name = name;
		this.nrOfProcessors = nrOfProcessors;
	}

	public String getName() {
		return name;
	}

	public int getNrOfProcessors() {
		return nrOfProcessors;
	}
}
