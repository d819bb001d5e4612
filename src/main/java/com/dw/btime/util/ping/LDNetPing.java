package com.dw.btime.util.ping;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/** Pings a host with the system ping command and returns its output. */
public class LDNetPing {
    private final int count;

    public LDNetPing(int count) {
        this.count = count;
    }

    /** withTimeLimit adds a 1 s wait per reply. Returns the command's output, or "" on failure. */
    public String exec(String host, boolean withTimeLimit) {
        String cmd = "ping -c " + count + (withTimeLimit ? " -W 1 " : " ") + host;
        return run(cmd);
    }

    static String run(String cmd) {
        StringBuilder sb = new StringBuilder();
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(cmd);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
            reader.close();
            process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return sb.toString();
    }
}
