/*
 * Stand-in for the Paper server that loads this plug-in: a small in-memory server, not Paper itself.
 * It loads a plug-in jar as Paper does (plugin.yml, main class, data folder, config), dispatches events,
 * runs commands, ticks a 20-per-second main thread with a scheduler, and holds players, worlds and maps.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.map.MapView;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.plugin.messaging.PluginMessageListener;
import org.bukkit.plugin.messaging.PluginMessageListenerRegistration;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public final class StandInServer implements Server, PluginManager, BukkitScheduler, Messenger {

    private final File folder;
    private final Consumer<String> out;
    private final List<String> log = new CopyOnWriteArrayList<>();
    private final Handler logHandler;
    private final Map<UUID, StandInPlayer> players = new ConcurrentHashMap<>();
    private final Map<String, StandInWorld> worlds = new ConcurrentHashMap<>();
    private final List<StandInMapView> maps = new CopyOnWriteArrayList<>();
    private final List<Registered> handlers = new CopyOnWriteArrayList<>();
    private final Map<String, List<PluginMessageListenerRegistration>> incoming = new ConcurrentHashMap<>();
    private final Map<String, Plugin> outgoing = new ConcurrentHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final PriorityQueue<Task> tasks = new PriorityQueue<>(Comparator.comparingLong((Task t) -> t.due).thenComparingInt(t -> t.id));
    private final LinkedBlockingQueue<Runnable> actions = new LinkedBlockingQueue<>();
    private final ExecutorService async = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "Server async"); t.setDaemon(true); return t; });
    private final Thread mainThread;
    private volatile boolean running = true;
    private volatile long tick = 0;
    private int nextTaskId = 1, nextSeq = 0;
    private JavaPlugin plugin;

    private StandInServer(File folder, Consumer<String> out) {
        this.folder = folder;
        this.out = out;
        this.logHandler = new Handler() {
            private final SimpleDateFormat fmt = new SimpleDateFormat("HH:mm:ss");
            @Override public void publish(LogRecord r) {
                String line = "[" + fmt.format(new Date(r.getMillis())) + " " + r.getLevel() + "] "
                        + (r.getLoggerName() == null || r.getLoggerName().isEmpty() ? "" : "[" + r.getLoggerName() + "] ") + r.getMessage()
                        + (r.getThrown() != null ? " " + stack(r.getThrown()) : "");
                log.add(line);
                print(line);
            }
            @Override public void flush() {}
            @Override public void close() {}
        };
        Logger root = Logger.getLogger("");
        for (Handler h : root.getHandlers()) root.removeHandler(h);
        root.addHandler(logHandler);
        worlds.put("world", new StandInWorld("world", this));
        mainThread = new Thread(this::loop, "Server thread");
    }

    /** Starts a server in the folder with the plug-in (a jar or a classes folder), enabled and ticking. */
    public static StandInServer start(File folder, File pluginJarOrDir, Consumer<String> out) {
        if (Bukkit.getServer() != null) throw new IllegalStateException("a server is already running");
        folder.mkdirs();
        StandInServer s = new StandInServer(folder, out);
        Bukkit.setServer(s);
        s.mainThread.start();
        s.run(() -> s.load(pluginJarOrDir));
        return s;
    }

    @SuppressWarnings("unchecked")
    private void load(File pluginJarOrDir) {
        try {
            URLClassLoader loader = new URLClassLoader(new URL[]{pluginJarOrDir.toURI().toURL()}, StandInServer.class.getClassLoader());
            URL yml = loader.findResource("plugin.yml");
            if (yml == null) throw new IllegalArgumentException("no plugin.yml in " + pluginJarOrDir);
            Map<String, Object> desc;
            try (InputStream in = yml.openStream()) {
                desc = new Yaml(new SafeConstructor(new LoaderOptions())).load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
            // Only name, version, main and commands are read from plugin.yml, whereas Paper also
            // handles api-version, dependencies, aliases and permissions.
            String name = String.valueOf(desc.get("name"));
            getLogger().info("Loading " + name + " v" + desc.get("version"));
            Class<?> main = Class.forName(String.valueOf(desc.get("main")), true, loader);
            plugin = (JavaPlugin) main.getDeclaredConstructor().newInstance();
            if (desc.get("commands") instanceof Map<?, ?> cmds)
                for (Object c : cmds.keySet()) commands.put(String.valueOf(c).toLowerCase(), new PluginCommand(String.valueOf(c), plugin));
            plugin.init(this, name, new File(new File(folder, "plugins"), name), loader, commands);
            plugin.onLoad();
            getLogger().info("Enabling " + name);
            // An exception from onEnable leaves this method and makes start fail, whereas Paper
            // logs it and disables the plug-in.
            plugin.setEnabled(true);
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("cannot load plug-in " + pluginJarOrDir + ": " + e, e);
        }
    }

    public JavaPlugin plugin() { return plugin; }

    /** Disables the plug-in, ends the main thread and frees the static Bukkit server. */
    public void stop() {
        if (!running) return;
        try {
            run(() -> {
                getLogger().info("Stopping server");
                // As in Paper, plug-ins are disabled while the players are still online, then they leave.
                disable();
                for (StandInPlayer p : new ArrayList<>(players.values())) quitNow(p);
                synchronized (tasks) { tasks.clear(); }
                running = false;
            });
            mainThread.join(5000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            running = false;
            async.shutdownNow();
            Logger.getLogger("").removeHandler(logHandler);
            // The real Bukkit.setServer refuses to replace a server once one is set, so clearing
            // it here depends on the stub Bukkit accepting null.
            Bukkit.setServer(null);
        }
    }

    /** Disables the plug-in as Paper does: onDisable, then its tasks, listeners and plugin channels go. */
    public void disable() {
        run(() -> {
            if (plugin == null || !plugin.isEnabled()) return;
            try { plugin.setEnabled(false); } catch (Throwable t) { getLogger().log(Level.SEVERE, "Error disabling " + plugin.getName(), t); }
            cancelTasks(plugin);
            handlers.removeIf(r -> r.plugin == plugin);
            unregisterIncomingPluginChannel(plugin);
            unregisterOutgoingPluginChannel(plugin);
        });
    }

    // ---------------------------------------------------------------- main thread

    private void loop() {
        long next = System.nanoTime();
        while (running) {
            tick++;
            Runnable a;
            while (running && (a = actions.poll()) != null) a.run();
            List<Task> due = new ArrayList<>();
            synchronized (tasks) { while (!tasks.isEmpty() && tasks.peek().due <= tick) due.add(tasks.poll()); }
            for (Task t : due) {
                if (t.cancelled) continue;
                try { t.body.run(); }
                catch (Throwable e) { getLogger().log(Level.WARNING, "Task #" + t.id + " for " + t.owner.getName() + " generated an exception", e); }
                if (t.period > 0 && !t.cancelled) { t.due = tick + t.period; synchronized (tasks) { tasks.add(t); } }
            }
            for (StandInPlayer p : players.values()) p.endOfTick();
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) { try { Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L)); } catch (InterruptedException e) { return; } }
            else next = System.nanoTime();
        }
    }

    /** Runs the action on the main thread at the start of the next tick and waits for it. */
    public void run(Runnable r) { call(() -> { r.run(); return null; }); }

    public <T> T call(Callable<T> c) {
        if (isPrimaryThread()) {
            try { return c.call(); } catch (RuntimeException e) { throw e; } catch (Exception e) { throw new IllegalStateException(e); }
        }
        if (!running) throw new IllegalStateException("server is stopped");
        FutureTask<T> f = new FutureTask<>(c);
        actions.add(f);
        try { return f.get(30, TimeUnit.SECONDS); }
        catch (java.util.concurrent.ExecutionException e) {
            if (e.getCause() instanceof RuntimeException re) throw re;
            if (e.getCause() instanceof Error er) throw er;
            throw new IllegalStateException(e.getCause());
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    /** Blocks until n more ticks have passed. */
    public void waitTicks(long n) {
        long target = tick + n;
        while (running && tick < target) { try { Thread.sleep(5); } catch (InterruptedException e) { Thread.currentThread().interrupt(); return; } }
    }

    public long currentTick() { return tick; }
    @Override public boolean isPrimaryThread() { return Thread.currentThread() == mainThread; }

    // ---------------------------------------------------------------- players and worlds

    /** A player joins (in the world "world"), as a PlayerJoinEvent. */
    public StandInPlayer join(String name, String locale) {
        return call(() -> {
            if (player(name) != null) throw new IllegalArgumentException(name + " is already online");
            StandInPlayer p = new StandInPlayer(this, name, locale == null ? "en_us" : locale, world("world"));
            players.put(p.getUniqueId(), p);
            getLogger().info(name + " joined the game");
            callEvent(new org.bukkit.event.player.PlayerJoinEvent(p));
            return p;
        });
    }

    public StandInPlayer player(String name) {
        for (StandInPlayer p : players.values()) if (p.getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    public void quit(String name) {
        StandInPlayer p = player(name);
        if (p != null) run(() -> quitNow(p));
    }

    private void quitNow(StandInPlayer p) {
        callEvent(new org.bukkit.event.player.PlayerQuitEvent(p));
        players.remove(p.getUniqueId());
        p.setOffline();
        getLogger().info(p.getName() + " left the game");
    }

    /** The named world, created empty when first asked for. */
    public StandInWorld world(String name) { return worlds.computeIfAbsent(name, n -> new StandInWorld(n, this)); }

    @Override public World getWorld(String name) { return worlds.get(name); }
    @Override public Player getPlayer(UUID id) { return players.get(id); }
    @Override public Player getPlayerExact(String name) {
        for (StandInPlayer p : players.values()) if (p.getName().equals(name)) return p;
        return null;
    }
    @Override public Collection<? extends Player> getOnlinePlayers() { return Collections.unmodifiableCollection(new ArrayList<>(players.values())); }
    @Override public Logger getLogger() { return Logger.getLogger("Server"); }
    public List<String> log() { return log; }

    /** Prints a line to the host's output, if it has one. */
    void print(String line) { if (out != null) out.accept(line); }

    /**
     * No MapInitializeEvent is called here, unlike Paper, where creating a map calls one.
     */
    @Override public MapView createMap(World world) {
        StandInMapView v = new StandInMapView(maps.size(), world);
        maps.add(v);
        return v;
    }

    // ---------------------------------------------------------------- commands

    /** Runs a typed command line such as "/privatix solo"; unknown commands are answered as Paper does. */
    boolean dispatch(StandInPlayer sender, String line) {
        String[] parts = line.startsWith("/") ? line.substring(1).split(" ", -1) : line.split(" ", -1);
        PluginCommand cmd = commands.get(parts[0].toLowerCase());
        // No permission is tested and no PlayerCommandPreprocessEvent is called first, although
        // Paper does both before the executor runs.
        if (cmd == null || cmd.getExecutor() == null) { sender.sendMessage("Unknown command. Type \"/help\" for help."); return false; }
        String[] args = Arrays.stream(parts, 1, parts.length).filter(s -> !s.isEmpty()).toArray(String[]::new);
        try { return cmd.getExecutor().onCommand(sender, cmd, parts[0], args); }
        catch (Throwable t) {
            getLogger().log(Level.SEVERE, "Unhandled exception executing command '" + line + "' in plugin " + cmd.getPlugin().getName(), t);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            return false;
        }
    }

    /** Tab completion of a partly typed command line; the last word may be empty. */
    List<String> complete(StandInPlayer sender, String line) {
        String[] parts = (line.startsWith("/") ? line.substring(1) : line).split(" ", -1);
        PluginCommand cmd = commands.get(parts[0].toLowerCase());
        // A missing completer gives no suggestions here, whereas Bukkit's PluginCommand falls back
        // to the executor when it is a TabCompleter and then to online player names. A null result
        // from the completer is returned as it is.
        if (cmd == null || cmd.getTabCompleter() == null || parts.length < 2) return List.of();
        return cmd.getTabCompleter().onTabComplete(sender, cmd, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    // ---------------------------------------------------------------- events

    private record Registered(Listener listener, Method method, Class<?> type, EventHandler info, Plugin plugin, int seq) {}

    @Override public Plugin getPlugin(String name) { return plugin != null && plugin.getName().equalsIgnoreCase(name) ? plugin : null; }

    @Override public void registerEvents(Listener listener, Plugin owner) {
        // Only public methods are found here, whereas Paper also registers non-public
        // @EventHandler methods declared in the listener's class and refuses listeners from a
        // disabled plug-in.
        for (Method m : listener.getClass().getMethods()) {
            EventHandler h = m.getAnnotation(EventHandler.class);
            if (h == null || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
            m.setAccessible(true);
            handlers.add(new Registered(listener, m, m.getParameterTypes()[0], h, owner, nextSeq++));
        }
    }

    /** Calls the handlers whose parameter type the event is, by priority and then registration order. */
    @Override public void callEvent(Event event) {
        // Only the synchronous case is checked, whereas Paper also throws when an asynchronous
        // event is called on the main thread.
        if (!event.isAsynchronous() && !isPrimaryThread())
            throw new IllegalStateException(event.getEventName() + " may only be triggered synchronously.");
        List<Registered> hs = new ArrayList<>();
        for (Registered r : handlers) if (r.type.isInstance(event)) hs.add(r);
        hs.sort(Comparator.comparingInt((Registered r) -> r.info.priority().ordinal()).thenComparingInt(r -> r.seq));
        for (Registered r : hs) {
            if (r.info.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try { r.method.invoke(r.listener, event); }
            catch (InvocationTargetException e) {
                getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + r.plugin.getName(), e.getCause());
            } catch (IllegalAccessException e) {
                getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + r.plugin.getName(), e);
            }
        }
    }

    // ---------------------------------------------------------------- scheduler

    private final class Task implements BukkitTask {
        final int id; final Plugin owner; final Runnable body; final long period;
        long due; volatile boolean cancelled;
        Task(Plugin owner, Runnable body, long due, long period) { this.id = nextTaskId++; this.owner = owner; this.body = body; this.due = due; this.period = period; }
        @Override public boolean isCancelled() { return cancelled; }
        @Override public void cancel() { cancelled = true; synchronized (tasks) { tasks.remove(this); } }
    }

    private BukkitTask schedule(Plugin owner, Runnable body, long delay, long period) {
        // Paper throws IllegalPluginAccessException here rather than IllegalStateException.
        if (owner == null || !owner.isEnabled()) throw new IllegalStateException("Plugin attempted to register task while disabled");
        synchronized (tasks) {
            Task t = new Task(owner, body, tick + Math.max(1, delay), period);
            tasks.add(t);
            return t;
        }
    }

    @Override public BukkitTask runTask(Plugin p, Runnable r) { return schedule(p, r, 1, 0); }
    @Override public BukkitTask runTaskLater(Plugin p, Runnable r, long delay) { return schedule(p, r, delay, 0); }
    /**
     * A negative period makes the task repeat every tick here, whereas Paper runs such a task only
     * once.
     */
    @Override public BukkitTask runTaskTimer(Plugin p, Runnable r, long delay, long period) { return schedule(p, r, delay, Math.max(1, period)); }
    @Override public BukkitTask runTaskAsynchronously(Plugin p, Runnable r) {
        if (p == null || !p.isEnabled()) throw new IllegalStateException("Plugin attempted to register task while disabled");
        Task t;
        synchronized (tasks) { t = new Task(p, r, tick, 0); }
        async.execute(() -> {
            if (t.cancelled) return;
            try { r.run(); } catch (Throwable e) { getLogger().log(Level.WARNING, "Async task #" + t.id + " for " + p.getName() + " generated an exception", e); }
        });
        return t;
    }
    @Override public void cancelTasks(Plugin p) { synchronized (tasks) { tasks.removeIf(t -> { if (t.owner == p) t.cancelled = true; return t.owner == p; }); } }
    @Override public BukkitScheduler getScheduler() { return this; }
    @Override public PluginManager getPluginManager() { return this; }

    // ---------------------------------------------------------------- plugin messaging

    @Override public Messenger getMessenger() { return this; }
    /**
     * Each channel keeps a single outgoing plug-in, the last one to register, whereas Paper lets
     * several plug-ins register the same outgoing channel.
     */
    @Override public void registerOutgoingPluginChannel(Plugin p, String channel) { outgoing.put(checkChannel(channel), p); }
    @Override public PluginMessageListenerRegistration registerIncomingPluginChannel(Plugin p, String channel, PluginMessageListener l) {
        PluginMessageListenerRegistration r = new PluginMessageListenerRegistration(p, l);
        incoming.computeIfAbsent(checkChannel(channel), c -> new CopyOnWriteArrayList<>()).add(r);
        return r;
    }
    @Override public void unregisterOutgoingPluginChannel(Plugin p) { outgoing.values().removeIf(v -> v == p); }
    @Override public void unregisterIncomingPluginChannel(Plugin p) { for (List<PluginMessageListenerRegistration> l : incoming.values()) l.removeIf(r -> r.getPlugin() == p); }

    private static String checkChannel(String channel) {
        if (channel == null || !channel.matches("[a-z0-9._-]+:[a-z0-9/._-]+")) throw new IllegalArgumentException("Invalid channel name " + channel);
        return channel;
    }

    boolean isOutgoing(Plugin p, String channel) { return outgoing.get(channel) == p; }

    /** A plugin message from a player's client, handed to the listeners of its channel. */
    void deliver(StandInPlayer from, String channel, byte[] data) {
        List<PluginMessageListenerRegistration> l = incoming.get(channel);
        if (l == null || l.isEmpty()) { getLogger().info("No listener on channel " + channel); return; }
        for (PluginMessageListenerRegistration r : l) {
            try { r.getListener().onPluginMessageReceived(channel, from, data); }
            catch (Throwable t) { getLogger().log(Level.SEVERE, "Could not pass plugin message on " + channel + " to " + r.getPlugin().getName(), t); }
        }
    }

    private static String stack(Throwable t) {
        java.io.StringWriter w = new java.io.StringWriter();
        t.printStackTrace(new java.io.PrintWriter(w));
        return w.toString();
    }
}
