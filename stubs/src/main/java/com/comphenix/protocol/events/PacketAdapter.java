// Stand-in for ProtocolLib.
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;
import org.bukkit.plugin.Plugin;

public abstract class PacketAdapter implements PacketListener {

    /**
     * Keeps none of its arguments, unlike ProtocolLib, which uses the packet types to choose which
     * packets reach the listener.
     */
    public PacketAdapter(Plugin plugin, ListenerPriority listenerPriority, PacketType... types) {
    }

    public void onPacketSending(PacketEvent event) {
    }
}
