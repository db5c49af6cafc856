// Stand-in for ProtocolLib.
package com.comphenix.protocol.events;

import java.util.Collections;

import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.WrappedChatComponent;

public class PacketContainer {
    private final WrappedChatComponent chat;

    public PacketContainer(WrappedChatComponent chat) {
        this.chat = chat;
    }

    /**
     * Always wraps just the component given at construction, unlike ProtocolLib, which reads the
     * packet's own fields.
     */
    public StructureModifier<WrappedChatComponent> getChatComponents() {
        return new StructureModifier<>(Collections.singletonList(chat));
    }
}
