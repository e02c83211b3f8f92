// Stand-in for Paper's PluginCommand: a command declared in plugin.yml, run by its plugin.
package org.bukkit.command;

import org.bukkit.plugin.java.JavaPlugin;

public class PluginCommand extends Command {
    private final String usage;
    private final JavaPlugin executor;
    private TabCompleter tabCompleter;

    public PluginCommand(String name, String usage, JavaPlugin executor) { super(name); this.usage = usage; this.executor = executor; }

    public String getUsage() { return usage; }
    /**
     * Paper returns a CommandExecutor here; this stub returns the plugin given to the constructor.
     */
    public JavaPlugin getExecutor() { return executor; }
    public TabCompleter getTabCompleter() { return tabCompleter; }
    public void setTabCompleter(TabCompleter tabCompleter) { this.tabCompleter = tabCompleter; }
}
