package net.minecraftforge.eventbus.api;

/** Stand-in for Forge 1.20.1's Event. */
public class Event {
}
