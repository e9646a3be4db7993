package model.app;

import java.util.List;

/**
 * The actors of one synchronous dataflow graph, run in one mode.
 */
public class SDFGraph {

	private final String modeName;
	private final List<Actor> actorList;

	public SDFGraph(String modeName, List<Actor> actorList) {
		this.modeName = modeName;
		this.actorList = actorList;
	}

	public String getModeName() {
		return modeName;
	}

	public List<Actor> getActorList() {
		return actorList;
	}
}
