package model.app;

import java.util.Objects;

/**
 * A mode of operation, one per SDF graph. Modes are equal by name.
 */
public class Mode {

	private final String name;

	public Mode(String name) {
		this.name = name;
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(name);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Mode && Objects.equals(name, ((Mode) obj).name);
	}
}
