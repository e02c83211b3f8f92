// Stand-in for Paper's ConsoleCommandSender: holds every permission; prints and keeps what it is told.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

/**
 * Paper's ConsoleCommandSender is an interface; here it is a class that can be built directly.
 */
public class ConsoleCommandSender implements CommandSender {
    private final List<String> messages = new ArrayList<>();

    @Override public void sendMessage(Component message) {
        String text = PlainTextComponentSerializer.plainText().serialize(message);
        messages.add(text);
        System.out.println("[CONSOLE] " + text);
    }
    @Override public boolean hasPermission(String permission) { return true; }
    @Override public String getName() { return "CONSOLE"; }

    /** What this sender was told, in order, as plain text. */
    public List<String> getMessages() { return messages; }
}
