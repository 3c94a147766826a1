import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.animal.golem.CopperGolem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

/**
 * Plays one request on the stand-in host: a marked chest, a golem that scans it, a right-click on
 * the golem, the item text and quantity typed into the request screen, then the fetch.
 * Arguments: the item text and the quantity, for example {@code diamond 5}.
 */
public class RequestExample {
    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: RequestExample <item text> <quantity>");
            System.exit(2);
        }
        Path world = Path.of("target", "example-world");
        if (Files.exists(world)) {
            try (Stream<Path> files = Files.walk(world)) {
                files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }

        MinecraftServer server = MinecraftServer.start(world);
        ServerLevel level = server.overworld();
        ServerPlayer player = server.connectPlayer("Steve");
        player.setPos(0.5, 64, 0.5);

        BlockPos chestPos = new BlockPos(4, 64, 0);
        level.setBlock(chestPos, Blocks.CHEST.defaultBlockState());
        Container chest = (Container) level.getBlockEntity(chestPos);
        chest.setItem(0, new ItemStack(Items.DIAMOND, 12));
        chest.setItem(1, new ItemStack(Items.COBBLESTONE, 64));
        chest.setItem(2, new ItemStack(Items.RED_WOOL, 20));
        chest.setItem(3, new ItemStack(Items.ENDER_PEARL, 8));

        player.setShiftKeyDown(true);
        player.useItemOn(chestPos, InteractionHand.MAIN_HAND);
        player.setShiftKeyDown(false);

        CopperGolem golem = new CopperGolem(level);
        golem.setPos(2.5, 64, 2.5);
        level.addFreshEntity(golem);
        server.tick(100);

        player.interactOn(golem, InteractionHand.MAIN_HAND);
        Minecraft client = Minecraft.getInstance();
        client.type(args[0]);
        // The quantity box sits under the item box; it shows only for stackable items.
        client.click(client.screen.width / 2 - 90, client.screen.height / 2 + 20);
        for (int i = 0; i < 6; i++) client.pressKey(259);
        client.type(args[1]);
        client.render();
        client.pressKey(257);

        server.tick(600);
        System.out.println("[inventory] Steve:");
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (!stack.isEmpty()) System.out.println("  slot " + slot + ": " + stack);
        }
        server.stop();
    }
}
