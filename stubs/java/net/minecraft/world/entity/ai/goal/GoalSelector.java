// Stand-in for Minecraft's GoalSelector: runs goals by priority, a better (lower) priority taking over shared flags.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GoalSelector {
    private final List<Entry> goals = new ArrayList<>();

    private static final class Entry {
        final int priority;
        final Goal goal;
        boolean running;

        Entry(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }

        boolean sharesFlags(Entry other) { return !Collections.disjoint(goal.getFlags(), other.goal.getFlags()); }

        void stop() {
            running = false;
            goal.stop();
        }
    }

    public void addGoal(int priority, Goal goal) {
        goals.add(new Entry(priority, goal));
        goals.sort(Comparator.comparingInt(e -> e.priority));
    }

    public void tick() {
        for (Entry e : goals) if (e.running && !e.goal.canContinueToUse()) e.stop();
        for (Entry e : goals) {
            // Unlike Minecraft, where a running goal is replaced only if it is interruptable and
            // has a worse priority, this stub checks priority alone.
            if (e.running || goals.stream().anyMatch(o -> o.running && o.priority <= e.priority && o.sharesFlags(e)) || !e.goal.canUse()) continue;
            goals.stream().filter(o -> o.running && o.sharesFlags(e)).forEach(Entry::stop);
            e.running = true;
            e.goal.start();
        }
        for (Entry e : goals) if (e.running) e.goal.tick();
    }
}
