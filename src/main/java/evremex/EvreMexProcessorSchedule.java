/*
 * Orders the ready nodes on each processor first by their mode and only then by their own
 * priority. The mode list and the task-to-mode map are static, so all instances share them, and
 * both must be set through the static setters before any comparison runs: compareSchedulableNodes
 * looks up every node's actor name in the map. Each scheduled node pushes its mode to the front of
 * scheduledModeList, which is emptied once its newest entries cover every mode. XML export always
 * throws.
 */
package evremex;

import hopes.cic.xml.MappingProcessorIdType;
import hopes.cic.xml.ScheduleGroupType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import model.app.Mode;

import schedulingComponents.ProcessorSchedule;
import schedulingComponents.SchedulableNode;

public class EvreMexProcessorSchedule extends ProcessorSchedule {

    private LinkedList<Mode> scheduledModeList = new LinkedList<>();
    private static List<Mode> totalModeList = new ArrayList<>();
    private static Map<String, Mode> taskModeMap = new HashMap<>();

    public EvreMexProcessorSchedule(String poolName) {
        this(poolName, 0);
    }

    public EvreMexProcessorSchedule(String poolName, int id) {
        this(poolName, BigInteger.valueOf(id));
    }

    public EvreMexProcessorSchedule(String poolName, BigInteger id) {
        super(poolName, id);
    }

    public EvreMexProcessorSchedule(MappingProcessorIdType mappingProcessorIdType) {
        this(mappingProcessorIdType.getPool(), mappingProcessorIdType.getLocalId());
    }


    /**
     * push puts the newest mode at the front, so indexOf finds its latest use. For a list [B, A]
     * this gives B 1 and A 2, and a mode absent since the last reset gets 0 (-1 + 1).
     */
    private Integer getModePriority(Mode mode) {

        return scheduledModeList.indexOf(mode) + 1;

    }

    @Override
    protected int compareSchedulableNodes(SchedulableNode o1, SchedulableNode o2) {

        // Every actor name must be present in taskModeMap, or get returns null and equals throws.
        // The modes are compared with Mode.equals.
        if (taskModeMap.get(o1.getActor().getActorName()).equals(taskModeMap.get(o2.getActor().getActorName())))
            return Integer.compare(o1.getPriority(), o2.getPriority());
        else {

            Mode mode1 = taskModeMap.get(o1.getActor().getActorName());
            Mode mode2 = taskModeMap.get(o2.getActor().getActorName());

            // Distinct modes can only tie here when both are absent from scheduledModeList (both
            // 0); that tie is then broken by their order in totalModeList.
            int result = getModePriority(mode1).compareTo(getModePriority(mode2));
            if (result == 0)
                return Integer.compare(totalModeList.indexOf(mode1), totalModeList.indexOf(mode2));
            else
                return result;
        }

    }


    /**
     * The size check keeps subList from throwing. With three modes and a list [A, B, A, C], the
     * first three entries lack C, so this returns false.
     */
    private boolean isAllModeAppeared() {

        if (scheduledModeList.size() < totalModeList.size())
            return false;

        return scheduledModeList.subList(0, totalModeList.size()).containsAll(totalModeList);

    }

    /**
     * Pushing after super.schedule makes the mode just placed rank 1 in the next comparisons.
     * Replacing the list once all modes appear puts every mode back at 0.
     */
    private void updateScheduledModeList(SchedulableNode next) {

        scheduledModeList.push(taskModeMap.get(next.getActor().getActorName()));

        if (isAllModeAppeared())
            scheduledModeList = new LinkedList<>();

    }

    @Override
    protected void schedule(SchedulableNode next, int currentTime) {

        super.schedule(next, currentTime);
        updateScheduledModeList(next);

    }


    @Override
    public ScheduleGroupType toXMLElement() {
        throw new RuntimeException("error : not permitted to make scheduledXML for ModeCombinedScheduling");
    }


    @Override
    public String toString() {
        return "ModeConbineProcessorSchedule: " + schedule;
    }

    public List<Mode> getModeList() {
        return totalModeList;
    }

    public static void setModeList(List<Mode> modeList) {
        EvreMexProcessorSchedule.totalModeList = modeList;
    }

    public static void setTaskModeMap(Map<String, Mode> taskModeMap) {
        EvreMexProcessorSchedule.taskModeMap = taskModeMap;
    }

}
