package mobius.seedrenderer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs the README's start (the stand-in host console) in a JVM of its own, feeds it lines and returns
 * all it printed. A line "#wait TEXT" waits until TEXT has been printed before the next line is sent.
 */
public final class HostRun {
    private HostRun() {
    }

    /** Runs the console in {@code dir} with these JVM properties and options, then "stop". */
    public static String run(Path dir, List<String> properties, List<String> options, String... lines)
            throws IOException, InterruptedException {
        List<String> command = new ArrayList<>(List.of(
                Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path")));
        command.addAll(properties);
        command.add("net.minecraftforge.launch.Launcher");
        command.addAll(List.of("--dir", dir.toString()));
        command.addAll(options);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        StringBuffer output = new StringBuffer();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    output.append(line).append('\n');
                }
            } catch (IOException closed) {
                // The process ended.
            }
        });
        reader.start();
        try (Writer in = new java.io.OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8)) {
            for (String line : lines) {
                if (line.startsWith("#wait ")) {
                    long deadline = System.currentTimeMillis() + 120_000;
                    while (output.indexOf(line.substring(6)) < 0 && process.isAlive()
                            && System.currentTimeMillis() < deadline) {
                        Thread.sleep(50);
                    }
                    continue;
                }
                in.write(line + "\n");
                in.flush();
            }
            in.write("stop\n");
        } catch (IOException ended) {
            // The console stopped before reading every line (a halted server does).
        }
        if (!process.waitFor(180, TimeUnit.SECONDS)) {
            process.destroyForcibly();
        }
        reader.join(10_000);
        return output.toString();
    }

    /** Runs the console with these options and no JVM properties. */
    public static String run(Path dir, List<String> options, String... lines) throws IOException, InterruptedException {
        return run(dir, List.of(), options, lines);
    }
}
