/*
 * Host-bound actor that, on the Start verb, fetches the statistics map for every actor group and
 * starts a background thread that prints each group's figures to standard output every 3000 ms.
 * Any other verb is passed to the superclass handler. close stops and joins that thread, then
 * prints one final report per group, but only if startup ran. The actor hands the same map
 * reference to the thread, which reads it again on each tick.
 */
package net.garvevo.core.actor;

import java.util.Map;

import net.garvevo.core.Actor;
import net.garvevo.core.ActorId;
import net.garvevo.core.Config;
import net.garvevo.core.Stage;
import net.garvevo.core.Verb;
import net.garvevo.core.scheduler.Statistics;
import net.garvevo.core.util.TextUtil;

/**
 * Display statistics for an ActorGroup (A Scheduler).
 * This should be a singleton.
 * 
 *
 */
public class ActorGroupStats extends AbstractActor implements HostBound  {

	/**
	 * Stays null until startup runs; close checks this before printing a summary.
	 */
	protected Map<Integer,Statistics> stats;
	
	public enum Action implements Verb {
		stats,
	}
	
	/**
	 * Set by showStatus and cleared by killStatus after the join; null means no periodic display
	 * is running.
	 */
	private Thread statThread = null;

	public ActorGroupStats(Config config, ActorId actorId) {
		super(config, actorId);
	}
	
	@Override
	public Stage processMessage() {
		// Only Start is handled here; every other verb goes to the AbstractActor processMessage.
		return switch (inbound.getVerb()) {
		case Actor.Builtin.Start -> startup();
		default -> super.processMessage();
		};
	}

	protected Stage startup() {
		stats = this.getLiveActorGroupStatistics();
		showStatus(3000);
		// Returns the inherited emptyStage, so Start sends nothing further.
		return emptyStage;
	}

	@Override
	public void close() {
		killStatus();
		// Start gathers the statistics; a close before it has nothing to show.
		if (stats != null) showSummary();
	}
	
	/**
	 * Static so that PeriodicStats can call it without an actor; it builds the whole report in one
	 * buffer and writes it with a single print call.
	 */
	private static void showOneActorGroup(Statistics stats, String title) {
		StringBuffer sb = new StringBuffer(2000);
		sb.append("***** " + title + " statistics for " + stats.getActorGroupName() + " **********");
		sb.append("\n");
		// The closing banner appears only while the statistics report that the group is closing.
		if (stats.isClosing()) {
			sb.append(">>>>> Closing <<<<<");
			sb.append("\n");
		}
		sb.append(TextUtil.formatSeconds(stats.getElapsed(), "Elapsed="));
		sb.append("\n");
		sb.append(TextUtil.formatNumber(stats.getActorsRealized(), "Actors realized="));
		sb.append("\n");
		sb.append(TextUtil.formatNumber(stats.getActorsEvicted(), "Actors Evicted="));
		sb.append("\n");
		sb.append(TextUtil.formatNumber(stats.getMessageCount(), "Messages processed="));
		sb.append("\n");
		sb.append(TextUtil.formatNumber(stats.getMaxMessageLoad(), "Max Message load="));
		sb.append("\n");
		sb.append(TextUtil.formatNumber(stats.getSaveCount(), "Total Saves="));
		sb.append("\n");
		sb.append(TextUtil.formatNumber(stats.getRestoreCount(), "Total Restores="));
		sb.append("\n");
		sb.append(TextUtil.formatNumber(stats.getErrorCount(), "Error Count="));
		sb.append("\n");
		sb.append(TextUtil.formatSeconds(stats.getSecondsPerMessage(), "Average per message="));
		sb.append("\n");
		sb.append(TextUtil.formatNumber(stats.getMessagesPerSecond(), "Messages per second="));
		sb.append("\n");
		sb.append(TextUtil.formatSeconds(stats.getTotalSleepTime(), "Backpressure applied for="));
		sb.append("\n");
		sb.append(TextUtil.formatNumber(stats.getMaxThreadQueueDepth(), "MaxThreadQueueDepth="));
		sb.append("\n");
		sb.append(TextUtil.formatNumber(stats.getCurrentJobQueue(), "Current job queue="));
		sb.append("\n");
		sb.append(TextUtil.formatNumber(stats.getActiveThreadCount().intValue(), "Active thread count="));
		sb.append("\n");
		sb.append(TextUtil.formatNumber(stats.getMessageLoad(), "Current Message load="));
		sb.append("\n");
		sb.append(TextUtil.formatSize(stats.getCurrentHeapUsed(),"Heap used="));
		sb.append("\n");
		sb.append(TextUtil.formatNumber(stats.getCpuCores(), "CPU Cores="));
		sb.append("\n");
		System.out.print(sb.toString());
	}
	
	public void showSummary() {
		// Prints one Final block per map entry, in map order, then a rule line.
		for (Map.Entry<Integer, Statistics> entry : stats.entrySet()) {
			showOneActorGroup(entry.getValue(), "Final");
		}
		System.out.println("*****************************************");
	}
	
	public static class PeriodicStats extends Thread {
		Map<Integer, Statistics> stats;
		int freqMs;
		public PeriodicStats(Map<Integer, Statistics> stats, int freqMs) {
			this.stats = stats;
			this.freqMs = freqMs;
		}
		@Override
		public void run() {
			// Thread.interrupted clears the flag; an interrupt during the sleep exits through the
			// catch instead.
			while (!Thread.interrupted()) {
				try {
					// Sleeps before printing, so with 3000 from startup the first report appears
					// after about 3 s.
					Thread.sleep(freqMs);
					for (Map.Entry<Integer, Statistics> entry : stats.entrySet()) {
						showOneActorGroup(entry.getValue(), "Periodic");
					}
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}
	
	/**
	 * Start showing the statistics on a regular basis until we stop
	 * @param freqMs
	 */
	public void showStatus(int freqMs) {
		// The thread reads stats directly, so startup must assign stats before this call.
		statThread = new PeriodicStats(stats, freqMs);
		statThread.start();
	}
	
	/**
	 * Stop the periodic status display
	 */
	public void killStatus() {
		if (statThread!=null) {
			// The interrupt wakes the sleep, and the join ensures no periodic report prints after
			// the final summary.
			statThread.interrupt();
			try {
				statThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Cleared even when the join was interrupted.
			statThread = null;
		}
	}
	
}
