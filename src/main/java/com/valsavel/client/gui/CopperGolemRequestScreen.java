/*
 * Client screen where the player types an item name or id and optionally a quantity, then sends
 * one item request for a given golem to the server. Each edit of the item box goes through
 * onItemInputChanged. That method resolves the text with ValsavelLanguageManager, then sets the
 * preview stack, whether the quantity row is shown and whether the request button is active.
 * extractRenderState draws from that same state. submitRequest checks the item again, clamps the
 * quantity and sends a RequestItemPayload before closing. The game keeps running behind the
 * screen.
 */
package com.valsavel.client.gui;

import com.valsavel.ValsavelMod;
import com.valsavel.client.language.ValsavelLanguageManager;
import com.valsavel.network.RequestItemPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class CopperGolemRequestScreen extends Screen {

    private static final Identifier HOTBAR_SPRITE = Identifier.withDefaultNamespace("hud/hotbar");
    /**
     * Width and height of the hotbar-style frame around the preview, which is also the mouse hit
     * area for its tooltip.
     */
    private static final int HOTBAR_SLOT_SIZE = 22;

    /**
     * Entity id sent back with the request, so the server knows which golem the request is for.
     */
    private final int golemId;

    private EditBox itemInputBox;
    private EditBox quantityInputBox;
    private Button requestButton;

    /**
     * AIR means the current text resolves to no item. The button state and every render branch
     * test for this value.
     */
    private Item resolvedItem = Items.AIR;
    private ItemStack previewStack = ItemStack.EMPTY;
    /**
     * True when the resolved item stacks beyond one. It controls whether the quantity row is
     * visible and whether a typed quantity is read on submit.
     */
    private boolean isStackable = false;

    private Component titleLabel;
    private Component itemLabel;
    private Component quantityLabel;
    private Component itemRestrictedLabel;
    private Component itemHintLabel;

    public CopperGolemRequestScreen(int golemId) {
        super(Component.literal(ValsavelLanguageManager.get("gui.valsavel.title")));
        this.golemId = golemId;
    }

    @Override
    protected void init() {
        int centerX = this.width / 2;
        int centerY = this.height / 2;

        // Labels are fetched again on every init, so a change of game language shows up after the
        // screen is rebuilt.
        titleLabel = Component.literal(ValsavelLanguageManager.get("gui.valsavel.title"));
        itemLabel = Component.literal(ValsavelLanguageManager.get("gui.valsavel.item_label"));
        quantityLabel = Component.literal(ValsavelLanguageManager.get("gui.valsavel.quantity_label"));
        itemRestrictedLabel = Component.literal(ValsavelLanguageManager.get("gui.valsavel.item_restricted"));
        itemHintLabel = Component.literal(ValsavelLanguageManager.get("gui.valsavel.item_hint"));

        // init runs again when the window is resized. Reading the old boxes first carries the
        // typed text over to the new widgets. The quantity defaults to 64 on the first open.
        String previousItemText = itemInputBox != null ? itemInputBox.getValue() : "";
        String previousQuantityText = quantityInputBox != null ? quantityInputBox.getValue() : "64";

        // Item name input (top, full width)
        itemInputBox = new EditBox(this.font, centerX - 100, centerY - 40, 200, 20, itemLabel);
        itemInputBox.setMaxLength(64);
        itemInputBox.setHint(itemHintLabel);
        itemInputBox.setResponder(this::onItemInputChanged);
        this.addRenderableWidget(itemInputBox);

        // Quantity input (separate row below item input, hidden until a stackable item is selected)
        quantityInputBox = new EditBox(this.font, centerX - 100, centerY + 10, 80, 20, quantityLabel);
        quantityInputBox.setMaxLength(6);
        quantityInputBox.setValue(previousQuantityText);
        quantityInputBox.setVisible(false); // Hidden by default
        this.addRenderableWidget(quantityInputBox);

        // Request button
        requestButton = Button.builder(Component.literal(ValsavelLanguageManager.get("gui.valsavel.request_button")), btn -> submitRequest())
                .bounds(centerX - 100, centerY + 45, 200, 20)
                .build();
        requestButton.active = false;
        this.addRenderableWidget(requestButton);

        // The item text is restored only after both the quantity box and the button exist. Setting
        // the value fires onItemInputChanged, which needs the quantity box and reads the button.
        if (!previousItemText.isEmpty()) {
            itemInputBox.setValue(previousItemText);
        }

        this.setInitialFocus(itemInputBox);
    }

    private void onItemInputChanged(String text) {
        resolvedItem = resolveItem(text);
        // The preview stack is rebuilt on every keystroke, so it always matches the resolved item.
        previewStack = resolvedItem != Items.AIR ? new ItemStack(resolvedItem) : ItemStack.EMPTY;

        // 1 as default, more than 1 for stackable items (blocks)
        isStackable = resolvedItem != Items.AIR && resolvedItem != null && resolvedItem.getDefaultMaxStackSize() > 1;

        // Show/hide quantity controls based on whether the item stacks
        quantityInputBox.setVisible(isStackable);
        // Hiding the box alone would not stop typing into it, so editing is also switched off for
        // items that do not stack.
        quantityInputBox.setEditable(isStackable);

        if (requestButton != null) {
            boolean restricted = isRestrictedForPlayer(resolvedItem);
            // The button only allows a resolved item that the player may request, so the server is
            // never asked for AIR.
            requestButton.active = resolvedItem != Items.AIR && !restricted;
        }
    }

    private boolean isRestrictedForPlayer(Item item) {
        // The restriction applies only to a player who is not in creative mode. With no client
        // player, nothing counts as restricted.
        if (this.minecraft != null && this.minecraft.player != null && !this.minecraft.player.isCreative()) {
            return ValsavelMod.isRestrictedItem(item);
        }
        return false;
    }

    private Item resolveItem(String text) {
        return ValsavelLanguageManager.resolveItem(text);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.key() == 257 || event.key() == 335) { // Submit keys: Enter and keypad Enter
            // Enter submits even while the button is inactive. submitRequest repeats the button's
            // checks, so an empty or restricted item is still never sent.
            submitRequest();
            return true;
        }
        return super.keyPressed(event);
    }

    private void submitRequest() {
        // Repeats the button's checks, because the Enter key path reaches this method without
        // them.
        if (resolvedItem == Items.AIR || isRestrictedForPlayer(resolvedItem)) return;

        // Registry id of the item
        Identifier id = BuiltInRegistries.ITEM.getKey(resolvedItem);
        if (id == null) return;

        // Default quantity logic
        int quantity = 1;
        if (isStackable) {
            try {
                quantity = Integer.parseInt(quantityInputBox.getValue().trim());
            } catch (NumberFormatException e) {
                // Text that does not parse, such as an empty box or letters, falls back to one
                // full stack of the item.
                quantity = resolvedItem != null ? resolvedItem.getDefaultMaxStackSize() : 64;
            }
            // Max: 9 stacks equivalent to the max amount for the item
            int maxAllowed = resolvedItem != null ? (resolvedItem.getDefaultMaxStackSize() * 9) : (64 * 9);
            // Clamps the quantity to between 1 and nine stacks. For an item that stacks to 16,
            // "500" becomes 144 and "0" becomes 1.
            quantity = Math.clamp(quantity, 1, maxAllowed);
        }

        // The item is sent as its full registry id string, such as namespace:path, and the screen
        // closes right after sending.
        ClientPlayNetworking.send(new RequestItemPayload(golemId, id.toString(), quantity));
        this.onClose();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);

        int centerX = this.width / 2;
        int centerY = this.height / 2;

        // Title above item input
        guiGraphics.centeredText(this.font, titleLabel, centerX, centerY - 65, 0xFFFFFFFF);

        // Labels above each input box
        guiGraphics.text(this.font, itemLabel, centerX - 100, centerY - 52, 0xFFAAAAAA);
        if (isStackable) {
            guiGraphics.text(this.font, quantityLabel, centerX - 100, centerY - 2, 0xFFAAAAAA);
        }

        int slotX = centerX + 106;
        int slotY = centerY - 41;

        // Builds a single 22-pixel slot from the 182-wide hotbar sprite. The first draw takes its
        // left 20 columns, and the second draw takes its last 2 columns from u=180 to close the
        // right edge.
        guiGraphics.blitSprite(RenderPipelines.GUI_TEXTURED, HOTBAR_SPRITE, 182, 22, 0, 0, slotX, slotY, 20, 22);
        guiGraphics.blitSprite(RenderPipelines.GUI_TEXTURED, HOTBAR_SPRITE, 182, 22, 180, 0, slotX + 20, slotY, 2, 22);

        if (resolvedItem != Items.AIR && !previewStack.isEmpty()) {
            // The 3-pixel offset centers the 16-pixel item inside the 22-pixel frame.
            guiGraphics.item(previewStack, slotX + 3, slotY + 3);

            if (mouseX >= slotX && mouseX < slotX + HOTBAR_SLOT_SIZE && mouseY >= slotY && mouseY < slotY + HOTBAR_SLOT_SIZE) {
                guiGraphics.setTooltipForNextFrame(this.font, previewStack, mouseX, mouseY);
            }

            // Item name or restricted message
            // If stackable: text below the quantity box. Otherwise: text below the item input
            int nameY = isStackable ? centerY + 32 : centerY - 2;
            if (isRestrictedForPlayer(resolvedItem)) {
                guiGraphics.text(this.font, itemRestrictedLabel, centerX - 100, nameY, 0xFFFF5555);
            } else {
                guiGraphics.text(this.font, previewStack.getHoverName(), centerX - 100, nameY, 0xFF55FF55);
            }

        } else if (!itemInputBox.getValue().trim().isEmpty()) {
            // Not found hint below the item input
            guiGraphics.text(this.font, itemHintLabel, centerX - 100, centerY - 2, 0xFFFFAA00);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
