/*
 * Schedules several SDF graphs together, treating each graph as one mode. The actors of all graphs
 * are flattened into one list for the base Scheduler. Each graph's mode name is recorded in graph
 * order, and every actor name is mapped to its graph's mode. Both are then published to
 * EvreMexProcessorSchedule, and the processor schedules are created as EvreMexProcessorSchedule so
 * that the mode-aware ordering applies. Saving the result always throws.
 */
package evremex;

import hopes.cic.xml.TaskGroupForScheduleType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import model.app.Actor;
import model.app.Mode;
import model.app.SDFGraph;
import model.architecture.GenericArch;
import model.architecture.Pool;

import schedulingComponents.ProcessorSchedule;
import schedulingComponents.Scheduler;

public class EvreMexScheduler extends Scheduler {

    private List<Mode> totalModeList = new ArrayList<>();

    private Map<String, Mode> taskModeMap = new HashMap<>();

    public EvreMexScheduler(List<SDFGraph> sdfGraphs, GenericArch arch) {

        // makeActorList is static because instance fields cannot be used before super returns. The
        // mode map is filled only afterwards.
        super(makeActorList(sdfGraphs), arch);

        setTaskModeMap(sdfGraphs);
        // Publishes into static fields of EvreMexProcessorSchedule, so a later scheduler
        // replaces them for all schedules. The preinitialized constructor does not set them.
        setModeProcessorSchedule();

    }

    public EvreMexScheduler(Map<Integer, ProcessorSchedule> preinitialized, GenericArch arch) {
        super(preinitialized, arch);
    }

    @Override
    protected ProcessorSchedule createProcessorSchedule(Pool pool, int id) {
        return new EvreMexProcessorSchedule(pool.getName(), BigInteger.valueOf(id));
    }

    /**
     * Each actor gets its own new Mode, separate from the one in totalModeList. Lookups by indexOf
     * and comparisons therefore rely on Mode.equals. If an actor name appears in two graphs, the
     * later graph's mode overwrites the earlier one.
     */
    private void setTaskModeMap(List<SDFGraph> sdfGraphs) {

        sdfGraphs.forEach(sdf -> {

            totalModeList.add(new Mode(sdf.getModeName()));
            sdf.getActorList().forEach(actor -> taskModeMap.put(actor.getActorName(), new Mode(sdf.getModeName())));

        });

    }

    private void setModeProcessorSchedule() {

        EvreMexProcessorSchedule.setTaskModeMap(taskModeMap);
        EvreMexProcessorSchedule.setModeList(totalModeList);

    }


    @Override
    public TaskGroupForScheduleType getSaveableSchedule() {
        throw new RuntimeException("error : canot save modeCombinedSchedule result.");
    }

    public Map<String, Mode> getTaskModeMap() {
        return taskModeMap;
    }

    /**
     * The actors keep graph order, with each graph's actors in their getActorList order.
     */
    private static List<Actor> makeActorList(List<SDFGraph> sdfGraphs) {

       return sdfGraphs.stream().map(SDFGraph::getActorList).flatMap(Collection::stream).collect(Collectors.toList());

    }
}
