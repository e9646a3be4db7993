/*
 * Tracks when one processor is busy as an ordered list of idle gaps before finalBusyTime, with
 * everything from finalBusyTime on treated as free. scheduled records new work by filling a gap or
 * extending the end. schedulable, earliestFree and earliestProgressionAfter query for free slots,
 * while movePast and resetProgression move a cursor that limits which gaps those queries consider.
 * getBusyFrom turns the busy time after a point into relative timing pieces, and usedScheduleTime
 * feeds getUtilization.
 */
package dataStructures;

import dataStructures.loop.PartialTimingInformation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import valriVex.ScheduledNode;

public class ProcessorBusyState {

	/**
	 * Half-open idle gaps [start, end), kept in ascending start order, which earliestFree and
	 * earliestProgressionAfter rely on.
	 */
	private List<NonBusyInterval> nonBusyIntervals;
	private int finalBusyTime;
	private int progressedTo;
	private int usedScheduleTime;
	
	public ProcessorBusyState()
	{
		this.nonBusyIntervals = new ArrayList<>();
		this.finalBusyTime = 0;
		this.progressedTo = 0;
		this.usedScheduleTime = 0;
	}
	
	public ProcessorBusyState(List<ScheduledNode> schedule) {
		this();
		List<ScheduledNode> predefinedBusyState = new ArrayList<>();
		predefinedBusyState.addAll(schedule);
		predefinedBusyState.sort(Comparator.comparing(ScheduledNode::getFixedStartTime));
		// Example: nodes at [2,5), [5,8) and [10,12) give gaps [0,2) and [8,10) and a
		// finalBusyTime of 12.
		int end = 0;
		for(ScheduledNode scheduled: predefinedBusyState)
		{
			if(scheduled.getFixedStartTime() != end)
			{
				nonBusyIntervals.add(new NonBusyInterval(end, scheduled.getFixedStartTime()));
			}
			end = scheduled.getFixedEndTime();
		}
		this.finalBusyTime = end;
	}
	
	public void scheduled(int schedulableTime, int length)
	{
		usedScheduleTime += length;
		// Work placed past the current end leaves the space in between as a new gap appended at
		// the tail, which keeps the list ordered.
		if(finalBusyTime < schedulableTime) {
			nonBusyIntervals.add(new NonBusyInterval(finalBusyTime, schedulableTime));
			finalBusyTime = schedulableTime + length;
		}
		else {
			// Picks the first gap that still has length units left after schedulableTime; if there
			// is none, updateInterval appends the work at finalBusyTime.
			NonBusyInterval intervalToUse = nonBusyIntervals.stream()
						.filter(it -> it.end - schedulableTime >= length)
						.findFirst()
						.orElse(null);
			
			updateInterval(intervalToUse, schedulableTime, length);
		}
	}
	
	public boolean schedulable(List<PartialTimingInformation> timingInfo, int currentTime) {
		return timingInfo.stream()
				.allMatch(partialTiming -> processorFreeAt(partialTiming, currentTime));
	}
	
	public boolean schedulable(int time, int length) {
		if(finalBusyTime <= time) {
			return true;
		}
		else {
			NonBusyInterval usableInterval = nonBusyIntervals.stream()
					.filter(it -> it.start <= time && it.end >= time+length)
					.findFirst()
					.orElse(null);
			
			if(usableInterval != null) {
				return true;
			}
			else {
				return false;
			}
		}
	}
	
	private boolean processorFreeAt(PartialTimingInformation timing, int offset) {
		return schedulable(timing.getStart(offset), timing.getExecutionTime());
	}
	
	private void updateInterval(NonBusyInterval intervalToUse, int time, int length)
	{
		if(intervalToUse == null)
		{
			finalBusyTime += length;
		}
		else {
			if(intervalToUse.getLength() == length)
			{
				nonBusyIntervals.remove(intervalToUse);
			}
			else {
				if(intervalToUse.start == time) {
					intervalToUse.start = intervalToUse.start+length;
				}
				else if(intervalToUse.end == time + length) {
					intervalToUse.end = intervalToUse.end-length;
				}
				else {
					// Splits the gap around the work and inserts the tail right after it. For
					// example, gap [4,12) with work at 6 of length 3 becomes [4,6) and [9,12).
					NonBusyInterval intervalAdded = new NonBusyInterval(time+length, intervalToUse.end);
					nonBusyIntervals.add(nonBusyIntervals.indexOf(intervalToUse)+1, intervalAdded);
					intervalToUse.end = time;
				}
			}
		}
	}
	
	public int earliestFree()
	{
		AtomicInteger result = new AtomicInteger(Math.max(finalBusyTime, progressedTo));
		if(!nonBusyIntervals.isEmpty())
		{
			nonBusyIntervals.stream()
				.filter(it -> it.start >= progressedTo)
				.findFirst().ifPresent(it -> result.set(it.start));
		}
		return result.get();
	}
	
	public int earliestProgressionAfter(int time)
	{
		int borderline = Math.max(time+1, progressedTo);
		if(!nonBusyIntervals.isEmpty() && nonBusyIntervals.get(nonBusyIntervals.size()-1).start >= borderline)
		{
			// The last gap starts at or after borderline, so this search always finds a gap and
			// the exception is not reached through this branch.
			return nonBusyIntervals.stream()
					.filter(it -> it.start >= borderline)
					.findFirst()
					.orElseThrow((() -> new IllegalStateException()))
					.start;
		}
		else {
			return Math.max(finalBusyTime, borderline);
		}
	}
	
	public void movePast(int time) {
		this.progressedTo = time;
	}
	
	public void resetProgression() {
		this.progressedTo = 0;
	}
	
	public List<PartialTimingInformation> getBusyFrom(int start)
	{
		List<PartialTimingInformation> resultTimings = new ArrayList<>();
		if(start >= finalBusyTime)
		{
			return resultTimings;
		}
		if(nonBusyIntervals.isEmpty())
		{
			resultTimings.add(new PartialTimingInformation(0, finalBusyTime - start));
			return resultTimings;
		}
		// Walks the gaps from the last one backwards, so pieces come out latest first, each given
		// as its begin minus start and its length. Example: gaps [0,2) and [8,10), finalBusyTime
		// 12 and start 3 give (7,2) then (0,5).
		int index = nonBusyIntervals.size()-1;
		int lastEnd = finalBusyTime, lastStart = start;
		for(; index >= 0; index--)
		{
			NonBusyInterval current = nonBusyIntervals.get(index); 
			if(current.start <= start)
			{
				lastStart = Math.max(current.end, start);
				break;
			}
			resultTimings.add(new PartialTimingInformation(current.end-start, lastEnd-current.end));
			lastEnd = current.start;
		}
		if(lastEnd > lastStart)
		{
			resultTimings.add(new PartialTimingInformation(lastStart-start, lastEnd-lastStart));
		}
		
		return resultTimings;
	}
	
	private class NonBusyInterval{
		
		private int start;
		private int end;
		
		public NonBusyInterval(int start, int end)
		{
			this.start = start;
			this.end = end;
		}
		
		public int getLength()
		{
			return end-start;
		}
	}
	
	public double getUtilization(int time)
	{
		// Example: 6 units used, a finalBusyTime of 12 and time 10 give 0.5.
		return (double)usedScheduleTime / Math.max(finalBusyTime, time);
	}

}
