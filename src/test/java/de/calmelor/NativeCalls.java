package de.calmelor;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import org.junit.rules.ExternalResource;

/** Collects the lines that the native stand-in prints, one a call that reached the native side. */
public class NativeCalls extends ExternalResource {
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream original;

    @Override
    protected void before() {
        original = System.out;
        System.setOut(new PrintStream(printed, true));
    }

    @Override
    protected void after() {
        System.setOut(original);
    }

    public List<String> lines() {
        return Arrays.asList(printed.toString().split("\n"));
    }

    /** The calls after the started app's onResumeSignal. */
    public List<String> afterStart() {
        List<String> lines = lines();
        return lines.subList(lines.indexOf("onResumeSignal()") + 1, lines.size());
    }
}
