// The example host: starts the stand-in server with the plugin that plugin.yml on the classpath names, lets a
// new player join, punches the core, kills the wave and asks for the player's info from the console. What
// everyone is told is printed as it is said.
package standin;

import java.nio.file.Files;

import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;

public class Example {
    public static void main(String[] args) throws Exception {
        Server server = new Server(Files.createTempDirectory("onespawner").toFile());
        server.tick(1);
        Player player = server.join("Steve");
        Block core = player.getLocation().add(0, -1, 0).getBlock();
        server.getPluginManager().callEvent(new PlayerInteractEvent(player, Action.LEFT_CLICK_BLOCK, player.getInventory().getItemInMainHand(), core));
        for (Entity mob : player.getWorld().getEntities()) {
            if (mob instanceof LivingEntity living && !(mob instanceof ArmorStand)) living.damage(1000);
        }
        server.dispatchCommand(server.getConsoleSender(), "onespawner info Steve");
    }
}
