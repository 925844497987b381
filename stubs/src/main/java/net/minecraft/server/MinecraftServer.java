package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BiConsumer;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * Stand-in for Minecraft 1.20.1's MinecraftServer: its levels, its commands, and a server thread that
 * runs the tasks handed to it in order.
 */
public class MinecraftServer implements Executor {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final boolean dedicated;
    private final Commands commands = new Commands();
    private final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private final Thread serverThread;
    private final BiConsumer<String, Component> messages;
    private volatile boolean running = true;

    /** @param messages receives every message sent to a player (by name) or to the console (null name) */
    public MinecraftServer(boolean dedicated, BiConsumer<String, Component> messages) {
        this.dedicated = dedicated;
        this.messages = messages;
        this.serverThread = new Thread(this::runTasks, "Server thread");
        this.serverThread.start();
    }

    private void runTasks() {
        while (running || !tasks.isEmpty()) {
            try {
                tasks.take().run();
            } catch (InterruptedException stopped) {
                return;
            } catch (Throwable failed) {
                failed.printStackTrace();
            }
        }
    }

    public void addLevel(ServerLevel level) {
        levels.put(level.m_46472_(), level);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    /** overworld */
    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    /** isDedicatedServer */
    public boolean m_6982_() {
        return dedicated;
    }

    public Commands getCommands() {
        return commands;
    }

    public void sendMessage(String player, Component message) {
        messages.accept(player, message);
    }

    /** Queues the task for the server thread. */
    @Override
    public void execute(Runnable task) {
        if (running) {
            tasks.add(task);
        }
    }

    /** Runs the task on the server thread and waits for it. */
    public void executeBlocking(Runnable task) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        execute(() -> {
            try {
                task.run();
                done.complete(null);
            } catch (Throwable failed) {
                done.completeExceptionally(failed);
            }
        });
        done.join();
    }

    public boolean isRunning() {
        return running;
    }

    /** halt: stops the server thread once the queued tasks are done; waits for it if asked. */
    public void m_7570_(boolean waitForShutdown) {
        running = false;
        tasks.add(() -> { });
        if (waitForShutdown && Thread.currentThread() != serverThread) {
            try {
                serverThread.join();
            } catch (InterruptedException interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
